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
        Bundle bundle = (Bundle) task.getResult(IOException.class);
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
