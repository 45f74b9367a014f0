/*
 * Static helpers for charts and reminders. The chart helpers compute a padded, rounded y-axis with
 * tick values, and find the index range of finite data; both skip null and non-finite entries
 * through isFiniteValue. The reminder list is kept as a JSON string in shared preferences:
 * loadReminders reads it, and saveReminders writes it and then reschedules the next reminder. The
 * push helpers fetch, store and register a messaging token, and the remaining methods wrap
 * Material, DrawableCompat, notification channel and Play services calls.
 */
package app.math;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.talrino.nourish.R;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.common.util.UidVerifier;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.MaterialShapeUtils;
import com.google.android.material.shape.RoundedCornerTreatment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import api.NourishApi;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.EmptyCallback;
import app.dispatch2.DispatchCallback;
import app.chart.AxisScale;
import app.chart.ChartRange;
import app.healthdata.internal.AppUtils;

public abstract class ReminderHelper {
    // Picks an axis range with at most four steps of 1, 2, 2.5, 5, 10 or 20 times a power of ten
    public static final AxisScale buildAxisTicks(ArrayList<Double> values, Double d) {
        // Starting at the infinities lets the first finite value set both bounds; if no value is
        // finite, low stays infinite.
        double low = Double.POSITIVE_INFINITY;
        double high = Double.NEGATIVE_INFINITY;
        boolean found = false;
        for (Double value : values) {
            if (isFiniteValue(value)) {
                low = Math.min(low, value.doubleValue());
                high = Math.max(high, value.doubleValue());
            }
        }
        if (!Double.isFinite(low)) {
            // With no finite value the axis is a fixed 0 to 1 with ticks 0 and 1, and the
            // reference value is reported as not included.
            List defaultTicks = Collections.unmodifiableList(new ArrayList(Arrays.asList(0.0d, 1.0d)));
            return new AxisScale(0.0d, 1.0d, false, defaultTicks);
        }
        double spread = high - low;
        // The reference value d widens the range only when it is near the data. For flat data it
        // must be within 6% of |high|, and at least within 1; otherwise it must be within 2.5
        // spreads past either end. Values 3 to 7 with d = 10 give the window -7 to 17, so 10 is
        // included and high becomes 10.
        if (isFiniteValue(d)) {
            if (spread < 1.0E-4d) {
                found = Math.abs(d - high) <= Math.max(1.0d, Math.abs(high) * 0.06d);
            } else {
                found = d.doubleValue() >= low - (2.5d * spread) && d.doubleValue() <= high + (spread * 2.5d);
            }
        }
        if (found) {
            low = Math.min(low, d.doubleValue());
            high = Math.max(high, d.doubleValue());
        }
        double span = high - low;
        // Padding is 5% of the span, or max(1, 4% of |high|) for flat data, so the axis never has
        // zero height; the example span 3 to 10 gets 0.35 of padding, giving 2.65 to 10.35.
        double padding = span < 1.0E-4d ? Math.max(1.0d, Math.abs(high) * 0.04d) : span * 0.05d;
        double bottom = low - padding;
        double top = padding + high;
        // Magnitude is the power of ten at or below a third of the padded range: 7.7 / 3 is about
        // 2.57, so the magnitude is 1.
        double magnitude = Math.pow(10.0d, Math.floor(Math.log10((top - bottom) / 3.0d)));
        double tickStep = 20.0d * magnitude;
        double[] multipliers = {1.0d, 2.0d, 2.5d, 5.0d, 10.0d, 20.0d};
        for (int i = 0; i < 6; i++) {
            double candidate = multipliers[i] * magnitude;
            // Counts the steps the rounded axis would span. In the example a step of 1 gives 9 and
            // a step of 2 gives 5, while 2.5 gives ceil(4.14) - floor(1.06) = 4, so the step is
            // 2.5.
            if (Math.ceil(top / candidate) - Math.floor(bottom / candidate) <= 4.0d) {
                tickStep = candidate;
                break;
            }
        }
        // Both ends snap outward to multiples of the step, here 2.5 and 12.5.
        double axisMin = Math.floor(bottom / tickStep) * tickStep;
        double axisMax = Math.ceil(top / tickStep) * tickStep;
        ArrayList ticks = new ArrayList();
        // The 1e-5 step tolerance keeps accumulated rounding from dropping the last tick; the
        // example yields 2.5, 5, 7.5, 10 and 12.5.
        for (double tick = axisMin; tick <= (1.0E-5d * tickStep) + axisMax; tick += tickStep) {
            Double valueOf = Double.valueOf(tick);
            // Turns -0.0 into 0.0
            if (valueOf.doubleValue() == 0.0d) {
                valueOf = Double.valueOf(0.0d);
            }
            ticks.add(valueOf);
        }
        // The flag tells the caller whether d was folded into the range.
        return new AxisScale(axisMin, axisMax, found, Collections.unmodifiableList(ticks));
    }

