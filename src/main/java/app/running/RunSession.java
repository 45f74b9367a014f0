/*
 * Mutable state of one run: owner, timing, a state string, recorded points and the distance built
 * from them. A new run starts WAITING with a random clientId. A restored draft comes back PAUSED
 * or FINISHED, with its points replayed into the distance tracker. Active time is a banked total
 * plus the stretch since resumedAt on the elapsed-realtime clock.
 */
package app.running;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RunSession {
    public final String owner;
    public final String clientId;
    public final long startedAt;
    public long completedAt;
    public long pausedAt;
    public long activeMillis;
    public boolean keepRoute;
    public long resumedAt = -1;
    public int segment;
    public String state = "WAITING";
    public final JSONArray points;
    public final DistanceTracker distanceTracker = new DistanceTracker();

    public RunSession(String owner, long startedAt, boolean keepRoute) {
        this.owner = owner;
        this.clientId = UUID.randomUUID().toString();
        this.startedAt = startedAt;
        this.keepRoute = keepRoute;
        this.points = new JSONArray();
    }

    public RunSession(JSONObject draft) {
        this.owner = draft.optString("owner");
        this.clientId = draft.optString("clientId");
        this.startedAt = draft.optLong("startedAt");
        this.completedAt = draft.optLong("completedAt");
        // A draft saved while not paused uses its last checkpoint as the pause time, so an
        // interrupted run comes back paused at its last save.
        this.pausedAt = "PAUSED".equals(draft.optString("state"))
            ? draft.optLong("pausedAt", draft.optLong("checkpointAt"))
            : draft.optLong("checkpointAt");
        this.activeMillis = draft.optLong("activeMillis");
        this.keepRoute = draft.optBoolean("keepRoute");
        this.state = "FINISHED".equals(draft.optString("state")) ? "FINISHED" : "PAUSED";
        // Bumping the segment keeps points recorded after the restore from being joined to the
        // saved ones.
        this.segment = draft.optInt("segment") + 1;
        this.points = draft.optJSONArray("points") == null ? new JSONArray() : draft.optJSONArray("points");
        for (int i = 0; i < this.points.length(); i++) {
            this.distanceTracker.addPoint(parsePoint(this.points.optJSONObject(i)));
        }
    }

    public synchronized long activeMillisAt(long elapsedMs) {
        // A resumedAt of -1 means not running, so only banked time counts; with 60000 banked,
        // resumedAt 5000 and now 8000, the result is 63000.
        return activeMillis + (resumedAt < 0 ? 0L : Math.max(0L, elapsedMs - resumedAt));
    }

    public synchronized void finish(long nowWall, long nowElapsed) {
        if ("FINISHED".equals(state)) return;
        pause(nowWall, nowElapsed);
        state = "FINISHED";
        // An already paused session keeps its pause time as completion: pausedAt 1000 and nowWall
        // 5000 give 1000.
        completedAt = pausedAt > 0 ? Math.min(nowWall, pausedAt) : nowWall;
    }

    public synchronized JSONObject toJson(long nowWall, long nowElapsed) {
        try {
            // activeMillis is stored with the running stretch folded in, and checkpointAt records
            // the save time that the draft constructor falls back on.
            return new JSONObject()
                .put("owner", owner)
                .put("clientId", clientId)
                .put("startedAt", startedAt)
                .put("completedAt", completedAt)
                .put("checkpointAt", nowWall)
                .put("pausedAt", pausedAt)
                .put("activeMillis", activeMillisAt(nowElapsed))
                .put("state", state)
                .put("segment", segment)
                .put("keepRoute", keepRoute)
                .put("points", points);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static RoutePoint parsePoint(JSONObject p) {
        return new RoutePoint(p.optDouble("latitude"),
            p.optDouble("longitude"),
            p.optDouble("accuracy"),
            p.optLong("offsetMillis"),
            p.optInt("segment"));
    }

    public synchronized void pause(long nowWall, long nowElapsed) {
        // Pausing banks the running time and increments segment, so the next fix starts a new leg
        // in DistanceTracker and RouteView.
        if ("FINISHED".equals(state) || "PAUSED".equals(state)) return;
        activeMillis = activeMillisAt(nowElapsed);
        resumedAt = -1;
        state = "PAUSED";
        pausedAt = nowWall;
        segment++;
    }
}
