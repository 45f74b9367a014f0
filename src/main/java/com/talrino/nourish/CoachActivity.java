/*
 * Builds the coach screen: muscle-balance bars and weekly stats from analytics, a day
 * recommendation with collapsible evidence, an AI workout plan requested for a place, equipment
 * and variation, and a diary check-in form with optional voice input. Each network call copies the
 * current value of one or more counters (insightsCase, insightsRequest, planRequest, planCase,
 * diaryRequest) into its callback when the request is sent, and showDay, resetPlan, loadDiary and
 * onDestroy increment these counters. showDay is the central step: it rebuilds the day card,
 * resets or keeps the check-in form, reloads the diary and applies any plan restored from saved
 * state. onSaveInstanceState writes the plan and diary draft, and onCreate reads them back only
 * when the saved owner token matches the current one. isStale is the guard against acting after
 * the activity has finished or the signed-in token has changed.
 */
package com.talrino.nourish;

import androidx.activity.EdgeToEdge;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.RepeatingRefresh;
import androidx.activity.result.ActivityResultLauncher;
import androidx.emoji2.text.ScreenTask;

import com.talrino.nourish.databinding.ActivityCoachBinding;
import com.google.android.material.button.MaterialButton;

import androidx.appcompat.app.AlertDialog;
import app.dispatch.RequestCallback;

import app.progress.InsightsCallback;

import tasks.TaskDispatcher;

import selection.SpinnerSelectionListener;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import app.listeners.SwitchTextWatcher;
import app.listeners.CheckInSpinnerListener;
import app.listeners.LanguageUtils;
import app.listeners.CoachClickHandler;
import app.listeners.SpeechInput;
import app.listeners.CoachRunnable;
import app.listeners.ModeClickListener;
import app.listeners.DetailsRunnable;
import app.listeners.CoachPlanCallback;
import app.listeners.ButtonClickListener;

import api.NourishApi;

import app.dispatch2.DispatchCallback;

import androidx.activity.result.contract.ActivityResultContracts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chart.BaseActivity;

import app.wear.pairing.ButtonFactory;

import app.internal.NotificationParams;

import app.healthdata.internal.AppUtils;

import app.callbacks.EdgeToEdgeHelper;

import app.chart.MotionAnimations;

import app.nourish.aiconnect.ToneColors;

/**
 * Screen state lives in public fields so that the listener and callback objects built with this
 * activity can read and change it.
 */
public class CoachActivity extends BaseActivity {
    /**
     * Order matters: onCreate copies exactly three place labels from resources and selects the
     * spinner entry at the index of place in this array.
     */
    public static final String[] PLACES = {"HOME", "OUTDOOR", "GYM"};
    /**
     * Nine equipment codes, paired by index with the nine entries of EQUIPMENT_LABELS; the default
     * equipment value "NONE" is not one of them.
     */
    public static final String[] EQUIPMENT = {"PULL_UP_BAR", "DIP_BARS", "DUMBBELLS", "BANDS",
            "KETTLEBELL", "BENCH", "BARBELL", "CABLE", "MACHINE"};
    public static final int[] EQUIPMENT_LABELS = {
            R.string.equipment_pull_up_bar, R.string.equipment_dip_bars,
            R.string.equipment_dumbbell, R.string.equipment_band,
            R.string.equipment_kettlebell, R.string.equipment_bench,
            R.string.equipment_barbell, R.string.equipment_cable,
            R.string.equipment_machine
    };

