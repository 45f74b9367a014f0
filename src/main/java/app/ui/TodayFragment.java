/*
 * Builds the Today screen and keeps it filled from the server. onCreateView inflates the binding,
 * wires the buttons to CoachClickListener instances that differ only by mode, and sets the
 * greeting. onResume submits any expired workout draft, calls loadTodayData and posts a refresh
 * for 60 seconds later; onPause cancels that refresh. loadTodayData fires several GET requests
 * whose callbacks fill the view, using the static helpers here for the workout card, scene and
 * error text. binding is null outside the view's lifetime. requestCounter gives each coach-day
 * request a revision and is bumped again when the view is destroyed.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.databinding.FragmentTodayBinding;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NourishApi;
import app.callbacks.EdgeToEdgeHelper;
import app.callbacks.MultiCallback;
import app.chart.MotionAnimations;
import app.color.ComplexColor;
import androidx.core.content.ContextCompat;
import app.dispatch2.DispatchCallback;
import app.internal.NotificationParams;
import app.library.TaggedHolder;
import app.listeners.LayoutChangeListener;
import app.nourish.aiconnect.ConnectCallback;
import app.result.CallbackDispatcher;
import app.training.WorkoutDraft;
import app.healthdata.internal.AppUtils;
import app.views.ViewFactory;

/**
 * The "Today" screen: greeting, food input actions, the workout / day coach card,
 * reminders and macro progress.
 */
public class TodayFragment extends Fragment {

    /**
     * Static, so these values are shared by every instance and outlive view recreation.
     */
    public static String cachedText;
    public static Bitmap cachedSceneBitmap;

    /**
     * Set in onCreateView and nulled in onDestroyView. loadTodayData, loadReminders, showError and
     * updateAiActionsVisibility check it before use.
     */
    public FragmentTodayBinding binding;
    /**
     * nextWorkout and programTitle are written by bindWorkoutCard and are null when the active
     * program has no program object.
     */
    public JSONObject nextWorkout;
    /**
     * Nulled with the view. When its mode is LIGHT or RECOVERY, the workout card shows its
     * headline and recommendation instead of the program.
     */
    public JSONObject dayCoach;
    /**
     * bindWorkoutCard stores its activeProgram argument here.
     */
    public JSONObject dashboard;
    /**
     * loadCoachDay pre-increments this counter to get each request's revision, and onDestroyView
     * increments it too.
     */
    public int requestCounter;
    public String programTitle;
    /**
     * Bound to the main looper, so refreshRunnable runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 60-second delay in onResume and removed in onPause.
     */
    public final androidx.activity.RepeatingRefresh refreshRunnable = new androidx.activity.RepeatingRefresh(this, 16);

