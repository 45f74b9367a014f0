package app.dispatch2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chart.ChartEntryBinder;
import app.chart.ChartPoint;
import app.health.HealthSyncManager;
import app.health.MatchPredicate;
import app.math.ReminderHelper;
import app.ui.ProgressFragment;
import app.ui.TodayFragment;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.talrino.nourish.CoachActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProgressBinding;
import com.talrino.nourish.running.RunningActivity;
import com.talrino.nourish.training.WorkoutBuilderActivity;
/* Left out: library-only code, see README "Left out".

import d3.f_2;
import d3.k_2;

import g.g_2;

import h4.h_2;
import h4.t_2;

import j6.e0_2;
import j6.g0_2;
*/

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
/* Left out: library-only code, see README "Left out".

import w2.o_2;
import w2.q_2;

import app.healthdata.internal.tc;
*/

/**
 * Shared callback whose behaviour is selected by {@code kind}; {@code target} is the object it acts on.
 */
public final class DispatchCallback implements SwipeRefreshLayout.OnRefreshListener, ActivityResultCallback, OnCompleteListener, ChartEntryBinder, Continuation {
    /**
     * Selects the branch inside each callback method; any kind a method does not list falls into
     * that method's default branch.
     */
    public final int kind;
    public final Object target;

    public DispatchCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onRefresh() {
        ((TodayFragment) this.target).loadTodayData();
    }

    @Override
    public final Object then(Task task) throws IOException {
        Bundle bundle = (Bundle) ((Task<?>) task).getResult(IOException.class);
        // A null bundle means there was no reply and is reported as SERVICE_NOT_AVAILABLE.
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        String registrationId = bundle.getString("registration_id");
        // registration_id wins over unregistered, and both win over error.
        if (registrationId != null) {
            return registrationId;
        }
        String unregistered = bundle.getString("unregistered");
        if (unregistered != null) {
            return unregistered;
        }
        String error = bundle.getString("error");
        // "RST" maps to INSTANCE_ID_RESET and must be tested before the generic error branch.
        if ("RST".equals(error)) {
            throw new IOException("INSTANCE_ID_RESET");
        }
        if (error != null) {
            throw new IOException(error);
        }
        Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
        throw new IOException("SERVICE_NOT_AVAILABLE");
    /* Left out: library-only code, see README "Left out".
    }

    @Override
    public final Object c() {
        Object owner = this.target;
        switch (this.kind) {
            case 12: {
                k_2 store = (k_2) owner;
                // Cutoff is the current reading minus store.f.d; for example, 10000 minus 3000
                // gives 7000.
                long cutoff = ((f3.c_2) store.d).a() - store.f.d;
                return ((Integer) store.j(new f_2(store, cutoff))).intValue();
            }
            case 13: {
                k_2 store = (k_2) ((c3.h_2) owner).i;
                store.j(new d3.h_2(store, 0));
                return null;
            }
            case 14: {
                k_2 store = (k_2) owner;
                g_2 metricsCallback = new g_2(5);
                HashMap hashMap = new HashMap();
                SQLiteDatabase database = store.a();
                // endTransaction in finally rolls back when the query throws; only a completed
                // read marks the transaction successful.
                database.beginTransaction();
                try {
                    a3.a_2 metrics = (a3.a_2) k_2.x(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new s1.h_2(store, hashMap, metricsCallback, 6));
                    database.setTransactionSuccessful();
                    return metrics;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                c3.i_2 initializer = (c3.i_2) owner;
                k_2 store = (k_2) initializer.b;
                // Calls a(..., 1, false) once for every transport context that the query returns.
                for (x2.i_2 transportContext : (Iterable<x2.i_2>) store.j(new j0.h_2(18))) {
                    ((c3.c_2) initializer.c).a(transportContext, 1, false);
                }
                return null;
            }
        }
    */
    }

