// Stands for the progress part of the app's backend API: weight entries, daily activity uploaded
// from Health Connect, the metric list and metric series with their summary, goals, the
// motivation line and per-exercise training progress, all computed from the stored entries.
package stubs.backend;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Request;

/**
 * Registers the running routes, then this area's handlers, which keep weight entries and activity
 * days per user and local date in the Store's ProgressData, a later upload replacing that date's
 * entry. Every metric reads its values through daily: a source registered in ProgressData.SOURCES,
 * else runs for RUN_DISTANCE and WORKOUTS, else the metric's field of the weight or activity days.
 * series cuts these to the days ending today in the user's zone, by day or by Monday-started week,
 * and summary derives change, best and trend; goals and motivation reuse daily and goal. Training
 * progress folds ProgressData.trainingSets into per-exercise daily points.
 */
final class ProgressRoutes {
    static final double KG_PER_LB = 0.45359237;
    /** Fields of an uploaded activity day, each a number or absent. */
    static final String[] ACTIVITY_FIELDS = {"steps", "activeCalories", "totalCalories", "distanceMeters",
        "exerciseMinutes", "floorsClimbed", "restingHeartRate", "sleepMinutes"};

    private ProgressRoutes() {
    }

    /** Registers the running routes too. */
    static void register(BackendServer s) {
        RunningRoutes.register(s);
        s.route("POST", "/api/weight", ProgressRoutes::addWeight)
                .route("POST", "/api/activity/daily/batch", ProgressRoutes::activityBatch)
                .route("GET", "/api/activity/history", ProgressRoutes::activityHistory)
                .route("GET", "/api/activity/sync-state", ProgressRoutes::syncState)
                .route("GET", "/api/progress/metrics", ProgressRoutes::metrics)
                .route("GET", "/api/progress/series", ProgressRoutes::series)
                .route("GET", "/api/goals", ProgressRoutes::goals)
                .route("GET", "/api/motivation", ProgressRoutes::motivation)
                .route("GET", "/api/training/progress", ProgressRoutes::trainingProgress);
    }

    // ---- metrics

    /** One chartable metric: where its daily values come from and how it reads. */
    static final class Metric {
        final String key, label, category, unit, direction;
        final int decimals;
        final String field;

        Metric(String key, String label, String category, String unit, int decimals, String direction, String field) {
            this.key = key;
            this.label = label;
            this.category = category;
            this.unit = unit;
            this.decimals = decimals;
            this.direction = direction;
            this.field = field;
        }
    }

    static final Metric[] METRICS = {
        new Metric("WEIGHT", "Weight", "BODY", "kg", 1, null, "weightKg"),
        new Metric("BODY_FAT", "Body fat", "BODY", "%", 1, "LOWER_IS_BETTER", "bodyFatPercent"),
        new Metric("CALORIES", "Calories eaten", "NUTRITION", "kcal", 0, null, null),
        new Metric("PROTEIN", "Protein", "NUTRITION", "g", 0, "HIGHER_IS_BETTER", null),
        new Metric("STEPS", "Steps", "ACTIVITY", "steps", 0, "HIGHER_IS_BETTER", "steps"),
        new Metric("ACTIVE_CALORIES", "Active calories", "ACTIVITY", "kcal", 0, "HIGHER_IS_BETTER", "activeCalories"),
        new Metric("DISTANCE", "Distance", "ACTIVITY", "km", 2, "HIGHER_IS_BETTER", "distanceMeters"),
        new Metric("RUN_DISTANCE", "Running distance", "ACTIVITY", "km", 2, "HIGHER_IS_BETTER", null),
        new Metric("WORKOUTS", "Workouts", "TRAINING", "", 0, "HIGHER_IS_BETTER", null),
        new Metric("SLEEP", "Sleep", "HEALTH", "h", 1, "HIGHER_IS_BETTER", "sleepMinutes"),
        new Metric("RESTING_HEART_RATE", "Resting heart rate", "HEALTH", "bpm", 0, "LOWER_IS_BETTER", "restingHeartRate"),
    };

    static Metric metric(String key) {
        for (Metric m : METRICS) if (m.key.equals(key)) return m;
        return null;
    }

