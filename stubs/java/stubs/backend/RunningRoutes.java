// Stands for the running part of the app's backend API: GPS runs uploaded by the phone and the
// watch, listed with their distance and pace computed from the uploaded points, one run's route,
// and the link from a run to the training workout that deletes it.
package stubs.backend;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Request;

final class RunningRoutes {
    /** Same limits as the app's recorder: no leg faster than 12 m/s, a gap over 30 s breaks the line. */
    static final double MAX_SPEED = 12.0;
    static final long MAX_GAP_MS = 30_000L;

    private RunningRoutes() {
    }

    static void register(BackendServer s) {
        s.route("POST", "/api/running/runs", RunningRoutes::upload)
                .route("GET", "/api/running/runs", RunningRoutes::list)
                .route("GET", "/api/running/runs/{id}", RunningRoutes::one);
    }

    /** One stored run; points are kept only when the runner chose to keep the route. */
    static final class Run {
        long id, workoutId, userId;
        String clientId, device;
        Instant startedAt, completedAt;
        long activeSeconds;
        double distanceMeters;
        boolean keepRoute;
        JSONArray points = new JSONArray();

        JSONObject toJson(boolean withPoints) throws Exception {
            JSONObject o = new JSONObject().put("id", id).put("workoutId", workoutId).put("clientId", clientId)
                    .put("device", device).put("startedAt", startedAt.toString())
                    .put("completedAt", completedAt.toString()).put("activeSeconds", activeSeconds)
                    .put("distanceMeters", Math.round(distanceMeters * 10) / 10.0)
                    .put("paceSecondsPerKm", distanceMeters >= 10 ? (Object) Math.round(activeSeconds * 1000.0 / distanceMeters) : JSONObject.NULL)
                    .put("keepRoute", keepRoute).put("hasRoute", points.length() > 1);
            if (withPoints) o.put("points", points);
            return o;
        }
    }

    static List<Run> runsOf(Store store, Store.User u) {
        List<Run> out = new ArrayList<>();
        for (Run run : ProgressData.of(store).runs) {
            if (run.userId == u.id) out.add(run);
        }
        out.sort((a, b) -> b.completedAt.compareTo(a.completedAt));
        return out;
    }

    /** The local date a run counts for, in the user's time zone. */
    static LocalDate day(Run run, Store.User u) {
        return run.completedAt.atZone(ProgressData.zone(u)).toLocalDate();
    }

    /** Called by the training area when a workout is deleted: drops the run linked to it, if any. */
    static boolean deleteByWorkout(Store store, Store.User u, long workoutId) {
        return ProgressData.of(store).runs.removeIf(run -> run.userId == u.id && run.workoutId == workoutId);
    }

    /**
     * Saves a run once per clientId: a repeated upload (a retry, or the watch sending again) gets the
     * stored run back. The reply always carries the clientId the caller sent.
     */
    static Object upload(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject b = r.json();
        String clientId = b.optString("clientId", "").trim();
        if (clientId.isEmpty()) throw new ApiError(400, "clientId is required");
        for (Run run : runsOf(r.store(), u)) {
            if (run.clientId.equals(clientId)) return run.toJson(false);
        }
        Run run = new Run();
        try {
            run.startedAt = Instant.parse(b.getString("startedAt"));
            run.completedAt = Instant.parse(b.getString("completedAt"));
        } catch (Exception e) {
            throw new ApiError(400, "startedAt and completedAt must be ISO instants");
        }
        if (run.completedAt.isBefore(run.startedAt)) throw new ApiError(400, "The run ends before it starts");
        run.activeSeconds = b.optLong("activeSeconds", 0);
        if (run.activeSeconds < 1) throw new ApiError(400, "activeSeconds must be at least 1");
        JSONArray points = b.optJSONArray("points");
        if (points == null) throw new ApiError(400, "points are required");
        run.distanceMeters = distance(points);
        run.keepRoute = b.optBoolean("keepRoute");
        if (run.keepRoute) run.points = points;
        run.clientId = clientId;
        run.device = b.optString("device", "ANDROID");
        run.userId = u.id;
        ProgressData data = ProgressData.of(r.store());
        run.id = data.nextRunId++;
        run.workoutId = data.nextWorkoutId++;
        data.runs.add(run);
        return run.toJson(false);
    }

    static Object list(Request r) throws Exception {
        JSONArray items = new JSONArray();
        for (Run run : runsOf(r.store(), r.user())) items.put(run.toJson(false));
        return items;
    }

    static Object one(Request r) throws Exception {
        Store.User u = r.user();
        for (Run run : runsOf(r.store(), u)) {
            if (String.valueOf(run.id).equals(r.params.get("id"))) return run.toJson(true);
        }
        throw new ApiError(404, "Run not found");
    }

    /**
     * Haversine distance along the points of each segment. A leg after a gap over 30 s or faster
     * than 12 m/s is not counted.
     */
    static double distance(JSONArray points) {
        double total = 0;
        JSONObject prev = null;
        for (int i = 0; i < points.length(); i++) {
            JSONObject p = points.optJSONObject(i);
            if (p == null) continue;
            if (prev != null && prev.optInt("segment") == p.optInt("segment")) {
                long dt = p.optLong("offsetMillis") - prev.optLong("offsetMillis");
                double d = haversine(prev.optDouble("latitude"), prev.optDouble("longitude"),
                        p.optDouble("latitude"), p.optDouble("longitude"));
                if (dt > 0 && dt <= MAX_GAP_MS && d / (dt / 1000.0) <= MAX_SPEED) total += d;
            }
            prev = p;
        }
        return total;
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
