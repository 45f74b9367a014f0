/*
 * Immutable name/version pair with value equality, so equal pairs collapse in hash sets and map
 * keys.
 */
package app.library;

public final class LibraryVersion {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        // Both fields are checked at construction, so equals and hashCode never meet a null field.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof LibraryVersion)) {
            return false;
        }

        LibraryVersion that = (LibraryVersion) o;
        return this.libraryName.equals(that.libraryName) && this.version.equals(that.version);
    }

    @Override
    public int hashCode() {
        // Mixes both field hashes with the prime 1000003 by multiplying then XORing; equal name
        // and version always give equal hashes, matching equals.
        int h = 1;
        h *= 1000003;
        h ^= this.libraryName.hashCode();
        h *= 1000003;
        h ^= this.version.hashCode();
        return h;
    }

    @Override public String toString() {
        return "LibraryVersion{" +
                "libraryName=" + libraryName +
                ", version=" + version +
                "}";
    }
}
