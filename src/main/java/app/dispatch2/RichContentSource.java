/*
 * Declares a source exposing a clip description, a data object, content and link URIs, and a
 * release call.
 */
package app.dispatch2;

import android.content.ClipDescription;
import android.net.Uri;

public interface RichContentSource {
    ClipDescription getDescription2();

    Object getData();

    Uri getLinkUri2();

    void release();

    Uri getContentUri2();
}