    /** Every stored daily value of a metric for the user, by local date. */
    static TreeMap<LocalDate, Double> daily(Store store, Store.User u, Metric m) {
        ProgressData data = ProgressData.of(store);
        TreeMap<LocalDate, Double> out = new TreeMap<>();
        ProgressData.DailySource source = ProgressData.SOURCES.get(m.key);
        if (source != null) {
            out.putAll(source.values(store, u));
        } else if (m.key.equals("RUN_DISTANCE") || m.key.equals("WORKOUTS")) {
            // Without the training area's workouts, the runs are the workouts.
            for (RunningRoutes.Run run : RunningRoutes.runsOf(store, u)) {
                out.merge(RunningRoutes.day(run, u), m.key.equals("WORKOUTS") ? 1.0 : run.distanceMeters / 1000.0, Double::sum);
            }
        } else if (m.field != null) {
            boolean body = m.category.equals("BODY");
            for (JSONObject day : (body ? data.weightsOf(u) : data.activityOf(u)).values()) {
                if (!day.has(m.field) || day.isNull(m.field)) continue;
                double v = day.optDouble(m.field);
                if (m.key.equals("DISTANCE")) v /= 1000.0;
                if (m.key.equals("SLEEP")) v /= 60.0;
                out.put(LocalDate.parse(day.optString("date")), v);
            }
        }
        return out;
    }

    static Double goal(Store.User u, Metric m) {
        switch (m.key) {
            case "WEIGHT":
                Object t = u.profile.get("targetWeightKg");
                return t instanceof Number ? ((Number) t).doubleValue() : null;
            case "CALORIES":
                return u.number("calorieTarget", Double.NaN) > 0 ? u.number("calorieTarget", 0) : null;
            case "PROTEIN":
                return u.number("proteinTarget", Double.NaN) > 0 ? u.number("proteinTarget", 0) : null;
            default:
                return null;
        }
    }

    /** Weight follows the goal: down when the target is below the latest weight, up when above. */
    static String direction(Store store, Store.User u, Metric m) {
        if (m.direction != null) return m.direction;
        Double target = goal(u, m);
        if (target == null) return "NEUTRAL";
        if (m.key.equals("CALORIES")) return "NEUTRAL";
        TreeMap<LocalDate, Double> values = daily(store, u, m);
        double current = values.isEmpty() ? u.number("currentWeightKg", target) : values.lastEntry().getValue();
        return target < current ? "LOWER_IS_BETTER" : target > current ? "HIGHER_IS_BETTER" : "NEUTRAL";
    }

    static Object metrics(Request r) throws Exception {
        Store.User u = r.user();
        JSONArray items = new JSONArray();
        for (Metric m : METRICS) {
            items.put(new JSONObject().put("metric", m.key).put("label", m.label).put("category", m.category)
                    .put("unit", m.unit).put("available", !daily(r.store(), u, m).isEmpty()));
        }
        return items;
    }

    /**
     * Daily points over the last N days (today included) in the user's time zone; over more than
     * 90 days the points are weekly averages dated by their Monday. The summary compares the first
     * and last values in range, and the trend is the least-squares slope over the daily values.
     */
    static Object series(Request r) throws Exception {
        Store.User u = r.user();
        Metric m = metric(r.query.getOrDefault("metric", ""));
        if (m == null) throw new ApiError(404, "Unknown metric");
        int days;
        try {
            days = Integer.parseInt(r.query.getOrDefault("days", "90"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "days must be a number");
        }
        if (days < 1 || days > 3660) throw new ApiError(400, "days must be between 1 and 3660");
        TreeMap<LocalDate, Double> all = daily(r.store(), u, m);
        LocalDate today = ProgressData.today(u);
        LocalDate from = today.minusDays(days - 1);
        TreeMap<LocalDate, Double> inRange = new TreeMap<>(all.subMap(from, true, today, true));
        boolean weekly = days > 90;
        JSONArray points = new JSONArray();
        List<Double> shown = new ArrayList<>();
        if (weekly) {
            for (LocalDate w = from.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); !w.isAfter(today); w = w.plusWeeks(1)) {
                double sum = 0;
                int n = 0;
                for (Double v : inRange.subMap(w, true, w.plusDays(6), true).values()) {
                    sum += v;
                    n++;
                }
                Double v = n == 0 ? null : round(sum / n, m.decimals);
                points.put(new JSONObject().put("date", w.toString()).put("value", v == null ? JSONObject.NULL : v));
                if (v != null) shown.add(v);
            }
        } else {
            for (LocalDate d = from; !d.isAfter(today); d = d.plusDays(1)) {
                Double v = inRange.containsKey(d) ? round(inRange.get(d), m.decimals) : null;
                points.put(new JSONObject().put("date", d.toString()).put("value", v == null ? JSONObject.NULL : v));
                if (v != null) shown.add(v);
            }
        }
        String direction = direction(r.store(), u, m);
        Double goal = goal(u, m);
        return new JSONObject().put("metric", m.key).put("label", m.label).put("category", m.category)
                .put("unit", m.unit).put("decimals", m.decimals).put("bucket", weekly ? "WEEK" : "DAY")
                .put("direction", direction).put("goal", goal == null ? JSONObject.NULL : goal)
                .put("points", points)
                .put("firstRecordedDate", all.isEmpty() ? JSONObject.NULL : all.firstKey().toString())
                .put("lastRecordedDate", all.isEmpty() ? JSONObject.NULL : all.lastKey().toString())
                .put("summary", summary(inRange, shown, m, direction, days));
    }

