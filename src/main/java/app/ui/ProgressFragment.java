/*
 * Runs the progress screen, which has three tabs plus range and metric selectors. loadDashboard
 * sends parallel requests for profile, goals, motivation, achievements, the last seven days of
 * activity and sync state. loadSeries fetches the chart series for metricKey over rangeDays.
 * allEntries, categories and filteredEntries back the category and metric spinners, and the
 * loading flag keeps selection callbacks quiet while filterByCategory rebuilds them. Tab, metric
 * and range survive recreation through the saved-state bundle.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProgressBinding;
import com.google.android.material.button.MaterialButton;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NourishApi;
import app.nourish.aiconnect.PlanRequestCallback;
import app.nourish.aiconnect.ToneColors;
import app.callbacks.EdgeToEdgeHelper;
import app.callbacks.MultiCallback;
import app.chart.MotionAnimations;
import app.dispatch2.DispatchCallback;
import app.health.HealthSyncManager;
import app.internal.NotificationParams;
import app.progress.MetricBitSet;
import app.result.CallbackDispatcher;
import androidx.core.view.ViewCompat;

public class ProgressFragment extends Fragment {
    /**
     * Metrics shown in pounds by metricUnit when unit is "LB".
     */
    public static final List<String> weightMetrics = Collections.unmodifiableList(new ArrayList(Arrays.asList(new String[]{"WEIGHT", "MUSCLE_MASS"})));
    /**
     * All metric entries. filterByCategory keeps those whose category matches the chosen one.
     */
    public final ArrayList<JSONObject> allEntries = new ArrayList();
    public FragmentProgressBinding binding;
    /**
     * Category keys, with positions matching the category spinner, since filterByCategory reads
     * categories.get(i).
     */
    public final ArrayList<String> categories = new ArrayList();
    /**
     * -1 means no category has been chosen yet.
     */
    public int selectedCategory = -1;
    public int selectedTab = R.id.progressTrendsTab;
    public HealthSyncManager statsHelper;
    /**
     * Compared only against "LB". Any other value leaves weights in kilograms.
     */
    public String unit = "KG";
    public JSONObject userProfile;
    /**
     * Entries of the chosen category, in the same order as the metric spinner items, so a spinner
     * position indexes this list.
     */
    public final ArrayList<JSONObject> filteredEntries = new ArrayList();
    /**
     * Used to find today's date in loadDashboard. An invalid zone id falls back to the device
     * zone.
     */
    public String timeZone = "UTC";
    public String metricKey = "WEIGHT";
    /**
     * 30, 90 and 365 map to the range buttons. Any other value shows the 90-day button checked.
     */
    public int rangeDays = 90;
    /**
     * Raised by one for each series request. Each request carries the number current when it was
     * sent.
     */
    public long requestSeq;
    public List pendingItems = new ArrayList();
    /**
     * Set while filterByCategory rebuilds the metric spinner. ProgressSelectionListener ignores
     * selections while it is true.
     */
    public boolean loading;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = FragmentProgressBinding.inflate(ToneColors.themed(layoutInflater, 4), viewGroup, false);
        if (bundle != null) {
            this.selectedTab = bundle.getInt("progressTab", R.id.progressTrendsTab);
            this.metricKey = bundle.getString("progressMetric", "WEIGHT");
            this.rangeDays = bundle.getInt("progressDays", 90);
        }
        // The tab is checked before its listener is added, so restoring the saved tab does not
        // reach ValueChangeListener.
        this.binding.progressTabs.check(this.selectedTab);
        showTabPanel(this.selectedTab);
        this.binding.progressTabs.addOnButtonCheckedListener(new ValueChangeListener(this, 0));
        EdgeToEdgeHelper.applyInsets(this.binding.progressRoot);
        MotionAnimations.animateGroupIn(this.binding.progressRoot);
        this.binding.progressExplorerToggle.setOnClickListener(new ProgressClickListener(this, 0));
        this.binding.progressWeightToggle.setOnClickListener(new ProgressClickListener(this, 1));
        this.binding.progressHealthToggle.setOnClickListener(new ProgressClickListener(this, 2));
        this.statsHelper = new HealthSyncManager(this, new ProgressRunnable(this, 0));
        this.binding.saveWeightButton.setOnClickListener(new ProgressClickListener(this, 3));
        this.binding.bodyOpenButton.setOnClickListener(new ProgressClickListener(this, 4));
        this.binding.healthConnectButton.setOnClickListener(new ProgressClickListener(this, 5));
        this.binding.watchesButton.setOnClickListener(new ProgressClickListener(this, 6));
        this.binding.openAchievementsButton.setOnClickListener(new ProgressClickListener(this, 7));
        this.binding.metricChart.setEmptyText(getString(R.string.no_data_for_metric));
        this.binding.metricChart.setOnPointSelected(new DispatchCallback(this, 8));
        // For example, rangeDays 180 checks range90.
        this.binding.rangeToggle.check(this.rangeDays == 30 ? R.id.range30 : this.rangeDays == 365 ? R.id.range365 : R.id.range90);
        this.binding.rangeToggle.addOnButtonCheckedListener(new ValueChangeListener(this, 1));
        loadDashboard();
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // userProfile starts null, so this reloads only when it has been set. The load that
        // onCreateView starts is not repeated here until then.
        if (this.binding != null && this.userProfile != null) {
            loadDashboard();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // These keys match the ones read back in onCreateView.
        bundle.putInt("progressTab", this.selectedTab);
        bundle.putString("progressMetric", this.metricKey);
        bundle.putInt("progressDays", this.rangeDays);
    }

    /**
     * Only the first achievement in the array is shown. i is a string resource with one argument.
     * An unlocked entry shows its title, and a locked one shows the title with its percent. The
     * icon is placed before either.
     */
    public final void addAchievementViews(JSONArray jSONArray, int i) {
        if (this.binding != null && jSONArray != null && jSONArray.length() > 0) {
            JSONObject optJSONObject = jSONArray.optJSONObject(0);
            if (optJSONObject == null) {
                return;
            }
            TextView textView = new TextView(requireContext());
            textView.setTextAppearance(R.style.TextAppearance_Material3_BodyMedium);
            textView.setTextColor(requireContext().getColor(R.color.text_primary));
            String s;
            if (optJSONObject.optBoolean("unlocked")) {
                s = optJSONObject.optString("title");
            } else {
                s = getString(R.string.achievement_percent, optJSONObject.optString("title"), Integer.valueOf(optJSONObject.optInt("percent")));
            }
            textView.setText(getString(i, optJSONObject.optString("icon") + " " + s));
            this.binding.recentAchievements.addView(textView);
        }
    }

    /**
     * Missing keys, JSON nulls and values at or below zero add nothing. Distance is converted from
     * metres to km and sleep from minutes to hours. For example, 5230 becomes 5.23 and 450 becomes
     * 7.5 with two decimals. Lines after the first start with a newline, and numbers use locale
     * grouping.
     */
    public final void appendMetricLine(StringBuilder sb, int labelRes, JSONObject jSONObject, String key, int decimals, String suffix) {
        double optDouble;
        if (jSONObject.isNull(key)) {
            return;
        }
        optDouble = jSONObject.optDouble(key);
        if (optDouble <= 0.0d) {
            return;
        }
        if ("distanceMeters".equals(key)) {
            optDouble /= 1000.0d;
        } else if ("sleepMinutes".equals(key)) {
            optDouble /= 60.0d;
        }
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(getString(labelRes));
        sb.append(": ");
        sb.append(String.format(Locale.getDefault(), "%,." + decimals + "f", new Object[]{Double.valueOf(optDouble)}));
        // Append the unit only when it has visible characters
        for (int index = 0; index < suffix.length(); index += Character.charCount(suffix.codePointAt(index))) {
            if (!Character.isWhitespace(suffix.codePointAt(index))) {
                sb.append(' ');
                sb.append(suffix);
                return;
            }
        }
    }

    public final String categoryTitle(String str) {
        // getClass throws NullPointerException on null before the switch is reached. Unknown keys
        // fall into the body category.
        str.getClass();
        switch (str) {
            case "NUTRITION":
                return getString(R.string.category_nutrition);
            case "ACTIVITY":
                return getString(R.string.category_activity);
            case "BALANCE":
                return getString(R.string.category_balance);
            case "TRAINING":
                return getString(R.string.category_training);
            case "HEALTH":
                return getString(R.string.category_health);
            default:
                return getString(R.string.category_body);
        }
    }

    /**
     * Always shows a sign, and a negative count of decimals is treated as 0. For example, (1,
     * 2.345) gives "+2.3" in an English locale.
     */
    public static String formatSigned(int i, double d) {
        return String.format(Locale.getDefault(), "%+," + "." + Math.max(0, i) + "f", new Object[]{Double.valueOf(d)});
    }

    /**
     * For example, (1234.5, "kg", 1) gives "1,234.5 kg" in an English locale. A null, empty or
     * whitespace-only unit gives the number alone.
     */
    public static String formatWithUnit(double d, String str, int i) {
        String formatted = String.format(Locale.getDefault(), "%,." + Math.max(0, i) + "f", Double.valueOf(d));
        if (str == null) {
            return formatted;
        }
        int length = str.length();
        for (int index = 0; index < length; index += Character.charCount(str.codePointAt(index))) {
            if (!Character.isWhitespace(str.codePointAt(index))) {
                return formatted + " " + str;
            }
        }
        return formatted;
    }

    public final String formatMetricValue(JSONObject jSONObject, String str) {
        double optDouble = jSONObject.optDouble(str);
        String optString = jSONObject.optString("unit");
        // Only entries of type WEIGHT are converted. In LB mode 70 becomes 154.3 and the unit
        // becomes the lb string. Otherwise the kg string is used, and other types keep their own
        // unit field.
        if ("WEIGHT".equals(jSONObject.optString("type"))) {
            if ("LB".equals(this.unit)) {
                optDouble *= 2.2046226218d;
            }
            if ("LB".equals(this.unit)) {
                optString = getString(R.string.lb);
            } else {
                optString = getString(R.string.kg);
            }
        }
        // trim drops the trailing space when the unit is empty.
        return String.format(Locale.getDefault(), "%.1f %s", new Object[]{Double.valueOf(optDouble), optString}).trim();
    }

    public final void loadDashboard() {
        LocalDate localDate;
        if (!isAdded()) {
            return;
        }
        NourishApi api = NourishApi.getInstance(requireContext());
        // These four requests are sent without waiting for one another, each with its own
        // callback.
        api.getRequest(new MultiCallback(this, 16), "/api/users/me");
        api.getRequest(new app.internal.CallbackDispatcher(this, 16), "/api/goals");
        api.getRequest(new NotificationParams(this, 16), "/api/motivation");
        api.getRequest(new CallbackDispatcher(this, 15), "/api/achievements");
        // Checked again because requireContext is called once more below.
        if (isAdded()) {
            try {
                // The activity window runs from six days before today through today, seven days in
                // all, in the profile's time zone.
                localDate = LocalDate.now(ZoneId.of(this.timeZone));
            } catch (Exception e) {
                localDate = LocalDate.now();
            }
            NourishApi instance = NourishApi.getInstance(requireContext());
            instance.getRequest(new PlanRequestCallback(this, localDate, 8), "/api/activity/history?from=" + localDate.minusDays(6) + "&to=" + localDate);
            instance.getRequest(new ProgressLoadCallback(this, 0), "/api/activity/sync-state");
        }
    }

    public final void loadSeries() {
        if (isAdded()) {
            if (this.binding == null) {
                return;
            }
            // The counter is raised before sending, so this request carries the newest number.
            long seq = this.requestSeq + 1;
            this.requestSeq = seq;
            NourishApi.getInstance(requireContext()).getRequest(new MetricBitSet(this, seq, 2), "/api/progress/series?metric=" + this.metricKey + "&days=" + this.rangeDays);
        }
    }

    public final void setValueText(TextView textView, Double d, String str, int i) {
        if (d == null) {
            // A null value shows an em dash instead of a number.
            textView.setText(getString(R.string.em_dash));
        } else {
            textView.setText(formatWithUnit(d.doubleValue(), str, i));
        }
    }

    public final void showTabPanel(int i) {
        // 0 is VISIBLE and 8 is GONE. Only the panel matching the id is shown, and an id matching
        // no tab hides all three.
        this.binding.progressTrendsPanel.setVisibility(i == R.id.progressTrendsTab ? 0 : 8);
        this.binding.progressGoalsPanel.setVisibility(i == R.id.progressGoalsTab ? 0 : 8);
        this.binding.progressMilestonesPanel.setVisibility(i == R.id.progressMilestonesTab ? 0 : 8);
    }

    /**
     * Flips the layout between visible and gone. Only the button's accessibility state description
     * changes, not its text.
     */
    public final void toggleDetails(LinearLayout linearLayout, MaterialButton materialButton) {
        boolean show = true;
        if (linearLayout.getVisibility() == 0) {
            show = false;
        }
        linearLayout.setVisibility(show ? 0 : 8);
        CharSequence description = getString(show ? R.string.comfort_details : R.string.comfort_explore);
        ViewCompat.setStateDescription(materialButton, description);
    }

    public final void filterByCategory(int i) {
        // An out-of-range index is ignored and leaves all state unchanged.
        if (i < 0 || i >= this.categories.size()) {
            return;
        }
        Iterator<JSONObject> it;
        // The previous loading value is restored at the end rather than cleared, so a caller that
        // had already set it keeps it set.
        boolean wasLoading = this.loading;
        this.loading = true;
        this.selectedCategory = i;
        this.filteredEntries.clear();
        List arrayList = new ArrayList();
        it = this.allEntries.iterator();
        int selection = -1;
        while (it.hasNext()) {
            JSONObject next = it.next();
            if (next.optString("category").equals(this.categories.get(i))) {
                if (next.optString("metric").equals(this.metricKey)) {
                    // The current metric stays selected when the category contains it. If several
                    // entries share it, the last one wins.
                    selection = this.filteredEntries.size();
                }
                this.filteredEntries.add(next);
                arrayList.add(next.optString("label"));
            }
        }
        // When the current metric is not in the category, the first entry is chosen, so at least
        // one entry must match the category.
        if (selection < 0) {
            selection = 0;
        }
        this.metricKey = this.filteredEntries.get(selection).optString("metric");
        ArrayAdapter arrayAdapter = new ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.binding.metricSelect.setAdapter(arrayAdapter);
        this.binding.metricSelect.setSelection(selection);
        this.loading = wasLoading;
    }

    public final String metricUnit(JSONObject jSONObject) {
        // Returns the entry's unit or "" if it has none. In LB mode, weight and muscle mass return
        // the lb string instead.
        String unitText = jSONObject.optString("unit", "");
        if ("LB".equals(this.unit) && ProgressFragment.weightMetrics.contains(jSONObject.optString("metric"))) {
            return getString(R.string.lb);
        }
        return unitText;
    }
}
