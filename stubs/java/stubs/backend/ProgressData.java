// Stands for the backend's tables of the running and progress area: runs, weight entries and daily
// activity, kept per Store (one server's in-memory data), plus the daily values other areas'
// routes offer to the progress series (food totals, workouts, exercise sets).
package stubs.backend;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONObject;

final class ProgressData {
    /** Daily values of one metric for one user, from another area's stored data. */
    interface DailySource {
        Map<LocalDate, Double> values(Store store, Store.User user);
    }

    /**
     * Exercise sets of one user from the training area, each {date, exerciseId, name, trackingType,
     * reps, weightKg, durationSeconds, distanceMeters}.
     */
    interface SetSource {
        List<JSONObject> sets(Store store, Store.User user);
    }

    /** Metric key -> source, e.g. CALORIES and PROTEIN from the food diary, WORKOUTS from training. */
    static final Map<String, DailySource> SOURCES = new LinkedHashMap<>();
    static SetSource trainingSets;

    private static final Map<Store, ProgressData> ALL = new WeakHashMap<>();

    final List<RunningRoutes.Run> runs = new ArrayList<>();
    /** userId -> date -> {date, weightKg, bodyFatPercent?, source, externalId?}. */
    final Map<Long, TreeMap<LocalDate, JSONObject>> weights = new LinkedHashMap<>();
    /** userId -> date -> the uploaded day {date, steps?, activeCalories?, ...}. */
    final Map<Long, TreeMap<LocalDate, JSONObject>> activity = new LinkedHashMap<>();
    /** userId -> ISO instant of the last activity upload. */
    final Map<Long, String> lastSync = new LinkedHashMap<>();
    long nextRunId = 1;
    /** Runs are stored as training workouts too; their ids start high to stay clear of the training area's. */
    long nextWorkoutId = 1_000_000;

    static synchronized ProgressData of(Store store) {
        return ALL.computeIfAbsent(store, s -> new ProgressData());
    }

    static synchronized void addSource(String metric, DailySource source) {
        SOURCES.put(metric, source);
    }

    TreeMap<LocalDate, JSONObject> weightsOf(Store.User u) {
        return weights.computeIfAbsent(u.id, k -> new TreeMap<>());
    }

    TreeMap<LocalDate, JSONObject> activityOf(Store.User u) {
        return activity.computeIfAbsent(u.id, k -> new TreeMap<>());
    }

    static ZoneId zone(Store.User u) {
        try {
            return ZoneId.of(u.text("timezone"));
        } catch (Exception e) {
            return ZoneId.of("UTC");
        }
    }

    static LocalDate today(Store.User u) {
        return LocalDate.now(zone(u));
    }
}
