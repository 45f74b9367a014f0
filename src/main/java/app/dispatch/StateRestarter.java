/*
 * Saved-state provider with two behaviors chosen by kind. Kind 0 holds an activity and saves an
 * empty bundle. Kind 1 holds a LinkedHashSet of class names and registers itself in its
 * constructor under "androidx.savedstate.Restarter". It saves them as a list under
 * "classes_to_restore", in insertion order and without duplicates.
 */
package app.dispatch;

import android.os.Bundle;

import app.chart.BaseActivity;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AppCompatActivity;
import androidx.savedstate.SavedStateRegistry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class StateRestarter implements SavedStateRegistry.SavedStateProvider {
    public final int kind;
    public final Object state;

    public StateRestarter(BaseActivity state) {
        this.kind = 0;
        this.state = state;
    }

    public StateRestarter(SavedStateRegistry registry) {
        this.kind = 1;
        Intrinsics.checkNotNullParameter(registry, "registry");
        this.state = new LinkedHashSet();
        // Registering a second provider under the same key makes the registry throw, so one
        // registry takes only one such instance.
        registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override
    public final Bundle saveState() {
        switch (this.kind) {
            case 0:
                Bundle bundle = new Bundle();
                ((AppCompatActivity) this.state).getDelegate().getClass();
                return bundle;
            default:
                Bundle bundle2 = new Bundle();
                // Copied into an ArrayList because Bundle stores string lists, not sets.
                bundle2.putStringArrayList("classes_to_restore", new ArrayList((Set) this.state));
                return bundle2;
        }
    }
}
