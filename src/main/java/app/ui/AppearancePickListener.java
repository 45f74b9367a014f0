/*
 * Opens a dialog for picking an appearance when its view is clicked. The three options come from
 * the string resources in colorIds, and the entry at index selected starts checked. The pick is
 * handled by a DialogClickHandler built with 6, the fragment and labels.
 */
package app.ui;

import android.view.View;

import com.talrino.nourish.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.DialogClickHandler;

public final class AppearancePickListener implements View.OnClickListener {
    public final ProfileFragment fragment;
    public final int[] colorIds;
    public final int selected;
    public final String[] labels;

    public AppearancePickListener(ProfileFragment profileFragment, int[] iArr, int i, String[] strArr) {
        this.fragment = profileFragment;
        this.colorIds = iArr;
        this.selected = i;
        this.labels = strArr;
    }

    @Override
    public final void onClick(View view) {
        // Only the first three ids in colorIds are read. The array needs at least three entries or
        // this line throws ArrayIndexOutOfBoundsException, and any further ids are ignored.
        CharSequence[] charSequenceArr = new CharSequence[]{fragment.getString(colorIds[0]), fragment.getString(colorIds[1]), fragment.getString(colorIds[2])};
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(fragment.requireContext());
        alertDialogBuilder.setTitle(R.string.appearance_title);
        alertDialogBuilder.setSingleChoiceItems(charSequenceArr, selected, new DialogClickHandler(6, fragment, labels));
        alertDialogBuilder.show();
    }
}
