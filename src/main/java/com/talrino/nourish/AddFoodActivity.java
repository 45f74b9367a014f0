/*
 * Collects one meal entry from typed text, speech, a photo, a barcode scan, a manual blank row or
 * a chosen history or catalogue item, and turns it into an editable list of food rows before
 * saving. Every input path converges on showDraft, which rebuilds the row views from a result
 * object and stores it in analysis. Later edits flow back through scaleRow and recalculateTotals
 * into analysis and the total line. The screen's state lives in public fields shared with the
 * listener and callback classes, and it is snapshotted as JSON by captureDraft. That snapshot is
 * used both to restore after recreation and, compared with pristineDraft, to decide whether
 * leaving needs a discard confirmation.
 */
package com.talrino.nourish;

import app.json.JsonHelper;

import androidx.activity.EdgeToEdge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.activity.OnBackPressedCallback;

import com.talrino.nourish.databinding.ActivityAddFoodBinding;
import com.talrino.nourish.databinding.ItemAnalysisFoodBinding;
import com.google.android.material.chip.Chip;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.lifecycle.ViewModelProvider;

import java.util.concurrent.Executor;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Task;

import search.SearchTextWatcher;


import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.text.NumberFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import app.listeners.AddFoodActionRunnable;
import app.listeners.AddFoodCallback;
import app.listeners.AddFoodClickListener;
import app.listeners.AddFoodFocusListener;
import app.listeners.AddFoodViewModel;
import app.listeners.ApiResultHandler;
import app.listeners.ButtonClickListener;
import app.listeners.FoodClickHandler;
import app.listeners.FoodItemHolder;
import app.listeners.LanguageUtils;
import app.listeners.SearchEditorActionListener;
import app.listeners.SpeechInput;
import app.listeners.VoiceLanguageDialogListener;
import app.listeners.VoiceLanguageSelectListener;

import api.AuthStore;
import api.NourishApi;
import api.NutritionUtils;
import api.PhotoUploadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.BaseActivity;
import app.chart.MotionAnimations;

import app.callbacks.EdgeToEdgeHelper;

import app.internal.NotificationParams;

import app.background.BackgroundTask;

import app.result.CallbackDispatcher;

import androidx.core.content.ContextCompat;
import app.dose.DoseSchedule;
import tracking.AnalyticsTracker;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;

/**
 * Food entry: the user types, speaks, or photographs what they ate, and
 * an estimate is sent to the Nourish backend and shown as an editable item list
 * before it is saved.
 */
public class AddFoodActivity extends BaseActivity {

    /**
     * Backend meal codes, in the same order as the spinner entries built in onCreate, so a spinner
     * position and an index into this array always name the same meal; showDraft and
     * recalculateTotals rely on that order.
     */
    public static final String[] MEAL_TYPES = {"BREAKFAST", "LUNCH", "DINNER", "SNACK"};

    /**
     * View binding for the screen, assigned in onCreate before any other method touches views, so
     * every other method assumes onCreate has run.
     */
    public ActivityAddFoodBinding binding;
    /**
     * One holder per editable food row, in the same order as the child views of itemList; addRow
     * appends to both, and showDraft or a restore clears both together so index i in this list
     * always matches row view i.
     */
    public final ArrayList<FoodItemHolder> rows = new ArrayList<>();

    /** The locally edited analysis the user is about to confirm. */
    public JSONObject analysis;
    /** Last backend result, shown as the nutrition summary. */
    public JSONObject lastResult;
    /**
     * Barcode of the last scanned product; non-null only on the barcode path, and the text, photo,
     * manual and history paths reset it to null.
     */
    public String scannedCode;
    /**
     * Product data that goes with scannedCode; it is cleared together with scannedCode on every
     * path that leaves barcode mode.
     */
    public JSONObject scannedProduct;

    /** How the food is being entered: type, voice, manual, frequent or barcode. */
    public String method = "type";

    /**
     * Obtained in onCreate and observed there; confirmLeave asks it whether a save is in progress
     * before allowing the screen to close.
     */
    public AddFoodViewModel viewModel;

    /**
     * Launchers are registered in onCreate, before the activity starts, as the activity result API
     * requires; each gets an AddFoodCallback with its own selector value.
     */
    public ActivityResultLauncher<Intent> speechLauncher;
    public ActivityResultLauncher<String[]> galleryLauncher;
    public ActivityResultLauncher<Uri> cameraLauncher;
    /**
     * True once the user's speech language is settled, either because the app language forces
     * English or because a choice is already stored in preferences.
     */
    public boolean voiceLanguageChosen;
    /**
     * Main-thread handler whose queued work is all dropped in onDestroy, so nothing posted here
     * runs after the views are gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Current in-app speech recognition session; null until startVoiceListening runs, and its
     * active flag is checked before any cancel.
     */
    public SpeechInput speechSession;
    /**
     * Kept so confirmLeave can avoid opening a second copy and onDestroy can dismiss it.
     */
    public AlertDialog leaveDialog;
    public Runnable pendingAction;
    /**
     * Photo attached to the entry, either chosen or the temp file made by openCamera; while it is
     * set, submitText uploads it instead of sending plain text.
     */
    public Uri photoUri;
    /**
     * Serialized captureDraft taken when the screen first opened, or carried over a recreation;
     * confirmLeave closes without asking only when the current draft string equals it exactly.
     */
    public String pristineDraft;
    @Override public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge setup runs before super.onCreate, and the insets are applied once the
        // content view exists.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        binding = ActivityAddFoodBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.applyInsets(binding.getRoot());
        MotionAnimations.animateGroupIn(binding.getRoot());

