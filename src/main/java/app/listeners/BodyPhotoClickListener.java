/*
 * Responds to taps on a body photo. Action 0 selects the photo on the body vision page, and any
 * other action exports the stored file for that photo id. On API 29 (Android 10) and later the
 * bytes go into a new MediaStore images row. Earlier versions copy the file into the cache and
 * open a share chooser through a FileProvider URI. Every failure, a missing file included, shows
 * the same request-failed toast.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.R;

public final class BodyPhotoClickListener implements View.OnClickListener {
    public final int action;
    public final BodyVisionActivity activity;
    /**
     * Identifies both the stored source file and the exported file name.
     */
    public final long photoId;

    public BodyPhotoClickListener(BodyVisionActivity activity, long photoId, int action) {
        this.action = action;
        this.activity = activity;
        this.photoId = photoId;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Action 0 only records the selection and rebuilds the page so the selection
                // shows.
                this.activity.selectedPhotoId = photoId;
                this.activity.buildPage();
                break;
            default:
                BodyVisionActivity bodyVisionActivity = this.activity;
                long photoId = this.photoId;
                java.io.File photoFile = bodyVisionActivity.photoFile(photoId);
                // If the source file is missing, the failure toast shows and nothing is exported.
                if (photoFile.exists()) {
                    try {
                        // Newer systems save into the gallery, older ones share a copy instead
                        if (android.os.Build.VERSION.SDK_INT >= 29) {
                            android.content.ContentValues contentValues = new android.content.ContentValues();
                            // MediaStore column values: the display name, the MIME type and the
                            // Pictures subfolder the image is placed in.
                            contentValues.put("_display_name", "donekind-body-" + photoId + ".jpg");
                            contentValues.put("mime_type", "image/jpeg");
                            contentValues.put("relative_path", "Pictures/DoneKind");
                            android.net.Uri insert = bodyVisionActivity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            // A null row from the resolver counts as a failure and ends in the
                            // toast below.
                            if (insert == null) {
                                throw new java.lang.IllegalStateException();
                            }
                            java.io.OutputStream openOutputStream = bodyVisionActivity.getContentResolver().openOutputStream(insert);
                            // Closes the stream on both paths. A failure during close is attached
                            // to the original error as a suppressed exception, as
                            // try-with-resources would do.
                            try {
                                openOutputStream.write(java.nio.file.Files.readAllBytes(photoFile.toPath()));
                                openOutputStream.close();
                                bodyVisionActivity.showToast(bodyVisionActivity.getString(R.string.body_saved));
                            } catch (java.lang.Throwable th) {
                                try {
                                    openOutputStream.close();
                                } catch (java.lang.Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                                throw th;
                            }
                        } else {
                            // The cache copy is named by photo id, so exporting the same photo
                            // again overwrites it.
                            java.io.File file = new java.io.File(new java.io.File(bodyVisionActivity.getCacheDir(), "body-photos"), "donekind-body-" + photoId + ".jpg");
                            file.getParentFile().mkdirs();
                            java.nio.file.Files.write(file.toPath(), java.nio.file.Files.readAllBytes(photoFile.toPath()), new java.nio.file.OpenOption[0]);
                            // The URI uses the FileProvider authority made of the package name
                            // plus ".files". Flag 1 grants the receiving app read access to that
                            // URI.
                            bodyVisionActivity.startActivity(android.content.Intent.createChooser(new android.content.Intent("android.intent.action.SEND").setType("image/jpeg").putExtra("android.intent.extra.STREAM", androidx.core.content.FileProvider.getUriForFile(bodyVisionActivity, bodyVisionActivity.getPackageName() + ".files", file)).addFlags(1), bodyVisionActivity.getString(R.string.body_save)));
                        }
                        break;
                    } catch (java.lang.Exception exception) {
                        bodyVisionActivity.showToast(bodyVisionActivity.getString(R.string.request_failed));
                        break;
                    }
                } else {
                    bodyVisionActivity.showToast(bodyVisionActivity.getString(R.string.request_failed));
                    break;
                }
        }
    }
}
