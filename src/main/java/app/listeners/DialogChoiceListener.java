/*
 * Carries out the action behind a dialog button, chosen by mode, with target cast to the type that
 * mode needs; a mismatched target throws ClassCastException. The modes delete the body data,
 * resume a saved workout draft, clear the history date range, open the AI connection screen,
 * delete the active training program, or pass a chosen day count to an IntConsumer.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.training.LiveWorkoutActivity;

import api.NourishApi;
import app.result.CallbackDispatcher;
import app.training.CalendarCallback;
import app.training.HistoryView;
import app.training.WorkoutDraft;
import app.ui.ProfileFragment;
import app.ui.ProgramListCallback;
import app.ui.TrainingFragment;

import java.util.function.IntConsumer;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public DialogChoiceListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                BodyVisionActivity bodyVisionActivity = (BodyVisionActivity) target;
                String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
                NourishApi.getInstance(bodyVisionActivity).delete("/api/body", null, new CallbackDispatcher(bodyVisionActivity, 11));
                return;
            case 1:
                Context context = ((CalendarCallback) target).calendarView.getContext();
                // Only a saved draft launches LiveWorkoutActivity, with its JSON passed as the
                // draft string extra; with no draft the click does nothing.
                WorkoutDraft draft = WorkoutDraft.load(context);
                if (draft != null) {
                    context.startActivity(new Intent(context, LiveWorkoutActivity.class).putExtra("draft", draft.json.toString()));
                    return;
                }
                return;
            case 2:
                HistoryView historyView = (HistoryView) target;
                // Both range fields are emptied before reload, so the reload reads the cleared
                // range.
                historyView.to = "";
                historyView.from = "";
                historyView.reload();
                return;
            case 3:
                String[] languages = ProfileFragment.LANGUAGES;
                AiConnectActivity.start((Context) target);
                return;
            case 4:
                TrainingFragment trainingFragment = (TrainingFragment) target;
                NourishApi.getInstance(trainingFragment.requireContext()).delete("/api/training/active-program", null, new ProgramListCallback(trainingFragment, 0));
                return;
            default:
                IntConsumer consumer = (IntConsumer) target;
                // which indexes the fixed options 30, 90 and 365, so the dialog items must be in
                // that order: the second item passes 90, and an index above 2 throws
                // ArrayIndexOutOfBoundsException.
                dialogInterface.dismiss();
                consumer.accept(new int[]{30, 90, 365}[which]);
                return;
        }
    }
}
