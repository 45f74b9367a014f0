/*
 * Yields a string from a Context, which is used as a library's version.
 */
package app.library;

import android.content.Context;

public interface LibraryNameProvider {
    String resolveName(Context context);
}
