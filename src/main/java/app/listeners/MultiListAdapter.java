/*
 * Feeds three different lists from one RecyclerView adapter, reading rows straight from the host
 * activity's list for the chosen kind. The lists are achievement items with category headers,
 * exercise search results, or the rows of a workout being built. getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder each switch on kind and cast the host, so kind and host
 * type must agree for the adapter's whole life. Achievement rows render tier, progress and an
 * earned date from JSON. Exercise rows build a meta line and a letter badge. Builder rows get
 * input fields plus move and remove buttons whose listeners receive the row JSON and its position.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.BaseActivity;
import app.chart.MotionAnimations;
import app.training.BuilderExerciseViewHolder;
import app.training.CheckedChangeListener;
import app.training.ExerciseCatalog;
import app.training.ExerciseViewHolder;
import app.training.WorkoutFieldSetter;
import app.training.WorkoutItemActionListener;

import com.talrino.nourish.AchievementsActivity;
import com.talrino.nourish.R;
import com.talrino.nourish.databinding.ItemAchievementBinding;
import com.talrino.nourish.databinding.ItemAchievementHeaderBinding;
import com.talrino.nourish.databinding.ItemBuilderExerciseBinding;
import com.talrino.nourish.databinding.ItemExerciseBinding;
import com.talrino.nourish.training.ExerciseLibraryActivity;
import com.talrino.nourish.training.WorkoutBuilderActivity;
import com.google.android.material.card.MaterialCardView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.json.JSONObject;

/**
 * MultiListAdapter -- adapter shared by the achievements list, the exercise library and the
 * workout builder. The {@code kind} field selects the behavior.
 */
