package app.parcel2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Name plus ordered node list; nodeSet is a derived cache and plays no part in equals or hashCode.
 */
public final class CapabilityInfo extends n3.a_2 implements i4.e_2 {
    public static final Parcelable.Creator<CapabilityInfo> CREATOR = new j3.k_2(18);
    public final Object lock;
    public final String name;
    public final List nodes;
    public HashSet nodeSet;

    public CapabilityInfo(String s, ArrayList arraylist) {
        super();
        lock = new Object();
        name = s;
        nodes = arraylist;
        nodeSet = null;
        u6.a_2.h(s);
        u6.a_2.h(arraylist);
    }

    // Lazily builds the set view of the nodes list.
    @Override
    public final Set b() {
        HashSet hashset;
        Object obj = lock;
        // Holding lock means concurrent first calls build one set and all return that same set.
        synchronized (obj) {
            if (nodeSet == null) {
                // The set is a copy taken on the first call, so later changes to nodes are not
                // reflected in it, and duplicate nodes collapse to one.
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
            if (name != null ? !name.equals(str) : str != null) {
                return false;
            }
            List list = capabilityInfo.nodes;
            // List equality depends on order, so the same nodes in another order are not equal.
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
        // With both fields null this is (0 + 31) * 31 + 0 = 961.
        return (nameHash + 31) * 31 + nodesHash;
    }

    @Override
    public final String toString() {
        String nodesText = String.valueOf(nodes);
        String nameText = name;
        int len0 = String.valueOf(nameText).length();
        int len1 = nodesText.length();
        // 17 covers "CapabilityInfo{" (15) and ", " (2); the extra 1 below is the closing brace.
        int capacity = 17 + len0 + len1;

        StringBuilder builder = new StringBuilder(capacity + 1);
        builder.append("CapabilityInfo{").append(nameText);
        builder.append(", ").append(nodesText);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = f2.f_2.I(parcel, 20293);
        String str = name;
        // The name is field 2 and the list is field 3; a reader must use the same numbers.
        f2.f_2.B(parcel, 2, str);
        List list = nodes;
        f2.f_2.F(parcel, 3, list);
        f2.f_2.J(parcel, start);
    }
}
