// Stands for the training part of the app's backend API (/api/training/*): the exercise catalogue
// and programs (read from training-data.json next to this file), the user's own workouts and
// exercises, finished workouts with heart rate, history and progress, the planned-workout calendar,
// warm-up/cool-down texts and the rule-based workout pick. Every reply is computed from what the
// app sent and what is stored for the signed-in user.
package stubs.backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Request;

final class TrainingRoutes {
    /** What is kept for one user. */
    static final class UserData {
        final Map<Long, JSONObject> myPrograms = new LinkedHashMap<>();
        final Map<Long, JSONObject> ownExercises = new LinkedHashMap<>();
        final Map<Long, JSONObject> workouts = new LinkedHashMap<>();
        final Map<Long, JSONObject> entries = new LinkedHashMap<>();
        final Map<String, Object> requests = new HashMap<>();
        long activeProgram;
        String enrolledAt;
    }

    private static final Map<Store, Map<Long, UserData>> DATA = new IdentityHashMap<>();
    private static JSONObject catalogue;
    private static long nextId = 10_000;

    private TrainingRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/training/summary", TrainingRoutes::summary)
                .route("GET", "/api/training/active-program", TrainingRoutes::activeProgram)
                .route("DELETE", "/api/training/active-program", r -> { data(r).activeProgram = 0; return new JSONObject(); })
                .route("GET", "/api/training/programs", TrainingRoutes::programs)
                .route("GET", "/api/training/programs/{id}", r -> programJson(r, program(r, id(r, "id"))))
                .route("POST", "/api/training/programs/{id}/enroll", TrainingRoutes::enroll)
                .route("POST", "/api/training/pick", TrainingRoutes::pick)
                .route("POST", "/api/training/my-workouts", r -> saveMyWorkout(r, 0))
                .route("PUT", "/api/training/my-workouts/{id}", r -> saveMyWorkout(r, id(r, "id")))
                .route("DELETE", "/api/training/my-workouts/{id}", TrainingRoutes::deleteMyWorkout)
                .route("GET", "/api/training/exercises", r -> new JSONObject().put("items", allExercises(r)))
                .route("POST", "/api/training/exercises/own", TrainingRoutes::ownExercise)
                .route("GET", "/api/training/workouts", TrainingRoutes::workouts)
                .route("POST", "/api/training/workouts", r -> storeWorkout(r, r.json(), null))
                .route("PUT", "/api/training/workouts/{id}/heart-rate", TrainingRoutes::heartRate)
                .route("DELETE", "/api/training/workouts/{id}", TrainingRoutes::deleteWorkout)
                .route("GET", "/api/training/stages", TrainingRoutes::stages)
                .route("GET", "/api/training/history", TrainingRoutes::history)
                .route("GET", "/api/training/progress", TrainingRoutes::progress)
                .route("GET", "/api/training/calendar", TrainingRoutes::calendar)
                .route("POST", "/api/training/calendar", TrainingRoutes::createEntries)
                .route("GET", "/api/training/calendar/{id}", r -> entryJson(r, entry(r)))
                .route("PUT", "/api/training/calendar/{id}", TrainingRoutes::updateEntry)
                .route("DELETE", "/api/training/calendar/{id}", TrainingRoutes::deleteEntry)
                .route("POST", "/api/training/calendar/{id}/complete", TrainingRoutes::completeEntry)
                .route("POST", "/api/training/calendar/{id}/reopen", TrainingRoutes::reopenEntry)
                .route("POST", "/api/training/calendar/{id}/workout", TrainingRoutes::entryWorkout);
        ProgressData.addSource("WORKOUTS", TrainingRoutes::workoutsByDay);
    }

    /** Finished workouts per day for the progress series: the stored training workouts and the runs. */
    static Map<LocalDate, Double> workoutsByDay(Store store, Store.User u) {
        Map<LocalDate, Double> out = new TreeMap<>();
        for (RunningRoutes.Run run : RunningRoutes.runsOf(store, u)) out.merge(RunningRoutes.day(run, u), 1.0, Double::sum);
        UserData d = DATA.computeIfAbsent(store, k -> new HashMap<>()).get(u.id);
        for (JSONObject w : d == null ? List.<JSONObject>of() : new ArrayList<>(d.workouts.values())) {
            LocalDate day = day(w.optString("completedAt"), ProgressData.zone(u));
            if (day != null) out.merge(day, 1.0, Double::sum);
        }
        return out;
    }

    // ---- data

    static synchronized JSONObject catalogue() {
        if (catalogue != null) return catalogue;
        try {
            String text;
            InputStream in = TrainingRoutes.class.getResourceAsStream("training-data.json");
            if (in != null) {
                try (in) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } else {
                Path file = Paths.get(System.getProperty("nourish.trainingData", "stubs/java/stubs/backend/training-data.json"));
                text = Files.readString(file);
            }
            catalogue = new JSONObject(text);
            return catalogue;
        } catch (Exception e) {
            throw new IllegalStateException("training-data.json not readable", e);
        }
    }

    static UserData data(Request r) throws Exception {
        long user = r.user().id;
        return DATA.computeIfAbsent(r.store(), k -> new HashMap<>()).computeIfAbsent(user, k -> new UserData());
    }

    static long newId() {
        return ++nextId;
    }

    static long id(Request r, String name) {
        try {
            return Long.parseLong(r.params.get(name));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "Not found");
        }
    }

    static ZoneId zone(Request r) throws Exception {
        Object tz = r.user().profile.get("timezone");
        try {
            return tz == null ? ZoneId.systemDefault() : ZoneId.of(tz.toString());
        } catch (Exception e) {
            return ZoneId.systemDefault();
        }
    }

    static LocalDate day(String iso, ZoneId zone) {
        try {
            return Instant.parse(iso).atZone(zone).toLocalDate();
        } catch (Exception e) {
            return null;
        }
    }

    static LocalDate parseDate(String text, String field) throws Exception {
        try {
            return LocalDate.parse(text);
        } catch (Exception e) {
            throw new ApiError(400, "Invalid " + field);
        }
    }

    static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    static JSONArray allExercises(Request r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject e : list(catalogue().getJSONArray("exercises"))) out.put(e);
        for (JSONObject e : data(r).ownExercises.values()) out.put(e);
        return out;
    }

    static JSONObject exercise(Request r, long id) throws Exception {
        for (JSONObject e : list(allExercises(r))) if (e.optLong("id") == id) return e;
        return null;
    }

    /** A plan exercise with its "exercise" object filled in from the catalogue. */
    static JSONObject expand(Request r, JSONObject item) throws Exception {
        JSONObject out = copy(item);
        long id = item.has("exercise") ? item.getJSONObject("exercise").optLong("id") : item.optLong("exerciseId");
        JSONObject e = exercise(r, id);
        if (e == null) throw new ApiError(400, "Unknown exercise " + id);
        out.put("exercise", e).put("exerciseId", id);
        if (!out.has("targetSets")) out.put("targetSets", item.optInt("sets", 3));
        return out;
    }

    static JSONArray expandAll(Request r, JSONArray items) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject item : list(items)) out.put(expand(r, item));
        return out;
    }

    // ---- programs and own workouts

    static JSONObject program(Request r, long id) throws Exception {
        for (JSONObject p : list(catalogue().getJSONArray("programs"))) if (p.optLong("id") == id) return p;
        JSONObject mine = data(r).myPrograms.get(id);
        if (mine == null) throw new ApiError(404, "Program not found");
        return mine;
    }

    static JSONObject workoutJson(Request r, JSONObject w, JSONObject program) throws Exception {
        JSONObject out = copy(w);
        out.put("displayTitle", program.optString("title").equals(w.optString("title")) ? w.optString("title")
                : program.optString("title") + " · " + w.optString("title"));
        out.put("exercises", expandAll(r, w.optJSONArray("exercises")));
        out.put("circuit", w.optBoolean("circuit")).put("roundRestSeconds", w.optInt("roundRestSeconds", 0));
        return out;
    }

    static JSONObject programJson(Request r, JSONObject p) throws Exception {
        JSONObject out = summaryOf(p);
        JSONArray workouts = new JSONArray();
        for (JSONObject w : list(p.optJSONArray("workouts"))) workouts.put(workoutJson(r, w, p));
        return out.put("workouts", workouts);
    }

    static JSONObject summaryOf(JSONObject p) throws Exception {
        boolean custom = "CUSTOM".equals(p.optString("origin"));
        return new JSONObject().put("id", p.optLong("id")).put("title", p.optString("title"))
                .put("description", p.optString("description")).put("minutesPerWorkout", p.optInt("minutesPerWorkout", 45))
                .put("origin", p.optString("origin", "SYSTEM")).put("personal", custom);
    }

    static Object programs(Request r) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject p : list(catalogue().getJSONArray("programs"))) items.put(summaryOf(p));
        for (JSONObject p : data(r).myPrograms.values()) items.put(summaryOf(p));
        return new JSONObject().put("items", items);
    }

    static Object enroll(Request r) throws Exception {
        JSONObject p = program(r, id(r, "id"));
        UserData d = data(r);
        d.activeProgram = p.optLong("id");
        d.enrolledAt = Instant.now().toString();
        return new JSONObject().put("programId", d.activeProgram);
    }

    /** The next workout of the active program: the one after the last finished one since enrolling. */
    static Object activeProgram(Request r) throws Exception {
        UserData d = data(r);
        if (d.activeProgram == 0) return new JSONObject();
        JSONObject p;
        try {
            p = program(r, d.activeProgram);
        } catch (ApiError e) {
            d.activeProgram = 0;
            return new JSONObject();
        }
        List<JSONObject> workouts = list(p.optJSONArray("workouts"));
        if (workouts.isEmpty()) return new JSONObject().put("program", summaryOf(p));
        Set<Long> ids = new HashSet<>();
        for (JSONObject w : workouts) ids.add(w.optLong("id"));
        long last = 0;
        String lastAt = d.enrolledAt;
        for (JSONObject w : d.workouts.values()) {
            if (ids.contains(w.optLong("programWorkoutId")) && (lastAt == null || w.optString("completedAt").compareTo(lastAt) > 0)) {
                last = w.optLong("programWorkoutId");
                lastAt = w.optString("completedAt");
            }
        }
        int next = 0;
        for (int i = 0; i < workouts.size(); i++) if (workouts.get(i).optLong("id") == last) next = (i + 1) % workouts.size();
        return new JSONObject().put("program", summaryOf(p)).put("nextWorkout", workoutJson(r, workouts.get(next), p));
    }

    static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** The exercises of a saved workout body, checked: known exercise, at least one set. */
    static JSONArray planExercises(Request r, JSONArray items) throws Exception {
        if (items == null || items.length() == 0) throw new ApiError(400, "Add at least one exercise");
        JSONArray out = new JSONArray();
        for (JSONObject item : list(items)) {
            long id = item.optLong("exerciseId");
            if (exercise(r, id) == null) throw new ApiError(400, "Unknown exercise " + id);
            JSONObject e = new JSONObject().put("exerciseId", id).put("targetSets", clamp(item.optInt("sets", item.optInt("targetSets", 3)), 1, 50))
                    .put("restSeconds", clamp(item.optInt("restSeconds", 60), 0, 3600));
            for (String k : new String[]{"targetRepsMin", "targetRepsMax", "targetTotalReps", "repGoalGroup", "durationSeconds", "notes", "targetWeightKg", "targetDistanceMeters"}) {
                if (item.has(k) && !item.isNull(k)) e.put(k, item.get(k));
            }
            out.put(e);
        }
        return out;
    }

    static Object saveMyWorkout(Request r, long id) throws Exception {
        JSONObject b = r.json();
        UserData d = data(r);
        String title = b.optString("title").trim();
        if (title.isEmpty()) throw new ApiError(400, "Enter a name");
        if (id != 0 && !d.myPrograms.containsKey(id)) throw new ApiError(404, "Workout not found");
        long programId = id != 0 ? id : newId();
        JSONObject old = d.myPrograms.get(programId);
        long workoutId = old != null ? old.getJSONArray("workouts").getJSONObject(0).optLong("id") : newId();
        JSONObject workout = new JSONObject().put("id", workoutId).put("title", title)
                .put("exercises", planExercises(r, b.optJSONArray("exercises")))
                .put("circuit", b.optBoolean("circuit")).put("roundRestSeconds", b.optInt("roundRestSeconds", 0));
        JSONObject p = new JSONObject().put("id", programId).put("title", title).put("description", b.optString("description"))
                .put("minutesPerWorkout", clamp(b.optInt("minutesPerWorkout", 45), 5, 300)).put("origin", "CUSTOM")
                .put("workouts", new JSONArray().put(workout));
        d.myPrograms.put(programId, p);
        return summaryOf(p);
    }

    static Object deleteMyWorkout(Request r) throws Exception {
        UserData d = data(r);
        long id = id(r, "id");
        if (d.myPrograms.remove(id) == null) throw new ApiError(404, "Workout not found");
        if (d.activeProgram == id) d.activeProgram = 0;
        return new JSONObject();
    }

    static Object ownExercise(Request r) throws Exception {
        JSONObject b = r.json();
        String name = b.optString("name").trim();
        if (name.isEmpty() || name.length() > 120) throw new ApiError(400, "Enter a name");
        String type = b.optString("trackingType", "REPS");
        if (!List.of("REPS", "REPS_WEIGHT", "TIME", "DISTANCE").contains(type)) throw new ApiError(400, "Invalid trackingType");
        return addOwnExercise(data(r), name, type, b.optString("category", "STRENGTH"), b.optString("primaryMuscle", "FULL_BODY"),
                b.optString("equipment", "NONE"), b.optString("instructions"));
    }

    static JSONObject addOwnExercise(UserData d, String name, String type, String category, String muscle, String equipment,
                                     String instructions) throws Exception {
        long id = newId();
        JSONObject e = new JSONObject().put("id", id).put("name", name).put("trackingType", type)
                .put("category", category).put("primaryMuscle", muscle)
                .put("secondaryMuscles", "").put("equipment", equipment).put("tags", "own")
                .put("difficulty", "BEGINNER").put("instructions", instructions).put("own", true);
        d.ownExercises.put(id, e);
        return e;
    }

    /**
     * A coach plan adopted as one of the user's programs (origin COACH): each plan item's exercise is
     * the catalogue's or an own exercise of the same name, else it becomes a new own exercise.
     */
    static JSONObject adoptCoachPlan(Request r, String title, List<JSONObject> items) throws Exception {
        UserData d = data(r);
        JSONArray exercises = new JSONArray();
        for (JSONObject item : items) {
            JSONObject planned = item.getJSONObject("exercise");
            boolean timed = !item.isNull("durationSeconds");
            JSONObject e = null;
            for (JSONObject known : list(allExercises(r))) {
                if (known.optString("name").equalsIgnoreCase(planned.optString("name"))) e = known;
            }
            if (e == null) {
                e = addOwnExercise(d, planned.optString("name"), timed ? "TIME" : "REPS", "STRENGTH", "FULL_BODY", "NONE",
                        planned.optString("instructions"));
            }
            JSONObject out = new JSONObject().put("exerciseId", e.optLong("id")).put("targetSets", item.optInt("sets", 3)).put("restSeconds", 60);
            if (timed) out.put("durationSeconds", item.optInt("durationSeconds"));
            else out.put("targetRepsMin", item.optInt("repsMin")).put("targetRepsMax", item.optInt("repsMax"));
            exercises.put(out);
        }
        long programId = newId();
        JSONObject p = new JSONObject().put("id", programId).put("title", title).put("minutesPerWorkout", 45).put("origin", "COACH")
                .put("workouts", new JSONArray().put(new JSONObject().put("id", newId()).put("title", title).put("exercises", exercises)));
        d.myPrograms.put(programId, p);
        return p;
    }

    // ---- the rule-based pick

    static Object pick(Request r) throws Exception {
        if (!r.user().aiEnabled) throw new ApiError(403, "AI is not enabled for this account");
        String text = r.json().optString("text").trim();
        if (text.isEmpty()) throw new ApiError(400, "Say what you want to train");
        String lower = text.toLowerCase(Locale.ROOT);
        int minutes = 30;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,3})\\s*(min|m\\b|minutes)").matcher(lower);
        if (m.find()) minutes = clamp(Integer.parseInt(m.group(1)), 5, 120);
        boolean circuit = lower.contains("circuit") || lower.contains("hiit");
        Map<String, String[]> words = new LinkedHashMap<>();
        words.put("CHEST", new String[]{"chest", "push"});
        words.put("LATS", new String[]{"back", "pull", "lats"});
        words.put("BACK", new String[]{"back"});
        words.put("QUADS", new String[]{"leg", "squat", "quad"});
        words.put("GLUTES", new String[]{"glute", "butt", "leg"});
        words.put("HAMSTRINGS", new String[]{"hamstring", "leg"});
        words.put("SHOULDERS", new String[]{"shoulder"});
        words.put("BICEPS", new String[]{"arm", "bicep"});
        words.put("TRICEPS", new String[]{"arm", "tricep"});
        words.put("ABS", new String[]{"abs", "core", "belly"});
        words.put("CORE", new String[]{"core", "abs"});
        words.put("FULL_BODY", new String[]{"full", "cardio", "sweat"});
        boolean home = lower.contains("home") || lower.contains("no equipment");
        boolean gym = lower.contains("gym") || lower.contains("dumbbell");
        List<JSONObject> scored = new ArrayList<>();
        TreeMap<Integer, List<JSONObject>> byScore = new TreeMap<>();
        for (JSONObject e : list(catalogue().getJSONArray("exercises"))) {
            if ("MOBILITY".equals(e.optString("category"))) continue;
            int score = 0;
            String muscles = e.optString("primaryMuscle") + "," + e.optString("secondaryMuscles");
            for (Map.Entry<String, String[]> w : words.entrySet()) {
                for (String word : w.getValue()) {
                    if (lower.contains(word)) {
                        if (e.optString("primaryMuscle").equals(w.getKey())) score += 3;
                        else if (muscles.contains(w.getKey())) score += 1;
                    }
                }
            }
            if (lower.contains(e.optString("name").toLowerCase(Locale.ROOT))) score += 5;
            String equipment = e.optString("equipment");
            if (home && !"NONE".equals(equipment) && !"DUMBBELL".equals(equipment)) score -= 4;
            if (gym && !"NONE".equals(equipment)) score += 1;
            if (!gym && ("BARBELL".equals(equipment) || "MACHINE".equals(equipment))) score -= 3;
            if (circuit && e.optString("tags").contains("cardio")) score += 1;
            byScore.computeIfAbsent(-score, k -> new ArrayList<>()).add(e);
        }
        for (List<JSONObject> group : byScore.values()) scored.addAll(group);
        int count = clamp(minutes / 8, 3, 6);
        JSONArray exercises = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count && i < scored.size(); i++) {
            JSONObject e = scored.get(i);
            JSONObject item = new JSONObject().put("exercise", e).put("exerciseId", e.optLong("id"))
                    .put("targetSets", minutes >= 40 ? 4 : 3).put("restSeconds", circuit ? 15 : 60);
            if ("TIME".equals(e.optString("trackingType"))) item.put("durationSeconds", minutes >= 40 ? 45 : 30);
            else if ("DISTANCE".equals(e.optString("trackingType"))) item.put("targetDistanceMeters", 1000);
            else item.put("targetRepsMin", 8).put("targetRepsMax", 12);
            exercises.put(item);
            if (names.length() > 0) names.append(", ");
            names.append(e.optString("name"));
        }
        String title = (circuit ? "Circuit" : "Workout") + " · " + minutes + " min";
        return new JSONObject().put("title", title).put("summary", "Picked for \"" + text + "\": " + names)
                .put("minutes", minutes).put("circuit", circuit).put("roundRestSeconds", circuit ? 90 : 0)
                .put("exercises", exercises);
    }

    // ---- finished workouts

    static List<JSONObject> newestFirst(UserData d) {
        List<JSONObject> all = new ArrayList<>(d.workouts.values());
        all.sort((a, b) -> b.optString("completedAt").compareTo(a.optString("completedAt")));
        return all;
    }

    static Object workouts(Request r) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject w : newestFirst(data(r))) items.put(w);
        return new JSONObject().put("items", items);
    }

    /** Stores a finished workout sent by the app; entry links it to a calendar entry. */
    static JSONObject storeWorkout(Request r, JSONObject b, JSONObject entry) throws Exception {
        UserData d = data(r);
        Instant started, completed;
        try {
            started = Instant.parse(b.getString("startedAt"));
            completed = Instant.parse(b.getString("completedAt"));
        } catch (Exception e) {
            throw new ApiError(400, "startedAt and completedAt are required");
        }
        if (completed.isBefore(started)) throw new ApiError(400, "completedAt is before startedAt");
        JSONArray exercises = new JSONArray();
        for (JSONObject item : list(b.optJSONArray("exercises"))) {
            JSONObject e = exercise(r, item.optLong("exerciseId"));
            if (e == null) throw new ApiError(400, "Unknown exercise " + item.optLong("exerciseId"));
            JSONObject out = copy(item).put("exerciseName", e.optString("name")).put("trackingType", e.optString("trackingType"));
            if (!out.has("sets")) out.put("sets", new JSONArray());
            exercises.put(out);
        }
        if (exercises.length() == 0) throw new ApiError(400, "The workout has no exercises");
        long id = newId();
        String title = b.optString("title").trim().isEmpty() ? "Workout" : b.optString("title").trim();
        JSONObject w = new JSONObject().put("id", id).put("title", title).put("displayTitle", title)
                .put("startedAt", started.toString()).put("completedAt", completed.toString())
                .put("durationSeconds", Math.max(1, b.optInt("durationSeconds", (int) ChronoUnit.SECONDS.between(started, completed))))
                .put("source", b.optString("source", "MANUAL")).put("programWorkoutId", b.opt("programWorkoutId") == null ? JSONObject.NULL : b.opt("programWorkoutId"))
                .put("notes", b.optString("notes")).put("heartRate", JSONObject.NULL).put("exercises", exercises);
        if (entry != null) {
            w.put("calendarEntryId", entry.optLong("id"));
            if (entry.has("plan") && !entry.isNull("plan")) w.put("calendarPlan", entry.get("plan"));
        }
        d.workouts.put(id, w);
        return w;
    }

    static Object heartRate(Request r) throws Exception {
        JSONObject w = data(r).workouts.get(id(r, "id"));
        if (w == null) throw new ApiError(404, "Workout not found");
        int count = 0, sum = 0, max = 0;
        for (JSONObject s : list(r.json().optJSONArray("samples"))) {
            int bpm = s.optInt("bpm");
            if (bpm <= 0 || bpm > 260) continue;
            count++;
            sum += bpm;
            max = Math.max(max, bpm);
        }
        if (count == 0) throw new ApiError(400, "No heart-rate samples");
        JSONObject hr = new JSONObject().put("average", Math.round(sum / (double) count)).put("maximum", max).put("samples", count);
        if (r.json().has("activeCalories")) hr.put("activeCalories", r.json().optDouble("activeCalories"));
        w.put("heartRate", hr);
        return w;
    }

    static Object deleteWorkout(Request r) throws Exception {
        UserData d = data(r);
        long id = id(r, "id");
        // A run is deleted through its workout id too (the running screen's delete).
        boolean run = RunningRoutes.deleteByWorkout(r.store(), r.user(), id);
        if (d.workouts.remove(id) == null && !run) throw new ApiError(404, "Workout not found");
        for (JSONObject e : d.entries.values()) {
            if (e.optLong("resultWorkoutId") == id) e.remove("resultWorkoutId");
        }
        return new JSONObject();
    }

    static Object history(Request r) throws Exception {
        ZoneId zone = zone(r);
        int page = Math.max(0, parseInt(r.query.get("page"), 0));
        int size = clamp(parseInt(r.query.get("size"), 20), 1, 100);
        LocalDate from = r.query.containsKey("from") ? parseDate(r.query.get("from"), "from") : null;
        LocalDate to = r.query.containsKey("to") ? parseDate(r.query.get("to"), "to") : null;
        List<JSONObject> match = new ArrayList<>();
        for (JSONObject w : newestFirst(data(r))) {
            LocalDate day = day(w.optString("completedAt"), zone);
            if (day == null || from != null && day.isBefore(from) || to != null && day.isAfter(to)) continue;
            match.add(w);
        }
        JSONArray items = new JSONArray();
        for (int i = page * size; i < match.size() && i < (page + 1) * size; i++) items.put(match.get(i));
        return new JSONObject().put("items", items).put("page", page).put("total", match.size())
                .put("hasMore", (page + 1) * size < match.size());
    }

    static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Per exercise and day: best and total reps, top weight, volume, time and distance. */
    static Object progress(Request r) throws Exception {
        ZoneId zone = zone(r);
        int days = clamp(parseInt(r.query.get("days"), 90), 1, 3650);
        LocalDate since = LocalDate.now(zone).minusDays(days - 1L);
        Map<Long, TreeMap<String, JSONObject>> byExercise = new LinkedHashMap<>();
        Map<Long, JSONObject> info = new HashMap<>();
        List<JSONObject> oldestFirst = newestFirst(data(r));
        java.util.Collections.reverse(oldestFirst);
        for (JSONObject w : oldestFirst) {
            LocalDate day = day(w.optString("completedAt"), zone);
            if (day == null || day.isBefore(since)) continue;
            for (JSONObject ex : list(w.optJSONArray("exercises"))) {
                long id = ex.optLong("exerciseId");
                info.put(id, ex);
                TreeMap<String, JSONObject> points = byExercise.computeIfAbsent(id, k -> new TreeMap<>());
                JSONObject p = points.get(day.toString());
                if (p == null) {
                    p = new JSONObject().put("date", day.toString()).put("bestReps", 0).put("totalReps", 0).put("weightKg", 0.0)
                            .put("volumeKg", 0.0).put("durationSeconds", 0).put("distanceMeters", 0.0);
                    points.put(day.toString(), p);
                }
                for (JSONObject s : list(ex.optJSONArray("sets"))) {
                    int reps = s.optInt("reps");
                    double kg = s.optDouble("weightKg", 0);
                    p.put("bestReps", Math.max(p.getInt("bestReps"), reps)).put("totalReps", p.getInt("totalReps") + reps)
                            .put("weightKg", Math.max(p.getDouble("weightKg"), kg)).put("volumeKg", p.getDouble("volumeKg") + reps * kg)
                            .put("durationSeconds", p.getInt("durationSeconds") + s.optInt("durationSeconds"))
                            .put("distanceMeters", p.getDouble("distanceMeters") + s.optDouble("distanceMeters", 0));
                }
            }
        }
        JSONArray exercises = new JSONArray();
        for (Map.Entry<Long, TreeMap<String, JSONObject>> e : byExercise.entrySet()) {
            JSONObject ex = info.get(e.getKey());
            exercises.put(new JSONObject().put("exerciseId", e.getKey()).put("name", ex.optString("exerciseName"))
                    .put("trackingType", ex.optString("trackingType", "REPS")).put("points", new JSONArray(e.getValue().values())));
        }
        return new JSONObject().put("days", days).put("exercises", exercises);
    }

    static Object summary(Request r) throws Exception {
        UserData d = data(r);
        ZoneId zone = zone(r);
        LocalDate weekStart = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        Set<LocalDate> weeks = new HashSet<>();
        int thisWeek = 0;
        double volume = 0;
        for (JSONObject w : d.workouts.values()) {
            LocalDate day = day(w.optString("completedAt"), zone);
            if (day == null) continue;
            weeks.add(day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)));
            if (day.isBefore(weekStart)) continue;
            thisWeek++;
            for (JSONObject ex : list(w.optJSONArray("exercises"))) {
                for (JSONObject s : list(ex.optJSONArray("sets"))) volume += s.optInt("reps") * s.optDouble("weightKg", 0);
            }
        }
        // The streak counts back from this week, or from last week while this one is still empty.
        LocalDate week = weeks.contains(weekStart) ? weekStart : weekStart.minusWeeks(1);
        int streak = 0;
        while (weeks.contains(week)) {
            streak++;
            week = week.minusWeeks(1);
        }
        int target = 3;
        if (d.activeProgram != 0) {
            try {
                JSONObject p = program(r, d.activeProgram);
                target = p.optInt("workoutsPerWeek", Math.max(1, p.optJSONArray("workouts").length()));
            } catch (ApiError ignored) {
            }
        }
        return new JSONObject().put("workoutsThisWeek", thisWeek).put("weeklyTarget", target)
                .put("currentStreakWeeks", streak).put("volumeThisWeekKg", Math.round(volume * 10) / 10.0);
    }

    // ---- warm-up and cool-down

    /** Steps for the muscles the workout's exercises train, after a general start. */
    static Object stages(Request r) throws Exception {
        JSONObject texts = catalogue().getJSONObject("stages");
        JSONObject muscles = texts.getJSONObject("muscles");
        LinkedHashMap<String, Boolean> trained = new LinkedHashMap<>();
        String ids = r.query.getOrDefault("exerciseIds", "");
        for (String part : ids.split(",")) {
            JSONObject e = part.isBlank() ? null : exercise(r, parseInt(part.trim(), -1));
            if (e == null) continue;
            trained.put(e.optString("primaryMuscle"), true);
            for (String m : e.optString("secondaryMuscles").split(",")) if (!m.isBlank()) trained.putIfAbsent(m.trim(), true);
        }
        JSONObject out = new JSONObject().put("language", "en").put("labels", texts.getJSONObject("labels"));
        for (String phase : new String[]{"warmup", "cooldown"}) {
            JSONArray steps = new JSONArray();
            JSONArray general = texts.getJSONObject("general").getJSONArray(phase);
            for (int i = 0; i < general.length(); i++) steps.put(new JSONObject().put("text", general.getString(i)).put("seconds", 45));
            for (String m : trained.keySet()) {
                JSONObject t = muscles.optJSONObject(m);
                if (t != null && steps.length() < 6) steps.put(new JSONObject().put("text", t.getString(phase)).put("seconds", 30));
            }
            int seconds = 0;
            for (JSONObject s : list(steps)) seconds += s.getInt("seconds");
            out.put(phase, new JSONObject().put("title", texts.getJSONObject("labels").getString(phase)).put("seconds", seconds).put("steps", steps));
        }
        return out;
    }

    // ---- calendar

    static JSONObject entry(Request r) throws Exception {
        JSONObject e = data(r).entries.get(id(r, "id"));
        if (e == null) throw new ApiError(404, "Entry not found");
        return e;
    }

    static JSONObject entryJson(Request r, JSONObject e) throws Exception {
        JSONObject out = copy(e);
        out.remove("resultWorkoutId");
        JSONObject result = data(r).workouts.get(e.optLong("resultWorkoutId"));
        out.put("result", result == null ? JSONObject.NULL : result);
        if (e.has("plan") && !e.isNull("plan")) {
            JSONObject plan = copy(e.getJSONObject("plan"));
            plan.put("exercises", expandAll(r, plan.optJSONArray("exercises")));
            out.put("plan", plan);
        }
        return out;
    }

    static Object calendar(Request r) throws Exception {
        ZoneId zone = zone(r);
        LocalDate from = parseDate(r.query.get("from"), "from");
        LocalDate to = parseDate(r.query.get("to"), "to");
        if (to.isBefore(from) || ChronoUnit.DAYS.between(from, to) > 62) throw new ApiError(400, "Invalid range");
        UserData d = data(r);
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject e : d.entries.values()) {
            LocalDate day = LocalDate.parse(e.getString("date"));
            if (!day.isBefore(from) && !day.isAfter(to)) entries.add(e);
        }
        entries.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
        JSONArray outEntries = new JSONArray();
        for (JSONObject e : entries) outEntries.put(entryJson(r, e));
        JSONArray workouts = new JSONArray();
        for (JSONObject w : newestFirst(d)) {
            LocalDate day = day(w.optString("completedAt"), zone);
            if (day != null && !day.isBefore(from) && !day.isAfter(to)) workouts.put(w);
        }
        return new JSONObject().put("today", LocalDate.now(zone).toString()).put("timezone", zone.getId())
                .put("entries", outEntries).put("workouts", workouts);
    }

    /** The plan part of an entry body, checked; null for a rest day or a note. */
    static Object plan(Request r, JSONObject b) throws Exception {
        if (b.optBoolean("rest") || !b.has("plan") || b.isNull("plan")) return JSONObject.NULL;
        JSONObject p = b.getJSONObject("plan");
        return new JSONObject().put("exercises", planExercises(r, p.optJSONArray("exercises")))
                .put("circuit", p.optBoolean("circuit")).put("roundRestSeconds", clamp(p.optInt("roundRestSeconds", 0), 0, 3600));
    }

    static void applyBody(Request r, JSONObject e, JSONObject b, Object plan) throws Exception {
        String title = b.optString("title").trim();
        if (title.length() > 160) throw new ApiError(400, "The title is too long");
        e.put("title", title.isEmpty() ? (b.optBoolean("rest") ? "Rest" : "Workout") : title)
                .put("notes", b.optString("notes")).put("rest", b.optBoolean("rest"))
                .put("status", b.optBoolean("rest") ? "REST" : e.optString("status", "PLANNED").equals("REST") ? "PLANNED" : e.optString("status", "PLANNED"))
                .put("programWorkoutId", b.opt("programWorkoutId") == null ? JSONObject.NULL : b.opt("programWorkoutId"))
                .put("plan", plan);
    }

    static Object createEntries(Request r) throws Exception {
        JSONObject b = r.json();
        UserData d = data(r);
        String requestId = b.optString("requestId");
        if (!requestId.isEmpty() && d.requests.containsKey(requestId)) return d.requests.get(requestId);
        LocalDate date = parseDate(b.optString("date"), "date");
        int weeks = clamp(b.optInt("repeatWeeks", 1), 1, 12);
        Object plan = plan(r, b);
        List<LocalDate> days = new ArrayList<>();
        JSONArray weekdays = b.optJSONArray("weekdays");
        if (weekdays == null || weekdays.length() == 0) {
            for (int w = 0; w < weeks; w++) days.add(date.plusWeeks(w));
        } else {
            LocalDate monday = date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            for (int w = 0; w < weeks; w++) {
                for (int i = 0; i < weekdays.length(); i++) {
                    int wd = weekdays.optInt(i);
                    if (wd < 1 || wd > 7) throw new ApiError(400, "Invalid weekday");
                    LocalDate day = monday.plusWeeks(w).plusDays(wd - 1L);
                    if (!day.isBefore(date)) days.add(day);
                }
            }
        }
        if (days.isEmpty()) throw new ApiError(400, "No days to plan");
        long series = days.size() > 1 ? newId() : 0;
        JSONArray created = new JSONArray();
        for (LocalDate day : days) {
            JSONObject e = new JSONObject().put("id", newId()).put("version", 1).put("date", day.toString())
                    .put("status", "PLANNED").put("resultNotes", "").put("moves", new JSONArray())
                    .put("seriesId", series == 0 ? JSONObject.NULL : series);
            applyBody(r, e, b, plan);
            d.entries.put(e.getLong("id"), e);
            created.put(entryJson(r, e));
        }
        if (b.optBoolean("saveAsTemplate") && plan instanceof JSONObject) saveTemplate(r, b, (JSONObject) plan);
        JSONObject reply = new JSONObject().put("items", created);
        if (!requestId.isEmpty()) d.requests.put(requestId, reply);
        return reply;
    }

    /** Keeps the entry's plan as one of the user's own workouts. */
    static void saveTemplate(Request r, JSONObject b, JSONObject plan) throws Exception {
        JSONArray exercises = new JSONArray();
        for (JSONObject e : list(plan.optJSONArray("exercises"))) exercises.put(copy(e).put("sets", e.optInt("targetSets", 3)));
        JSONObject body = new JSONObject().put("title", b.optString("title").trim().isEmpty() ? "Workout" : b.optString("title").trim())
                .put("exercises", exercises).put("circuit", plan.optBoolean("circuit")).put("roundRestSeconds", plan.optInt("roundRestSeconds"));
        JSONObject saved = saveTemplateBody(r, body);
        saved.put("description", b.optString("notes"));
    }

    static JSONObject saveTemplateBody(Request r, JSONObject body) throws Exception {
        UserData d = data(r);
        long programId = newId();
        JSONObject workout = new JSONObject().put("id", newId()).put("title", body.getString("title"))
                .put("exercises", planExercises(r, body.optJSONArray("exercises")))
                .put("circuit", body.optBoolean("circuit")).put("roundRestSeconds", body.optInt("roundRestSeconds"));
        JSONObject p = new JSONObject().put("id", programId).put("title", body.getString("title")).put("minutesPerWorkout", 45)
                .put("origin", "CUSTOM").put("workouts", new JSONArray().put(workout));
        d.myPrograms.put(programId, p);
        return p;
    }

    static void checkVersion(JSONObject e, JSONObject b) throws Exception {
        if (b.optLong("version", -1) != e.optLong("version")) throw new ApiError(409, "The entry was changed elsewhere; reload and try again");
    }

    static Object updateEntry(Request r) throws Exception {
        JSONObject e = entry(r);
        JSONObject b = r.json();
        checkVersion(e, b);
        Object plan = plan(r, b);
        LocalDate date = parseDate(b.optString("date", e.getString("date")), "date");
        List<JSONObject> targets = new ArrayList<>();
        targets.add(e);
        // With "future" the later planned entries of the same series change too (not their dates).
        if (b.optBoolean("future") && !e.isNull("seriesId")) {
            for (JSONObject other : data(r).entries.values()) {
                if (other != e && other.optLong("seriesId") == e.optLong("seriesId") && "PLANNED".equals(other.optString("status"))
                        && other.getString("date").compareTo(e.getString("date")) > 0) targets.add(other);
            }
        }
        for (JSONObject t : targets) {
            applyBody(r, t, b, plan);
            t.put("version", t.optLong("version") + 1);
        }
        if (!date.toString().equals(e.getString("date"))) {
            e.getJSONArray("moves").put(new JSONObject().put("fromDate", e.getString("date")).put("toDate", date.toString()));
            e.put("date", date.toString());
        }
        if (b.optBoolean("saveAsTemplate") && plan instanceof JSONObject) saveTemplate(r, b, (JSONObject) plan);
        return entryJson(r, e);
    }

    static Object deleteEntry(Request r) throws Exception {
        JSONObject e = entry(r);
        checkVersion(e, r.json());
        data(r).entries.remove(e.getLong("id"));
        return new JSONObject();
    }

    static Object completeEntry(Request r) throws Exception {
        JSONObject e = entry(r);
        JSONObject b = r.json();
        checkVersion(e, b);
        if ("REST".equals(e.optString("status"))) throw new ApiError(400, "A rest day cannot be completed");
        if (b.has("workoutId") && !b.isNull("workoutId")) {
            long id = b.optLong("workoutId");
            if (!data(r).workouts.containsKey(id)) throw new ApiError(400, "Workout not found");
            e.put("resultWorkoutId", id);
        } else {
            e.remove("resultWorkoutId");
        }
        String notes = b.optString("resultNotes");
        if (notes.length() > 2000) throw new ApiError(400, "The notes are too long");
        e.put("status", "COMPLETED").put("resultNotes", notes).put("version", e.optLong("version") + 1);
        return entryJson(r, e);
    }

    static Object reopenEntry(Request r) throws Exception {
        JSONObject e = entry(r);
        checkVersion(e, r.json());
        e.remove("resultWorkoutId");
        e.put("status", e.optBoolean("rest") ? "REST" : "PLANNED").put("resultNotes", "").put("version", e.optLong("version") + 1);
        return entryJson(r, e);
    }

    /** A live workout started from a calendar entry: stored, linked as the entry's result, entry done. */
    static Object entryWorkout(Request r) throws Exception {
        JSONObject e = entry(r);
        UserData d = data(r);
        String requestId = r.query.getOrDefault("requestId", "");
        if (!requestId.isEmpty() && d.requests.containsKey(requestId)) return d.requests.get(requestId);
        if (parseInt(r.query.get("version"), -1) != e.optLong("version")) throw new ApiError(409, "The entry was changed elsewhere");
        JSONObject w = storeWorkout(r, r.json(), e);
        e.put("resultWorkoutId", w.getLong("id")).put("status", "COMPLETED").put("version", e.optLong("version") + 1);
        if (!requestId.isEmpty()) d.requests.put(requestId, w);
        return w;
    }
}