public final class MultiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // kind: 0 = achievements, 1 = exercise library, any other value = workout builder
    public int kind;

    /**
     * The activity that owns the backing list. Its class must match kind, because every switch
     * casts it.
     */
    public final BaseActivity host;

    /**
     * Achievements shortcut that fixes kind at 0.
     */
    public MultiListAdapter(AchievementsActivity host) {
        this(host, 0);
    }

    public MultiListAdapter(BaseActivity host, int kind) {
        super();
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final int getItemCount() {
        // Counts are read live from the host list, so the host must notify the adapter after
        // changing that list.
        switch (kind) {
            case 0:
                return ((AchievementsActivity) host).items.size();
            case 1:
                return ((ExerciseLibraryActivity) host).results.size();
            default:
                return ((WorkoutBuilderActivity) host).rows.size();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        switch (kind) {
            case 0:
                // 0 = category header, 1 = achievement row
                return !((AchievementListItem) ((AchievementsActivity) host).items.get(position)).header ? 1 : 0;
            default:
                // The library and builder lists use a single view type.
                return 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (kind) {
            case 0:
                {
                    AchievementsActivity activity = (AchievementsActivity) host;
                    AchievementListItem item = (AchievementListItem) activity.items.get(position);
                    // The holder class chosen in onCreateViewHolder from the view type decides
                    // whether this is a header or an achievement row.
                    if (holder instanceof HeaderViewHolder) {
                        ItemAchievementHeaderBinding binding = ((HeaderViewHolder) holder).binding;
                        binding.categoryLabel.setText(item.label);
                        binding.categoryCount.setText(item.count);
                    } else {
                        AchievementViewHolder viewHolder = (AchievementViewHolder) holder;
                        JSONObject achievement = item.achievement;
                        boolean unlocked = achievement.optBoolean("unlocked");
                        ItemAchievementBinding binding = viewHolder.binding;
                        binding.icon.setText(achievement.optString("icon"));
                        binding.title.setText(achievement.optString("title"));
                        binding.description.setText(achievement.optString("description"));
                        String tier = achievement.optString("tier");
                        String tierLabel;
                        // An unknown or missing tier falls back to the bronze label here and to
                        // the muted color below.
                        switch (tier) {
                            case "DIAMOND":
                                tierLabel = activity.getString(R.string.tier_diamond);
                                break;
                            case "SILVER":
                                tierLabel = activity.getString(R.string.tier_silver);
                                break;
                            case "PLATINUM":
                                tierLabel = activity.getString(R.string.tier_platinum);
                                break;
                            case "GOLD":
                                tierLabel = activity.getString(R.string.tier_gold);
                                break;
                            default:
                                tierLabel = activity.getString(R.string.tier_bronze);
                                break;
                        }
                        binding.tier.setText(tierLabel);
                        int tierColor;
                        // Diamond and platinum share the brand color.
                        switch (tier) {
                            case "DIAMOND":
                            case "PLATINUM":
                                tierColor = R.color.brand;
                                break;
                            case "SILVER":
                                tierColor = R.color.text_secondary;
                                break;
                            case "GOLD":
                                tierColor = R.color.warning;
                                break;
                            default:
                                tierColor = R.color.text_muted;
                                break;
                        }
                        binding.tier.setTextColor(activity.getColor(tierColor));
                        // Unlocked rows set progress to 100 but hide the bar. Locked rows show
                        // percent from the JSON.
                        binding.progress.setProgress(unlocked ? 100 : achievement.optInt("percent"));
                        binding.progress.setVisibility(unlocked ? View.GONE : View.VISIBLE);
                        String status;
                        if (unlocked) {
                            String unlockedAt = achievement.optString("unlockedAt", "");
                            // A missing or blank unlockedAt shows the plain earned text without a
                            // date.
                            if (isBlank(unlockedAt)) {
                                status = activity.getString(R.string.achievement_earned);
                            } else {
                                try {
                                    // Parses unlockedAt as an ISO instant, converts it to the
                                    // device zone's local date, and formats it in medium style for
                                    // the first configured locale. Because of that zone
                                    // conversion, an instant near midnight UTC can show as a
                                    // neighboring day.
                                    status = activity.getString(R.string.achievement_earned_on,
                                            DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                                                    .withLocale(activity.getResources().getConfiguration().getLocales()
                                                            .get(0))
                                                    .format(Instant.parse(unlockedAt).atZone(ZoneId.systemDefault())
                                                            .toLocalDate()));
                                } catch (Exception e) {
                                    // Any parse or format failure falls back to the plain earned
                                    // text.
                                    status = activity.getString(R.string.achievement_earned);
                                }
                            }
                        } else {
                            String unit = achievement.optString("unit", "");
                            String current = AchievementsActivity.formatNumber(achievement.optDouble("current", 0.0));
                            String threshold = AchievementsActivity.formatNumber(achievement.optDouble("threshold", 0.0));
                            // If formatNumber renders current 3 and threshold 10, a unit of km
                            // gives 3 / 10 km, and a blank unit gives 3 / 10.
                            String amount = isBlank(unit)
                                    ? current + " / " + threshold
                                    : current + " / " + threshold + " " + unit;
                            status = activity.getString(R.string.achievement_progress_of, amount,
                                    Integer.valueOf(achievement.optInt("percent")));
                        }
                        binding.status.setText(status);
                        binding.status.setTextColor(activity.getColor(unlocked ? R.color.success : R.color.text_muted));
                        // Locked rows are dimmed to 72 percent opacity.
                        binding.getRoot().setAlpha(unlocked ? 1.0F : 0.72F);
                    }
                    return;
                }
            case 1:
                {
                    ExerciseViewHolder viewHolder = (ExerciseViewHolder) holder;
                    JSONObject exercise = (JSONObject) ((ExerciseLibraryActivity) host).results.get(position);
                    ItemExerciseBinding binding = viewHolder.binding;
                    binding.exerciseName.setText(exercise.optString("name"));
                    // Muscle, equipment and difficulty labels are resolved through the library
                    // activity stored in the holder.
                    ExerciseLibraryActivity library = viewHolder.activity;
                    StringBuilder meta = new StringBuilder(
                            ExerciseCatalog.getMuscleLabel(library, exercise.optString("primaryMuscle")));
                    // Equipment that is missing (read as NONE), blank, or NONE in any letter case
                    // adds nothing to the meta line.
                    String equipment = exercise.optString("equipment", "NONE");
                    if (!isBlank(equipment) && !equipment.equalsIgnoreCase("NONE")) {
                        meta.append(" \u00b7 ");
                        meta.append(ExerciseCatalog.getEquipmentLabel(library, equipment));
                    }
                    String difficulty = exercise.optString("difficulty", "");
                    if (!isBlank(difficulty)) {
                        meta.append(" \u00b7 ");
                        int difficultyRes;
                        // Difficulty is matched case-insensitively by upper-casing with
                        // Locale.ROOT. An unrecognized value appends the separator but no label.
                        switch (difficulty.toUpperCase(Locale.ROOT)) {
                            case "BEGINNER":
                                difficultyRes = R.string.difficulty_beginner;
                                break;
                            case "ADVANCED":
                                difficultyRes = R.string.difficulty_advanced;
                                break;
                            case "INTERMEDIATE":
                                difficultyRes = R.string.difficulty_intermediate;
                                break;
                            default:
                                difficultyRes = 0;
                                break;
                        }
                        meta.append(difficultyRes != 0 ? library.getString(difficultyRes) : "");
                    }
                    binding.exerciseMeta.setText(meta.toString());
                    String name = exercise.optString("name", "?").trim();
                    // The badge is the first UTF-16 char of the trimmed name, upper-cased. A
                    // missing name gives the ? default, and a blank name gives ? too, so " squat"
                    // shows S.
                    binding.exerciseBadge.setText(!name.isEmpty() ? name.substring(0, 1).toUpperCase(Locale.ROOT) : "?");
                    // Pick mode shows the add symbol; otherwise the open symbol.
                    binding.exerciseAction.setText(library.pickMode ? R.string.add_symbol : R.string.open_symbol);
                    // A fresh listener is set on each bind, so a recycled card clicks through to
                    // the exercise now at its position.
                    binding.getRoot().setOnClickListener(new ButtonClickListener(6, viewHolder, exercise));
                    MaterialCardView root = binding.getRoot();
                    // Position of the holder inside this adapter, -1 when it is not bound here
                    int adapterPosition = viewHolder.getBindingAdapterPosition();
                    MotionAnimations.animateRevealItem(root, adapterPosition);
                    return;
                }
            default:
                {
                    BuilderExerciseViewHolder viewHolder = (BuilderExerciseViewHolder) holder;
                    WorkoutBuilderActivity activity = viewHolder.activity;
                    JSONObject row = (JSONObject) activity.rows.get(position);
                    // A non-null durationSeconds marks the row timed: the duration field shows and
                    // the rep-goal switch hides.
                    boolean timed = !row.isNull("durationSeconds");
                    ItemBuilderExerciseBinding binding = viewHolder.binding;
                    binding.builderExerciseName.setText(row.optString("name"));
                    binding.durationWrapper.setVisibility(timed ? View.VISIBLE : View.GONE);
                    // repGoalEnabled decides when present. Otherwise a targetTotalReps above 0
                    // turns the goal on.
                    boolean repGoal = row.optBoolean("repGoalEnabled", row.optInt("targetTotalReps", 0) > 0);
                    // The old listener is removed before setChecked, so restoring the state on a
                    // recycled holder doesn't fire a change against the new row.
                    binding.repGoalSwitch.setOnCheckedChangeListener(null);
                    binding.repGoalSwitch.setVisibility(timed ? View.GONE : View.VISIBLE);
                    binding.repGoalSwitch.setChecked(repGoal);
                    // The rep-goal input and the sets input are exclusive: exactly one of them is
                    // visible.
                    binding.repGoalWrapper.setVisibility(repGoal ? View.VISIBLE : View.GONE);
                    binding.setsWrapper.setVisibility(repGoal ? View.GONE : View.VISIBLE);
                    // Missing values default to 50 total reps, 3 sets, 60 seconds rest and 30
                    // seconds duration.
                    BuilderExerciseViewHolder.bindIntText(binding.repGoalInput, row.optInt("targetTotalReps", 50));
                    binding.repGoalSwitch.setOnCheckedChangeListener(new CheckedChangeListener(0, viewHolder, row));
                    // WorkoutFieldSetter mode 0 is the rep goal, 1 the sets, 2 the rest and 3 the
                    // duration.
                    viewHolder.bindTextWatcher(binding.repGoalInput, new WorkoutFieldSetter(viewHolder, row, 0));
                    BuilderExerciseViewHolder.bindIntText(binding.setsInput, row.optInt("sets", 3));
                    BuilderExerciseViewHolder.bindIntText(binding.restInput, row.optInt("restSeconds", 60));
                    // Duration text is refreshed only for timed rows, while its watcher is bound
                    // for every row.
                    if (timed) {
                        BuilderExerciseViewHolder.bindIntText(binding.durationInput, row.optInt("durationSeconds", 30));
                    }
                    viewHolder.bindTextWatcher(binding.setsInput, new WorkoutFieldSetter(viewHolder, row, 1));
                    viewHolder.bindTextWatcher(binding.restInput, new WorkoutFieldSetter(viewHolder, row, 2));
                    viewHolder.bindTextWatcher(binding.durationInput, new WorkoutFieldSetter(viewHolder, row, 3));
                    // Move up is disabled on the first row and move down on the last, so a single
                    // row disables both.
                    binding.moveUp.setEnabled(position > 0);
                    binding.moveDown.setEnabled(position < activity.rows.size() - 1);
                    // These listeners capture the position at bind time, so after rows move or are
                    // removed the adapter must rebind for those positions to stay correct.
                    binding.moveUp.setOnClickListener(new WorkoutItemActionListener(viewHolder, position, 0));
                    binding.moveDown.setOnClickListener(new WorkoutItemActionListener(viewHolder, position, 1));
                    binding.removeExercise.setOnClickListener(new WorkoutItemActionListener(viewHolder, position, 2));
                    return;
                }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (kind) {
            case 0:
                {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    // View type 0 gives a header holder and any other type an achievement holder,
                    // matching getItemViewType.
                    return viewType == 0
                            ? new HeaderViewHolder(ItemAchievementHeaderBinding.inflate(inflater, parent, false))
                            : new AchievementViewHolder(ItemAchievementBinding.inflate(inflater, parent, false));
                }
            case 1:
                // Library holders keep the host activity for label lookups and click handling.
                return new ExerciseViewHolder((ExerciseLibraryActivity) host,
                        ItemExerciseBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
            default:
                return new BuilderExerciseViewHolder((WorkoutBuilderActivity) host,
                        ItemBuilderExerciseBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }
    }

    /** True when the text is empty or holds only whitespace code points. */
    private static boolean isBlank(String text) {
        // Steps by code point, one or two chars at a time, so surrogate pairs are tested whole.
        // Character.isWhitespace counts no-break space as not blank.
        int length = text.length();
        int index = 0;
        while (index < length) {
            int codePoint = text.codePointAt(index);
            if (!Character.isWhitespace(codePoint)) {
                return false;
            }
            index += Character.charCount(codePoint);
        }
        return true;
    }
}
