// Stands for the scene part of the app's backend API: the picture behind the Today screen (drawn
// here for the day and the time of day in the chosen mode), the mode setting, and the user's own
// AI-drawn scenes (an AI feature: only when the user's plan has AI on).
package stubs.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Reply;
import stubs.backend.BackendServer.Request;

/**
 * Keeps each user's scene mode and own-scene list per Store and user id in a static weak map, and
 * answers the scene routes from it: today builds an image address from the mode, the part of the
 * day and a day-based seed, and image paints a PNG procedurally from those query values. No
 * drawing service is called here: makeOwn replaces the list with four entries, each counted as
 * done once 8 s have passed since it was created, and an own scene only changes the seed, so it is
 * painted like a library scene. Until one is done, today answers LIBRARY without changing the
 * stored mode.
 */
final class SceneRoutes {
    static final String[] MODES = {"OWN", "LIBRARY", "CALM"};
    /** How long an own scene takes to be drawn. */
    static final long DRAW_MS = 8_000L;
    static final double PER_IMAGE_USD = 0.04;

    static final class Own {
        final long id, photoId, createdAt;
        final String provider;

        Own(long id, long photoId, String provider, long createdAt) {
            this.id = id;
            this.photoId = photoId;
            this.provider = provider;
            this.createdAt = createdAt;
        }
    }

    static final class Scenes {
        String mode = "LIBRARY";
        final List<Own> own = new ArrayList<>();
    }

    private static final Map<Store, Map<Long, Scenes>> SCENES = Collections.synchronizedMap(new WeakHashMap<>());
    private static long nextOwnId = 1;

    private SceneRoutes() {
    }

    static Scenes scenes(Request r, Store.User u) {
        return SCENES.computeIfAbsent(r.store(), s -> new java.util.HashMap<>()).computeIfAbsent(u.id, id -> new Scenes());
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/scenes", r -> status(r, r.user()))
                .route("PUT", "/api/scenes/mode", SceneRoutes::setMode)
                .route("POST", "/api/scenes/own", SceneRoutes::makeOwn)
                .route("DELETE", "/api/scenes/own", SceneRoutes::deleteOwn)
                .route("GET", "/api/scenes/today", SceneRoutes::today)
                .route("GET", "/api/scenes/image", SceneRoutes::image);
    }

    static boolean done(Own o) {
        return System.currentTimeMillis() - o.createdAt >= DRAW_MS;
    }

    static JSONObject status(Request r, Store.User u) throws Exception {
        Scenes s = scenes(r, u);
        JSONArray own = new JSONArray();
        for (Own o : s.own) {
            own.put(new JSONObject().put("id", o.id).put("photoId", o.photoId).put("provider", o.provider)
                    .put("status", done(o) ? "DONE" : "PENDING"));
        }
        JSONArray providers = new JSONArray();
        if (u.aiEnabled) providers.put(new JSONObject().put("id", "nourish").put("name", "Nourish AI").put("perImageUsd", PER_IMAGE_USD));
        // The user's body photos (the coach area's store), by id.
        JSONArray photos = new JSONArray();
        for (JSONObject p : CoachRoutes.data(r.store()).photos) if (p.optLong("userId") == u.id) photos.put(p.optLong("id"));
        return new JSONObject().put("mode", s.mode).put("own", own).put("providers", providers).put("photos", photos);
    }

    static Object setMode(Request r) throws Exception {
        Store.User u = r.user();
        String mode = r.json().optString("mode");
        if (!java.util.Arrays.asList(MODES).contains(mode)) throw new ApiError(400, "Unknown scene mode");
        scenes(r, u).mode = mode;
        return status(r, u);
    }

    static Object makeOwn(Request r) throws Exception {
        Store.User u = r.user();
        if (!u.aiEnabled) throw new ApiError(403, "AI is not turned on for this account");
        JSONObject b = r.json();
        if (!"nourish".equals(b.optString("provider"))) throw new ApiError(400, "Unknown AI provider");
        if (b.optLong("photoId") <= 0) throw new ApiError(400, "Choose a body photo first");
        Scenes s = scenes(r, u);
        s.own.clear();
        for (int i = 0; i < 4; i++) s.own.add(new Own(nextOwnId++, b.optLong("photoId"), "nourish", System.currentTimeMillis()));
        s.mode = "OWN";
        return status(r, u);
    }

