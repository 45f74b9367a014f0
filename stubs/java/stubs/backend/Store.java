// Stands for the app's backend database: the in-memory store behind the stand-in BackendServer
// (users and their profiles, access tokens, e-mail sign-in codes, social sign-in flows, push
// devices and sent notifications, published app releases). Lives as long as the server.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class Store {
    public static final long CODE_TTL_MS = 10 * 60_000L;
    public static final int CODE_ATTEMPTS = 5;
    public static final int RESEND_AFTER_SECONDS = 60;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class User {
        public final long id;
        public String email;
        public String role = "USER";
        public String passwordSalt;
        public String passwordHash;
        public boolean aiEnabled;
        /** The fields the app reads and edits in its profile form, by their JSON names. */
        public final Map<String, Object> profile = new LinkedHashMap<>();

        User(long id, String email) {
            this.id = id;
            this.email = email;
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }

        public String text(String key) {
            Object v = profile.get(key);
            return v == null ? null : v.toString();
        }

        public double number(String key, double fallback) {
            Object v = profile.get(key);
            return v instanceof Number ? ((Number) v).doubleValue() : fallback;
        }

        public boolean flag(String key) {
            return Boolean.TRUE.equals(profile.get(key));
        }

        public JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("id", id).put("email", email).put("role", role).put("aiEnabled", aiEnabled);
                for (Map.Entry<String, Object> e : profile.entrySet()) {
                    o.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return o;
        }
    }

    /** An e-mailed six-digit code; pendingToken links a social identity once the code is verified. */
    public static final class Challenge {
        public final String id, email, code, language, pendingToken;
        public final long createdAt;
        public int attempts;

        Challenge(String id, String email, String code, String language, String pendingToken, long createdAt) {
            this.id = id;
            this.email = email;
            this.code = code;
            this.language = language;
            this.pendingToken = pendingToken;
            this.createdAt = createdAt;
        }
    }

    /** One social sign-in: prepared with a challenge, then given a code and an e-mail by the browser step. */
    public static final class SocialFlow {
        public final String state, provider, challenge, language;
        public final long createdAt;
        public String code, email;

        SocialFlow(String state, String provider, String challenge, String language, long createdAt) {
            this.state = state;
            this.provider = provider;
            this.challenge = challenge;
            this.language = language;
            this.createdAt = createdAt;
        }
    }

    /** A social identity not linked to an account yet, waiting for its e-mail to be verified. */
    public static final class PendingLink {
        public final String provider, email;
        public final long createdAt;

        PendingLink(String provider, String email, long createdAt) {
            this.provider = provider;
            this.email = email;
            this.createdAt = createdAt;
        }
    }

    public static final class Device {
        public final String token;
        public long userId;
        public String platform, appVersion;

        Device(String token) {
            this.token = token;
        }
    }

    public static final class Notification {
        public final long userId;
        public final String deviceToken, title, body;
        public final long sentAt;

        Notification(long userId, String deviceToken, String title, String body, long sentAt) {
            this.userId = userId;
            this.deviceToken = deviceToken;
            this.title = title;
            this.body = body;
            this.sentAt = sentAt;
        }
    }

    public static final class Release {
        public final int versionCode;
        public final String versionName, notes;
        public final byte[] apk;

        Release(int versionCode, String versionName, String notes, byte[] apk) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.notes = notes;
            this.apk = apk;
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    public final Map<String, Challenge> challenges = new LinkedHashMap<>();
    public final Map<String, String> sentCodes = new HashMap<>();
    public final Map<String, SocialFlow> socialFlows = new HashMap<>();
    public final Map<String, PendingLink> pendingLinks = new HashMap<>();
    /** "provider:email" of a linked social identity -> user id. */
    public final Map<String, Long> socialLinks = new HashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Release> releases = new ArrayList<>();
    /** Social providers whose browser step this server plays, with their availability. */
    public final Map<String, Boolean> socialProviders = new LinkedHashMap<>();
    /** The server has no reset page for the app's "forgot password" link. */
    public boolean passwordResetAvailable = false;
    /** Notifications are delivered into {@link #notifications}. */
    public boolean pushConfigured = true;
    private long nextUserId = 1;

    public Store() {
        socialProviders.put("google", true);
        socialProviders.put("apple", true);
        socialProviders.put("microsoft", true);
    }

    // ---- users and tokens

    public static String normalizeEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    public synchronized User userByEmail(String email) {
        String e = normalizeEmail(email);
        for (User u : users.values()) {
            if (u.email.equals(e)) return u;
        }
        return null;
    }

    public synchronized User userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** A new account with the profile defaults the app falls back to; name from the e-mail if blank. */
    public synchronized User createUser(String email, String name, String language) {
        User u = new User(nextUserId++, normalizeEmail(email));
        Map<String, Object> p = u.profile;
        p.put("name", name == null || name.isBlank() ? u.email.substring(0, u.email.indexOf('@')) : name.trim());
        p.put("timezone", "UTC");
        p.put("language", language == null ? "EN" : language);
        p.put("weightUnit", "KG");
        p.put("sex", null);
        p.put("birthday", null);
        p.put("heightCm", null);
        p.put("currentWeightKg", null);
        p.put("targetWeightKg", null);
        p.put("activityLevel", "MODERATE");
        p.put("goal", "MAINTAIN");
        // Macro targets split the calories 20/50/30 between protein, carbs and fat.
        int calories = 2000;
        p.put("calorieTarget", calories);
        p.put("proteinTarget", (double) Math.round(calories * 0.20 / 4));
        p.put("carbsTarget", (double) Math.round(calories * 0.50 / 4));
        p.put("fatTarget", (double) Math.round(calories * 0.30 / 9));
        p.put("fitnessLevel", "BEGINNER");
        p.put("trainingPlace", "BOTH");
        p.put("preferredWorkoutMinutes", 45);
        p.put("workoutsPerWeek", 3);
        p.put("availableEquipment", "NONE");
        p.put("reminderHour", 20);
        p.put("pushEnabled", true);
        p.put("welcomed", false);
        users.put(u.id, u);
        return u;
    }

    public synchronized void deleteUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        devices.values().removeIf(d -> d.userId == u.id);
        socialLinks.values().removeIf(id -> id == u.id);
        challenges.values().removeIf(c -> c.email.equals(u.email));
    }

    public synchronized String issueToken(User u) {
        String token = randomToken();
        tokens.put(token, u.id);
        return token;
    }

    public static void setPassword(User u, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        u.passwordSalt = Base64.getEncoder().encodeToString(salt);
        u.passwordHash = sha256(u.passwordSalt + password);
    }

    public static boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null
                && MessageDigest.isEqual(u.passwordHash.getBytes(StandardCharsets.US_ASCII),
                        sha256(u.passwordSalt + password).getBytes(StandardCharsets.US_ASCII));
    }

    // ---- e-mail codes

    /** Creates a challenge and "sends" its code: the mail goes to the log and to {@link #lastCode}. */
    public synchronized Challenge createChallenge(String email, String language, String pendingToken) {
        String e = normalizeEmail(email);
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        Challenge c = new Challenge(randomToken(), e, code, language, pendingToken, System.currentTimeMillis());
        challenges.put(c.id, c);
        sentCodes.put(e, code);
        System.err.println("[backend] e-mail to " + e + ": your sign-in code is " + code);
        return c;
    }

    /** The code in the last e-mail sent to this address, or null. */
    public synchronized String lastCode(String email) {
        return sentCodes.get(normalizeEmail(email));
    }

    /**
     * Checks a code against one challenge (by id) or, with a null id, against the newest live
     * challenge of the e-mail. A match consumes the challenge; wrong tries use up its attempts.
     * Returns the matched challenge or null.
     */
    public synchronized Challenge checkCode(String challengeId, String email, String code) {
        long now = System.currentTimeMillis();
        challenges.values().removeIf(c -> now - c.createdAt > CODE_TTL_MS || c.attempts >= CODE_ATTEMPTS);
        Challenge found = null;
        if (challengeId != null) {
            found = challenges.get(challengeId);
        } else {
            for (Challenge c : challenges.values()) {
                if (c.email.equals(normalizeEmail(email))) found = c;
            }
        }
        if (found == null) return null;
        if (found.code.equals(code)) {
            challenges.remove(found.id);
            return found;
        }
        found.attempts++;
        return null;
    }

    // ---- social sign-in

    public synchronized SocialFlow createSocialFlow(String provider, String challenge, String language) {
        SocialFlow f = new SocialFlow(randomToken(), provider, challenge, language, System.currentTimeMillis());
        socialFlows.put(f.state, f);
        return f;
    }

    public synchronized SocialFlow socialFlowByCode(String code) {
        for (Iterator<SocialFlow> it = socialFlows.values().iterator(); it.hasNext(); ) {
            SocialFlow f = it.next();
            if (System.currentTimeMillis() - f.createdAt > CODE_TTL_MS) it.remove();
            else if (f.code != null && f.code.equals(code)) return f;
        }
        return null;
    }

    // ---- push

    public synchronized List<Device> devicesOf(User u) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.userId == u.id) list.add(d);
        }
        return list;
    }

    // ---- app releases

    /** Publishes a release; its version code is one above the last one. */
    public synchronized Release publishRelease(String versionName, String notes, byte[] apk) {
        Release r = new Release(releases.size() + 1, versionName, notes, apk);
        releases.add(r);
        return r;
    }

    public synchronized Release latestRelease() {
        return releases.isEmpty() ? null : releases.get(releases.size() - 1);
    }

    // ---- helpers

    /** 32 random bytes as unpadded base64url: 43 characters. */
    public static String randomToken() {
        byte[] b = new byte[32];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    public static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
