package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.MainActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;
import com.google.android.material.button.MaterialButton;

import api.NourishApi;
import app.dispatch.ApiRequest;
import app.nourish.aiconnect.ReminderDeleteHandler;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.update.PushRegistrar;
import app.update.UpdateInfo;

import org.json.JSONObject;

/**
 * Dialog button handler whose action depends on the mode.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * mode 0 deletes a diary entry, 1 downloads an update, other modes delete a reminder.
     */
    public final int mode;

    public final Object target;

    public final Object second;

    public final Object third;

    public DialogActionListener(Object target, Object second, Object third, int mode) {
        this.mode = mode;
        this.target = target;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0:
            CoachActivity activity = (CoachActivity) target;
            JSONObject entry = (JSONObject) second;
            MaterialButton confirmButton = (MaterialButton) third;
            JSONObject json = new JSONObject();
            // version is required. getLong throws when it is missing or not a number, and then no
            // request is sent and deleting is left unset.
            try {
                json.put("version", entry.getLong("version"));
            } catch (Exception e) {
                return;
            }

            // Marked before the request is sent; the handler built with code 13 gets the entry
            // and the button.
            activity.deleting = true;
            confirmButton.setEnabled(false);
            // optLong gives 0 when id is missing, so the path then ends in /0.
            NourishApi.getInstance(activity).delete("/api/coach/diary/" + entry.optLong("id"), json, new ApiRequest(activity, entry, confirmButton, 13));
            break;
        case 1:
            UpdateCheckCallback updateCheckCallback = (UpdateCheckCallback) target;
            PushRegistrar webSocketManager = (PushRegistrar) second;
            UpdateInfo updateInfo = (UpdateInfo) third;
            MainActivity activity1 = updateCheckCallback.mainActivity;
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity1, R.string.downloading_update, Toast.LENGTH_SHORT).show();
            UpdateCheckCallback downloadCallback = new UpdateCheckCallback(activity1, webSocketManager, 1);
            androidx.emoji2.text.ScreenTask downloadTask = new androidx.emoji2.text.ScreenTask(webSocketManager, updateInfo, downloadCallback, 11);
            // The download runs on the registrar's executor, not inside the click handler, and
            // reports to a new callback built with code 1.
            webSocketManager.executor.execute(downloadTask);
            break;
        default:
            RemindersActivity activity2 = (RemindersActivity) target;
            JSONObject json1 = (JSONObject) second;
            BottomSheetDialog reminderItem = (BottomSheetDialog) third;
            String[] kindValues = RemindersActivity.KIND_VALUES;
            // Sends a null body. As above, a missing id becomes 0 in the path.
            NourishApi.getInstance(activity2).delete("/api/reminders/" + json1.optLong("id"), null, new ReminderDeleteHandler(activity2, reminderItem, 7));
        }
    }
}
