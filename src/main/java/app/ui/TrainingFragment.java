/*
 * Hosts the training screen: four tab panels (today, library, history, calendar), a next-workout
 * card, a resume card for an unfinished workout draft, a voice-enabled wish input and a row of
 * stat cards. onCreateView builds the views and wires each button to TrainingClickListener by
 * action code. onResume refreshes the cards and calls loadSummary, which reloads the calendar and
 * history and sends four GET requests whose callbacks fill the screen. binding, calendarView and
 * historyView are created together in onCreateView and cleared together in onDestroyView, so
 * methods that may run later check binding first. selectedTab survives recreation through the
 * saved-state key trainingTab.
 */
package app.ui;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ApiResultDispatcher;
import androidx.fragment.app.Fragment;

import api.NourishApi;

import app.analytics.AnalyticsTracker;
import app.callbacks.EdgeToEdgeHelper;
import app.chart.MotionAnimations;
import app.health.HealthSyncManager;
import app.listeners.LanguageUtils;
import app.listeners.SpeechInput;
import app.listeners.ToggleChangeListener;
import app.nourish.aiconnect.ToneColors;
import app.running.DraftStore;
import app.running.RunSession;
import app.schedule.DoseSchedule;
import app.training.CalendarView;
import app.training.HistoryView;
import app.training.WorkoutDraft;
import app.views.ViewFactory;

