/*
 * Routes each asynchronous calendar API response back into its CalendarView, with the kind fixed
 * at construction choosing how to react. Each instance carries the request sequence number and
 * hashed token captured when the request was sent. Every branch first asks the view's
 * isCurrentRequest whether the response still matches, and drops it otherwise. Load results are
 * stored in calendarData and rendered, entry-change results reload the calendar, and start results
 * either reload, prompt about an unfinished draft, or launch the live workout screen.
 */
package app.training;

import com.talrino.nourish.R;
import com.talrino.nourish.training.LiveWorkoutActivity;

import java.time.LocalDate;
import java.util.UUID;

import org.json.JSONObject;

import api.ApiCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.DialogChoiceListener;
import app.views.ViewFactory;

// Handles the calendar load (kind 0), entry changes (kind 1) and starting a planned workout (other kinds).
public final class CalendarCallback implements ApiCallback {
    /**
     * Chooses the branch in onError and onSuccess: 0 for a load, 1 for an entry change, any other
     * value for starting a planned workout.
     */
    public final int kind;
    public final CalendarView calendarView;
    /**
     * The view's sequence number at send time; a later increment of the view's requestSeq makes
     * this response stale.
     */
    public final int requestSeq;
    /**
     * Hashed token of the account that sent the request; the response is ignored if the client's
     * token has changed since.
     */
    public final String userId;

    public CalendarCallback(CalendarView calendarView, int requestSeq, String userId, int kind) {
        this.kind = kind;
        this.calendarView = calendarView;
        this.requestSeq = requestSeq;
        this.userId = userId;
    }

    @Override public final void onError(String message) {
        switch (kind) {
            case 0:
                if (calendarView.isCurrentRequest(requestSeq, userId)) {
                    // Clearing calendarData drops the old range's data, and the view's content is
                    // replaced by the message and a retry button.
                    calendarView.calendarData = null;
                    calendarView.removeAllViews();
                    calendarView.addView(ViewFactory.createText(calendarView.getContext(), message, 14, R.color.danger, false));
                    calendarView.addButton(calendarView, calendarView.getString2(R.string.calendar_retry), new androidx.activity.PostedAction(this, 15));
                }
                break;
            case 1:
                if (calendarView.isCurrentRequest(requestSeq, userId)) CalendarView.showErrorDialog(calendarView, message);
                break;
            default:
                if (calendarView.isCurrentRequest(requestSeq, userId)) {
                    CalendarView.showErrorDialog(calendarView, message);
                }
                break;
        }
    }

    @Override public final void onSuccess(JSONObject object) {
        switch (kind) {
            case 0:
                if (!calendarView.isCurrentRequest(requestSeq, userId)) return;
                calendarView.calendarData = object;
                // On the first response, jump to the server's "today" if it differs from the local date.
                if (!calendarView.loading) {
                    // The flag is set before the comparison, so later responses skip this block
                    // for as long as it stays true.
                    calendarView.loading = true;
                    // LocalDate.parse throws if "today" is missing or not in ISO yyyy-MM-dd form.
                    LocalDate today = LocalDate.parse(object.optString("today"));
                    if (!today.equals(calendarView.anchorDate)) {
                        calendarView.selectedDate = today;
                        calendarView.anchorDate = today;
                        // The range was built from the old anchor, so it is fetched again around
                        // the server's date and this render is skipped.
                        calendarView.loadCalendar();
                        return;
                    }
                }
                calendarView.render();
                break;
            case 1:
                if (calendarView.isCurrentRequest(requestSeq, userId)) {
                    // The dialog is dismissed first because loadCalendar returns without doing
                    // anything while a dialog is showing.
                    if (calendarView.dialog != null) calendarView.dialog.dismiss();
                    calendarView.loadCalendar();
                }
                break;
            default:
                if (!calendarView.isCurrentRequest(requestSeq, userId)) return;
                // Only an entry that is still PLANNED and carries a plan object can start;
                // otherwise a reload shows its current state.
                if (!"PLANNED".equals(object.optString("status")) || object.optJSONObject("plan") == null) {
                    calendarView.loadCalendar();
                    return;
                }
                // When a saved draft exists, the user gets a prompt with resume and cancel buttons
                // and no new workout is launched.
                if (WorkoutDraft.load(calendarView.getContext()) != null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(calendarView.getContext());
                    builder.setMessage(R.string.unfinished_workout);
                    builder.setPositiveButton(R.string.resume_workout, new DialogChoiceListener(this, 1));
                    builder.setNegativeButton(R.string.calendar_cancel, null);
                    builder.show();
                    return;
                }
                try {
                    // The plan is copied through its string form, so the keys added below leave
                    // the object inside the response unchanged.
                    JSONObject plan = new JSONObject(object.optJSONObject("plan").toString());
                    // The entry id and version link the workout back to this calendar entry, and
                    // each start gets a fresh random UUID as calendarRequestId.
                    plan.put("calendarEntryId", object.optLong("id")).put("calendarEntryVersion", object.optLong("version")).put("calendarRequestId", UUID.randomUUID().toString());
                    LiveWorkoutActivity.launch(calendarView.getContext(), WorkoutDraft.fromWorkout(plan, object.optString("title")));
                } catch (Exception exception) {
                    // A failure while copying or launching shows the retry text in an error dialog
                    // instead.
                    CalendarView.showErrorDialog(calendarView, calendarView.getString2(R.string.calendar_retry));
                }
                break;
        }
    }
}