    /** Fills the workout card either with the day coach advice or with the active program's next workout. */
    public static void bindWorkoutCard(TodayFragment fragment, JSONObject activeProgram) {
        // Reads binding without a null check, so callers must only invoke it while the view
        // exists.
        fragment.dashboard = activeProgram;
        // Recovery mode takes priority even when a program exists. In that branch, nextWorkout and
        // programTitle keep their previous values.
        if (fragment.isRecoveryMode()) {
            fragment.binding.workoutEyebrow.setText(R.string.day_coach);
            fragment.binding.workoutTitle.setText(fragment.dayCoach.optString("headline"));
            fragment.binding.workoutSubtitle.setText(fragment.dayCoach.optString("recommendation"));
            fragment.binding.startWorkoutButton.setText(R.string.coach);
            fragment.binding.openTrainingButton.setVisibility(View.GONE);
        } else {
            // A program counts only when the argument is non-null and has a "program" object.
            boolean hasProgram = activeProgram != null && activeProgram.optJSONObject("program") != null;
            fragment.nextWorkout = hasProgram ? activeProgram.optJSONObject("nextWorkout") : null;
            fragment.programTitle = hasProgram ? activeProgram.optJSONObject("program").optString("title") : null;
            if (hasProgram && fragment.nextWorkout != null) {
                int completed = activeProgram.optInt("completedWorkouts");
                // Clamped to at least 1, so a missing totalWorkouts (optInt gives 0) cannot cause
                // a division by zero below.
                int total = Math.max(1, activeProgram.optInt("totalWorkouts"));
                fragment.binding.workoutEyebrow.setText(R.string.today_workout);
                fragment.binding.workoutTitle.setText(fragment.nextWorkout.optString("title"));
                JSONArray exercises = fragment.nextWorkout.optJSONArray("exercises");
                int exerciseCount = exercises == null ? 0 : exercises.length();
                fragment.binding.workoutSubtitle.setText(fragment.getString(R.string.workout_program_summary,
                        fragment.programTitle,
                        fragment.getResources().getQuantityString(R.plurals.exercises_count, exerciseCount, Integer.valueOf(exerciseCount)),
                        Integer.valueOf(completed), Integer.valueOf(total)));
                // The percentage is rounded and capped at 100. For example, 3 of 8 gives 37.5,
                // which rounds to 38; 12 of 10 gives 120, which is capped to 100.
                fragment.binding.workoutProgress.setProgress(Math.min(100, Math.round(completed * 100.0F / total)), true);
                fragment.binding.startWorkoutButton.setText(R.string.start_workout);
                fragment.binding.openTrainingButton.setVisibility(View.VISIBLE);
                MotionAnimations.pulseView(fragment.binding.startWorkoutButton);
            } else {
                // Reached when there is no program or no next workout: the card prompts the user
                // to pick a workout and resets progress to 0.
                fragment.binding.workoutEyebrow.setText(R.string.today_workout);
                fragment.binding.workoutTitle.setText(R.string.pick_a_workout);
                fragment.binding.workoutSubtitle.setText(R.string.pick_a_workout_hint);
                fragment.binding.workoutProgress.setProgress(0);
                fragment.binding.startWorkoutButton.setText(R.string.all_workouts);
                fragment.binding.openTrainingButton.setVisibility(View.GONE);
            }
        }
    }

    public static void showError(TodayFragment fragment, String message) {
        FragmentTodayBinding current = fragment.binding;
        // Does nothing once the view is gone; otherwise it stops the refresh spinner before
        // showing the message.
        if (current != null) {
            current.refresh.setRefreshing(false);
            fragment.binding.errorText.setText(message);
        }
    }

    /** Shows the scene image with a fade-in, or hides it together with its scrim when there is none. */
    public static void showScene(TodayFragment fragment, Bitmap bitmap) {
        // Besides clearing the image, alpha is reset to 0 so the next bitmap fades in.
        if (bitmap == null) {
            fragment.binding.sceneImage.setImageDrawable(null);
            fragment.binding.sceneImage.setAlpha(0.0F);
            fragment.binding.sceneScrim.setVisibility(View.GONE);
        } else {
            fragment.binding.sceneImage.setImageBitmap(bitmap);
            fragment.binding.sceneScrim.setVisibility(View.VISIBLE);
            // Animates only while the image is not fully opaque, so replacing an already shown
            // bitmap swaps it without a fade.
            if (fragment.binding.sceneImage.getAlpha() < 1.0F) {
                fragment.binding.sceneImage.animate().alpha(1.0F).setDuration(450L).start();
            }
        }
    }

