package app.dispatch3;

import com.google.android.gms.internal.mlkit_common.zzpz;
import com.google.android.gms.internal.mlkit_common.zzqk;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;

/* Left out: library-only code, see README "Left out".
import androidx.activity.h_2;
import androidx.fragment.app.n0_2;
import androidx.fragment.app.y_2;
*/

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.BodyVisionActivity;
import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.WelcomeActivity;
import com.talrino.nourish.reminders.RemindersActivity;
import com.talrino.nourish.running.RunningActivity;

import app.nourish.aiconnect.PlanRequestCallback;
import app.nourish.aiconnect.ConnectCallback;

/* Left out: library-only code, see README "Left out".
import tasks.CompletionListener;
import tasks.CompletionSource;
import tasks.PendingTask;
*/

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import api.ApiCallback;



import app.running.RouteView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.TodayFragment;

/* Left out: library-only code, see README "Left out".
import service.CompletionBinder;
import service.ServiceClient;
import service.ServiceProxy;
*/

import app.views.ViewFactory;

import app.internal.MlKitContext;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.healthdata.internal.AppUtils;
/* Left out: library-only code, see README "Left out".
import healthdata.Initializer;

import config.ConfigSource;

import ranges.RangeBound;

import binder.BaseProxy;
import binder.ParcelUtil;
*/

import app.running.DeleteClickListener;
import app.internal.NotificationParams;
import api.NourishApi;

/**
 * One class serves many callback roles, chosen by kind. What source and target hold depends on
 * kind, and every method casts them on that basis. Constructors fix kinds 0, 1, 2, 12 and 14.
 * Kinds 3 to 7 and 17 come only through the general constructor.
 */
public final class CallbackDispatcher implements ApiCallback {

    public final int kind;
    public Object source;
    public final Object target;

    /**
     * The caller must pass the source and target types that the matching case casts to, or the
     * callback throws ClassCastException when it runs.
     */
    public CallbackDispatcher(int kind, Object source, Object target) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    public CallbackDispatcher(MlKitContext context) {
        kind = 0;
        zzpz component = zzqk.zzb("common");
        this.target = context;
        this.source = component;
    }

    /* Left out: library-only code, see README "Left out".
    public CallbackDispatcher(ConfigSource installations) {
        kind = 14;
        this.source = new SessionState();
        this.target = installations;
        Initializer.ensureInitialized();
    }
    */

    /**
     * The tag may be at most 23 characters. A 23-character tag is accepted and a 24-character tag
     * throws.
     */
    public CallbackDispatcher(String tag) {
        kind = 12;
        int length = tag.length();
        Object[] formatArgs = {tag, 23};
        if (length > 23) {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum", formatArgs));
        }
        this.target = tag;
        this.source = null;
    }

    /* Left out: library-only code, see README "Left out".
    public CallbackDispatcher(n0_2 root) {
        kind = 2;
        // A copy-on-write list lets each dispatch iterate over a snapshot, so listeners added or
        // removed during a dispatch cause no ConcurrentModificationException.
        this.target = new CopyOnWriteArrayList<>();
        this.source = root;
    }
    */

    /**
     * These are parallel lists indexed by colorList. stopList needs at least as many entries, and
     * extra stops are ignored. A null element fails when unboxed.
     */
    public CallbackDispatcher(ArrayList colorList, ArrayList stopList) {
        kind = 1;
        int n = colorList.size();
        int[] colors = new int[n];
        float[] stops = new float[n];
        for (int i = 0; i < n; i++) {
            colors[i] = (Integer) colorList.get(i);
            stops[i] = (Float) stopList.get(i);
        }
        this.target = colors;
        this.source = stops;
    }

    /**
     * The two colors sit at the ends of the range: stops 0 and 1.
     */
    public CallbackDispatcher(int startColor, int endColor) {
        kind = 1;
        this.target = new int[]{startColor, endColor};
        this.source = new float[]{0f, 1f};
    }

    /**
     * The middle color sits halfway: stops 0, 0.5 and 1.
     */
    public CallbackDispatcher(int startColor, int midColor, int endColor) {
        kind = 1;
        this.target = new int[]{startColor, midColor, endColor};
        this.source = new float[]{0f, 0.5f, 1f};
    /* Left out: library-only code, see README "Left out".
    }

    public CallbackDispatcher(RangeBound min, RangeBound max) {
        kind = 15;
        if (!(0.0F <= 0.0F)) {
            throw new IllegalArgumentException();
        }
        this.target = min;
        this.source = max;
    */
    }

