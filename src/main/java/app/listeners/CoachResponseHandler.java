/*
 * Serves two separate jobs chosen by constructor. The View constructor drives a keyboard inset
 * animation through applyTranslationY. The CoachActivity constructor handles the reply to an
 * exercise-swap request and stores a snapshot of the activity's request state. On reply, that
 * snapshot is compared with the activity's current counters and plan. The reply is shown only if
 * nothing has changed: as a choice dialog whose SwapChoiceListener repeats the same check, or as a
 * notice when there are no alternatives.
 */
package app.listeners;

import android.view.View;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;

import api.ApiCallback;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoachResponseHandler implements ApiCallback {
    public final int swapId;
    public final Object owner;
    public final Object target;
    public int slotIndex;
    public Object currentItem;
    /**
     * In swap mode this is the index of the item inside the items array. In animation mode it is
     * the starting translation in pixels.
     */
    public int position;

    /**
     * Animation mode: the target is the view to move, and swapId stays 0.
     */
    public CoachResponseHandler(View view) {
        swapId = 0;
        owner = new int[2];
        this.target = view;
    }

    public CoachResponseHandler(CoachActivity activity, int swapId, int slotIndex, JSONObject currentItem,
            JSONArray items, int position) {
        owner = activity;
        this.swapId = swapId;
        this.slotIndex = slotIndex;
        this.currentItem = currentItem;
        this.target = items;
        this.position = position;
    }

    @Override
    public final void onError(String message) {
        CoachActivity activity = (CoachActivity) owner;
        // Drops errors from an older load or a stale activity, so only the request that is still
        // current shows a message.
        if (!activity.isStale() && slotIndex == activity.loadRequestId) {
            CoachActivity.showError(activity, message);
        }
    }

    public final void applyTranslationY(WindowInsetsCompat insets, List list) {
        for (WindowInsetsAnimationCompat animation : (List<WindowInsetsAnimationCompat>) list) {
            // 8 is the keyboard (IME) inset type
            if ((animation.getTypeMask() & 8) != 0) {
                int start = this.position;
                // Moves from the starting offset toward 0 as the animation progresses. For
                // example, a start of 200 at fraction 0.25 gives 150.
                float translation = AnimationUtils.lerp(start, 0, animation.getInterpolatedFraction());
                ((View) target).setTranslationY(translation);
                break;
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        CoachActivity activity = (CoachActivity) owner;
        if (!activity.isStale()) {
            int swapRequestId = activity.dialogGen;
            // Every condition must hold: same dialog generation, same load, the same plan object
            // by identity, planning allowed and not busy. Otherwise the reply is dropped without
            // any message.
            if (this.swapId == swapRequestId && this.slotIndex == activity.loadRequestId
                    && (JSONObject) this.currentItem == activity.plan && activity.canPlan() && !activity.planLoading && !activity.planningBusy) {
                JSONArray alternatives = response.optJSONArray("items");
                if (alternatives != null && alternatives.length() != 0) {
                    int length = alternatives.length();
                    String[] labels = new String[length];
                    for (int i = 0; i < length; i++) {
                        JSONObject alternative = alternatives.optJSONObject(i);
                        // Each label has two lines, the exercise name and then the set
                        // description. Labels are built in array order, so a dialog index matches
                        // its alternative.
                        labels[i] = alternative.optJSONObject("exercise").optString("name") + "\n"
                                + activity.describeSet(alternative);
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                    builder.setTitle(R.string.coach_swap_title);
                    // The whole snapshot is passed on so the listener can repeat the same checks
                    // at tap time, because the state may change while the dialog is open.
                    SwapChoiceListener listener = new SwapChoiceListener(this, this.swapId, this.slotIndex,
                            (JSONObject) this.currentItem, (JSONArray) this.target, this.position, alternatives);
                    builder.setItems(labels, listener);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    // Keeps a reference to the shown dialog on the activity.
                    activity.dialog = builder.show();
                    return;
                }
                // A missing or empty "items" array leads here and shows a notice instead of a
                // choice.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setMessage(R.string.coach_no_alternatives);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
    }
}