    public static void appendStat(StringBuilder builder, String value, String unit, String note) {
        // The separator goes only between entries, never before the first one.
        if (builder.length() > 0) {
            builder.append("   \u00b7   ");
        }
        builder.append(value);
        builder.append(' ');
        builder.append(unit);
        // The note is only appended when it contains something other than whitespace.
        int length = note.length();
        int codePoint;
        // Walks the note by code point. For example, on an empty builder, ("1200", "kcal", " ")
        // gives "1200 kcal"; adding ("30", "min", "run") then gives "1200 kcal   ·   30 min run".
        for (int index = 0; index < length; index += Character.charCount(codePoint)) {
            codePoint = note.codePointAt(index);
            if (!Character.isWhitespace(codePoint)) {
                builder.append(' ');
                builder.append(note);
                break;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentTodayBinding.inflate(inflater, container, false);
        // Applies window insets to the refresh layout so content clears the system bars.
        EdgeToEdgeHelper.applyInsets(binding.refresh);
        MotionAnimations.animateGroupIn(binding.scroll);
        // A swipe-to-refresh is handled by DispatchCallback with mode 9.
        binding.refresh.setOnRefreshListener(new DispatchCallback(this, 9));
        // Each button gets its own CoachClickListener mode, 0 to 7; mode 8 is set later in
        // loadReminders.
        binding.startWorkoutButton.setOnClickListener(new CoachClickListener(this, 0));
        binding.dayCoachOpen.setOnClickListener(new CoachClickListener(this, 1));
        binding.openTrainingButton.setOnClickListener(new CoachClickListener(this, 2));
        binding.voiceButton.setOnClickListener(new CoachClickListener(this, 3));
        binding.photoButton.setOnClickListener(new CoachClickListener(this, 4));
        binding.typeButton.setOnClickListener(new CoachClickListener(this, 5));
        binding.scanButton.setOnClickListener(new CoachClickListener(this, 6));
        binding.avatarButton.setOnClickListener(new CoachClickListener(this, 7));
        // Runs after binding is assigned, because it returns early while binding is null.
        updateAiActionsVisibility();

        // Greeting by hour: 0–4 night, 5–11 morning, 12–17 afternoon, 18–23 evening. For example,
        // 17:59 has hour 17 and shows the afternoon greeting.
        int hour = LocalTime.now().getHour();
        // Full weekday name in the default locale, upper-cased with the same locale.
        binding.greetingEyebrow.setText(LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()).toUpperCase(Locale.getDefault()));
        binding.greetingTitle.setText(hour < 5 ? R.string.greeting_night
                : hour < 12 ? R.string.greeting_morning
                : hour < 18 ? R.string.greeting_afternoon
                : R.string.greeting_evening);
        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Bumped so that a coach-day request still in flight carries a revision different from
        // requestCounter.
        requestCounter++;
        dayCoach = null;
        dashboard = null;
        // Dropped last so later callbacks find a null binding and skip their view work.
        binding = null;
    }

    @Override
    public final void onPause() {
        // Removes the delayed refresh that onResume posts. The two calls must stay paired.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The draft check runs before loadTodayData on every resume, and the screen reloads each
        // time it returns to the foreground.
        WorkoutDraft.submitIfExpired(requireContext(), new ActionRunnable(this, 0));
        loadTodayData();
        // A one-shot delayed post; onPause must remove it so it cannot run after the screen is
        // left.
        handler.postDelayed(refreshRunnable, 60_000L);
    }

    public final void startAddFood(String mode) {
        // The mode string is passed to AddFoodActivity as the "mode" extra.
        startActivity(new Intent(requireContext(), AddFoodActivity.class).putExtra("mode", mode));
    }

    public final void updateAiActionsVisibility() {
        if (binding == null) return;
        // Reads the AI flag from the shared NourishApi instance on every call, so re-calling it
        // reflects any change.
        boolean visible = NourishApi.getInstance(requireContext()).isAiEnabled();
        binding.aiActions.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final boolean isRecoveryMode() {
        // A missing mode key fails both comparisons, so only LIGHT or RECOVERY counts as recovery.
        return dayCoach != null && ("LIGHT".equals(dayCoach.optString("mode")) || "RECOVERY".equals(dayCoach.optString("mode")));
    }

    public final void loadTodayData() {
        NourishApi fetchApi = NourishApi.getInstance(requireContext());
        // The AI and scene requests go out before the binding check, so they are sent even when
        // the view is gone; the remaining requests are not.
        fetchApi.getRequest(new MultiCallback(this, 17), "/api/users/me/ai");
        NourishApi sceneApi = NourishApi.getInstance(requireContext());
        sceneApi.getRequest(new ConnectCallback(8, this, sceneApi), "/api/scenes/today");
        if (binding == null) return;
        NourishApi api = NourishApi.getInstance(requireContext());
        // Clears the previous error before a new round of requests.
        binding.errorText.setText("");
        api.getRequest(new app.dispatch3.CallbackDispatcher(8, this, api), "/api/users/me");
        loadCoachDay();
        loadReminders();
        FragmentTodayBinding current = binding;
        if (current != null) {
            current.heroContent.addOnLayoutChangeListener(new LayoutChangeListener(this, 2));
        }
        api.getRequest(new NotificationParams(this, 17), "/api/dashboard/today");
        // Each response type has its own callback object and mode; the active-program reply is
        // handled by CallbackDispatcher with mode 16.
        api.getRequest(new CallbackDispatcher(this, 16), "/api/training/active-program");
        api.getRequest(new androidx.activity.result.ApiResultDispatcher(this, 13), "/api/training/summary");
    }

    public final void loadCoachDay() {
        // Pre-increment means a fresh counter of 0 gives revision 1, and a later onDestroyView
        // moves it to 2.
        int revision = ++requestCounter;
        String token = NourishApi.getInstance(requireContext()).getHashedToken();
        NourishApi.getInstance(requireContext()).getRequest(new ComplexColor(this, revision, token, 3), "/api/coach/day");
    }

    public final void loadReminders() {
        FragmentTodayBinding current = binding;
        if (current == null) return;
        // The manage-doses listener is set on each reminders load, using CoachClickListener mode
        // 8.
        current.dosesManageButton.setOnClickListener(new CoachClickListener(this, 8));
        NourishApi.getInstance(requireContext()).getRequest(new TaggedHolder(this, 17), "/api/reminders");
    }

    public final void addMacroRow(int color, String labelRes, JSONObject d) {
        // Null macro data adds no card.
        if (d == null) return;
        Context ctx = requireContext();
        String label = labelRes;
        double consumed = d.optDouble("consumed", 0),
                target = d.optDouble("target", 0);

        LinearLayout card = new LinearLayout(ctx);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        // Any color other than protein or carbs gets the fat background.
        cardBg.setColor(ctx.getColor(
                color == R.color.protein ? R.color.protein_soft
                        : color == R.color.carbs ? R.color.carbs_soft
                                : R.color.fat_soft));
        cardBg.setCornerRadius(ViewFactory.dp(ctx, 10));
        card.setBackground(cardBg);
        int p = ViewFactory.dp(ctx, 7);
        card.setPadding(p, p, p, p);

        card.addView(ViewFactory.createText(ctx, label, 11, R.color.text_muted, false));

        // Shows consumed over target in grams, for example "45 / 60 g" before the localized unit.
        String valueText = AppUtils.formatNumber(consumed) + " / " + AppUtils.formatNumber(target) + " " + ctx.getString(R.string.grams_short);
        card.addView(ViewFactory.createText(ctx, valueText, 13, R.color.text_primary, true));

        LinearProgressIndicator indicator = new LinearProgressIndicator(ctx, null);
        indicator.setTrackThickness(ViewFactory.dp(ctx, 6));
        indicator.setTrackCornerRadius(ViewFactory.dp(ctx, 3));
        indicator.setIndicatorColor(ContextCompat.getColor(ctx, color));
        indicator.setTrackColor(ContextCompat.getColor(ctx, R.color.surface_alt));
        // Capped at 100 and 0 when there is no positive target. For example, 45 of 60 gives 75, 90
        // of 60 gives 150 capped to 100, and a target of 0 gives 0 with no division.
        int pct = target > 0 ? (int) Math.min(100, Math.round(consumed / target * 100.0)) : 0;
        indicator.setProgress(pct);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ViewFactory.dp(ctx, 6);
        card.addView(indicator, lp);

        // Zero width with weight 1 makes the cards share the row equally.
        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        cardLp.setMarginEnd(ViewFactory.dp(requireContext(), 8));
        // binding is not checked here, so this must run while the view exists.
        binding.macroRow.addView(card, cardLp);
    }

}