    /**
     * Kind 1 gets a cut corner; 0 and every other value get a rounded one.
     */
    public static final CornerTreatment createRenderer(int parameterKind) {
        if (parameterKind != 0) {
            if (parameterKind != 1) {
                return new RoundedCornerTreatment();
            }
            return new CutCornerTreatment();
        }
        return new RoundedCornerTreatment();
    }

    public static final void createReminderChannel(Context context) {
        // The channel is created only once: nothing happens when the manager is unavailable or a
        // channel with this id already exists. Importance 3 is
        // NotificationManager.IMPORTANCE_DEFAULT.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
        if (notificationManager != null && notificationManager.getNotificationChannel("donekind_fitness_reminders") == null) {
            NotificationChannel notificationChannel = new NotificationChannel("donekind_fitness_reminders", context.getString(R.string.notification_channel_name), 3);
            notificationChannel.setDescription(context.getString(R.string.notification_channel_description));
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Unlisted values, including 1, 9, 11 and 12, give "unknown status code: " followed by the
     * number.
     */
    public static final String statusCodeName(int parameterKind) {
        switch (parameterKind) {
            case -1:
                return "SUCCESS_CACHE";
            case 0:
                return "SUCCESS";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 4:
                return "SIGN_IN_REQUIRED";
            case 5:
                return "INVALID_ACCOUNT";
            case 6:
                return "RESOLUTION_REQUIRED";
            case 7:
                return "NETWORK_ERROR";
            case 8:
                return "INTERNAL_ERROR";
            case 10:
                return "DEVELOPER_ERROR";
            case 13:
                return "ERROR";
            case 14:
                return "INTERRUPTED";
            case 15:
                return "TIMEOUT";
            case 16:
                return "CANCELED";
            case 17:
                return "API_NOT_CONNECTED";
            case 18:
                return "DEAD_CLIENT";
            case 19:
                return "REMOTE_EXCEPTION";
            case 20:
                return "CONNECTION_SUSPENDED_DURING_CALL";
            case 21:
                return "RECONNECTION_TIMED_OUT_DURING_UPDATE";
            case 22:
                return "RECONNECTION_TIMED_OUT";
            default:
                return "unknown status code: " + parameterKind;
        }
    }

    public static final float lerp(float start, float end, float fraction) {
        // Not clamped: 0 gives start, 1 gives end, and other fractions extrapolate; lerp(10, 20,
        // 0.25) = 0.25 * 20 + 0.75 * 10 = 12.5.
        return fraction * end + (1.0f - fraction) * start;
    }

    public static final JSONArray loadReminders(Context context) {
        try {
            // A missing key reads as "[]", and stored text that fails to parse yields an empty
            // array, so callers never get null.
            return new JSONArray(context.getApplicationContext().getSharedPreferences("donekind.reminders", 0).getString("list", "[]"));
        } catch (Exception unused) {
            return new JSONArray();
        }
    }

    public static final boolean isFiniteValue(Double d) {
        return d != null && Double.isFinite(d.doubleValue());
    }

    // Alternates the characters of both strings; the first may be at most one longer
    public static final String interleave(String str, String str2) {
        int length = str.length() - str2.length();
        if (length < 0 || length > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        // Example: "abc" and "de" give "adbec"; a length difference of 2, or a second string
        // longer than the first, throws.
        StringBuilder sb = new StringBuilder(str.length() + str2.length());
        int i = 0;
        while (i < str.length()) {
            sb.append(str.charAt(i));
            if (str2.length() > i) {
                sb.append(str2.charAt(i));
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Does nothing when signed out. The token is requested on the messaging executor, and its
     * result goes to DispatchCallback kind 5.
     */
    public static final void fetchPushToken(Context context) {
        if (NourishApi.getInstance(context).isSignedIn()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new DispatchCallback(context, 5));
        }
    }

    public static final void saveReminders(Context context, JSONArray jSONArray) {
        // Null is stored as an empty list. apply updates the in-memory preferences at once and
        // writes to disk asynchronously, and the next reminder is rescheduled after every save.
        context.getApplicationContext().getSharedPreferences("donekind.reminders", 0).edit().putString("list", jSONArray == null ? "[]" : jSONArray.toString()).apply();
        AppUtils.scheduleNextReminder(context);
    }

    public static final void registerPushToken(Context context, String str) {
        if (str != null) {
            int length = str.length();
            int codePointAt;
            // Only a token that is not blank is stored and sent
            for (int i = 0; i < length; i += Character.charCount(codePointAt)) {
                codePointAt = str.codePointAt(i);
                if (!Character.isWhitespace(codePointAt)) {
                    // Reached on the first non-whitespace code point, so this body runs at most
                    // once. The token is kept locally even when signed out, but it is sent to the
                    // server only when signed in.
                    context.getApplicationContext().getSharedPreferences("donekind.push", 0).edit().putString("last_fcm_token", str).apply();
                    if (!NourishApi.getInstance(context).isSignedIn()) {
                        return;
                    }
                    try {
                        // A failure while building the body is ignored, and the response goes to
                        // EmptyCallback.
                        NourishApi.getInstance(context).postRequest("/api/push/devices", new JSONObject().put("token", str).put("platform", "ANDROID").put("appVersion", "1.29.0"), new EmptyCallback());
                    } catch (Exception unused) {
                    }
                    return;
                }
            }
        }
    }

    /**
     * Acts only when the drawable's elevation overlay is enabled: the elevation summed over all
     * View ancestors becomes the drawable's parent absolute elevation.
     */
    public static final void updateScrollOffset(View view, MaterialShapeDrawable drawable) {
        MaterialShapeUtils.setParentAbsoluteElevation(view, drawable);
    }

    /**
     * The three tint helpers pass straight through to DrawableCompat.
     */
    public static final void setTint(Drawable drawable, int i) {
        DrawableCompat.setTint(drawable, i);
    }

    public static final void setTintList(Drawable drawable, ColorStateList colorStateList) {
        DrawableCompat.setTintList(drawable, colorStateList);
    }

    public static final void setTintMode(Drawable drawable, PorterDuff.Mode mode) {
        DrawableCompat.setTintMode(drawable, mode);
    }

    /**
     * True only when the app-ops check finds package str under uid i.
     */
    public static final boolean isPackageAllowed(int i, Context context, String str) {
        return UidVerifier.uidHasPackageName(context, i, str);
    }

    /**
     * Returns the indexes of the first and last finite entries, both -1 when there are none;
     * non-finite entries between them stay inside the range. Example: [null, 2.0, NaN, 5.0, null]
     * gives 1 and 3.
     */
    public static final ChartRange findFiniteBounds(ArrayList<Double> arrayList) {
        int i = -1;
        int i2 = -1;
        for (int i3 = 0; i3 < arrayList.size(); i3++) {
            if (isFiniteValue(arrayList.get(i3))) {
                if (i < 0) {
                    i = i3;
                }
                i2 = i3;
            }
        }
        return new ChartRange(i, i2);
    }
}
