/*
 * Confirms a deletion chosen in a dialog by sending a DELETE for the given id. Mode 0 deletes a
 * body photo from BodyVisionActivity, and BodyVisionDeleteCallback in mode 1 answers it. Any other
 * mode deletes a meal from HistoryFragment, and CallbackDispatcher with code 14 answers it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talrino.nourish.BodyVisionActivity;

import api.NourishApi;
import app.result.CallbackDispatcher;
import app.ui.HistoryFragment;

public final class BodyPhotoDeleteListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final long id;

    public BodyPhotoDeleteListener(Object target, long id, int mode) {
        this.mode = mode;
        this.target = target;
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        long id = this.id;
        Object target = this.target;
        switch (mode) {
            case 0:
                BodyVisionActivity bodyVisionActivity = (BodyVisionActivity) target;
                String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
                NourishApi.getInstance(bodyVisionActivity).delete("/api/body/photos/".concat(Long.toString(id)), null, new BodyVisionDeleteCallback(bodyVisionActivity, id, 1));
                return;
            default:
                HistoryFragment historyFragment = (HistoryFragment) target;
                NourishApi.getInstance(historyFragment.requireContext()).delete("/api/meals/".concat(Long.toString(id)), null, new CallbackDispatcher(historyFragment, 14));
                return;
        }
    }
}
