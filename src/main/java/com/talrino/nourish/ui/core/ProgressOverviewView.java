/*
 * Shows six progress metrics as one chart at a time, with a scrollable tab strip and previous/next
 * buttons that both lead to showSeries. buildLayout rebuilds every child view, clears the cached
 * results and starts one request per metric. Each response fills series or errorMessages at the
 * metric's index. Only responses from the latest load and the same signed-in account are kept.
 * showSeries reads those two arrays and needs buildLayout to have run first, because it uses the
 * container, label and tabs that buildLayout creates.
 */
package com.talrino.nourish.ui.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.nourish.R;
import com.google.android.material.tabs.TabLayout;

import api.NourishApi;

import app.chart.ViewGroupHolder;
import app.wear.pairing.ButtonFactory;
import app.workout.WorkoutUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import app.views.ViewFactory;

public final class ProgressOverviewView extends LinearLayout {
    /**
     * Order fixes each metric's index: tab labels, request URLs, the page number and the arrays
     * below all share it.
     */
    public static final String[] metricKeys =
            {"CALORIES", "PROTEIN", "WORKOUTS", "WEIGHT", "STEPS", "SLEEP"};
    /**
     * Filled by a request's success callback and cleared at the start of each load; null means no
     * result yet or the request failed.
     */
    public final JSONObject[] series = new JSONObject[6];
    public final String[] errorMessages = new String[6];
    public LinearLayout seriesContainer;
    public TextView pageLabel;
    public TabLayout tabLayout;
    public int days = 90;
    public int selectedIndex;
    /**
     * True only while showSeries itself selects a tab, and false at all other times.
     */
    public boolean selectingTab;
    public String weightUnit = "KG";
    public int loadId;

    public ProgressOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public final void buildLayout() {
        // Incrementing loadId marks every callback from an earlier load as stale, because
        // isCurrentRequest compares against it.
        final int requestId = ++loadId;
        // Captured now so that a response arriving after a sign-out or account switch can be
        // rejected.
        String hash = api.NourishApi.getInstance(getContext()).getHashedToken();
        removeAllViews();
        // Clearing both arrays makes showSeries show the loading text until the new responses
        // arrive.
        Arrays.fill(series, null);
        Arrays.fill(errorMessages, null);

        Context c = getContext();
        ButtonFactory.addRangePicker(ButtonFactory.addSectionTitle(this, c.getString(R.string.progress_overview)),
                days, value -> {
                    days = value;
                    buildLayout();
                });

        tabLayout = new TabLayout(c);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(c.getColor(R.color.brand));
        tabLayout.setTabTextColors(c.getColor(R.color.text_secondary), c.getColor(R.color.text_primary));
        int[] labels = {R.string.kcal_label, R.string.protein_short, R.string.category_training,
                R.string.weight, R.string.health_steps, R.string.health_sleep};
        for (int i = 0; i < 6; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(getContext().getString(labels[i])), false);
        }
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ViewGroupHolder tabHolder = new ViewGroupHolder(this);
        tabLayout.addOnTabSelectedListener(tabHolder);

