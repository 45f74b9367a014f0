package app.library;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;


import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.training.LiveWorkoutActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.dispatch.ActionTask;

import api.ApiCallback;
import api.NourishApi;

import app.dispatch3.CallbackDispatcher;
import app.math.ReminderHelper;
import app.training.LiveWorkoutDialogListener;
import app.ui.ProgressFragment;
import app.ui.TodayFragment;
import app.wear.pairing.ButtonFactory;
/* Left out: library-only code, see README "Left out".

import common.StatusException;

import concurrent.BaseFuture;
import concurrent.Failure;

import errors.ScannerException;

import fonts.FontEntry;

import futures.ResultFuture;

import graphics.StyleExtractor;

import listeners.EventListener;

import menu.MenuCallback;
import menu.MenuModel;

import migration.DatabaseMigration;

import modules.ModuleAvailability;
import modules.ModuleClient;

import scanning.BarcodeScannerClient;
import scanning.ScanResultLogger;

import support.MenuItemClickListener;

import tasks.CancellationHandle;
import tasks.CancellationSource;
import tasks.PendingTask;
import tasks.TaskCompletion;
import tasks.TaskContinuation;

import views.ContentInfoSource;
*/

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

// Shared implementation of several callbacks; the tag selects which one applies.
public final class TaggedHolder implements ApiCallback {
    /**
     * Holds one value whose runtime type depends on tag; every cast below assumes the tag matches
     * the value passed in.
     */
    public static volatile TaggedHolder instance;
    public final int tag;
    public final Object value;

    public TaggedHolder(Object value, int tag) {
        this.tag = tag;
        this.value = value;
    }

    public TaggedHolder(int tag) {
        this.tag = tag;
        // Tag 2 gets a deque, 9 an insertion-ordered map, 18 no value, and every other tag a hash
        // set.
        switch (tag) {
            case 2:
                this.value = new ArrayDeque<>();
                break;
            case 9:
                this.value = new LinkedHashMap<>();
                break;
            case 18:
                this.value = null;
                break;
            default:
                this.value = new HashSet<>();
                break;
        }
    }

    public TaggedHolder(ByteBuffer buffer) {
        this.tag = 7;
        this.value = buffer;
        // Big-endian order makes readUnsignedInt read the most significant byte first.
        buffer.order(ByteOrder.BIG_ENDIAN);
    /* Left out: library-only code, see README "Left out".
    }

    public TaggedHolder(ContentInfo contentInfo) {
        this.tag = 5;
        // A null ContentInfo fails here rather than later in getClip or getFlags.
        Objects.requireNonNull(contentInfo);
        this.value = contentInfo;
    */
    }

