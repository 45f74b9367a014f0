/*
 * Stores each value from an editor field into the CalendarWorkoutActivity, chosen by the action
 * given at construction. Most actions write one key into the activity's draft JSON. The repeat and
 * circuit actions also redraw the editor after writing. Action 5 writes no draft key: it sets the
 * search query, resets the picker limit to 15 and redraws the exercise picker. The value is cast
 * to String or Boolean to match the action, so a value of the wrong type throws
 * ClassCastException.
 */
package app.training;

import com.talrino.nourish.training.CalendarWorkoutActivity;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The raw Consumer takes Object, so the cast in each case decides the type it accepts.
 */
public final class WorkoutFieldConsumer implements Consumer {
    public final CalendarWorkoutActivity activity;

    public WorkoutFieldConsumer(CalendarWorkoutActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * 0 notes, 1 repeat, 2 title, 3 circuit, 4 save as template, 5 search query, and any other
     * value the own exercise name.
     */
    public final int action;

    public final void accept(Object value) {
        switch (this.action) {
            case 0: // onNotesChanged
                String notes = (String) value;
                final JSONObject notesDraft = this.activity.draft;
                CalendarWorkoutActivity.putOrNull(notesDraft, "notes", notes);
                return;
            case 1: // onRepeatChanged
                final Boolean repeat = (Boolean) value;
                final JSONObject repeatDraft = this.activity.draft;
                CalendarWorkoutActivity.putOrNull(repeatDraft, "repeat", repeat);
                // Only the repeat and circuit changes redraw the editor; the text fields and the
                // template flag change only the draft.
                this.activity.renderEditor();
                return;
            case 2: // onTitleChanged
                String title = (String) value;
                final JSONObject titleDraft = this.activity.draft;
                CalendarWorkoutActivity.putOrNull(titleDraft, "title", title);
                return;
            case 3: // onCircuitChanged
                final Boolean circuit = (Boolean) value;
                final JSONObject draft = this.activity.draft;
                CalendarWorkoutActivity.putOrNull(draft, "circuit", circuit);
                this.activity.renderEditor();
                return;
            case 4: // onSaveTemplateChanged
                final Boolean saveAsTemplate = (Boolean) value;
                JSONObject repeatJsonObject = this.activity.draft;
                CalendarWorkoutActivity.putOrNull(repeatJsonObject, "saveAsTemplate", saveAsTemplate);
                return;
            case 5: // onQueryChanged
                this.activity.searchQuery = (String) value;
                // A new query starts the picker again at 15 rows; each "more" press in
                // CalendarWorkoutAction adds 25.
                this.activity.pickerLimit = 15;
                this.activity.renderExercisePicker();
                return;
            default: // onOwnNameChanged
                final String name = (String) value;
                final JSONObject ownNameDraft = this.activity.draft;
                CalendarWorkoutActivity.putOrNull(ownNameDraft, "ownName", name);
        }
    }
}