import com.talrino.nourish.databinding.FragmentTrainingBinding;
import com.talrino.nourish.running.RunningService;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingFragment extends Fragment {
    public static final int defaultTab = 0;
    public FragmentTrainingBinding binding;
    public CalendarView calendarView;
    /**
     * Registered in the constructor because registerForActivityResult must be called before the
     * fragment is created. Its result goes to ActivityResultHandler.
     */
    public final ActivityResultLauncher permissionLauncher;
    public String programTitle;
    public JSONObject nextWorkout;
    public HistoryView historyView;
    /**
     * Holds a checked button id from the tab group, not a position, and starts at the today tab.
     */
    public int selectedTab;
    /**
     * Set when voice input starts. Its active flag decides whether startVoiceInput and onPause
     * cancel it.
     */
    public SpeechInput speechSession;
    public HealthSyncManager sessionCoach;

    public TrainingFragment() {
        ActivityResultContracts.RequestPermission request = new ActivityResultContracts.RequestPermission();
        ActivityResultHandler callback = new ActivityResultHandler(this);
        ActivityResultLauncher launcher = registerForActivityResult(request, callback);
        this.permissionLauncher = launcher;
        this.selectedTab = com.talrino.nourish.R.id.trainingTodayTab;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = FragmentTrainingBinding.inflate(ToneColors.themed(inflater, 2), container, false);
        CalendarView calendar = new CalendarView(requireContext());
        calendar.selectedDate = calendar.anchorDate = LocalDate.now();
        calendar.monthMode = false;
        calendar.loading = false;
        calendar.requestSeq = 0;
        calendar.setOrientation(LinearLayout.VERTICAL);
        this.calendarView = calendar;
        this.binding.trainingCalendarPanel.addView(calendar);
        HistoryView history = new HistoryView(requireContext(), new TrainingTask(this, 1));
        this.historyView = history;
        this.binding.historyList.addView(history);
        AnalyticsTracker.trackView(this.binding.trainingLibraryPanel);
        AnalyticsTracker.trackView(this.binding.trainingHistoryPanel);
        if (savedInstanceState != null) {
            // A recreated fragment reopens the tab that was showing, falling back to today when
            // the key is absent.
            this.selectedTab = savedInstanceState.getInt("trainingTab", com.talrino.nourish.R.id.trainingTodayTab);
        }
        // check runs before the checked listener is added, so showTab is called directly to show
        // the matching panel.
        this.binding.trainingTabs.check(this.selectedTab);
        this.showTab(this.selectedTab);
        ToggleChangeListener tabListener = new ToggleChangeListener(this, 2);
        this.binding.trainingTabs.addOnButtonCheckedListener((group, id, checked) -> tabListener.onToggle(id, checked));
        EdgeToEdgeHelper.applyInsets(this.binding.refresh);
        MotionAnimations.animateGroupIn(this.binding.scroll);
        this.binding.refresh.setOnRefreshListener(new ActivityResultHandler(this));
        this.sessionCoach = new HealthSyncManager(this, new TrainingTask(this, 2));
        this.binding.heartRateButton.setOnClickListener(new TrainingClickListener(this, 7));
        this.binding.createWorkoutButton.setOnClickListener(new TrainingClickListener(this, 8));
        this.binding.libraryButton.setOnClickListener(new TrainingClickListener(this, 9));
        this.binding.coachButton.setOnClickListener(new TrainingClickListener(this, 10));
        this.binding.wearButton.setVisibility(View.GONE);
        this.binding.wearButton.setOnClickListener(new TrainingClickListener(this, 11));
        this.binding.runningButton.setOnClickListener(new TrainingClickListener(this, 12));
        // The action codes 0 to 12 used on these buttons are shared with TrainingClickListener,
        // which picks each button's behaviour from its code.
        this.binding.startNextButton.setOnClickListener(new TrainingClickListener(this, 0));
        this.binding.exploreProgramsButton.setOnClickListener(new TrainingClickListener(this, 1));
        this.binding.leaveProgramButton.setOnClickListener(new TrainingClickListener(this, 2));
        this.binding.resumeButton.setOnClickListener(new TrainingClickListener(this, 3));
        this.binding.wishLayout.setEndIconOnClickListener(new TrainingClickListener(this, 4));
        this.binding.wishPickButton.setOnClickListener(new TrainingClickListener(this, 5));
        this.binding.discardButton.setOnClickListener(new TrainingClickListener(this, 6));
        return this.binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
        this.calendarView = null;
        this.historyView = null;
    }

    @Override
    public final void onPause() {
        SpeechInput input = this.speechSession;
        // An active recognizer is cancelled when the fragment pauses, before super.onPause runs.
        if (input != null && input.active) {
            input.cancel();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        boolean z = true;
        super.onResume();
        // submitIfExpired runs before refreshResumeCard reads the draft below, with TrainingTask
        // code 0 as its callback.
        WorkoutDraft.submitIfExpired(requireContext(), new TrainingTask(this, 0));
        FragmentTrainingBinding binding = this.binding;
        if (binding != null) {
            // 0 and 8 are View.VISIBLE and View.GONE; the wish card shows only when the API
            // reports AI as enabled.
            binding.wishCard.setVisibility(NourishApi.getInstance(requireContext()).isAiEnabled() ? 0 : 8);
        }
        // refreshResumeCard uses binding without a null check, which holds here because onResume
        // follows onCreateView.
        this.refreshResumeCard();
        if (this.binding != null) {
            // A run held by RunningService takes precedence over a saved draft. The label switches
            // to run_open only when the session's owner equals the current hashed token, so a run
            // owned by another account leaves run_title.
            RunSession session = RunningService.currentRun;
            if (session == null) {
                session = DraftStore.loadDraft(requireContext());
            }
            if (session == null || !session.owner.equals(NourishApi.getInstance(requireContext()).getHashedToken())) {
                z = false;
            }
            this.binding.runningButton.setText(z ? com.talrino.nourish.R.string.run_open : com.talrino.nourish.R.string.run_title);
        }
        this.loadSummary();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("trainingTab", this.selectedTab);
    }

    public final void startVoiceInput() {
        SpeechInput input = this.speechSession;
        // A second call while listening cancels the session, so the same control toggles voice
        // input on and off.
        if (input != null && input.active) {
            input.cancel();
        } else if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            this.showWishStatus(getString(com.talrino.nourish.R.string.voice_unavailable));
        } else if (requireContext().checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            this.permissionLauncher.launch("android.permission.RECORD_AUDIO");
        } else {
            String existing = this.binding.wishInput.getText() == null ? "" : this.binding.wishInput.getText().toString();
            // The recognizer is seeded with the text already typed and with the app's resolved
            // language as a locale tag.
            SpeechInput input2 = new SpeechInput(requireContext(), LanguageUtils.localeTag(LanguageUtils.resolveLanguage(requireContext())), existing, new VoiceWishCallback(this));
            this.speechSession = input2;
            this.showWishStatus(getString(com.talrino.nourish.R.string.wish_listening));
            DoseSchedule.animateListening(this.binding.getRoot());
            this.speechSession.start();
        }
    }

    public final void loadSummary() {
        // Does nothing once the view is destroyed. calendarView and historyView are non-null
        // whenever binding is, since all three are set and cleared together.
        if (this.binding != null) {
            this.binding.errorText.setText("");
            this.calendarView.loadCalendar();
            this.historyView.reload();
            NourishApi instance = NourishApi.getInstance(requireContext());
            ApiResultDispatcher callbackDispatcher = new ApiResultDispatcher(this, 14);
            // Each of the four requests gets its own callback object.
            instance.getRequest(callbackDispatcher, "/api/training/summary");
            WorkoutLoadCallback callback = new WorkoutLoadCallback(this, 1);
            instance.getRequest(callback, "/api/training/active-program");
            ProgramListCallback listCallback = new ProgramListCallback(this, 1);
            instance.getRequest(listCallback, "/api/training/programs");
            instance.getRequest(new VoiceWishCallback(this), "/api/training/workouts");
        }
    }

    public final void refreshResumeCard() {
        // Assumes binding is set. The card shows only for a draft with at least one completed set.
        WorkoutDraft draft = WorkoutDraft.load(requireContext());
        boolean fresh = draft != null && draft.completedSetCount() > 0;
        this.binding.resumeCard.setVisibility(fresh ? 0 : 8);
        if (fresh) {
            JSONArray exerciseList = draft.getExercises();
            int sets = 0;
            // Total sets is the sum of each exercise's sets field, with a missing field counting
            // as 0. Exercises with 3 and 4 sets and 2 sets done give the arguments title, 2, 7 and
            // the sets_count plural for 7.
            for (int i = 0; exerciseList != null && i < exerciseList.length(); i++) {
                sets = sets + exerciseList.optJSONObject(i).optInt("sets", 0);
            }
            // A draft without a title is shown as Workout.
            this.binding.resumeTitle.setText(getString(com.talrino.nourish.R.string.resume_summary, draft.json.optString("title", "Workout"), Integer.valueOf(draft.completedSetCount()), Integer.valueOf(sets), getResources().getQuantityString(com.talrino.nourish.R.plurals.sets_count, sets, Integer.valueOf(sets))));
            MotionAnimations.pulseView(this.binding.resumeCard);
        }
    }

    public final void resetWishPickButton() {
        this.binding.wishPickButton.setEnabled(true);
        this.binding.wishPickButton.setText(com.talrino.nourish.R.string.wish_pick);
    }

    public final void showTab(int tab) {
        // Each panel is visible only when its tab id matches, so an unknown id hides all four.
        this.binding.trainingTodayPanel.setVisibility(tab == com.talrino.nourish.R.id.trainingTodayTab ? 0 : 8);
        this.binding.trainingLibraryPanel.setVisibility(tab == com.talrino.nourish.R.id.trainingLibraryTab ? 0 : 8);
        this.binding.trainingHistoryPanel.setVisibility(tab == com.talrino.nourish.R.id.trainingHistoryTab ? 0 : 8);
        this.binding.trainingCalendarPanel.setVisibility(tab == com.talrino.nourish.R.id.trainingCalendarTab ? 0 : 8);
        // Opening the calendar or history tab also reloads that view's data.
        if (tab == com.talrino.nourish.R.id.trainingCalendarTab) {
            CalendarView calendar = this.calendarView;
            if (calendar != null) {
                calendar.loadCalendar();
            }
        }
        if (tab == com.talrino.nourish.R.id.trainingHistoryTab) {
            HistoryView history = this.historyView;
            if (history != null) {
                history.reload();
            }
        }
    }

    /**
     * Static, and reads binding without a null check, so it must only be called while the view
     * exists. For example, program title 5x5 with a next workout Day A of 3 exercises gives
     * eyebrow next_workout, title Day A, a subtitle built from 5x5 and the exercises_count plural
     * for 3, and the start_workout label. Without nextWorkout the title reads build_your_own and
     * the button reads programs.
     */
    public static void bindNextWorkout(TrainingFragment tr, JSONObject summary) {
        String str;
        boolean hasProgram = summary != null && summary.optJSONObject("program") != null;
        // The leave button depends only on program being present, while the rest of the card
        // depends on nextWorkout.
        tr.binding.leaveProgramButton.setVisibility(hasProgram ? 0 : 8);
        int i;
        if (summary != null && summary.optJSONObject("nextWorkout") != null) {
            i = 1;
        } else {
            i = 0;
        }
        // nextWorkout and programTitle are reset to null when there is no next workout, so values
        // from an earlier summary are not kept.
        tr.nextWorkout = i != 0 ? summary.optJSONObject("nextWorkout") : null;
        tr.programTitle = i != 0 ? summary.optJSONObject("program").optString("title") : null;
        tr.binding.nextEyebrow.setText(i != 0 ? com.talrino.nourish.R.string.next_workout : com.talrino.nourish.R.string.no_active_program);
        if (i != 0) {
            str = tr.nextWorkout.optString("title");
        } else {
            str = tr.getString(com.talrino.nourish.R.string.build_your_own);
        }
        tr.binding.nextTitle.setText(str);
        tr.binding.exploreProgramsButton.setVisibility(i != 0 ? 0 : 8);
        if (i != 0) {
            JSONArray exercises = tr.nextWorkout.optJSONArray("exercises");
            int count = exercises == null ? 0 : exercises.length();
            tr.binding.nextSubtitle.setText(tr.getString(com.talrino.nourish.R.string.program_summary, tr.programTitle, tr.getResources().getQuantityString(com.talrino.nourish.R.plurals.exercises_count, count, Integer.valueOf(count))));
            tr.binding.startNextButton.setText(com.talrino.nourish.R.string.start_workout);
        } else {
            tr.binding.nextSubtitle.setText(com.talrino.nourish.R.string.training_choose_hint);
            tr.binding.startNextButton.setText(com.talrino.nourish.R.string.programs);
        }
        MotionAnimations.pulseView(tr.binding.nextCard);
    }

    public final void showWishStatus(String message) {
        this.binding.wishStatus.setText(message);
        this.binding.wishStatus.setVisibility(View.VISIBLE);
    }

    public final void addStatCard(String value, String label) {
        LinearLayout card = new LinearLayout(requireContext());
        card.setOrientation(LinearLayout.VERTICAL);
        card.addView(ViewFactory.createText(requireContext(), value, 20, com.talrino.nourish.R.color.text_primary, true));
        card.addView(ViewFactory.createText(requireContext(), label, 11, com.talrino.nourish.R.color.text_muted, false));
        int dp = ViewFactory.dp(requireContext(), 14);
        card.setPadding(dp, dp, dp, dp);
        card.setBackgroundResource(com.talrino.nourish.R.drawable.bg_stat);
        // A width of 0 with weight 1 shares the row's width equally among all cards; -2 is
        // WRAP_CONTENT for the height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
        params.setMarginEnd(ViewFactory.dp(requireContext(), 8));
        this.binding.statRow.addView(card, params);
    }

    /**
     * Null-checks binding so it does nothing once the view is gone. It also stops the
     * pull-to-refresh spinner.
     */
    public static void showLoadError(TrainingFragment tr, String message) {
        if (tr.binding != null) {
            tr.binding.refresh.setRefreshing(false);
            tr.binding.errorText.setText(message);
        }
    }
}