    /**
     * Replies can arrive after the screen starts closing, so most cases check isFinishing before
     * touching views.
     */
    @Override
    public final void onError(String message) {
        switch (kind) {
            case 3:
                if (!((AiConnectActivity) source).isFinishing()) {
                    AiConnectActivity aiConnectActivity = ((AiConnectActivity) source);
                    aiConnectActivity.providersContainer.removeAllViews();
                    aiConnectActivity.providersContainer.addView(ViewFactory.createText(aiConnectActivity, message, 15, R.color.danger, false));
                }
                break;
            case 4:
                ((TextView) target).setText(message);
                break;
            case 5:
                // Busy state is cleared so the user can correct the code and submit again.
                if (!((LoginActivity) source).isFinishing()) {
                    ((LoginActivity) source).setBusy(false);
                    ((LoginActivity) source).binding.errorText.setText(message);
                    ((LoginActivity) source).binding.emailCodeInput.setError(message);
                    ((LoginActivity) source).binding.emailCodeInput.requestFocus();
                }
                break;
            case 6:
                if (!((RemindersActivity) ((PlanRequestCallback) source).value).isFinishing()) {
                    // Render the reminders without the second response.
                    RemindersActivity.renderReminders((RemindersActivity) ((PlanRequestCallback) source).value, (JSONObject) target, null);
                }
                break;
            case 7:
                ((RunningActivity) source).binding.runError.setText(message);
                break;
            default:
                break;
        /* Left out: library-only code, see README "Left out".
        }
    }

    // Each dispatch method forwards to the parent fragment's dispatcher before the registered listeners.
    public final void dispatchActivityCreated(boolean z5) {
        // The parent is always called with true, whatever z5 is. When v is null, no parent
        // dispatch happens.
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchActivityCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchAttached(boolean z5) {
        Context context = ((n0_2) this.source).t.h;
        y_2 parent = ((n0_2) this.source).v;
        if (parent != null) {
            parent.p().l.dispatchAttached(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchCreated(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchDestroyed(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchDestroyed(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchDetached(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchDetached(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    @Override
    public final void invoke(com.google.android.gms.common.internal.a_2 client, Object result) {
        com.google.android.gms.common.internal.a_2 serviceClient = (ServiceClient) client;
        CompletionSource completion = (CompletionSource) result;
        CompletionBinder binder = new CompletionBinder(completion);
        BaseProxy proxy = (ServiceProxy) serviceClient.n();
        h_2.s(source);
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(proxy.descriptor);
        ParcelUtil.write(obtain, binder);
        ParcelUtil.write(obtain, null);
        proxy.transact(obtain, 6);
    }

    public final void dispatchPaused(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchPaused(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    /**
     * Dropping the finished CompletionSource keeps the map from holding completed tasks.
     */
        /*
    @Override
    public final void onComplete(PendingTask task) {
        ((Map) ((PlanRequestCallback) this.source).value).remove((CompletionSource) target);
    }

    public final void dispatchPreAttached(boolean z5) {
        Context context = ((n0_2) this.source).t.h;
        y_2 parent = ((n0_2) this.source).v;
        if (parent != null) {
            parent.p().l.dispatchPreAttached(true);
        }
        Iterator it = ((CopyOnWriteArrayList) this.target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchPreCreated(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchPreCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        */
        }
    }

