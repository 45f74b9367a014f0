/*
 * Shows a training progress section with a day-range selector and one chip per metric. reload
 * bumps requestId, rebuilds the header with a day selector and requests /api/training/progress for
 * the current days. The callback gets the request id and the hashed token, so isCurrent can drop
 * replies that are stale. populate fills a container for one exercise's points: it picks the
 * metrics that exercise supports, adds a chip for each one and runs a BackgroundTask on a
 * sub-container. MetricCheckedListener runs that same task again when another chip is checked.
 */
package app.training;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.background.BackgroundTask;
import app.progress.ProgressCallback;
import app.views.ViewFactory;
import app.wear.pairing.ButtonFactory;

import api.NourishApi;

import com.talrino.nourish.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProgressMetricView extends LinearLayout {
    /**
     * Key of the selected metric. populate replaces it when the current exercise does not offer
     * it.
     */
    public String metric;
    public int days;
    /**
     * Set from the selected exercise's exerciseId by ExerciseSpinnerListener.
     */
    public long exerciseId;
    /**
     * Incremented on each reload. A reply that carries an older id fails isCurrent.
     */
    public int requestId;

    public ProgressMetricView(Context context) {
        super(context);
    }

    // A response is only applied if no newer request was started and the same session is still signed in.
    public static boolean isCurrent(ProgressMetricView progressMetricView, int i, String str) {
        if (progressMetricView.requestId != i || !progressMetricView.isAttachedToWindow()) {
            return false;
        }
        return Objects.equals(str, NourishApi.getInstance(progressMetricView.getContext()).getHashedToken());
    }

    public static void populate(ProgressMetricView progressMetricView, LinearLayout linearLayout, JSONObject jSONObject) {
        List list;
        linearLayout.removeAllViews();
        Context context = progressMetricView.getContext();
        JSONArray optJSONArray = jSONObject.optJSONArray("points");
        String optString = jSONObject.optString("trackingType");
        // The tracking type decides the base metrics. TIME gives durationSeconds, and DISTANCE
        // gives distanceMeters then durationSeconds. Any other value, including a missing one that
        // optString reads as "", gives bestReps and totalReps.
        if (optString.equals("TIME")) {
            list = List.of("durationSeconds");
        } else if (optString.equals("DISTANCE")) {
            list = List.of("distanceMeters", "durationSeconds");
        } else {
            list = List.of("bestReps", "totalReps");
        }
        // Copied into an ArrayList because List.of is immutable and the weight metrics may be
        // appended.
        ArrayList arrayList = new ArrayList(list);
        // Weight-based metrics are only offered when some point has a value for them.
        for (String str : List.of("weightKg", "volumeKg")) {
            boolean z = false;
            // A null points array leaves both weight metrics out.
            for (int i = 0; optJSONArray != null && i < optJSONArray.length(); i++) {
                if (optJSONArray.optJSONObject(i).optDouble(str, 0.0d) > 0.0d) {
                    z = true;
                    break;
                }
            }
            if (z) {
                arrayList.add(str);
            }
        }
        // The list always holds at least one base metric, so get(0) is valid. Example: "volumeKg"
        // with no weighted point falls back to "bestReps" for a rep exercise.
        if (!arrayList.contains(progressMetricView.metric)) {
            progressMetricView.metric = (String) arrayList.get(0);
        }
        ChipGroup chipGroup = new ChipGroup(context, (AttributeSet) null);
        chipGroup.setContentDescription(context.getString(R.string.comfort_metric));
        chipGroup.setSingleSelection(true);
        // Single selection with selection required keeps exactly one chip checked.
        chipGroup.setSelectionRequired(true);
        linearLayout.addView(chipGroup);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        View view = new View(linearLayout.getContext());
        // A spacer 1 pixel wide and 6 dp tall separates the chips from the content below.
        linearLayout.addView(view, new LinearLayout.LayoutParams(1, ViewFactory.dp(linearLayout.getContext(), 6)));
        linearLayout.addView(linearLayout2);
        BackgroundTask backgroundTask = new BackgroundTask(progressMetricView, linearLayout2, context, optJSONArray, 6);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            Chip chip = new Chip(context, (AttributeSet) null);
            chip.setText(metricLabel(str2, true));
            chip.setCheckable(true);
            chip.setId(View.generateViewId());
            chip.setMinHeight(ViewFactory.dp(context, 48));
            chipGroup.addView(chip);
            // The chip is checked before its listener is attached, so setting the first chip does
            // not trigger the task. The task is run once directly after the loop.
            chip.setChecked(str2.equals(progressMetricView.metric));
            chip.setOnCheckedChangeListener(new MetricCheckedListener(progressMetricView, str2, backgroundTask));
        }
        backgroundTask.run();
    }

    /**
     * z selects the short chip label, and false selects the longer progress label. Any unknown
     * key, as well as distanceMeters, falls through to the distance strings.
     */
    public static int metricLabel(String str, boolean z) {
        switch (str) {
            case "volumeKg":
                return z ? R.string.comfort_volume : R.string.progress_volumekg;
            case "totalReps":
                return z ? R.string.comfort_total : R.string.progress_totalreps;
            case "weightKg":
                return z ? R.string.comfort_weight : R.string.progress_weightkg;
            case "bestReps":
                return z ? R.string.comfort_reps : R.string.progress_bestreps;
            case "durationSeconds":
                return z ? R.string.comfort_time : R.string.progress_durationseconds;
            default:
                return z ? R.string.comfort_distance : R.string.progress_distancemeters;
        }
    }

    public final void reload() {
        Context context = getContext();
        // The id is captured after incrementing and passed to ProgressCallback together with the
        // token read at this point.
        this.requestId++;
        int i = this.requestId;
        String token = NourishApi.getInstance(context).getHashedToken();
        removeAllViews();
        // Changes in the selector go through ValueChangeConsumer mode 0, which sets days and calls
        // reload again.
        ButtonFactory.createDaySelector(ButtonFactory.createSection(this, context.getString(R.string.progress_training)), this.days, new ValueChangeConsumer(this, 0));
        NourishApi instance = NourishApi.getInstance(context);
        instance.getRequest(new ProgressCallback(this, i, token, context), "/api/training/progress?days=" + this.days);
    }
}