    public ActivityCoachBinding binding;
    public Spinner placeSpinner;
    public Spinner energySpinner;
    public Spinner sorenessSpinner;
    public Spinner phaseSpinner;
    public TextView voiceStatus;
    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * activity result API requires; toggleVoice launches it when microphone permission is missing.
     */
    public final ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new DispatchCallback(this, 2));
    /**
     * Main-thread handler; onPause removes refreshRunnable from it so the periodic refresh stops
     * while the screen is paused.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Started by a direct run() call in onResume.
     */
    public final RepeatingRefresh refreshRunnable = new RepeatingRefresh(this, 12);
    /**
     * Hashed account token captured in onCreate; isStale compares it against the live token, and
     * saved state is restored only when it matches the stored "diaryOwner".
     */
    public String ownerToken;
    /**
     * True once the user has changed the check-in form; while true, showDay keeps the form values
     * unless the form belongs to another day and no diary edit is pending.
     */
    public boolean checkInDirty;
    public boolean saving;
    /**
     * Diary entry being edited; only its id, version and date are kept across recreation, and the
     * cancel button is shown only while it is non-null.
     */
    public JSONObject diaryEdit;
    public String selectedDate;
    public EditText diaryInput;
    public MaterialButton cancelButton;
    public SpeechInput speechInput;
    /**
     * Bumped by clearDiary and used as the first element of draftKey, so clearing always yields a
     * new key even when the text is unchanged.
     */
    public int draftVersion;
    /**
     * Incremented on every loadDiary call and in onDestroy; each diary request captures the value
     * current at send time.
     */
    public int diaryRequest;
    public AlertDialog dialog;
    /**
     * Incremented by dismissDialog and resetPlan.
     */
    public int dialogGen;
    /**
     * Saved and restored with the draft; reset to empty by clearDiary.
     */
    public String diaryOriginal = "";
    /**
     * Date the check-in form currently belongs to; showDay compares it with the incoming day to
     * decide whether edits are kept.
     */
    public String formDate;
    public JSONObject currentDay;
    public boolean submitting;
    public boolean aiEnabled;
    public boolean planningBusy;
    public boolean planLoading;
    public JSONObject plan;
    /**
     * Plan restored from saved state, waiting for applyPendingPlan to show it once a matching day
     * has loaded.
     */
    public JSONObject reviewedPlan;
    public String planDate;
    public String planMode;
    public int planRequest;
    public int planCase;
    public int insightsRequest;
    public int insightsCase;
    public int insightsSeq;
    /**
     * Sent as the "variation" query parameter of the plan request; resetPlan sets it back to 0.
     */
    public int variation;
    public int loadRequestId;
    public boolean deleting;
    /**
     * Default place and equipment, used when no saved state exists or the saved values are absent.
     */
    public String place = "HOME";
    public String equipment = "NONE";
    public MaterialButton saveButton;
    public LinearLayout checkInFields;
    public MaterialButton interpretButton;
    public MaterialButton voiceButton;
    public MaterialButton equipmentButton;
    public LinearLayout historyBox;
    public MaterialButton chooseDayButton;

    /**
     * Draws one row per muscle group: a fixed-width label, a bar whose filled weight is sessions
     * divided by the highest session count, and the raw count. maxSessions starts at 1, so the
     * division never uses zero. Example: counts 3 and 6 give shares 0.5 and 1.0; a group with 0
     * sessions still gets fill weight 0.02 so a sliver is visible, and a full bar keeps rest
     * weight 0.001. Groups listed in "undertrainedGroups" use the other fill colour.
     */
    public static void showMuscleBalance(CoachActivity activity, JSONObject analytics) {
        LinearLayout box = activity.binding.balanceBox;
        box.removeAllViews();
        // The box is cleared before this check, so null analytics leaves it empty without the
        // no-data message.
        if (analytics == null) return;
        JSONArray balance = analytics.optJSONArray("muscleBalance");
        JSONArray undertrained = analytics.optJSONArray("undertrainedGroups");
        int maxSessions = 1;
        for (int i = 0; balance != null && i < balance.length(); i++) {
            maxSessions = Math.max(maxSessions, balance.optJSONObject(i).optInt("sessions"));
        }
        for (int i = 0; balance != null && i < balance.length(); i++) {
            JSONObject entry = balance.optJSONObject(i);
            String group = entry.optString("group");
            if (group == null) group = "";
            String label;
            // Any group code outside the five known ones is shown with the generic "other" label.
            switch (group) {
                case "CORE":
                    label = activity.getString(R.string.group_core);
                    break;
                case "LEGS":
                    label = activity.getString(R.string.group_legs);
                    break;
                case "PULL":
                    label = activity.getString(R.string.group_pull);
                    break;
                case "PUSH":
                    label = activity.getString(R.string.group_push);
                    break;
                case "CONDITIONING":
                    label = activity.getString(R.string.group_conditioning);
                    break;
                default:
                    label = activity.getString(R.string.group_other);
                    break;
            }
            int sessions = entry.optInt("sessions");
            String groupKey = entry.optString("group");
            boolean weak = false;
            for (int j = 0; undertrained != null && j < undertrained.length(); j++) {
                if (undertrained.optString(j).equals(groupKey)) {
                    weak = true;
                    break;
                }
            }
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, activity.dp(6), 0, activity.dp(6));
            TextView name = new TextView(activity);
            name.setText(label);
            name.setTextColor(activity.getColor(R.color.text_primary));
            name.setTextSize(15f);
            name.setWidth(activity.dp(96));
            LinearLayout bar = new LinearLayout(activity);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setBackgroundColor(activity.getColor(R.color.surface_alt));
            bar.setLayoutParams(new LinearLayout.LayoutParams(0, activity.dp(12), 1f));
            View fill = new View(activity);
            // Undertrained groups are drawn in the warning colour
            fill.setBackgroundColor(weak ? -1007584 : -16736295);
            // Float cast is needed; integer division would truncate every share below the maximum
            // to 0.
            float share = (float) sessions / maxSessions;
            fill.setLayoutParams(new LinearLayout.LayoutParams(0, activity.dp(12), Math.max(0.02f, share)));
            View rest = new View(activity);
            rest.setLayoutParams(new LinearLayout.LayoutParams(0, activity.dp(12), Math.max(0.001f, 1f - share)));
            bar.addView(fill);
            bar.addView(rest);
            TextView count = new TextView(activity);
            count.setText(String.valueOf(sessions));
            count.setTextColor(activity.getColor(R.color.text_primary));
            count.setTextSize(15f);
            count.setPadding(activity.dp(10), 0, 0, 0);
            row.addView(name);
            row.addView(bar);
            row.addView(count);
            box.addView(row);
        }
        // The placeholder is appended only after the loop, so it appears alone when the array is
        // missing or empty.
        if (balance == null || balance.length() == 0) {
            box.addView(activity.mutedText(activity.getString(R.string.no_coach_data)));
        }
        MotionAnimations.animateChildrenIn(box);
    }

    /**
     * Fills the stats text from analytics. A trend of 12 becomes "+12%", -5 becomes "-5%", and a
     * JSON null becomes "—"; zero also gets a "+" because the test is ">= 0". Average RPE is shown
     * with one decimal in the default locale, so 6.84 becomes "6.8". Absent integer fields show as
     * 0 because optInt returns 0.
     */
    public static void showStats(CoachActivity activity, JSONObject analytics) {
        if (analytics == null) return;
        String trend = analytics.isNull("volumeTrendPct") ? "—"
                : (analytics.optInt("volumeTrendPct") >= 0 ? "+" : "") + analytics.optInt("volumeTrendPct") + "%";
        String rpe = !analytics.isNull("avgRpeLast7")
                ? String.format(Locale.getDefault(), "%.1f", analytics.optDouble("avgRpeLast7"))
                : "—";
        activity.binding.statsText.setText(activity.getString(R.string.coach_stats,
                analytics.optInt("adherencePct"), trend, analytics.optInt("currentStreakWeeks"), rpe) + "\n\n"
                + activity.getString(R.string.coach_metric_context,
                analytics.optInt("workoutsThisWeek"), analytics.optInt("weeklyTarget")));
        // A second line explains the RPE figure, choosing the "missing" wording exactly when the
        // average was null.
        activity.binding.statsText.append("\n" + activity.getString(analytics.isNull("avgRpeLast7")
                ? R.string.coach_rpe_missing : R.string.coach_rpe_context));
    }

    /**
     * Silently ignores the error when the screen is stale; otherwise hides the loading indicator
     * and shows the message as a long toast.
     */
    public static void showError(CoachActivity activity, String message) {
        if (activity.isStale()) return;
        activity.binding.loading.setVisibility(View.GONE);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, and insets are applied to the root once
        // the content view is set.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        NourishApi api = NourishApi.getInstance(this);
        ownerToken = api.getHashedToken();
        binding = ActivityCoachBinding.inflate(ToneColors.themed(getLayoutInflater(), 3));
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.applyInsets(binding.getRoot());

        MotionAnimations.animateGroupIn(binding.getRoot());
        binding.refreshButton.setOnClickListener(new CoachClickHandler(this, 0));
        binding.planButton.setOnClickListener(new CoachClickHandler(this, 1));
        binding.adoptButton.setOnClickListener(new CoachClickHandler(this, 2));
        // Saved plan and place choices are reused only when the bundle was written for the same
        // hashed token, so another account's state is ignored.
        boolean sameOwner = savedInstanceState != null && Objects.equals(ownerToken, savedInstanceState.getString("diaryOwner"));
        if (sameOwner) {
            try {
                String pending = savedInstanceState.getString("reviewedPlan");
                if (pending != null) reviewedPlan = new JSONObject(pending);
            } catch (Exception ignored) {
            }
            planDate = savedInstanceState.getString("planDate");
            planMode = savedInstanceState.getString("planMode");
            place = savedInstanceState.getString("planPlace", "HOME");
            equipment = savedInstanceState.getString("planEquipment", "NONE");
            variation = savedInstanceState.getInt("planVariation", 0);
        }

        // The place and equipment block is inserted at the plan button's index, which places it
        // directly above that button in the same parent.
        LinearLayout parent = (LinearLayout) binding.planButton.getParent();
        int planIdx = parent.indexOfChild(binding.planButton);
        LinearLayout context = new LinearLayout(this);
        context.setOrientation(LinearLayout.VERTICAL);
        context.setPadding(dp(4), dp(12), dp(4), dp(12));
        context.addView(bodyText(getString(R.string.coach_place_today)));
        placeSpinner = new Spinner(this);
        placeSpinner.setMinimumHeight(dp(48));
        // Labels are cut to three entries so their positions line up with PLACES.
        String[] placeLabels = Arrays.copyOf(getResources().getStringArray(R.array.training_place_labels), 3);
        placeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, placeLabels));
        placeSpinner.setSelection(Arrays.asList(PLACES).indexOf(place));
        context.addView(placeSpinner);
        equipmentButton = ButtonFactory.create(this, getString(R.string.coach_equipment_today), new CoachRunnable(this, 0));
        context.addView(equipmentButton);
        context.addView(mutedText(getString(R.string.coach_context_help)));
        parent.addView(context, planIdx);
        placeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 2));
        // Loads the user profile; the dispatcher is told whether saved state was restored.
        NourishApi.getInstance(this).getRequest(new TaskDispatcher(this, sameOwner), "/api/users/me");

        MaterialButton saveCheckIn = new MaterialButton(this); saveButton = saveCheckIn;
        saveCheckIn.setText(R.string.save);
        // Starts disabled; showDay enables it once a day is shown and no save or submit is
        // running.
        saveCheckIn.setEnabled(false);
        binding.checkInBox.addView(titleText(getString(R.string.diary_text)));
        binding.checkInBox.addView(bodyText(getString(R.string.diary_help)));
        diaryInput = new EditText(this);
        // Automatic view-state saving is turned off so the text is restored only by the
        // owner-checked code below, never for a different account.
        diaryInput.setSaveEnabled(false);
        diaryInput.setHint(R.string.diary_placeholder);
        diaryInput.setContentDescription(getString(R.string.diary_text));
        diaryInput.setTextColor(getColor(R.color.text_primary));
        diaryInput.setHintTextColor(getColor(R.color.text_muted));
        diaryInput.setMinLines(3);
        diaryInput.setMaxLines(8);
        diaryInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // The counter label starts at 0 and is updated by the text watcher as the diary text
        // changes.
        TextView diaryCount = mutedText(getString(R.string.comfort_notecount, 0));
        diaryInput.addTextChangedListener(new SwitchTextWatcher(0, this, diaryCount));
        binding.checkInBox.addView(diaryInput, new LinearLayout.LayoutParams(-1, -2));
        binding.checkInBox.addView(diaryCount);
        checkInFields = new LinearLayout(this);
        checkInFields.setOrientation(LinearLayout.VERTICAL);
        // The energy, soreness and phase fields start hidden inside this container.
        checkInFields.setVisibility(View.GONE);
        energySpinner = addChoiceSpinner(checkInFields, R.string.day_energy, R.array.day_energy_choices);
        sorenessSpinner = addChoiceSpinner(checkInFields, R.string.day_soreness, R.array.day_soreness_choices);
        phaseSpinner = addChoiceSpinner(checkInFields, R.string.diary_phase, R.array.diary_phase_choices);
        binding.checkInBox.addView(ButtonFactory.create(this, getString(R.string.comfort_options), new CoachRunnable(this, 1)));
        binding.checkInBox.addView(checkInFields);
        LinearLayout diaryButtons = new LinearLayout(this);
        interpretButton = ButtonFactory.create(this, getString(R.string.diary_interpret),
                new CoachRunnable(this, 2));
        interpretButton.setMaxLines(2);
        diaryButtons.addView(interpretButton, new LinearLayout.LayoutParams(0, -2, 1));
        voiceButton = ButtonFactory.create(this, getString(R.string.voice),
                new CoachRunnable(this, 3));
        LinearLayout.LayoutParams voiceParams = new LinearLayout.LayoutParams(0, -2, 1);
        voiceParams.setMarginStart(dp(8));
        diaryButtons.addView(voiceButton, voiceParams);
        binding.checkInBox.addView(diaryButtons);
        binding.checkInBox.addView(mutedText(getString(R.string.diary_privacy)));
        MaterialButton cancel = new MaterialButton(this); cancelButton = cancel;
        cancel.setText(R.string.diary_cancel);
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new CoachClickHandler(this, 3));
        binding.checkInBox.addView(cancel);
        binding.diaryBox.addView(titleText(getString(R.string.diary_history)));
        MaterialButton chooseDay = new MaterialButton(this); chooseDayButton = chooseDay;
        chooseDay.setText(R.string.choose_day);
        chooseDay.setOnClickListener(new CoachClickHandler(this, 4));
        binding.diaryBox.addView(chooseDay);
        LinearLayout history = new LinearLayout(this); historyBox = history;
        history.setOrientation(LinearLayout.VERTICAL);
        binding.diaryBox.addView(history);

        // The save button and voice status line are added last, so they sit below the diary
        // controls in the check-in box.
        binding.checkInBox.addView(saveCheckIn, new LinearLayout.LayoutParams(-1, -2));
        voiceStatus = bodyText("");
        binding.checkInBox.addView(voiceStatus);
        saveCheckIn.setOnClickListener(new ButtonClickListener(2, this, saveCheckIn));
        // Restores the diary draft under the same owner check as the plan state above.
        if (savedInstanceState != null && Objects.equals(ownerToken, savedInstanceState.getString("diaryOwner"))) {
            diaryInput.setText(savedInstanceState.getString("diaryText", ""));
            diaryOriginal = savedInstanceState.getString("diaryOriginal", "");
            phaseSpinner.setSelection(savedInstanceState.getInt("diaryPhase", 0));
            energySpinner.setSelection(savedInstanceState.getInt("diaryEnergy", 0));
            sorenessSpinner.setSelection(savedInstanceState.getInt("diarySoreness", 0));
            try {
                if (savedInstanceState.containsKey("diaryEdit"))
                    diaryEdit = new JSONObject(savedInstanceState.getString("diaryEdit"));
            } catch (Exception ignored) {
            }
            checkInDirty = savedInstanceState.getBoolean("diaryDirty");
            formDate = savedInstanceState.getString("formDate");
            selectedDate = savedInstanceState.getString("diaryDate");
            // The cancel button reappears only when an existing entry was being edited.
            cancel.setVisibility(diaryEdit == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Insights are reloaded on every resume without forcing a refresh, then the periodic
        // refresh starts.
        loadInsights(false);
        refreshRunnable.run();
    }

    @Override
    public final void onPause() {
        // Stops the periodic refresh, then cancels and releases speech recognition so the
        // microphone is not held while paused.
        mainHandler.removeCallbacks(refreshRunnable);
        if (speechInput != null) {
            speechInput.cancel();
            speechInput.release();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Releases speech input, closes any dialog, and moves diaryRequest past the id captured by
        // any pending diary request.
        if (speechInput != null)
            speechInput.release();
        dismissDialog();
        diaryRequest++;
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("diaryOwner", ownerToken);
        outState.putString("planPlace", place);
        outState.putString("planEquipment", equipment);
        outState.putInt("planVariation", variation);
        // The plan is saved only when its JSON is under 250,000 characters, keeping the bundle
        // small; it comes back as reviewedPlan together with the day's date and mode.
        if (plan != null && plan.toString().length() < 250_000) {
            outState.putString("reviewedPlan", plan.toString());
            if (currentDay != null) {
                outState.putString("planDate", currentDay.optString("date"));
                outState.putString("planMode", currentDay.optString("mode"));
            }
        }
        outState.putString("diaryText", diaryInput.getText().toString());
        outState.putString("diaryOriginal", diaryOriginal);
        outState.putInt("diaryPhase", phaseSpinner.getSelectedItemPosition());
        outState.putInt("diaryEnergy", energySpinner.getSelectedItemPosition());
        outState.putInt("diarySoreness", sorenessSpinner.getSelectedItemPosition());
        outState.putBoolean("diaryDirty", checkInDirty);
        outState.putString("formDate", formDate);
        outState.putString("diaryDate", selectedDate);
        // Only id, version and date of the edited entry are saved, not the whole entry.
        if (diaryEdit != null) {
            try {
                outState.putString("diaryEdit", new JSONObject()
                        .put("id", diaryEdit.optLong("id")).put("version", diaryEdit.optLong("version"))
                        .put("date", diaryEdit.optString("date")).toString());
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Sends the analytics and insights requests together. Both callbacks get the same freshly
     * incremented insightsCase and the unchanged insightsRequest; the insights callback also gets
     * a per-call sequence number. With force true the URL becomes
     * "/api/coach/insights?refresh=true".
     */
    public final void loadInsights(boolean force) {
        binding.loading.setVisibility(View.VISIBLE);
        int activeCase = ++insightsCase;
        int activeRequest = insightsRequest;
        int sequence = ++insightsSeq;
        NourishApi.getInstance(this).getRequest(new CoachPlanCallback(this, activeCase, activeRequest, 0), "/api/coach/analytics");
        NourishApi api = NourishApi.getInstance(this);
        String url = "/api/coach/insights" + (force ? "?refresh=true" : "");
        InsightsCallback insights = new InsightsCallback();
        insights.activity = this;
        insights.insightsCase = activeCase;
        insights.insightsRequest = activeRequest;
        insights.sequence = sequence;
        api.getRequest(insights, url);
    }

    /**
     * Adds a header and one bulleted line per item to the box; a null or empty array adds nothing,
     * so no header is shown for it.
     */
    public final void addEvidenceSection(LinearLayout box, String header,
                                    JSONArray items) {
        if (items == null || items.length() <= 0) {
            return;
        }
        LinearLayout section = new LinearLayout(this);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setPadding(0, dp(10), 0, 0);
        section.addView(sectionHeader(header));
        if (items.length() == 0) {
            section.addView(mutedText("—"));
        } else {
            for (int i = 0; i < items.length(); i++) {
                section.addView(bodyText("•  " + items.optString(i)));
            }
        }
        box.addView(section);
    }

    /**
     * Upper-cases the header in the default locale; null text becomes an empty header.
     */
    public final TextView sectionHeader(String text) {
        TextView view = new TextView(this);
        view.setText(text == null ? "" : text.toUpperCase(Locale.getDefault()));
        view.setTextColor(getColor(R.color.text_secondary));
        view.setTextSize(12f);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(0, dp(6), 0, dp(2));
        return view;
    }

    /**
     * Renders the day card and brings the plan and form in line with it. The day counts as changed
     * when its date or mode differs from the previous one; on the first call the old values are
     * null, so it always counts as changed. A change closes any dialog, bumps planRequest and
     * planCase, and clears planLoading.
     */
    public final void showDay(JSONObject day) {
        String oldDate = currentDay == null ? null : currentDay.optString("date");
        String oldMode = currentDay == null ? null : currentDay.optString("mode");
        boolean changed = !day.optString("date").equals(oldDate) || !day.optString("mode").equals(oldMode);
        if (changed) {
            dismissDialog();
            planRequest++;
            planCase++;
            planLoading = false;
        }
        currentDay = day;

        binding.dayBox.setAlpha(1f);
        binding.dayBox.removeAllViews();
        binding.dayBox.addView(sectionHeader(
                        getString(R.string.day_coach) + " · " + day.optString("date")));
        binding.dayBox.addView(titleText(day.optString("headline")));
        binding.dayBox.addView(bodyText(day.optString("recommendation")));
        JSONObject m = day.optJSONObject("measurements");
        if (m != null) {
            // Missing pulse or sleep values are shown as "—" instead of 0.
            binding.dayBox.addView(bodyText(getString(R.string.coach_resting_pulse) + " · "
                    + (m.isNull("restingHeartRate") ? "—" : m.optInt("restingHeartRate") + " " + getString(R.string.bpm))
                    + "\n" + getString(R.string.coach_sleep_minutes) + " · "
                    + (m.isNull("sleepMinutes") ? "—" : m.optInt("sleepMinutes"))));
        }
        // Evidence starts collapsed; the toggle row has a 48dp minimum height and is focusable so
        // it can be reached without touch.
        LinearLayout evidence = new LinearLayout(this); evidence.setOrientation(LinearLayout.VERTICAL); evidence.setVisibility(View.GONE);
        TextView evidenceToggle = bodyText(getString(R.string.day_evidence));
        evidenceToggle.setMinHeight(dp(48)); evidenceToggle.setFocusable(true);
        evidenceToggle.setOnClickListener(new ModeClickListener(evidence, 0));
        binding.dayBox.addView(evidenceToggle); binding.dayBox.addView(evidence);
        addEvidenceSection(evidence, getString(R.string.day_evidence), day.optJSONArray("reasons"));
        addEvidenceSection(evidence, getString(R.string.day_missing), day.optJSONArray("missing"));

        String dayDate = day.optString("date");
        // Example: with a dirty form for the 3rd, no pending edit, and the 4th arriving, the form
        // is reset from the 4th's check-in; if the 3rd arrives again, the edits are kept.
        boolean sameDay = dayDate.equals(formDate);
        // Unsaved check-in edits survive unless a new diary day replaces a form without a pending edit
        if (!checkInDirty || diaryEdit == null && formDate != null && !sameDay) {
            JSONObject checkIn = day.optJSONObject("checkIn");
            // Unknown or missing check-in values fall back to index 0, the blank first choice.
            energySpinner.setSelection(indexOfChoice(checkIn == null ? "" : checkIn.optString("energy"),
                    new String[]{"", "LOW", "OK", "HIGH"}));
            sorenessSpinner.setSelection(indexOfChoice(checkIn == null ? "" : checkIn.optString("soreness"),
                    new String[]{"", "NONE", "SOME", "STRONG"}));
            checkInDirty = false;
            formDate = dayDate;
        }
        formDate = dayDate;
        saveButton.setEnabled(!saving && !submitting);
        if (selectedDate == null) selectedDate = dayDate;
        // Every showDay reloads the diary for selectedDate, which is set from the first day shown
        // and then kept.
        loadDiary();
        // LIGHT and RECOVERY days never get a plan: the button is disabled and any shown plan is
        // removed.
        boolean blockedDay = "LIGHT".equals(day.optString("mode")) || "RECOVERY".equals(day.optString("mode"));
        binding.planButton.setEnabled(!blockedDay && !planLoading && aiEnabled && !planningBusy);
        if (blockedDay || changed) {
            plan = null;
            binding.planBox.removeAllViews();
            binding.adoptButton.setVisibility(View.GONE);
            binding.adoptHint.setVisibility(View.GONE);
        }
        // Runs last so a restored plan is checked against the day just stored in currentDay.
        applyPendingPlan();
    }

    /**
     * Requests a new plan unless planning is impossible or already running. It captures
     * planRequest without changing it and increments planCase, then disables the plan controls and
     * shows the loading indicator. Uri.Builder encodes the parameters, e.g. place GYM, equipment
     * NONE, variation 2 gives "/api/coach/plan?place=GYM&equipment=NONE&variation=2".
     */
    public final void generatePlan() {
        if (!canPlan() || planLoading || planningBusy) return;
        int activeRequest = planRequest;
        int activeCase = ++planCase;
        planLoading = true;
        binding.planButton.setEnabled(false);
        setPlanButtonsEnabled(false);
        binding.loading.setVisibility(View.VISIBLE);
        String url = Uri.parse("/api/coach/plan")
                .buildUpon().appendQueryParameter("place", place)
                .appendQueryParameter("equipment", equipment)
                .appendQueryParameter("variation", String.valueOf(variation))
                .build().toString();
        NourishApi.getInstance(this).getRequest(new CoachPlanCallback(this, activeCase, activeRequest, 1), url);
    }

    /**
     * Uses the restored plan at most once: reviewedPlan is cleared before the date and mode check,
     * so a plan saved for a different day or mode is discarded rather than kept for later.
     */
    public final void applyPendingPlan() {
        if (!aiEnabled || currentDay == null || reviewedPlan == null) return;
        JSONObject pending = reviewedPlan;
        reviewedPlan = null;
        if (!canPlan() || !currentDay.optString("date").equals(planDate) || !currentDay.optString("mode").equals(planMode)) return;
        // Shown with fresh false, so the task that showPlan posts for new plans is skipped.
        showPlan(pending, false);
    }

    /**
     * Planning needs AI enabled, a loaded day, and a mode other than LIGHT or RECOVERY.
     */
    public final boolean canPlan() {
        return aiEnabled && currentDay != null && !"LIGHT".equals(currentDay.optString("mode"))
                && !"RECOVERY".equals(currentDay.optString("mode"));
    }

    /**
     * Drops all plan state: closes the dialog, bumps dialogGen, planRequest and planCase, sets
     * variation back to 0, and clears the plan views; the plan button is re-enabled only if
     * canPlan allows it.
     */
    public final void resetPlan() {
        dismissDialog();
        reviewedPlan = null;
        dialogGen++;
        planRequest++;
        planCase++;
        variation = 0;
        planLoading = false;
        plan = null;
        binding.planBox.removeAllViews();
        binding.adoptButton.setVisibility(View.GONE);
        binding.adoptHint.setVisibility(View.GONE);
        binding.loading.setVisibility(View.GONE);
        binding.planButton.setEnabled(canPlan());
    }

    /**
     * Renders a plan and stores it in plan, which onSaveInstanceState serializes. Nothing happens
     * when planning is no longer allowed. For a fresh plan, a task is posted to run on the box
     * after this rendering pass.
     */
    public final void showPlan(JSONObject generated, boolean fresh) {
        if (!canPlan()) return;
        plan = generated;
        LinearLayout box = binding.planBox;
        box.removeAllViews();
        if (fresh) box.post(new ScreenTask(this, generated, box, 6));
        box.addView(mutedText(getString(R.string.coach_source_rules)));
        box.addView(titleText(generated.optString("title") + " · "
                + generated.optInt("estimatedMinutes") + " " + getString(R.string.min_short)));
        // Show the rationale only when it has a non-whitespace character
        String rationale = generated.optString("rationale");
        int codePoint;
        for (int i = 0; i < rationale.length(); i += Character.charCount(codePoint)) {
            codePoint = rationale.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                box.addView(mutedText(generated.optString("rationale")));
                break;
            }
        }

        box.addView(titleText(getString(R.string.coach_main_work)));
        JSONArray exercises = generated.optJSONArray("exercises");
        for (int i = 0; exercises != null && i < exercises.length(); i++) {
            // Entries without an "exercise" object are skipped; the swap button still receives the
            // original index i into the generated plan.
            JSONObject item = exercises.optJSONObject(i);
            JSONObject exercise = item.optJSONObject("exercise");
            if (exercise == null) {
                continue;
            }
            Button name = ButtonFactory.create(this, exercise.optString("name"), new DetailsRunnable(this, exercise, 0));
            box.addView(name);
            box.addView(bodyText(describeSet(item) + "\n" + item.optString("reason")));
            box.addView(ButtonFactory.create(this, getString(R.string.coach_swap),
                    new swap.SwapClickListener(this, generated, i, 2)));
        }
        // The variant button, like the adopt controls, appears only when the plan has at least one
        // exercise.
        if (exercises != null && exercises.length() > 0) {
            box.addView(ButtonFactory.create(this, getString(R.string.coach_variant), new CoachRunnable(this, 4)));
        }
        JSONObject stages = generated.optJSONObject("stages");
        if (stages != null) {
            // Warmup is added before cooldown, each as a button showing its title and formatted
            // duration.
            for (String key : new String[]{"warmup", "cooldown"}) {
                JSONObject stage = stages.optJSONObject(key);
                box.addView(ButtonFactory.create(this, stage.optString("title") + " · "
                        + AppUtils.formatDuration(stage.optInt("seconds")), new ScreenTask(this, stages, stage, 7)));
            }
            box.addView(mutedText(stages.optJSONObject("labels").optString("summary")));
        }
        boolean hasExercises = exercises != null && exercises.length() > 0;
        binding.adoptButton.setVisibility(hasExercises ? View.VISIBLE : View.GONE);
        binding.adoptHint.setVisibility(hasExercises ? View.VISIBLE : View.GONE);
        binding.adoptHint.setText(R.string.coach_adopt_hint);
    }

    /**
     * Builds the dose text from an exercise entry. With sets 3, repsMin 8, repsMax 12 and a null
     * duration it gives "3 × 8–12" followed by the reps label; with durationSeconds 45 it gives "3
     * × 45" followed by the seconds label. A duration that is absent rather than null is read as
     * 0.
     */
    public final String describeSet(JSONObject item) {
        String dose = item.isNull("durationSeconds")
                ? item.optInt("repsMin") + "–" + item.optInt("repsMax") + " " + getString(R.string.reps_short)
                : item.optInt("durationSeconds") + " " + getString(R.string.seconds_short);
        return item.optInt("sets") + " × " + dose;
    }

    /**
     * Toggles the adopt button and every direct Button child of the plan box, which covers the
     * exercise, swap, variant and stage buttons added by showPlan.
     */
    public final void setPlanButtonsEnabled(boolean enabled) {
        binding.adoptButton.setEnabled(enabled);
        for (int i = 0; i < binding.planBox.getChildCount(); i++) {
            View child = binding.planBox.getChildAt(i);
            if (child instanceof Button) child.setEnabled(enabled);
        }
    }

    /**
     * Empties the diary draft and leaves edit mode. The energy and soreness selections are not
     * reset here, only the phase.
     */
    public final void clearDiary() {
        draftVersion++;
        diaryEdit = null;
        diaryOriginal = "";
        diaryInput.setText("");
        phaseSpinner.setSelection(0);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * The save and choose-day buttons are not affected.
     */
    public final void setDiaryEnabled(boolean enabled) {
        interpretButton.setEnabled(enabled);
        diaryInput.setEnabled(enabled);
        phaseSpinner.setEnabled(enabled);
        voiceButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
        energySpinner.setEnabled(enabled);
        sorenessSpinner.setEnabled(enabled);
    }

    public final TextView titleText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(getColor(R.color.text_primary));
        view.setTextSize(17);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setPadding(0, dp(4), 0, dp(4));
        return view;
    }

    /**
     * Base text style; mutedText reuses it and changes only the colour.
     */
    public final TextView bodyText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(getColor(R.color.text_secondary));
        view.setTextSize(15);
        view.setLineSpacing(dp(3), 1);
        view.setPadding(0, dp(3), 0, dp(3));
        return view;
    }

    public final TextView mutedText(String text) {
        TextView view = bodyText(text);
        view.setTextColor(getColor(R.color.text_muted));
        return view;
    }

    /**
     * Adds a label and a 48dp-high spinner filled from a string array resource. The label resource
     * id also serves as the accessibility description and is passed to the selection listener.
     */
    public final Spinner addChoiceSpinner(LinearLayout parent, int labelRes, int choicesRes) {
        TextView label = bodyText(getString(labelRes));
        parent.addView(label);
        Spinner spinner = new Spinner(this);
        spinner.setContentDescription(getString(labelRes));
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                choicesRes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        parent.addView(spinner, new LinearLayout.LayoutParams(-1, dp(48)));
        spinner.setOnItemSelectedListener(
                new CheckInSpinnerListener(this, labelRes));
        return spinner;
    }

    /**
     * Returns the index of an exact match, otherwise 0. Example: "HIGH" in {"", "LOW", "OK",
     * "HIGH"} gives 3; null or an unknown value gives 0, the blank entry.
     */
    public static int indexOfChoice(String value, String[] choices) {
        for (int i = 0; i < choices.length; i++) {
            if (choices[i].equals(value)) return i;
        }
        return 0;
    }

    /**
     * Does nothing when stale or when no date is chosen. It captures a new diaryRequest id for the
     * callback, shows the date on the choose-day button, and appends the date to the URL without
     * encoding.
     */
    public final void loadDiary() {
        if (isStale() || selectedDate == null) return;
        int activeRequest = ++diaryRequest;
        chooseDayButton.setText(getString(R.string.choose_day) + " · " + selectedDate);
        String url = "/api/coach/diary?date=" + selectedDate;
        NourishApi.getInstance(this).getRequest(
                new RequestCallback(this, activeRequest, 3), url);
    }

    /**
     * dialogGen is incremented even when no dialog is open.
     */
    public final void dismissDialog() {
        dialogGen++;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    // Snapshot of the diary form, used to tell whether the draft has changed
    public final String draftKey() {
        // Unset values are stored as JSONObject.NULL so every field keeps its position, and the
        // text is trimmed so leading or trailing spaces alone do not change the key.
        return new JSONArray().put(draftVersion)
                .put(currentDay == null ? JSONObject.NULL : currentDay.optString("date"))
                .put(formDate)
                .put(diaryEdit == null ? JSONObject.NULL : Long.valueOf(diaryEdit.optLong("id")))
                .put(diaryEdit == null ? JSONObject.NULL : Long.valueOf(diaryEdit.optLong("version")))
                .put(diaryInput.getText().toString().trim())
                .put(energySpinner.getSelectedItemPosition())
                .put(sorenessSpinner.getSelectedItemPosition())
                .put(phaseSpinner.getSelectedItemPosition())
                .toString();
    }

    /**
     * A second tap while listening cancels the session. Otherwise it checks that recognition is
     * available and that microphone permission is granted; when permission is missing it launches
     * the request and returns, so listening does not start in this call. The session receives the
     * resolved locale tag and the current diary text.
     */
    public final void toggleVoice() {
        if (isStale() || saving) return;
        if (speechInput != null && speechInput.active) {
            speechInput.cancel();
            return;
        }
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            voiceStatus.setText(R.string.diary_voice_error);
            return;
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
            return;
        }
        speechInput = new SpeechInput(this,
                LanguageUtils.localeTag(LanguageUtils.resolveLanguage(this)), diaryInput.getText().toString(),
                new NotificationParams(this, 12));
        // The button label switches to its "done" text while listening.
        voiceButton.setText(R.string.voice_done);
        voiceStatus.setText(R.string.progress_voicehint);
        speechInput.start();
    }

    /**
     * Stale means no binding, finishing or destroyed, or a signed-in token that differs from the
     * one captured in onCreate.
     */
    public final boolean isStale() {
        return binding == null || isFinishing() || isDestroyed()
                || !Objects.equals(ownerToken, NourishApi.getInstance(this).getHashedToken());
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, dp(48) = round(132.0) = 132.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
