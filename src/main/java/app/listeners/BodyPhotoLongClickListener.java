/*
 * Asks for confirmation when a body photo is long-pressed. The delete button hands the photo id to
 * BodyPhotoDeleteListener with action 0, and cancel just closes the dialog.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class BodyPhotoLongClickListener implements View.OnLongClickListener {
    public final BodyVisionActivity activity;
    public final long photoId;

    public BodyPhotoLongClickListener(BodyVisionActivity activity, long photoId) {
        this.activity = activity;
        this.photoId = photoId;
    }

    @Override
    public final boolean onLongClick(View view) {
        BodyVisionActivity bodyVisionActivity = this.activity;
        long photoId = this.photoId;
        MaterialAlertDialogBuilder material3AlertBuilder = new MaterialAlertDialogBuilder(bodyVisionActivity);
        material3AlertBuilder.setMessage(R.string.body_delete_photo_confirm);
        material3AlertBuilder.setPositiveButton(R.string.body_delete, new BodyPhotoDeleteListener(bodyVisionActivity, photoId, 0));
        material3AlertBuilder.setNegativeButton(R.string.cancel, null);
        material3AlertBuilder.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