    @Override
    public final void onActivityResult(Object result) {
        Object owner = this.target;
        switch (this.kind) {
            case 2: {
                CoachActivity coachActivity = (CoachActivity) owner;
                Boolean granted = (Boolean) result;
                // Does nothing once the activity is closing, so its views are not touched.
                if (!coachActivity.isStale()) {
                    if (granted) {
                        coachActivity.toggleVoice();
                    } else {
                        coachActivity.voiceStatus.setText(R.string.diary_voice_error);
                    }
                }
                return;
            }
            case 4: {
                Map map = (Map) result;
                HealthSyncManager healthSyncManager = (HealthSyncManager) owner;
                // Continues if this request granted anything or permissions were granted earlier;
                // it finishes with false only when nothing is granted.
                if (map.values().stream().anyMatch(new MatchPredicate(Boolean.TRUE, 0)) || !healthSyncManager.grantedPermissions().isEmpty()) {
                    // Aggregates are read only on API 34 and above; below that, a grant does
                    // nothing here.
                    if (Build.VERSION.SDK_INT >= 34) {
                        AtomicBoolean atomicBoolean = healthSyncManager.running;
                        if (!atomicBoolean.get()) {
                            atomicBoolean.set(true);
                        }
                        healthSyncManager.readAggregates();
                    }
                } else {
                    healthSyncManager.showToast(healthSyncManager.context.getString(R.string.health_permission_denied));
                    healthSyncManager.finish(false);
                }
                return;
            }
            case 6: {
                RunningActivity runningActivity = (RunningActivity) owner;
                // Reads the current permission state rather than the result map; 0 is
                // PERMISSION_GRANTED.
                if (runningActivity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0) {
                    runningActivity.startRun();
                } else {
                    runningActivity.binding.runError.setText(R.string.run_permission);
                }
                return;
            }
            default: {
                ActivityResult activityResult = (ActivityResult) result;
                WorkoutBuilderActivity workoutBuilderActivity = (WorkoutBuilderActivity) owner;
                // -1 is RESULT_OK; canceled results and results without data add nothing.
                if (activityResult.getResultCode() == -1) {
                    Intent data = activityResult.getData();
                    if (data != null) {
                        try {
                            workoutBuilderActivity.addExercise(new JSONObject(data.getStringExtra("exercise")));
                        } catch (Exception ignored) {
                            // A missing or malformed exercise payload is ignored.
                        }
                    }
                }
                return;
            }
        /* Left out: library-only code, see README "Left out".
        }
    }

    @Override
    public final Object apply(Object input) {
        try {
            switch (this.kind) {
                case 11: {
                    v2.d_2 backend = (v2.d_2) this.target;
                    v2.b_2 request = (v2.b_2) input;
                    URL url = request.a;
                    String format = String.format("Making request to: %s", url);
                    String tag = "TRuntime.".concat("CctTransportBackend");
                    if (Log.isLoggable(tag, 4)) {
                        Log.i(tag, format);
                    }
                    HttpURLConnection httpURLConnection = (HttpURLConnection) request.a.openConnection();
                    // Connect timeout is fixed at 30 s; read timeout comes from backend.g.
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(backend.g);
                    httpURLConnection.setDoOutput(true);
                    // Redirects are not followed, so 301, 302 and 307 return to the caller with
                    // their Location.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"));
                    httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.c;
                    if (apiKey != null) {
                        httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Closing the gzip stream writes its trailer before getResponseCode sends the
                    // request.
                    try (OutputStream outputStream = httpURLConnection.getOutputStream();
                            OutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
                        u6.c_2 encoder = backend.a;
                        q_2 body = request.b;
                        encoder.e(new BufferedWriter(new OutputStreamWriter(gzipOutputStream)), body);
                    } catch (ConnectException | UnknownHostException e) {
                        tc.j("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                        return new v2.c_2(500, null, 0L);
                    } catch (w5.b_2 | IOException e) {
                        tc.j("CctTransportBackend", "Couldn't encode request, returning with 400", e);
                        return new v2.c_2(400, null, 0L);
                    }
                    int responseCode = httpURLConnection.getResponseCode();
                    String statusFormat = String.format("Status Code: %d", Integer.valueOf(responseCode));
                    String statusTag = "TRuntime.".concat("CctTransportBackend");
                    if (Log.isLoggable(statusTag, 4)) {
                        Log.i(statusTag, statusFormat);
                    }
                    tc.h("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
                    tc.h("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        return new v2.c_2(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
                    }
                    // Any other non-200 status is returned with no URL and a time of 0.
                    if (responseCode != 200) {
                        return new v2.c_2(responseCode, null, 0L);
                    }
                    try (InputStream inputStream = httpURLConnection.getInputStream();
                            InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                        long nextRequestMillis = o_2.a(new BufferedReader(new InputStreamReader(responseStream))).a;
                        return new v2.c_2(responseCode, null, nextRequestMillis);
                    }
                }
                default: {
                    Map map = (Map) this.target;
                    Cursor cursor = (Cursor) input;
                    // Groups rows by the id in column 0. A set is created the first time an id
                    // appears, and every later row adds to it. The result is left in the target
                    // map.
                    while (cursor.moveToNext()) {
                        long rowId = cursor.getLong(0);
                        Set set = (Set) map.get(Long.valueOf(rowId));
                        if (set == null) {
                            set = new HashSet();
                            map.put(Long.valueOf(rowId), set);
                        }
                        set.add(new d3.j_2(cursor.getString(1), cursor.getString(2)));
                    }
                    return null;
                }
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions escape apply, which cannot declare them.
            throw sneakyThrow(thrown);
        */
        }
    }

