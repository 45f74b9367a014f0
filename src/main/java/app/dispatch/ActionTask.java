package app.dispatch;

import android.app.DatePickerDialog;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;
/* Left out: library-only code, see README "Left out".
import androidx.fragment.app.g1_2;
import androidx.fragment.app.i_2;
*/
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.training.CalendarWorkoutActivity;
import com.talrino.nourish.training.LiveWorkoutActivity;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
/* Left out: library-only code, see README "Left out".
import com.google.android.material.datepicker.c0_2;
import com.google.android.material.datepicker.z_2;
import com.google.android.material.textfield.TextInputLayout;
*/

import search.SearchTextWatcher;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import api.ApiCallback;
import api.DownloadCallback;
import api.NourishApi;
/* Left out: library-only code, see README "Left out".
import app.archcore.EntryIterator;
import app.background.StartStopToken;
import app.background.WorkLauncher;
import app.background.WorkerWrapper;
*/
import app.internal.NotificationParams;
/* Left out: library-only code, see README "Left out".
import app.color.ActivityHost;
import app.concurrent.ListenableFuture;
import app.constraints.ConstraintListener;
*/
import app.healthdata.internal.IntListener;
/* Left out: library-only code, see README "Left out".
import app.foreground.WorkForegroundRunnable;
import app.futures.Cancellation;
import app.futures.SettableFuture;
import app.handlers.AsyncHandlers;
*/
import app.library.TaggedHolder;
import kotlin.jvm.internal.Intrinsics;
/* Left out: library-only code, see README "Left out".
import app.limiter.TimeLimiter;
*/
import app.listeners.DatePickedListener;
/* Left out: library-only code, see README "Left out".
import app.room.InvalidationCallback;
import app.room.InvalidationClient;
import app.room.InvalidationObserver;
import app.room.InvalidationTracker;
import app.room.ObserverWrapper;
import app.strictmode.StrictModeDefaults;
import app.strictmode.StrictModePolicy;
import app.strictmode.Violation;
import app.trackers.AchievementItem;
import app.work.RetryResult;
import app.workers.ConstraintTrackingLog;
*/
import app.callbacks.EdgeToEdgeHelper;

import org.json.JSONObject;

/** Runnable whose action is picked by {@code type}, applied to {@code target} and {@code payload}. */
public final class ActionTask implements Runnable {
    /**
     * Selects the branch in run(). Any value without its own case does nothing.
     */
    public final int type;
    public final Object target;
    public final Object payload;

