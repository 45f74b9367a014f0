// Stands for the coach, body vision, AI and achievements part of the app's backend API: the daily
// check-in and diary, the coach day, analytics and insights, the rule-made workout plan, body photos
// with the projection images (drawn by a plain renderer here), the user's AI keys and AI plan
// (trial once per account; the billing stand-in answers every purchase unpaid), the admin list of
// plan requests, and the achievements computed from what the store holds.
package stubs.backend;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Reply;
import stubs.backend.BackendServer.Request;

/**
 * Keeps this area's records in a Data object per Store, held in a WeakHashMap and created on first
 * use by the synchronized data method. One nextId counter numbers diary entries, photos, visions
 * and rendered result images alike, and handlers pick out the caller's records by their userId
 * field. ai() recomputes the user's aiEnabled flag from the stored keys and the trial and plan end
 * times on each call, and requireAi refuses with 403 when that flag is off. The coach day's mode
 * comes from today's check-in, and the plan route refuses to build a plan on a recovery or light
 * day. A pending vision is rendered only on the first GET that polls it.
 */
final class CoachRoutes {
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    static final int TRIAL_DAYS = 7;
    static final int DIARY_MAX = 4000;

    /** The AI state of one account. */
    static final class Ai {
        final Map<String, String> keys = new LinkedHashMap<>();
        boolean trialUsed;
        long trialEndsAt;
        long planEndsAt;
        String request;
        String requestMessage;
        int analyses;
        double usedUsd;
    }

    /** What this area keeps per store (kept beside Store, not in it). */
    static final class Data {
        long nextId = 1;
        final Map<Long, Map<String, JSONObject>> checkIns = new LinkedHashMap<>();
        final List<JSONObject> diary = new ArrayList<>();
        final Map<Long, Ai> ai = new LinkedHashMap<>();
        final List<JSONObject> photos = new ArrayList<>();
        final List<JSONObject> visions = new ArrayList<>();
        final Map<Long, byte[]> images = new LinkedHashMap<>();
        final List<JSONObject> programs = new ArrayList<>();
        final Map<Long, Long> achievementsSeenAt = new LinkedHashMap<>();
    }

    private static final Map<Store, Data> DATA = new WeakHashMap<>();

    static synchronized Data data(Store store) {
        return DATA.computeIfAbsent(store, s -> new Data());
    }

    /** The exercise catalogue of the rule-made plan: id, name, group, places, equipment (or NONE). */
    static final Object[][] EXERCISES = {
            {1L, "Push-up", "PUSH", "HOME,OUTDOOR,GYM", "NONE"},
            {2L, "Dumbbell bench press", "PUSH", "HOME,GYM", "DUMBBELLS"},
            {3L, "Dips", "PUSH", "OUTDOOR,GYM", "DIP_BARS"},
            {4L, "Barbell bench press", "PUSH", "GYM", "BARBELL"},
            {5L, "Pull-up", "PULL", "OUTDOOR,GYM", "PULL_UP_BAR"},
            {6L, "Band row", "PULL", "HOME,OUTDOOR", "BANDS"},
            {7L, "Dumbbell row", "PULL", "HOME,GYM", "DUMBBELLS"},
            {8L, "Cable row", "PULL", "GYM", "CABLE"},
            {9L, "Squat", "LEGS", "HOME,OUTDOOR,GYM", "NONE"},
            {10L, "Lunge", "LEGS", "HOME,OUTDOOR,GYM", "NONE"},
            {11L, "Kettlebell swing", "LEGS", "HOME,GYM", "KETTLEBELL"},
            {12L, "Leg press", "LEGS", "GYM", "MACHINE"},
            {13L, "Plank", "CORE", "HOME,OUTDOOR,GYM", "NONE"},
            {14L, "Dead bug", "CORE", "HOME,GYM", "NONE"},
            {15L, "Hanging knee raise", "CORE", "OUTDOOR,GYM", "PULL_UP_BAR"},
            {16L, "Jumping jacks", "CONDITIONING", "HOME,OUTDOOR,GYM", "NONE"},
            {17L, "Burpee", "CONDITIONING", "HOME,OUTDOOR,GYM", "NONE"},
            {18L, "Step-up", "CONDITIONING", "HOME,OUTDOOR,GYM", "BENCH"},
    };
    static final String[] PLAN_GROUPS = {"LEGS", "PUSH", "PULL", "CORE", "CONDITIONING"};