    static JSONObject summary(TreeMap<LocalDate, Double> inRange, List<Double> shown, Metric m, String direction, int days) throws Exception {
        JSONObject s = new JSONObject().put("daysWithData", inRange.size()).put("daysInRange", days);
        Object none = JSONObject.NULL;
        if (inRange.isEmpty()) {
            return s.put("last", none).put("change", none).put("changeNote", none).put("assessment", "NEUTRAL")
                    .put("average", none).put("best", none).put("trendPerWeek", none);
        }
        double first = inRange.firstEntry().getValue(), last = inRange.lastEntry().getValue();
        double sum = 0, best = last;
        for (double v : inRange.values()) {
            sum += v;
            best = "LOWER_IS_BETTER".equals(direction) ? Math.min(best, v) : Math.max(best, v);
        }
        boolean change = inRange.size() > 1;
        double delta = last - first;
        String assessment = !change || delta == 0 || "NEUTRAL".equals(direction) ? "NEUTRAL"
                : (delta < 0) == "LOWER_IS_BETTER".equals(direction) ? "GOOD" : "WATCH";
        // Least-squares slope of value against day number, per week.
        LocalDate d0 = inRange.firstKey();
        double n = inRange.size(), sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (Map.Entry<LocalDate, Double> e : inRange.entrySet()) {
            double x = ChronoUnit.DAYS.between(d0, e.getKey());
            sx += x;
            sy += e.getValue();
            sxx += x * x;
            sxy += x * e.getValue();
        }
        double denom = n * sxx - sx * sx;
        return s.put("last", round(last, m.decimals))
                .put("change", change ? round(delta, m.decimals) : none)
                .put("changeNote", change ? "since " + d0 : none)
                .put("assessment", assessment)
                .put("average", round(sum / n, m.decimals))
                .put("best", round(best, m.decimals))
                .put("trendPerWeek", denom == 0 ? none : round((n * sxy - sx * sy) / denom * 7, m.decimals + 1));
    }

    static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    // ---- weight

    /** One entry per day: a later entry for the same date replaces it. Pounds are stored as kg. */
    static Object addWeight(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject b = r.json();
        LocalDate date;
        try {
            date = LocalDate.parse(b.getString("date"));
        } catch (Exception e) {
            throw new ApiError(400, "date must be yyyy-MM-dd");
        }
        if (date.isAfter(ProgressData.today(u).plusDays(1))) throw new ApiError(400, "The date is in the future");
        double weight = b.optDouble("weight", Double.NaN);
        String unit = b.optString("unit", "KG");
        if (!unit.equals("KG") && !unit.equals("LB")) throw new ApiError(400, "unit must be KG or LB");
        double kg = unit.equals("LB") ? weight * KG_PER_LB : weight;
        if (!(kg >= 20 && kg <= 500)) throw new ApiError(400, "The weight must be between 20 and 500 kg");
        JSONObject entry = new JSONObject().put("date", date.toString()).put("weightKg", round(kg, 2))
                .put("source", b.optString("source", "MANUAL"));
        if (b.has("externalId")) entry.put("externalId", b.optString("externalId"));
        double fat = b.optDouble("bodyFatPercent", Double.NaN);
        if (fat > 0 && fat < 100) entry.put("bodyFatPercent", round(fat, 1));
        TreeMap<LocalDate, JSONObject> weights = ProgressData.of(r.store()).weightsOf(u);
        weights.put(date, entry);
        // The profile's current weight is the latest entry's.
        u.profile.put("currentWeightKg", weights.lastEntry().getValue().optDouble("weightKg"));
        return entry;
    }