    static Object deleteOwn(Request r) throws Exception {
        Store.User u = r.user();
        Scenes s = scenes(r, u);
        s.own.clear();
        if ("OWN".equals(s.mode)) s.mode = "LIBRARY";
        return status(r, u);
    }

    static String partOfDay(int hour) {
        return hour < 5 ? "night" : hour < 11 ? "morning" : hour < 17 ? "day" : hour < 21 ? "evening" : "night";
    }

    /** The picture of now: its address names everything it is drawn from, so a new one gets a new address. */
    static Object today(Request r) throws Exception {
        Store.User u = r.user();
        Scenes s = scenes(r, u);
        LocalDate date = LocalDate.now(FoodRoutes.zone(u));
        String part = partOfDay(LocalTime.now(FoodRoutes.zone(u)).getHour());
        long seed = date.toEpochDay();
        String mode = s.mode;
        if ("OWN".equals(mode)) {
            Own ready = null;
            for (Own o : s.own) if (done(o)) ready = o;
            if (ready == null) mode = "LIBRARY";
            else seed = ready.id * 7919 + ready.photoId + date.getDayOfYear() % 4;
        }
        return new JSONObject().put("mode", mode)
                .put("url", "/api/scenes/image?mode=" + mode + "&part=" + part + "&seed=" + seed);
    }

    static final Map<String, int[][]> PALETTES = Map.of(
            "morning", new int[][]{{255, 196, 150}, {170, 210, 240}, {120, 170, 110}},
            "day", new int[][]{{110, 175, 235}, {200, 230, 250}, {90, 160, 90}},
            "evening", new int[][]{{90, 70, 140}, {250, 150, 110}, {70, 90, 80}},
            "night", new int[][]{{15, 20, 50}, {50, 60, 110}, {25, 40, 45}});

    static int mix(int a, int b, double t) {
        return (int) Math.round(a + (b - a) * Math.max(0, Math.min(1, t)));
    }

    /** Sky gradient, a sun or moon, and (except in CALM mode) two rows of hills shaped by the seed. */
    static Object image(Request r) throws Exception {
        r.user();
        String mode = r.query.getOrDefault("mode", "LIBRARY");
        int[][] p = PALETTES.getOrDefault(r.query.getOrDefault("part", "day"), PALETTES.get("day"));
        long seed;
        try {
            seed = Long.parseLong(r.query.getOrDefault("seed", "0"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Bad seed");
        }
        int w = 720, h = 400;
        double phase = (seed % 360) * Math.PI / 180, sunX = w * (0.2 + (seed % 7) / 10.0), sunY = h * 0.3;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double t = (double) y / h;
                int red = mix(p[0][0], p[1][0], t), green = mix(p[0][1], p[1][1], t), blue = mix(p[0][2], p[1][2], t);
                double d = Math.hypot(x - sunX, y - sunY);
                if (d < 36) {
                    red = mix(red, 255, 0.85);
                    green = mix(green, 240, 0.85);
                    blue = mix(blue, 200, 0.85);
                }
                if (!"CALM".equals(mode)) {
                    double far = h * 0.62 + 28 * Math.sin(x / 90.0 + phase);
                    double near = h * 0.75 + 22 * Math.sin(x / 60.0 + phase * 2 + 1);
                    if (y > near) {
                        red = p[2][0];
                        green = p[2][1];
                        blue = p[2][2];
                    } else if (y > far) {
                        red = mix(p[2][0], p[1][0], 0.35);
                        green = mix(p[2][1], p[1][1], 0.35);
                        blue = mix(p[2][2], p[1][2], 0.35);
                    }
                }
                img.setRGB(x, y, (red << 16) | (green << 8) | blue);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray(), null);
    }
}