    @Override
    public final void onSuccess(JSONObject response) {
        switch (kind) {
            // After a successful connect, the provider list is fetched again. The new callback
            // keeps this dispatcher and the response.
            case 3:
                ((NourishApi) target).getRequest(new ConnectCallback(3, this, response), "/api/ai/providers");
                break;
            case 4:
                // Only the projection text view is updated. Any other target is left untouched.
                if ((TextView) target == ((BodyVisionActivity) source).projectionText) {
                    JSONArray missing = response.optJSONArray("missing");
                    if (missing != null && missing.length() > 0) {
                        ((TextView) target).setText(R.string.body_need_profile);
                    } else {
                        // Each line becomes a bulleted row, and trim drops the last newline. For
                        // example, lines ["a","b"] give "• a\n• b".
                        StringBuilder sb = new StringBuilder();
                        JSONArray lines = response.optJSONArray("lines");
                        for (int i = 0; lines != null && i < lines.length(); i++) {
                            sb.append("• ").append(lines.optString(i)).append('\n');
                        }
                        ((TextView) target).setText(sb.toString().trim());
                    }
                }
                break;
            case 5:
                if (!((LoginActivity) source).isFinishing()) {
                    // optString gives "" when the field is missing. The token is saved before the
                    // main screen opens, so that screen can use it.
                    String accessToken = response.optString("accessToken");
                    ((NourishApi) target).saveAccessToken(accessToken);
                    ((LoginActivity) source).openMainActivity();
                }
                break;
            case 6:
                if (!((RemindersActivity) ((PlanRequestCallback) source).value).isFinishing()) {
                    RemindersActivity.renderReminders((RemindersActivity) ((PlanRequestCallback) source).value, (JSONObject) target, response);
                }
                break;
            case 7:
                // isDestroyed is checked as well, because a dialog cannot be shown for a destroyed
                // activity.
                if (!((RunningActivity) source).isFinishing() && !((RunningActivity) source).isDestroyed()) {
                    RunningActivity activity = ((RunningActivity) source);
                    RouteView routeView = new RouteView(activity);
                    JSONArray points = response.optJSONArray("points");
                    // A response without points draws an empty route rather than leaving points
                    // null.
                    if (points == null) points = new JSONArray();
                    routeView.points = points;
                    if (points.length() != routeView.lastCount) {
                        routeView.lastCount = -1;
                    }
                    routeView.invalidate();
                    FrameLayout routeRoot = new FrameLayout(activity);
                    // Width -1 fills the parent. Height is 260 dp converted to pixels.
                    routeRoot.addView(routeView, new FrameLayout.LayoutParams(-1, ViewFactory.dp(activity, 260)));
                    MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity);
                    dialog.setTitle(AppUtils.formatDate(((JSONObject) target).optString("completedAt")));
                    dialog.setMessage(((RunningActivity) source).getString(((JSONObject) target).optBoolean("hasRoute") ? R.string.run_route_help : R.string.run_no_route));
                    dialog.setView(routeRoot);
                    dialog.setPositiveButton(R.string.welcome_back, null);
                    dialog.setNegativeButton(R.string.delete, new DeleteClickListener(this, (JSONObject) target, 0));
                    dialog.show();
                }
                break;
            default:
                // Language and entitlements are applied whatever v() returns, so they stay current
                // even when the fragment view is skipped.
                NourishApi.setAppLanguage(response.optString("language"));
                ((NourishApi) target).saveEntitlements(response);
                if (((TodayFragment) source).isAdded()) {
                    Context context = ((TodayFragment) source).requireContext();
                    boolean welcomeShown = WelcomeActivity.isShowing;
                    if (!welcomeShown) {
                        // A missing "welcomed" counts as true, so the welcome screen opens only on
                        // an explicit false. The static flag is set before starting the activity,
                        // so a second reply cannot open another one.
                        if (!response.optBoolean("welcomed", true)) {
                            WelcomeActivity.isShowing = true;
                            Intent intent = new Intent(context, WelcomeActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }
                NourishApi api = (NourishApi) target;
                // A null zone ID, or one made only of whitespace code points, counts as blank, and
                // no timezone update is sent.
                String zoneId = TimeZone.getDefault().getID();
                boolean zoneBlank = true;
                if (zoneId != null) {
                    int pos = 0;
                    while (pos < zoneId.length()) {
                        int cp = zoneId.codePointAt(pos);
                        if (!Character.isWhitespace(cp)) {
                            zoneBlank = false;
                            break;
                        }
                        pos += Character.charCount(cp);
                    }
                }
                // Send the device timezone back to the profile when it differs.
                if (!zoneBlank && !zoneId.equals(response.optString("timezone"))) {
                    try {
                        // Copying via toString leaves the response untouched. id, email and role
                        // are removed so the PUT does not send them back.
                        JSONObject update = new JSONObject(response.toString());
                        String[] readOnlyKeys = {"id", "email", "role"};
                        for (int k = 0; k < 3; k++) {
                            update.remove(readOnlyKeys[k]);
                        }
                        update.put("timezone", zoneId);
                        api.putRequest("/api/users/me", update, new NotificationParams(api, 13));
                    } catch (Exception ignored) {
                        // The timezone update is best-effort.
                    }
                }
                ((TodayFragment) source).updateAiActionsVisibility();
                if (((TodayFragment) source).binding != null) {
                    // Whitespace is trimmed by code point with Character.isWhitespace, so
                    // surrogate pairs are never split.
                    String name = response.optString("name", "");
                    int start = 0;
                    while (start < name.length()) {
                        int cp = name.codePointAt(start);
                        if (!Character.isWhitespace(cp)) break;
                        start += Character.charCount(cp);
                    }
                    int end = name.length();
                    while (end > start) {
                        int cp2 = Character.codePointBefore(name, end);
                        if (!Character.isWhitespace(cp2)) break;
                        end -= Character.charCount(cp2);
                    }
                    name = name.substring(start, end);
                    Locale currentLocale = Locale.getDefault();
                    // The initial is the first whole code point, upper-cased in the default
                    // locale. For example, "  ana " gives "A", and an empty or blank name gives
                    // "•".
                    String initial = name.isEmpty() ? "•" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase(currentLocale);
                    ((TodayFragment) source).binding.avatarButton.setText(initial);
                }
                break;
        /* Left out: library-only code, see README "Left out".
        }
    }

    public final void dispatchResumed(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchResumed(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchSaveInstanceState(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchSaveInstanceState(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchStarted(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchStarted(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchStopped(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchStopped(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchViewCreated(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchViewCreated(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    public final void dispatchViewDestroyed(boolean z5) {
        y_2 parent = ((n0_2) source).v;
        if (parent != null) {
            parent.p().l.dispatchViewDestroyed(true);
        }
        Iterator it = ((CopyOnWriteArrayList) target).iterator();
        if (it.hasNext()) {
            h_2.s(it.next());
            if (z5) {
                throw null;
            }
            throw null;
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 17:
                return "Factory[typeHierarchy=" + ((Class) target).getName() + ",adapter=" + (ValueAdapter) source + "]";
            default:
                return super.toString();
        */
        }
    }
}
