/*
 * Builds a space-separated name/version string from a fixed set at construction, and on describe
 * appends the current contents of the owner's set, read under that set's lock.
 */
package app.library;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionInfo {

    public final String value;

    public final TaggedHolder owner;

    public LibraryVersionInfo(Set<LibraryVersion> libraryVersions, TaggedHolder userAgentPublisher) {
        this.value = formatLibraries(libraryVersions);
        this.owner = userAgentPublisher;
    }

    public static String formatLibraries(Set<LibraryVersion> libraryVersions) {
        StringBuilder libString = new StringBuilder();
        for (Iterator<LibraryVersion> it = libraryVersions.iterator(); it.hasNext(); ) {
            LibraryVersion lv = it.next();
            libString.append(lv.libraryName).append('/').append(lv.version);
            // The separator goes only between entries: {a/1, b/2} gives "a/1 b/2", and an empty
            // set gives "".
            if (it.hasNext()) {
                libString.append(' ');
            }
        }
        return libString.toString();
    }

    @SuppressWarnings("unchecked")
    public String describe() {
        String current;
        synchronized (owner.value) {
            current = formatLibraries((Set<LibraryVersion>) owner.value);
        }
        // An empty current set returns the fixed string alone, which avoids a trailing space.
        return current.isEmpty() ? value : value + ' ' + current;
    }
}