    // ---- activity

    /**
     * A JSON array of days (or {"items": [...]}). Each day replaces the stored day of its date;
     * numbers that are absent, null or negative are left out.
     */
    static Object activityBatch(Request r) throws Exception {
        Store.User u = r.user();
        JSONArray days = arrayBody(r);
        ProgressData data = ProgressData.of(r.store());
        int saved = 0;
        for (int i = 0; i < days.length(); i++) {
            JSONObject in = days.optJSONObject(i);
            if (in == null) continue;
            LocalDate date;
            try {
                date = LocalDate.parse(in.optString("date"));
            } catch (Exception e) {
                throw new ApiError(400, "Each day needs a date as yyyy-MM-dd");
            }
            JSONObject day = new JSONObject().put("date", date.toString()).put("source", in.optString("source", "MANUAL"));
            if (in.has("externalId")) day.put("externalId", in.optString("externalId"));
            for (String f : ACTIVITY_FIELDS) {
                double v = in.optDouble(f, Double.NaN);
                if (v >= 0) day.put(f, v);
            }
            data.activityOf(u).put(date, day);
            saved++;
        }
        data.lastSync.put(u.id, Instant.now().toString());
        return new JSONObject().put("saved", saved);
    }

    /** The request body as an array: a bare array, or {"items": [...]}. */
    static JSONArray arrayBody(Request r) throws Exception {
        String text = r.text().trim();
        if (text.startsWith("[")) return new JSONArray(text);
        JSONArray items = r.json().optJSONArray("items");
        if (items == null) throw new ApiError(400, "Expected a list of days");
        return items;
    }

    /** Stored days from..to (default: the last 7 days), oldest first. */
    static Object activityHistory(Request r) throws Exception {
        Store.User u = r.user();
        LocalDate to, from;
        try {
            to = r.query.containsKey("to") ? LocalDate.parse(r.query.get("to")) : ProgressData.today(u);
            from = r.query.containsKey("from") ? LocalDate.parse(r.query.get("from")) : to.minusDays(6);
        } catch (Exception e) {
            throw new ApiError(400, "from and to must be yyyy-MM-dd");
        }
        JSONArray items = new JSONArray();
        if (!from.isAfter(to)) {
            for (JSONObject day : ProgressData.of(r.store()).activityOf(u).subMap(from, true, to, true).values()) items.put(day);
        }
        return items;
    }

    static Object syncState(Request r) throws Exception {
        Store.User u = r.user();
        ProgressData data = ProgressData.of(r.store());
        TreeMap<LocalDate, JSONObject> days = data.activityOf(u);
        String last = null;
        for (JSONObject day : days.values()) {
            if ("HEALTH_CONNECT".equals(day.optString("source"))) last = day.optString("date");
        }
        return new JSONObject().put("lastSyncedDate", last == null ? JSONObject.NULL : last)
                .put("lastSyncedAt", data.lastSync.containsKey(u.id) ? data.lastSync.get(u.id) : JSONObject.NULL);
    }

    // ---- goals and motivation

    /** Workouts (runs when the training area offers none) since this week's Monday. */
    static int workoutsThisWeek(Store store, Store.User u) {
        LocalDate monday = ProgressData.today(u).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        double n = 0;
        for (Map.Entry<LocalDate, Double> e : daily(store, u, metric("WORKOUTS")).entrySet()) {
            if (!e.getKey().isBefore(monday)) n += e.getValue();
        }
        return (int) n;
    }

    /** The profile's targets as goals: target weight (from the first weight entry) and workouts per week. */
    static Object goals(Request r) throws Exception {
        Store.User u = r.user();
        JSONArray items = new JSONArray();
        Double target = goal(u, metric("WEIGHT"));
        TreeMap<LocalDate, Double> weights = daily(r.store(), u, metric("WEIGHT"));
        if (target != null && (!weights.isEmpty() || u.profile.get("currentWeightKg") instanceof Number)) {
            double current = weights.isEmpty() ? u.number("currentWeightKg", 0) : weights.lastEntry().getValue();
            double start = weights.isEmpty() ? current : weights.firstEntry().getValue();
            double percent = start == target ? 100 : Math.max(0, Math.min(100, (start - current) / (start - target) * 100));
            boolean reached = start >= target ? current <= target : current >= target;
            items.put(new JSONObject().put("id", 1).put("type", "WEIGHT").put("title", "Reach your target weight")
                    .put("status", reached ? "COMPLETED" : "ACTIVE").put("overdue", false)
                    .put("currentValue", round(current, 1)).put("targetValue", round(target, 1))
                    .put("percent", reached ? 100 : (int) Math.round(percent)).put("unit", "kg"));
        }
        int perWeek = (int) u.number("workoutsPerWeek", 0);
        if (perWeek > 0) {
            int done = workoutsThisWeek(r.store(), u);
            items.put(new JSONObject().put("id", 2).put("type", "WORKOUTS").put("title", "Workouts this week")
                    .put("status", done >= perWeek ? "COMPLETED" : "ACTIVE").put("overdue", false)
                    .put("currentValue", done).put("targetValue", perWeek)
                    .put("percent", Math.min(100, done * 100 / perWeek)).put("unit", ""));
        }
        return items;
    }