    public ActionTask(int type, Object target, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Always gives type 7, which runs the payload and then asks the executor for its next task.
     */
    public ActionTask(SerialExecutor target, Runnable payload) {
        this.type = 7;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each branch casts target and payload to its own types. A mismatched pair fails here with
        // a ClassCastException rather than at construction.
        switch (this.type) {
            case 0:
                SerialExecutor serial = (SerialExecutor) target;
                Runnable task = (Runnable) this.payload;
                // The finally block keeps the queue moving even if the task throws. Without it,
                // active would never be replaced and later tasks would never start.
                try {
                    task.run();
                    return;
                } finally {
                    serial.scheduleNext();
                }
            case 1:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) this.payload);
                return;
            /* Left out: library-only code, see README "Left out".
            case 2:
                i_2 info = (i_2) target;
                g1_2 operation = (g1_2) this.payload;
                Intrinsics.checkNotNullParameter(info, "$transitionInfo");
                Intrinsics.checkNotNullParameter(operation, "$operation");
                info.c();
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "Transition for operation " + operation + " has completed");
                    return;
                }
                return;
            */
            case 4:
                String fragmentName = (String) target;
                Violation violation = (Violation) this.payload;
                FragmentStrictMode.Policy policy = FragmentStrictMode.INSTANCE.getDefaultPolicy();
                Intrinsics.checkNotNullParameter(violation, "$violation");
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragmentName, violation);
                // Rethrowing crashes the thread that runs this task. The log line comes first so
                // the fragment name is recorded before the crash.
                throw violation;
            /* Left out: library-only code, see README "Left out".
            case 5:
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) this.target;
                Context context = (Context) this.payload;
                profileInstallerInitializer.getClass();
                Looper mainLooper = Looper.getMainLooper();
                // API 28 and later get an async handler on the main looper. Older versions fall
                // back to a plain Handler on the same looper.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? AsyncHandlers.createAsync(mainLooper) : new Handler(mainLooper);
                Random random = new Random();
                // This always evaluates to 1000, so the delay is 5000 to 5999 ms. For example,
                // nextInt returning 250 gives 5250 ms.
                int max = Math.max(1000, 1);
                handler.postDelayed(new DelayedAction(context, 2), random.nextInt(max) + 5000);
                return;
            case 6:
                InvalidationClient client = (InvalidationClient) this.target;
                String[] tables = (String[]) this.payload;
                int callbackCode = InvalidationCallback.code;
                Intrinsics.checkNotNullParameter(client, "this$0");
                Intrinsics.checkNotNullParameter(tables, "$tables");
                InvalidationTracker tracker = client.tracker;
                // The tracker works on a copy, so later changes to the caller's array do not reach
                // it.
                String[] copy = Arrays.copyOf(tables, tables.length);
                tracker.getClass();
                Intrinsics.checkNotNullParameter(copy, "tables");
                // The map's lock is held for the whole walk. Other code that synchronizes on
                // observerMap waits until iteration ends, and the loop exits only when the entries
                // run out.
                synchronized (tracker.observerMap) {
                    Iterator it = tracker.observerMap.iterator();
                    EntryIterator entries = (EntryIterator) it;
                    while (true) {
                        if (!entries.hasNext()) {
                            return;
                        }
                        Map.Entry entry = (Map.Entry) entries.next();
                        Intrinsics.checkNotNullExpressionValue(entry, "(observer, wrapper)");
                        InvalidationObserver observer = (InvalidationObserver) entry.getKey();
                        ObserverWrapper wrapper = (ObserverWrapper) entry.getValue();
                        observer.getClass();
                    }
                }
            */
            case 7:
                Runnable runnable = (Runnable) this.payload;
                SerialExecutor serial2 = (SerialExecutor) this.target;
                Intrinsics.checkNotNullParameter(runnable, "$command");
                Intrinsics.checkNotNullParameter(serial2, "this$0");
                // Same rule as type 0: the next queued task is scheduled whether or not this one
                // throws.
                try {
                    runnable.run();
                    return;
                } finally {
                    serial2.scheduleNext();
                }
            /* Left out: library-only code, see README "Left out".
            case 8:
                WorkerWrapper worker = (WorkerWrapper) this.target;
                ListenableFuture task2 = (ListenableFuture) this.payload;
                // The inner task is cancelled only if the wrapper's result was already cancelled.
                // Otherwise this does nothing.
                if (worker.resultFuture.value instanceof Cancellation) {
                    task2.cancel(true);
                    return;
                }
                return;
            case 9:
                TimeLimiter timeLimiter = (TimeLimiter) this.target;
                StartStopToken token = (StartStopToken) this.payload;
                Intrinsics.checkNotNullParameter(timeLimiter, "this$0");
                Intrinsics.checkNotNullParameter(token, "$token");
                ((WorkLauncher) timeLimiter.launcher).stopWork(token, 3);
                return;
            */
            case 10:
                List list = (List) this.target;
                ConstraintTracker achievementItem = (ConstraintTracker) this.payload;
                Intrinsics.checkNotNullParameter(list, "$listenersList");
                Intrinsics.checkNotNullParameter(achievementItem, "this$0");
                Iterator it2 = list.iterator();
                // Listeners are notified in list order. currentState is read again for each
                // listener rather than once.
                while (it2.hasNext()) {
                    ((ConstraintListener) it2.next()).onConstraintChanged(achievementItem.getState());
                }
                return;
            /* Left out: library-only code, see README "Left out".
            case 11:
                WorkForegroundRunnable foregroundRunnable = (WorkForegroundRunnable) this.target;
                SettableFuture foregroundFuture = (SettableFuture) this.payload;
                // A cancelled foreground runnable cancels the returned future too, instead of
                // asking the worker for foreground info.
                if (!(foregroundRunnable.future.value instanceof Cancellation)) {
                    foregroundFuture.setFuture(foregroundRunnable.worker.getForegroundInfoAsync());
                    return;
                } else {
                    foregroundFuture.cancel(true);
                    return;
                }
            case 12:
                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                ListenableFuture innerFuture = (ListenableFuture) this.payload;
                Intrinsics.checkNotNullParameter(constraintTrackingWorker, "this$0");
                Intrinsics.checkNotNullParameter(innerFuture, "$innerFuture");
                // The unmet check and the future update happen under one lock, so they take effect
                // together for other code using the same lock. If constraints are unmet, the
                // worker asks for a retry and the inner future is dropped.
                synchronized (constraintTrackingWorker.lock) {
                    if (constraintTrackingWorker.areConstraintsUnmet) {
                        SettableFuture future = constraintTrackingWorker.future;
                        Intrinsics.checkNotNullExpressionValue(future, "future");
                        String tag = ConstraintTrackingLog.TAG;
                        future.set(new RetryResult());
                    } else {
                        constraintTrackingWorker.future.setFuture(innerFuture);
                    }
                }
                return;
            */
            case 13:
                SearchTextWatcher searchTextWatcher = (SearchTextWatcher) this.target;
                String query = (String) this.payload;
                AddFoodActivity addFoodActivity = (AddFoodActivity) searchTextWatcher.host;
                addFoodActivity.searchFoods(query);
                return;
            case 14:
                ImageView imageView = (ImageView) this.target;
                SeekBar seekBar = (SeekBar) this.payload;
                String[] styleKeys = BodyVisionActivity.STYLE_KEYS;
                // This multiplies before dividing so integer division does not collapse small
                // values to 0. For example, width 400 and progress 25 give a left edge of 100, so
                // only x from 100 to 400 is shown. It assumes progress stays within 0..100.
                imageView.setClipBounds(new Rect(imageView.getWidth() * seekBar.getProgress() / 100, 0, imageView.getWidth(), imageView.getHeight()));
                return;
            case 15:
                ScrollView scrollView = (ScrollView) this.target;
                View view = (View) this.payload;
                String[] styleKeys2 = BodyVisionActivity.STYLE_KEYS;
                // The view's parent must itself be a View, otherwise the cast fails. The scroll
                // target is the parent's top, not the view's own.
                scrollView.smoothScrollTo(0, ((View) view.getParent()).getTop());
                return;
            case 16:
                TaggedHolder taggedHolder = (TaggedHolder) this.target;
                JSONObject resultJson = (JSONObject) this.payload;
                String[] styleKeys3 = BodyVisionActivity.STYLE_KEYS;
                ((BodyVisionActivity) taggedHolder.value).showResult(resultJson);
                return;
            case 17:
                ((ApiCallback) this.target).onSuccess((JSONObject) this.payload);
                return;
            case 18:
                ((ApiCallback) this.target).onError((String) this.payload);
                return;
            case 19:
                ((DownloadCallback) this.target).onBytes((byte[]) this.payload);
                return;
            case 20:
                ((DownloadCallback) this.target).onFailure((String) this.payload);
                return;
            case 21:
                // The one-element array is a countdown shared by several tasks. Starting at 3,
                // only the third run reaches 0 and calls finish.
                int[] remaining = (int[]) this.target;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.payload;
                // finish the broadcast once the last pending job has counted down
                if (--remaining[0] == 0) {
                    pendingResult.finish();
                    return;
                }
                return;
            case 22:
                CalendarWorkoutActivity calendarWorkoutActivity = (CalendarWorkoutActivity) this.target;
                String kind = (String) this.payload;
                calendarWorkoutActivity.switchKind(kind);
                return;
            case 23:
                CalendarWorkoutActivity calendarWorkoutActivity2 = (CalendarWorkoutActivity) this.target;
                LocalDate localDate = (LocalDate) this.payload;
                DatePickedListener listener = new DatePickedListener(calendarWorkoutActivity2, 1);
                // LocalDate months run 1..12, while DatePickerDialog expects 0..11. March (3) is
                // therefore passed as 2.
                new DatePickerDialog(calendarWorkoutActivity2, listener, localDate.getYear(), localDate.getMonthValue() - 1, localDate.getDayOfMonth()).show();
                return;
            case 24:
                CalendarWorkoutActivity calendarWorkoutActivity3 = (CalendarWorkoutActivity) this.target;
                String[] trackingTypes = (String[]) this.payload;
                String trim = calendarWorkoutActivity3.draft.optString("ownName").trim();
                // A blank or whitespace-only name shows an error and sends nothing.
                if (trim.isEmpty()) {
                    calendarWorkoutActivity3.setError(calendarWorkoutActivity3.getString(R.string.calendar_exercise_name));
                    return;
                }
                JSONObject exercise = new JSONObject();
                // ownType defaults to 0 when missing. A value outside trackingTypes throws
                // ArrayIndexOutOfBoundsException.
                String trackingType = trackingTypes[calendarWorkoutActivity3.draft.optInt("ownType")];
                CalendarWorkoutActivity.putOrNull(exercise, "name", trim);
                CalendarWorkoutActivity.putOrNull(exercise, "trackingType", trackingType);
                // Only DISTANCE maps to CARDIO. Every other tracking type is filed as STRENGTH.
                CalendarWorkoutActivity.putOrNull(exercise, "category", trackingType.equals("DISTANCE") ? "CARDIO" : "STRENGTH");
                CalendarWorkoutActivity.putOrNull(exercise, "primaryMuscle", "FULL_BODY");
                CalendarWorkoutActivity.putOrNull(exercise, "equipment", "NONE");
                CalendarWorkoutActivity.putOrNull(exercise, "instructions", "");
                NourishApi.getInstance(calendarWorkoutActivity3).postRequest("/api/training/exercises/own", exercise, new NotificationParams(calendarWorkoutActivity3, 14));
                return;
            case 25:
                LiveWorkoutActivity liveWorkoutActivity = (LiveWorkoutActivity) this.target;
                JSONObject stateJson = (JSONObject) this.payload;
                // The order matters: apply the state, save it, redraw, reset scroll, then finish
                // if done. Any exception is logged and skips the remaining steps.
                try {
                    EdgeToEdgeHelper.applyState(stateJson);
                    liveWorkoutActivity.saveRuntimeState();
                    liveWorkoutActivity.refreshUi();
                    liveWorkoutActivity.b.liveScroll.scrollTo(0, 0);
                    // optString returns an empty string when phase is absent, so a missing phase
                    // never finishes the workout.
                    if ("done".equals(stateJson.optString("phase"))) {
                        liveWorkoutActivity.finishWorkout();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.e("LiveWorkoutActivity", "Failed to apply live workout state", e);
                    return;
                }
            case 26:
                ((IntListener) this.target).onDone();
                return;
            case 27:
                ((IntListener) this.target).onMessage((String) this.payload);
                return;
            case 28:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.payload;
                // Passing false tells JobScheduler not to reschedule this job.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                /* Left out: library-only code, see README "Left out".
                return;
            default:
                z_2 watcher = (z_2) this.target;
                String dateString = (String) this.payload;
                TextInputLayout textInputLayout = watcher.g;
                Context context2 = textInputLayout.getContext();
                String invalidFormat = context2.getString(R.string.mtrl_picker_invalid_format);
                // Spaces become non-breaking spaces (char 160), so the date does not wrap across
                // lines inside the error text.
                String useLine = String.format(context2.getString(R.string.mtrl_picker_invalid_format_use), dateString.replace(' ', (char) 160));
                String exampleFormat = context2.getString(R.string.mtrl_picker_invalid_format_example);
                Object[] exampleArgs = {watcher.i.format(new Date(c0_2.d().getTimeInMillis())).replace(' ', (char) 160)};
                // The error message has three lines: the invalid-format notice, the expected
                // pattern, and today's date as an example.
                textInputLayout.setError(invalidFormat + "\n" + useLine + "\n" + String.format(exampleFormat, exampleArgs));
                watcher.p.getError();
                watcher.q.getClass();
                watcher.o.a();
                */
                return;
        }
    }
}
