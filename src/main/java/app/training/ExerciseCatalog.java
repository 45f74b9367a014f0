/*
 * Static helpers for the exercise catalog. They provide a fixed, read-only list of filter
 * categories, a tokenizer that turns free text into lowercase search words, and mappers from
 * stored equipment and muscle codes to localized labels. The mappers upper-case the code with the
 * root locale before matching, so case does not matter, and a null or unknown code falls back to a
 * generic label instead of failing. None of these members holds mutable state.
 */
package app.training;

import android.content.Context;

import com.talrino.nourish.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Abstract only so it serves as a holder of static members; it has no instance state.
 */
public abstract class ExerciseCatalog {
    /**
     * Keeps declaration order, with ALL first.
     */
    public static final List<ExerciseCategory> CATEGORIES;

    static {
        ExerciseCategory[] categories = {
                new ExerciseCategory("ALL", R.string.category_all),
                new ExerciseCategory("CHEST", R.string.category_chest),
                new ExerciseCategory("BACK", R.string.category_back),
                new ExerciseCategory("LEGS", R.string.category_legs),
                new ExerciseCategory("SHOULDERS", R.string.category_shoulders),
                new ExerciseCategory("ARMS", R.string.category_arms),
                new ExerciseCategory("ABS", R.string.category_abs),
                new ExerciseCategory("CARDIO", R.string.category_cardio),
                new ExerciseCategory("MOBILITY", R.string.category_mobility),
                new ExerciseCategory("FULL_BODY", R.string.category_full_body),
                new ExerciseCategory("BAR", R.string.category_bar),
                new ExerciseCategory("DIPS", R.string.category_dips),
                new ExerciseCategory("GYM", R.string.category_gym),
                new ExerciseCategory("HOME", R.string.category_home),
                new ExerciseCategory("STREET", R.string.category_street),
                new ExerciseCategory("DUMBBELL", R.string.category_dumbbell)
        };
        // The loop bound of 16 must equal the array length: a new category without a higher bound
        // would be silently dropped, and a shorter array would throw
        // ArrayIndexOutOfBoundsException.
        List<ExerciseCategory> list = new ArrayList<>(16);
        for (int i = 0; i < 16; i++) {
            ExerciseCategory category = categories[i];
            // Checks each entry for null before it is copied into the list.
            Objects.requireNonNull(category);
            list.add(category);
        }
        // Wrapped so the shared static list cannot be changed; add or remove on it throws
        // UnsupportedOperationException.
        CATEGORIES = Collections.unmodifiableList(list);
    }

    public static String[] tokenize(String value) {
        // Lower-cases with Locale.ROOT so results do not depend on the device language, replaces
        // the one character with the other, turns every run of characters that are neither letters
        // nor digits into one space, then trims. For example, "Push-Up  (Wide)" becomes "push up
        // wide".
        String normalized = value == null ? "" : value.toLowerCase(Locale.ROOT).replace('\u0451', '\u0435').replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        // Null, empty or punctuation-only input returns an empty array rather than the single
        // empty token that split would produce.
        return normalized.isEmpty() ? new String[0] : normalized.split(" ");
    }

    /**
     * Maps an equipment code such as "pull_up_bar" to its localized label; null and any unlisted
     * code get the equipment_none label.
     */
    public static String getEquipmentLabel(Context context, String value) {
        // Null becomes an empty string because a switch on a null String throws
        // NullPointerException; the empty string then falls to default.
        String normalized = value == null ? "" : value.toUpperCase(Locale.ROOT);
        int labelRes;
        switch (normalized) {
            case "DUMBBELL":
                labelRes = R.string.equipment_dumbbell;
                break;
            case "PULL_UP_BAR":
                labelRes = R.string.equipment_pull_up_bar;
                break;
            case "BAND":
                labelRes = R.string.equipment_band;
                break;
            case "BENCH":
                labelRes = R.string.equipment_bench;
                break;
            case "CABLE":
                labelRes = R.string.equipment_cable;
                break;
            case "OTHER":
                labelRes = R.string.equipment_other;
                break;
            case "MEDICINE_BALL":
                labelRes = R.string.equipment_medicine_ball;
                break;
            case "BARBELL":
                labelRes = R.string.equipment_barbell;
                break;
            case "FOAM_ROLLER":
                labelRes = R.string.equipment_foam_roller;
                break;
            case "DIP_BARS":
                labelRes = R.string.equipment_dip_bars;
                break;
            case "MACHINE":
                labelRes = R.string.equipment_machine;
                break;
            case "EXERCISE_BALL":
                labelRes = R.string.equipment_exercise_ball;
                break;
            case "EZ_BAR":
                labelRes = R.string.equipment_ez_bar;
                break;
            case "KETTLEBELL":
                labelRes = R.string.equipment_kettlebell;
                break;
            // Reached by null, by empty input and by every code not listed above.
            default:
                labelRes = R.string.equipment_none;
                break;
        }
        return context.getString(labelRes);
    }

    /**
     * Same pattern as the equipment mapper, with muscle_other as the fallback for null or unknown
     * codes.
     */
    public static String getMuscleLabel(Context context, String value) {
        String normalized = value == null ? "" : value.toUpperCase(Locale.ROOT);
        int labelRes;
        switch (normalized) {
            case "ADDUCTORS":
                labelRes = R.string.muscle_adductors;
                break;
            case "TRICEPS":
                labelRes = R.string.muscle_triceps;
                break;
            // ABS and CORE share one label, so both codes display the same text.
            case "ABS":
            case "CORE":
                labelRes = R.string.muscle_core;
                break;
            case "BACK":
                labelRes = R.string.muscle_back;
                break;
            case "HIPS":
                labelRes = R.string.muscle_hips;
                break;
            case "LATS":
                labelRes = R.string.muscle_lats;
                break;
            case "LEGS":
                labelRes = R.string.muscle_legs;
                break;
            case "NECK":
                labelRes = R.string.muscle_neck;
                break;
            case "CHEST":
                labelRes = R.string.muscle_chest;
                break;
            case "QUADS":
                labelRes = R.string.muscle_quads;
                break;
            case "TRAPS":
                labelRes = R.string.muscle_traps;
                break;
            case "SHOULDERS":
                labelRes = R.string.muscle_shoulders;
                break;
            case "OBLIQUES":
                labelRes = R.string.muscle_obliques;
                break;
            case "FULL_BODY":
                labelRes = R.string.muscle_full_body;
                break;
            case "FOREARMS":
                labelRes = R.string.muscle_forearms;
                break;
            case "HAMSTRINGS":
                labelRes = R.string.muscle_hamstrings;
                break;
            case "LOWER_BACK":
                labelRes = R.string.muscle_lower_back;
                break;
            case "BICEPS":
                labelRes = R.string.muscle_biceps;
                break;
            case "CALVES":
                labelRes = R.string.muscle_calves;
                break;
            case "GLUTES":
                labelRes = R.string.muscle_glutes;
                break;
            default:
                labelRes = R.string.muscle_other;
                break;
        }
        return context.getString(labelRes);
    }
}