    /** A headline and a next step from this week's workouts against the weekly target and the data logged. */
    static Object motivation(Request r) throws Exception {
        Store.User u = r.user();
        Store store = r.store();
        ProgressData data = ProgressData.of(store);
        int perWeek = (int) u.number("workoutsPerWeek", 0);
        int done = workoutsThisWeek(store, u);
        boolean anyData = !data.weightsOf(u).isEmpty() || !data.activityOf(u).isEmpty()
                || !daily(store, u, metric("WORKOUTS")).isEmpty();
        String headline, recommendation;
        if (!anyData) {
            headline = "Let's get started";
            recommendation = "Log your weight or record a run to see your progress here.";
        } else if (perWeek > 0 && done >= perWeek) {
            headline = "Great week";
            recommendation = "You reached your " + perWeek + " workouts this week. Keep it up.";
        } else if (perWeek > 0) {
            int left = perWeek - done;
            headline = done == 0 ? "Time to move" : "Keep going";
            recommendation = left + (left == 1 ? " more workout" : " more workouts") + " to reach your weekly target of " + perWeek + ".";
        } else {
            headline = "Keep going";
            recommendation = "Keep logging to see your trends.";
        }
        return new JSONObject().put("headline", headline).put("recommendation", recommendation);
    }

    // ---- training progress

    /**
     * Per exercise and day over the last N days: best and total reps, top weight, volume
     * (reps x weight), time and distance, from the training area's sets.
     */
    static Object trainingProgress(Request r) throws Exception {
        Store.User u = r.user();
        int days;
        try {
            days = Integer.parseInt(r.query.getOrDefault("days", "90"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "days must be a number");
        }
        LocalDate from = ProgressData.today(u).minusDays(Math.max(1, days) - 1);
        Map<Long, JSONObject> exercises = new LinkedHashMap<>();
        Map<Long, TreeMap<String, JSONObject>> byDay = new LinkedHashMap<>();
        List<JSONObject> sets = ProgressData.trainingSets == null ? List.of() : ProgressData.trainingSets.sets(r.store(), u);
        for (JSONObject set : sets) {
            LocalDate date = LocalDate.parse(set.optString("date"));
            if (date.isBefore(from)) continue;
            long id = set.optLong("exerciseId");
            exercises.computeIfAbsent(id, k -> new JSONObject());
            JSONObject ex = exercises.get(id);
            ex.put("exerciseId", id).put("name", set.optString("name")).put("trackingType", set.optString("trackingType", "REPS"));
            JSONObject p = byDay.computeIfAbsent(id, k -> new TreeMap<>()).computeIfAbsent(date.toString(), k -> new JSONObject());
            int reps = set.optInt("reps", 0);
            double kg = set.optDouble("weightKg", 0);
            p.put("date", date.toString())
                    .put("bestReps", Math.max(p.optInt("bestReps", 0), reps))
                    .put("totalReps", p.optInt("totalReps", 0) + reps)
                    .put("weightKg", Math.max(p.optDouble("weightKg", 0), kg))
                    .put("volumeKg", round(p.optDouble("volumeKg", 0) + reps * kg, 1))
                    .put("durationSeconds", p.optInt("durationSeconds", 0) + set.optInt("durationSeconds", 0))
                    .put("distanceMeters", round(p.optDouble("distanceMeters", 0) + set.optDouble("distanceMeters", 0), 1));
        }
        JSONArray items = new JSONArray();
        for (Map.Entry<Long, JSONObject> e : exercises.entrySet()) {
            items.put(e.getValue().put("points", new JSONArray(byDay.get(e.getKey()).values())));
        }
        return items;
    }
}
