/*
 * Builds the body-vision screen in code inside a scroll view and fills it from the JSON that
 * /api/body returns, held in bodyData. Chip and button listeners hold a reference to this activity
 * and change mode, style, months and selectedProviderId; buildPage reads those fields every time
 * it runs, so a rebuild always shows the current choices. Photos are uploaded, and images fetched,
 * as BackgroundTasks on the api executor, and fetched images are cached as files under the app's
 * private "body" directory. showResult draws into resultContainer, which only exists after
 * buildPage has run and is recreated hidden on every rebuild.
 */
package com.talrino.nourish;

import androidx.activity.EdgeToEdge;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import app.background.BackgroundTask;
import app.callbacks.EdgeToEdgeHelper;
import app.chart.BaseActivity;
import app.color.SyncRepository;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dispatch.ActionTask;
import app.dispatch.ImageFileCallback;
import app.internal.CallbackDispatcher;
import app.internal.NotificationParams;
import app.listeners.ActionClickListener;
import app.listeners.BodyPhotoClickListener;
import app.listeners.BodyPhotoLongClickListener;
import app.listeners.BodyVisionClickListener;
import app.listeners.BodyVisionRunnable;
import app.listeners.BodyVisionUpdater;
import app.listeners.FoodItemClickListener;
import app.listeners.LayoutChangeListener;
import app.listeners.PickResultCallback;
import app.listeners.RunnableClickListener;
import app.listeners.SeekBarChangeAdapter;
import androidx.core.content.ContextCompat;
import app.views.ViewFactory;

import api.NourishApi;
import api.AuthStore;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Body vision screen: pick a photo, choose goal or warning mode, body style and
 * horizon, and draw a projected body image. Also shows the history of earlier
 * drawings and a before/after comparison of a finished result.
 */
public class BodyVisionActivity extends BaseActivity {

    /**
     * STYLE_KEYS and STYLE_LABEL_IDS are parallel arrays: index i of one matches index i of the
     * other. buildPage, the history captions and showResult all turn a key into its label by
     * position, so a new style must go into both arrays at the same index.
     */
    public static final String[] STYLE_KEYS =
            {"LEAN", "ATHLETIC", "BODYBUILDING", "POWERLIFTING", "ENDURANCE", "SLIM"};
    public static final int[] STYLE_LABEL_IDS = {
            R.string.style_lean, R.string.style_athletic, R.string.style_bodybuilding,
            R.string.style_powerlifting, R.string.style_endurance, R.string.style_slim};

    /**
     * Vertical container inside the scroll view. buildPage and addCard append to it, and
     * showResult uses its parent to find the ScrollView it scrolls.
     */
    public LinearLayout contentLayout;
    /**
     * Handler on the main looper. onDestroy removes any queued pollRunnable from it so nothing
     * posted here runs after the activity is gone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Response of /api/body. buildPage reads providers, photos, visions and adultKnown from it
     * without a null check, so buildPage must not run before this is set.
     */
    public JSONObject bodyData;
    /**
     * Defaults match one chip each ("GOAL", "ATHLETIC" and 6 months), so the first build shows one
     * checked chip per group. mode is only ever compared with "GOAL" and "WARNING".
     */
    public String mode = "GOAL";
    public String style = "ATHLETIC";
    public int months = 6;
    /**
     * Null means no provider has been picked. The draw button then falls back to the first
     * provider for its price and label.
     */
    public String selectedProviderId;
    /**
     * Boxed so that null can mean "no photo selected"; buildPage treats null as -1 when it decides
     * which thumbnail to highlight.
     */
    public Long selectedPhotoId;

    public MaterialButton drawButton;
    public TextView projectionText;
    /**
     * Null whenever the server already knows the adult status, because buildPage then shows no
     * checkbox.
     */
    public CheckBox adultCheckBox;
    /**
     * Card for a single result. buildPage creates it hidden, and showResult fills it and makes it
     * visible.
     */
    public LinearLayout resultContainer;
    public Runnable pollRunnable;
    public Uri pendingUri;