        seriesContainer = new LinearLayout(c);
        seriesContainer.setOrientation(VERTICAL);
        addView(seriesContainer,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout nav = new LinearLayout(c);
        nav.setGravity(Gravity.CENTER_VERTICAL);
        pageLabel = ViewFactory.createText(c, "", 13, R.color.text_secondary, false);
        pageLabel.setGravity(Gravity.CENTER);
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        View previous = ButtonFactory.createTextButton(c, rtl ? "›" : "‹", view ->
                showSeries((selectedIndex + 5) % 6));
        previous.setContentDescription(c.getString(R.string.progress_previous));
        View next = ButtonFactory.createTextButton(c, rtl ? "‹" : "›", view ->
                showSeries((selectedIndex + 1) % 6));
        next.setContentDescription(c.getString(R.string.progress_next));
        nav.addView(previous, new LayoutParams(ViewFactory.dp(c, 52),
                LayoutParams.WRAP_CONTENT));
        nav.addView(pageLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nav.addView(next, new LayoutParams(ViewFactory.dp(c, 52),
                LayoutParams.WRAP_CONTENT));
        addView(nav);
        showSeries(selectedIndex);

        for (int i = 0; i < 6; i++) {
            final int index = i;
            api.NourishApi.getInstance(c).getRequest(new api.ApiCallback() {
                @Override public void onSuccess(JSONObject data) {
                    // Ignore responses from an older load or another account.
                    if (!isCurrentRequest(ProgressOverviewView.this, requestId, hash)) return;
                    series[index] = data;
                    // Redraws only when this metric is the one on screen; other results wait in
                    // the array until their page is shown.
                    if (selectedIndex == index) showSeries(index);
                }

                @Override public void onError(String message) {
                    if (!isCurrentRequest(ProgressOverviewView.this, requestId, hash)) return;
                    errorMessages[index] = message;
                    if (selectedIndex == index) showSeries(index);
                }
            }, "/api/progress/series?metric=" + metricKeys[i] + "&days=" + days);
        }
    }

    /**
     * Requires three things: the same load, a view still attached, and an unchanged token hash.
     * Objects.equals also treats two null hashes as a match.
     */
    public static boolean isCurrentRequest(ProgressOverviewView view, int id, String hash) {
        return view.loadId == id
                && view.isAttachedToWindow()
                && Objects.equals(hash,
                NourishApi.getInstance(view.getContext()).getHashedToken());
    }


    public final void showSeries(int index) {
        selectedIndex = index;
        seriesContainer.removeAllViews();
        pageLabel.setText((index + 1) + " / 6");
        Context c = getContext();
        selectingTab = true;
        tabLayout.selectTab(tabLayout.getTabAt(index));
        selectingTab = false;
        JSONObject data = series[index];
        if (data == null) {
            // With no data yet, this shows the stored error in the danger colour, or the loading
            // text if there is no error.
            seriesContainer.addView(ViewFactory.createText(c,
                    errorMessages[index] != null ? errorMessages[index] : c.getString(R.string.loading),
                    14, errorMessages[index] != null ? R.color.danger : R.color.text_secondary, false));
            if (errorMessages[index] != null) {
                View retry = ButtonFactory.createTextButton(c, c.getString(R.string.progress_retry),
                        ignored -> buildLayout());
                seriesContainer.addView(retry);
            }
            return;
        }
        String unit = data.optString("unit");
        double convert = 1;
        // Weight in LB mode passes 2.2046226218 with the unit "lb". Every other case passes 1 and
        // keeps the server's unit.
        if (metricKeys[index].equals("WEIGHT") && weightUnit.equals("LB")) {
            convert = 2.2046226218;
            unit = "lb";
        }
        // A JSON null or missing goal becomes null. The first flag is true for CALORIES, PROTEIN
        // and WORKOUTS, and the second is true for WEIGHT and SLEEP.
        seriesContainer.addView(WorkoutUtils.buildProgressCard(c, data.optString("label"),
                data.optJSONArray("points"), "value", data.isNull("goal") ? null : data.optDouble("goal"),
                unit, convert, List.of("CALORIES", "PROTEIN", "WORKOUTS").contains(metricKeys[index]),
                List.of("WEIGHT", "SLEEP").contains(metricKeys[index])));
        // A bucket of "WEEK" selects the weekly note; any other value, including a missing one,
        // selects the daily note.
        TextView note = ViewFactory.createText(c, c.getString("WEEK".equals(data.optString("bucket"))
                        ? R.string.comfort_weekly : R.string.comfort_daily),
                12, R.color.text_secondary, false);
        note.setPadding(ViewFactory.dp(c, 4), ViewFactory.dp(c, 6), ViewFactory.dp(c, 4), 0);
        seriesContainer.addView(note);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the page and the day range are saved; the series data is fetched again after a
        // restore.
        Bundle b = new Bundle();
        b.putParcelable("super", super.onSaveInstanceState());
        b.putInt("position", selectedIndex);
        b.putInt("days", days);
        return b;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            // Clamps the page into 0–5, so a saved 9 becomes 5 and -1 becomes 0.
            selectedIndex = Math.max(0, Math.min(5, b.getInt("position", 0)));
            days = b.getInt("days", 90);
            // Any range other than 30, 90 or 365 falls back to 90.
            if (days != 30 && days != 365) days = 90;
            super.onRestoreInstanceState(b.getParcelable("super"));
            // Rebuilds only if buildLayout has already run; otherwise the restored values wait for
            // its first call.
            if (seriesContainer != null) buildLayout();
        } else super.onRestoreInstanceState(state);
    }

}
