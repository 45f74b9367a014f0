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

import app.dispatch.RequestCallback;
import app.nourish.aiconnect.ConnectCallback;
/* Left out: library-only code, see README "Left out".
import app.widgets.ClearableField;
import app.widgets.DoubleTapTracker;
import app.widgets.PasswordToggle;
*/

/**
 * Click handler shared by several screens; mode selects the action: 0 shows or hides a layout, 1 reloads
 * the coach diary, 2 refreshes the running screen, 3 closes the exercise library, 5 clears a text field,
 * others show or hide a password.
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
            CoachActivity coachActivity = (CoachActivity) ((RequestCallback) target).owner;
            coachActivity.loadDiary();
            break;
        case 2:
            // The callback's owner must be a RunningActivity, or the cast throws
            // ClassCastException.
            RunningActivity runningActivity = (RunningActivity) ((ConnectCallback) target).owner;
            runningActivity.fetchRuns();
            break;
        case 3:
            ExerciseLibraryActivity libraryActivity = (ExerciseLibraryActivity) target;
            libraryActivity.finish();
            /* Left out: library-only code, see README "Left out".
            break;
        case 4:
            com.google.android.material.datepicker.q_2 picker = (com.google.android.material.datepicker.q_2) target;
            picker.Q0.setEnabled(((com.google.android.material.datepicker.a0_2) picker.a0()).c != null);
            picker.O0.toggle();
            picker.D0 = picker.D0 != 1 ? 1 : 0;
            picker.g0(picker.O0);
            picker.e0();
            */
            break;
        case 5:
            EditText input = (EditText) target;
            // With no field attached, the click does nothing and the icon is not refreshed.
            if (input != null) {
                Editable editable = input.getText();
                if (editable != null) {
                    editable.clear();
                }
            }

            /* Left out: library-only code, see README "Left out".
            break;
        case 6:
            DoubleTapTracker doubleTapTracker = (DoubleTapTracker) target;
            doubleTapTracker.toggle();
            */
            break;
        default:
            EditText textView = (EditText) target;
            if (textView != null) {
                // Read before the transformation changes so the cursor can be put back; a negative
                // value means no selection and is not restored.
                int visible = textView.getSelectionEnd();
                TextView textView1 = textView;
                // Plain text gets masked; a field already masked with PasswordTransformationMethod
                // or a subclass goes back to plain text.
                if (textView1 != null && !(textView1.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                    textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    textView.setTransformationMethod(null);
                }
                if (visible >= 0) {
                    textView.setSelection(visible);
                }
            }
        }
    }
}