    // Result launchers for choosing and taking a photo.
    public final ActivityResultLauncher pickerLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                    new PickResultCallback(this, 1));
    /**
     * Uses the same callback class as the picker launcher; the two are told apart only by the
     * second argument, 0 here (the TakePicture Boolean) and 1 there (the picked Uri).
     */
    public final ActivityResultLauncher cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(),
                    new PickResultCallback(this, 0));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, while the insets are applied later, once the scroll
        // view exists.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(ContextCompat.getColor(this, R.color.paper));

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 20);
        // The bottom padding is double the others (40dp against 20dp), which leaves extra room
        // below the last card.
        contentLayout.setPadding(pad, pad, pad, pad * 2);
        scrollView.addView(contentLayout);
        setContentView(scrollView);

        EdgeToEdgeHelper.applyInsets(scrollView);
        // The page stays empty until the response to this request is handled; onCreate itself adds
        // no content views.
        loadBody();
    }

    @Override
    public final void onDestroy() {
        // Guarded because pollRunnable stays null until something assigns it.
        if (pollRunnable != null) handler.removeCallbacks(pollRunnable);
        super.onDestroy();
    }

    public final void showToast(String msg) { Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); }

    /**
     * The "uploading" toast appears right away, before any network work. The session token is read
     * on the calling thread at call time and passed with the uri and an UploadHandler to a
     * BackgroundTask, which runs on the api executor rather than the main thread.
     */
    public final void uploadPhoto(Uri uri) {
        showToast(getString(R.string.body_uploading));
        NourishApi api = NourishApi.getInstance(this);
        NotificationParams callback = new NotificationParams(this, 11);
        String token = ((AuthStore) api.authStore).getToken();
        ((ExecutorService) api.executor).execute(new BackgroundTask(api, uri, token, callback, 3));
    }

    // --- Data ---------------------------------------------------------------

    public final void loadBody() {
        // Only sends the request. The ResponseHandler passed here receives the reply; this method
        // itself does not touch bodyData or the views.
        NourishApi.getInstance(this).getRequest(new CallbackDispatcher(this, 11),
                "/api/body");
    }

    /**
     * Rebuilds the whole page from scratch: every view is removed first, so calling it again after
     * a selection change does not duplicate views. Each call also sends a fresh projection request
     * for the current mode, months and style.
     */
    public final void buildPage() {
        contentLayout.removeAllViews();

        contentLayout.addView(ViewFactory.createText(this, getString(R.string.body_eyebrow), 12, R.color.brand, true));
        TextView title = ViewFactory.createText(this, getString(R.string.body_title), 24, R.color.ink, true);
        setTopMargin(title, 4);
        contentLayout.addView(title);
        TextView intro = ViewFactory.createText(this, getString(R.string.body_intro), 13, R.color.text_secondary, false);
        setTopMargin(intro, 8);
        contentLayout.addView(intro);

        JSONArray providers = bodyData.optJSONArray("providers");
        // With no providers, a warning card leads the page and the draw button further down stays
        // disabled, because no current provider can be found.
        if (providers == null || providers.length() == 0) {
            LinearLayout card = addCard(R.color.warning_soft);
            card.addView(ViewFactory.createText(this, getString(R.string.body_need_key), 15, R.color.text_primary, false));
            MaterialButton settings = new MaterialButton(this, null);
            settings.setText(R.string.ai_connect_button);
            settings.setOnClickListener(new BodyVisionClickListener(this, 0));
            setTopMargin(settings, 8);
            card.addView(settings);
        }

        // Step 1 — photo
        LinearLayout photoCard = addCard(R.color.surface);
        photoCard.addView(ViewFactory.createText(this, "1 · " + getString(R.string.body_step_photo), 17, R.color.ink, true));
        TextView tips = ViewFactory.createText(this, getString(R.string.body_photo_tips), 13, R.color.text_secondary, false);
        setTopMargin(tips, 4);
        photoCard.addView(tips);

        LinearLayout photoRow = new LinearLayout(this);
        photoRow.setOrientation(LinearLayout.HORIZONTAL);
        JSONArray photos = bodyData.optJSONArray("photos");
        // The null check is part of the loop condition, so a missing "photos" array just leaves
        // the row empty.
        for (int i = 0; photos != null && i < photos.length(); i++) {
            JSONObject photo = photos.optJSONObject(i);
            long photoId = photo.optLong("id");
            // A null selection becomes -1, so no thumbnail is highlighted unless a photo id is -1.
            // Example: with selectedPhotoId 42, only the photo whose id is 42 gets the 3dp brand
            // frame.
            ImageView thumb = createThumbnail(photoId, photoId == (selectedPhotoId == null ? -1 : selectedPhotoId));
            thumb.setOnClickListener(new BodyPhotoClickListener(this, photoId, 0));
            thumb.setOnLongClickListener(new BodyPhotoLongClickListener(this, photoId));
            photoRow.addView(thumb);
        }
        HorizontalScrollView photoScroll = new HorizontalScrollView(this);
        photoScroll.addView(photoRow);
        setTopMargin(photoScroll, 8);
        photoCard.addView(photoScroll);

        LinearLayout photoActions = new LinearLayout(this);
        photoActions.setOrientation(LinearLayout.HORIZONTAL);
        MaterialButton take = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        take.setText(R.string.body_take_photo);
        take.setOnClickListener(new BodyVisionClickListener(this, 3));
        MaterialButton choose = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        choose.setText(R.string.body_choose_photo);
        choose.setOnClickListener(new BodyVisionClickListener(this, 4));
        // Both buttons get width 0 and weight 1, so they split the row evenly, with an 8dp gap in
        // front of "choose".
        photoActions.addView(take, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout.LayoutParams chooseLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        chooseLp.setMarginStart(ViewFactory.dp(this, 8));
        photoActions.addView(choose, chooseLp);
        setTopMargin(photoActions, 8);
        photoCard.addView(photoActions);

        // Step 2 — mode and horizon
        LinearLayout stepCard = addCard(R.color.surface);
        stepCard.addView(ViewFactory.createText(this, "2 · " + getString(R.string.body_step_choice), 17, R.color.ink, true));

        ChipGroup modeChips = new ChipGroup(this, null);
        modeChips.setSingleSelection(true);
        // The checked state comes from the mode field, and single selection keeps the group to one
        // checked chip.
        addChip(modeChips, getString(R.string.body_mode_goal), "GOAL".equals(mode), new BodyVisionRunnable(this, 0));
        addChip(modeChips, getString(R.string.body_mode_warning), "WARNING".equals(mode), new BodyVisionRunnable(this, 1));
        setTopMargin(modeChips, 8);
        stepCard.addView(modeChips);

        // Style chips appear only in GOAL mode. In WARNING mode, style keeps its last value but is
        // left out of the projection URL below.
        if ("GOAL".equals(mode)) {
            ChipGroup styleChips = new ChipGroup(this, null);
            styleChips.setSingleSelection(true);
            for (int i = 0; i < STYLE_KEYS.length; i++) {
                final String key = STYLE_KEYS[i];
                addChip(styleChips, getString(STYLE_LABEL_IDS[i]), key.equals(style),
                        new BodyVisionUpdater(this, key, 0));
            }
            setTopMargin(styleChips, 4);
            stepCard.addView(styleChips);
        }

        ChipGroup monthChips = new ChipGroup(this, null);
        monthChips.setSingleSelection(true);
        // Only 3, 6 and 12 are offered; if months held any other value, no month chip would start
        // checked.
        for (int m : new int[]{3, 6, 12}) {
            addChip(monthChips, getString(R.string.body_months_n, m), m == months,
                    new SyncRepository(this, m, 1));
        }
        setTopMargin(monthChips, 4);
        stepCard.addView(monthChips);

        // Starts empty and is handed to the projection request's callback below, together with
        // this activity.
        projectionText = ViewFactory.createText(this, "", 15, R.color.text_primary, false);
        projectionText.setLineSpacing(ViewFactory.dp(this, 3), 1f);
        setTopMargin(projectionText, 6);
        stepCard.addView(projectionText);

        // Provider choice
        if (providers != null && providers.length() > 1) {
            // Provider chips appear only when there is more than one provider. Example label: name
            // "Alpha" with perImageUsd 0.04 gives "Alpha · $0.04". The default locale is used, so
            // the decimal separator can be a comma.
            ChipGroup providerChips = new ChipGroup(this, null);
            providerChips.setSingleSelection(true);
            for (int i = 0; i < providers.length(); i++) {
                JSONObject p = providers.optJSONObject(i);
                String id = p.optString("id");
                String label = p.optString("name") + " · $"
                        + String.format(java.util.Locale.getDefault(), "%.2f", p.optDouble("perImageUsd"));
                addChip(providerChips, label, id.equals(selectedProviderId),
                        new BodyVisionUpdater(this, id, 1));
            }
            setTopMargin(providerChips, 4);
            stepCard.addView(providerChips);
        }

        // Shown only while the server does not know the adult status. Otherwise the field is reset
        // to null, so no checkbox from an earlier build stays referenced.
        if (!bodyData.optBoolean("adultKnown")) {
            adultCheckBox = new CheckBox(this);
            adultCheckBox.setText(R.string.body_adult);
            setTopMargin(adultCheckBox, 4);
            stepCard.addView(adultCheckBox);
        } else {
            adultCheckBox = null;
        }

        drawButton = new MaterialButton(this, null);
        // Looks for the provider whose id equals selectedProviderId, then falls back to the first
        // provider. Example: a selected id "b" that is not in the list gives providers[0]. With no
        // providers, current stays null, the button shows the plain label and it is disabled.
        JSONObject current = null;
        for (int i = 0; providers != null && i < providers.length(); i++) {
            if (providers.optJSONObject(i).optString("id").equals(selectedProviderId)) {
                current = providers.optJSONObject(i);
                break;
            }
        }
        if (current == null && providers != null && providers.length() > 0) current = providers.optJSONObject(0);
        drawButton.setText(current == null
                ? getString(R.string.body_draw)
                : getString(R.string.body_draw_price,
                        String.format(java.util.Locale.getDefault(), "%.2f", current.optDouble("perImageUsd")),
                        current.optString("name")));
        drawButton.setEnabled(current != null);
        drawButton.setOnClickListener(new BodyVisionClickListener(this, 1));
        setTopMargin(drawButton, 10);
        stepCard.addView(drawButton);

        // Example: GOAL, 6 months, ATHLETIC gives
        // "/api/body/projection?mode=GOAL&months=6&style=ATHLETIC"; WARNING with 3 months gives
        // "/api/body/projection?mode=WARNING&months=3".
        String url = "/api/body/projection?mode=" + mode + "&months=" + months
                + ("GOAL".equals(mode) ? "&style=" + style : "");
        NourishApi.getInstance(this).getRequest(new app.dispatch3.CallbackDispatcher(4,
                this, projectionText), url);

        // Result area (hidden until a result is shown)
        resultContainer = addCard(R.color.surface);
        // Each rebuild replaces the container with a new hidden one, so any result that was on
        // screen disappears until showResult runs again.
        resultContainer.setVisibility(View.GONE);

        // History
        LinearLayout historyCard = addCard(R.color.surface);
        historyCard.addView(ViewFactory.createText(this, getString(R.string.body_history), 17, R.color.ink, true));
        LinearLayout historyRow = new LinearLayout(this);
        historyRow.setOrientation(LinearLayout.HORIZONTAL);
        JSONArray visions = bodyData.optJSONArray("visions");
        // Each history entry is a vertical item: a thumbnail only when resultId is not null, then
        // a caption. A GOAL style key becomes its label, and a key that is not in STYLE_KEYS is
        // shown as it is.
        for (int i = 0; visions != null && i < visions.length(); i++) {
            JSONObject v = visions.optJSONObject(i);
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(0, 0, ViewFactory.dp(this, 10), 0);
            if (!v.isNull("resultId")) {
                item.addView(createThumbnail(v.optLong("resultId"), false));
            }
            String label;
            if ("GOAL".equals(v.optString("mode"))) {
                label = v.optString("style");
                for (int j = 0; j < STYLE_KEYS.length; j++) {
                    if (STYLE_KEYS[j].equals(label)) { label = getString(STYLE_LABEL_IDS[j]); break; }
                }
            } else {
                label = getString(R.string.body_mode_warning);
            }
            String caption = label + " · "
                    + getString(R.string.body_months_n, v.optInt("months"));
            String st = v.optString("status");
            // Only PENDING and FAILED get a suffix, joined with " · "; any other status leaves the
            // caption as label and months.
            if ("PENDING".equals(st)) caption += " · " + getString(R.string.body_status_pending);
            else if ("FAILED".equals(st)) caption += " · " + getString(R.string.body_status_failed);
            TextView label2 = ViewFactory.createText(this, caption, 11, R.color.text_secondary, false);
            label2.setMaxWidth(ViewFactory.dp(this, 96));
            item.addView(label2);
            // The whole item, thumbnail and caption together, is the tap target, and the entry's
            // own JSON goes to the listener.
            item.setOnClickListener(new FoodItemClickListener(this, v, 0));
            historyRow.addView(item);
        }
        HorizontalScrollView historyScroll = new HorizontalScrollView(this);
        historyScroll.addView(historyRow);
        setTopMargin(historyScroll, 8);
        historyCard.addView(historyScroll);

        TextView privacy = ViewFactory.createText(this, getString(R.string.body_privacy), 13, R.color.text_secondary, false);
        setTopMargin(privacy, 8);
        historyCard.addView(privacy);
        MaterialButton wipe = new MaterialButton(this, null, R.attr.borderlessButtonStyle);
        wipe.setText(R.string.body_wipe);
        wipe.setTextColor(ContextCompat.getColor(this, R.color.danger));
        wipe.setOnClickListener(new BodyVisionClickListener(this, 2));
        historyCard.addView(wipe);
    }

    // --- Result viewer ------------------------------------------------------

    public final void showResult(JSONObject data) {
        // Returns without doing anything if buildPage has never run, because then there is no
        // container to draw into.
        if (resultContainer == null) return;
        resultContainer.removeAllViews();
        resultContainer.setVisibility(View.VISIBLE);
        String label;
        // Builds the same label as the history captions: the localized style for GOAL, otherwise
        // the warning-mode text.
        if ("GOAL".equals(data.optString("mode"))) {
            label = data.optString("style");
            for (int j = 0; j < STYLE_KEYS.length; j++) {
                if (STYLE_KEYS[j].equals(label)) { label = getString(STYLE_LABEL_IDS[j]); break; }
            }
        } else {
            label = getString(R.string.body_mode_warning);
        }
        String caption = label + " · "
                + getString(R.string.body_months_n, data.optInt("months"));
        resultContainer.addView(ViewFactory.createText(this, caption, 17, R.color.ink, true));

        String status = data.optString("status");
        // A pending result shows only the caption and a "drawing" line, then scrolls to the card
        // and stops before any images are built.
        if ("PENDING".equals(status)) {
            TextView t = ViewFactory.createText(this, getString(R.string.body_drawing), 15, R.color.brand, true);
            setTopMargin(t, 8);
            resultContainer.addView(t);
            // Scroll the result card into view.
            View scroller = (View) contentLayout.getParent();
            if (scroller instanceof ScrollView) {
                final ScrollView scroll = (ScrollView) scroller;
                scroll.post(new ActionTask(15, scroll, resultContainer));
            }
            return;
        }
        if ("FAILED".equals(status)) {
            // optString gives "" when errorMessage is missing, so the failure text still appears,
            // with an empty detail.
            TextView t = ViewFactory.createText(this, getString(R.string.body_failed,
                    data.optString("errorMessage")), 14, R.color.danger, false);
            setTopMargin(t, 8);
            resultContainer.addView(t);
            return;
        }

        long resultId = data.optLong("resultId");
        long photoId = data.optLong("photoId");
        // The comparison stage has a 3:4 shape.
        FrameLayout pair = new FrameLayout(this);
        // The height is 4/3 of the screen width minus 80dp, in whole pixels. Example: a
        // 1000px-wide screen where 80dp is 200px gives 800, and 800 * 4 / 3 = 1066px. The width is
        // MATCH_PARENT and does not use stageWidth.
        int stageWidth = getResources().getDisplayMetrics().widthPixels - ViewFactory.dp(this, 80);
        pair.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, stageWidth * 4 / 3));

        ImageView then = new ImageView(this);
        ImageView now = new ImageView(this);
        // The order matters: FrameLayout draws later children on top, so now is added first,
        // underneath, and then is layered over it.
        for (ImageView iv : new ImageView[]{now, then}) {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pair.addView(iv, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        now.setContentDescription(getString(R.string.body_now));
        then.setContentDescription(getString(R.string.body_then, data.optInt("months")));
        // The "now" layer shows the original photo (photoId) and the "then" layer shows the
        // projection (resultId); both go through the same cache and fetch path.
        loadPhoto(photoId, now);
        loadPhoto(resultId, then);

        // Draggable handle comparing the "now" and "then" layers.
        SeekBar handle = new SeekBar(this);
        // The range is 0 to 100 and it starts at 50, the middle.
        handle.setMax(100);
        handle.setProgress(50);
        handle.setContentDescription(getString(R.string.body_compare));
        FrameLayout.LayoutParams seekLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        seekLp.bottomMargin = ViewFactory.dp(this, 12);
        // Added after both images, so the handle is drawn on top of them, pinned 12dp above the
        // bottom edge.
        pair.addView(handle, seekLp);

        // One runnable, built from then and the handle, runs both when then's layout changes and
        // on every change of the seek bar, so it is applied once the image has a size and again on
        // each drag.
        Runnable applyWipe = new ActionTask(14, then, handle);
        then.addOnLayoutChangeListener(new LayoutChangeListener(applyWipe, 0));
        handle.setOnSeekBarChangeListener(new SeekBarChangeAdapter(applyWipe));

        setTopMargin(pair, 10);
        resultContainer.addView(pair);

        LinearLayout labels = new LinearLayout(this);
        labels.setOrientation(LinearLayout.HORIZONTAL);
        TextView nowLabel = ViewFactory.createText(this, getString(R.string.body_now), 12, R.color.text_secondary, true);
        TextView thenLabel = ViewFactory.createText(this, getString(R.string.body_then, data.optInt("months")), 12, R.color.text_secondary, true);
        thenLabel.setGravity(Gravity.END);
        labels.addView(nowLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        labels.addView(thenLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        setTopMargin(labels, 4);
        resultContainer.addView(labels);

        // Each line gets a bullet and a newline; trim drops the final newline. A missing or empty
        // array gives an empty text view.
        StringBuilder lines = new StringBuilder();
        JSONArray arr = data.optJSONArray("lines");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            lines.append("• ").append(arr.optString(i)).append('\n');
        }
        TextView limits = ViewFactory.createText(this, lines.toString().trim(), 15, R.color.text_primary, false);
        setTopMargin(limits, 8);
        resultContainer.addView(limits);

        // Only goal projections offer the adopt button; warning results skip it.
        if ("GOAL".equals(data.optString("mode"))) {
            MaterialButton adopt = new MaterialButton(this, null);
            adopt.setText(R.string.body_adopt);
            adopt.setOnClickListener(new FoodItemClickListener(this, data, 1));
            setTopMargin(adopt, 10);
            resultContainer.addView(adopt);
        }
        MaterialButton save = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        save.setText(R.string.body_save);
        // Same listener class as a thumbnail tap, but with the result id and kind 1 instead of a
        // photo id and kind 0.
        save.setOnClickListener(new BodyPhotoClickListener(this, resultId, 1));
        setTopMargin(save, 6);
        resultContainer.addView(save);

        MaterialButton discard = new MaterialButton(this, null, R.attr.borderlessButtonStyle);
        discard.setText(R.string.body_delete);
        discard.setOnClickListener(new ActionClickListener(this, data, resultId));
        resultContainer.addView(discard);

        // Scroll the result card into view.
        View scrollParent = (View) contentLayout.getParent();
        if (scrollParent instanceof ScrollView) {
            final ScrollView scroll = (ScrollView) scrollParent;
            scroll.post(new ActionTask(15, scroll, resultContainer));
        }
    }

    // --- Image loading (fetch + file cache) ----------------------------------

    public final File photoFile(long photoId) {
        // Creates the "body" directory the first time it is needed. Photo and result ids share
        // this one folder, so id 42 always maps to files/body/42.jpg, whichever kind it is.
        File dir = new File(getFilesDir(), "body");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, photoId + ".jpg");
    }

    /**
     * On a cache hit, the file is decoded on the calling thread at full size (inSampleSize 1); a
     * file that cannot be decoded gives null and clears the image. On a miss,
     * /api/body/photos/{id} is fetched in the background, and the ImageFileCallback gets both the
     * cache file and the target view.
     */
    public final void loadPhoto(long photoId, ImageView target) {
        File cached = photoFile(photoId);
        if (cached.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            target.setImageBitmap(BitmapFactory.decodeFile(cached.getPath(), opts));
            return;
        }
        NourishApi api = NourishApi.getInstance(this);
        String path = "/api/body/photos/" + photoId;
        ImageFileCallback callback = new ImageFileCallback(this, cached, target, 12);
        String token = ((AuthStore) api.authStore).getToken();
        ((ExecutorService) api.executor).execute(new BackgroundTask(api, path, token, callback, 4));
    }

    // --- UI helpers ----------------------------------------------------------

    public final LinearLayout addCard(int bgColorRes) {
        // Returns the padded inner layout, not the card, so callers add their rows to the inner
        // layout. The card goes at the end of contentLayout, so cards appear in the order they are
        // created.
        com.google.android.material.card.MaterialCardView card = new com.google.android.material.card.MaterialCardView(this, null);
        card.setRadius(ViewFactory.dp(this, 20));
        card.setCardElevation(0);
        card.setStrokeWidth(0);
        card.setCardBackgroundColor(ContextCompat.getColor(this, bgColorRes));
        // Together with zero elevation and zero stroke, this gives a flat card filled only with
        // the given background color.
        card.setPreventCornerOverlap(false);
        card.setContentPadding(0, 0, 0, 0);
        LinearLayout inner = new LinearLayout(this);
        inner.setOrientation(LinearLayout.VERTICAL);
        int pad = ViewFactory.dp(this, 18);
        inner.setPadding(pad, pad, pad, pad);
        card.addView(inner);
        setTopMargin(card, 14);
        contentLayout.addView(card);
        return inner;
    }

    /**
     * The checked state is set only here; later taps run onSelect through RunnableClickListener,
     * and it is up to that runnable to update the fields.
     */
    public final void addChip(ChipGroup group, String text, boolean checked, Runnable onSelect) {
        Chip chip = new Chip(this, null);
        chip.setText(text);
        chip.setCheckable(true);
        chip.setChecked(checked);
        chip.setEnsureMinTouchTargetSize(true);
        chip.setOnClickListener(new RunnableClickListener(onSelect, 0));
        group.addView(chip);
    }

    /** Example: pair keeps its 4/3 height (see ViewFactory.setTopMargin). */
    public final void setTopMargin(View view, int dp) {
        ViewFactory.setTopMargin(view, dp);
    }

    /**
     * 92 by 124dp, close to the 3:4 comparison stage. A selected thumbnail gets 3dp of padding, so
     * its brand background shows as a frame; otherwise the surface_alt background stays behind the
     * image. The image starts loading as soon as the view is created.
     */
    public final ImageView createThumbnail(long photoId, boolean selected) {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewFactory.dp(this, 92), ViewFactory.dp(this, 124));
        lp.setMarginEnd(ViewFactory.dp(this, 10));
        iv.setLayoutParams(lp);
        int padding = ViewFactory.dp(this, selected ? 3 : 0);
        iv.setPadding(padding, padding, padding, padding);
        iv.setBackgroundColor(ContextCompat.getColor(this,
                selected ? R.color.brand : R.color.surface_alt));
        iv.setContentDescription(getString(R.string.body_step_photo));
        loadPhoto(photoId, iv);
        return iv;
    }

}
