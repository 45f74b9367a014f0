/*
 * Handles taps on a body vision item. Action 0 shows the item's result on the body vision page.
 * Any other action posts to the item's goal endpoint, with MultiCallback code 12 handling the
 * reply.
 */
package app.listeners;

import android.view.View;

import api.NourishApi;

import app.callbacks.MultiCallback;

import com.talrino.nourish.BodyVisionActivity;

import org.json.JSONObject;

public final class FoodItemClickListener implements View.OnClickListener {
    public final int action;
    public final BodyVisionActivity activity;
    public final JSONObject item;

    public FoodItemClickListener(BodyVisionActivity activity, JSONObject item, int action) {
        this.action = action;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                BodyVisionActivity bodyVisionActivity = this.activity;
                JSONObject jSONObject = this.item;
                bodyVisionActivity.showResult(jSONObject);
                break;
            default:
                BodyVisionActivity bodyVisionActivity2 = this.activity;
                JSONObject jSONObject2 = this.item;
                // optLong gives 0 for a missing id, so the path becomes /api/body/visions/0/goal.
                // The request body is an empty object.
                NourishApi.getInstance(bodyVisionActivity2).postRequest("/api/body/visions/" + jSONObject2.optLong("id") + "/goal", new JSONObject(), new MultiCallback(bodyVisionActivity2, 12));
                break;
        }
    }
}
