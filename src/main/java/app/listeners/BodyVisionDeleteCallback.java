/*
 * Handles the API reply to a body-photo deletion for one id. Failure in either mode shows the
 * message as a toast. Success removes the local file from photoFile(id) and reloads the body page
 * through loadBody. Mode 1 also drops the selection when it pointed at the deleted photo.
 */
package app.listeners;

import com.talrino.nourish.BodyVisionActivity;

import api.ApiCallback;
import org.json.JSONObject;

public final class BodyVisionDeleteCallback implements ApiCallback {
    public final int mode;
    public final long id;
    public final BodyVisionActivity bodyVisionActivity;

    public BodyVisionDeleteCallback(BodyVisionActivity bodyVisionActivity, long id, int mode) {
        this.mode = mode;
        this.id = id;
        this.bodyVisionActivity = bodyVisionActivity;
    }

    @Override
    public final void onError(String message) {
        int mode = this.mode;
        BodyVisionActivity bodyVisionActivity = this.bodyVisionActivity;
        switch (mode) {
            case 0: {
                String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
                bodyVisionActivity.showToast(message);
                return;
            }
            default: {
                String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
                bodyVisionActivity.showToast(message);
                return;
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        int mode = this.mode;
        long id = this.id;
        BodyVisionActivity bodyVisionActivity = this.bodyVisionActivity;
        switch (mode) {
            case 0: {
                String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
                bodyVisionActivity.photoFile(id).delete();
                bodyVisionActivity.loadBody();
                return;
            }
            default: {
                String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
                bodyVisionActivity.photoFile(id).delete();
                // The selection is cleared before loadBody, so the reloaded page does not
                // reference the deleted id; longValue compares the numbers, not boxed Long
                // references. With selectedPhotoId 42 and id 42 it becomes null; with 7 it stays.
                Long selectedId = bodyVisionActivity.selectedPhotoId;
                if (selectedId != null && selectedId.longValue() == id) {
                    bodyVisionActivity.selectedPhotoId = null;
                }
                bodyVisionActivity.loadBody();
                return;
            }
        }
    }
}
