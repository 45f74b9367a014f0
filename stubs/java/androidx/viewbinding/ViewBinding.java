// Stand-in for androidx.databinding:viewbinding, which the Maven registry here doesn't serve:
// the interface the generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
