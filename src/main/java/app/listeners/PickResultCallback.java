package app.listeners;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.talrino.nourish.BodyVisionActivity;

/**
 * Kind 0 receives the camera's Boolean. Any other kind receives a picked Uri. Both paths upload
 * only when a non-null Uri is available.
 */
public final class PickResultCallback implements ActivityResultCallback {
    public final int kind;
    public final BodyVisionActivity activity;

    public PickResultCallback(BodyVisionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        BodyVisionActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // Camera result: upload the pending photo once it was taken
                Boolean granted = (Boolean) result;
                // A null result counts as denied.
                if (Boolean.TRUE.equals(granted)) {
                    Uri uri = activity.pendingUri;
                    if (uri != null) {
                        activity.uploadPhoto(uri);
                    }
                }
                break;
            }
            default: {
                // A null Uri, meaning the picker closed without a choice, uploads nothing.
                Uri uri = (Uri) result;
                if (uri != null) {
                    activity.uploadPhoto(uri);
                }
                break;
            }
        }
    }
}
