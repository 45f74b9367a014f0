/*
 * Shows the user's completed training sessions as a paged list below a progress chart, with an
 * optional from/to date filter. reload resets the page and the list, then calls loadPage. loadPage
 * bumps generation, renders a loading state and requests one page of 20 entries from
 * /api/training/history. The callback is given the generation and the hashed session token, so
 * isCurrent can reject replies that are stale. render rebuilds every child view from items and the
 * filter fields each time it is called.
 */
package app.training;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.healthdata.internal.AppUtils;
import app.json.JsonHelper;
import app.listeners.ButtonClickListener;
import app.ui.TrainingTask;
import app.views.ViewFactory;
import app.wear.pairing.ButtonFactory;
import app.workout.WorkoutUtils;

import api.NourishApi;

import com.talrino.nourish.R;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HistoryView extends LinearLayout {
    public static final int DEFAULT_KIND = 0;
    public final Runnable refreshTask;
    public final ProgressMetricView progressView;
    public final JSONArray items;
    /**
     * Zero-based page index sent to the server; reload resets it to 0.
     */
    public int page;
    /**
     * Incremented for each request and on detach. A reply that carries an older value fails
     * isCurrent.
     */
    public int generation;
    /**
     * An empty string means no bound. from and to are added to the query only when they are
     * non-empty.
     */
    public String from;
    public String to;

    public HistoryView(Context context, TrainingTask trainingTask) {
        super(context);
        this.from = "";
        this.to = "";
        this.items = new JSONArray();
        this.refreshTask = trainingTask;
        setOrientation(LinearLayout.VERTICAL);
        ProgressMetricView progressMetricView = new ProgressMetricView(context);
        // The embedded chart starts on a 90-day window that shows best reps.
        progressMetricView.days = 90;
        progressMetricView.metric = "bestReps";
        progressMetricView.setOrientation(LinearLayout.VERTICAL);
        this.progressView = progressMetricView;
    }

    // A response is only applied if no newer request was started and the same session is still signed in.
    public static boolean isCurrent(HistoryView hv, int i, String str) {
        // A detached view also fails the check, so a late reply cannot rebuild a view that is off
        // screen.
        if (hv.generation != i || !hv.isAttachedToWindow()) {
            return false;
        }
        return Objects.equals(str, NourishApi.getInstance(hv.getContext()).getHashedToken());
    }

    public final String getLabel(int i) {
        return getContext().getString(i);
    }

    public final void loadPage() {
        // Pre-increment hands the callback the new value. The token is read now, so a sign-out
        // before the reply arrives makes isCurrent fail.
        int i = ++this.generation;
        String token = NourishApi.getInstance(getContext()).getHashedToken();
        int page = this.page;
        // While waiting, the view shows the items it already has plus a loading line, and no
        // "more" button.
        render(false, true);
        String str = this.from;
        String concat = !str.isEmpty() ? "&from=".concat(str) : "";
        String str2 = this.to;
        // Example: page 2 with only from set requests
        // /api/training/history?page=2&size=20&from=<from>.
        NourishApi.getInstance(getContext()).getRequest(new androidx.activity.result.HistoryPageCallback(this, i, token, page, 3), "/api/training/history?page=" + page + "&size=" + 20 + concat + (!str2.isEmpty() ? "&to=".concat(str2) : ""));
    }

    public final void reload() {
        this.progressView.reload();
        this.page = 0;
        // items is final, so it is emptied in place rather than replaced.
        while (this.items.length() > 0) {
            this.items.remove(0);
        }
        loadPage();
    }

    public final void render(boolean hasMore, boolean loading) {
        removeAllViews();
        addView(this.progressView);
        // A bullet is appended to the filter button text whenever either bound is set.
        String filters = getLabel(R.string.comfort_filters) + (this.from.isEmpty() && this.to.isEmpty() ? "" : " \u2022");
        ButtonFactory.createSection(this, getLabel(R.string.comfort_history))
                .addView(ButtonFactory.createButton(getContext(), filters, new FilterDialogOpener(this, 0)));
        if (!this.from.isEmpty() || !this.to.isEmpty()) {
            // A missing bound is shown as an ellipsis. Example: with only to set, the line reads
            // "… — <to>".
            String range = (this.from.isEmpty() ? "\u2026" : this.from) + " \u2014 " + (!this.to.isEmpty() ? this.to : "\u2026");
            addView(ViewFactory.createText(getContext(), range, 12, R.color.text_secondary, false));
        }
        JSONArray jSONArray = this.items;
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject item = jSONArray.optJSONObject(i);
            String summary = AppUtils.formatRelativeDate(getContext(), item.optString("completedAt")) + " \u00b7 "
                    + Math.round(item.optInt("durationSeconds") / 60.0F) + " " + getLabel(R.string.calendar_min);
            JSONObject heartRate = item.optJSONObject("heartRate");
            if (heartRate != null) {
                summary = new StringBuilder().append(summary).append("\n").append(WorkoutUtils.formatHeartRate(getContext(), heartRate)).toString();
            }
            View row = ViewFactory.createListRow(getContext(), JsonHelper.optFirst(item, "displayTitle", "title"), summary, "\u203a");
            row.setContentDescription(JsonHelper.optFirst(item, "displayTitle", "title") + ", " + summary + ", "
                    + getLabel(R.string.comfort_details));
            row.setOnClickListener(new ButtonClickListener(8, this, item));
            addView(row);
        }
        // Loading takes precedence over the empty message, so an empty list during a request shows
        // only the loading line.
        if (loading) {
            addView(ViewFactory.createText(getContext(), getLabel(R.string.calendar_loading), 14, R.color.text_secondary, false));
        } else if (jSONArray.length() == 0) {
            addView(ViewFactory.createEmptyView(getContext(), getLabel(R.string.calendar_no_history)));
        }
        if (hasMore) {
            addView(ButtonFactory.createButton(getContext(), getLabel(R.string.calendar_more), new FilterDialogOpener(this, 1)),
                    new LinearLayout.LayoutParams(-1, -2));
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Invalidate any request still in flight.
        this.generation++;
        super.onDetachedFromWindow();
    }
}
