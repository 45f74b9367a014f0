/*
 * Runs one deferred job chosen by taskType, reading its inputs from four untyped fields that each
 * case casts to the types it needs. Case 1 rebuilds the food search screen's history and base
 * result lists once the last pending request has finished. Case 2 recomputes portion totals from
 * per-100 values. Cases 3 and 4 do blocking HTTP work: uploading a body photo as multipart data,
 * and downloading an image whose bytes or error are posted back through the API's main handler.
 * Case 5 rebuilds the reminder time chips and case 6 rebuilds a progress card; each rebuilding
 * case clears its container before adding views.
 */
package app.background;

import app.json.JsonHelper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.reminders.RemindersActivity;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

import app.dispatch.ActionTask;
import app.listeners.ActionClickListener3;
import app.listeners.FoodClickHandler;
import api.ApiCallback;
import api.DownloadCallback;
import api.NourishApi;
import app.training.ProgressMetricView;
import app.workout.WorkoutUtils;
import app.chart.MotionAnimations;
import app.views.ViewFactory;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/** Runs one of several deferred actions, chosen by taskType, on the four stored arguments. */
public final class BackgroundTask implements Runnable {
    /**
     * None of the four argument slots carries a type, and each case casts them to its own types,
     * so a mismatch with taskType only fails, with ClassCastException, when run executes.
     */
    public final Object target;
    public final Object source;
    public final Object callback;
    public final Object data;
    /**
     * Selects the case in run. Values 1 to 6 have cases, and any other value matches none, so run
     * returns without doing anything.
     */
    public final int taskType;
    
    /**
     * Only stores the arguments; nothing is checked until run casts them.
     */
    public BackgroundTask(Object target, Object source, Object callback, Object data, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.source = source;
        this.callback = callback;
        this.data = data;
    }
    
