/*
 * Runs one calendar-entry action on the calendar view, chosen by the mode fixed at construction.
 * Mode 0 opens the entry editor. Mode 1 builds a completion dialog that loads one day's workouts
 * into a spinner and wires its save button. Mode 2 fetches the entry by id, mode 3 reopens it with
 * a POST carrying its version, and any other mode asks for confirmation before deleting. The
 * completion path hands the same snapshot of the request sequence, owner token hash and dialog to
 * both its load callback and its save listener.
 */
package app.training;

import android.text.InputFilter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.talrino.nourish.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import api.NourishApi;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.DialogClickHandler;
import app.requests.CalendarLoadCallback;
import app.views.ViewFactory;

public final class CalendarDialogTask implements Runnable {
  public final int action;
  public final CalendarView calendar;
  public final JSONObject entry;

  public CalendarDialogTask(CalendarView calendarView, JSONObject entryObj, int mode) {
    action = mode;
    calendar = calendarView;
    entry = entryObj;
  }

  @Override
  public final void run() {
    int action = this.action;
    JSONObject entry = this.entry;
    CalendarView calendar = this.calendar;
    switch (action) {
      case 0:
        calendar.openEntryEditor(entry);
        break;
      case 1:
        // Only one dialog is tracked in calendar.dialog, so any earlier one is closed before it is
        // replaced.
        if (calendar.dialog != null) calendar.dialog.dismiss();
        LinearLayout form = new LinearLayout(calendar.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // ViewFactory.dp turns 20 dp into pixels for this context, and that value pads all four
        // sides.
        int padding = ViewFactory.dp(calendar.getContext(), 20);
        form.setPadding(padding, padding, padding, padding);
        // Wrapping the form in a ScrollView lets the notes and spinner scroll when the dialog is
        // taller than the screen.
        ScrollView scrollView = new ScrollView(calendar.getContext());
        scrollView.addView(form);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(calendar.getContext());
        builder.setTitle(R.string.calendar_completion);
        builder.setView(scrollView);
        builder.setNegativeButton(R.string.calendar_cancel, null);
        // The positive button gets no listener here. Its real handler is set on the button after
        // show(), which replaces the dialog's default close-on-click, so the dialog stays open
        // while saving.
        builder.setPositiveButton(R.string.calendar_save, null);
        calendar.dialog = builder.create();
        calendar.dialog.show();
        // These values are read once, after show(), and passed to both callbacks so they work
        // against the same dialog, sequence number and owner.
        final AlertDialog activeDialog = calendar.dialog;
        final int requestSeq = calendar.requestSeq;
        final String ownerHash = calendar.getApiClient().getHashedToken();
        form.addView(ViewFactory.createText(calendar.getContext(), calendar.getString2(R.string.calendar_completed_hint), 14, R.color.text_secondary, false));
        form.addView(ViewFactory.createText(calendar.getContext(), calendar.getString2(R.string.calendar_result_notes), 13, R.color.text_secondary, true));
        final EditText notes = new EditText(calendar.getContext());
        notes.setContentDescription(calendar.getString2(R.string.calendar_result_notes));
        notes.setText("");
        notes.setSingleLine(false);
        // Notes are capped at 2000 characters.
        notes.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        form.addView(notes);
        final Spinner workoutSpinner = new Spinner(calendar.getContext());
        workoutSpinner.setContentDescription(calendar.getString2(R.string.calendar_link));
        form.addView(ViewFactory.createText(calendar.getContext(), calendar.getString2(R.string.calendar_link), 13, R.color.text_secondary, true));
        form.addView(workoutSpinner);
        // Until the load callback acts, the spinner offers only the single no-link label, held in
        // a fixed one-item list.
        List<String> workoutLabels = Collections.unmodifiableList(new ArrayList<>(List.of(calendar.getString2(R.string.calendar_no_link))));
        workoutSpinner.setAdapter(new ArrayAdapter(calendar.getContext(), android.R.layout.simple_spinner_dropdown_item, workoutLabels));
        // This list starts empty and is shared by the load callback and the save listener.
        final ArrayList<JSONObject> completedWorkouts = new ArrayList<>();
        // The from and to bounds are both the entry's date, so the request covers a single day.
        calendar.getApiClient().getRequest(new CalendarLoadCallback(calendar, requestSeq, ownerHash, activeDialog, completedWorkouts, workoutSpinner),
          "/api/training/calendar?from=" + entry.optString("date") + "&to=" + entry.optString("date"));
        // -1 is AlertDialog's BUTTON_POSITIVE. getButton only returns it once the dialog has been
        // shown, so this must come after show().
        activeDialog.getButton(-1).setOnClickListener(new CompleteWorkoutListener(calendar, requestSeq, ownerHash, entry, notes, workoutSpinner, completedWorkouts, activeDialog));
        break;
      case 2:
        final int requestSeq2 = calendar.requestSeq;
        final String hashedToken = calendar.getApiClient().getHashedToken();
        NourishApi nourishApi = calendar.getApiClient();
        // optLong gives 0 when the entry has no id.
        String sb = "/api/training/calendar/" + entry.optLong("id");
        nourishApi.getRequest(new CalendarCallback(calendar, requestSeq2, hashedToken, 2), sb);
        break;
        case 3:
          // optLong yields 0 when the entry has no version, and that value is still sent in the
          // body.
          Long version = entry.optLong("version");
          JSONObject jSONObject = new JSONObject();
          try {
            jSONObject.put("version", version);
          } catch (Exception unused) {
          }
          // The reopen request posts this body to the entry's workout path with "/reopen"
          // appended.
          calendar.postToWorkout(entry, "/reopen", "POST", jSONObject);
          break;
        default:
          // Any mode other than 0 to 3 lands here. The delete runs only through DialogClickHandler
          // mode 5 when the user confirms, and cancel just closes the dialog.
          MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(calendar.getContext());
          builder2.setMessage(calendar.getString2(R.string.calendar_confirm));
          builder2.setNegativeButton(R.string.calendar_cancel, null);
          builder2.setPositiveButton(R.string.calendar_delete, new DialogClickHandler(5, calendar, entry));
          builder2.show();
    }
  }
}