        // Spinner labels follow MEAL_TYPES order, so the selected position can index that array
        // directly.
        binding.mealTypeSpinner.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, new String[]{
                        getString(R.string.breakfast), getString(R.string.lunch),
                        getString(R.string.dinner), getString(R.string.snack)}));

        // Own-language / English toggle for the speech-recognition language.
        binding.voiceLanguageToggle.setSaveFromParentEnabled(false);
        // An English app language removes the own-language button and forces the English
        // recognizer.
        boolean forceEnglish = "en".equals(LanguageUtils.resolveLanguage(this));
        String deviceTag = LanguageUtils.localeTag(LanguageUtils.resolveLanguage(this));
        binding.voiceRuButton.setText(LanguageUtils.languageDisplayName(LanguageUtils.resolveLanguage(this)));
        binding.voiceRuButton.setVisibility(forceEnglish ? View.GONE : View.VISIBLE);
        // Default recognizer language is en-US for English users and the device locale tag
        // otherwise.
        String defaultLanguage = "en".equals(LanguageUtils.resolveLanguage(this)) ? "en-US" : deviceTag;
        // Counts as already chosen when English is forced or a language key was ever stored.
        voiceLanguageChosen = forceEnglish
                || getSharedPreferences("donekind.voice", MODE_PRIVATE).contains("language");
        String language = getSharedPreferences("donekind.voice", MODE_PRIVATE)
                .getString("language", defaultLanguage);
        // A stored language is accepted only if it is the current device tag or en-US; any other
        // tag, for example one stored before the device language changed, falls back to the
        // default.
        if (language == null
                || (!language.equals(deviceTag) && !language.equals("en-US"))) {
            language = defaultLanguage;
        }
        // The English button starts checked unless the resolved language equals the device tag.
        View initial = forceEnglish || !language.equals(deviceTag)
                ? binding.voiceEnButton : binding.voiceRuButton;
        binding.voiceLanguageToggle.check(initial.getId());
        binding.voiceLanguageToggle.addOnButtonCheckedListener(new VoiceLanguageSelectListener(this, deviceTag));

        // Selector values 1, 2 and 3 let one callback class handle the speech, gallery and camera
        // results separately.
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AddFoodCallback(this, 1));
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new AddFoodCallback(this, 2));
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new AddFoodCallback(this, 3));

        // Each button shares the same listener class and is told apart by the integer passed with
        // it.
        binding.voiceButton.setOnClickListener(new AddFoodClickListener(this, 0));
        binding.galleryButton.setOnClickListener(new AddFoodClickListener(this, 2));
        binding.cameraButton.setOnClickListener(new AddFoodClickListener(this, 3));
        binding.scanButton.setOnClickListener(new AddFoodClickListener(this, 4));
        binding.portionButton.setOnClickListener(new AddFoodClickListener(this, 5));
        binding.analyzeButton.setOnClickListener(new AddFoodClickListener(this, 6));
        binding.correctButton.setOnClickListener(new AddFoodClickListener(this, 7));
        binding.saveButton.setOnClickListener(new AddFoodClickListener(this, 8));
        binding.manualButton.setOnClickListener(new AddFoodClickListener(this, 9));
        binding.addItemButton.setOnClickListener(new AddFoodClickListener(this, 10));
        binding.addFoodToolbar.setNavigationOnClickListener(new AddFoodClickListener(this, 1));
        // Back presses are routed through an OnBackPressedCallback, with the toolbar navigation
        // handled by its own click listener.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { confirmLeave(); }
        });
        binding.itemList.setSaveFromParentEnabled(false);

        // When AI analysis is off, every AI input is hidden and the manual entry button, its hint
        // and the AI connect button are shown instead; the visibilities are exact opposites.
        boolean aiEnabled = NourishApi.getInstance(this).isAiEnabled();
        int aiVisibility = aiEnabled ? View.VISIBLE : View.GONE;
        binding.voiceButton.setVisibility(aiVisibility);
        binding.cameraButton.setVisibility(aiVisibility);
        binding.galleryButton.setVisibility(aiVisibility);
        binding.voiceLanguageToggle.setVisibility(aiVisibility);
        binding.voiceLanguageLabel.setVisibility(aiVisibility);
        binding.descriptionInput.setVisibility(aiVisibility);
        binding.labelCheck.setVisibility(aiVisibility);
        binding.analyzeButton.setVisibility(aiVisibility);
        binding.manualButton.setVisibility(aiEnabled ? View.GONE : View.VISIBLE);
        binding.manualOnlyHint.setVisibility(aiEnabled ? View.GONE : View.VISIBLE);
        binding.aiConnectButton.setVisibility(aiEnabled ? View.GONE : View.VISIBLE);
        binding.aiConnectButton.setOnClickListener(new AddFoodClickListener(this, 11));
        AnalyticsTracker.track((LinearLayout) binding.frequentTitle.getParent());

        // An empty query loads the frequent foods list, so the chips are filled as soon as the
        // screen opens.
        searchFoods("");
        binding.historySearchInput.addTextChangedListener(new SearchTextWatcher(this, 1));
        binding.historySearchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        // The view model survives recreation through the provider, and its state changes reach
        // AddFoodCallback with selector 0.
        viewModel = new ViewModelProvider(this).get(AddFoodViewModel.class);
        viewModel.state.observe(this, new AddFoodCallback(this, 0));

        // The mode extra chooses the input method, with type used when it is absent; a saved draft
        // below overrides it.
        method = getIntent().getStringExtra("mode") == null ? "type" : getIntent().getStringExtra("mode");
        // Restore path: the saved draft is applied after the view model and listeners are wired,
        // so restored text goes through the same watchers as user input.
        if (savedInstanceState != null && savedInstanceState.containsKey("foodDraft")) {
            try {
                JSONObject draft = new JSONObject(savedInstanceState.getString("foodDraft"));
                method = draft.optString("method", "type");
                analysis = draft.optJSONObject("analysis");
                lastResult = draft.optJSONObject("lastResult");
                scannedCode = draft.optString("scannedCode", null);
                scannedProduct = draft.optJSONObject("scannedProduct");
                // showDraft sets up title, spinner, totals and buttons from analysis, but its rows
                // are then discarded and rebuilt from the saved rows so that field text edited but
                // not yet folded into analysis survives.
                if (analysis != null) {
                    showDraft(analysis);
                    rows.clear();
                    binding.itemList.removeAllViews();
                    JSONArray rows = draft.getJSONArray("rows");
                    // Each saved row is rebuilt from its original item and then its seven field
                    // texts are written back in inputFields order; since the list was just
                    // cleared, this.rows.get(i) is the row added on this pass.
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject saved = rows.getJSONObject(i);
                        addRow(saved.getJSONObject("original"));
                        EditText[] fields = inputFields(this.rows.get(i).binding);
                        for (int f = 0; f < fields.length; f++) fields[f].setText(saved.getJSONArray("fields").getString(f));
                    }
                    if (lastResult != null) showNutritionSummary(lastResult);
                    // showDraft always hides the portion button, so it is shown again here only
                    // for a barcode draft.
                    binding.portionButton.setVisibility(scannedCode == null ? View.GONE : View.VISIBLE);
                    binding.manualButton.setVisibility(View.GONE);
                    binding.manualOnlyHint.setVisibility(View.GONE);
                }
                // These fields are set after showDraft, so the saved user values win over the
                // title and meal type taken from analysis.
                binding.descriptionInput.setText(draft.optString("description"));
                binding.titleInput.setText(draft.optString("title"));
                binding.mealTypeSpinner.setSelection(draft.optInt("mealType"));
                binding.correctionInput.setText(draft.optString("correction"));
                binding.labelCheck.setChecked(draft.optBoolean("label"));
                // org.json drops a key put with a null value, so a draft without a photo has no
                // image key and this yields null.
                String uri = draft.optString("image", null);
                photoUri = uri == null ? null : Uri.parse(uri);
                if (photoUri != null && draft.optBoolean("photoVisible")) {
                    binding.photoPreview.setImageURI(photoUri);
                    binding.photoPreview.setVisibility(View.VISIBLE);
                }
            } catch (JSONException error) {
                // A malformed saved draft leaves whatever was restored so far and shows a generic
                // error.
                binding.errorText.setText(R.string.request_failed);
            }
            // The original snapshot is carried over, so edits made before the recreation still
            // count as unsaved changes.
            pristineDraft = savedInstanceState.getString("pristineDraft", "");
        } else {
            // Without AI, a fresh screen opens straight into a blank manual draft, except when it
            // was started in barcode mode.
            if (!NourishApi.getInstance(this).isAiEnabled() && !"barcode".equals(method)) startManualEntry();
            // The snapshot is taken after any automatic manual draft, so leaving right away does
            // not ask for confirmation.
            pristineDraft = captureDraft().toString();
            binding.getRoot().post(new AddFoodActionRunnable(this, 0));
        }
    }

    @Override public final void onDestroy() {
        // Speech resources, an open leave dialog and every pending main-thread post are released
        // before the activity is destroyed.
        if (speechSession != null) speechSession.release();
        if (leaveDialog != null) leaveDialog.dismiss();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override public final void onPause() {
        // Listening is stopped whenever the screen is paused, so recognition never continues in
        // the background.
        if (speechSession != null && speechSession.active) speechSession.cancel();
        super.onPause();
    }

    @Override public final void onSaveInstanceState(Bundle outState) {
        // Speech is cancelled before the draft is captured, so the saved state does not include a
        // half-finished session.
        if (speechSession != null && speechSession.active) speechSession.cancel();
        outState.putString("foodDraft", captureDraft().toString());
        outState.putString("pristineDraft", pristineDraft);
        super.onSaveInstanceState(outState);
    }

    /**
     * Blank text counts as 0 and anything else must parse as a double; for example "" gives 0,
     * "12.5" gives 12.5, and "abc" throws NumberFormatException to the caller.
     */
    public static double parseAmount(String value) {
        return value.isBlank() ? 0 : Double.parseDouble(value);
    }

    /**
     * Whole values drop the fractional part: 2.0 gives "2" and 2.5 gives "2.5"; the output is not
     * locale-aware, unlike formatOneDecimal.
     */
    public static String formatNumber(double value) {
        if (value == (long) value) return Long.toString((long) value);
        return Double.toString(value);
    }

    /** Formats a value rounded to one decimal in the current locale, without grouping. */
    public final String formatOneDecimal(double value) {
        // Rounds half up to one decimal before formatting, e.g. 12.345 becomes 123.45 times ten,
        // rounds to 123 and yields 12.3; the first configured locale then chooses the decimal
        // separator.
        double rounded = Math.round(value * 10.0) / 10.0;
        NumberFormat format = NumberFormat.getNumberInstance(
                getResources().getConfiguration().getLocales().get(0));
        format.setMaximumFractionDigits(1);
        format.setGroupingUsed(false);
        return format.format(rounded);
    }

    /**
     * Rescales a row's nutrients after its amount changes, using the amount stored in row.food as
     * the old basis and the typed amount as the new one.
     */
    public static void scaleRow(FoodItemHolder row) {
        try {
            JSONObject previous = row.food;
            ItemAnalysisFoodBinding b = row.binding;
            // A missing amount becomes NaN, which the finite check below rejects.
            double oldAmount = previous.optDouble("amount", Double.NaN);
            double newAmount = parseAmount(b.amountInput.getText().toString().trim());
            // No scaling when the old amount is missing, zero or negative, when the new amount is
            // zero or negative, or when it did not change; e.g. 100 to 150 proceeds, while 100 to
            // 0 leaves the row unchanged.
            if (!Double.isFinite(oldAmount) || oldAmount <= 0 || newAmount <= 0 || oldAmount == newAmount) return;
            // row.food is replaced, so the next change scales from the amount just applied rather
            // than from the item as first shown.
            row.food = NutritionUtils.scaleNutrition(row.food, oldAmount, newAmount);
            b.calorieInput.setText(formatNumber(row.food.optDouble("calories")));
            b.proteinInput.setText(formatNumber(row.food.optDouble("protein")));
            b.carbsInput.setText(formatNumber(row.food.optDouble("carbs")));
            b.fatInput.setText(formatNumber(row.food.optDouble("fat")));
        } catch (Exception ignored) {}
    }

    /**
     * Field order here is the order captureDraft saves and the restore in onCreate writes back, so
     * it must stay the same in both places.
     */
    public static EditText[] inputFields(ItemAnalysisFoodBinding b) {
        return new EditText[]{b.nameInput, b.amountInput, b.unitInput, b.calorieInput,
                b.proteinInput, b.carbsInput, b.fatInput};
    }

    /**
     * Snapshots the whole editable state as JSON, for instance-state saving and for the
     * unsaved-changes check in confirmLeave.
     */
    public final JSONObject captureDraft() {
        JSONObject saved = new JSONObject();
        try {
            // Null values such as analysis or scannedCode drop their keys, which the restore side
            // reads back as null through the opt methods.
            saved.put("method", method).put("description", binding.descriptionInput.getText().toString())
                    .put("title", binding.titleInput.getText().toString())
                    .put("mealType", binding.mealTypeSpinner.getSelectedItemPosition())
                    .put("correction", binding.correctionInput.getText().toString())
                    .put("label", binding.labelCheck.isChecked())
                    .put("image", photoUri == null ? null : photoUri.toString())
                    .put("photoVisible", binding.photoPreview.getVisibility() == View.VISIBLE)
                    .put("analysis", analysis).put("lastResult", lastResult)
                    .put("scannedCode", scannedCode).put("scannedProduct", scannedProduct);
            JSONArray fields = new JSONArray();
            // Each row saves both its current item object and the raw text of all seven fields, so
            // unparsed edits survive a restore.
            for (FoodItemHolder row : rows) {
                JSONArray values = new JSONArray();
                for (EditText input : inputFields(row.binding)) values.put(input.getText().toString());
                fields.put(new JSONObject().put("original", row.food).put("fields", values));
            }
            return saved.put("rows", fields);
        } catch (JSONException error) {
            // A JSON failure here is turned into an unchecked exception instead of saving a
            // partial draft.
            throw new IllegalStateException("Cannot capture food draft", error);
        }
    }

    public final void confirmLeave() {
        // Leaving is refused while a save is running, with only a short toast.
        if (viewModel != null && viewModel.isSaving()) {
            Toast.makeText(this, R.string.food_entry_saving, Toast.LENGTH_SHORT).show();
            return;
        }
        if (speechSession != null && speechSession.active) speechSession.cancel();
        // Plain string comparison with the opening snapshot: any change, even to the spinner
        // position or photo preview visibility, means the dialog is shown.
        if (captureDraft().toString().equals(pristineDraft)) {
            finish();
            return;
        }
        // Prevents a second leave dialog from stacking when back is pressed again while one is
        // open.
        if (leaveDialog != null && leaveDialog.isShowing()) return;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.food_entry_leave_title);
        builder.setMessage(R.string.food_entry_leave_message);
        // The keep-editing button has no listener; only the discard button acts.
        builder.setPositiveButton(R.string.food_entry_keep_editing, null);
        builder.setNegativeButton(R.string.discard, new VoiceLanguageDialogListener(this, 1));
        leaveDialog = builder.show();
    }

    public final void openCamera() {
        try {
            // Photos go into a meal-photos folder under the app cache; a folder that is missing
            // and cannot be created aborts through the catch below.
            File images = new File(getCacheDir(), "meal-photos");
            if (!images.exists() && !images.mkdirs()) throw new IllegalStateException();
            File file = File.createTempFile("meal-", ".jpg", images);
            // The FileProvider authority is the package name plus .files and must match the
            // provider the app declares; the resulting content URI is stored before launch so the
            // camera result can use it.
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".files", file);
            cameraLauncher.launch(photoUri);
        } catch (Exception error) {
            binding.errorText.setText(R.string.photo_folder_error);
        }
    }

    public final String historySearchQuery() {
        // Null-safe and trimmed, so surrounding spaces never start a different search.
        return binding.historySearchInput.getText() == null ? ""
                : binding.historySearchInput.getText().toString().trim();
    }

    /**
     * An empty query fetches up to 12 frequent foods; any other query runs two searches in
     * parallel, up to 20 frequent foods and up to 12 base foods.
     */
    public final void searchFoods(String query) {
        if (query.isEmpty())
            NourishApi.getInstance(this).getRequest(new app.internal.CallbackDispatcher(this, 10), "/api/food/frequent?limit=12");
        else {
            // Slot 0 takes the frequent results and slot 1 the base results, matching the index
            // passed to each ApiResultHandler.
            JSONArray[] lists = new JSONArray[2];
            // The counter starts at 2, one for each request issued below, and is shared by
            // reference through the array with the BackgroundTask that receives both results.
            int[] pending = {2};
            BackgroundTask changed = new BackgroundTask(this, pending, query, lists, 1);
            // The query is URL-encoded so spaces and symbols are sent as part of the q parameter.
            String encoded = Uri.encode(query);
            NourishApi.getInstance(this).getRequest(new ApiResultHandler(lists, changed, 0), "/api/food/frequent?limit=20&q=" + encoded);
            NourishApi.getInstance(this).getRequest(new ApiResultHandler(lists, changed, 1), "/api/food/base?limit=12&q=" + encoded);
        }
    }

    /**
     * Rebuilds the chip group from scratch on each call and shows the frequent section only when
     * at least one chip was made.
     */
    public static void renderFrequentChips(AddFoodActivity activity, JSONArray frequent) {
        activity.binding.frequentChips.removeAllViews();
        int visibleCount = 0;
        for (int i = 0; frequent != null && i < frequent.length(); i++) {
            JSONObject recent = frequent.optJSONObject(i);
            JSONObject item = recent == null ? null : recent.optJSONObject("item");
            // Entries without an item object are skipped and not counted, so a list holding only
            // such entries hides the section.
            if (item == null) continue;
            Chip chip = new Chip(activity, null);
            String text = activity.getString(R.string.frequent_chip, JsonHelper.optFirst(recent, "displayName", "name"),
                    formatNumber(item.optDouble("amount")), item.optString("unit"), formatNumber(Math.round(item.optDouble("calories"))));
            // A count above one adds a suffix, e.g. timesEaten 3 adds " ×3"; a missing count
            // defaults to 1 and adds nothing.
            if (recent.optInt("timesEaten", 1) > 1) text += " ×" + recent.optInt("timesEaten");
            chip.setText(text);
            chip.setEnsureMinTouchTargetSize(true);
            chip.setOnClickListener(new FoodClickHandler(activity, recent, 2));
            activity.binding.frequentChips.addView(chip);
            visibleCount++;
        }
        int visible = visibleCount > 0 ? View.VISIBLE : View.GONE;
        activity.binding.frequentTitle.setText(R.string.frequent_foods);
        activity.binding.frequentHint.setText(R.string.frequent_hint);
        activity.binding.frequentTitle.setVisibility(visible);
        activity.binding.frequentHint.setVisibility(visible);
        activity.binding.frequentChips.setVisibility(visible);
        // Showing the frequent list hides the search result areas and, through state 1, the status
        // box.
        activity.binding.historyResults.setVisibility(View.GONE);
        activity.binding.historyHead.setVisibility(View.GONE);
        activity.binding.baseSection.setVisibility(View.GONE);
        activity.updateHistoryStatus(1, "", 0, 0);
    }

    /** Adds a serving label unless an amount within 0.05 of it is already listed. */
    public static void addUniqueServing(ArrayList<String> labels, ArrayList<Double> amounts, String label, double amount) {
        // Labels and amounts are parallel lists; e.g. with 100 already listed, 100.03 is skipped
        // because it differs by less than 0.05, while 100.1 is added.
        for (Double existing : amounts)
            if (existing != null && Math.abs(existing - amount) < 0.05) return;
        labels.add(label);
        amounts.add(amount);
    }

    /**
     * State 1 hides the status box, 2 shows a searching spinner, 3 reports found results and any
     * other value reports nothing found for the query.
     */
    public final void updateHistoryStatus(int state, String query, int baseCount, int recipeCount) {
        // The ask-AI button is hidden on every call and is shown again only at the end for a
        // not-found result.
        binding.historyAskAi.setVisibility(View.GONE);
        if (state == 1) {
            binding.historyStatus.setVisibility(View.GONE);
            return;
        }
        binding.historyStatus.setVisibility(View.VISIBLE);
        boolean checking = state == 2;
        binding.historyProgress.setVisibility(checking ? View.VISIBLE : View.GONE);
        binding.historyStatusIcon.setVisibility(checking ? View.GONE : View.VISIBLE);
        // Old results stay visible but dimmed while a search is running.
        binding.historyResults.setAlpha(checking ? 0.45f : 1f);
        if (checking) {
            // The frequent section is hidden during a search so its chips are not mixed with the
            // pending results.
            binding.frequentTitle.setVisibility(View.GONE);
            binding.frequentHint.setVisibility(View.GONE);
            binding.frequentChips.setVisibility(View.GONE);
            binding.historyStatus.setBackground(null);
            binding.historyStatusTitle.setText(R.string.history_searching);
            binding.historyStatusTitle.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
            binding.historyStatusHint.setVisibility(View.GONE);
            return;
        }
        boolean found = state == 3;
        binding.historyStatus.setBackgroundResource(found ? R.drawable.bg_status_found : R.drawable.bg_status_none);
        binding.historyStatusIcon.setBackgroundResource(found ? R.drawable.bg_circle_success : R.drawable.bg_circle_warning);
        binding.historyStatusIcon.setText(found ? "✓" : "?");
        binding.historyStatusIcon.setTextColor(ContextCompat.getColor(this, R.color.white));
        binding.historyStatusTitle.setTextColor(ContextCompat.getColor(this, R.color.text_primary));
        String title;
        // With results from both sources the combined title is used; with only recipeCount the
        // base title receives recipeCount; otherwise baseCount alone is shown.
        if (!found) title = getString(R.string.history_nothing_for, query);
        else if (recipeCount > 0 && baseCount > 0)
            title = getString(R.string.search_found_both, baseCount, recipeCount);
        else if (recipeCount > 0) title = getString(R.string.search_found_base, recipeCount);
        else title = getString(R.string.history_found_count, baseCount);
        binding.historyStatusTitle.setText(title);
        boolean aiEnabled = NourishApi.getInstance(this).isAiEnabled();
        // The hint depends on whether baseCount is positive when something was found, and on
        // whether AI is enabled when nothing was.
        binding.historyStatusHint.setText(found
                ? (baseCount > 0 ? R.string.history_hint : R.string.search_found_base_hint)
                : aiEnabled ? R.string.history_nothing_ai : R.string.history_nothing_manual);
        binding.historyStatusHint.setVisibility(View.VISIBLE);
        MotionAnimations.pulseView(binding.historyStatus);
        // Offering AI needs a not-found result, AI turned on and no draft started yet.
        if (!found && aiEnabled && analysis == null) {
            binding.historyAskAi.setVisibility(View.VISIBLE);
            binding.historyAskAi.setOnClickListener(new ButtonClickListener(1, this, query));
        }
    }

    public final void startVoiceIntent() {
        // Named russian, but it means the own-language button is checked; the language is then the
        // device locale tag, otherwise en-US.
        boolean russian = binding.voiceLanguageToggle.getCheckedButtonId() == binding.voiceRuButton.getId();
        String language = russian ? LanguageUtils.localeTag(LanguageUtils.resolveLanguage(this)) : "en-US";
        // Free-form dictation with up to three alternatives; the language is sent both as the
        // requested language and as the preference.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language)
                .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
                .putExtra(RecognizerIntent.EXTRA_PROMPT, getString(!russian ? R.string.voice_prompt_en
                        : "ru".equals(LanguageUtils.resolveLanguage(this)) ? R.string.voice_prompt_ru : R.string.voice_prompt_own));
        try {
            // Launching can fail when no activity handles the recognizer intent, which is reported
            // as voice unavailable.
            speechLauncher.launch(intent);
        } catch (Exception error) {
            binding.errorText.setText(R.string.voice_unavailable);
        }
    }

    /**
     * A second tap stops an active session; otherwise it falls back to the intent when no
     * recognizer service exists, asks for microphone permission if needed, and only then listens
     * in-app.
     */
    public final void toggleVoice() {
        if (speechSession != null && speechSession.active) {
            speechSession.cancel();
            return;
        }
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            startVoiceIntent();
            return;
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request code is matched in onRequestPermissionsResult to continue the voice
            // flow.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 7402);
            return;
        }
        startVoiceListening();
    }

    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7402) {
            // With permission granted in-app listening starts; a refusal falls back to the system
            // recognizer intent instead of an error.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startVoiceListening();
            else startVoiceIntent();
            return;
        }
        // Apart from the voice code, only 7401 is handled: a grant opens the camera and a refusal
        // shows a message.
        if (requestCode != 7401) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) openCamera();
        else binding.errorText.setText(R.string.camera_permission_needed);
    }

    public final void startVoiceListening() {
        boolean russian = binding.voiceLanguageToggle.getCheckedButtonId() == binding.voiceRuButton.getId();
        String language = russian ? LanguageUtils.localeTag(LanguageUtils.resolveLanguage(this)) : "en-US";
        // Setting method to voice before recording makes resolveSource report VOICE_AI and
        // submitText send VOICE as the source.
        method = "voice";
        binding.errorText.setText("");
        // The current description text is passed to the session, so dictation can build on what
        // was already typed.
        speechSession = new SpeechInput(this, language,
                binding.descriptionInput.getText().toString(),
                new NotificationParams(this, 10));
        // The button switches to its done state before start, so the UI already shows listening
        // when the first result arrives.
        setVoiceButtonState(true);
        DoseSchedule.hideKeyboard(binding.getRoot());
        speechSession.start();
    }

    public final void setVoiceButtonState(boolean listening) {
        binding.voiceButton.setText(listening ? R.string.voice_done : R.string.voice);
        // Scale is reset to 1 in both states, undoing any scaling applied to the button.
        binding.voiceButton.setScaleX(1f);
        binding.voiceButton.setScaleY(1f);
        // The stage text always receives the listening message but is only visible while
        // listening.
        binding.stageText.setText(R.string.voice_listening);
        binding.stageText.setVisibility(listening ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts an empty manual draft with one placeholder row and zero totals, replacing any
     * analysis, scan or last result.
     */
    public final void startManualEntry() {
        try {
            int hour = LocalTime.now().getHour();
            JSONObject empty = new JSONObject()
                    .put("title", getString(R.string.food_default_title))
                    .put("mealType", MEAL_TYPES[Math.max(0, Math.min(3, hour
                            < 11 ? 0 : hour < 16 ? 1 : hour < 22 ? 2 : 3))])
                    .put("estimated", false)
                    .put("items", new JSONArray().put(defaultItem()))
                    .put("total", new JSONObject().put("calories", 0).put("protein", 0).put("carbs", 0).put("fat", 0));
            // Manual mode also switches resolveSource to MANUAL and lets isBlankManualDraft treat
            // the placeholder as replaceable.
            method = "manual";
            scannedCode = null;
            scannedProduct = null;
            lastResult = null;
            analysis = empty;
            showDraft(empty);
            binding.manualButton.setVisibility(View.GONE);
            binding.manualOnlyHint.setVisibility(View.GONE);
        } catch (Exception error) {
            binding.errorText.setText(R.string.request_failed);
        }
    }

    /**
     * Placeholder row of 100 g with all nutrients zero and LOW confidence; its name is the same
     * string isBlankManualDraft compares against.
     */
    public final JSONObject defaultItem() {
        try {
            return new JSONObject().put("name", getString(R.string.food)).put("amount", 100)
                    .put("unit", "g").put("calories", 0).put("protein", 0).put("carbs", 0)
                    .put("fat", 0).put("confidence", "LOW");
        } catch (Exception ignored) {
            // On a JSON failure an empty object is returned, which makes a row with blank name and
            // unit.
            return new JSONObject();
        }
    }

    /**
     * Sends the description, with the attached photo if any, for analysis; at least one of the two
     * is required.
     */
    public final void submitText() {
        if (speechSession != null && speechSession.active) speechSession.cancel();
        String text = binding.descriptionInput.getText().toString().trim();
        if (text.isEmpty() && photoUri == null) {
            binding.errorText.setText(R.string.what_did_you_eat);
            return;
        }

        // The screen is locked before any request is made, and scan state is cleared because this
        // result does not come from a barcode.
        setBusy(true);
        binding.errorText.setText("");
        scannedCode = null;
        scannedProduct = null;
        if ("barcode".equals(method)) method = "type";
        // A fresh key per submission, sent with the request as its idempotency key.
        String idem = UUID.randomUUID().toString();
        if (photoUri != null) {
            binding.stageText.setText(R.string.stage_uploading);
            binding.stageText.setVisibility(View.VISIBLE);
            NourishApi api = NourishApi.getInstance(this);
            // The URI is copied to a local variable so the upload task keeps this photo even if
            // photoUri changes later.
            Uri uri = photoUri;
            // The label check box chooses between LABEL and PHOTO as the upload kind.
            String kind = binding.labelCheck.isChecked() ? "LABEL" : "PHOTO";
            CallbackDispatcher callback = new CallbackDispatcher(this, 10);
            String token = ((AuthStore) api.authStore).getToken();
            ((ExecutorService) api.executor).execute(new PhotoUploadTask(api, uri, token, text, kind, idem, callback));
        } else {
            binding.stageText.setText(R.string.stage_recognising);
            binding.stageText.setVisibility(View.VISIBLE);
            try {
                // The source is the method in upper case, e.g. type becomes TYPE and voice becomes
                // VOICE.
                NourishApi.getInstance(this).postRequest("/api/food/analyze-text",
                        new JSONObject().put("text", text).put("source",
                                method.toUpperCase(Locale.ROOT)).put("idempotencyKey", idem),
                        new CallbackDispatcher(this, 10));
            } catch (Exception error) {
                // Only a failure while building or sending the text request unlocks the screen
                // here; both paths hand the result to CallbackDispatcher with selector 10.
                setBusy(false);
                binding.errorText.setText(R.string.request_failed);
            }
        }
    }

    /**
     * Requests analysis of the scanned code; does nothing when no code was scanned, and a null
     * servingAmount sends no eaten-amount note.
     */
    public final void analyzeBarcode(Double servingAmount) {
        if (scannedCode == null) return;
        setBusy(true);
        binding.errorText.setText("");
        try {
            JSONObject request = new JSONObject().put("code", scannedCode)
                    .put("idempotencyKey", UUID.randomUUID().toString());
            if (servingAmount != null) {
                // The note is built from the formatted amount, so 30.0 grams is written as 30.
                request.put("note", "Съедено " + formatNumber(servingAmount) + " г");
            }
            // Switching to barcode mode drops any photo, so resolveSource reports BARCODE and the
            // preview disappears.
            method = "barcode";
            photoUri = null;
            binding.photoPreview.setVisibility(View.GONE);
            NourishApi.getInstance(this).postRequest("/api/food/analyze-barcode", request,
                    new CallbackDispatcher(this, 10));
        } catch (Exception error) {
            setBusy(false);
            binding.errorText.setText(R.string.request_failed);
        }
    }

    public final void startScan() {
        // Barcode formats accepted by the scanner, combined as bit flags.
        int[] formats = {64, 512, 1024, 256, 16, 1, 128};
        // The start value and the array entries are combined with bitwise OR into a single format
        // mask passed to the scanner options.
        int mask = 32;
        for (int format : formats) mask |= format;
        GmsBarcodeScannerOptions options = new GmsBarcodeScannerOptions.Builder().setBarcodeFormats(mask).enableAutoZoom().build();
        binding.errorText.setText("");
        try {
            // Success and failure listeners run on the main thread; a failure to
            // start the scan is reported as scan unavailable.
            Task<com.google.mlkit.vision.barcode.common.Barcode> task = GmsBarcodeScanning.getClient(this, options).startScan();
            AddFoodCallback onScanned = new AddFoodCallback(this, 4);
            Executor executor = TaskExecutors.MAIN_THREAD;
            task.addOnSuccessListener(executor, onScanned);
            task.addOnFailureListener(executor, new AddFoodCallback(this, 5));
        } catch (Exception error) {
            binding.errorText.setText(R.string.scan_unavailable);
        }
    }

    /**
     * Rebuilds the editable form from a result object; this is the single entry point every input
     * path uses to show a draft.
     */
    public final void showDraft(JSONObject result) {
        binding.portionButton.setVisibility(View.GONE);
        rows.clear();
        binding.itemList.removeAllViews();

        binding.titleInput.setText(result.optString("title", getString(R.string.food_default_title)));
        binding.titleInput.setVisibility(View.VISIBLE);
        binding.mealTypeSpinner.setVisibility(View.VISIBLE);
        // A missing meal type selects SNACK, while an unknown value gives index -1, which the max
        // clamps to 0, breakfast.
        String mealType = result.optString("mealType", "SNACK");
        int position = Arrays.asList(MEAL_TYPES).indexOf(mealType);
        binding.mealTypeSpinner.setSelection(Math.max(0, position));

        binding.estimatedText.setVisibility(result.optBoolean("estimated")
                ? View.VISIBLE : View.GONE);

        JSONArray items = result.optJSONArray("items");
        // Items are optional, and null entries in the array are skipped inside addRow.
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                addRow(items.optJSONObject(i));
            }
        }

        binding.totalText.setVisibility(View.VISIBLE);
        binding.totalText.setText(formatTotal(result.optJSONObject("total")));
        boolean aiEnabled = NourishApi.getInstance(this).isAiEnabled();
        // Correction controls appear only when AI is enabled; adding items and saving are always
        // offered.
        binding.correctionInput.setVisibility(aiEnabled ? View.VISIBLE : View.GONE);
        binding.correctButton.setVisibility(aiEnabled ? View.VISIBLE : View.GONE);
        binding.addItemButton.setVisibility(View.VISIBLE);
        binding.saveButton.setVisibility(View.VISIBLE);
        MotionAnimations.animateChildrenIn(binding.itemList);
        MotionAnimations.pulseView(binding.totalText);
    }

    /**
     * Creates one editable row from an item and links it to a holder that keeps the item object as
     * the basis for scaling.
     */
    public final void addRow(JSONObject item) {
        if (item == null) return;
        ItemAnalysisFoodBinding row = ItemAnalysisFoodBinding.inflate(getLayoutInflater(),
                binding.itemList, false);
        row.nameInput.setText(item.optString("name"));
        row.amountInput.setText(formatNumber(item.optDouble("amount")));
        row.unitInput.setText(item.optString("unit"));
        row.calorieInput.setText(formatNumber(item.optDouble("calories")));
        row.proteinInput.setText(formatNumber(item.optDouble("protein")));
        row.carbsInput.setText(formatNumber(item.optDouble("carbs")));
        row.fatInput.setText(formatNumber(item.optDouble("fat")));
        // Confidence defaults to MEDIUM when the item has none, and recalculateTotals writes it
        // back for unedited rows.
        FoodItemHolder holder = new FoodItemHolder(row, item, item.optString("confidence", "MEDIUM"));
        rows.add(holder);
        // Leaving the amount field triggers the focus listener bound to this holder.
        row.amountInput.setOnFocusChangeListener(new AddFoodFocusListener(this, holder));
        binding.itemList.addView(row.getRoot());
    }

    /** Adds a catalogue/history item to the editable list, or starts a new draft with it when there is none yet. */
    public final void addFoodItem(JSONObject food, String title) {
        try {
            // A new draft is started when there is none, it has no items, or it is only the blank
            // manual placeholder, so a chosen food replaces the placeholder instead of joining it.
            if (analysis == null || analysis.optJSONArray("items") == null || isBlankManualDraft()) {
                int hour = LocalTime.now().getHour();
                JSONObject draft = new JSONObject()
                    .put("title", title).put("mealType", MEAL_TYPES[Math.max(0,
                        Math.min(3, hour < 11 ? 0 : hour < 16
                            ? 1 : hour < 22 ? 2 : 3))])
                    .put("estimated", false).put("items", new JSONArray().put(food))
                    .put("total", new JSONObject().put("calories", food.optDouble("calories", 0))
                        .put("protein", food.optDouble("protein", 0)).put("carbs", food.optDouble("carbs", 0))
                        .put("fat", food.optDouble("fat", 0)));
                // The frequent method maps to MANUAL in resolveSource, and scan and last-result
                // state are cleared so the summary does not describe another food.
                method = "frequent"; scannedCode = null; scannedProduct = null; lastResult = null; analysis = draft;
                showDraft(draft); binding.manualButton.setVisibility(View.GONE); binding.manualOnlyHint.setVisibility(View.GONE);
            } else {
                // With an existing draft the food is appended and totals are recomputed; a failure
                // there leaves the new row in place with the previous total text.
                addRow(food);
                try {
                    recalculateTotals();
                } catch (Exception ignored) {
                }
            }
            binding.errorText.setText("");
            DoseSchedule.hideKeyboard(binding.getRoot());
            // Posted to run after the new row has been laid out.
            binding.itemList.post(new AddFoodActionRunnable(this, 1));
        } catch (Exception error) {
            binding.errorText.setText(R.string.request_failed);
        }
    }

    /** True when the manual draft holds only placeholder rows with no energy or macros. */
    public final boolean isBlankManualDraft() {
        // Only a manual draft with at least one row can be blank; every row must keep the default
        // food name with energy and macros empty or exactly 0.
        if (!"manual".equals(method) || rows.isEmpty()) return false;
        for (FoodItemHolder row : rows) {
            ItemAnalysisFoodBinding b = row.binding;
            if (!getString(R.string.food).equals(String.valueOf(b.nameInput.getText()).trim())) return false;
            for (EditText f : new EditText[]{b.calorieInput, b.proteinInput, b.carbsInput, b.fatInput}) {
                String text = String.valueOf(f.getText()).trim();
                // Only the literal text 0 counts as zero, so a value such as 0.0 makes the draft
                // count as real.
                if (!text.isEmpty() && !text.equals("0")) return false;
            }
        }
        return true;
    }

    public final void addRememberedItem(JSONObject remembered) {
        try {
            JSONObject remembered_stored_item = remembered.optJSONObject("item");
            // A deep copy through a string round trip, so removing id and adding the remembered
            // flag never change the remembered object.
            JSONObject item = new JSONObject(remembered_stored_item.toString());
            item.remove("id"); item.put("remembered", true);
            // The remembered entry's name becomes the draft title when a new draft is started; a
            // missing item throws and shows the generic error.
            addFoodItem(item, remembered.optString("name"));
        } catch (Exception error) {
            binding.errorText.setText(R.string.request_failed);
        }
    }

    /**
     * Applies amount scaling to every row, then rebuilds analysis items and totals from the
     * visible field text; analysis must already be set.
     */
    public final void recalculateTotals() throws JSONException {
        // Scaling runs first, so an amount edit updates the macro fields before they are read, and
        // row.food is already the scaled item for the comparison below.
        for (FoodItemHolder row : rows) scaleRow(row);
        JSONArray editedItems = new JSONArray();
        double calories = 0;
        double protein = 0;
        double carbs = 0;
        double fat = 0;
        for (FoodItemHolder row : rows) {
            ItemAnalysisFoodBinding b = row.binding;
            JSONObject previous = row.food;
            String name = b.nameInput.getText().toString();
            double amount = parseAmount(b.amountInput.getText().toString());
            String unit = b.unitInput.getText().toString();
            double rowCalories = parseAmount(b.calorieInput.getText().toString());
            double rowProtein = parseAmount(b.proteinInput.getText().toString());
            double rowCarbs = parseAmount(b.carbsInput.getText().toString());
            double rowFat = parseAmount(b.fatInput.getText().toString());
            // The previous item is copied so extra fields such as source data carry over without
            // altering the holder's own object.
            JSONObject item = previous == null ? new JSONObject() : new JSONObject(previous.toString());
            // Any difference in trimmed name or unit, or in amount or any nutrient, marks the row
            // as user-edited; a row without a previous item always counts as edited.
            boolean edited = previous == null || !Objects.equals(previous.optString("name").trim(),
                    name == null ? "" : name.trim()) || !Objects.equals(previous.optString("unit").trim(),
                    unit == null ? "" : unit.trim()) || NutritionUtils.differs(previous.optDouble("amount"), amount)
                    || NutritionUtils.differs(previous.optDouble("calories"), rowCalories)
                    || NutritionUtils.differs(previous.optDouble("protein"), rowProtein)
                    || NutritionUtils.differs(previous.optDouble("carbs"), rowCarbs)
                    || NutritionUtils.differs(previous.optDouble("fat"), rowFat);
            item.put("name", name).put("amount", amount).put("unit", unit)
                    .put("calories", rowCalories).put("protein", rowProtein)
                    .put("carbs", rowCarbs).put("fat", rowFat).put("confidence", row.label);
            // Older items may carry servingWeight instead of servingWeightGrams.
            if (!item.has("servingWeightGrams") && item.has("servingWeight"))
                item.put("servingWeightGrams", item.opt("servingWeight"));
            // Edited rows lose their source and nutrient detail, including the serving weight just
            // copied, and become LOW confidence with manual nutrition flagged as estimated.
            if (edited) {
                for (String obsolete : new String[]{"sourceCode", "sourceName", "sourceId",
                        "matchedFood", "dataRetrievedAt", "servingWeightGrams", "servingWeight",
                        "nutrients"})
                    item.remove(obsolete);
                item.put("confidence", "LOW").put("estimatedFields", new JSONArray().put("manual_nutrition"));
            }
            editedItems.put(item);
            // Totals sum the values just written, e.g. rows of 120 and 80 kcal give 200.
            calories += item.getDouble("calories");
            protein += item.getDouble("protein");
            carbs += item.getDouble("carbs");
            fat += item.getDouble("fat");
        }

        // The spinner position is clamped to 0 to 3 so it always indexes MEAL_TYPES.
        int mealType = Math.max(0, Math.min(binding.mealTypeSpinner.getSelectedItemPosition(), 3));
        analysis.put("title", binding.titleInput.getText().toString())
                .put("mealType", MEAL_TYPES[mealType])
                .put("items", editedItems).put("total", new JSONObject()
                        .put("calories", calories).put("protein", protein)
                        .put("carbs", carbs).put("fat", fat));
        binding.totalText.setText(formatTotal(analysis.getJSONObject("total")));
    }

    public final String formatTotal(JSONObject total) {
        // A missing total gives empty text instead of a formatting error.
        if (total == null) {
            return "";
        }
        return getString(R.string.meal_total,
                total.optDouble("calories"), total.optDouble("protein"),
                total.optDouble("carbs"), total.optDouble("fat"));
    }

    /**
     * Builds a plain text summary from the backend result: one block per analysed food, separated
     * by blank lines, followed by the non-INFO warnings.
     */
    public final void showNutritionSummary(JSONObject result) {
        StringBuilder lines = new StringBuilder();
        JSONArray foods = result.optJSONArray("foods");
        for (int i = 0; foods != null && i < foods.length(); i++) {
            JSONObject analyzed = foods.optJSONObject(i);
            if (analyzed == null) continue;
            JSONObject note = analyzed.optJSONObject("serving");
            if (lines.length() > 0) lines.append("\n\n");
            lines.append(analyzed.optString("productName"));
            // The brand is added only when present and not JSON null.
            if (!analyzed.isNull("brand")) lines.append(" · ").append(analyzed.optString("brand"));
            // Serving, per 100 g, package and consumed lines appear only when a serving object
            // exists; the serving and package lines also need their gram weights.
            if (note != null) {
                if (!note.isNull("servingGrams")) {
                    lines.append('\n').append(getString(R.string.basis_serving)).append(": ")
                            .append(formatServing(analyzed.optJSONObject("perServing")))
                            .append(" (").append(formatNumber(note.optDouble("servingGrams"))).append(" г)");
                }
                lines.append('\n').append(getString(R.string.basis_100g)).append(": ")
                        .append(formatServing(analyzed.optJSONObject("per100g")));
                if (!note.isNull("packageWeightGrams")) {
                    lines.append('\n').append(getString(R.string.basis_package)).append(": ")
                            .append(formatServing(analyzed.optJSONObject("perPackage")))
                            .append(" (").append(formatNumber(note.optDouble("packageWeightGrams"))).append(" г)");
                }
                lines.append('\n').append(getString(R.string.basis_consumed)).append(": ")
                        .append(formatServing(analyzed.optJSONObject("consumed")));
            }
            // Only EXACT counts as exact; any other or missing certainty is shown as estimated.
            lines.append('\n').append(getString("EXACT".equals(
                    analyzed.optString("nutritionCertainty")) ? R.string.certainty_exact : R.string.certainty_estimated));
            JSONObject consumed = analyzed.optJSONObject("consumed");
            JSONArray additionalFacts = consumed == null ? null : consumed.optJSONArray("nutrients");
            String facts;
            if (additionalFacts == null) {
                facts = "";
            } else {
                StringBuilder extra = new StringBuilder();
                for (int n = 0; n < additionalFacts.length(); n++) {
                    JSONObject nutrient = additionalFacts.optJSONObject(n);
                    if (nutrient == null || nutrient.isNull("amount")) continue;
                    String code = nutrient.optString("code");
                    // Energy and the macros are not repeated among the extra facts.
                    if (code.equals("ENERGY") || code.equals("PROTEIN") || code.equals("TOTAL_FAT")
                            || code.equals("CARBOHYDRATE")) continue;
                    String label = LanguageUtils.nutrientName(this, nutrient);
                    if (extra.length() > 0) extra.append(" · ");
                    extra.append(label).append(' ').append(formatNumber(nutrient.optDouble("amount")))
                            .append(' ').append(nutrient.optString("unit"));
                    // A trailing ≈ marks nutrients whose certainty is ESTIMATED.
                    if ("ESTIMATED".equals(nutrient.optString("certainty"))) extra.append('≈');
                }
                facts = extra.toString();
            }
            if (!facts.isEmpty()) lines.append('\n').append(facts);
        }
        JSONArray warnings = result.optJSONArray("warnings");
        for (int i = 0; warnings != null && i < warnings.length(); i++) {
            JSONObject warning = warnings.optJSONObject(i);
            // INFO warnings are left out; all other severities are appended with a warning sign.
            if (warning == null || "INFO".equals(warning.optString("severity"))) continue;
            lines.append("\n\n⚠ ").append(warning.optString("message"));
        }
        binding.analysisSummary.setText(lines.toString());
        // The summary view is hidden when there was nothing to show.
        binding.analysisSummary.setVisibility(lines.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public final String formatServing(JSONObject nutrition) {
        // Missing nutrition or calories show as a dash; e.g. 250 calories show as 250 followed by
        // the kcal unit.
        return nutrition == null || nutrition.isNull("calories") ? "—"
                : formatNumber(nutrition.optDouble("calories")) + ' ' + getString(R.string.kcal);
    }

    public final String resolveSource() {
        // Checked in priority order: barcode, then manual or frequent, then any attached photo,
        // then voice, and otherwise text; e.g. voice mode with a photo attached reports IMAGE_AI
        // or LABEL_AI.
        if ("barcode".equals(method)) return "BARCODE";
        if ("manual".equals(method) || "frequent".equals(method)) return "MANUAL";
        if (photoUri != null) return binding.labelCheck.isChecked() ? "LABEL_AI" : "IMAGE_AI";
        return "voice".equals(method) ? "VOICE_AI" : "TEXT_AI";
    }

    /**
     * Locks or unlocks every action button at once, so requests cannot overlap while one is
     * running.
     */
    public final void setBusy(boolean busy) {
        binding.progress.setVisibility(busy ? View.VISIBLE : View.GONE);
        binding.analyzeButton.setEnabled(!busy);
        binding.correctButton.setEnabled(!busy);
        binding.saveButton.setEnabled(!busy);
        binding.voiceButton.setEnabled(!busy);
        binding.galleryButton.setEnabled(!busy);
        binding.cameraButton.setEnabled(!busy);
        binding.scanButton.setEnabled(!busy);
        binding.portionButton.setEnabled(!busy);
        binding.voiceRuButton.setEnabled(!busy);
        binding.voiceEnButton.setEnabled(!busy);
    }
}
