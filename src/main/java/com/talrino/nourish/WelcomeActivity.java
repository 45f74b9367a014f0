/*
 * Runs a six-page welcome walkthrough. The page count comes from welcomeIcons, and the titles and
 * texts come by index from the welcome_titles and welcome_texts string arrays. onCreate builds the
 * layout in code, wires the buttons to WelcomeClickHandler kinds and swipes to a GestureDetector,
 * then shows the saved page or page 0. showPage draws a page, setPage clamps before drawing, and
 * finishOnboarding marks the user welcomed on the server, optionally opens the profile and
 * finishes. The static isShowing flag is set on creation and cleared only when the screen really
 * finishes.
 */
package com.talrino.nourish;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

import api.ApiCallback;
import api.NourishApi;
import app.callbacks.EdgeToEdgeHelper;
import app.chart.BaseActivity;
import app.listeners.ModeTouchListener;
import app.listeners.SwipeGestureListener;
import app.listeners.WelcomeClickHandler;
import app.views.ViewFactory;

/**
 * The first-run welcome: six pages, turned with the buttons or by swiping. Finishing tells the
 * server the user was welcomed. The extra "again" (from the profile) shows it once more.
 */
public class WelcomeActivity extends BaseActivity {
    /** True while a welcome screen is open or being opened, so only one is started. */
    public static boolean isShowing;

    /** The icon of each page. */
    public static int[] welcomeIcons = {R.drawable.ic_nav_today, R.drawable.ic_nav_add, R.drawable.ic_nav_training,
            R.drawable.ic_nav_progress, R.drawable.ic_notification, R.drawable.ic_nav_history};

    /**
     * Index of the page on screen, 0 to 5; it is saved under "page" across recreation.
     */
    public int page;
    public ImageView icon;
    public TextView title, text, counter;
    public MaterialButton backButton, skipButton, nextButton, profileButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        isShowing = true;
        int pad = ViewFactory.dp(this, 24);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(getColor(R.color.bg));
        icon = new ImageView(this);
        root.addView(icon, new LinearLayout.LayoutParams(ViewFactory.dp(this, 96), ViewFactory.dp(this, 96)));
        title = ViewFactory.createText(this, "", 24, R.color.text_primary, true);
        text = ViewFactory.createText(this, "", 16, R.color.text_secondary, false);
        counter = ViewFactory.createText(this, "", 14, R.color.text_muted, false);
        for (TextView v : new TextView[]{title, text, counter}) {
            v.setGravity(Gravity.CENTER);
            // Half the 24dp padding, 12dp, goes above each text.
            v.setPadding(0, pad / 2, 0, 0);
            root.addView(v);
        }
        // A zero-height spacer with weight 1 takes the free height and pushes the buttons to the
        // bottom.
        LinearLayout.LayoutParams grow = new LinearLayout.LayoutParams(1, 0, 1f);
        root.addView(new View(this), grow);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        // Click kinds passed to WelcomeClickHandler are 1 for back, 0 for skip, 3 for next and 2
        // for profile.
        backButton = button(buttons, R.string.welcome_back, 1);
        skipButton = button(buttons, R.string.welcome_skip, 0);
        nextButton = button(buttons, R.string.welcome_next, 3);
        root.addView(buttons);
        profileButton = button(root, R.string.welcome_setup_profile, 2);
        GestureDetector detector = new GestureDetector(this, new SwipeGestureListener(this));
        root.setClickable(true);
        root.setOnTouchListener(new ModeTouchListener(detector, 0));
        setContentView(root);
        EdgeToEdgeHelper.applyInsets(root);
        // showPage is called here rather than setPage because page is still 0, so setPage(0) would
        // skip drawing the first page.
        showPage(savedInstanceState == null ? 0 : savedInstanceState.getInt("page"));
    }

    private MaterialButton button(LinearLayout parent, int label, int kind) {
        MaterialButton b = new MaterialButton(this);
        b.setText(label);
        b.setOnClickListener(new WelcomeClickHandler(this, kind));
        parent.addView(b);
        return b;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    @Override
    public void onDestroy() {
        // A rotation destroys the activity without finishing it, so the flag stays set while the
        // screen is recreated.
        if (isFinishing()) isShowing = false;
        super.onDestroy();
    }

    /** Shows page 0..5. */
    public void showPage(int index) {
        page = index;
        icon.setImageResource(welcomeIcons[index]);
        title.setText(getResources().getStringArray(R.array.welcome_titles)[index]);
        text.setText(getResources().getStringArray(R.array.welcome_texts)[index]);
        // For index 2 the welcome_page format receives 3 and 6.
        counter.setText(getString(R.string.welcome_page, index + 1, welcomeIcons.length));
        // INVISIBLE keeps the back button's space on page 0, so the other buttons do not shift.
        backButton.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        // On the last page skip disappears, next reads done and the profile button appears.
        boolean last = index == welcomeIcons.length - 1;
        skipButton.setVisibility(last ? View.GONE : View.VISIBLE);
        nextButton.setText(last ? R.string.welcome_done : R.string.welcome_next);
        profileButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    /** Turns to a page, staying within the first and the last one. */
    public void setPage(int index) {
        // setPage(6) from page 5 clamps to 5 and does nothing; setPage(-1) from page 0 does the
        // same.
        int clamped = Math.max(0, Math.min(welcomeIcons.length - 1, index));
        if (clamped != page) showPage(clamped);
    }

    /**
     * Ends the welcome; openProfile opens the profile to set it up. The server is told the user was
     * welcomed, so the screen does not come back.
     */
    public void finishOnboarding(boolean openProfile) {
        NourishApi api = NourishApi.getInstance(this);
        // Repeat viewings and signed-out users send nothing, and the reply is ignored either way.
        if (!getIntent().getBooleanExtra("again", false) && api.isSignedIn()) {
            try {
                api.putRequest("/api/users/me", new JSONObject().put("welcomed", true), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                    }

                    @Override
                    public void onError(String message) {
                    }
                });
            } catch (Exception ignored) {
                // put() of a boolean does not throw.
            }
        }
        if (openProfile) {
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and hands it
            // this intent instead of creating another.
            startActivity(new Intent(this, MainActivity.class).putExtra("open", "profile")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // The flag is cleared before finish() rather than waiting for onDestroy.
        isShowing = false;
        finish();
    }
}
