/*
 * Applies the alternative a user picks in the swap dialog built by CoachResponseHandler. It holds
 * the same request snapshot the handler checked and checks it again when tapped. It then replaces
 * the item at the stored position with the chosen alternative and redraws the plan from the same
 * plan object.
 */
package app.listeners;

import android.content.DialogInterface;

import com.talrino.nourish.CoachActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SwapChoiceListener implements DialogInterface.OnClickListener {
    public final CoachResponseHandler owner;
    public final int swapId;
    public final int slotIndex;
    public final JSONObject currentItem;
    public final JSONArray items;
    public final int position;
    public final JSONArray alternatives;

    public SwapChoiceListener(CoachResponseHandler owner, int swapId, int slotIndex, JSONObject currentItem,
            JSONArray items, int position, JSONArray alternatives) {
        this.owner = owner;
        this.swapId = swapId;
        this.slotIndex = slotIndex;
        this.currentItem = currentItem;
        this.items = items;
        this.position = position;
        this.alternatives = alternatives;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JSONArray items = this.items;
        int pos = this.position;
        JSONArray alternatives = this.alternatives;
        CoachActivity activity = (CoachActivity) owner.owner;
        if (!activity.isStale()) {
            // Only apply the choice if the workout shown is still the one the swap was requested for
            if (this.swapId == activity.dialogGen && this.slotIndex == activity.loadRequestId
                    && this.currentItem == activity.plan && activity.canPlan() && !activity.planLoading && !activity.planningBusy) {
                try {
                    // which is the tapped row, and it equals the alternative's index because
                    // labels were built in array order. put overwrites the entry at pos, which
                    // changes the shared plan in place.
                    items.put(pos, alternatives.optJSONObject(which));
                    // Redraws from the plan object that now holds the swapped item. Any exception
                    // from put or showPlan is swallowed.
                    activity.showPlan(this.currentItem, false);
                } catch (Exception e) {
                }
            }
        }
    }
}
