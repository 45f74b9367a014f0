// Stands for the reminders and health part of the app's backend API: medication and supplement
// reminders with their doses and weekly adherence, computed from what the app sent before. (The
// Health Connect uploads, weight, daily activity and a workout's heart rate, are ProgressRoutes' and
// TrainingRoutes'.)
package stubs.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Request;

/**
 * Keeps reminders and dose marks per Store and user in Data objects, creating a user's Data on
 * first access. save sorts and de-duplicates the times, keeps only days 1 to 7, and stores the
 * reminder under a new or the existing id; reminder and id turn a missing or unparsable id into
 * 404. Doses are stored under the key id|date|time, which markDose and undoDose build with doseKey
 * and which list, week and view look up or split again. scheduledOn decides which days count, and
 * view derives stock left and days left from TAKEN doses on or after stockSince.
 */
final class RemindersHealthRoutes {
    static final String[] KINDS = {"VITAMIN", "MEDICINE", "SUPPLEMENT", "OTHER"};
    static final String[] FOODS = {"ANY", "BEFORE_MEAL", "WITH_MEAL", "AFTER_MEAL", "EMPTY_STOMACH"};

    /** One user's data of this area. */
    static final class Data {
        final Map<Long, JSONObject> reminders = new LinkedHashMap<>();
        /** "reminderId|date|time" -> status. */
        final Map<String, String> doses = new LinkedHashMap<>();
    }

    private static final Map<Store, Map<Long, Data>> DATA = new WeakHashMap<>();
    private static long nextId = 1;