    @Override
    public final void onError(String s) {
        switch (tag) {
            case 11:
                final AiConnectActivity activity = ((AiConnectActivity) this.value);
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
                }
                return;
            // Retries the poll after 5 s. The success path polls again after 2.5 s while the
            // status is still PENDING.
            case 12: {
                BodyVisionActivity bvA = ((BodyVisionActivity) this.value);
                bvA.handler.postDelayed(bvA.pollRunnable, 5000L);
                return;
            }
            case 14:
                RunningActivity rA = (RunningActivity) ((CallbackDispatcher) this.value).source;
                rA.binding.runError.setText(s);
                return;
            // Clears the saving flag and re-enables the finish button so the user can retry,
            // discard or cancel.
            case 15: {
                LiveWorkoutActivity window = ((LiveWorkoutActivity) this.value);
                window.saving = false;
                window.b.finishButton.setEnabled(true);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder((LiveWorkoutActivity) this.value);
                builder.setTitle(R.string.workout_save_failed);
                builder.setMessage(s);
                builder.setPositiveButton(R.string.workout_retry, new LiveWorkoutDialogListener(this, 0));
                builder.setNegativeButton(R.string.workout_discard_unsaved, new LiveWorkoutDialogListener(this, 1));
                builder.setNeutralButton(R.string.cancel, null);
                builder.show();
                return;
            }
            case 16: {
                ProgressFragment prFrag = (ProgressFragment) this.value;
                // The binding is null and the fragment detached once its view is gone, so the UI
                // is touched only while both checks pass.
                if (prFrag.binding != null && prFrag.isAdded()) {
                    prFrag.binding.saveWeightButton.setEnabled(true);
                    Toast.makeText(prFrag.requireContext(), s, Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                return;
        /* Left out: library-only code, see README "Left out".
        }
    }

    @Override
    public final void onModeChange(MenuModel menuModel) {
        // Forwards only when the view's B callback is set; otherwise the change is dropped.
        MenuCallback callback = ((ActionMenuView) this.value).B;
        if (callback != null) {
            callback.onModeChange(menuModel);
        }
    }

    @Override
    public final boolean onItemSelected(final MenuModel menuModel, final MenuItem menuItem) {
        MenuItemClickListener listener = ((ActionMenuView) this.value).G;
        if (listener != null) {
            ToolbarMenuListener toolbarListener = (ToolbarMenuListener) listener;
            // Reports the item as handled only when the toolbar's M dispatch returns true.
            if (((Toolbar) toolbarListener.target).M.dispatchItemSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public final boolean perform(View child) {
        if (((SwipeDismissBehavior) this.value).v(child)) {
            boolean rtl = child.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int direction = ((SwipeDismissBehavior) this.value).d;
            // Shifts the child by its full width, to the left when d is 0 in RTL or 1 in LTR and
            // to the right otherwise, then hides it fully.
            child.offsetLeftAndRight((direction == 0 && rtl) || (direction == 1 && !rtl) ? -child.getWidth() : child.getWidth());
            child.setAlpha(0.0f);
            return true;
        }
        return false;
    }

    @Override
    public final int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public final ContentInfo unwrap() {
        return (ContentInfo) this.value;
    }

    @Override
    public final int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    @Override
    public final PendingTask then(Object result) throws InterruptedException {
        switch (this.tag) {
            case 19: {
                final AtomicReference clientRef = (AtomicReference) this.value;
                // An empty reference yields a failed task instead of a null client.
                return clientRef.get() != null
                        ? SafeParcelReader.forResult((ModuleClient) clientRef.get())
                        : SafeParcelReader.forException(new StatusException(Status.i));
            }
            default: {
                final BarcodeScannerClient client = (BarcodeScannerClient) this.value;
                final ModuleAvailability availability = (ModuleAvailability) result;
                boolean scannerAvailable = false;
                // The scanner counts as available only if the module reports it and an activity
                // for the scan action resolves inside the Google Play services package.
                if (availability.available) {
                    PackageManager packageManager = client.context.getApplicationContext().getPackageManager();
                    if (new Intent().setPackage("com.google.android.gms")
                            .setAction("com.google.android.gms.mlkit.ACTION_SCAN_BARCODE")
                            .resolveActivity(packageManager) != null) {
                        scannerAvailable = true;
                    }
                }
                PendingTask task;
                // The download flag, the pending-scan swap and the activity launch all run under
                // one static lock, so concurrent calls cannot both start a scan.
                synchronized (BarcodeScannerClient.lock) {
                    final long elapsedRealtime = SystemClock.elapsedRealtime();
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (!scannerAvailable) {
                        // The download is requested at most once per process. Later calls still
                        // log code 200 and fail until the module is present.
                        if (!BarcodeScannerClient.downloadRequested) {
                            ModuleDownloader.requestDownload(client.context);
                            BarcodeScannerClient.downloadRequested = true;
                        }
                        client.logEvent(200, elapsedRealtime, currentTimeMillis);
                        task = SafeParcelReader.forException(new ScannerException("Waiting for the Barcode UI module to be downloaded.", 200));
                    } else {
                        final AtomicReference pendingScan = BarcodeScannerClient.pendingScan;
                        // getAndSet clears the slot atomically, so a superseded scan is cancelled
                        // exactly once.
                        final Pair pair = (Pair) pendingScan.getAndSet(null);
                        if (pair != null) {
                            // Cancel the previous scan before starting a new one.
                            final CancellationHandle handle = ((CancellationSource) pair.second).token;
                            // Kind 1 blocks on a latch, which is why this method can throw
                            // InterruptedException.
                            switch (handle.kind) {
                                case 1:
                                    ((CountDownLatch) handle.target).await();
                                    break;
                                default:
                                    ((PendingTask) handle.target).trySetResult(null);
                                    break;
                            }
                        }
                        final CancellationSource cancellation = new CancellationSource();
                        final TaskCompletion completion = new TaskCompletion(cancellation.token);
                        // The new pair is stored before the activity starts, so the result can
                        // find its completion.
                        pendingScan.set(new Pair<>(completion, cancellation));
                        final Intent intent = new Intent(client.context, GmsBarcodeScanningDelegateActivity.class);
                        intent.putExtra("extra_supported_formats", client.options.formats);
                        intent.putExtra("extra_allow_manual_input", client.options.allowManualInput);
                        intent.putExtra("extra_enable_auto_zoom", client.options.enableAutoZoom);
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000), which is
                        // required when starting an activity from a non-Activity context.
                        intent.setFlags(268435456);
                        client.context.startActivity(intent);
                        task = completion.task;
                        // The timestamps taken under the lock go to the logger, which measures
                        // from scan start.
                        task.addCompletionListener(new ScanResultLogger(client, elapsedRealtime, currentTimeMillis));
                    }
                }
                return task;
            }
        }
    }

    @Override
    public final int getWeight(Object key) {
        return ((FontEntry) key).weight;
    }

    /**
     * Expects value to be the tag-9 map: start version maps to a TreeMap keyed by end version.
     */
        /*
    public final void addMigrations(DatabaseMigration... migrations) {
        for (DatabaseMigration migration : migrations) {
            int start = migration.startVersion;
            Map map = (Map) value;
            Integer valueOf = start;
            Object obj = map.get(valueOf);
            if (obj == null) {
                obj = new TreeMap<>();
                map.put(valueOf, obj);
            }
            TreeMap treeMap = (TreeMap) obj;
            int end = migration.endVersion;
            // A repeated start/end pair replaces the earlier migration and only logs a warning.
            if (treeMap.containsKey(end)) {
                Log.w("ROOM", "Overriding migration " + treeMap.get(Integer.valueOf(end)) + " with " + migration);
            }
            treeMap.put(end, migration);
        */
        }
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        switch (tag) {
            case 10:
                break;
            case 11: {
                final AiConnectActivity act = ((AiConnectActivity) this.value);
                if (act.isFinishing()) {
                    break;
                }
                Toast.makeText(act, R.string.ai_disconnected, Toast.LENGTH_SHORT).show();
                act.clearConnection();
                act.refreshStatus();
                break;
            }
            case 12:
                if (!((BodyVisionActivity) this.value).isFinishing()) {
                    BodyVisionActivity bodyActivity = (BodyVisionActivity) this.value;
                    // A PENDING status shows the partial result and polls again in 2.5 s. Any
                    // other status stops polling by clearing the runnable, reloads, and runs a
                    // follow-up after 400 ms.
                    if ("PENDING".equals(jSONObject.optString("status"))) {
                        bodyActivity.showResult(jSONObject);
                        bodyActivity.handler.postDelayed(bodyActivity.pollRunnable, 2500L);
                    } else {
                        bodyActivity.pollRunnable = null;
                        bodyActivity.loadBody();
                        bodyActivity.handler.postDelayed(new ActionTask(16, this, jSONObject), 400L);
                    }
                }
                return;
            case 13:
                if (!((LoginActivity) this.value).isFinishing()) {
                    ((LoginActivity) this.value).binding.forgotButton.setVisibility(jSONObject.optBoolean("available") ? View.VISIBLE : View.GONE);
                }
                return;
            case 14: {
                RunningActivity rA = (RunningActivity) ((CallbackDispatcher) this.value).source;
                rA.fetchRuns();
                return;
            }
            case 15: {
                final LiveWorkoutActivity docs = ((LiveWorkoutActivity) this.value);
                // The draft is cleared and the screen closed only when it belongs to the currently
                // signed-in token.
                if (docs.draft.isOwnedBy(NourishApi.getInstance(docs).getHashedToken())) {
                    docs.leaving = true;
                    docs.draft.clearIfMatches(docs);
                    Toast.makeText(docs, R.string.workout_saved, Toast.LENGTH_LONG).show();
                    docs.finish();
                }
                return;
            }
            case 16: {
                ProgressFragment pF = (ProgressFragment) this.value;
                if (pF.binding != null && pF.isAdded()) {
                    pF.binding.saveWeightButton.setEnabled(true);
                    pF.binding.weightInput.setText("");
                    Toast.makeText(pF.requireContext(), R.string.weight_saved, Toast.LENGTH_SHORT).show();
                    pF.loadSeries();
                }
                return;
            }
            default: {
                TodayFragment todayFrag = (TodayFragment) this.value;
                if (todayFrag.binding != null && todayFrag.isAdded()) {
                    ReminderHelper.saveReminders(todayFrag.requireContext(), jSONObject.optJSONArray("reminders"));
                    final JSONArray optJSONArray = jSONObject.optJSONArray("today");
                    // A missing or empty "today" array hides the doses card.
                    final boolean hasDoses = optJSONArray != null && optJSONArray.length() > 0;
                    todayFrag.binding.dosesCard.setVisibility(hasDoses ? View.VISIBLE : View.GONE);
                    // The list is always emptied first, so repeated refreshes never stack
                    // duplicate views.
                    todayFrag.binding.dosesList.removeAllViews();
                    if (hasDoses) {
                        todayFrag.binding.dosesList.addView(ButtonFactory.createDoseList(todayFrag.requireContext(),
                                jSONObject.optString("date"), optJSONArray, new androidx.activity.PostedAction(this, 24)));
                    }
                }
                return;
            }
        }
    /* Left out: library-only code, see README "Left out".
    }

    @Override
    public final boolean isItalic(Object key) {
        return ((FontEntry) key).italic;
    */
    }

    public final long readUnsignedInt() {
        // The mask keeps the low 32 bits as unsigned, e.g. getInt() of -1 becomes 4294967295.
        return ((ByteBuffer) this.value).getInt() & 4294967295L;
    /* Left out: library-only code, see README "Left out".
    }

    public final void setException(Exception exception) {
        ResultFuture future = (ResultFuture) this.value;
        Failure failure = new Failure(exception);
        // The CAS succeeds only while no result is set, so a second failure or a late call is
        // ignored.
        if (BaseFuture.atomicHelper.casValue(future, null, failure)) {
            BaseFuture.complete(future);
        }
    */
    }

    /**
     * Moves the position by i bytes; negative values move back, and passing the limit makes
     * position() throw IllegalArgumentException.
     */
    public final void skipBytes(int i) {
        ((Buffer) this.value).position(((ByteBuffer) this.value).position() + i);
    /* Left out: library-only code, see README "Left out".
    }

    @Override
    public final String toString() {
        switch (tag) {
            default:
                return super.toString();
            case 5:
                return "ContentInfoCompat{" + String.valueOf((ContentInfo) this.value) + "}";
        }
    */
    }
}
