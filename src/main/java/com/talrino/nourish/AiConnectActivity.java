/*
 * Hosts the AI connection page. onCreate builds a scrolling vertical container, and refreshStatus
 * clears it to a loading line and requests GET /api/users/me/ai, handing the reply to
 * CallbackDispatcher kind 3 with the API instance. The other public helpers build panels, buttons,
 * links and margins, and format names, prices, dates and localized text for the code that fills in
 * the cards. launchingLink marks that an external checkout or portal was opened. On the next
 * onResume it is cleared, and both the page and the user's entitlement (GET /api/users/me) are
 * reloaded.
 */
package com.talrino.nourish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import java.util.Locale;

import api.NourishApi;
import app.callbacks.EdgeToEdgeHelper;
import app.chart.BaseActivity;
import app.dispatch3.CallbackDispatcher;
import app.healthdata.internal.AppUtils;
import app.listeners.AiConnectClickListener;
import app.nourish.aiconnect.ConnectCallback;
import app.views.ViewFactory;

/**
 * The AI page: status, connected keys, the AI plan card and one card per provider. The page body
 * is built by ConnectCallback kind 3 from GET /api/users/me/ai and GET /api/ai/providers.
 */
public class AiConnectActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    public LinearLayout content;
    /** The same view as content (the error path names it so). */
    public LinearLayout providersContainer;
    public boolean launchingLink;

    /**
     * A context that is not an Activity has no task to start into, so the intent then needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AiConnectActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void open(Context context) {
        start(context);
    }

    public static void openAiConnect(Context context) {
        start(context);
    }

    /**
     * Matching ignores case and uses the root locale, so "openai" gives "OpenAI". Null gives an
     * empty string, and an unknown id is returned unchanged.
     */
    public static String providerName(String id) {
        if (id == null) {
            return "";
        }
        switch (id.toUpperCase(Locale.ROOT)) {
            case "OPENAI":
                return "OpenAI";
            case "GEMINI":
                return "Gemini";
            case "ANTHROPIC":
                return "Anthropic";
            default:
                return id;
        }
    }

    public static String providerLabel(String id) {
        return providerName(id);
    }

    /**
     * The number uses the device locale, so formatUsd(2, 4.5) gives "$4.50" in English and "$4,50"
     * in German.
     */
    public static String formatUsd(int decimals, double value) {
        return "$" + String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    /**
     * Falls back to the "en" entry when lang is missing or empty: {"en":"Hi","de":""} with "de"
     * gives "Hi". optString yields an empty string when neither entry exists.
     */
    public static String localized(JSONObject map, String lang) {
        if (map == null) {
            return "";
        }
        String text = map.optString(lang);
        return text.isEmpty() ? map.optString("en") : text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(ContextCompat.getColor(this, R.color.paper));
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 20);
        // Padding is 20dp on the sides and top and 40dp at the bottom.
        content.setPadding(pad, pad, pad, ViewFactory.dp(this, 40));
        providersContainer = content;
        scroll.addView(content);
        setContentView(scroll);
        EdgeToEdgeHelper.applyInsets(scroll);
        refreshStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the checkout or the portal: the plan may have changed.
        if (launchingLink) {
            launchingLink = false;
            refreshStatus();
            clearConnection();
        }
    }

    public final void refreshStatus() {
        // Each refresh starts from an empty container, so repeated calls do not stack cards.
        content.removeAllViews();
        content.addView(ViewFactory.createText(this, getString(R.string.loading), 15, R.color.text_secondary, false));
        NourishApi.getInstance(this).getRequest(new CallbackDispatcher(3, this, NourishApi.getInstance(this)), "/api/users/me/ai");
    }

    /** Refreshes the AI entitlement after a key, trial or plan change. */
    public final void clearConnection() {
        NourishApi api = NourishApi.getInstance(this);
        api.getRequest(new ConnectCallback(4, this, api), "/api/users/me");
    }

    public final void purchase(String kind) {
        JSONObject body = new JSONObject();
        try {
            body.put("kind", kind);
        } catch (Exception ignored) {
        }
        // The checkout reply goes to ApiResultDispatcher kind 9.
        NourishApi.getInstance(this).postRequest("/api/users/me/ai/plan/checkout", body, new androidx.activity.result.ApiResultDispatcher(this, 9));
    }

    public final void setTopMargin(View view, int dp) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        LinearLayout.LayoutParams llp;
        // Existing LinearLayout params are kept and only their top margin changes. Otherwise new
        // params take the full width and keep the old height, or wrap content when the view had no
        // params.
        if (lp instanceof LinearLayout.LayoutParams) {
            llp = (LinearLayout.LayoutParams) lp;
        } else {
            llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height);
        }
        llp.topMargin = ViewFactory.dp(this, dp);
        view.setLayoutParams(llp);
    }

    public final ViewGroup createPanel(int colorRes) {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 16);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(this, colorRes));
        // Padding and corner radius are both 16dp, converted to pixels for this screen.
        bg.setCornerRadius(ViewFactory.dp(this, 16));
        panel.setBackground(bg);
        return panel;
    }

    public final MaterialButton createButton(String text, boolean primary, View.OnClickListener listener) {
        // Buttons that are not primary use the Material outlined style attribute.
        MaterialButton button = primary ? new MaterialButton(this)
                : new MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        return button;
    }

    public final View createLink(String label, String url) {
        MaterialButton link = new MaterialButton(this, null, com.google.android.material.R.attr.borderlessButtonStyle);
        link.setText(label);
        link.setAllCaps(false);
        // The url travels with the click listener, AiConnectClickListener kind 1.
        link.setOnClickListener(new AiConnectClickListener(this, url, 1));
        return link;
    }

    public final String formatDate(String iso) {
        return AppUtils.formatDate(iso);
    }
}
