/*
 * Dispatches the body vision screen's buttons by action number. 0 opens AI connect, 1 asks the
 * server for a new vision from the selected photo, 2 asks before wiping, 3 starts the camera, and
 * any other value opens the photo picker. The vision request is built from the activity's mode,
 * months, provider, adult toggle and style, and its answer goes to ApiResultDispatcher. Camera and
 * picker results come back through the activity's launchers.
 */
package app.listeners;

import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.FileProvider;

import api.NourishApi;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import org.json.JSONObject;

public final class BodyVisionClickListener implements View.OnClickListener {
    public final int action;
    public final BodyVisionActivity activity;

    public BodyVisionClickListener(BodyVisionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BodyVisionActivity bodyVisionActivity = this.activity;
        switch (this.action) {
            case 0:
                AiConnectActivity.openAiConnect(bodyVisionActivity);
                break;
            case 1:
                // A vision needs a selected photo; without one, only a hint toast appears.
                if (bodyVisionActivity.selectedPhotoId == null) {
                    bodyVisionActivity.showToast(bodyVisionActivity.getString(R.string.body_choose_first));
                    break;
                }
                // Disabled to block repeat requests. In this method it is enabled again only when
                // building the request fails.
                bodyVisionActivity.drawButton.setEnabled(false);
                try {
                    // The photo id, mode, months and provider all come from the activity's current
                    // state.
                    JSONObject body = new JSONObject().put("photoId", bodyVisionActivity.selectedPhotoId).put("mode", bodyVisionActivity.mode).put("months", bodyVisionActivity.months).put("provider", bodyVisionActivity.selectedProviderId);
                    CompoundButton adultToggle = bodyVisionActivity.adultCheckBox;
                    // If the adult checkbox is missing, false is sent.
                    JSONObject request = body.put("adult", adultToggle != null && adultToggle.isChecked());
                    // The style only applies to goal visions
                    if ("GOAL".equals(bodyVisionActivity.mode)) {
                        request.put("style", bodyVisionActivity.style);
                    }
                    NourishApi.getInstance(bodyVisionActivity).postRequest("/api/body/visions", request, new androidx.activity.result.ApiResultDispatcher(bodyVisionActivity, 10));
                } catch (Exception exception) {
                    bodyVisionActivity.drawButton.setEnabled(true);
                }
                break;
            case 2:
                MaterialAlertDialogBuilder material3AlertBuilder = new MaterialAlertDialogBuilder(bodyVisionActivity);
                material3AlertBuilder.setMessage(R.string.body_wipe_confirm);
                // Wiping runs only from the positive button. Cancel has no listener and just
                // closes the dialog.
                material3AlertBuilder.setPositiveButton(R.string.body_delete, new DialogChoiceListener(bodyVisionActivity, 0));
                material3AlertBuilder.setNegativeButton(R.string.cancel, null);
                material3AlertBuilder.show();
                break;
            case 3:
                try {
                    File directory = new File(bodyVisionActivity.getCacheDir(), "body-photos");
                    // If the directory can't be created, the exception thrown here ends in the
                    // failure toast.
                    if (!directory.exists() && !directory.mkdirs()) {
                        throw new IllegalStateException();
                    }
                    // Each capture gets a fresh temp file. The URI is stored in pendingUri before
                    // the launch, and its authority is the package name plus ".files".
                    File photo = File.createTempFile("body-", ".jpg", directory);
                    Uri uri = bodyVisionActivity.pendingUri = FileProvider.getUriForFile(bodyVisionActivity, bodyVisionActivity.getPackageName() + ".files", photo);
                    // The camera writes its image to this URI, and the result arrives through the
                    // cameraLauncher callback.
                    bodyVisionActivity.cameraLauncher.launch(uri);
                } catch (Exception exception) {
                    bodyVisionActivity.showToast(bodyVisionActivity.getString(R.string.request_failed));
                }
                break;
            default:
                // Any action above 3 opens the system photo picker, limited to images.
                androidx.activity.result.ActivityResultLauncher launcher = bodyVisionActivity.pickerLauncher;
                PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build();
                launcher.launch(request);
                break;
        }
    }
}