    @Override
    public final void updateChartReadout(int index, ChartPoint chartPoint) {
        ProgressFragment progressFragment = (ProgressFragment) this.target;
        FragmentProgressBinding fragmentProgressBinding = progressFragment.binding;
        // Does nothing when the view binding is gone or no profile is loaded.
        if (fragmentProgressBinding == null || progressFragment.userProfile == null) {
            return;
        }
        String label = chartPoint.label;
        Double value = chartPoint.value;
        if (value == null) {
            fragmentProgressBinding.metricValue.setText(R.string.em_dash);
            progressFragment.binding.chartReadout.setText(new StringBuilder(label).append(" \u00b7 ").append(progressFragment.getString(R.string.chart_no_entries)).toString());
            return;
        }
        String metricUnit = progressFragment.metricUnit(progressFragment.userProfile);
        // WORKOUTS always uses 2 decimals; every other metric uses its "decimals" setting, at
        // least 1.
        int decimals = "WORKOUTS".equals(progressFragment.userProfile.optString("metric")) ? 2 : Math.max(1, progressFragment.userProfile.optInt("decimals", 1));
        progressFragment.binding.metricValue.setText(ProgressFragment.formatWithUnit(value.doubleValue(), metricUnit, decimals));
        String readout = progressFragment.getString(R.string.chart_readout, label, ProgressFragment.formatWithUnit(value.doubleValue(), metricUnit, decimals)) + ("WEEK".equals(progressFragment.userProfile.optString("bucket")) ? " \u00b7 " + progressFragment.getString(R.string.chart_weekly_average) : "");
        // Nearest earlier point that has a value.
        Double previous = null;
        // The upper bound stops the scan when index lies past the end of pendingItems; an index of
        // 0 has no earlier point.
        for (int i = index - 1; i >= 0 && i < progressFragment.pendingItems.size(); i--) {
            previous = ((ChartPoint) progressFragment.pendingItems.get(i)).value;
            if (previous != null) {
                break;
            }
        }
        if (previous == null) {
            progressFragment.binding.chartReadout.setText(readout);
            return;
        }
        double change = value.doubleValue() - previous.doubleValue();
        // A change smaller than half of the last shown digit counts as no change.
        if (Math.abs(change) < Math.pow(10.0d, -decimals) / 2.0d) {
            progressFragment.binding.chartReadout.setText(readout);
            return;
        }
        StringBuilder sb = new StringBuilder(change > 0.0d ? "\u25b2 " : "\u25bc ");
        sb.append(ProgressFragment.formatSigned(decimals, change));
        int length = metricUnit.length();
        int offset = 0;
        String unitSuffix = "";
        // The unit is appended only if it holds a non-whitespace code point, so an empty or blank
        // unit adds nothing.
        while (true) {
            if (offset >= length) {
                break;
            }
            int codePointAt = metricUnit.codePointAt(offset);
            if (!Character.isWhitespace(codePointAt)) {
                unitSuffix = " ".concat(metricUnit);
                break;
            }
            offset += Character.charCount(codePointAt);
        }
        sb.append(unitSuffix);
        String delta = sb.toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(readout + " \u00b7 ");
        // The span begins after the separator, so only the delta text is colored.
        int deltaStart = spannableStringBuilder.length();
        spannableStringBuilder.append(delta);
        String direction = progressFragment.userProfile.optString("direction");
        Integer color = null;
        // Any other direction leaves the delta uncolored. A zero change never reaches this point,
        // so warning always means movement in the wrong direction.
        if ("HIGHER_IS_BETTER".equals(direction)) {
            color = change > 0.0d ? R.color.success : R.color.warning;
        } else if ("LOWER_IS_BETTER".equals(direction)) {
            color = change < 0.0d ? R.color.success : R.color.warning;
        }
        if (color != null) {
            // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not colored.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(progressFragment.requireContext().getColor(color.intValue())), deltaStart, spannableStringBuilder.length(), 33);
        }
        progressFragment.binding.chartReadout.setText(spannableStringBuilder);
    }

    @Override
    public final void onComplete(Task task) {
        Object owner = this.target;
        switch (this.kind) {
            case 5: {
                Context context = (Context) owner;
                // A token is registered only when the task succeeded with a non-null result.
                if (task.isSuccessful() && task.getResult() != null) {
                    ReminderHelper.registerPushToken(context, (String) task.getResult());
                }
                return;
            }
            /* Left out: library-only code, see README "Left out".
            case 21:
                e0_2.b((Intent) owner);
                return;
            case 22:
                ((g0_2) owner).b.d(null);
                return;
            */
            default:
                ((ScheduledFuture) owner).cancel(false);
                return;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
