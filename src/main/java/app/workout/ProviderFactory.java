package app.workout;

import android.content.Context;

/* Left out: library-only code, see README "Left out".
import i.f4_2;
*/

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;
import com.google.firebase.internal.DataCollectionConfigStorage;

/* Left out: library-only code, see README "Left out".
import s5.k_2;
import s5.n_2;
import s5.w_2;
*/

/**
 * kind selects what get() builds: 0 has its own branch. Kind 1's branch and the default branch
 * are left out (see README), so get() returns null for any kind but 0.
 */
public final class ProviderFactory implements Provider {
    public final int kind;
    public final Object primary;
    public final Object secondary;

    public ProviderFactory(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Stores the string in primary and the context in secondary, which is the order the default
     * branch casts them in.
     */
    public ProviderFactory(Context context, String str) {
        this.kind = 2;
        this.secondary = context;
        this.primary = str;
    }

    @Override
    public final Object get() {
        int selected = this.kind;
        Object first = this.primary;
        Object second = this.secondary;
        // Each case casts primary and secondary to its own types, so a kind that does not match
        // the stored objects fails with ClassCastException.
        switch (selected) {
            case 0: {
                FirebaseApp app = (FirebaseApp) first;
                Context context = (Context) second;
                String name = app.getPersistenceKey();
                Publisher publisher = app.get(Publisher.class);
                return new DataCollectionConfigStorage(context, name, publisher);
            }
            /* Left out: library-only code, see README "Left out".
            case 1: {
                k_2 runtime = (k_2) first;
                s5.c_2 component = (s5.c_2) second;
                s5.g_2 factory = component.f;
                f4_2 container = new f4_2();
                HashSet direct = new HashSet<>();
                HashSet indirect = new HashSet<>();
                HashSet deferred = new HashSet<>();
                HashSet directSets = new HashSet<>();
                HashSet indirectSets = new HashSet<>();
                // Sorts the dependencies by injection kind (c) and by whether they are sets (b == 2).
                for (n_2 dependency : (Set<n_2>) component.c) {
                    int injection = dependency.c;
                    int type = dependency.b;
                    w_2 target = dependency.a;
                    // Injection values other than 0 and 2 all land in the indirect sets.
                    if (injection == 0) {
                        if (type == 2) {
                            directSets.add(target);
                        } else {
                            direct.add(target);
                        }
                    } else if (injection == 2) {
                        deferred.add(target);
                    } else if (type == 2) {
                        indirectSets.add(target);
                    } else {
                        indirect.add(target);
                    }
                }
                Set published = component.g;
                // A component with a non-empty g set also gets a6.a_2 as a direct dependency.
                if (!published.isEmpty()) {
                    direct.add(w_2.a(a6.a_2.class));
                }
                container.a = Collections.unmodifiableSet(direct);
                container.b = Collections.unmodifiableSet(indirect);
                container.c = Collections.unmodifiableSet(deferred);
                container.d = Collections.unmodifiableSet(directSets);
                container.e = Collections.unmodifiableSet(indirectSets);
                // Unlike the other five sets, published is passed on without an unmodifiable
                // wrapper.
                container.f = published;
                container.g = runtime;
                return factory.b(container);
            }
            default:
                return new b6.h_2((Context) second, (String) first);
            */
        }
        return null;
    }
}
