/*
 * Holds a capability name and a list of nodes, and moves them through a safe-parcel object with
 * the name as field 2 and the nodes as field 3. CREATOR reads those fields back and hands them to
 * the constructor, and writeToParcel writes them in the same framing. getNodes turns the list into
 * a set on its first call, under a lock. Equality, hashing and text form use only the name and the
 * list, never the cached set.
 */
package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.wearable.internal.zzhe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class CapabilityInfo extends AbstractSafeParcelable implements com.google.android.gms.wearable.CapabilityInfo {
    public static final Parcelable.Creator<CapabilityInfo> CREATOR = new Parcelable.Creator<CapabilityInfo>() {
        // Reads the fields writeToParcel writes, by number; an unknown field is skipped.
        @Override
        public CapabilityInfo createFromParcel(Parcel parcel) {
            // The returned end position bounds the loop below, so reading stops at the end of this
            // object rather than running into data that follows it.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // A field missing from the parcel leaves its local null, and that null is what the
            // constructor receives. If a field id repeats, the later value wins.
            String name = null;
            ArrayList nodes = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 2:
                        name = SafeParcelReader.createString(parcel, header);
                        break;
                    case 3:
                        nodes = SafeParcelReader.createTypedList(parcel, header, zzhe.CREATOR);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new CapabilityInfo(name, nodes);
        }

        @Override
        public CapabilityInfo[] newArray(int size) {
            return new CapabilityInfo[size];
        }
    };
    /**
     * Used only to guard the lazy creation of nodeSet in getNodes.
     */
    public final Object lock;
    public final String name;
    public final List nodes;
    /**
     * Null until the first getNodes call; after that it holds the set built from nodes and is
     * reused, so later edits to the list do not show up in it.
     */
    public HashSet nodeSet;

    public CapabilityInfo(String s, ArrayList arraylist) {
        super();
        lock = new Object();
        name = s;
        nodes = arraylist;
        nodeSet = null;
        // The checks run only after the fields are assigned; both arguments are expected to be
        // non-null.
        Preconditions.checkNotNull(s);
        Preconditions.checkNotNull(arraylist);
    }

    @Override
    public final String getName() {
        return name;
    }

    // Lazily builds the set view of the nodes list.
    @Override
    public final Set getNodes() {
        HashSet hashset;
        Object obj = lock;
        synchronized (obj) {
            // The check and the assignment both happen under the lock, so concurrent first calls
            // build one set and every caller gets the same instance. Duplicate nodes in the list
            // collapse into one element.
            if (nodeSet == null) {
                nodeSet = new HashSet(nodes);
            }
            hashset = nodeSet;
        }
        return hashset;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && this.getClass() == obj.getClass()) {
            CapabilityInfo capabilityInfo = (CapabilityInfo) obj;
            String str = capabilityInfo.name;
            // Lists are compared element by element in order, so the same nodes in a different
            // order are not equal. nodeSet plays no part here.
            if (name != null ? !name.equals(str) : str != null) {
                return false;
            }
            List list = capabilityInfo.nodes;
            if (nodes != null ? !nodes.equals(list) : list != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int nameHash = 0;
        String str = this.name;
        if (str != null) {
            nameHash = str.hashCode();
        }
        int nodesHash = 0;
        List list = nodes;
        if (list != null) {
            nodesHash = list.hashCode();
        }
        // For example, a name hashing to 0 and an empty ArrayList (hash 1) give (0 + 31) * 31 + 1
        // = 962. Only name and nodes feed in, which matches equals.
        return (nameHash + 31) * 31 + nodesHash;
    }

    @Override
    public final String toString() {
        String nodesText = String.valueOf(nodes);
        String nameText = name;
        int len0 = String.valueOf(nameText).length();
        int len1 = nodesText.length();
        // The literal parts "CapabilityInfo{", ", " and "}" total 18 characters, so capacity + 1
        // is the exact length. Name "a" with nodes "[]" gives 17 + 1 + 2 + 1 = 21, the length of
        // "CapabilityInfo{a, []}".
        int capacity = 17 + len0 + len1;

        StringBuilder builder = new StringBuilder(capacity + 1);
        builder.append("CapabilityInfo{").append(nameText);
        builder.append(", ").append(nodesText);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Ids 2 and 3 must stay aligned with the reader in CREATOR. The header opened here is
        // closed last, so the length it records spans both fields.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        String str = name;
        SafeParcelWriter.writeString(parcel, 2, str, false);
        List list = nodes;
        SafeParcelWriter.writeTypedList(parcel, 3, list, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