    @Override
    public final void run() {
        switch (taskType) {
            /* Left out: library-only code, see README "Left out".
            case 0: {
                List<TaskItem> tasks = (List<TaskItem>) target;
                TaskConfig config = (TaskConfig) source;
                WorkStore workStore = (WorkStore) callback;
                WorkDatabase database = (WorkDatabase) data;
                
                // The config is applied to every task before enqueueing, so each queued task
                // carries these settings. An empty list is still passed on.
                for (TaskItem task : tasks) {
                    task.applyConfig(config.settings);
                }
                
                TaskDispatcher.enqueueTasks(workStore, database, tasks);
                break;
            }
            */
            case 1: {
                AddFoodActivity activity = (AddFoodActivity) target;
                int[] pendingRequests = (int[]) source;
                String query = (String) callback;
                final JSONArray[] results = (JSONArray[]) data;
                // Each run decrements the first array slot, and only a run that brings it to zero
                // or below goes on to render. For example, with two requests the counter starts at
                // 2: the first run leaves 1 and returns, and the second leaves 0 and renders. The
                // decrement comes before the query check, so a stale response still counts toward
                // the total.
                --pendingRequests[0];
                // A query that no longer equals the activity's current search marks these results
                // as belonging to an older search, and they are dropped without touching the
                // views.
                if (pendingRequests[0] > 0 || !query.equals(activity.historySearchQuery())) return;
                // The results array holds history at index 0 and base foods at index 1. Either one
                // may be null, which is treated as empty.
                final JSONArray history = results[0];
                final JSONArray base = results[1];
                // Old rows are removed before the rebuild, so repeated searches never stack rows.
                activity.binding.historyResults.removeAllViews();
                int hc = history == null ? 0 : history.length();
                int historyShown = 0;
                for (int i = 0; i < hc; i++) {
                    final JSONObject hh = history.optJSONObject(i);
                    final JSONObject hf = hh == null ? null : hh.optJSONObject("item");
                    // Entries without an "item" object are skipped and do not advance
                    // historyShown. As a result, the first row shown can come from a later index.
                    if (hf == null) continue;
                    final boolean first = historyShown == 0;
                    // multiple uses the raw array length, which includes skipped entries. The
                    // "best" label therefore appears whenever the array has more than one entry,
                    // even if only one row renders.
                    final boolean multiple = hc > 1;
                    final int hp = ViewFactory.dp(activity, 12);
                    final LinearLayout historyRow = new LinearLayout(activity);
                    historyRow.setOrientation(LinearLayout.HORIZONTAL);
                    historyRow.setGravity(Gravity.CENTER_VERTICAL);
                    // Only the first row actually shown gets the highlighted background.
                    historyRow.setBackgroundResource(first ? R.drawable.bg_stat_best : R.drawable.bg_stat);
                    final int hp2 = ViewFactory.dp(activity, 2);
                    // Left padding is hp plus hp2, top and bottom are hp minus 2, and right is hp
                    // minus 4. The 2 and 4 are plain numbers subtracted from whatever
                    // ViewFactory.dp returns.
                    historyRow.setPadding(hp + hp2, hp - 2, hp - 4, hp - 2);
                    historyRow.setMinimumHeight(ViewFactory.dp(activity, 56));
                    LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    hlp.topMargin = ViewFactory.dp(activity, 6);
                    historyRow.setLayoutParams(hlp);
                    final TypedValue historyRipple = new TypedValue();
                    // Resolves the theme's selectableItemBackground and sets it as the foreground,
                    // so the touch feedback draws over the row's own background drawable instead
                    // of replacing it.
                    activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, historyRipple, true);
                    historyRow.setForeground(ContextCompat.getDrawable(activity, historyRipple.resourceId));
                    historyRow.setClickable(true);
                    historyRow.setFocusable(true);
                    final LinearLayout body = new LinearLayout(activity);
                    body.setOrientation(LinearLayout.VERTICAL);
                    // A width of 0 with weight 1 lets the body take all width left over beside the
                    // "+" mark.
                    body.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    if (first && multiple) {
                        TextView best = ViewFactory.createText(activity, activity.getString(R.string.history_best), 10, R.color.brand, true);
                        best.setLetterSpacing(0.06f);
                        body.addView(best);
                    }
                    TextView title = ViewFactory.createText(activity, hh.optString("name"), 15, R.color.text_primary, true);
                    String displayName = JsonHelper.optFirst(hh, "displayName", "name");
                    // Uses the displayHighlights key when it holds an array, and falls back to
                    // highlights otherwise.
                    String hkey = hh.optJSONArray("displayHighlights") != null ? "displayHighlights" : "highlights";
                    JSONArray highlights = hh.optJSONArray(hkey);
                    SpannableStringBuilder hlText = new SpannableStringBuilder(displayName);
                    int markColor = ContextCompat.getColor(activity, R.color.search_mark);
                    for (int hi = 0; highlights != null && hi < highlights.length(); hi++) {
                        JSONObject seg = highlights.optJSONObject(hi);
                        if (seg == null) continue;
                        int s = seg.optInt("start", -1), e = seg.optInt("end", -1);
                        // The span is applied only when it lies inside displayName. For example,
                        // with "Oat milk" (length 8), {start 0, end 3} marks "Oat", while {start
                        // 5, end 12} and {start 4, end 4} are skipped. A missing start or end
                        // defaults to -1, which fails the checks, so setSpan is never given an
                        // out-of-range span.
                        if (s >= 0 && e <= displayName.length() && s < e) {
                            hlText.setSpan(new BackgroundColorSpan(markColor), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    title.setText(hlText);
                    title.setMaxLines(2);
                    title.setEllipsize(TextUtils.TruncateAt.END);
                    body.addView(title);
                    // Missing fields default to 0. Calories are rounded to a whole number, so
                    // 172.6 shows as 173. The amount is followed by the unit text from
                    // ViewFactory.formatUnit, which also receives the amount.
                    String nutritionText = activity.getString(R.string.history_figures,
                            AddFoodActivity.formatNumber(hf.optDouble("amount", 0.0)) + " " + ViewFactory.formatUnit(activity, hf.optString("unit"), hf.optDouble("amount", 0.0)),
                            AddFoodActivity.formatNumber(Math.round(hf.optDouble("calories", 0.0))),
                            activity.formatOneDecimal(hf.optDouble("protein", 0.0)),
                            activity.formatOneDecimal(hf.optDouble("fat", 0.0)),
                            activity.formatOneDecimal(hf.optDouble("carbs", 0.0)));
                    TextView nutrition = ViewFactory.createText(activity, nutritionText, 12, R.color.text_secondary, false);
                    nutrition.setPadding(0, ViewFactory.dp(activity, 2), 0, 0);
                    body.addView(nutrition);
                    LinearLayout meta = new LinearLayout(activity);
                    meta.setOrientation(LinearLayout.HORIZONTAL);
                    meta.setGravity(Gravity.CENTER_VERTICAL);
                    meta.setPadding(0, ViewFactory.dp(activity, 5), 0, 0);
                    String lastLabel = "";
                    try {
                        // lastEatenAt is parsed as an ISO-8601 instant, moved to the device time
                        // zone and shown as day plus short month in the first configured locale. A
                        // missing field gives an empty string, which fails to parse, so any
                        // failure leaves the label empty.
                        lastLabel = Instant.parse(hh.optString("lastEatenAt")).atZone(ZoneId.systemDefault()).toLocalDate()
                                .format(DateTimeFormatter.ofPattern("d MMM", activity.getResources().getConfiguration().getLocales().get(0)));
                    } catch (Exception ignored) {
                    }
                    // timesEaten defaults to 1. Only a count above 1 turns the label into the
                    // history_times string, which combines the count with the date text.
                    int times = hh.optInt("timesEaten", 1);
                    if (times > 1) lastLabel = activity.getString(R.string.history_times, times, lastLabel);
                    meta.addView(ViewFactory.createText(activity, lastLabel, 12, R.color.text_muted, false));
                    boolean rich = false;
                    JSONArray nutrients = hf.optJSONArray("nutrients");
                    // The food counts as rich as soon as any nutrient has category VITAMIN or
                    // MINERAL, and the loop stops at the first match. Null entries map to an empty
                    // category and never count.
                    for (int ni = 0; nutrients != null && ni < nutrients.length(); ni++) {
                        String category = nutrients.optJSONObject(ni) == null
                                ? "" : nutrients.optJSONObject(ni).optString("category");
                        if ("VITAMIN".equals(category) || "MINERAL".equals(category)) {
                            rich = true;
                            break;
                        }
                    }
                    TextView chip = ViewFactory.createText(activity, activity.getString(
                                    rich ? R.string.history_full_composition : R.string.history_macros_only),
                            11, rich ? R.color.success : R.color.text_muted, true);
                    // The chip's text, colour and pill background all follow the same rich flag.
                    chip.setBackgroundResource(rich ? R.drawable.bg_pill_success : R.drawable.bg_pill);
                    final int cp = ViewFactory.dp(activity, 7);
                    chip.setPadding(cp, ViewFactory.dp(activity, 2), cp, ViewFactory.dp(activity, 2));
                    LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    chipParams.setMarginStart(ViewFactory.dp(activity, 8));
                    meta.addView(chip, chipParams);
                    body.addView(meta);
                    historyRow.addView(body);
                    TextView addMark = ViewFactory.createText(activity, "+", 20, R.color.brand, true);
                    addMark.setGravity(Gravity.CENTER);
                    addMark.setBackgroundResource(R.drawable.bg_pill_brand);
                    // A square "+" mark of 36 by ViewFactory.dp sits at the row end, 10 further
                    // along from the body.
                    final int markSize = ViewFactory.dp(activity, 36);
                    LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(markSize, markSize);
                    markParams.setMarginStart(ViewFactory.dp(activity, 10));
                    historyRow.addView(addMark, markParams);
                    // Gives accessibility services one label, combining the name and the figures
                    // line, for the whole clickable row.
                    historyRow.setContentDescription(JsonHelper.optFirst(hh, "displayName", "name") + ", " + nutrition.getText());
                    // History rows pass 0 and base rows pass 1 to the same FoodClickHandler class,
                    // along with their own JSON object.
                    historyRow.setOnClickListener(new FoodClickHandler(activity, hh, 0));
                    activity.binding.historyResults.addView(historyRow);
                    // The reveal animation is given the count of rows shown so far, not the array
                    // index, so skipped entries leave no gaps in the stagger.
                    MotionAnimations.animateRevealItem(historyRow, historyShown);
                    historyShown++;
                }
                final boolean hasHistory = historyShown > 0;
                // The frequent-foods section is hidden on every completed search, including one
                // that returned nothing.
                activity.binding.frequentTitle.setVisibility(View.GONE);
                activity.binding.frequentHint.setVisibility(View.GONE);
                activity.binding.frequentChips.setVisibility(View.GONE);
                activity.binding.historyResults.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
                activity.binding.baseResults.removeAllViews();
                int baseShown = 0;
                // A null base array is treated as empty, and null entries are skipped without
                // advancing baseShown.
                for (int i = 0; base != null && i < base.length(); i++) {
                    final JSONObject b = base.optJSONObject(i);
                    if (b == null) continue;
                    final int bp = ViewFactory.dp(activity, 12);
                    final LinearLayout baseRow = new LinearLayout(activity);
                    baseRow.setOrientation(LinearLayout.HORIZONTAL);
                    baseRow.setGravity(Gravity.CENTER_VERTICAL);
                    baseRow.setBackgroundResource(R.drawable.bg_stat);
                    final int bp2 = ViewFactory.dp(activity, 2);
                    baseRow.setPadding(bp + bp2, bp - 2, bp - 4, bp - 2);
                    baseRow.setMinimumHeight(ViewFactory.dp(activity, 56));
                    LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    blp.topMargin = ViewFactory.dp(activity, 6);
                    baseRow.setLayoutParams(blp);
                    final TypedValue baseRipple = new TypedValue();
                    activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, baseRipple, true);
                    baseRow.setForeground(ContextCompat.getDrawable(activity, baseRipple.resourceId));
                    baseRow.setClickable(true);
                    baseRow.setFocusable(true);
                    final LinearLayout baseBody = new LinearLayout(activity);
                    baseBody.setOrientation(LinearLayout.VERTICAL);
                    baseBody.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    TextView baseTitle = ViewFactory.createText(activity, b.optString("name"), 15, R.color.text_primary, true);
                    baseTitle.setMaxLines(2);
                    baseTitle.setEllipsize(TextUtils.TruncateAt.END);
                    baseBody.addView(baseTitle);
                    String otherName = b.optString("otherName");
                    // The second name line appears only when otherName is non-empty and differs
                    // from name.
                    if (!otherName.isEmpty() && !otherName.equals(b.optString("name"))) {
                        TextView other = ViewFactory.createText(activity, otherName, 11, R.color.text_muted, false);
                        other.setMaxLines(1);
                        other.setEllipsize(TextUtils.TruncateAt.END);
                        baseBody.addView(other);
                    }
                    // Base figures are per 100 units; calories are rounded to a whole number and
                    // macros go through formatOneDecimal.
                    TextView baseNutrition = ViewFactory.createText(activity, activity.getString(R.string.base_figures,
                            AddFoodActivity.formatNumber(Math.round(b.optDouble("kcal100", 0.0))),
                            activity.formatOneDecimal(b.optDouble("protein100", 0.0)),
                            activity.formatOneDecimal(b.optDouble("fat100", 0.0)),
                            activity.formatOneDecimal(b.optDouble("carbs100", 0.0))), 12, R.color.text_secondary, false);
                    baseNutrition.setPadding(0, ViewFactory.dp(activity, 2), 0, 0);
                    baseBody.addView(baseNutrition);
                    LinearLayout baseMeta = new LinearLayout(activity);
                    baseMeta.setOrientation(LinearLayout.HORIZONTAL);
                    baseMeta.setGravity(Gravity.CENTER_VERTICAL);
                    baseMeta.setPadding(0, ViewFactory.dp(activity, 5), 0, 0);
                    baseMeta.addView(ViewFactory.createText(activity, b.optString("source"), 12, R.color.text_muted, false));
                    // Base rows judge richness by nutrientCount, not by nutrient categories. A
                    // count of 12 or more shows the full-composition chip, while 11 or a missing
                    // count (read as 0) shows macros only.
                    final boolean baseRich = b.optInt("nutrientCount") >= 12;
                    TextView baseChip = ViewFactory.createText(activity, activity.getString(
                                    baseRich ? R.string.history_full_composition : R.string.history_macros_only),
                            11, baseRich ? R.color.success : R.color.text_muted, true);
                    baseChip.setBackgroundResource(baseRich ? R.drawable.bg_pill_success : R.drawable.bg_pill);
                    final int bcp = ViewFactory.dp(activity, 7);
                    baseChip.setPadding(bcp, ViewFactory.dp(activity, 2), bcp, ViewFactory.dp(activity, 2));
                    LinearLayout.LayoutParams baseChipParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    baseChipParams.setMarginStart(ViewFactory.dp(activity, 8));
                    baseMeta.addView(baseChip, baseChipParams);
                    baseBody.addView(baseMeta);
                    baseRow.addView(baseBody);
                    TextView baseMark = ViewFactory.createText(activity, "+", 20, R.color.brand, true);
                    baseMark.setGravity(Gravity.CENTER);
                    baseMark.setBackgroundResource(R.drawable.bg_pill_brand);
                    final int baseMarkSize = ViewFactory.dp(activity, 36);
                    LinearLayout.LayoutParams baseMarkParams = new LinearLayout.LayoutParams(baseMarkSize, baseMarkSize);
                    baseMarkParams.setMarginStart(ViewFactory.dp(activity, 10));
                    baseRow.addView(baseMark, baseMarkParams);
                    baseRow.setContentDescription(JsonHelper.optFirst(b, "displayName", "name") + ", " + baseNutrition.getText());
                    // Mode 1 here, against 0 for history rows, tells the shared handler which list
                    // the row came from.
                    baseRow.setOnClickListener(new FoodClickHandler(activity, b, 1));
                    activity.binding.baseResults.addView(baseRow);
                    MotionAnimations.animateRevealItem(baseRow, baseShown);
                    baseShown++;
                }
                final boolean hasBase = baseShown > 0;
                // The base section appears only when at least one base row was added.
                activity.binding.baseSection.setVisibility(hasBase ? View.VISIBLE : View.GONE);
                // The history heading appears only when both lists have rows.
                activity.binding.historyHead.setVisibility(hasHistory && hasBase ? View.VISIBLE : View.GONE);
                // Reports status 3 when either list shows anything and 4 when both are empty,
                // together with the query and both row counts.
                activity.updateHistoryStatus(hasHistory || hasBase ? 3 : 4,
                        query, historyShown, baseShown);
                break;
            }
            case 2: {
                AddFoodActivity activity = (AddFoodActivity) target;
                TextInputEditText portionAmount = (TextInputEditText) source;
                TextView totals = (TextView) callback;
                JSONObject base = (JSONObject) data;
                double amount;
                try {
                    // A comma is replaced by a dot, so "12,5" parses as 12.5. Empty or invalid
                    // input, including a null text turned into "null", becomes 0, and then every
                    // total shows zero.
                    amount = Double.parseDouble(String.valueOf(portionAmount.getText()).replace(',', '.'));
                } catch (Exception e) {
                    amount = 0d;
                }
                // Base values are per 100 units, so the amount is scaled by a hundredth. For
                // example, 250 gives a factor of 2.5: kcal100 of 80 gives 200, and protein100 of
                // 3.4 gives 8.5.
                final double factor = amount / 100d;
                totals.setText(activity.getString(R.string.portion_totals,
                        AddFoodActivity.formatNumber(Math.round(base.optDouble("kcal100", 0.0) * factor)),
                        activity.formatOneDecimal(base.optDouble("protein100", 0.0) * factor),
                        activity.formatOneDecimal(base.optDouble("fat100", 0.0) * factor),
                        activity.formatOneDecimal(base.optDouble("carbs100", 0.0) * factor)));
                break;
            }
            case 3: {
                NourishApi api = (NourishApi) target;
                Uri uri = (Uri) source;
                String token = (String) callback;
                ApiCallback callbackz = (ApiCallback) data;
                // The nanoTime suffix makes the multipart boundary vary from one call to the next.
                String boundary = "DoneKindBoundary" + System.nanoTime();
                HttpURLConnection connection = null;
                try {
                    // The photo is read through WorkoutUtils.readPhotoAsJpeg before any connection
                    // opens. If that read fails, control jumps to the catch with connection still
                    // null.
                    byte[] file = WorkoutUtils.readPhotoAsJpeg((ContentResolver) api.contentResolver, uri);
                    connection = NourishApi.openConnection("/api/body/photos", token);
                    // Output must be enabled before getOutputStream is called. The content type
                    // names the boundary that separates the parts in the body.
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // The body is an opening boundary line, the part headers (field photo, file
                    // body.jpg, type image/jpeg), a blank line, the raw bytes, and a closing
                    // boundary ending in "--". try-with-resources closes the stream before the
                    // response is handled.
                    try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                        out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; "
                                + "filename=\"body.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
                        out.write(file);
                        out.writeBytes("\r\n--" + boundary + "--\r\n");
                    }
                    // Response handling runs only after the whole body has been written and the
                    // stream closed.
                    api.handleResponse(connection, callbackz, token);
                } catch (Exception e) {
                    // Some exceptions carry no message. In that case the image_upload_failed
                    // string is reported instead.
                    api.postError(callbackz, e.getMessage() == null
                            ? ((Context) api.context).getString(R.string.image_upload_failed) : e.getMessage());
                } finally {
                    // Runs on success and on failure. The connection is null only when the failure
                    // came before openConnection returned.
                    if (connection != null) connection.disconnect();
                }
                break;
            }
            case 4: {
                NourishApi api = (NourishApi) target;
                String path = (String) source;
                String token = (String) callback;
                DownloadCallback callbackz = (DownloadCallback) data;
                HttpURLConnection connection = null;
                try {
                    connection = NourishApi.openConnection(path, token);
                    connection.setRequestProperty("Accept", "image/jpeg");
                    // 60_000 ms lets the server take up to 60 seconds between reads of the image
                    // body.
                    connection.setReadTimeout(60_000);
                    // getResponseCode sends the request and waits for the status line.
                    int status = connection.getResponseCode();
                    // Any status outside 200 to 299 posts the request_failed text to the callback
                    // as an ActionTask of type 20, and the body is never read. A 2xx status with
                    // no body, such as 204, still goes down the read path and delivers an empty
                    // array.
                    if (status < 200 || status >= 300) {
                        String error = ((Context) api.context).getString(R.string.request_failed);
                        ((Handler) api.mainHandler).post(new ActionTask(20, callbackz, (Object)error));
                    } else {
                        try (InputStream in = connection.getInputStream();
                                ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                            // Copies the stream in 16,384-byte chunks until read returns -1. For
                            // example, a 40,000-byte image needs at least three reads.
                            byte[] chunk = new byte[16_384];
                            int read;
                            while ((read = in.read(chunk)) != -1) out.write(chunk, 0, read);
                            // Success is delivered as an ActionTask of type 19 posted to the API's
                            // main handler, so the callback runs on that handler's thread and not
                            // on this one.
                            final byte[] body = out.toByteArray();
                            ((Handler) api.mainHandler).post(new ActionTask(19, callbackz, (Object)body));
                        }
                    }
                } catch (Exception e) {
                    // Any exception while connecting or reading, including a timeout, is reported
                    // to the same callback as network_error with type 20.
                    String error = ((Context) api.context).getString(R.string.network_error);
                    ((Handler) api.mainHandler).post(new ActionTask(20, callbackz, (Object)error));
                } finally {
                    if (connection != null) connection.disconnect();
                }
                break;
            }
            case 5: {
                RemindersActivity activity = (RemindersActivity) target;
                ChipGroup group = (ChipGroup) source;
                // A TreeSet iterates in ascending string order, so the chips always appear sorted
                // whatever order the times were added in.
                TreeSet<String> ttlArray = (TreeSet<String>) callback;
                Runnable[] save = (Runnable[]) data;
                // Old chips are removed so the group always mirrors the current set.
                group.removeAllViews();
                for (String time : ttlArray) {
                    Chip chip = new Chip(activity, null);
                    chip.setText(time);
                    // The close icon shows only while more than one time exists, so the last
                    // remaining time cannot be removed from its chip.
                    chip.setCloseIconVisible(ttlArray.size() > 1);
                    // Each chip's close listener gets the set, that chip's time string, the save
                    // holder and mode 4.
                    chip.setOnCloseIconClickListener(new ActionClickListener3(ttlArray, time, save, 4));
                    group.addView(chip);
                }
                // The "add time" chip is offered only while fewer than 8 times exist. Once there
                // are 8, no further times can be added from this group.
                if (ttlArray.size() < 8) {
                    Chip add = new Chip(activity, null);
                    add.setText(R.string.reminder_add_time);
                    // The add chip's listener gets the activity, the set, the save holder and mode
                    // 5.
                    add.setOnClickListener(new ActionClickListener3(activity, ttlArray, save, 5));
                    group.addView(add);
                }
                break;
            }
            case 6: {
                ProgressMetricView view = (ProgressMetricView) target;
                LinearLayout container = (LinearLayout) source;
                Context context = (Context) callback;
                JSONArray points = (JSONArray) data;
                // The container is emptied so that only one progress card is ever shown.
                container.removeAllViews();
                // metricLabel maps the view's metric to a string resource ID, using false as its
                // second argument.
                int metricLabel = ProgressMetricView.metricLabel(view.metric, false);
                String metricName = context.getString(metricLabel);
                // Lists the four metric keys treated as counted. requireNonNull cannot fail for
                // these literal strings.
                Object[] countedMetrics = {"totalReps", "volumeKg", "durationSeconds", "distanceMeters"};
                ArrayList<Object> countedList = new ArrayList<>(4);
                for (int i = 0; i < 4; i++) {
                    Object metricKey = countedMetrics[i];
                    Objects.requireNonNull(metricKey);
                    countedList.add(metricKey);
                }
                // The last-but-one argument is true only when the view's metric is one of the four
                // counted keys. For example, "volumeKg" gives true and any other key gives false.
                container.addView(WorkoutUtils.buildProgressCard(context, metricName, points,
                        view.metric, null, "", 1.0,
                        Collections.unmodifiableList(countedList).contains(view.metric), true));
                /* Left out: library-only code, see README "Left out".
                break;
            }
            default: {
                EventScheduler scheduler = (EventScheduler) target;
                EventContext transport = (EventContext) source;
                EventPayload eventPayload = (EventPayload) data;
                Logger logger = EventScheduler.LOG;
                try {
                    // Backends are looked up by name. If none is registered under that name, only
                    // a warning is logged and nothing is scheduled.
                    final TransportBackend backend = scheduler.backends.get(transport.backendName);
                    if (backend == null) {
                        final String err = String.format(
                                "Transport backend '%s' is not registered", transport.backendName);
                        logger.warning(err);
                        new IllegalArgumentException(err);
                    } else {
                        // The backend converts the payload before it is handed to the serial
                        // executor.
                        final EventPayload payload = ((BackendFactory) backend).create(eventPayload);
                        ((SerialExecutor) scheduler.executor).runSerial(new ChipCheckListener(scheduler, transport, payload, 2));
                    }
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                }
                */
                break;
            }
        }
    }
}
