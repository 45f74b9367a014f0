/*
 * Takes a downloaded body photo thumbnail, writes its bytes to the cache file, then decodes the
 * same in-memory bytes onto the image view. The file is written before the finishing check, so the
 * cache is filled even when the screen is closing.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.talrino.nourish.BodyVisionActivity;

import java.io.File;
import java.io.FileOutputStream;

import api.DownloadCallback;

/**
 * Kind 12: a body photo thumbnail. The downloaded bytes are cached in the given file and shown in
 * the image view.
 */
public final class ImageFileCallback implements DownloadCallback {
    public final BodyVisionActivity activity;
    public final File file;
    public final ImageView target;
    public final int kind;

    public ImageFileCallback(BodyVisionActivity activity, File file, ImageView target, int kind) {
        this.activity = activity;
        this.file = file;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onBytes(byte[] bytes) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (Exception ignored) {
            // A write that fails partway removes the file, so no truncated image stays in the
            // cache.
            file.delete();
        }
        if (activity.isFinishing()) {
            return;
        }
        // Decoding uses the array rather than re-reading the file, so the view is set even when
        // the write failed.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        target.setImageBitmap(bitmap);
    }

    /**
     * A failed download leaves the image view as it was.
     */
    @Override
    public final void onFailure(String message) {
    }
}
