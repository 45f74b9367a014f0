package app.listeners;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.training.ExerciseLibraryActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.nourish.aiconnect.ConnectCallback;
import app.widgets.ClearableField;
import app.widgets.DoubleTapTracker;
import app.widgets.PasswordToggle;

/**
 * Click handler shared by several screens; mode selects the action: 0 shows or hides a layout, 1 reloads
 * the coach screen, 2 refreshes the running screen, 3 closes the exercise library, 4 switches the date
 * picker's input mode, 5 clears a text field, 6 toggles a tracker, others show or hide a password.
 */
public final class ModeClickListener implements View.OnClickListener {
    public final Object target;

    public final int mode;

    public ModeClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
        case 0:
            LinearLayout layout = (LinearLayout) target;
            int visibility = layout.getVisibility();
            // 0 is View.VISIBLE and 8 is View.GONE, so a layout that is INVISIBLE also becomes
            // visible.
            layout.setVisibility(visibility == 0 ? 8 : 0);
            break;
        case 1:
            // The builder's owner must be a CoachActivity, or the cast throws ClassCastException.
            CoachActivity coachActivity = (CoachActivity) ((MaterialAlertDialogBuilder) target).owner;
            coachActivity.reload();
            break;
        case 2:
            // The callback's owner must be a RunningActivity, or the cast throws
            // ClassCastException.
            RunningActivity runningActivity = (RunningActivity) ((ConnectCallback) target).owner;
            int defaultFlag = RunningActivity.DEFAULT_FLAG;
            runningActivity.refresh();
            break;
        case 3:
            ExerciseLibraryActivity libraryActivity = (ExerciseLibraryActivity) target;
            int defaultValue = ExerciseLibraryActivity.DEFAULT_VALUE;
            libraryActivity.finish();
            break;
        case 4:
            com.google.android.material.datepicker.q_2 picker = (com.google.android.material.datepicker.q_2) target;
            picker.Q0.setEnabled(((com.google.android.material.datepicker.a0_2) picker.a0()).c != null);
            picker.O0.toggle();
            picker.D0 = picker.D0 != 1 ? 1 : 0;
            picker.g0(picker.O0);
            picker.e0();
            break;
        case 5:
            ClearableField clearableField = (ClearableField) target;
            EditText input = clearableField.editText;
            // With no field attached, the click does nothing and the icon is not refreshed.
            if (input != null) {
                Editable editable = input.getText();
                if (editable != null) {
                    editable.clear();
                }

                clearableField.refreshIconState();
            }

            break;
        case 6:
            DoubleTapTracker doubleTapTracker = (DoubleTapTracker) target;
            doubleTapTracker.toggle();
            break;
        default:
            PasswordToggle toggle = (PasswordToggle) target;
            TextView textView = toggle.textField;
            if (textView != null) {
                // Read before the transformation changes so the cursor can be put back; a negative
                // value means no selection and is not restored.
                int visible = textView.getSelectionEnd();
                TextView textView1 = toggle.textField;
                // Plain text gets masked; a field already masked with PasswordTransformationMethod
                // or a subclass goes back to plain text.
                if (textView1 != null && !(textView1.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                    toggle.textField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    toggle.textField.setTransformationMethod(null);
                }
                if (visible >= 0) {
                    toggle.textField.setSelection(visible);
                }

                toggle.refreshIconState();
            }
        }
    }
}
