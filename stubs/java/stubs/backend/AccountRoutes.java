// Stands for the account part of the app's backend API: sign-in methods, password and e-mail-code
// sign-in, social sign-in (with the provider's browser page played by this server), the user's
// profile, password and account deletion, push devices, and the app's own update channel.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Reply;
import stubs.backend.BackendServer.Request;

final class AccountRoutes {
    static final String[] LANGUAGES = {"EN", "RU", "ES", "ZH", "AR", "HI"};
    static final String[] EQUIPMENT = {"PULL_UP_BAR", "DIP_BARS", "DUMBBELLS", "BANDS", "KETTLEBELL", "BENCH"};
    static final int MIN_PASSWORD = 10;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern BASE64URL_43 = Pattern.compile("[A-Za-z0-9_-]{43}");
    /** Where the provider's page sends the browser back: the app's sign-in deep link. */
    static final String APP_LINK = "donekind://auth?code=";

    private AccountRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/auth/methods", AccountRoutes::methods)
                .route("GET", "/api/auth/password-reset", r -> new JSONObject().put("available", r.store().passwordResetAvailable))
                .route("POST", "/api/auth/login", AccountRoutes::login)
                .route("POST", "/api/auth/register", AccountRoutes::registerUser)
                .route("POST", "/api/auth/email-code/request", AccountRoutes::requestCode)
                .route("POST", "/api/auth/email-code/verify", AccountRoutes::verifyCode)
                .route("POST", "/api/auth/native/social/{flow}/prepare", AccountRoutes::socialPrepare)
                .route("GET", "/api/auth/social/{provider}", AccountRoutes::socialPage)
                .route("POST", "/api/auth/native/exchange", AccountRoutes::socialExchange)
                .route("GET", "/api/users/me", r -> r.user().toJson())
                .route("PUT", "/api/users/me", AccountRoutes::updateProfile)
                .route("DELETE", "/api/users/me", AccountRoutes::deleteAccount)
                .route("PUT", "/api/users/me/password", AccountRoutes::changePassword)
                .route("POST", "/api/users/me/sign-in-code", AccountRoutes::accountCode)
                .route("POST", "/api/push/devices", AccountRoutes::addDevice)
                .route("DELETE", "/api/push/devices", AccountRoutes::removeDevice)
                .route("GET", "/api/push/status", AccountRoutes::pushStatus)
                .route("POST", "/api/push/test", AccountRoutes::pushTest)
                .route("GET", "/api/app/android/latest", AccountRoutes::latest)
                .route("GET", "/api/app/android/releases/{versionCode}/apk", AccountRoutes::apk);
    }

    // ---- sign-in

    /** passwordEnabled: for a signed-in user whether the account has a password, else whether password sign-in exists. */
    static Object methods(Request r) throws Exception {
        Store.User u = r.userOrNull();
        JSONArray providers = new JSONArray();
        for (Map.Entry<String, Boolean> p : r.store().socialProviders.entrySet()) {
            providers.put(new JSONObject().put("id", p.getKey()).put("available", p.getValue()));
        }
        return new JSONObject().put("passwordEnabled", u == null || u.hasPassword())
                .put("emailCode", true).put("providers", providers);
    }

    static Object login(Request r) throws Exception {
        JSONObject b = r.json();
        Store.User u = r.store().userByEmail(b.optString("email"));
        if (u == null || !Store.checkPassword(u, b.optString("password"))) {
            throw new ApiError(401, "Wrong e-mail or password");
        }
        return signedIn(r.store(), u);
    }

    static Object registerUser(Request r) throws Exception {
        JSONObject b = r.json();
        String email = checkEmail(b.optString("email"));
        String password = checkNewPassword(b.optString("password"));
        if (r.store().userByEmail(email) != null) throw new ApiError(409, "An account with this e-mail already exists");
        Store.User u = r.store().createUser(email, b.optString("name"), language(b));
        Store.setPassword(u, password);
        return signedIn(r.store(), u);
    }

    static Object requestCode(Request r) throws Exception {
        JSONObject b = r.json();
        String email = checkEmail(b.optString("email"));
        String pending = b.optString("pendingToken", null);
        if (pending != null) {
            Store.PendingLink link = r.store().pendingLinks.get(pending);
            if (link == null || System.currentTimeMillis() - link.createdAt > Store.CODE_TTL_MS) {
                throw new ApiError(400, "The sign-in has expired; please start again");
            }
        }
        Store.Challenge c = r.store().createChallenge(email, language(b), pending);
        return challengeReply(c);
    }

    static Object verifyCode(Request r) throws Exception {
        JSONObject b = r.json();
        Store store = r.store();
        Store.Challenge c = store.checkCode(b.optString("challengeId"), null, b.optString("code"));
        if (c == null) throw new ApiError(400, "The code is wrong or has expired");
        Store.User u = store.userByEmail(c.email);
        if (u == null) u = store.createUser(c.email, null, c.language);
        if (c.pendingToken != null) {
            Store.PendingLink link = store.pendingLinks.remove(c.pendingToken);
            if (link != null) store.socialLinks.put(link.provider + ":" + link.email, u.id);
        }
        return signedIn(store, u);
    }

    static Object socialPrepare(Request r) throws Exception {
        String provider = r.params.get("flow");
        if (!Boolean.TRUE.equals(r.store().socialProviders.get(provider))) {
            throw new ApiError(404, "Unknown sign-in provider");
        }
        JSONObject b = r.json();
        String challenge = b.optString("challenge");
        if (!BASE64URL_43.matcher(challenge).matches()) throw new ApiError(400, "Invalid sign-in challenge");
        Store.SocialFlow f = r.store().createSocialFlow(provider, challenge, language(b));
        return new JSONObject().put("startUrl", "/api/auth/social/" + provider + "?state=" + f.state);
    }

    /**
     * The provider's sign-in page, as a browser sees it: asks for the e-mail of the account at the
     * provider, then sends the browser back to the app's deep link with a one-time code.
     */
    static Object socialPage(Request r) {
        String provider = r.params.get("provider");
        Store.SocialFlow f = r.store().socialFlows.get(r.query.getOrDefault("state", ""));
        if (f == null || !f.provider.equals(provider) || f.code != null
                || System.currentTimeMillis() - f.createdAt > Store.CODE_TTL_MS) {
            return Reply.html(400, page(provider, "This sign-in link has expired. Go back to the app and start again."));
        }
        String email = r.query.get("email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            String note = email == null ? "" : "<p>Enter a valid e-mail address.</p>";
            return Reply.html(email == null ? 200 : 400, page(provider, note
                    + "<form method=\"get\"><input type=\"hidden\" name=\"state\" value=\"" + f.state + "\">"
                    + "<label>E-mail <input type=\"email\" name=\"email\"></label> <button>Continue</button></form>"));
        }
        // The address typed into this page becomes the provider account's e-mail without any
        // password or other proof, whereas a real provider's sign-in page authenticates the
        // account before it sends the browser back with a code.
        f.email = Store.normalizeEmail(email);
        f.code = Store.randomToken();
        return Reply.redirect(APP_LINK + f.code);
    }

    /** An identity already linked signs in; a new one must verify its e-mail by code first. */
    static Object socialExchange(Request r) throws Exception {
        JSONObject b = r.json();
        Store store = r.store();
        Store.SocialFlow f = store.socialFlowByCode(b.optString("code"));
        if (f == null) throw new ApiError(400, "Sign-in failed: the code is unknown or has expired");
        store.socialFlows.remove(f.state);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(b.optString("verifier").getBytes(StandardCharsets.US_ASCII));
        if (!Base64.getUrlEncoder().withoutPadding().encodeToString(digest).equals(f.challenge)) {
            throw new ApiError(400, "Sign-in failed: the verifier does not match");
        }
        Long userId = store.socialLinks.get(f.provider + ":" + f.email);
        Store.User u = userId == null ? null : store.users.get(userId);
        if (u != null) return signedIn(store, u);
        String pending = Store.randomToken();
        store.pendingLinks.put(pending, new Store.PendingLink(f.provider, f.email, System.currentTimeMillis()));
        return new JSONObject().put("pendingToken", pending).put("suggestedEmail", f.email);
    }

    // ---- the signed-in user

    /** Updates the profile fields present in the body (others, and id/email/role, are ignored). */
    static Object updateProfile(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject b = r.json();
        Map<String, Object> p = new LinkedHashMap<>(u.profile);
        if (b.has("name")) {
            String name = b.optString("name").trim();
            if (name.isEmpty()) throw invalid("name");
            p.put("name", name);
        }
        if (b.has("timezone")) {
            try {
                p.put("timezone", ZoneId.of(b.getString("timezone").trim()).getId());
            } catch (Exception e) {
                throw invalid("timezone");
            }
        }
        choice(b, p, "language", false, LANGUAGES);
        choice(b, p, "weightUnit", false, "KG", "LB");
        choice(b, p, "sex", true, "FEMALE", "MALE", "OTHER");
        choice(b, p, "activityLevel", false, "SEDENTARY", "LIGHT", "MODERATE", "ACTIVE", "VERY_ACTIVE");
        choice(b, p, "goal", false, "LOSE", "MAINTAIN", "GAIN");
        choice(b, p, "fitnessLevel", false, "BEGINNER", "INTERMEDIATE", "ADVANCED");
        choice(b, p, "trainingPlace", false, "HOME", "OUTDOOR", "GYM", "BOTH");
        if (b.has("birthday")) {
            if (b.isNull("birthday")) {
                p.put("birthday", null);
            } else {
                try {
                    LocalDate d = LocalDate.parse(b.getString("birthday"));
                    if (!d.isBefore(LocalDate.now())) throw invalid("birthday");
                    p.put("birthday", d.toString());
                } catch (ApiError e) {
                    throw e;
                } catch (Exception e) {
                    throw invalid("birthday");
                }
            }
        }
        number(b, p, "heightCm", 80, 250, true, false);
        number(b, p, "currentWeightKg", 20, 500, true, false);
        number(b, p, "targetWeightKg", 20, 500, true, false);
        number(b, p, "calorieTarget", 500, 10000, false, true);
        number(b, p, "proteinTarget", 0, 1000, false, false);
        number(b, p, "carbsTarget", 0, 2000, false, false);
        number(b, p, "fatTarget", 0, 1000, false, false);
        number(b, p, "preferredWorkoutMinutes", 5, 300, false, true);
        number(b, p, "workoutsPerWeek", 1, 14, false, true);
        number(b, p, "reminderHour", 0, 23, false, true);
        if (b.has("availableEquipment")) {
            String csv = b.optString("availableEquipment").trim();
            if (csv.isEmpty()) csv = "NONE";
            if (!csv.equals("NONE")) {
                for (String key : csv.split(",")) {
                    if (!Arrays.asList(EQUIPMENT).contains(key)) throw invalid("availableEquipment");
                }
            }
            p.put("availableEquipment", csv);
        }
        flag(b, p, "pushEnabled");
        flag(b, p, "welcomed");
        u.profile.clear();
        u.profile.putAll(p);
        return u.toJson();
    }

    /** The body's password is the account password, or a sign-in code when the account has none. */
    static Object deleteAccount(Request r) throws Exception {
        Store.User u = r.user();
        checkSecret(r.store(), u, r.json().optString("password"));
        r.store().deleteUser(u);
        return new JSONObject().put("deleted", true);
    }

    static Object changePassword(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject b = r.json();
        String password = checkNewPassword(b.optString("newPassword"));
        checkSecret(r.store(), u, b.optString("currentPassword"));
        Store.setPassword(u, password);
        return new JSONObject().put("passwordEnabled", true);
    }

    static Object accountCode(Request r) throws Exception {
        Store.User u = r.user();
        return challengeReply(r.store().createChallenge(u.email, u.text("language"), null)).put("email", u.email);
    }

    // ---- push

    static Object addDevice(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject b = r.json();
        String token = b.optString("token").trim();
        if (token.isEmpty()) throw new ApiError(400, "A device token is required");
        Store.Device d = r.store().devices.computeIfAbsent(token, Store.Device::new);
        d.userId = u.id;
        d.platform = b.optString("platform", "ANDROID");
        d.appVersion = b.optString("appVersion", null);
        return new JSONObject().put("registered", true).put("devices", r.store().devicesOf(u).size());
    }

    static Object removeDevice(Request r) throws Exception {
        Store.User u = r.user();
        String token = r.json().optString("token", r.query.get("token"));
        Store.Device d = token == null ? null : r.store().devices.get(token.trim());
        boolean removed = d != null && d.userId == u.id;
        if (removed) r.store().devices.remove(d.token);
        return new JSONObject().put("removed", removed).put("devices", r.store().devicesOf(u).size());
    }

    static Object pushStatus(Request r) throws Exception {
        Store.User u = r.user();
        return new JSONObject().put("enabled", u.flag("pushEnabled"))
                .put("configured", r.store().pushConfigured).put("devices", r.store().devicesOf(u).size());
    }

    /** Sends a test notification to each of the user's devices (into the store's notification list). */
    static Object pushTest(Request r) throws Exception {
        Store.User u = r.user();
        Store store = r.store();
        int delivered = 0;
        if (store.pushConfigured) {
            for (Store.Device d : store.devicesOf(u)) {
                store.notifications.add(new Store.Notification(u.id, d.token, "Test notification",
                        "Hello " + u.text("name") + ", notifications reach this device.", System.currentTimeMillis()));
                System.err.println("[backend] push to " + d.token + " (" + u.email + "): test notification");
                delivered++;
            }
        }
        return new JSONObject().put("delivered", delivered);
    }

    // ---- app updates

    static Object latest(Request r) throws Exception {
        Store.Release rel = r.store().latestRelease();
        if (rel == null) throw new ApiError(404, "No release published");
        return new JSONObject().put("versionCode", rel.versionCode).put("versionName", rel.versionName)
                .put("notes", rel.notes).put("size", rel.apk.length)
                .put("path", "/api/app/android/releases/" + rel.versionCode + "/apk");
    }

    static Object apk(Request r) {
        List<Store.Release> releases = r.store().releases;
        for (Store.Release rel : releases) {
            if (String.valueOf(rel.versionCode).equals(r.params.get("versionCode"))) {
                return new Reply(200, "application/vnd.android.package-archive", rel.apk, null);
            }
        }
        throw new ApiError(404, "No such release");
    }

    // ---- helpers

    private static JSONObject signedIn(Store store, Store.User u) throws Exception {
        return new JSONObject().put("accessToken", store.issueToken(u));
    }

    private static JSONObject challengeReply(Store.Challenge c) throws Exception {
        return new JSONObject().put("challengeId", c.id).put("resendAfterSeconds", Store.RESEND_AFTER_SECONDS)
                .put("expiresInSeconds", Store.CODE_TTL_MS / 1000);
    }

    private static String checkEmail(String email) {
        String e = Store.normalizeEmail(email);
        if (!EMAIL.matcher(e).matches()) throw new ApiError(400, "Enter a valid e-mail address");
        return e;
    }

    private static String checkNewPassword(String password) {
        if (password.length() < MIN_PASSWORD) {
            throw new ApiError(400, "The password needs at least " + MIN_PASSWORD + " characters");
        }
        return password;
    }

    /** 403, not 401: a wrong password must not end the app's session. */
    private static void checkSecret(Store store, Store.User u, String secret) {
        if (u.hasPassword()) {
            if (!Store.checkPassword(u, secret)) throw new ApiError(403, "Wrong password");
        } else if (store.checkCode(null, u.email, secret) == null) {
            throw new ApiError(403, "The code is wrong or has expired");
        }
    }

    private static String language(JSONObject b) {
        String lang = b.optString("language").trim().toUpperCase(java.util.Locale.ROOT);
        return Arrays.asList(LANGUAGES).contains(lang) ? lang : "EN";
    }

    private static ApiError invalid(String field) {
        return new ApiError(400, "Invalid value for " + field);
    }

    private static void choice(JSONObject b, Map<String, Object> p, String key, boolean nullable, String... values) {
        if (!b.has(key)) return;
        String v = b.isNull(key) ? "" : b.optString(key);
        if (v.isEmpty() && nullable) p.put(key, null);
        else if (Arrays.asList(values).contains(v)) p.put(key, v);
        else throw invalid(key);
    }

    private static void number(JSONObject b, Map<String, Object> p, String key, double min, double max,
                               boolean nullable, boolean whole) {
        if (!b.has(key)) return;
        Object v = b.opt(key);
        if (b.isNull(key) && nullable) {
            p.put(key, null);
            return;
        }
        if (!(v instanceof Number)) throw invalid(key);
        double d = ((Number) v).doubleValue();
        if (Double.isNaN(d) || d < min || d > max || (whole && d != Math.rint(d))) throw invalid(key);
        p.put(key, whole ? (Object) (int) d : (Object) d);
    }

    private static void flag(JSONObject b, Map<String, Object> p, String key) {
        if (!b.has(key)) return;
        if (!(b.opt(key) instanceof Boolean)) throw invalid(key);
        p.put(key, b.opt(key));
    }

    private static String page(String provider, String content) {
        String name = provider.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>Sign in with " + name
                + "</title></head><body><h1>Sign in with " + name + "</h1>" + content + "</body></html>";
    }
}
