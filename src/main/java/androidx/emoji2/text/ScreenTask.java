/*
 * Runs one small job per instance, with kind choosing how host, first and second are cast; a
 * mismatched set throws ClassCastException. Kinds 6 to 10 change views and so belong on the main
 * thread. The default kind does a blocking download and reports back only through posts to a
 * main-looper Handler. Kinds 7 and 9 share showSteps and differ only in where the step array comes
 * from.
 */
package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.talrino.nourish.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApkStream;
import api.NourishApi;
import app.color.DeferredTask;
import app.dispatch.ActionTask;
import app.healthdata.internal.IntListener;
import app.ui.PortionItem;
import app.update.PushRegistrar;
import app.update.UpdateInfo;

/**
 * The app's small tasks of several screens, one per kind (the package name is the build's, not
 * emoji2's):
 * 6 brings a fresh AI plan's box into view (CoachActivity, plan, box),
 * 7 and 9 show a warm-up or cool-down stage's steps (CoachActivity, stages, stage;
 * LiveWorkoutActivity, steps, phase),
 * 8 shows a reminder's course end on its button (RemindersActivity, button, end date holder),
 * 10 sums the chosen portions of a repeated meal (context, portions, total text),
 * 11 downloads the app update to the cache (updater, update, listener), off the main thread.
 */
public final class ScreenTask implements Runnable {
    public final Object host;
    public final Object first;
    public final Object second;
    public final int kind;

    public ScreenTask(Object host, Object first, Object second, int kind) {
        this.host = host;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                LinearLayout box = (LinearLayout) second;
                // The rect is in the box's own coordinates and covers all of it; before layout its
                // width and height are 0.
                box.requestRectangleOnScreen(new Rect(0, 0, box.getWidth(), box.getHeight()));
                return;
            }
            case 7:
                // Kind 7 takes the steps from the stage object itself; kind 9 takes them
                // ready-made from first.
                showSteps((Context) host, ((JSONObject) second).optString("title"), ((JSONObject) second).optJSONArray("steps"));
                return;
            case 8: {
                Context context = (Context) host;
                // Index 0 is read when the task runs, so the button shows whatever end date the
                // holder holds at that moment.
                String end = ((String[]) second)[0];
                String text;
                if (end == null) {
                    text = context.getString(R.string.reminder_course_pick);
                } else {
                    try {
                        // LocalDate.parse expects an ISO yyyy-MM-dd date; any other string is
                        // shown raw by the catch instead of failing.
                        text = context.getString(R.string.reminder_course_until,
                                LocalDate.parse(end).format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));
                    } catch (Exception e) {
                        text = context.getString(R.string.reminder_course_until, end);
                    }
                }
                ((MaterialButton) first).setText(text);
                return;
            }
            case 9:
                showSteps((Context) host, ((JSONObject) second).optString("title"), (JSONArray) first);
                return;
            case 10: {
                Context context = (Context) host;
                double kcal = 0, protein = 0, carbs = 0, fat = 0;
                for (PortionItem item : (ArrayList<PortionItem>) first) {
                    // A rescalable portion counts by the entered amount; an unreadable entry counts
                    // as nothing, a fixed portion as logged.
                    double factor = item.valid ? (item.enteredAmount == null ? 0 : item.enteredAmount / item.amount) : 1;
                    // Every row shows its own scaled kcal, selected or not; 200 kcal at amount 100
                    // with 150 entered gives factor 1.5 and reads "300 kcal".
                    item.summary.setText(Math.round(item.calories * factor) + " kcal");
                    if (!item.userSelected) continue;
                    kcal += item.calories * factor;
                    protein += item.protein * factor;
                    carbs += item.carbs * factor;
                    fat += item.fat * factor;
                }
                ((TextView) second).setText(context.getString(R.string.meal_total, kcal, protein, carbs, fat));
                return;
            }
            default: {
                PushRegistrar registrar = (PushRegistrar) host;
                IntListener listener = (IntListener) second;
                Handler main = new Handler(Looper.getMainLooper());
                // The fixed name means each download overwrites the last one.
                File apk = new File(registrar.context.getCacheDir(), "update.apk");
                try (ApkStream download = NourishApi.getInstance(registrar.context).downloadApk(((UpdateInfo) first).path);
                     OutputStream out = new FileOutputStream(apk)) {
                    // The length is -1 when the server sends none; then pct stays -1 and is posted
                    // once.
                    long total = download.connection.getContentLengthLong();
                    long done = 0;
                    int shown = -1;
                    byte[] buffer = new byte[65536];
                    for (int n; (n = download.stream.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // The product is taken in long; 65,536 bytes of 2,000,000 gives 3 percent.
                        int pct = total > 0 ? (int) (done * 100 / total) : -1;
                        // Posting only on change keeps it to one post per percent step.
                        if (pct != shown) {
                            shown = pct;
                            main.post(new DeferredTask(listener, pct, 3));
                        }
                    }
                    main.post(new ActionTask(26, listener, null));
                } catch (Exception e) {
                    // Any failure removes the partial file; String.valueOf turns a null message
                    // into "null".
                    apk.delete();
                    main.post(new ActionTask(27, listener, String.valueOf(e.getMessage())));
                }
            }
        }
    }

    /** A dialog titled with the stage, listing its steps as "1. text". */
    public static void showSteps(Context context, String title, JSONArray steps) {
        StringBuilder text = new StringBuilder();
        // Null steps give an empty message, and the dialog still opens.
        for (int i = 0; steps != null && i < steps.length(); i++) {
            if (text.length() > 0) text.append('\n');
            // Object entries give their "text" field and others their string form; ["Jog",
            // {"text":"Stretch"}] becomes "1. Jog" and "2. Stretch" on separate lines.
            text.append(i + 1).append(". ").append(steps.optJSONObject(i) == null ? steps.optString(i) : steps.optJSONObject(i).optString("text"));
        }
        new MaterialAlertDialogBuilder(context).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }
}
