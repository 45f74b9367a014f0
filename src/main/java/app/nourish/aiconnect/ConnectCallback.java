/*
 * Implements one ApiCallback whose integer type picks which of several unrelated jobs an instance
 * does. onSuccess and onError switch on that type. Depending on the type, they build the AI
 * connection page, finish a sign-in, save entitlements or reminders, list recent runs, or load the
 * Today scene image. The untyped owner and payload fields hold whatever the chosen constructor
 * stored, and each branch casts them back, so the type must match the objects supplied. A mismatch
 * fails with ClassCastException at the first cast. A type 13 instance instead acts as a cached
 * Google Play services availability check through resolveErrorCode and clearCache.
 */
package app.nourish.aiconnect;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputFilter;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.running.RunningActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.core.content.ContextCompat;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.TelemetryLogging;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import api.ApiCallback;
import api.AuthStore;
import api.NourishApi;

import app.background.BackgroundTask;
import app.dispatch3.CallbackDispatcher;
import app.healthdata.internal.AppUtils;
import app.listeners.AiConnectClickListener;
import app.listeners.AiPlanClickListener;
import app.listeners.ActionClickListener2;
import app.listeners.ActionClickListener3;
import app.listeners.ButtonClickListener;
import app.listeners.LanguageUtils;
import app.listeners.ModeClickListener;
import app.listeners.TrialClickListener;
import app.math.ReminderHelper;
import app.ui.TodayFragment;
import app.views.ViewFactory;

