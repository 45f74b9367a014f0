/*
 * Runs one of two jobs chosen by kind and casts the five Object fields to match. Kind 1 builds a
 * RequestTask from first (api), second (path), third (token), fourth (body) and fifth (callback),
 * and runs it on the current thread. Any other kind takes first as a TrainingFragment, second as
 * the workout draft, and third and fourth as the rest caption and the summary views, then rebuilds
 * the summary text from the draft's exercises.
 */
package app.background;

import android.widget.TextView;

import api.ApiCallback;
import api.NourishApi;
import api.RequestTask;
import app.healthdata.internal.AppUtils;
import app.ui.TrainingFragment;

import com.talrino.nourish.R;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Kind 1: posts a JSON array as one batch on the API worker and reports to the callback.
 * Kind 2: refreshes the picked-workout dialog: the rest caption and one summary line per exercise.
 */
public final class CompletionRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final int kind;

    public CompletionRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            new RequestTask((NourishApi) first, (String) second, (String) third, "POST", fourth, (ApiCallback) fifth).run();
            return;
        }
        TrainingFragment fragment = (TrainingFragment) first;
        JSONObject draft = (JSONObject) second;
        TextView restLabel = (TextView) third;
        TextView summary = (TextView) fourth;
        // getString and getResources need an attached fragment, so the job returns before touching
        // anything once the fragment is detached.
        if (!fragment.isAdded()) return;
        boolean circuit = draft.optBoolean("circuit");
        restLabel.setText(circuit ? R.string.wish_rest_rounds : R.string.wish_rest_sets);
        StringBuilder text = new StringBuilder();
        JSONArray exercises = draft.optJSONArray("exercises");
        for (int i = 0; exercises != null && i < exercises.length(); i++) {
            JSONObject item = exercises.optJSONObject(i);
            JSONObject exercise = item.optJSONObject("exercise");
            // A missing targetSets counts as 3, and the same number picks the plural form of the
            // rounds or sets text.
            int sets = item.optInt("targetSets", 3);
            String count = circuit ? fragment.getResources().getQuantityString(R.plurals.rounds_count, sets, sets)
                    : fragment.getResources().getQuantityString(R.plurals.sets_count, sets, sets);
            String effort;
            // The effort is chosen in this order: a positive duration first, then a present
            // distance, then a rep range.
            if (item.optInt("durationSeconds") > 0) {
                int seconds = item.optInt("durationSeconds");
                effort = fragment.getString(R.string.plan_sets_seconds, count, fragment.getResources().getQuantityString(R.plurals.seconds_count, seconds, seconds));
            } else if (!item.isNull("targetDistanceMeters")) {
                effort = count + " × " + AppUtils.formatNumber(item.optDouble("targetDistanceMeters")) + " " + fragment.getString(R.string.calendar_meters);
            } else {
                // Reps default to 8 and the maximum defaults to the minimum, so min 10 alone gives
                // "10" while min 8 and max 12 give "8–12"; the plural form follows the maximum.
                int min = item.optInt("targetRepsMin", 8), max = item.optInt("targetRepsMax", min);
                String reps = min == max ? String.valueOf(min) : min + "–" + max;
                effort = fragment.getString(R.string.plan_sets_reps, count, fragment.getResources().getQuantityString(R.plurals.reps_count, max, reps));
            }
            int rest = item.optInt("restSeconds");
            if (text.length() > 0) text.append('\n');
            text.append("• ").append(exercise == null ? "" : exercise.optString("name")).append(": ").append(effort);
            // Rest per exercise is listed only for plain sets; a circuit rests once per round, and
            // that line is added after the loop, using 90 seconds when roundRestSeconds is
            // missing.
            if (!circuit) text.append(", ").append(rest > 0 ? fragment.getString(R.string.plan_rest, rest) : fragment.getString(R.string.plan_no_rest));
        }
        if (circuit) text.append('\n').append(fragment.getString(R.string.rest_after_round, draft.optInt("roundRestSeconds", 90)));
        summary.setText(text);
    }
}
