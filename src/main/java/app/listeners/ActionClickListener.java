/*
 * Routes a button click to one of two screens using an integer kind fixed at construction. The
 * first constructor takes its kind from the caller. Kinds 0 to 2 send an approve or decline
 * decision for the record to AiRequestsActivity, along with the button array. The second
 * constructor fixes kind 3, which reaches the default branch and asks for confirmation before
 * DeleteVisionListener deletes the item.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.AiRequestsActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.R;
import com.google.android.material.button.MaterialButton;

import app.chart.BaseActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseActivity target;
    public final long recordId;
    /**
     * Holds a MaterialButton array for kinds 0 to 2 and a JSONObject for the default branch, and
     * onClick casts it by kind, so kind and payload type must match.
     */
    public final Object payload;

    public ActionClickListener(AiRequestsActivity activity, long recordId, MaterialButton[] buttons, int kind) {
        this.kind = kind;
        this.target = activity;
        this.recordId = recordId;
        this.payload = buttons;
    }

    public ActionClickListener(BodyVisionActivity activity, JSONObject item, long recordId) {
        this.kind = 3;
        this.target = activity;
        this.payload = item;
        this.recordId = recordId;
    }

    @Override
    public final void onClick(View view) {
        Object payload = this.payload;
        BaseActivity target = this.target;
        switch (this.kind) {
            case 0: {
                AiRequestsActivity activity = (AiRequestsActivity) target;
                MaterialButton[] btns = (MaterialButton[]) payload;
                // Kinds 0 and 1 both call the approve path and differ only in the integer
                // argument: 30 here, 365 for kind 1. Decline passes 0.
                activity.sendDecision(this.recordId, "/approve", 30, btns, R.string.ai_approved);
                break;
            }
            case 1: {
                AiRequestsActivity activity = (AiRequestsActivity) target;
                MaterialButton[] btns1 = (MaterialButton[]) payload;
                activity.sendDecision(this.recordId, "/approve", 365, btns1, R.string.ai_approved);
                break;
            }
            case 2: {
                AiRequestsActivity activity = (AiRequestsActivity) target;
                MaterialButton[] btns2 = (MaterialButton[]) payload;
                activity.sendDecision(this.recordId, "/decline", 0, btns2, R.string.ai_declined);
                break;
            }
            // Every kind other than 0 to 2 lands here. Nothing is deleted until the positive
            // button is tapped, and the null negative listener only dismisses the dialog.
            default: {
                BodyVisionActivity activity = (BodyVisionActivity) target;
                JSONObject item = (JSONObject) payload;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setMessage(R.string.body_delete_confirm);
                builder.setPositiveButton(R.string.body_delete, new DeleteVisionListener(activity, item, this.recordId));
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        }
    }
}
