/*
 * Runs coach-screen actions by kind: opening the equipment picker, toggling the details panel,
 * sending diary text for interpretation, forwarding a timer event, and advancing a counter before
 * refreshing. The equipment picker pairs with DialogClickHandler kind 3, which reads back the same
 * checked array when OK is pressed.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import api.NourishApi;
import app.nourish.aiconnect.PlanRequestCallback;

public final class CoachRunnable implements Runnable {
    public final int kind;
    public final CoachActivity activity;

    public CoachRunnable(CoachActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.kind;
        CoachActivity coachActivity = this.activity;
        switch (i) {
            case 0:
                String[] labels = new String[9];
                boolean[] checked = new boolean[9];
                // The stored comma list is split into a set so each of the 9 codes can be tested;
                // values that match no entry in EQUIPMENT_CODES tick nothing.
                HashSet selected = new HashSet<>(Arrays.asList(coachActivity.equipment.split(",")));
                for (int index = 0; index < 9; index++) {
                    labels[index] = coachActivity.getString(CoachActivity.EQUIPMENT_LABELS[index]);
                    checked[index] = selected.contains(CoachActivity.EQUIPMENT[index]);
                }
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(coachActivity);
                builder.setTitle(R.string.coach_equipment_today);
                // The same checked array goes to this listener and to the OK handler, so the ticks
                // made in the dialog are what OK saves, while equipment itself changes only on OK.
                CoachChoiceListener choiceListener = new CoachChoiceListener(checked);
                // Multi-choice list of equipment items
                builder.setMultiChoiceItems(labels, checked, choiceListener);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(3, coachActivity, checked));
                builder.show();
                return;
            case 1:
                View view = coachActivity.checkInFields;
                // Toggles the panel between visible and gone.
                view.setVisibility(view.getVisibility() == 0 ? 8 : 0);
                return;
            case 2:
                // Ignored while the UI is locked, a save runs or an interpretation is pending.
                if (coachActivity.isStale() || coachActivity.saving || coachActivity.submitting) {
                    return;
                }
                SpeechInput speechInput = coachActivity.speechInput;
                if (speechInput != null) {
                    // Any running dictation is cancelled before the text is read.
                    speechInput.cancel();
                }
                String text = coachActivity.diaryInput.getText().toString();
                // Text over 4000 characters or empty text shows an error and sends nothing; the
                // text is not trimmed, so spaces count toward both checks.
                if (text.length() > 4000) {
                    coachActivity.voiceStatus.setText(R.string.diary_too_long);
                    return;
                }
                if (text.isEmpty()) {
                    coachActivity.voiceStatus.setText(R.string.diary_text_required);
                    return;
                }
                JSONObject body = new JSONObject();
                try {
                    body.put("text", text);
                } catch (Exception e) {
                    return;
                }
                // The request id travels with the callback, alongside tag 5.
                String requestId = coachActivity.draftKey();
                // Set together with the disabled buttons before posting, so the guard above blocks
                // a second send.
                coachActivity.submitting = true;
                coachActivity.interpretButton.setEnabled(false);
                coachActivity.voiceButton.setEnabled(false);
                NourishApi.getInstance(coachActivity).postRequest("/api/coach/diary/interpret", body, new PlanRequestCallback(coachActivity, requestId, 5));
                return;
            case 3:
                coachActivity.toggleVoice();
                return;
            default:
                // Wraps within 0 to 10000, so after 10000 the count returns to 0.
                coachActivity.variation = (coachActivity.variation + 1) % 10001;
                coachActivity.generatePlan();
                return;
        }
    }
}
