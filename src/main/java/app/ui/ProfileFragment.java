/*
 * Builds the profile screen with its spinners, equipment chips, appearance, text-size and push
 * controls, routes most buttons to a ProfileClickHandler by numeric code, then requests push
 * status and the profile from the API. Form contents survive recreation as a Bundle draft keyed by
 * view id and tagged with the session's hashed token. Weights are shown in KG or LB per weightUnit
 * but parsed back to kilograms, and the parse helpers throw an IllegalArgumentException with a
 * localized message. The scene card is rebuilt from each status response and re-polled every six
 * seconds while pictures are pending.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.nourish.LoginActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentProfileBinding;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Iterator;
import java.util.Locale;

import api.NourishApi;
import app.callbacks.EdgeToEdgeHelper;
import app.chart.MotionAnimations;
import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.healthdata.internal.DisplayPreferences;
import app.layout.ActionRow;
import app.listeners.ButtonClickListener;
import app.listeners.DialogChoiceListener;
import app.listeners.ToggleChangeListener;
import app.parcel.DeviceRegisterCallback;
import app.update.PushRegistrar;
import app.theme.ThemeController;
import app.training.ToggleCheckedListener;
import app.training.ValueChangeConsumer;
import app.views.ViewFactory;
import app.training.SpinnerSelectionListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Spinner positions index these arrays through selectedValue and selectSpinnerValue, so each
     * array's order must match the label resource set on its spinner; for example, position 2 of
     * the language spinner stores ES.
     */
    public static final String[] LANGUAGES = {"EN", "RU", "ES", "ZH", "AR", "HI"};
    public static final String[] WEIGHT_UNITS = {"KG", "LB"};
    /**
     * Position 0 stores an empty string, and selectSpinnerValue also falls back to position 0 for
     * any unmatched value, so an unknown sex value shows the first label.
     */
    public static final String[] SEX_OPTIONS = {"", "FEMALE", "MALE", "OTHER"};
    public static final String[] ACTIVITY_LEVELS = {"SEDENTARY", "LIGHT", "MODERATE", "ACTIVE", "VERY_ACTIVE"};
    public static final String[] GOALS = {"LOSE", "MAINTAIN", "GAIN"};
    public static final String[] FITNESS_LEVELS = {"BEGINNER", "INTERMEDIATE", "ADVANCED"};
    public static final String[] TRAINING_PLACES = {"HOME", "OUTDOOR", "GYM", "BOTH"};
    // Fixed keys are stored; labels are localized per app language.
    public static final String[] EQUIPMENT_KEYS = {"PULL_UP_BAR", "DIP_BARS", "DUMBBELLS", "BANDS", "KETTLEBELL", "BENCH"};
    /**
     * Parallel to EQUIPMENT_KEYS: index i of both arrays describes the same chip, so the two must
     * keep the same length and order.
     */
    public static final int[] EQUIPMENT_LABEL_IDS = {
        R.string.equipment_pull_up_bar, R.string.equipment_dip_bars, R.string.equipment_dumbbell,
        R.string.equipment_band, R.string.equipment_kettlebell, R.string.equipment_bench
    };

    /**
     * Null once onDestroyView runs; methods that touch views directly, such as getEquipmentCsv,
     * setEquipment and renderSceneCard, need a live view.
     */
    public FragmentProfileBinding binding;
    /**
     * Holds the loaded profile, grown key by key through mergeProfile; while it is null,
     * onSaveInstanceState writes no draft.
     */
    public JSONObject profileJson;
    /**
     * Restored from the saved-state key profile.formDraft; it carries owner, weightUnit, equipment
     * and the per-view text and select entries.
     */
    public Bundle formDraft;
    /**
     * Unit the weight fields are shown in; parseWeightKg and formatWeight convert through it, so
     * it must change together with the field contents.
     */
    public String weightUnit = "KG";
    public boolean sceneLoaded;
    public boolean loggingOut;
    /**
     * Created lazily on the main looper by renderSceneCard and used only to schedule the scene
     * poll.
     */
    public Handler handler;
    public PushRegistrar pushRegistrar;

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentProfileBinding.inflate(inflater, container, false);
        // A fresh start has no saved state and therefore no draft.
        formDraft = savedInstanceState == null ? null : savedInstanceState.getBundle("profile.formDraft");
        int[] appearanceLabels = {R.string.appearance_light, R.string.appearance_dark, R.string.appearance_system};
        String[] appearanceStored = {"light", "dark", "system"};
        // ThemeController.getTheme must return one of the three stored keys, because the index
        // picks the label; for example, "dark" gives 1 and the dark label.
        int appearanceIndex = java.util.Arrays.asList(appearanceStored).indexOf(ThemeController.getTheme(requireContext()));
        binding.appearanceButton.setText(getString(R.string.appearance_title) + " · " + getString(appearanceLabels[appearanceIndex]));
        binding.appearanceButton.setOnClickListener(new AppearancePickListener(this, appearanceLabels, appearanceIndex, appearanceStored));
        ActionRow.arrange((LinearLayout) binding.saveButton.getParent());
        EdgeToEdgeHelper.applyInsets(binding.profileRoot);
        MotionAnimations.animateGroupIn(binding.profileRoot);
        setSpinnerLabels(binding.languageSpinner, R.array.language_labels);
        setSpinnerLabels(binding.weightUnitSpinner, R.array.weight_unit_labels);
        setSpinnerLabels(binding.sexSpinner, R.array.sex_labels);
        setSpinnerLabels(binding.activitySpinner, R.array.activity_labels);
        setSpinnerLabels(binding.goalSpinner, R.array.goal_labels);
        setSpinnerLabels(binding.fitnessLevelSpinner, R.array.fitness_level_labels);
        setSpinnerLabels(binding.trainingPlaceSpinner, R.array.training_place_labels);
        binding.weightUnitSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(new int[]{0}, new ValueChangeConsumer(this, 1)));
        // These buttons share one handler class and are told apart by the code passed with the
        // fragment; across this method the codes 0 to 9 are each used once.
        binding.saveButton.setOnClickListener(new ProfileClickHandler(this, 2));
        binding.logoutButton.setOnClickListener(new ProfileClickHandler(this, 3));
        binding.deleteAccountButton.setOnClickListener(new ProfileClickHandler(this, 4));
        binding.changePasswordButton.setOnClickListener(new ProfileClickHandler(this, 5));
        binding.connectAiButton.setOnClickListener(new ProfileClickHandler(this, 6));
        binding.welcomeAgainButton.setOnClickListener(new ProfileClickHandler(this, 7));
        // Display size is a three-way choice; the highlighted button is the active setting.
        String display = DisplayPreferences.getDisplayFormat(requireContext());
        // Any stored format other than xl or lg, including none, selects the medium button.
        binding.textSizeGroup.check("xl".equals(display) ? R.id.textSizeXl
                : "lg".equals(display) ? R.id.textSizeLg : R.id.textSizeMd);
        binding.textSizeGroup.addOnButtonCheckedListener(new ToggleChangeListener(this, 1));
        binding.remindersButton.setOnClickListener(new ProfileClickHandler(this, 8));
        binding.aiRequestsButton.setOnClickListener(new ProfileClickHandler(this, 9));
        // NONE matches no key, so the chips are built with nothing checked.
        setEquipment("NONE");
        pushRegistrar = new PushRegistrar(requireContext());
        binding.testPushButton.setOnClickListener(new ProfileClickHandler(this, 0));
        binding.pushSwitch.setOnCheckedChangeListener(new ToggleCheckedListener(this, 1));
        binding.versionText.setText(getString(R.string.installed_version,
                "1.29.0"));
        binding.updateButton.setOnClickListener(new ProfileClickHandler(this, 1));
        // Both requests go out before the root view is returned, and their results come back
        // through the callbacks, coded 1 and 0.
        NourishApi.getInstance(requireContext()).getRequest(new PushStatusCallback(this, 1), "/api/push/status");
        NourishApi.getInstance(requireContext()).getRequest(new ProfileLoadCallback(this, 0), "/api/users/me");
        return binding.getRoot();
    }

    /**
     * Scenes are requested on every call. loadScenes repeats the isAdded() check itself, so it is
     * harmless even when isAdded() is false.
     */
    @Override public final void onResume() {
        super.onResume();
        loadScenes();
        // requireContext throws when the fragment is detached, so the AI plan request is only made
        // while it is added.
        if (isAdded()) NourishApi.getInstance(requireContext()).getRequest(new PlanInfoCallback(this, 0), "/api/users/me/ai");
    }

    /**
     * Drops the binding so the destroyed view hierarchy is not held; later code must check binding
     * for null before using it.
     */
    @Override public final void onDestroyView() { super.onDestroyView(); binding = null; }

    @Override public final void onSaveInstanceState(Bundle outState) {
        // No draft is written before the profile exists or after the view is gone.
        if (binding != null && profileJson != null) {
            Bundle draft = new Bundle();
            saveFormState(binding.getRoot(), draft);
            // The draft is tagged with the current session's hashed token as owner, which lets a
            // draft be matched to the account that wrote it.
            draft.putString("owner", NourishApi.getInstance(requireContext()).getHashedToken());
            draft.putString("weightUnit", weightUnit);
            draft.putString("equipment", getEquipmentCsv());
            outState.putBundle("profile.formDraft", draft);
        }
    }

    /**
     * Walks the tree depth-first and restores only the views whose text:<id> or select:<id> key is
     * present; everything else is left as it is.
     */
    public static void restoreFormState(View view, Bundle state) {
        String textKey = "text:" + view.getId();
        String selectKey = "select:" + view.getId();
        if (view instanceof EditText && state.containsKey(textKey)) {
            ((EditText) view).setText(state.getString(textKey));
        } else if (view instanceof Spinner && state.containsKey(selectKey)) {
            ((Spinner) view).setSelection(state.getInt(selectKey));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                restoreFormState(group.getChildAt(i), state);
            }
        }
    }

    /**
     * Depth-first walk keyed by view id; views without an id are skipped, and two views with the
     * same id share a key, so the one visited last wins.
     */
    public static void saveFormState(View view, Bundle state) {
        // Password fields are never written into the draft.
        if (view instanceof EditText && view.getId() != View.NO_ID
                && (((EditText) view).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
            state.putString("text:" + view.getId(), ((EditText) view).getText().toString());
        } else if (view instanceof Spinner && view.getId() != View.NO_ID) {
            state.putInt("select:" + view.getId(), ((Spinner) view).getSelectedItemPosition());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                saveFormState(group.getChildAt(i), state);
            }
        }
    }

    /**
     * Shallow merge: each top-level key of values replaces the same key, nested objects included.
     * For example, {a:1,b:2} merged with {b:3} gives {a:1,b:3}.
     */
    public static void mergeProfile(ProfileFragment fragment, JSONObject values) {
        if (fragment.profileJson == null) fragment.profileJson = new JSONObject();
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A put that throws, for instance on a non-finite number, skips only that key.
            try { fragment.profileJson.put(key, values.opt(key)); } catch (Exception ignored) {}
        }
    }

    public static void showToast(ProfileFragment fragment, String message) {
        // When the fragment is detached the message is silently dropped rather than raising an
        // error.
        if (fragment.isAdded()) Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the card from scratch on every call, so it can be run again on each new status
     * without leaving duplicate views.
     */
    public static void renderSceneCard(ProfileFragment fragment, JSONObject status) {
        Context context = fragment.requireContext();
        ViewGroup card = fragment.binding.sceneCard;
        card.removeAllViews();
        card.addView(ViewFactory.createText(context, fragment.getString(R.string.scene_intro), 13,
                R.color.text_secondary, false));
        // A missing mode counts as LIBRARY.
        String mode = status.optString("mode", "LIBRARY");
        JSONArray photos = status.optJSONArray("own");
        int savedCount = photos == null ? 0 : photos.length();
        int drawn = 0; int pending = 0;
        for (int i = 0; i < savedCount; i++) {
            // Only DONE and PENDING are counted separately; other statuses count toward savedCount
            // alone. For example, DONE, PENDING and FAILED give drawn 1, pending 1 and savedCount
            // 3.
            String photoStatus = photos.optJSONObject(i).optString("status");
            if ("DONE".equals(photoStatus)) drawn++; else if ("PENDING".equals(photoStatus)) pending++;
        }
        // One source at a time: a RadioGroup allows a single active choice.
        String[][] modes = {
            {"OWN", fragment.getString(R.string.scene_own), fragment.getString(R.string.scene_own_text)},
            {"LIBRARY", fragment.getString(R.string.scene_library), fragment.getString(R.string.scene_library_text)},
            {"CALM", fragment.getString(R.string.scene_calm), fragment.getString(R.string.scene_calm_text)}};
        RadioGroup modeGroup = new RadioGroup(context);
        for (String[] m : modes) {
            RadioButton option = new RadioButton(context);
            // The title goes on the first line and the description on the second; the grey span
            // starts at title length plus 1 so the newline is skipped.
            String label = m[1] + "\n" + m[2];
            SpannableString spannableString = new SpannableString(label);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, m[1].length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_secondary)), m[1].length() + 1, spannableString.length(), 0);
            option.setText(spannableString);
            // The tag keeps the stored mode key, so the choice can be read back without depending
            // on the localized label.
            option.setTag(m[0]);
            // RadioGroup tracks its checked child by id, so each option needs its own id for
            // single selection to work.
            option.setId(View.generateViewId());
            option.setPadding(0, ViewFactory.dp(context, 8), 0, ViewFactory.dp(context, 8));
            modeGroup.addView(option);
            // The check happens before the listener is attached below, so showing the current mode
            // does not fire a change. A mode matching no option leaves every button unchecked.
            if (m[0].equals(mode)) option.setChecked(true);
        }
        modeGroup.setOnCheckedChangeListener(new ModeCheckedListener(fragment, drawn, status, context));
        card.addView(modeGroup);
        if (savedCount > 0) {
            // While any picture is pending the text shows drawn against total, for example 1 and
            // 3; otherwise only the drawn count is shown.
            card.addView(ViewFactory.createText(context, pending > 0
                    ? fragment.getString(R.string.scene_drawing, drawn, savedCount)
                    : fragment.getString(R.string.scene_ready, drawn), 14, R.color.text_primary, true));
        }
        MaterialButton create = new MaterialButton(context, null, R.attr.materialButtonOutlinedStyle);
        create.setText(savedCount > 0 ? R.string.scene_remake : R.string.scene_make);
        create.setOnClickListener(new ButtonClickListener(9, fragment, status));
        card.addView(create);
        if (savedCount > 0) {
            MaterialButton delete = new MaterialButton(context, null, R.attr.borderlessButtonStyle);
            delete.setText(R.string.scene_delete);
            delete.setOnClickListener(new ButtonClickListener(10, fragment, context));
            card.addView(delete);
        }
        card.addView(ViewFactory.createText(context, fragment.getString(R.string.scene_privacy), 12,
                R.color.text_muted, false));
        if (fragment.handler == null) fragment.handler = new Handler(Looper.getMainLooper());
        // Clearing earlier callbacks first means repeated renders never stack polls: at most one
        // delayed task is queued at a time.
        fragment.handler.removeCallbacksAndMessages(null);
        // Poll again while pictures are still being drawn.
        if (pending > 0) fragment.handler.postDelayed(new androidx.activity.PostedAction(fragment, 21), 6000);
    }

    /**
     * Input is masked, the hint is a string resource id, and the length filter caps entry at 72
     * characters.
     */
    public static EditText passwordField(int hint, Context context, String autofillHint) {
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setHint(hint);
        field.setAutofillHints(autofillHint);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(72)});
        return field;
    }

    // Sends the cached push token, if any, before signing out.
    public final void logout() {
        Context appContext = requireContext().getApplicationContext();
        // Reads the push token cached in the donekind.push preferences.
        String token = appContext.getApplicationContext().getSharedPreferences("donekind.push", Context.MODE_PRIVATE)
                .getString("last_fcm_token", null);
        // The null check must come first because isBlank would fail on null. The device post is
        // not awaited, so finishLogout runs right after it whether or not the post succeeds.
        if (token != null && !isBlank(token) && NourishApi.getInstance(appContext).isSignedIn()) {
            try {
                JSONObject device = new JSONObject().put("token", token).put("platform", "ANDROID")
                        .put("appVersion", "1.29.0");
                NourishApi.getInstance(appContext).postRequest("/api/push/devices", device, new DeviceRegisterCallback(appContext, 2));
            } catch (Exception ignored) {}
        }
        finishLogout();
    }

    /**
     * NEW_TASK with CLEAR_TASK removes the existing activities, so Back cannot return to the
     * signed-in screens after signOut.
     */
    public final void finishLogout() {
        NourishApi.getInstance(requireContext().getApplicationContext()).signOut();
        startActivity(new Intent(requireContext(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        requireActivity().finish();
    }

    public final void loadScenes() {
        if (!isAdded()) return;
        // Uses the same callback class as the profile request, with code 1 instead of 0 to mark
        // the scene response.
        NourishApi.getInstance(requireContext()).getRequest(new ProfileLoadCallback(this, 1), "/api/scenes");
    }

    public final void openLink(String url) {
        // Only https links are opened; anything else, or a device with no app for the link, is
        // silently ignored.
        if (!url.startsWith("https://")) return;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {}
    }

    public static String selectedValue(Spinner spinner, String[] values) {
        // Clamps the position into the array: INVALID_POSITION (-1) gives index 0, and position 7
        // with three values gives index 2.
        return values[Math.max(0, Math.min(spinner.getSelectedItemPosition(), values.length - 1))];
    }

    // An unparsable value is left exactly as typed.
    public final void convertWeightField(TextInputEditText field, String fromUnit, String toUnit) {
        String raw = readText(field);
        if (isBlank(raw)) return;
        try {
            double value;
            // The invalidInput thrown here is caught by the outer catch, which leaves the field
            // unchanged.
            try { value = Double.parseDouble(raw.replace(',', '.')); } catch (Exception ignored) { throw invalidInput(); }
            if ("KG".equals(fromUnit) && "LB".equals(toUnit)) value *= 2.2046226218;
            else if ("LB".equals(fromUnit) && "KG".equals(toUnit)) value /= 2.2046226218;
            field.setText(String.format(Locale.getDefault(), "%.1f", value));
        } catch (Exception ignored) {}
    }

    /**
     * Blank returns null. The shown value must lie between 1 and 1200 in the display unit, and the
     * result must lie between 20 and 500 kg; for example, 300 LB gives 136.1 kg and passes, while
     * 1200 LB gives 544.3 kg and throws.
     */
    public final Double parseWeightKg(TextInputEditText field) {
        Double displayed = parseNumber(field, 1, 1200);
        if (displayed == null) return null;
        double kilograms = "LB".equals(weightUnit) ? displayed / 2.2046226218 : displayed;
        if (kilograms < 20 || kilograms > 500) throw invalidInput();
        return kilograms;
    }

    public final String formatWeight(JSONObject source, String key) {
        // isNull is also true for a missing key, so both give an empty field. For example, 80 kg
        // shows as 176.4 when the unit is LB.
        if (source.isNull(key)) return "";
        double kilograms = source.optDouble(key);
        double displayed = "LB".equals(weightUnit) ? kilograms * 2.2046226218 : kilograms;
        return String.format(Locale.getDefault(), "%.1f", displayed);
    }

    /**
     * Whole numbers print without decimals; other values get two decimals with trailing zeros
     * trimmed, using ROOT so the mark is always a dot. For example, 1.5 gives 1.5 and 1.999 rounds
     * to 2.00 and then trims to 2.
     */
    public static String formatNumber(JSONObject source, String key) {
        if (source.isNull(key)) return "";
        double value = source.optDouble(key);
        if (value == Math.rint(value)) return String.format(Locale.ROOT, "%.0f", value);
        return String.format(Locale.ROOT, "%.2f", value)
                .replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Does nothing once the view is destroyed.
     */
    public final void updateWeightHints() {
        if (binding == null) return;
        boolean pounds = "LB".equals(weightUnit);
        binding.currentWeightLayout.setHint(getString(pounds ? R.string.current_weight_lb : R.string.current_weight_kg));
        binding.targetWeightLayout.setHint(getString(pounds ? R.string.target_weight_lb : R.string.target_weight_kg));
    }

    /**
     * Blank means the field was left empty and returns null. parseDouble also accepts NaN and
     * Infinity, which the isFinite check rejects, as it does values outside minimum to maximum.
     */
    public final Double parseNumber(TextInputEditText field, double minimum, double maximum) {
        String raw = readText(field);
        if (isBlank(raw)) return null;
        double value;
        try { value = Double.parseDouble(raw.replace(',', '.')); } catch (Exception ignored) { throw invalidInput(); }
        if (!Double.isFinite(value) || value < minimum || value > maximum) throw invalidInput();
        return value;
    }

    /**
     * Unlike parseNumber, blank is not optional here: an empty string fails parseInt and throws. A
     * comma or decimal point is also rejected.
     */
    public final int parseIntField(TextInputEditText field, int minimum, int maximum) {
        String raw = readText(field);
        int value;
        try { value = Integer.parseInt(raw); } catch (Exception ignored) { throw invalidInput(); }
        if (value < minimum || value > maximum) throw invalidInput();
        return value;
    }

    public static String readText(TextInputEditText field) {
        // A null Editable is read as empty text.
        if (field.getText() == null) return "";
        return field.getText().toString().trim();
    }

    /**
     * Walks code points so that surrogate pairs are checked whole; an empty string counts as
     * blank. Character.isWhitespace is false for no-break spaces, so a field containing only those
     * is not blank.
     */
    private static boolean isBlank(String value) {
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) return false;
            i += Character.charCount(codePoint);
        }
        return true;
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw invalidInput().
     */
    public final IllegalArgumentException invalidInput() { return new IllegalArgumentException(getString(R.string.check_profile_values)); }

    /**
     * The labels come from a resource array whose order must match the matching stored-values
     * array.
     */
    public final void setSpinnerLabels(Spinner spinner, int labelsArray) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(requireContext(), labelsArray,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Matching is exact and case-sensitive; null or an unknown value selects position 0.
     */
    public static void selectSpinnerValue(Spinner spinner, String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) { spinner.setSelection(i); return; }
        }
        spinner.setSelection(0);
    }

    /**
     * Keys follow chip order, which is the order of EQUIPMENT_KEYS; for example, dumbbells and
     * bench checked give DUMBBELLS,BENCH, and nothing checked gives NONE.
     */
    public final String getEquipmentCsv() {
        java.util.List<String> selected = new java.util.ArrayList<>();
        for (int i = 0; i < binding.equipmentChips.getChildCount(); i++) {
            View child = binding.equipmentChips.getChildAt(i);
            if (child instanceof Chip && ((Chip) child).isChecked()) {
                selected.add((String) child.getTag());
            }
        }
        return selected.isEmpty() ? "NONE" : String.join(",", selected); // fixed keys, never localized labels
    }

    /**
     * Parts are trimmed and upper-cased in ROOT, so " dumbbells, bench" matches two chips; null is
     * treated as empty. The chips are rebuilt, so any earlier checked state is discarded.
     */
    public final void setEquipment(@Nullable String value) {
        java.util.Set<String> selected = new java.util.HashSet<>();
        for (String part : (value == null ? "" : value).split(",")) selected.add(part.trim().toUpperCase(Locale.ROOT));
        // Unknown stored values simply match no chip.
        binding.equipmentChips.removeAllViews();
        for (int i = 0; i < EQUIPMENT_KEYS.length; i++) {
            String label = getString(EQUIPMENT_LABEL_IDS[i]);
            // Capitalizes only the first character of the localized label.
            if (!label.isEmpty()) label = Character.toUpperCase(label.charAt(0)) + label.substring(1);
            Chip chip = new Chip(requireContext(), null);
            chip.setText(label);
            chip.setCheckable(true);
            chip.setChecked(selected.contains(EQUIPMENT_KEYS[i]));
            chip.setTag(EQUIPMENT_KEYS[i]);
            chip.setEnsureMinTouchTargetSize(true);
            binding.equipmentChips.addView(chip);
        }
    }

    /**
     * Shows one of three dialogs in order: a prompt to connect AI when no provider is listed, a
     * prompt to add a photo when no photo is listed, and otherwise a confirmation priced by the
     * first provider.
     */
    public final void showAiConnectDialog(JSONObject data) {
                Context context = requireContext();
                JSONArray providers = data.optJSONArray("providers");
                JSONArray photosList = data.optJSONArray("photos");
                if (providers == null || providers.length() == 0) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setMessage(R.string.scene_needs_key);
                    builder.setNegativeButton(R.string.cancel, new DialogClickListener(this, 1));
                    builder.setPositiveButton(R.string.ai_connect_button, new DialogChoiceListener(context, 3));
                    builder.show();
                    return;
                }
                if (photosList == null || photosList.length() == 0) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                    builder.setMessage(R.string.scene_needs_photo);
                    builder.setNegativeButton(R.string.cancel, new DialogClickListener(this, 2));
                    builder.setPositiveButton(R.string.open_body_goal, new SceneChoiceListener(this, context, 0));
                    builder.show();
                    return;
                }
                JSONObject provider = providers.optJSONObject(0);
                // Priced for four images.
                String estimate = String.format(Locale.getDefault(), "%.2f", provider.optDouble("perImageUsd") * 4.0);
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
                builder.setMessage(getString(R.string.scene_confirm, estimate));
                builder.setNegativeButton(R.string.cancel, new DialogClickListener(this, 3));
                // The save listener receives the photo list and the same first provider that was
                // used to build the estimate.
                builder.setPositiveButton(R.string.scene_make, new SceneSaveListener(this, photosList, provider, context));
                builder.show();
    }
}
