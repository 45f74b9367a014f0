package com.talrino.nourish;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import org.json.JSONException;
import org.json.JSONObject;

import api.NourishApi;
import app.callbacks.EdgeToEdgeHelper;
import app.callbacks.MultiCallback;
import app.chart.BaseActivity;
import app.color.ComplexColor;
import app.views.ViewFactory;

/**
 * Admin screen listing the users' AI plan requests, each with approve (month, year) and decline
 * buttons. The list is drawn by MultiCallback kind 11; a decision is answered by ComplexColor
 * kind 1.
 */
public final class AiRequestsActivity extends BaseActivity {

    public LinearLayout contentLayout;
    public View loadingIndicator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.paper));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        loadingIndicator = new ProgressBar(this);
        loadingIndicator.setVisibility(View.GONE);
        root.addView(loadingIndicator);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 20);
        contentLayout.setPadding(pad, pad, pad, pad * 2);
        root.addView(contentLayout);
        scrollView.addView(root);
        setContentView(scrollView);

        EdgeToEdgeHelper.applyInsets(scrollView);
        NourishApi.getInstance(this).getRequest(new MultiCallback(this, 11), "/api/admin/ai-plan/requests");
    }

    /** Sets the top margin of a view placed in a vertical LinearLayout, in dp. */
    public final void setSpacing(View view, int dp) {
        ViewFactory.setTopMargin(view, dp);
    }

    /**
     * Approves (suffix "/approve", days 30 or 365) or declines ("/decline", days 0) one user's
     * request. The buttons stay disabled until the reply; on failure they are enabled again.
     */
    public final void sendDecision(long userId, String suffix, int days, MaterialButton[] buttons, int toastRes) {
        for (MaterialButton button : buttons) {
            button.setEnabled(false);
        }
        loadingIndicator.setVisibility(View.VISIBLE);
        JSONObject body = new JSONObject();
        if (days > 0) {
            try {
                body.put("days", days);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        NourishApi.getInstance(this).postRequest("/api/admin/ai-plan/requests/" + userId + suffix, body,
                new ComplexColor(this, toastRes, buttons, 1));
    }
}
