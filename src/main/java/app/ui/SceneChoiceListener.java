/*
 * Dialog button handler for a ProfileFragment. The mode chosen at construction decides the action,
 * and the pressed button index is never read. Mode 0 opens BodyVisionActivity from the given
 * context. Any other mode sends a DELETE with a null body to the own-scene endpoint.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrino.nourish.BodyVisionActivity;

import api.NourishApi;
import app.color.SyncRepository;

/** Dialog button handler: mode 0 opens the body vision screen, any other mode deletes the own scene. */
public final class SceneChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ProfileFragment fragment;
    public final Context context;

    public SceneChoiceListener(ProfileFragment fragment, Context context, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        Context context = this.context;
        ProfileFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                String[] languages = ProfileFragment.LANGUAGES;
                fragment.startActivity(new Intent(context, BodyVisionActivity.class));
                return;
            default:
                String[] languages2 = ProfileFragment.LANGUAGES;
                // SyncRepository, built with the fragment and mode 0, receives the delete
                // response.
                NourishApi.getInstance(context).delete("/api/scenes/own", null, new SyncRepository(fragment, 0));
                return;
        }
    }
}