    private CoachRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/coach/day", CoachRoutes::day)
                .route("GET", "/api/coach/analytics", CoachRoutes::analytics)
                .route("GET", "/api/coach/insights", CoachRoutes::insights)
                .route("PUT", "/api/coach/check-in", CoachRoutes::checkIn)
                .route("GET", "/api/coach/diary", CoachRoutes::diaryList)
                .route("POST", "/api/coach/diary", CoachRoutes::diaryCreate)
                .route("PUT", "/api/coach/diary/{id}", CoachRoutes::diaryUpdate)
                .route("DELETE", "/api/coach/diary/{id}", CoachRoutes::diaryDelete)
                .route("POST", "/api/coach/diary/interpret", CoachRoutes::interpret)
                .route("GET", "/api/coach/plan", CoachRoutes::plan)
                .route("GET", "/api/coach/plan/alternatives", CoachRoutes::alternatives)
                .route("POST", "/api/coach/plan/adopt", CoachRoutes::adopt)
                .route("GET", "/api/body", CoachRoutes::body)
                .route("DELETE", "/api/body", CoachRoutes::bodyWipe)
                .route("POST", "/api/body/photos", CoachRoutes::photoUpload)
                .route("GET", "/api/body/photos/{id}", CoachRoutes::photo)
                .route("DELETE", "/api/body/photos/{id}", CoachRoutes::photoDelete)
                .route("GET", "/api/body/projection", CoachRoutes::projection)
                .route("POST", "/api/body/visions", CoachRoutes::visionCreate)
                .route("GET", "/api/body/visions/{id}", CoachRoutes::vision)
                .route("DELETE", "/api/body/visions/{id}", CoachRoutes::visionDelete)
                .route("POST", "/api/body/visions/{id}/goal", CoachRoutes::visionGoal)
                .route("GET", "/api/users/me/ai", CoachRoutes::aiState)
                .route("GET", "/api/ai/providers", CoachRoutes::providers)
                .route("PUT", "/api/users/me/ai/keys/{provider}", CoachRoutes::keyPut)
                .route("DELETE", "/api/users/me/ai/keys/{provider}", CoachRoutes::keyDelete)
                .route("POST", "/api/users/me/ai/plan/trial", CoachRoutes::trial)
                .route("POST", "/api/users/me/ai/plan/checkout", CoachRoutes::checkout)
                .route("POST", "/api/users/me/ai/plan/portal", CoachRoutes::portal)
                .route("POST", "/api/users/me/ai/plan/request", CoachRoutes::planRequest)
                .route("GET", "/api/admin/ai-plan/requests", CoachRoutes::adminRequests)
                .route("POST", "/api/admin/ai-plan/requests/{userId}/approve", r -> adminDecide(r, true))
                .route("POST", "/api/admin/ai-plan/requests/{userId}/decline", r -> adminDecide(r, false))
                .route("GET", "/api/achievements", CoachRoutes::achievements)
                .route("POST", "/api/achievements/seen", CoachRoutes::achievementsSeen);
    }

    // ---- helpers

    static String today() {
        return LocalDate.now().toString();
    }

    static long id(Request r, String name) {
        try {
            return Long.parseLong(r.params.get(name));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "Not found");
        }
    }

    static JSONObject owned(List<JSONObject> list, long id, Store.User u) {
        for (JSONObject o : list) {
            if (o.optLong("id") == id && o.optLong("userId") == u.id) return o;
        }
        throw new ApiError(404, "Not found");
    }

    static JSONObject pub(JSONObject o) throws Exception {
        JSONObject c = new JSONObject(o.toString());
        c.remove("userId");
        return c;
    }

    static String choice(JSONObject b, String key, String... allowed) {
        if (!b.has(key) || b.isNull(key)) return null;
        String v = b.optString(key);
        if (!Arrays.asList(allowed).contains(v)) throw new ApiError(400, "Invalid value: " + key);
        return v;
    }

    static Map<String, JSONObject> checkIns(Data d, Store.User u) {
        return d.checkIns.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    static Ai ai(Request r, Store.User u) {
        Ai a = data(r.store()).ai.computeIfAbsent(u.id, k -> new Ai());
        syncEntitlement(u, a);
        return a;
    }

    /** AI is on with an own key, a running trial or a running plan; an ended trial turns it off. */
    static void syncEntitlement(Store.User u, Ai a) {
        long now = System.currentTimeMillis();
        u.aiEnabled = !a.keys.isEmpty() || a.trialEndsAt > now || a.planEndsAt > now;
    }

    static void requireAi(Request r, Store.User u) {
        ai(r, u);
        if (!u.aiEnabled) throw new ApiError(403, "AI is not enabled for this account");
    }

    // ---- coach day, check-in and diary

    static JSONObject dayOf(Data d, Store.User u, String date) throws Exception {
        JSONObject c = checkIns(d, u).get(date);
        String energy = c == null ? "" : c.optString("energy", "");
        String soreness = c == null ? "" : c.optString("soreness", "");
        JSONArray reasons = new JSONArray();
        JSONArray missing = new JSONArray().put("restingHeartRate").put("sleepMinutes");
        if (c == null) missing.put("checkIn");
        String mode = "NORMAL";
        if ("STRONG".equals(soreness) || "LOW".equals(energy)) {
            mode = "RECOVERY";
            reasons.put("STRONG".equals(soreness) ? "Strong soreness reported today" : "Low energy reported today");
        } else if ("SOME".equals(soreness)) {
            mode = "LIGHT";
            reasons.put("Some soreness reported today");
        } else if ("HIGH".equals(energy)) {
            reasons.put("High energy reported today");
        }
        String headline, recommendation;
        switch (mode) {
            case "RECOVERY":
                headline = "Recovery day";
                recommendation = "Walk, stretch and sleep well; skip hard training today.";
                break;
            case "LIGHT":
                headline = "Light day";
                recommendation = "Keep the training easy and short today.";
                break;
            default:
                headline = "Training day";
                recommendation = c == null ? "Tell the coach how you feel to tune today's advice."
                        : "You can train as planned today.";
        }
        return new JSONObject().put("date", date).put("mode", mode).put("headline", headline)
                .put("recommendation", recommendation)
                .put("measurements", new JSONObject().put("restingHeartRate", JSONObject.NULL).put("sleepMinutes", JSONObject.NULL))
                .put("reasons", reasons).put("missing", missing)
                .put("checkIn", new JSONObject().put("energy", energy).put("soreness", soreness));
    }

    static Object day(Request r) throws Exception {
        return dayOf(data(r.store()), r.user(), today());
    }

    static void saveCheckIn(Data d, Store.User u, JSONObject b) throws Exception {
        String date = b.optString("date", today());
        LocalDate.parse(date);
        JSONObject c = new JSONObject().put("date", date)
                .put("energy", valueOrNull(choice(b, "energy", "LOW", "OK", "HIGH")))
                .put("soreness", valueOrNull(choice(b, "soreness", "NONE", "SOME", "STRONG")));
        checkIns(d, u).put(date, c);
    }

    static Object valueOrNull(String v) {
        return v == null ? JSONObject.NULL : v;
    }

    static Object checkIn(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        saveCheckIn(d, u, r.json());
        return checkIns(d, u).get(r.json().optString("date", today()));
    }

    static Object diaryList(Request r) throws Exception {
        Store.User u = r.user();
        String date = r.query.getOrDefault("date", today());
        JSONArray items = new JSONArray();
        for (JSONObject e : data(r.store()).diary) {
            if (e.optLong("userId") == u.id && date.equals(e.optString("date"))) items.put(pub(e));
        }
        return new JSONObject().put("items", items);
    }

    static String diaryText(JSONObject b) {
        String text = b.optString("text").trim();
        if (text.isEmpty()) throw new ApiError(400, "The diary text is empty");
        if (text.length() > DIARY_MAX) throw new ApiError(400, "The diary text is too long");
        return text;
    }

    static void fillEntry(JSONObject e, JSONObject b, String text) throws Exception {
        e.put("text", text).put("originalText", b.optString("originalText", text))
                .put("energy", valueOrNull(choice(b, "energy", "LOW", "OK", "HIGH")))
                .put("soreness", valueOrNull(choice(b, "soreness", "NONE", "SOME", "STRONG")))
                .put("phase", b.has("phase") ? choice(b, "phase", "DAY", "BEFORE_TRAINING", "AFTER_TRAINING") : "DAY")
                .put("updatedAt", Instant.now().toString());
    }

    static Object diaryCreate(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        JSONObject b = r.json();
        String text = diaryText(b);
        String date = b.optString("date", today());
        LocalDate.parse(date);
        JSONObject e = new JSONObject().put("id", d.nextId++).put("userId", u.id).put("version", 1).put("date", date)
                .put("createdAt", Instant.now().toString());
        fillEntry(e, b, text);
        d.diary.add(e);
        saveCheckIn(d, u, b);
        return pub(e);
    }

    static JSONObject checkVersion(Request r, Store.User u) {
        JSONObject e = owned(data(r.store()).diary, id(r, "id"), u);
        if (r.json().optLong("version", -1) != e.optLong("version")) {
            throw new ApiError(409, "The entry was changed elsewhere; reload the day");
        }
        return e;
    }

    static Object diaryUpdate(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject e = checkVersion(r, u);
        JSONObject b = r.json();
        fillEntry(e, b, diaryText(b));
        e.put("version", e.optLong("version") + 1);
        saveCheckIn(data(r.store()), u, new JSONObject(b.toString()).put("date", e.optString("date")));
        return pub(e);
    }

    static Object diaryDelete(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject e = checkVersion(r, u);
        data(r.store()).diary.remove(e);
        return new JSONObject().put("deleted", true);
    }

    /** Reads energy, soreness and the training phase from plain words of the text. */
    static Object interpret(Request r) throws Exception {
        Store.User u = r.user();
        requireAi(r, u);
        String text = diaryText(r.json());
        String t = text.toLowerCase(Locale.ROOT);
        String energy = has(t, "exhausted", "tired", "sleepy", "drained", "low energy") ? "LOW"
                : has(t, "energetic", "great", "strong", "full of energy", "rested") ? "HIGH"
                : has(t, "fine", "okay", "ok", "normal") ? "OK" : null;
        // A negated mention ("no soreness", "not sore") reads before the words it contains.
        String soreness = has(t, "no soreness", "not sore", "no pain", "not stiff", "no aching") ? "NONE"
                : has(t, "very sore", "pain", "hurts", "injur") ? "STRONG"
                : has(t, "sore", "stiff", "aching") ? "SOME"
                : has(t, "no soreness", "not sore", "fresh") ? "NONE" : null;
        String phase = has(t, "before training", "before the workout", "before my workout") ? "BEFORE_TRAINING"
                : has(t, "after training", "after the workout", "after my workout", "post workout") ? "AFTER_TRAINING" : "DAY";
        Ai a = ai(r, u);
        a.analyses++;
        return new JSONObject().put("text", text).put("energy", valueOrNull(energy))
                .put("soreness", valueOrNull(soreness)).put("phase", phase);
    }

    static boolean has(String text, String... words) {
        for (String w : words) if (text.contains(w)) return true;
        return false;
    }

    // ---- analytics and insights

    static String groupOf(long exerciseId) {
        for (Object[] e : EXERCISES) if ((Long) e[0] == exerciseId) return (String) e[2];
        return "OTHER";
    }

    static Object analytics(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        Map<String, Integer> sessions = new LinkedHashMap<>();
        for (String g : PLAN_GROUPS) sessions.put(g, 0);
        for (JSONObject p : d.programs) {
            if (p.optLong("userId") != u.id) continue;
            JSONArray ids = p.optJSONArray("exerciseIds");
            for (int i = 0; ids != null && i < ids.length(); i++) sessions.merge(groupOf(ids.optLong(i)), 1, Integer::sum);
        }
        JSONArray balance = new JSONArray();
        JSONArray weak = new JSONArray();
        int max = 0;
        for (int v : sessions.values()) max = Math.max(max, v);
        for (Map.Entry<String, Integer> e : sessions.entrySet()) {
            balance.put(new JSONObject().put("group", e.getKey()).put("sessions", e.getValue()));
            if (e.getValue() < Math.max(1, max / 2)) weak.put(e.getKey());
        }
        LocalDate now = LocalDate.now();
        int checkedThisWeek = 0;
        for (String date : checkIns(d, u).keySet()) {
            if (ChronoUnit.DAYS.between(LocalDate.parse(date), now) < 7) checkedThisWeek++;
        }
        int target = (int) u.number("workoutsPerWeek", 3);
        return new JSONObject().put("muscleBalance", balance).put("undertrainedGroups", weak)
                .put("volumeTrendPct", JSONObject.NULL).put("avgRpeLast7", JSONObject.NULL)
                .put("adherencePct", Math.min(100, checkedThisWeek * 100 / 7))
                .put("currentStreakWeeks", streakWeeks(checkIns(d, u), now))
                .put("workoutsThisWeek", 0).put("weeklyTarget", target);
    }

    /** Weeks in a row (up to this one) with at least one check-in. */
    static int streakWeeks(Map<String, JSONObject> checkIns, LocalDate now) {
        int weeks = 0;
        while (true) {
            boolean any = false;
            for (String date : checkIns.keySet()) {
                long ago = ChronoUnit.DAYS.between(LocalDate.parse(date), now);
                if (ago >= weeks * 7L && ago < weeks * 7L + 7) any = true;
            }
            if (!any) return weeks;
            weeks++;
        }
    }

    static Object insights(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        LocalDate now = LocalDate.now();
        int low = 0, sore = 0, days = 0, entries = 0;
        for (JSONObject c : checkIns(d, u).values()) {
            if (ChronoUnit.DAYS.between(LocalDate.parse(c.optString("date")), now) >= 7) continue;
            days++;
            if ("LOW".equals(c.optString("energy"))) low++;
            if ("SOME".equals(c.optString("soreness")) || "STRONG".equals(c.optString("soreness"))) sore++;
        }
        for (JSONObject e : d.diary) {
            if (e.optLong("userId") == u.id && ChronoUnit.DAYS.between(LocalDate.parse(e.optString("date")), now) < 7) entries++;
        }
        JSONArray list = new JSONArray();
        if (days == 0) {
            list.put(insight("Start with a check-in", "No check-ins in the last 7 days. A short daily check-in lets the coach adapt your training."));
        } else {
            list.put(insight("Check-ins", days + " of the last 7 days have a check-in."));
            if (low * 2 >= days) list.put(insight("Energy", "Low energy on " + low + " of " + days + " days: plan more rest and sleep."));
            if (sore * 2 >= days) list.put(insight("Soreness", "Soreness on " + sore + " of " + days + " days: keep the volume lower."));
        }
        list.put(insight("Diary", entries == 0 ? "No diary entries this week." : entries + " diary entries this week."));
        return new JSONObject().put("insights", list).put("generatedAt", Instant.now().toString());
    }

    static JSONObject insight(String title, String text) throws Exception {
        return new JSONObject().put("title", title).put("text", text);
    }

    // ---- workout plan

    static boolean fits(Object[] e, String place, List<String> equipment) {
        return Arrays.asList(((String) e[3]).split(",")).contains(place)
                && ("NONE".equals(e[4]) || equipment.contains((String) e[4]));
    }

    static List<String> equipmentList(String csv) {
        return csv == null || csv.isEmpty() || "NONE".equals(csv) ? new ArrayList<>() : Arrays.asList(csv.split(","));
    }

    static JSONObject planItem(Object[] e, String reason) throws Exception {
        boolean timed = "CORE".equals(e[2]) || "CONDITIONING".equals(e[2]);
        JSONObject exercise = new JSONObject().put("id", e[0]).put("name", e[1])
                .put("instructions", "Move with control through the full range.")
                .put("safety", "Stop if you feel sharp pain.");
        return new JSONObject().put("exercise", exercise).put("sets", 3)
                .put("repsMin", timed ? 0 : 8).put("repsMax", timed ? 0 : 12)
                .put("durationSeconds", timed ? (Object) 40 : JSONObject.NULL).put("reason", reason);
    }

    static Object plan(Request r) throws Exception {
        Store.User u = r.user();
        requireAi(r, u);
        JSONObject day = dayOf(data(r.store()), u, today());
        if ("RECOVERY".equals(day.optString("mode")) || "LIGHT".equals(day.optString("mode"))) {
            throw new ApiError(409, "No training plan on a " + day.optString("mode").toLowerCase(Locale.ROOT) + " day");
        }
        String place = r.query.getOrDefault("place", "HOME");
        List<String> equipment = equipmentList(r.query.get("equipment"));
        int variation = Integer.parseInt(r.query.getOrDefault("variation", "0"));
        JSONArray items = new JSONArray();
        for (String group : PLAN_GROUPS) {
            List<Object[]> options = new ArrayList<>();
            for (Object[] e : EXERCISES) if (group.equals(e[2]) && fits(e, place, equipment)) options.add(e);
            if (options.isEmpty()) continue;
            Object[] pick = options.get(Math.floorMod(variation, options.size()));
            items.put(planItem(pick, "Covers " + group.toLowerCase(Locale.ROOT) + " with what you have at "
                    + place.toLowerCase(Locale.ROOT) + "."));
        }
        int minutes = 10 + items.length() * 7;
        JSONObject stages = new JSONObject()
                .put("warmup", stage("Warm-up", 300, "March in place", "Arm circles", "Easy squats"))
                .put("cooldown", stage("Cool-down", 240, "Slow walk", "Stretch the worked muscles"))
                .put("labels", new JSONObject().put("summary", "Warm up 5 min, main work, cool down 4 min."));
        return new JSONObject().put("title", "Full body · " + place.toLowerCase(Locale.ROOT))
                .put("estimatedMinutes", minutes)
                .put("rationale", "One exercise per muscle group, chosen for your place and equipment.")
                .put("exercises", items).put("stages", stages);
    }

    static JSONObject stage(String title, int seconds, String... steps) throws Exception {
        JSONArray list = new JSONArray();
        for (String s : steps) list.put(new JSONObject().put("text", s));
        return new JSONObject().put("title", title).put("seconds", seconds).put("steps", list);
    }

    static Object alternatives(Request r) throws Exception {
        Store.User u = r.user();
        requireAi(r, u);
        long exerciseId = Long.parseLong(r.query.getOrDefault("exerciseId", "0"));
        String place = r.query.getOrDefault("place", "HOME");
        List<String> equipment = equipmentList(r.query.get("equipment"));
        String group = groupOf(exerciseId);
        JSONArray items = new JSONArray();
        for (Object[] e : EXERCISES) {
            if (group.equals(e[2]) && (Long) e[0] != exerciseId && fits(e, place, equipment)) {
                items.put(planItem(e, "Works the same group (" + group.toLowerCase(Locale.ROOT) + ")."));
            }
        }
        return new JSONObject().put("items", items);
    }

    static Object adopt(Request r) throws Exception {
        Store.User u = r.user();
        requireAi(r, u);
        JSONObject b = r.json();
        JSONArray ids = b.optJSONArray("exerciseIds");
        if (ids == null || ids.length() == 0) throw new ApiError(400, "The plan has no exercises");
        for (int i = 0; i < ids.length(); i++) {
            if ("OTHER".equals(groupOf(ids.optLong(i)))) throw new ApiError(400, "Unknown exercise " + ids.opt(i));
        }
        Data d = data(r.store());
        String title = "Coach plan · " + b.optString("place", "HOME").toLowerCase(Locale.ROOT);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            for (Object[] e : EXERCISES) if ((Long) e[0] == ids.optLong(i)) items.add(planItem(e, ""));
        }
        // The adopted plan becomes one of the user's training programs; the coach keeps its record too.
        JSONObject adopted = TrainingRoutes.adoptCoachPlan(r, title, items);
        JSONObject program = new JSONObject().put("id", adopted.optLong("id")).put("userId", u.id)
                .put("title", title)
                .put("origin", "COACH").put("place", b.optString("place")).put("equipment", b.optString("equipment"))
                .put("exerciseIds", ids).put("createdAt", Instant.now().toString());
        d.programs.add(program);
        return pub(program);
    }

    // ---- body vision

    static JSONArray imageProviders(Ai a) throws Exception {
        JSONArray list = new JSONArray();
        for (String p : a.keys.keySet()) {
            JSONObject info = providerInfo(p);
            if (info != null) list.put(new JSONObject().put("id", p).put("name", info.optString("name"))
                    .put("perImageUsd", info.optJSONObject("estimate").optDouble("perPhotoUsd")));
        }
        return list;
    }

    static Object body(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        JSONArray photos = new JSONArray();
        for (JSONObject p : d.photos) if (p.optLong("userId") == u.id) photos.put(pub(p));
        JSONArray visions = new JSONArray();
        for (int i = d.visions.size() - 1; i >= 0; i--) {
            JSONObject v = d.visions.get(i);
            if (v.optLong("userId") == u.id) visions.put(pub(v));
        }
        return new JSONObject().put("providers", imageProviders(ai(r, u))).put("photos", photos)
                .put("visions", visions).put("adultKnown", u.profile.get("birthday") != null);
    }

    /** The raw request body; Request keeps it private, so it is read once here by reflection. */
    static byte[] rawBody(Request r) throws Exception {
        Field f = Request.class.getDeclaredField("body");
        f.setAccessible(true);
        return (byte[]) f.get(r);
    }

    /** The bytes of the multipart part with the given name. */
    static byte[] part(Request r, String name) throws Exception {
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new ApiError(400, "A multipart body is required");
        byte[] boundary = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = rawBody(r);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        int start = 0;
        while ((start = text.indexOf(sep, start)) >= 0) {
            int headerEnd = text.indexOf("\r\n\r\n", start);
            if (headerEnd < 0) break;
            String headers = text.substring(start, headerEnd);
            int next = text.indexOf("\r\n" + sep, headerEnd);
            if (next < 0) break;
            if (headers.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headerEnd + 4, next);
            }
            start = next + 2;
        }
        throw new ApiError(400, "The part " + name + " is missing");
    }

    static Object photoUpload(Request r) throws Exception {
        Store.User u = r.user();
        byte[] bytes = part(r, "photo");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) throw new ApiError(400, "The photo is not an image");
        Data d = data(r.store());
        long id = d.nextId++;
        d.images.put(id, bytes);
        JSONObject p = new JSONObject().put("id", id).put("userId", u.id).put("width", image.getWidth())
                .put("height", image.getHeight()).put("createdAt", Instant.now().toString());
        d.photos.add(p);
        return pub(p);
    }

    /** A photo or a vision result of the user, as JPEG bytes. */
    static Object photo(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        long id = id(r, "id");
        boolean mine = false;
        for (JSONObject p : d.photos) mine |= p.optLong("id") == id && p.optLong("userId") == u.id;
        for (JSONObject v : d.visions) mine |= v.optLong("resultId", -1) == id && v.optLong("userId") == u.id;
        if (!mine || !d.images.containsKey(id)) throw new ApiError(404, "Not found");
        return new Reply(200, "image/jpeg", d.images.get(id), null);
    }

    static Object photoDelete(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        JSONObject p = owned(d.photos, id(r, "id"), u);
        d.photos.remove(p);
        d.images.remove(p.optLong("id"));
        return new JSONObject().put("deleted", true);
    }

    static Object bodyWipe(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        for (Iterator<JSONObject> it = d.photos.iterator(); it.hasNext(); ) {
            JSONObject p = it.next();
            if (p.optLong("userId") == u.id) {
                d.images.remove(p.optLong("id"));
                it.remove();
            }
        }
        for (Iterator<JSONObject> it = d.visions.iterator(); it.hasNext(); ) {
            JSONObject v = it.next();
            if (v.optLong("userId") == u.id) {
                d.images.remove(v.optLong("resultId", -1));
                it.remove();
            }
        }
        return new JSONObject().put("deleted", true);
    }

    static final String[] STYLES = {"LEAN", "ATHLETIC", "BODYBUILDING", "POWERLIFTING", "ENDURANCE", "SLIM"};

    /** Expected weight after the months: a goal at 0.5 kg a week towards the target, a warning at +0.3 kg a week. */
    static double projectedWeight(Store.User u, String mode, int months) {
        double now = u.number("currentWeightKg", 0);
        double weeks = months * 52.0 / 12;
        if ("WARNING".equals(mode)) return now + 0.3 * weeks;
        double target = u.number("targetWeightKg", now);
        double change = Math.min(Math.abs(target - now), 0.5 * weeks);
        return now + Math.signum(target - now) * change;
    }

    static Object projection(Request r) throws Exception {
        Store.User u = r.user();
        String mode = r.query.getOrDefault("mode", "GOAL");
        if (!"GOAL".equals(mode) && !"WARNING".equals(mode)) throw new ApiError(400, "Invalid mode");
        int months = Integer.parseInt(r.query.getOrDefault("months", "6"));
        if (months != 3 && months != 6 && months != 12) throw new ApiError(400, "Invalid months");
        JSONArray missing = new JSONArray();
        if (u.profile.get("currentWeightKg") == null) missing.put("currentWeightKg");
        if (u.profile.get("heightCm") == null) missing.put("heightCm");
        if ("GOAL".equals(mode) && u.profile.get("targetWeightKg") == null) missing.put("targetWeightKg");
        if (missing.length() > 0) return new JSONObject().put("missing", missing).put("lines", new JSONArray());
        double now = u.number("currentWeightKg", 0);
        double height = u.number("heightCm", 170) / 100.0;
        double then = projectedWeight(u, mode, months);
        JSONArray lines = new JSONArray()
                .put(String.format(Locale.ROOT, "Weight now %.1f kg, in %d months about %.1f kg", now, months, then))
                .put(String.format(Locale.ROOT, "BMI now %.1f, then %.1f", now / (height * height), then / (height * height)));
        if ("GOAL".equals(mode)) {
            String style = r.query.getOrDefault("style", "ATHLETIC");
            lines.put("Style: " + style.toLowerCase(Locale.ROOT));
        } else {
            lines.put("If nothing changes: about 0.3 kg more each week");
        }
        return new JSONObject().put("lines", lines).put("missing", new JSONArray());
    }

    static Object visionCreate(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject b = r.json();
        Data d = data(r.store());
        JSONObject photo = owned(d.photos, b.optLong("photoId"), u);
        String provider = b.optString("provider");
        if (!ai(r, u).keys.containsKey(provider)) throw new ApiError(403, "Connect an AI key that can draw pictures first");
        String mode = choice(b, "mode", "GOAL", "WARNING");
        if (mode == null) throw new ApiError(400, "Invalid value: mode");
        int months = b.optInt("months", 6);
        if (months != 3 && months != 6 && months != 12) throw new ApiError(400, "Invalid value: months");
        if (!b.optBoolean("adult")) throw new ApiError(400, "Body pictures are drawn for adults only");
        JSONObject v = new JSONObject().put("id", d.nextId++).put("userId", u.id).put("photoId", photo.optLong("id"))
                .put("mode", mode).put("months", months)
                .put("style", "GOAL".equals(mode) ? valueOrNull(choice(b, "style", STYLES)) : JSONObject.NULL)
                .put("provider", provider).put("status", "PENDING").put("resultId", JSONObject.NULL)
                .put("errorMessage", JSONObject.NULL).put("lines", new JSONArray())
                .put("createdAt", Instant.now().toString());
        d.visions.add(v);
        return pub(v);
    }

    /** A pending vision is drawn when it is first polled: the photo narrowed or widened by the projected weight. */
    static Object vision(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        JSONObject v = owned(d.visions, id(r, "id"), u);
        if ("PENDING".equals(v.optString("status"))) {
            byte[] source = d.images.get(v.optLong("photoId"));
            BufferedImage image = source == null ? null : ImageIO.read(new ByteArrayInputStream(source));
            if (image == null) {
                v.put("status", "FAILED").put("errorMessage", "The photo is gone");
            } else {
                double now = u.number("currentWeightKg", 70);
                double then = projectedWeight(u, v.optString("mode"), v.optInt("months"));
                double scale = now <= 0 ? 1 : Math.max(0.8, Math.min(1.25, Math.sqrt(then / now)));
                long resultId = d.nextId++;
                d.images.put(resultId, render(image, scale));
                v.put("status", "DONE").put("resultId", resultId).put("lines", new JSONArray()
                        .put(String.format(Locale.ROOT, "About %.1f kg after %d months", then, v.optInt("months"))));
                ai(r, u).usedUsd += 0.04;
            }
        }
        return pub(v);
    }

    /** The plain renderer: the photo's width scaled around its centre. */
    static byte[] render(BufferedImage image, double scale) throws Exception {
        int w = image.getWidth(), h = image.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, w, h);
        int nw = (int) Math.round(w * scale);
        g.drawImage(image, (w - nw) / 2, 0, nw, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    static Object visionDelete(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        JSONObject v = owned(d.visions, id(r, "id"), u);
        d.visions.remove(v);
        d.images.remove(v.optLong("resultId", -1));
        return new JSONObject().put("deleted", true);
    }

    static Object visionGoal(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject v = owned(data(r.store()).visions, id(r, "id"), u);
        if (!"GOAL".equals(v.optString("mode")) || !"DONE".equals(v.optString("status"))) {
            throw new ApiError(400, "Only a finished goal picture can become the goal");
        }
        double target = Math.round(projectedWeight(u, "GOAL", v.optInt("months")) * 10) / 10.0;
        u.profile.put("targetWeightKg", target);
        return new JSONObject().put("targetWeightKg", target);
    }

    // ---- AI keys, plan, trial and requests

    static final String[][] PROVIDERS = {
            // id, name, key prefix, per photo USD, monthly USD, meals per 5 USD
            {"OPENAI", "OpenAI", "sk-", "0.04", "1.50", "1500"},
            {"GEMINI", "Gemini", "AIza", "0.03", "1.00", "2500"},
    };

    static JSONObject providerInfo(String id) throws Exception {
        for (String[] p : PROVIDERS) {
            if (p[0].equals(id)) {
                double monthly = Double.parseDouble(p[4]);
                return new JSONObject().put("id", p[0]).put("name", p[1]).put("keyPrefix", p[2])
                        .put("recommended", "OPENAI".equals(p[0]))
                        .put("tagline", new JSONObject().put("en", p[1] + " reads meals and draws body pictures."))
                        .put("estimate", new JSONObject().put("perPhotoUsd", Double.parseDouble(p[3]))
                                .put("monthlyUsd", monthly).put("daysPerFiveDollars", (int) (5 / monthly * 30))
                                .put("mealsPerFiveDollars", Integer.parseInt(p[5])))
                        .put("images", new JSONObject().put("note", new JSONObject().put("en", "Pictures cost " + p[3] + " USD each.")))
                        .put("steps", new JSONObject().put("en", new JSONArray().put("Create an account")
                                .put("Add credit").put("Create an API key and paste it below")));
            }
        }
        return null;
    }

    static Object providers(Request r) throws Exception {
        r.user();
        String base = "http://127.0.0.1:" + r.exchange.getLocalAddress().getPort() + "/ai/";
        JSONArray list = new JSONArray();
        double monthly = 0;
        for (String[] p : PROVIDERS) {
            String lower = p[0].toLowerCase(Locale.ROOT);
            list.put(providerInfo(p[0]).put("links", new JSONObject().put("signup", base + lower + "/signup")
                    .put("topUp", base + lower + "/top-up").put("keys", base + lower + "/keys")
                    .put("pricing", base + lower + "/pricing")));
            monthly += Double.parseDouble(p[4]);
        }
        return new JSONObject().put("providers", list).put("combinedEstimate", new JSONObject().put("monthlyUsd", monthly))
                .put("directory", new JSONObject().put("text", new JSONObject().put("en", "Other providers")).put("url", base + "directory"))
                .put("checked", "2026-01-01");
    }

    static Object aiState(Request r) throws Exception {
        Store.User u = r.user();
        Ai a = ai(r, u);
        long now = System.currentTimeMillis();
        boolean trial = a.trialEndsAt > now;
        boolean plan = a.planEndsAt > now;
        JSONArray keys = new JSONArray();
        for (Map.Entry<String, String> k : a.keys.entrySet()) keys.put(new JSONObject().put("provider", k.getKey()).put("hint", k.getValue()));
        String source = !a.keys.isEmpty() ? "OWN" : plan || trial ? "PLAN" : "NONE";
        long ends = Math.max(a.trialEndsAt, a.planEndsAt);
        double allowance = 2.0;
        int percent = (int) Math.min(100, Math.round(a.usedUsd * 100 / allowance));
        JSONObject current = new JSONObject().put("active", plan || trial).put("trial", trial && !plan)
                .put("endsAt", ends > 0 ? Instant.ofEpochMilli(ends).toString() : JSONObject.NULL).put("renews", false)
                .put("percent", percent).put("mealsLeft", Math.max(0, 300 - a.analyses))
                .put("photosLeft", Math.max(0, 20 - (int) Math.round(a.usedUsd / 0.04)))
                .put("monthEndsAt", LocalDate.now(ProgressData.zone(u)).withDayOfMonth(1).plusMonths(1)
                        .atStartOfDay(ProgressData.zone(u)).toInstant().toString())
                .put("usedUsd", a.usedUsd).put("allowanceUsd", allowance).put("dailyLimitReached", false)
                .put("canTopUp", plan).put("canManage", false);
        // After the one trial of an account, the plan is offered by invitation (a request).
        JSONObject offer = new JSONObject().put("paymentAvailable", true).put("byInvitation", a.trialUsed)
                .put("request", a.request == null ? JSONObject.NULL : a.request)
                .put("trialAvailable", !a.trialUsed).put("mealsPerMonth", 300).put("photosPerMonth", 20);
        return new JSONObject().put("available", u.aiEnabled).put("source", source).put("keys", keys)
                // A user who never had a plan or a trial has no current plan.
                .put("plan", new JSONObject().put("current", a.trialUsed || a.planEndsAt > 0 ? current : null).put("offer", offer))
                .put("usage", new JSONObject().put("analyses", a.analyses).put("estimatedCostUsd", a.usedUsd))
                .put("support", new JSONObject().put("donateUrl", "").put("monthlyUrl", "").put("amountsUsd", new JSONArray()));
    }

    static Object keyPut(Request r) throws Exception {
        Store.User u = r.user();
        String provider = r.params.get("provider").toUpperCase(Locale.ROOT);
        JSONObject info = providerInfo(provider);
        if (info == null) throw new ApiError(404, "Unknown provider");
        String key = r.json().optString("apiKey").trim();
        if (!key.startsWith(info.optString("keyPrefix")) || key.length() < 20) {
            throw new ApiError(400, "This does not look like a " + info.optString("name") + " key");
        }
        Ai a = ai(r, u);
        a.keys.put(provider, "…" + key.substring(key.length() - 4));
        syncEntitlement(u, a);
        return new JSONObject().put("provider", provider).put("hint", a.keys.get(provider)).put("aiEnabled", u.aiEnabled);
    }

    static Object keyDelete(Request r) throws Exception {
        Store.User u = r.user();
        Ai a = ai(r, u);
        if (a.keys.remove(r.params.get("provider").toUpperCase(Locale.ROOT)) == null) throw new ApiError(404, "No such key");
        syncEntitlement(u, a);
        return new JSONObject().put("deleted", true).put("aiEnabled", u.aiEnabled);
    }

    /** One trial per account, for TRIAL_DAYS days. */
    static Object trial(Request r) throws Exception {
        Store.User u = r.user();
        Ai a = ai(r, u);
        if (a.trialUsed) throw new ApiError(409, "The trial was already used on this account");
        a.trialUsed = true;
        a.trialEndsAt = System.currentTimeMillis() + TRIAL_DAYS * DAY_MS;
        syncEntitlement(u, a);
        return new JSONObject().put("trial", true).put("endsAt", Instant.ofEpochMilli(a.trialEndsAt).toString()).put("aiEnabled", u.aiEnabled);
    }

    /** The billing stand-in: no payment is ever taken, so every purchase answers unpaid. */
    static Object checkout(Request r) throws Exception {
        r.user();
        String kind = choice(r.json(), "kind", "YEAR", "MONTH", "TOPUP");
        if (kind == null) throw new ApiError(400, "Invalid value: kind");
        throw new ApiError(402, "Payment was not completed");
    }

    static Object portal(Request r) throws Exception {
        Store.User u = r.user();
        if (ai(r, u).planEndsAt <= System.currentTimeMillis()) throw new ApiError(400, "There is no paid plan to manage");
        throw new ApiError(402, "Payment was not completed");
    }

    static Object planRequest(Request r) throws Exception {
        Store.User u = r.user();
        Ai a = ai(r, u);
        if ("PENDING".equals(a.request)) throw new ApiError(409, "A request is already waiting");
        String message = r.json().optString("message", "").trim();
        if (message.length() > 500) throw new ApiError(400, "The message is too long");
        a.request = "PENDING";
        a.requestMessage = message.isEmpty() ? null : message;
        return new JSONObject().put("request", a.request);
    }

    static Store.User admin(Request r) {
        Store.User u = r.user();
        if (!"ADMIN".equals(u.role)) throw new ApiError(403, "Only admins can see plan requests");
        return u;
    }

    static Object adminRequests(Request r) throws Exception {
        admin(r);
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Ai> e : data(r.store()).ai.entrySet()) {
            Store.User u = r.store().users.get(e.getKey());
            if (u == null || !"PENDING".equals(e.getValue().request)) continue;
            list.put(new JSONObject().put("userId", u.id).put("name", u.text("name")).put("email", u.email)
                    .put("language", u.text("language"))
                    .put("message", e.getValue().requestMessage == null ? JSONObject.NULL : e.getValue().requestMessage));
        }
        return new JSONObject().put("requests", list);
    }

    /** An admin's invitation: approving gives the plan for the days asked (30 by default) at no charge. */
    static Object adminDecide(Request r, boolean approve) throws Exception {
        admin(r);
        Store.User u = r.store().users.get(id(r, "userId"));
        Ai a = u == null ? null : data(r.store()).ai.get(u.id);
        if (a == null || !"PENDING".equals(a.request)) throw new ApiError(404, "No waiting request");
        if (approve) {
            int days = r.json().optInt("days", 30);
            if (days <= 0 || days > 366) throw new ApiError(400, "Invalid value: days");
            a.planEndsAt = System.currentTimeMillis() + days * DAY_MS;
            a.request = null;
        } else {
            a.request = "DECLINED";
        }
        a.requestMessage = null;
        syncEntitlement(u, a);
        return new JSONObject().put("userId", u.id).put("approved", approve);
    }

    // ---- achievements

    static Object achievements(Request r) throws Exception {
        Store.User u = r.user();
        Data d = data(r.store());
        int diary = 0, photos = 0, visions = 0, programs = 0;
        for (JSONObject e : d.diary) if (e.optLong("userId") == u.id) diary++;
        for (JSONObject p : d.photos) if (p.optLong("userId") == u.id) photos++;
        for (JSONObject v : d.visions) if (v.optLong("userId") == u.id) visions++;
        for (JSONObject p : d.programs) if (p.optLong("userId") == u.id) programs++;
        int checkIns = checkIns(d, u).size();
        int streak = streakWeeks(checkIns(d, u), LocalDate.now());
        Object[][] defs = {
                {"first-check-in", "✅", "First check-in", "Tell the coach how you feel", "COACH", checkIns, 1, "BRONZE", 50},
                {"check-ins-7", "📅", "A week of check-ins", "Check in on 7 days", "COACH", checkIns, 7, "SILVER", 100},
                {"streak-4", "🔥", "Four weeks", "Check in every week for 4 weeks", "COACH", streak, 4, "GOLD", 200},
                {"first-diary", "📝", "Dear diary", "Write a diary entry", "DIARY", diary, 1, "BRONZE", 50},
                {"diary-30", "📚", "Storyteller", "Write 30 diary entries", "DIARY", diary, 30, "PLATINUM", 300},
                {"first-plan", "🏋", "Coached", "Adopt a coach plan", "TRAINING", programs, 1, "BRONZE", 50},
                {"first-photo", "📷", "Baseline", "Add a body photo", "BODY", photos, 1, "BRONZE", 50},
                {"first-vision", "🔮", "Look ahead", "Draw a body picture", "BODY", visions, 1, "SILVER", 100},
        };
        Long seenAt = d.achievementsSeenAt.get(u.id);
        JSONArray all = new JSONArray();
        JSONArray recent = new JSONArray();
        List<JSONObject> nearest = new ArrayList<>();
        int points = 0, unlocked = 0;
        for (Object[] a : defs) {
            int current = (Integer) a[5], threshold = (Integer) a[6];
            boolean done = current >= threshold;
            JSONObject o = new JSONObject().put("id", a[0]).put("icon", a[1]).put("title", a[2]).put("description", a[3])
                    .put("category", a[4]).put("current", Math.min(current, threshold)).put("threshold", threshold)
                    .put("unit", "").put("tier", a[7]).put("unlocked", done)
                    .put("percent", Math.min(100, current * 100 / threshold))
                    .put("unlockedAt", JSONObject.NULL).put("isNew", done && seenAt == null);
            if (done) {
                points += (Integer) a[8];
                unlocked++;
                recent.put(o);
            } else {
                nearest.add(o);
            }
            all.put(o);
        }
        nearest.sort((x, y) -> y.optInt("percent") - x.optInt("percent"));
        JSONArray near = new JSONArray();
        for (int i = 0; i < Math.min(3, nearest.size()); i++) near.put(nearest.get(i));
        int perLevel = 300;
        JSONArray categories = new JSONArray()
                .put(new JSONObject().put("category", "COACH").put("label", "Coach"))
                .put(new JSONObject().put("category", "DIARY").put("label", "Diary"))
                .put(new JSONObject().put("category", "TRAINING").put("label", "Training"))
                .put(new JSONObject().put("category", "BODY").put("label", "Body"));
        return new JSONObject().put("pointsPerLevel", perLevel).put("level", 1 + points / perLevel).put("points", points)
                .put("pointsIntoLevel", points % perLevel).put("unlocked", unlocked).put("total", defs.length)
                .put("categories", categories).put("achievements", all).put("recent", recent).put("nearest", near);
    }

    static Object achievementsSeen(Request r) throws Exception {
        Store.User u = r.user();
        data(r.store()).achievementsSeenAt.put(u.id, System.currentTimeMillis());
        return new JSONObject().put("seen", true);
    }
}
