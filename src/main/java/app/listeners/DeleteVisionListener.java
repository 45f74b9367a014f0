/*
 * Deletes a body vision when a dialog button is clicked. It sends a delete request through
 * NourishApi to the visions path built from the JSON's id, and hands the activity and stored
 * visionId to BodyVisionDeleteCallback for the reply.
 */
package app.listeners;

import android.content.DialogInterface;

import api.NourishApi;

import com.talrino.nourish.BodyVisionActivity;

import org.json.JSONObject;

/**
 * DeleteVisionListener -- deletes a body vision when the dialog button is pressed.
 */
public final class DeleteVisionListener implements DialogInterface.OnClickListener {
    public final BodyVisionActivity activity;
    public final JSONObject vision;
    public final long visionId;

    public DeleteVisionListener(BodyVisionActivity activity, JSONObject vision, long visionId) {
        this.activity = activity;
        this.vision = vision;
        this.visionId = visionId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BodyVisionActivity activity = this.activity;
        NourishApi.getInstance(activity).delete(
                "/api/body/visions/" + vision.optLong("id"), null,
                new BodyVisionDeleteCallback(activity, this.visionId, 0));
    }
}