    private RemindersHealthRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/reminders", RemindersHealthRoutes::list)
                .route("POST", "/api/reminders", r -> save(r, null))
                .route("GET", "/api/reminders/week", RemindersHealthRoutes::week)
                .route("PUT", "/api/reminders/{id}", r -> save(r, reminder(r)))
                .route("DELETE", "/api/reminders/{id}", RemindersHealthRoutes::delete)
                .route("POST", "/api/reminders/{id}/doses", RemindersHealthRoutes::markDose)
                .route("DELETE", "/api/reminders/{id}/doses", RemindersHealthRoutes::undoDose);
    }

    /** The signed-in user's data of this area. */
    static Data data(Request r) {
        Store.User u = r.user();
        return DATA.computeIfAbsent(r.store(), k -> new LinkedHashMap<>()).computeIfAbsent(u.id, k -> new Data());
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    // ---- reminders

    static JSONObject reminder(Request r) {
        JSONObject rem = data(r).reminders.get(id(r));
        if (rem == null) throw new ApiError(404, "Reminder not found");
        return rem;
    }

    static long id(Request r) {
        try {
            return Long.parseLong(r.params.get("id"));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "Reminder not found");
        }
    }

    /** Creates (existing null) or replaces a reminder from the sheet's body. */
    static Object save(Request r, JSONObject existing) throws Exception {
        JSONObject b = r.json();
        String name = b.optString("name").trim();
        if (name.isEmpty()) throw new ApiError(400, "A name is required");
        JSONArray times = b.optJSONArray("times");
        if (times == null || times.length() == 0) throw new ApiError(400, "At least one time is required");
        List<String> sortedTimes = new ArrayList<>();
        for (int i = 0; i < times.length(); i++) {
            String t = times.optString(i);
            if (!t.matches("([01][0-9]|2[0-3]):[0-5][0-9]")) throw new ApiError(400, "Times are HH:mm");
            if (!sortedTimes.contains(t)) sortedTimes.add(t);
        }
        sortedTimes.sort(null);
        JSONArray days = b.optJSONArray("days");
        JSONArray cleanDays = new JSONArray();
        for (int d = 1; d <= 7; d++) {
            for (int i = 0; days != null && i < days.length(); i++) {
                if (days.optInt(i) == d) {
                    cleanDays.put(d);
                    break;
                }
            }
        }
        if (days != null && cleanDays.length() == 0) throw new ApiError(400, "At least one day is required");
        String endsOn = b.isNull("endsOn") ? null : b.optString("endsOn");
        if (endsOn != null) LocalDate.parse(endsOn);
        String startsOn = b.optString("startsOn", "");
        if (startsOn.isEmpty()) startsOn = existing != null ? existing.optString("startsOn") : today().toString();
        double perDose = b.optDouble("perDose", 1);
        if (!(perDose > 0)) throw new ApiError(400, "The amount per dose must be positive");
        Double stock = b.isNull("stock") ? null : b.optDouble("stock");
        if (stock != null && (stock.isNaN() || stock < 0)) throw new ApiError(400, "The stock must be zero or more");

        long id = existing != null ? existing.getLong("id") : nextId++;
        JSONObject rem = new JSONObject()
                .put("id", id)
                .put("kind", oneOf(b.optString("kind"), KINDS, "OTHER"))
                .put("name", name)
                .put("dose", b.optString("dose").trim().isEmpty() ? JSONObject.NULL : b.optString("dose").trim())
                .put("times", new JSONArray(sortedTimes))
                .put("days", days == null ? new JSONArray("[1,2,3,4,5,6,7]") : cleanDays)
                .put("food", oneOf(b.optString("food"), FOODS, "ANY"))
                .put("notes", b.optString("notes").trim().isEmpty() ? JSONObject.NULL : b.optString("notes").trim())
                .put("active", b.optBoolean("active", true))
                .put("startsOn", startsOn)
                .put("endsOn", endsOn == null ? JSONObject.NULL : endsOn)
                .put("stock", stock == null ? JSONObject.NULL : stock)
                .put("perDose", perDose)
                // Doses taken before this save don't count against the stock entered now.
                .put("stockSince", stock == null ? JSONObject.NULL : today().toString());
        data(r).reminders.put(id, rem);
        return view(data(r), rem);
    }

    static String oneOf(String value, String[] allowed, String fallback) {
        for (String a : allowed) if (a.equals(value)) return value;
        return fallback;
    }

    static Object delete(Request r) {
        JSONObject rem = reminder(r);
        Data d = data(r);
        d.reminders.remove(rem.optLong("id"));
        d.doses.keySet().removeIf(k -> k.startsWith(rem.optLong("id") + "|"));
        return new JSONObject();
    }

    /** Whether the reminder has doses on the day (the same rule the app's alarms use). */
    static boolean scheduledOn(JSONObject rem, LocalDate date) {
        if (!rem.optBoolean("active", true)) return false;
        if (!rem.optString("startsOn").isEmpty() && LocalDate.parse(rem.optString("startsOn")).isAfter(date)) return false;
        if (!rem.isNull("endsOn") && LocalDate.parse(rem.optString("endsOn")).isBefore(date)) return false;
        JSONArray days = rem.optJSONArray("days");
        if (days == null || days.length() == 0) return true;
        for (int i = 0; i < days.length(); i++) if (days.optInt(i) == date.getDayOfWeek().getValue()) return true;
        return false;
    }

    /** The stored reminder plus what is computed from its doses: course end, stock left. */
    static JSONObject view(Data d, JSONObject rem) throws Exception {
        JSONObject o = new JSONObject(rem.toString());
        o.remove("stockSince");
        LocalDate today = today();
        o.put("courseEnded", !rem.isNull("endsOn") && LocalDate.parse(rem.optString("endsOn")).isBefore(today));
        if (rem.isNull("stock")) {
            o.put("daysLeft", JSONObject.NULL).put("lowStock", false);
            return o;
        }
        long id = rem.optLong("id");
        String since = rem.optString("stockSince");
        int taken = 0;
        for (Map.Entry<String, String> e : d.doses.entrySet()) {
            String[] k = e.getKey().split("\\|");
            if (Long.parseLong(k[0]) == id && "TAKEN".equals(e.getValue()) && k[1].compareTo(since) >= 0) taken++;
        }
        double perDose = rem.optDouble("perDose", 1);
        double left = Math.max(0, rem.optDouble("stock") - taken * perDose);
        JSONArray days = rem.optJSONArray("days");
        double perDay = rem.optJSONArray("times").length() * (days == null || days.length() == 0 ? 7 : days.length()) / 7.0 * perDose;
        int daysLeft = (int) Math.floor(left / perDay);
        o.put("stock", left).put("daysLeft", daysLeft).put("lowStock", daysLeft <= 7);
        return o;
    }

    static Object list(Request r) throws Exception {
        Data d = data(r);
        LocalDate today = today();
        JSONArray reminders = new JSONArray();
        List<JSONObject> doses = new ArrayList<>();
        for (JSONObject rem : d.reminders.values()) {
            reminders.put(view(d, rem));
            if (!scheduledOn(rem, today)) continue;
            JSONArray times = rem.optJSONArray("times");
            for (int i = 0; i < times.length(); i++) {
                String status = d.doses.get(rem.optLong("id") + "|" + today + "|" + times.optString(i));
                doses.add(new JSONObject()
                        .put("reminderId", rem.optLong("id"))
                        .put("name", rem.optString("name"))
                        .put("dose", rem.opt("dose"))
                        .put("food", rem.optString("food"))
                        .put("date", today.toString())
                        .put("time", times.optString(i))
                        .put("status", status == null ? "PENDING" : status)
                        .put("taken", "TAKEN".equals(status)));
            }
        }
        doses.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
        return new JSONObject().put("date", today.toString()).put("today", new JSONArray(doses)).put("reminders", reminders);
    }

    /** Planned and taken doses of the seven days up to today. */
    static Object week(Request r) throws Exception {
        Data d = data(r);
        LocalDate today = today();
        int planned = 0, taken = 0;
        for (JSONObject rem : d.reminders.values()) {
            JSONArray times = rem.optJSONArray("times");
            for (LocalDate day = today.minusDays(6); !day.isAfter(today); day = day.plusDays(1)) {
                if (!scheduledOn(rem, day)) continue;
                for (int i = 0; i < times.length(); i++) {
                    planned++;
                    if ("TAKEN".equals(d.doses.get(rem.optLong("id") + "|" + day + "|" + times.optString(i)))) taken++;
                }
            }
        }
        return new JSONObject().put("from", today.minusDays(6).toString()).put("to", today.toString())
                .put("planned", planned).put("taken", taken)
                .put("percent", planned == 0 ? 0 : Math.round(taken * 100.0 / planned));
    }

    static String doseKey(JSONObject rem, String date, String time) {
        try {
            LocalDate.parse(date);
        } catch (Exception e) {
            throw new ApiError(400, "The date must be yyyy-MM-dd");
        }
        boolean known = false;
        JSONArray times = rem.optJSONArray("times");
        for (int i = 0; i < times.length(); i++) known |= times.optString(i).equals(time);
        if (!known) throw new ApiError(400, "The reminder has no dose at " + time);
        return rem.optLong("id") + "|" + date + "|" + time;
    }

    static Object markDose(Request r) throws Exception {
        JSONObject rem = reminder(r);
        JSONObject b = r.json();
        String status = b.optString("status", "TAKEN");
        if (!status.equals("TAKEN") && !status.equals("SKIPPED")) throw new ApiError(400, "Unknown status");
        String key = doseKey(rem, b.optString("date"), b.optString("time"));
        data(r).doses.put(key, status);
        return new JSONObject().put("reminderId", rem.optLong("id")).put("date", b.optString("date"))
                .put("time", b.optString("time")).put("status", status);
    }

    static Object undoDose(Request r) throws Exception {
        JSONObject rem = reminder(r);
        String date = r.query.getOrDefault("date", ""), time = r.query.getOrDefault("time", "");
        boolean removed = data(r).doses.remove(doseKey(rem, date, time)) != null;
        return new JSONObject().put("reminderId", rem.optLong("id")).put("date", date).put("time", time)
                .put("removed", removed);
    }
}