/* Left out: library-only code, see README "Left out".
import i.j_2;
import app.parcel2.h1_2;
import app.parcel2.o2_2;
import app.parcel2.s1_2;
import k3.e_2;
import l3.s_2;
import m3.o_2;
import n.a_2;
import n6.i_2;
import o3.c_2;
import s4.d_2;
*/

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public final class ConnectCallback implements ApiCallback {
    // Selects which of the merged callback behaviours this instance performs.
    public final int type;

    /**
     * The only non-final field, but the code shown assigns it only in constructors. Its runtime
     * class depends on type: a JSONObject state for 3, NourishApi for 4, 5 and the default branch,
     * a Context for 6, a token hash String for 7, and a SparseIntArray cache for 13.
     */
    public Object payload;
    /**
     * Usually the screen or helper the result is delivered to. Examples are a LoginActivity for 5,
     * a RunningActivity for 7, a TodayFragment for the default branch, and a GoogleApiAvailability
     * for 13.
     */
    public final Object owner;

    /**
     * General constructor where the caller supplies all three values. It must pass objects
     * matching the branch for that type. For example, type 3 needs a CallbackDispatcher whose
     * source is an AiConnectActivity plus the AI state JSONObject. Type 6 needs a Context payload
     * and a Runnable or null owner.
     */
    public ConnectCallback(int type, Object owner, Object payload) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Stores only a Context, leaving owner null. With type 6 this means onSuccess saves reminders
     * but has no follow-up Runnable to run.
     */
    public ConnectCallback(Context context, int i) {
        this.type = i;
        this.payload = context;
        this.owner = null;
    /* Left out: library-only code, see README "Left out".
    }

    public ConnectCallback(j_2 owner, AlertDialog alertDialog) {
        this.type = 12;
        this.owner = owner;
        this.payload = alertDialog;
    */
    }

    /**
     * Type 14 keeps a counter starting at -1 in owner and a telemetry client for the
     * "mlkit:vision" API in payload. Neither value is read by any method in this class.
     */
    public ConnectCallback(Context context) {
        this.type = 14;
        this.owner = new AtomicLong(-1L);
        this.payload = TelemetryLogging.getClient(context, TelemetryLoggingOptions.builder().setApi("mlkit:vision").build());
    }

    /**
     * Type 13 setup: payload becomes an empty cache from minimum APK version to availability
     * status, and owner the shared GoogleApiAvailability used on cache misses.
     */
    public ConnectCallback() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        this.type = 13;
        this.payload = new SparseIntArray();
        this.owner = googleApiAvailability;
    /* Left out: library-only code, see README "Left out".
    }

    public ConnectCallback(v_2 source) {
        this.type = 0;
        this.payload = source;
        // The wrapper receives this instance, so it is built only after type and payload are set.
        this.owner = new CallbackWrapper(this, source, 3);
    */
    }

    /**
     * Type 2 can hold either an Animation in payload or an Animator in owner, so code reading a
     * type 2 instance must check which slot is filled.
     */
    public ConnectCallback(Animation animation) {
        this.type = 2;
        this.payload = animation;
        this.owner = null;
    }

    /**
     * The Animator goes in owner while payload stays null, the reverse of the Animation
     * constructor.
     */
    public ConnectCallback(Animator animator) {
        this.type = 2;
        this.payload = null;
        this.owner = animator;
    /* Left out: library-only code, see README "Left out".
    }

    /**
     * payload stays null for this type.
     */
    /*
    public ConnectCallback(a_2 cardView) {
        this.type = 1;
        this.owner = cardView;
    */
    }

    /**
     * Types without a case here (including 2, 4, 13 and 14) ignore the error.
     */
    @Override
    public void onError(String error) {
        switch (this.type) {
            case 3: {
                // For type 3 the activity is reached through the dispatcher's source field, not
                // stored directly.
                AiConnectActivity activity = (AiConnectActivity) ((CallbackDispatcher) this.owner).source;
                // A finishing activity is left alone so no views are added to a screen that is
                // closing.
                if (activity.isFinishing()) {
                    return;
                }
                // The whole page content is replaced by the error text in the danger colour, so a
                // partly built page never stays visible.
                activity.content.removeAllViews();
                TextView err = ViewFactory.createText(activity, error, 15, R.color.danger, false);
                activity.content.addView(err);
                return;
            }
            case 5: {
                // Clears the busy state before showing the message, so the form is usable again
                // after a failed sign-in.
                LoginActivity activity = (LoginActivity) this.owner;
                if (activity.isFinishing()) {
                    return;
                }
                ((LoginActivity) this.owner).setBusy(false);
                ((LoginActivity) this.owner).binding.errorText.setText(error);
                return;
            }
            case 6:
                // The error text is not shown; the next reminder is scheduled from the stored
                // Context either way.
                AppUtils.scheduleNextReminder((Context) this.payload);
                return;
            case 7: {
                // Replaces the run history list with the error plus a retry label. Tapping it
                // hands this callback to ModeClickListener with mode 2.
                RunningActivity activity = (RunningActivity) this.owner;
                activity.binding.runHistory.removeAllViews();
                View empty = ViewFactory.createText((RunningActivity) this.owner, error + " · " + ((RunningActivity) this.owner).getString(R.string.workout_retry), 14, R.color.text_secondary, false);
                empty.setOnClickListener(new ModeClickListener(this, 2));
                ((RunningActivity) this.owner).binding.runHistory.addView(empty);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Returns 0 at once for clients that don't need Play services. Otherwise it answers from a
     * cache keyed by the client's minimum APK version, querying GoogleApiAvailabilityLight only
     * when the cache can't decide. Only valid on a type 13 instance, since it casts payload to
     * SparseIntArray and owner to GoogleApiAvailabilityLight.
     */
    public int resolveErrorCode(Context context, Api.Client client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);
        if (!client.requiresGooglePlayServices()) {
            return 0;
        }
        int i = client.getMinApkVersion();
        // -1 is the miss marker; any stored entry is a status code returned earlier, with 0
        // meaning available.
        int index = ((SparseIntArray) this.payload).get(i, -1);
        if (index == -1) {
            // A cached higher version that resolved to 0 means this one is available too.
            int opt = 0;
            int i4 = 0;
            while (true) {
                if (i4 >= ((SparseIntArray) this.payload).size()) {
                    opt = -1;
                    break;
                }
                int keyAt = ((SparseIntArray) this.payload).keyAt(i4);
                if (keyAt > i && ((SparseIntArray) this.payload).get(keyAt) == 0) {
                    break;
                }
                i4++;
            }
            if (opt == -1) {
                opt = ((GoogleApiAvailabilityLight) this.owner).isGooglePlayServicesAvailable(context, i);
            }
            ((SparseIntArray) this.payload).put(i, opt);
            return opt;
        }
        return index;
    }

    /**
     * Empties the cache so every version is checked against Play services again on its next call.
     */
    public void clearCache() {
        ((SparseIntArray) this.payload).clear();
    }

    /**
     * Types without a case here fall into the default branch, which treats owner as a
     * TodayFragment.
     */
    @Override
    public void onSuccess(JSONObject response) {
        switch (this.type) {
            case 3: {
                AiConnectActivity activity = (AiConnectActivity) ((CallbackDispatcher) this.owner).source;
                if (activity.isFinishing()) {
                    return;
                }
                // The page joins two sources: payload is the user's AI state (keys, source, plan),
                // and response is the provider catalogue with estimates and links.
                JSONObject state = (JSONObject) this.payload;
                // Clearing first lets the page be rebuilt repeatedly without stacking copies of
                // the views.
                activity.content.removeAllViews();
                // This code selects the localized taglines, image notes and setup steps below.
                String code = LanguageUtils.resolveLanguage(activity);
                boolean apiAvailable = state.optBoolean("available");
                TextView title = ViewFactory.createText(activity, activity.getString(R.string.ai_page_title), 24, R.color.ink, true);
                activity.content.addView(title);
                TextView intro = ViewFactory.createText(activity, activity.getString(R.string.ai_page_intro), 13, R.color.text_secondary, false);
                activity.setTopMargin(intro, 8);
                activity.content.addView(intro);
                ViewGroup status = activity.createPanel(apiAvailable ? R.color.success_soft : R.color.warning_soft);
                String source = state.optString("source");
                // The status label is chosen in priority order: SERVICE, then PLAN, then on or off
                // from available. Example: source "OWN" with available true shows ai_status_on.
                status.addView(ViewFactory.createText(activity, activity.getString("SERVICE".equals(source) ? R.string.ai_status_service
                        : "PLAN".equals(source) ? R.string.ai_status_plan : apiAvailable ? R.string.ai_status_on : R.string.ai_status_off
                ), 15, R.color.text_primary, true));
                JSONArray keys = state.optJSONArray("keys");
                // A missing keys array means no rows. Each stored key gets a row with the
                // provider's name, the key hint and a disconnect button bound to that provider
                // with mode 0.
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    JSONObject key = keys.optJSONObject(i);
                    String provider = key.optString("provider");
                    LinearLayout row = new LinearLayout(activity);
                    row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    row.addView(ViewFactory.createText(activity, activity.getString(R.string.ai_key_connected,
                            AiConnectActivity.providerName(provider), key.optString("hint")), 15, R.color.text_primary, false
                    ), new LinearLayout.LayoutParams(0, -2, 1f));
                    MaterialButton disconnect = new MaterialButton(activity, null, R.attr.borderlessButtonStyle);
                    disconnect.setText(R.string.ai_disconnect);
                    disconnect.setTextColor(ContextCompat.getColor(activity, R.color.danger));
                    disconnect.setOnClickListener(new AiConnectClickListener(activity, provider, 0));
                    row.addView(disconnect);
                    status.addView(row);
                }
                activity.setTopMargin(status, 14);
                activity.content.addView(status);
                // own decides where the plan card goes: after the status panel when false, or at
                // the very end of the page when true.
                boolean own = "OWN".equals(source);
                JSONObject plan = state.optJSONObject("plan");
                // A missing plan or offer becomes an empty object, so later opt calls return false
                // or 0 instead of needing null checks.
                JSONObject offer = plan == null ? new JSONObject() : plan.optJSONObject("offer");
                if (offer == null) {
                    offer = new JSONObject();
                }
                JSONObject current = plan == null ? null : plan.optJSONObject("current");
                // An active plan gets a thin outline-coloured border; anything else gets a 2dp
                // brand border.
                boolean active = current != null && current.optBoolean("active");
                MaterialCardView planCard = new MaterialCardView(activity, null);
                planCard.setRadius(ViewFactory.dp(activity, 20));
                planCard.setCardElevation(0.0f);
                planCard.setPreventCornerOverlap(false);
                planCard.setContentPadding(0, 0, 0, 0);
                planCard.setStrokeWidth(ViewFactory.dp(activity, active ? 1 : 2));
                planCard.setStrokeColor(ContextCompat.getColor(activity, active ? R.color.outline : R.color.brand));
                planCard.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.surface));
                LinearLayout card = new LinearLayout(activity);
                card.setOrientation(LinearLayout.VERTICAL);
                int pad = ViewFactory.dp(activity, 18);
                card.setPadding(pad, pad, pad, pad);
                planCard.addView(card);
                card.addView(ViewFactory.createText(activity, activity.getString(R.string.plan_name), 17, R.color.ink, true));
                // Integer formatting follows the default locale, so 1500 reads as "1,500" in an
                // English locale.
                NumberFormat numberFormat = NumberFormat.getIntegerInstance();
                if (active) {
                    boolean trial = current.optBoolean("trial");
                    String endsAt = activity.formatDate(current.optString("endsAt"));
                    // The end line picks trial-until for trials, renews for renewing plans, and
                    // plain ends otherwise, all with the formatted endsAt date.
                    String end = trial ? activity.getString(R.string.plan_trial_until, endsAt)
                            : current.optBoolean("renews") ? activity.getString(R.string.plan_renews, endsAt)
                            : activity.getString(R.string.plan_ends, endsAt);
                    TextView endView = ViewFactory.createText(activity, end, 15, R.color.text_primary, true);
                    activity.setTopMargin(endView, 8);
                    card.addView(endView);
                    // A missing percent reads as 0; the value can exceed 100, which the checks
                    // below handle.
                    int percent = current.optInt("percent");
                    TextView usedView = ViewFactory.createText(activity,
                            activity.getString(trial ? R.string.plan_used_trial : R.string.plan_used, percent),
                            14, R.color.text_primary, false
                    );
                    activity.setTopMargin(usedView, 6);
                    card.addView(usedView);
                    LinearProgressIndicator bar = new LinearProgressIndicator(activity, null);
                    bar.setMax(100);
                    // The bar is capped at full because percent may go past 100. Example: 130
                    // shows a full bar and the plan_full message.
                    bar.setProgress(Math.min(100, percent));
                    bar.setTrackThickness(ViewFactory.dp(activity, 8));
                    bar.setTrackCornerRadius(ViewFactory.dp(activity, 4));
                    // From 80 percent used, the bar turns to the warning colour.
                    bar.setIndicatorColor(ContextCompat.getColor(activity, percent >= 80 ? R.color.warning : R.color.brand));
                    bar.setTrackColor(ContextCompat.getColor(activity, R.color.surface_alt));
                    activity.setTopMargin(bar, 6);
                    card.addView(bar);
                    TextView leftView = ViewFactory.createText(activity,
                            activity.getString(R.string.plan_left, numberFormat.format(current.optLong("mealsLeft")),
                                    numberFormat.format(current.optLong("photosLeft"))),
                            15, R.color.text_primary, false
                    );
                    activity.setTopMargin(leftView, 6);
                    card.addView(leftView);
                    // The monthly reset date is shown only for paid plans, not trials.
                    if (!trial) {
                        TextView resetsView = ViewFactory.createText(activity,
                                activity.getString(R.string.plan_resets, activity.formatDate(current.optString("monthEndsAt"))),
                                13, R.color.text_secondary, false
                        );
                        activity.setTopMargin(resetsView, 2);
                        card.addView(resetsView);
                    }
                    TextView detailsView = ViewFactory.createText(activity,
                            activity.getString(R.string.plan_details, AiConnectActivity.formatUsd(2, current.optDouble("usedUsd")),
                                    AiConnectActivity.formatUsd(2, current.optDouble("allowanceUsd"))),
                            12, R.color.text_muted, false
                    );
                    activity.setTopMargin(detailsView, 4);
                    card.addView(detailsView);
                    // Only one limit notice appears: the monthly-full message wins over the
                    // daily-limit one.
                    if (percent >= 100) {
                        TextView fullView = ViewFactory.createText(activity, activity.getString(R.string.plan_full), 14, R.color.warning, true);
                        activity.setTopMargin(fullView, 8);
                        card.addView(fullView);
                    } else if (current.optBoolean("dailyLimitReached")) {
                        TextView dayFullView = ViewFactory.createText(activity, activity.getString(R.string.plan_day_full), 14, R.color.warning, true);
                        activity.setTopMargin(dayFullView, 8);
                        card.addView(dayFullView);
                    }
                    if (trial) {
                        TextView trialNote = ViewFactory.createText(activity, activity.getString(R.string.plan_trial_note), 13, R.color.text_secondary, false);
                        activity.setTopMargin(trialNote, 8);
                        card.addView(trialNote);
                    }
                    // Top-up requires both the server's canTopUp flag and at least 80 percent
                    // used.
                    if (current.optBoolean("canTopUp") && percent >= 80) {
                        MaterialButton topUp = activity.createButton(activity.getString(R.string.plan_top_up), true, new AiPlanClickListener(activity, 0));
                        activity.setTopMargin(topUp, 10);
                        card.addView(topUp);
                    }
                    // Trial users with payments available get year and month buttons with modes 1
                    // and 2. The inactive branch uses modes 4 and 5 for the same labels.
                    if (trial && offer.optBoolean("paymentAvailable")) {
                        MaterialButton year = activity.createButton(activity.getString(R.string.plan_year), true, new AiPlanClickListener(activity, 1));
                        activity.setTopMargin(year, 10);
                        card.addView(year);
                        MaterialButton month = activity.createButton(activity.getString(R.string.plan_month), false, new AiPlanClickListener(activity, 2));
                        activity.setTopMargin(month, 6);
                        card.addView(month);
                    }
                    if (current.optBoolean("canManage")) {
                        String manageText = activity.getString(R.string.plan_manage);
                        AiPlanClickListener manageListener = new AiPlanClickListener(activity, 3);
                        MaterialButton manage = new MaterialButton(activity, null, R.attr.borderlessButtonStyle);
                        manage.setText(manageText);
                        manage.setOnClickListener(manageListener);
                        activity.setTopMargin(manage, 6);
                        card.addView(manage);
                    }
                } else {
                    // A current object that is not active means a plan that ended, so ended text
                    // is shown; no current at all shows the sales pitch.
                    TextView pitch = ViewFactory.createText(activity,
                            activity.getString(current != null ? R.string.plan_ended : R.string.plan_pitch),
                            13, R.color.text_secondary, false
                    );
                    activity.setTopMargin(pitch, 4);
                    card.addView(pitch);
                    // The first point is filled with the offer's monthly meal and photo
                    // allowances; missing values format as 0.
                    String[] points = {
                            activity.getString(R.string.plan_point1,
                                    numberFormat.format(offer.optLong("mealsPerMonth")),
                                    numberFormat.format(offer.optLong("photosPerMonth"))
                            ), activity.getString(R.string.plan_point2), activity.getString(R.string.plan_point3)};
                    for (String point : points) {
                        TextView pointView = ViewFactory.createText(activity, "• " + point,
                                15, R.color.text_primary, false
                        );
                        activity.setTopMargin(pointView, 4);
                        card.addView(pointView);
                    }
                    // For invitation-only offers, a PENDING request shows just a status line. Any
                    // other state shows the note field and request button, with an extra notice
                    // when DECLINED. The invitation explanation follows in every case.
                    if (offer.optBoolean("byInvitation")) {
                        // A JSON null request is treated as empty, so the user sees the request
                        // form.
                        String request = offer.isNull("request") ? "" : offer.optString("request");
                        if ("PENDING".equals(request)) {
                            TextView pendingView = ViewFactory.createText(activity, activity.getString(R.string.plan_request_pending), 14, R.color.text_primary, true);
                            activity.setTopMargin(pendingView, 12);
                            card.addView(pendingView);
                        } else {
                            if ("DECLINED".equals(request)) {
                                TextView declinedView = ViewFactory.createText(activity, activity.getString(R.string.plan_request_declined), 13, R.color.text_secondary, false);
                                activity.setTopMargin(declinedView, 10);
                                card.addView(declinedView);
                            }
                            TextInputLayout noteLayout = new TextInputLayout(activity, null);
                            noteLayout.setHint(activity.getString(R.string.plan_request_note));
                            TextInputEditText note = new TextInputEditText(noteLayout.getContext(), null);
                            note.setMaxLines(4);
                            // The request note is limited to 500 characters and four lines.
                            note.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                            noteLayout.addView(note);
                            activity.setTopMargin(noteLayout, 12);
                            card.addView(noteLayout);
                            // The one-element array lets the listener reach a button that is
                            // created after it. The slot is filled before the button can be
                            // tapped.
                            final MaterialButton[] requestButton = new MaterialButton[1];
                            MaterialButton request2 = activity.createButton(activity.getString(R.string.plan_request), true, new ActionClickListener3(activity, requestButton, note, 0));
                            requestButton[0] = request2;
                            activity.setTopMargin(request2, 8);
                            card.addView(request2);
                        }
                        TextView invitationView = ViewFactory.createText(activity, activity.getString(R.string.plan_by_invitation), 13, R.color.text_secondary, false);
                        activity.setTopMargin(invitationView, 8);
                        card.addView(invitationView);
                    } else {
                        // With payments available, year and month buttons come first (modes 4 and
                        // 5). The trial button then becomes a secondary borderless button with
                        // mode 0 and a 4dp margin. Without payments, the trial button is the
                        // filled primary button with mode 1 and a 12dp margin.
                        boolean payment = offer.optBoolean("paymentAvailable");
                        if (payment) {
                            MaterialButton year2 = activity.createButton(activity.getString(R.string.plan_year), true, new AiPlanClickListener(activity, 4));
                            activity.setTopMargin(year2, 12);
                            card.addView(year2);
                            MaterialButton month2 = activity.createButton(activity.getString(R.string.plan_month), false, new AiPlanClickListener(activity, 5));
                            activity.setTopMargin(month2, 6);
                            card.addView(month2);
                        }
                        if (offer.optBoolean("trialAvailable")) {
                            final MaterialButton[] trialButton = new MaterialButton[1];
                            MaterialButton trialButton2;
                            if (payment) {
                                String tryText = activity.getString(R.string.plan_try);
                                TrialClickListener tryListener = new TrialClickListener(activity, trialButton, 0);
                                trialButton2 = new MaterialButton(activity, null, R.attr.borderlessButtonStyle);
                                trialButton2.setText(tryText);
                                trialButton2.setOnClickListener(tryListener);
                            } else {
                                trialButton2 = activity.createButton(activity.getString(R.string.plan_try), true, new TrialClickListener(activity, trialButton, 1));
                            }
                            trialButton[0] = trialButton2;
                            activity.setTopMargin(trialButton2, payment ? 4 : 12);
                            card.addView(trialButton2);
                            TextView trialNote = ViewFactory.createText(activity, activity.getString(R.string.plan_trial_note), 13, R.color.text_secondary, false);
                            activity.setTopMargin(trialNote, 4);
                            card.addView(trialNote);
                        }
                        // Without payments, a note says paying will come later, whether or not a
                        // trial is offered.
                        if (!payment) {
                            TextView paySoon = ViewFactory.createText(activity, activity.getString(R.string.plan_pay_soon), 13, R.color.text_secondary, false);
                            activity.setTopMargin(paySoon, 8);
                            card.addView(paySoon);
                        }
                    }
                }
                // When the user is not on their own key, the plan card comes first, followed by
                // the heading and text that introduce the own-key option.
                if (!own) {
                    activity.setTopMargin(planCard, 14);
                    activity.content.addView(planCard);
                    TextView orOwn = ViewFactory.createText(activity, activity.getString(R.string.plan_or_own), 17, R.color.ink, true);
                    activity.setTopMargin(orOwn, 20);
                    activity.content.addView(orOwn);
                    TextView orOwnText = ViewFactory.createText(activity, activity.getString(R.string.plan_or_own_text), 13, R.color.text_secondary, false);
                    activity.setTopMargin(orOwnText, 4);
                    activity.content.addView(orOwnText);
                }
                ViewGroup what = activity.createPanel(R.color.surface_alt);
                what.addView(ViewFactory.createText(activity, activity.getString(R.string.ai_what_is_key), 15, R.color.text_primary, true));
                TextView whatText = ViewFactory.createText(activity, activity.getString(R.string.ai_what_is_key_text), 13, R.color.text_secondary, false);
                activity.setTopMargin(whatText, 4);
                what.addView(whatText);
                activity.setTopMargin(what, 12);
                activity.content.addView(what);
                // One card is built per provider in the catalogue; a missing array builds none.
                JSONArray providers = response.optJSONArray("providers");
                for (int i2 = 0; providers != null && i2 < providers.length(); i2++) {
                    ViewGroup content = activity.content;
                    JSONObject provider2 = providers.optJSONObject(i2);
                    MaterialCardView card2 = new MaterialCardView(activity, null);
                    card2.setRadius(ViewFactory.dp(activity, 20));
                    card2.setCardElevation(0.0f);
                    card2.setPreventCornerOverlap(false);
                    card2.setContentPadding(0, 0, 0, 0);
                    // Recommended providers get the 2dp brand border, others 1dp outline, which is
                    // the reverse of the plan card rule.
                    boolean rec = provider2.optBoolean("recommended");
                    card2.setStrokeWidth(ViewFactory.dp(activity, rec ? 2 : 1));
                    card2.setStrokeColor(ContextCompat.getColor(activity, rec ? R.color.brand : R.color.outline));
                    card2.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.surface));
                    LinearLayout body = new LinearLayout(activity);
                    body.setOrientation(LinearLayout.VERTICAL);
                    int pad2 = ViewFactory.dp(activity, 18);
                    body.setPadding(pad2, pad2, pad2, pad2);
                    card2.addView(body);
                    String provider3 = provider2.optString("id");
                    // has becomes true if any stored key belongs to this provider id, which adds a
                    // check mark to the card title.
                    boolean has = false;
                    for (int j = 0; keys != null && j < keys.length(); j++) {
                        JSONObject stored = keys.optJSONObject(j);
                        if (provider3.equals(stored.optString("provider"))) {
                            has = true;
                        }
                    }
                    body.addView(ViewFactory.createText(activity, provider2.optString("name") + (rec
                            ? " · " + activity.getString(R.string.ai_recommended) : "") + (has ? " · ✓" : ""), 17, R.color.ink, true));
                    JSONObject tagline = provider2.optJSONObject("tagline");
                    // A missing tagline still adds an empty text view, so spacing stays the same.
                    TextView tag = ViewFactory.createText(activity, tagline == null ? "" : AiConnectActivity.localized(tagline, code), 13, R.color.text_secondary, false);
                    activity.setTopMargin(tag, 4);
                    body.addView(tag);

                    JSONObject estimate = provider2.optJSONObject("estimate");
                    ViewGroup costBox = activity.createPanel(R.color.surface_alt);
                    costBox.addView(ViewFactory.createText(activity, activity.getString(R.string.ai_cost_title), 14, R.color.text_primary, true));
                    if (estimate != null) {
                        // Runtime buckets: 365 days or more shows year-plus; 60 or more shows
                        // months, rounded from days/30; fewer shows weeks, rounded from days/7 but
                        // at least 1. Examples: 200 gives 7 months, 45 gives 6 weeks, and 2 rounds
                        // to 0 so it shows 1 week.
                        int daysPer5 = estimate.optInt("daysPerFiveDollars");
                        String life = daysPer5 >= 365 ? activity.getString(R.string.ai_year_plus)
                                : daysPer5 >= 60 ? activity.getString(R.string.ai_months,
                                Integer.valueOf(Math.round(daysPer5 / 30f)))
                                : activity.getString(R.string.ai_weeks,
                                Integer.valueOf(Math.max(1, Math.round(daysPer5 / 7f))));
                        String[] lines = {
                                activity.getString(R.string.ai_cost_monthly,
                                        AiConnectActivity.formatUsd(2, estimate.optDouble("monthlyUsd"))),
                                activity.getString(R.string.ai_cost_lasts, life),
                                activity.getString(R.string.ai_cost_meals,
                                        NumberFormat.getIntegerInstance().format(estimate.optInt("mealsPerFiveDollars"))),
                                activity.getString(R.string.ai_cost_photo,
                                        AiConnectActivity.formatUsd(3, estimate.optDouble("perPhotoUsd")))
                        };
                        for (String line : lines) {
                            TextView lineView = ViewFactory.createText(activity, "• " + line,
                                    15, R.color.text_primary, false
                            );
                            activity.setTopMargin(lineView, 2);
                            costBox.addView(lineView);
                        }
                    }
                    JSONObject imageNote = provider2.optJSONObject("images");
                    // The image note sits under images.note and is added only when its localized
                    // text is not empty.
                    imageNote = imageNote == null ? null : imageNote.optJSONObject("note");
                    if (imageNote != null && !AiConnectActivity.localized(imageNote, code).isEmpty()) {
                        TextView imageNoteView = ViewFactory.createText(activity, "• " + AiConnectActivity.localized(imageNote, code),
                                15, R.color.text_primary, false
                        );
                        activity.setTopMargin(imageNoteView, 2);
                        costBox.addView(imageNoteView);
                    }
                    activity.setTopMargin(costBox, 10);
                    body.addView(costBox);
                    TextView howTo = ViewFactory.createText(activity, activity.getString(R.string.ai_how_to), 15, R.color.brand, true);
                    activity.setTopMargin(howTo, 12);
                    body.addView(howTo);
                    JSONObject links = provider2.optJSONObject("links");
                    // Index j of this array pairs with setup step j, in the order sign up, top up,
                    // keys.
                    String[] linkList = {links.optString("signup"), links.optString("topUp"), links.optString("keys")};
                    JSONObject stepsObject = provider2.optJSONObject("steps");
                    // Steps use the current language when present, otherwise the English list;
                    // with neither, no steps are shown.
                    JSONArray stepsArray = stepsObject == null ? null : stepsObject.has(code) ? stepsObject.optJSONArray(code) : stepsObject.optJSONArray("en");
                    for (int j = 0; stepsArray != null && j < stepsArray.length(); j++) {
                        TextView step = ViewFactory.createText(activity, (j + 1) + ". " + stepsArray.optString(j),
                                15, R.color.text_primary, false
                        );
                        activity.setTopMargin(step, 8);
                        body.addView(step);
                        // The first three steps each have a matching link (sign up, top up, keys).
                        if (j < 3 && !linkList[j].isEmpty()) {
                            Uri uri = Uri.parse(linkList[j]);
                            // The link label is the host plus path, with a missing path dropped,
                            // while the click target stays the full address.
                            body.addView(activity.createLink("↗ " + uri.getHost() + (uri.getPath() == null ? "" : uri.getPath()),
                                    linkList[j]));
                        }
                    }
                    EditText keyField = new EditText(activity);
                    // The hint shows the provider's key prefix so users can check they pasted the
                    // right kind of key.
                    keyField.setHint(activity.getString(R.string.ai_paste_key) + " (" + provider2.optString("keyPrefix") + "…)");
                    keyField.setSingleLine(true);
                    // The password variation masks the pasted key on screen.
                    keyField.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // This must come after setInputType, because the password variation switches
                    // the field to a monospace typeface.
                    keyField.setTypeface(Typeface.DEFAULT);
                    activity.setTopMargin(keyField, 12);
                    body.addView(keyField);
                    MaterialButton connect = new MaterialButton(activity, null);
                    connect.setText(R.string.ai_connect_key);
                    activity.setTopMargin(connect, 6);
                    body.addView(connect);
                    // The listener receives the provider id, the field and the button itself (mode
                    // 0), so it can read the key and update that button.
                    connect.setOnClickListener(new ActionClickListener2(activity, provider3, keyField, connect, 0));
                    activity.setTopMargin(card2, 14);
                    content.addView(card2);
                }
                // A missing combined estimate still renders the panel, with the amount formatted
                // from 0.0.
                JSONObject combined = response.optJSONObject("combinedEstimate");
                ViewGroup both = activity.createPanel(R.color.brand_container);
                both.addView(ViewFactory.createText(activity, activity.getString(R.string.ai_both_title), 15, R.color.text_primary, true));
                TextView bothText = ViewFactory.createText(activity, activity.getString(R.string.ai_both_text,
                                AiConnectActivity.formatUsd(2, combined == null ? 0.0 : combined.optDouble("monthlyUsd"))),
                        15, R.color.text_primary, false
                );
                activity.setTopMargin(bothText, 4);
                both.addView(bothText);
                activity.setTopMargin(both, 14);
                activity.content.addView(both);
                // The directory text and link appear only when the catalogue includes a directory
                // object.
                JSONObject directory = response.optJSONObject("directory");
                if (directory != null) {
                    TextView directoryText = ViewFactory.createText(activity,
                            directory.optJSONObject("text") == null ? "" : AiConnectActivity.localized(directory.optJSONObject("text"), code),
                            13, R.color.text_secondary, false
                    );
                    activity.setTopMargin(directoryText, 16);
                    activity.content.addView(directoryText);
                    activity.content.addView(activity.createLink(activity.getString(R.string.ai_directory), directory.optString("url")));
                }
                // Shows the catalogue's checked value, then one pricing link per provider in
                // catalogue order.
                TextView checked = ViewFactory.createText(activity, activity.getString(R.string.ai_prices_checked, response.optString("checked")), 12, R.color.text_muted, false);
                activity.setTopMargin(checked, 12);
                activity.content.addView(checked);
                for (int k = 0; providers != null && k < providers.length(); k++) {
                    JSONObject provider4 = providers.optJSONObject(k);
                    activity.content.addView(activity.createLink(provider4.optString("name") + " — " + activity.getString(R.string.ai_prices_link),
                            provider4.optJSONObject("links").optString("pricing")));
                }
                // When the user's own key is the source, the plan card goes at the end with a
                // larger top margin.
                if (own) {
                    activity.setTopMargin(planCard, 20);
                    activity.content.addView(planCard);
                    return;
                }
                return;
            }
            // Entitlements from the response are handed straight to NourishApi to store.
            case 4:
                ((NourishApi) this.payload).saveEntitlements(response);
                return;
            case 5: {
                LoginActivity activity = (LoginActivity) this.owner;
                if (activity.isFinishing()) {
                    return;
                }
                ((LoginActivity) this.owner).setBusy(false);
                ((LoginActivity) this.owner).verifierStore.prefs.edit().remove("signin_verifier").remove("signin_created").apply();
                // code holds the access token; the loop checks it one code point at a time,
                // advancing by charCount so surrogate pairs count as one step.
                String code = response.optString("accessToken");
                int i3 = 0;
                // A blank access token means the account still needs e-mail verification.
                while (true) {
                    if (i3 < code.length()) {
                        int codePoint = code.codePointAt(i3);
                        if (!Character.isWhitespace(codePoint)) {
                            ((NourishApi) this.payload).saveAccessToken(response.optString("accessToken"));
                            ((LoginActivity) this.owner).openMainActivity();
                            return;
                        } else {
                            i3 += Character.charCount(codePoint);
                        }
                    } else {
                        ((LoginActivity) this.owner).pendingToken = response.optString("pendingToken", null);
                        ((LoginActivity) this.owner).setEmailCodeMode(true);
                        ((LoginActivity) this.owner).binding.emailInput.setText(response.optString("suggestedEmail"));
                        ((LoginActivity) this.owner).binding.emailCodeHint.setText(R.string.signin_verify_email);
                        return;
                    }
                }
            }
            case 6:
                // Reminders from the response are saved first, then the optional Runnable in owner
                // runs; a null owner skips that step.
                ReminderHelper.saveReminders((Context) this.payload, response.optJSONArray("reminders"));
                Runnable runnable = (Runnable) this.owner;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 7: {
                // Draws only if the activity is still alive and payload matches the current token
                // hash, so results requested under another sign-in are ignored.
                if (!((RunningActivity)this.owner).isFinishing() && !((RunningActivity)this.owner).isDestroyed() &&
                        Objects.equals((String)this.payload,NourishApi.getInstance((RunningActivity)this.owner).getHashedToken())) {
                    ((RunningActivity)this.owner).binding.runHistory.removeAllViews();
                    // Runs are read from items, with data as the alternative key.
                    JSONArray items = response.optJSONArray("items");
                    if (items == null) {
                        items = response.optJSONArray("data");
                    }
                    if (items == null || items.length() == 0) {
                        ((RunningActivity)this.owner).binding.runHistory.addView(
                                ViewFactory.createEmptyView((RunningActivity)this.owner, ((RunningActivity)this.owner).getString(R.string.run_no_history)));
                        return;
                    }
                    // At most the first ten runs are listed.
                    for (int i4 = 0; i4 < Math.min(10, items.length()); i4++) {
                        JSONObject item = items.optJSONObject(i4);
                        // A null pace shows a dash instead of a duration.
                        String pace = item.isNull("paceSecondsPerKm") ? "—" : AppUtils.formatDuration(
                                item.optInt("paceSecondsPerKm")) + " " + ((RunningActivity)this.owner).getString(R.string.run_pace_unit);
                        String title = AppUtils.formatDate(item.optString("completedAt"));
                        String detailText = AppUtils.formatDuration(item.optInt("activeSeconds")) + " · " + pace;
                        // Despite its name, durationText holds the distance in kilometres with two
                        // decimals; for example 5234 metres reads "5.23 km" in the unit string.
                        String durationText = String.format(Locale.getDefault(), "%.2f %s", item.optDouble("distanceMeters") / 1000.0, ((RunningActivity)this.owner).getString(R.string.km));
                        View row = ViewFactory.createRunRow((RunningActivity)this.owner, title, detailText, durationText);
                        // Tapping a row passes that run's JSON to ButtonClickListener with mode 4.
                        row.setOnClickListener(new ButtonClickListener(4, this, item));
                        ((RunningActivity)this.owner).binding.runHistory.addView(row);
                    }
                    return;
                }
                return;
            }
            default: {
                // Does nothing once the fragment is detached or its binding is gone, so no views
                // are touched after teardown.
                if (!((TodayFragment) this.owner).isAdded() || ((TodayFragment) this.owner).binding == null) {
                    return;
                }
                // A null response or missing url gives an empty string, which shows the scene
                // without an image.
                String str = response != null ? response.optString("url", "") : "";
                if (str.isEmpty()) {
                    TodayFragment.showScene((TodayFragment) this.owner, null);
                    return;
                }
                // If this url matches the cached one and its bitmap is still held, the cached
                // bitmap is shown without a download.
                if (str.equals(TodayFragment.cachedText)) {
                    Bitmap bitmap = TodayFragment.cachedSceneBitmap;
                    if (bitmap != null) {
                        TodayFragment.showScene((TodayFragment) this.owner, bitmap);
                        return;
                    }
                }
                // Otherwise a BackgroundTask with mode 4 goes to the API's executor. It carries
                // the url, the current token and a ReminderDeleteHandler (mode 8) holding this
                // callback and the url. The token is read before the task is queued.
                NourishApi api = (NourishApi) this.payload;
                ReminderDeleteHandler handler = new ReminderDeleteHandler(this, str, 8);
                String token = ((AuthStore) api.authStore).getToken();
                ((ExecutorService) api.executor).execute(new BackgroundTask(api, str, token, handler, 4));
                return;
            }
        }
    }

    @Override
    public String toString() {
        // Type 17 describes the payload class name and the owner adapter. Every other type uses
        // Object's default toString.
        switch (this.type) {
            case 17:
                return "Factory[type=" + ((Class) this.payload).getName() + ",adapter=" + ((com.google.gson.TypeAdapter) this.owner) + "]";
            default:
                return super.toString();
        }
    }
}
