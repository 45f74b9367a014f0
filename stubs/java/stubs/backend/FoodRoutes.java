// Stands for the food part of the app's backend API: the Today dashboard, the AI food analysis of a
// text, a photo's words or a barcode (computed by plain rules over the text and the FoodTable), its
// correction, frequent foods, the food base, and the meals (save, history by day, copy, delete).
package stubs.backend;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Request;
import stubs.backend.FoodTable.Amount;
import stubs.backend.FoodTable.Food;
import stubs.backend.FoodTable.Product;

final class FoodRoutes {

    /** The meals of every user of one Store. */
    static final class Meals {
        long nextMealId = 1, nextItemId = 1;
        final Map<Long, JSONObject> byId = new LinkedHashMap<>();
        final Map<Long, Long> owner = new LinkedHashMap<>();
    }

    private static final Map<Store, Meals> MEALS = Collections.synchronizedMap(new WeakHashMap<>());

    static Meals meals(Request r) {
        return MEALS.computeIfAbsent(r.store(), s -> new Meals());
    }

    private FoodRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET", "/api/dashboard/today", FoodRoutes::dashboard)
                .route("POST", "/api/food/analyze-text", FoodRoutes::analyzeText)
                .route("POST", "/api/food/analyze-photo", FoodRoutes::analyzePhoto)
                .route("POST", "/api/food/analyze-barcode", FoodRoutes::analyzeBarcode)
                .route("POST", "/api/food/correct", FoodRoutes::correct)
                .route("GET", "/api/food/frequent", FoodRoutes::frequent)
                .route("GET", "/api/food/base", FoodRoutes::base)
                .route("POST", "/api/food/base/pick", FoodRoutes::pick)
                .route("POST", "/api/meals", FoodRoutes::saveMeal)
                .route("GET", "/api/meals/history", FoodRoutes::history)
                .route("DELETE", "/api/meals/{id}", FoodRoutes::deleteMeal)
                .route("POST", "/api/meals/{id}/copy", FoodRoutes::copyMeal);
        SceneRoutes.register(s);
        ProgressData.addSource("CALORIES", (store, u) -> dailyTotals(store, u, "calories"));
        ProgressData.addSource("PROTEIN", (store, u) -> dailyTotals(store, u, "protein"));
    }

    /** The food diary's sum of one meal field (calories, protein) per day, for the progress series. */
    static Map<LocalDate, Double> dailyTotals(Store store, Store.User u, String field) {
        Meals m = MEALS.computeIfAbsent(store, s -> new Meals());
        Map<LocalDate, Double> out = new TreeMap<>();
        for (Map.Entry<Long, JSONObject> e : new ArrayList<>(m.byId.entrySet())) {
            if (m.owner.get(e.getKey()) != u.id) continue;
            out.merge(LocalDate.parse(e.getValue().optString("date")), e.getValue().optDouble(field, 0), Double::sum);
        }
        return out;
    }

    static ZoneId zone(Store.User u) {
        try {
            return u.text("timezone") == null ? ZoneId.systemDefault() : ZoneId.of(u.text("timezone"));
        } catch (Exception e) {
            return ZoneId.systemDefault();
        }
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** The AI features are the paid part: they answer only when the user's plan has AI on. */
    static void requireAi(Store.User u) {
        if (!u.aiEnabled) throw new ApiError(403, "AI analysis is not turned on for this account");
    }

    // ---- analysis

    /** One food of an analysis: a table food with its amount, or a kept food with fixed values. */
    static final class Entry {
        Food food;
        String name, brand, unit, certainty = "ESTIMATED";
        double quantity, grams, confidence;
        Double servingGrams, packageGrams;
        JSONObject fixed;
    }

    static Entry entry(Food food, Amount a, boolean russian) {
        Entry e = new Entry();
        e.food = food;
        e.name = russian ? food.otherName : food.name;
        e.quantity = a.quantity;
        e.unit = a.unit;
        e.grams = a.grams;
        e.servingGrams = food.portionGrams;
        e.confidence = !a.given ? 0.6 : a.unit.equals("g") || a.unit.equals("ml") ? 0.9 : 0.8;
        return e;
    }

    static JSONObject nutrition(Food f, double grams) throws Exception {
        double k = grams / 100.0;
        return new JSONObject().put("calories", Math.round(f.kcal * k)).put("proteinGrams", round1(f.protein * k))
                .put("carbohydrateGrams", round1(f.carbs * k)).put("fatGrams", round1(f.fat * k));
    }

    static JSONObject consumed(Entry e) throws Exception {
        if (e.food == null) return e.fixed;
        double k = e.grams / 100.0;
        JSONArray nutrients = new JSONArray()
                .put(new JSONObject().put("code", "FIBER").put("amount", round1(e.food.fiber * k)).put("unit", "g")
                        .put("certainty", e.certainty).put("nameEn", "Fiber").put("nameRu", "Клетчатка").put("category", "CARBOHYDRATE"))
                .put(new JSONObject().put("code", "TOTAL_SUGARS").put("amount", round1(e.food.sugars * k)).put("unit", "g")
                        .put("certainty", e.certainty).put("nameEn", "Sugars").put("nameRu", "Сахара").put("category", "CARBOHYDRATE"));
        return nutrition(e.food, e.grams).put("nutrients", nutrients);
    }

    /** The analysis answer the app turns into a draft, computed from the entries. */
    static JSONObject result(List<Entry> entries, List<String> unknown, String mealType) throws Exception {
        JSONArray foods = new JSONArray();
        double kcal = 0, protein = 0, carbs = 0, fat = 0;
        boolean guessed = !unknown.isEmpty();
        List<String> names = new ArrayList<>();
        String question = null;
        for (Entry e : entries) {
            JSONObject consumed = consumed(e);
            kcal += consumed.optDouble("calories", 0);
            protein += consumed.optDouble("proteinGrams", 0);
            carbs += consumed.optDouble("carbohydrateGrams", 0);
            fat += consumed.optDouble("fatGrams", 0);
            names.add(e.name);
            if (e.confidence < 0.75) {
                guessed = true;
                if (question == null) {
                    question = FoodTable.cyrillic(e.name.toLowerCase(Locale.ROOT))
                            ? "Сколько было: " + e.name.toLowerCase(Locale.ROOT) + "? Посчитана 1 порция (" + Math.round(e.grams) + " г)."
                            : "How much " + e.name.toLowerCase(Locale.ROOT) + " was it? Counted as 1 " + e.unit
                            + " (" + Math.round(e.grams) + " g).";
                }
            }
            JSONObject serving = new JSONObject().put("consumedQuantity", e.quantity).put("consumedUnit", e.unit)
                    .put("consumedGrams", Math.round(e.grams))
                    .put("servingGrams", e.servingGrams == null ? JSONObject.NULL : e.servingGrams)
                    .put("packageWeightGrams", e.packageGrams == null ? JSONObject.NULL : e.packageGrams);
            JSONObject food = new JSONObject().put("productName", e.name)
                    .put("brand", e.brand == null ? JSONObject.NULL : e.brand)
                    .put("confidence", e.confidence).put("nutritionCertainty", e.certainty)
                    .put("serving", serving).put("consumed", consumed);
            if (e.food != null) {
                food.put("per100g", nutrition(e.food, 100))
                        .put("perServing", e.servingGrams == null ? JSONObject.NULL : nutrition(e.food, e.servingGrams))
                        .put("perPackage", e.packageGrams == null ? JSONObject.NULL : nutrition(e.food, e.packageGrams));
            }
            foods.put(food);
        }
        JSONArray warnings = new JSONArray();
        for (String u : unknown) {
            warnings.put(new JSONObject().put("severity", "WARNING").put("message", "Not recognised: \"" + u + "\". Add it as a row by hand."));
        }
        String title = names.isEmpty() ? "Meal" : String.join(", ", names.subList(0, Math.min(3, names.size())));
        return new JSONObject().put("title", title).put("mealType", mealType)
                .put("needsUserConfirmation", guessed)
                .put("clarificationQuestion", question == null ? JSONObject.NULL : question)
                .put("total", new JSONObject().put("calories", Math.round(kcal)).put("proteinGrams", round1(protein))
                        .put("carbohydrateGrams", round1(carbs)).put("fatGrams", round1(fat)))
                .put("foods", foods).put("warnings", warnings);
    }

    /** A meal type named in the text, else the one of the user's hour of the day. */
    static String mealType(String text, Store.User u) {
        String t = text.toLowerCase(Locale.ROOT);
        if (t.contains("breakfast") || t.contains("завтрак")) return "BREAKFAST";
        if (t.contains("lunch") || t.contains("обед")) return "LUNCH";
        if (t.contains("dinner") || t.contains("supper") || t.contains("ужин")) return "DINNER";
        if (t.contains("snack") || t.contains("перекус")) return "SNACK";
        int hour = LocalTime.now(zone(u)).getHour();
        return hour < 11 ? "BREAKFAST" : hour < 16 ? "LUNCH" : hour < 22 ? "DINNER" : "SNACK";
    }

    static JSONObject analyze(String text, Store.User u) throws Exception {
        if (text == null || text.trim().isEmpty()) throw new ApiError(400, "Describe what you ate");
        List<Entry> entries = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        boolean russian = FoodTable.cyrillic(text.toLowerCase(Locale.ROOT));
        for (String part : FoodTable.parts(text)) {
            Food f = FoodTable.match(part);
            if (f == null) {
                if (!FoodTable.words(part).isEmpty() && !part.matches("(?s).*(breakfast|lunch|dinner|supper|snack|завтрак|обед|ужин|перекус).*")) unknown.add(part);
                continue;
            }
            entries.add(entry(f, FoodTable.amount(part, f), russian));
        }
        if (entries.isEmpty()) {
            throw new ApiError(422, "No food recognised in \"" + text.trim() + "\". Try simpler words, or add the rows by hand.");
        }
        return result(entries, unknown, mealType(text, u));
    }

    static Object analyzeText(Request r) throws Exception {
        Store.User u = r.user();
        requireAi(u);
        return analyze(r.json().optString("text"), u);
    }

    /**
     * A photo with its words: the picture itself is not recognised here, so the words typed with it
     * are analysed; a photo sent without words is refused with a request for them.
     */
    static Object analyzePhoto(Request r) throws Exception {
        Store.User u = r.user();
        requireAi(u);
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=(\\S+)").matcher(type == null ? "" : type);
        if (!m.find()) throw new ApiError(400, "Expected a multipart form");
        Field f = Request.class.getDeclaredField("body");
        f.setAccessible(true);
        String body = new String((byte[]) f.get(r), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        int photoBytes = 0;
        for (String part : body.split("--" + Pattern.quote(m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (name.group(1).equals("photo")) photoBytes = value.length();
            else fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        if (photoBytes == 0) throw new ApiError(400, "The photo is missing");
        String text = fields.getOrDefault("text", "").trim();
        if (text.isEmpty()) {
            throw new ApiError(422, "Add a few words about what is in the photo, for example \"rice and chicken\".");
        }
        JSONObject result = analyze(text, u);
        if ("LABEL".equals(fields.get("kind"))) {
            result.getJSONArray("warnings").put(new JSONObject().put("severity", "INFO").put("message", "Label read from the description"));
        }
        return result;
    }

    /** The grams of a note like "Съедено 30 г" or "ate 30 g", or null. */
    static Double noteGrams(String note) {
        Matcher m = Pattern.compile("(\\d+(?:[.,]\\d+)?)").matcher(note == null ? "" : note);
        return m.find() ? Double.valueOf(m.group(1).replace(',', '.')) : null;
    }

    static Object analyzeBarcode(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject b = r.json();
        String code = b.optString("code").trim();
        Product p = FoodTable.byCode(code);
        if (p == null) throw new ApiError(404, "No product with the barcode " + code + " was found");
        Entry e = new Entry();
        e.food = p.per100;
        e.name = p.name;
        e.brand = p.brand;
        e.certainty = "EXACT";
        e.confidence = 0.95;
        e.servingGrams = p.servingGrams;
        e.packageGrams = p.packageGrams;
        Double grams = noteGrams(b.optString("note", null));
        e.grams = grams != null && grams > 0 ? grams : p.servingGrams;
        e.quantity = e.grams;
        e.unit = "g";
        List<Entry> entries = new ArrayList<>();
        entries.add(e);
        JSONObject result = result(entries, new ArrayList<>(), mealType("", u));
        // The portion was chosen or is the label's serving: nothing to confirm.
        return result.put("needsUserConfirmation", grams == null).put("code", code);
    }

    /** An entry kept from the previous analysis, in either of its two shapes (result or draft). */
    static Entry previousEntry(JSONObject o) throws Exception {
        Entry e = new Entry();
        if (o.has("productName")) {
            JSONObject serving = o.optJSONObject("serving");
            e.name = o.optString("productName");
            e.brand = o.isNull("brand") ? null : o.optString("brand");
            e.quantity = serving == null ? 1 : serving.optDouble("consumedQuantity", 1);
            e.unit = serving == null ? "serving" : serving.optString("consumedUnit", "serving");
            e.grams = serving == null ? 0 : serving.optDouble("consumedGrams", 0);
            e.confidence = o.optDouble("confidence", 0.7);
            e.certainty = o.optString("nutritionCertainty", "ESTIMATED");
            e.fixed = o.optJSONObject("consumed") == null ? nutrition(new Food("", "", "", "", 0, 0, 0, 0, 0, 0, "", 0), 0) : o.getJSONObject("consumed");
        } else {
            e.name = o.optString("name");
            e.quantity = o.optDouble("amount", 1);
            e.unit = o.optString("unit", "serving");
            e.grams = o.optDouble("servingWeightGrams", 0);
            e.confidence = "HIGH".equals(o.optString("confidence")) ? 0.9 : 0.7;
            e.fixed = new JSONObject().put("calories", o.optDouble("calories", 0)).put("proteinGrams", o.optDouble("protein", 0))
                    .put("carbohydrateGrams", o.optDouble("carbs", 0)).put("fatGrams", o.optDouble("fat", 0));
        }
        Food f = FoodTable.match(e.name);
        if (f != null && e.grams > 0 && e.brand == null) {
            e.food = f;
            e.servingGrams = f.portionGrams;
            e.fixed = null;
        }
        return e;
    }

    /** Rescales a kept entry to a new amount: by grams for a table food, else by the fixed values. */
    static void setAmount(Entry e, Food f, Amount a) throws Exception {
        if (e.food == null && e.fixed != null) {
            double old = e.grams > 0 ? e.grams : e.quantity;
            double now = e.grams > 0 ? a.grams : a.quantity;
            double k = old > 0 ? now / old : 1;
            JSONObject scaled = new JSONObject();
            for (String key : new String[]{"calories", "proteinGrams", "carbohydrateGrams", "fatGrams"}) {
                scaled.put(key, round1(e.fixed.optDouble(key, 0) * k));
            }
            e.fixed = scaled;
        }
        e.quantity = a.quantity;
        e.unit = a.unit;
        e.grams = a.grams;
        e.confidence = 0.9;
    }

    static boolean sameFood(Entry e, Food f) {
        return f != null && (e.food == f || FoodTable.match(e.name) == f);
    }

    /**
     * Plain rules: "no X" / "without X" / "без X" removes X; "X 200 g" sets the amount of X, or adds
     * X when it is not there; a bare amount ("it was 300 g") applies to a single food.
     */
    static Object correct(Request r) throws Exception {
        Store.User u = r.user();
        requireAi(u);
        JSONObject b = r.json();
        JSONObject previous = b.optJSONObject("previous");
        String correction = b.optString("correction").trim();
        if (previous == null || correction.isEmpty()) throw new ApiError(400, "Nothing to correct");
        JSONArray old = previous.optJSONArray("foods") != null ? previous.optJSONArray("foods") : previous.optJSONArray("items");
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; old != null && i < old.length(); i++) {
            if (old.optJSONObject(i) != null) entries.add(previousEntry(old.getJSONObject(i)));
        }
        boolean russian = FoodTable.cyrillic(correction.toLowerCase(Locale.ROOT));
        List<String> unknown = new ArrayList<>();
        for (String part : FoodTable.parts(correction)) {
            Food f = FoodTable.match(part);
            boolean remove = part.matches("(?s).*\\b(no|not|without|remove|drop)\\b.*") || part.matches("(?s).*(^|\\s)(без|не|убери|убрать)(\\s|$).*");
            if (remove) {
                String rest = part.replaceAll("\\b(no|not|without|remove|drop)\\b|(^|\\s)(без|не|убери|убрать)(?=\\s|$)", " ").trim();
                entries.removeIf(e -> f != null ? sameFood(e, f)
                        : !rest.isEmpty() && e.name.toLowerCase(Locale.ROOT).contains(rest));
                continue;
            }
            if (f == null) {
                Matcher number = Pattern.compile("\\d").matcher(part);
                if (number.find() && entries.size() == 1) {
                    Entry only = entries.get(0);
                    Food basis = only.food != null ? only.food : new Food("", "", "", "", 0, 0, 0, 0, 0, 0, only.unit,
                            only.quantity > 0 && only.grams > 0 ? only.grams / only.quantity : 100);
                    setAmount(only, basis, FoodTable.amount(part, basis));
                } else {
                    unknown.add(part);
                }
                continue;
            }
            Amount a = FoodTable.amount(part, f);
            Entry existing = null;
            for (Entry e : entries) if (sameFood(e, f)) existing = e;
            if (existing == null) entries.add(entry(f, a, russian));
            else setAmount(existing, f, a);
        }
        if (entries.isEmpty()) throw new ApiError(422, "Nothing is left after this correction");
        JSONObject result = result(entries, unknown, previous.optString("mealType", mealType(correction, u)));
        return result;
    }

    // ---- frequent foods and the food base

    static List<JSONObject> userMeals(Request r, long userId) {
        List<JSONObject> out = new ArrayList<>();
        Meals m = meals(r);
        for (Map.Entry<Long, JSONObject> e : m.byId.entrySet()) {
            if (m.owner.get(e.getKey()) == userId) out.add(e.getValue());
        }
        return out;
    }

    static Object frequent(Request r) throws Exception {
        Store.User u = r.user();
        int limit = Math.max(1, Integer.parseInt(r.query.getOrDefault("limit", "12")));
        String q = r.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        Map<String, JSONObject> byName = new LinkedHashMap<>();
        for (JSONObject meal : userMeals(r, u.id)) {
            JSONArray items = meal.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String name = item.optString("name").trim();
                String key = name.toLowerCase(Locale.ROOT);
                if (key.isEmpty() || (!q.isEmpty() && !key.contains(q))) continue;
                JSONObject entry = byName.get(key);
                if (entry == null) {
                    entry = new JSONObject().put("name", name).put("displayName", name).put("timesEaten", 0)
                            .put("lastEatenAt", meal.getString("eatenAt")).put("item", item);
                    JSONArray highlights = new JSONArray();
                    if (!q.isEmpty()) highlights.put(new JSONObject().put("start", key.indexOf(q)).put("end", key.indexOf(q) + q.length()));
                    entry.put("highlights", highlights);
                    byName.put(key, entry);
                }
                entry.put("timesEaten", entry.getInt("timesEaten") + 1);
                if (Instant.parse(meal.getString("eatenAt")).isAfter(Instant.parse(entry.getString("lastEatenAt")))) {
                    entry.put("lastEatenAt", meal.getString("eatenAt")).put("item", item);
                }
            }
        }
        List<JSONObject> list = new ArrayList<>(byName.values());
        list.sort((x, y) -> x.optInt("timesEaten") != y.optInt("timesEaten") ? y.optInt("timesEaten") - x.optInt("timesEaten")
                : y.optString("lastEatenAt").compareTo(x.optString("lastEatenAt")));
        return new JSONArray(list.subList(0, Math.min(limit, list.size())));
    }

    static JSONObject baseJson(Food f) throws Exception {
        JSONArray portions = new JSONArray().put(new JSONObject().put("label", "100 g").put("grams", 100))
                .put(new JSONObject().put("label", "1 " + f.portionLabel).put("grams", f.portionGrams));
        return new JSONObject().put("id", f.id).put("name", f.name).put("otherName", f.otherName).put("displayName", f.name)
                .put("kcal100", f.kcal).put("protein100", f.protein).put("fat100", f.fat).put("carbs100", f.carbs)
                .put("source", "Nourish food table").put("nutrientCount", 6).put("portions", portions);
    }

    static Object base(Request r) throws Exception {
        r.user();
        int limit = Math.max(1, Integer.parseInt(r.query.getOrDefault("limit", "12")));
        String q = r.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (Food f : FoodTable.FOODS) {
            if (out.length() >= limit) break;
            boolean hit = q.isEmpty() || f.name.toLowerCase(Locale.ROOT).contains(q) || f.otherName.toLowerCase(Locale.ROOT).contains(q)
                    || FoodTable.match(q) == f;
            if (hit) out.put(baseJson(f));
        }
        return out;
    }

    static Object pick(Request r) throws Exception {
        r.user();
        JSONObject b = r.json();
        Food f = FoodTable.byId(b.optString("id"));
        if (f == null) throw new ApiError(404, "This food is not in the base");
        double grams = b.optDouble("grams", Double.NaN);
        if (!(grams >= 1 && grams <= 5000)) throw new ApiError(400, "The portion must be 1 to 5000 g");
        double k = grams / 100.0;
        JSONObject item = new JSONObject().put("name", f.name).put("amount", grams).put("unit", "g")
                .put("calories", Math.round(f.kcal * k)).put("protein", round1(f.protein * k)).put("carbs", round1(f.carbs * k))
                .put("fat", round1(f.fat * k)).put("confidence", "HIGH").put("servingWeightGrams", grams)
                .put("sourceId", f.id).put("sourceName", "Nourish food table").put("matchedFood", f.name)
                .put("nutrients", new JSONArray()
                        .put(new JSONObject().put("code", "FIBER").put("amount", round1(f.fiber * k)).put("estimated", false))
                        .put(new JSONObject().put("code", "TOTAL_SUGARS").put("amount", round1(f.sugars * k)).put("estimated", false)));
        if (!b.optString("portion").isEmpty()) item.put("preparation", b.optString("portion"));
        return new JSONObject().put("name", f.name).put("item", item);
    }

    // ---- meals

    static final String[] MEAL_TYPES = {"BREAKFAST", "LUNCH", "DINNER", "SNACK"};

    /** Stores a meal built from items; totals are summed from the items. */
    static JSONObject store(Request r, Store.User u, String title, String mealType, Instant eatenAt, String source,
                            String interpretation, JSONArray items) throws Exception {
        if (items == null || items.length() == 0) throw new ApiError(400, "A meal needs at least one food");
        if (!java.util.Arrays.asList(MEAL_TYPES).contains(mealType)) throw new ApiError(400, "Unknown meal type");
        Meals m = meals(r);
        JSONArray stored = new JSONArray();
        double kcal = 0, protein = 0, carbs = 0, fat = 0;
        boolean estimated = false;
        for (int i = 0; i < items.length(); i++) {
            JSONObject in = items.getJSONObject(i);
            JSONObject item = new JSONObject(in.toString());
            for (String key : new String[]{"amount", "calories", "protein", "carbs", "fat"}) {
                double v = in.optDouble(key, Double.NaN);
                if (Double.isNaN(v) || v < 0) throw new ApiError(400, "Item " + (i + 1) + ": " + key + " must be a number of 0 or more");
            }
            if (in.optString("name").trim().isEmpty()) throw new ApiError(400, "Item " + (i + 1) + " needs a name");
            boolean itemEstimated = !"HIGH".equals(in.optString("confidence")) || in.optJSONArray("estimatedFields") != null;
            item.put("id", m.nextItemId++).put("displayName", in.optString("name").trim()).put("estimated", itemEstimated);
            estimated |= itemEstimated;
            kcal += in.getDouble("calories");
            protein += in.getDouble("protein");
            carbs += in.getDouble("carbs");
            fat += in.getDouble("fat");
            stored.put(item);
        }
        long id = m.nextMealId++;
        String t = title == null || title.trim().isEmpty() ? stored.getJSONObject(0).getString("name") : title.trim();
        JSONObject meal = new JSONObject().put("id", id).put("title", t).put("displayTitle", t).put("mealType", mealType)
                .put("eatenAt", eatenAt.toString()).put("date", eatenAt.atZone(zone(u)).toLocalDate().toString())
                .put("source", source == null ? "MANUAL" : source)
                .put("aiInterpretation", interpretation == null || interpretation.isEmpty() ? JSONObject.NULL : interpretation)
                .put("calories", Math.round(kcal)).put("protein", round1(protein)).put("carbs", round1(carbs)).put("fat", round1(fat))
                .put("estimated", estimated).put("items", stored);
        m.byId.put(id, meal);
        m.owner.put(id, u.id);
        return meal;
    }

    static Object saveMeal(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject b = r.json();
        Instant eatenAt;
        try {
            eatenAt = b.has("eatenAt") ? Instant.parse(b.getString("eatenAt")) : Instant.now();
        } catch (Exception e) {
            throw new ApiError(400, "eatenAt must be an ISO instant");
        }
        return store(r, u, b.optString("title"), b.optString("mealType", "SNACK"), eatenAt, b.optString("source", null),
                b.optString("aiInterpretation", null), b.optJSONArray("items"));
    }

    static JSONObject ownMeal(Request r, Store.User u) {
        long id;
        try {
            id = Long.parseLong(r.params.get("id"));
        } catch (NumberFormatException e) {
            throw new ApiError(404, "Meal not found");
        }
        Meals m = meals(r);
        if (!m.byId.containsKey(id) || m.owner.get(id) != u.id) throw new ApiError(404, "Meal not found");
        return m.byId.get(id);
    }

    static List<JSONObject> mealsBetween(Request r, Store.User u, LocalDate from, LocalDate to) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject meal : userMeals(r, u.id)) {
            LocalDate d = LocalDate.parse(meal.getString("date"));
            if (!d.isBefore(from) && !d.isAfter(to)) out.add(meal);
        }
        out.sort((x, y) -> x.optString("eatenAt").compareTo(y.optString("eatenAt")));
        return out;
    }

    static Object history(Request r) throws Exception {
        Store.User u = r.user();
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.query.get("from"));
            to = LocalDate.parse(r.query.getOrDefault("to", r.query.get("from")));
        } catch (Exception e) {
            throw new ApiError(400, "from and to must be dates (YYYY-MM-DD)");
        }
        return new JSONArray(mealsBetween(r, u, from, to));
    }

    static Object deleteMeal(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject meal = ownMeal(r, u);
        Meals m = meals(r);
        m.byId.remove(meal.getLong("id"));
        m.owner.remove(meal.getLong("id"));
        return new JSONObject();
    }

    /** Logs the chosen items of a meal again on a date; an item's new amount scales its values. */
    static Object copyMeal(Request r) throws Exception {
        Store.User u = r.user();
        JSONObject meal = ownMeal(r, u);
        JSONObject b = r.json();
        LocalDate date;
        try {
            date = b.has("date") ? LocalDate.parse(b.getString("date")) : LocalDate.now(zone(u));
        } catch (Exception e) {
            throw new ApiError(400, "date must be YYYY-MM-DD");
        }
        JSONArray chosen = b.optJSONArray("items");
        JSONArray items = new JSONArray();
        JSONArray source = meal.getJSONArray("items");
        for (int i = 0; i < source.length(); i++) {
            JSONObject item = source.getJSONObject(i);
            JSONObject pick = null;
            for (int j = 0; chosen != null && j < chosen.length(); j++) {
                if (chosen.getJSONObject(j).optLong("itemId") == item.getLong("id")) pick = chosen.getJSONObject(j);
            }
            if (chosen != null && pick == null) continue;
            JSONObject copy = new JSONObject(item.toString());
            copy.remove("id");
            double oldAmount = item.optDouble("amount", 0);
            if (pick != null && pick.has("amount") && !pick.isNull("amount") && oldAmount > 0) {
                double amount = pick.getDouble("amount");
                if (!(amount > 0)) throw new ApiError(400, "An amount must be more than 0");
                double k = amount / oldAmount;
                copy.put("amount", amount).put("calories", Math.round(item.optDouble("calories") * k))
                        .put("protein", round1(item.optDouble("protein") * k)).put("carbs", round1(item.optDouble("carbs") * k))
                        .put("fat", round1(item.optDouble("fat") * k));
                if (item.has("servingWeightGrams")) copy.put("servingWeightGrams", round1(item.optDouble("servingWeightGrams") * k));
            }
            items.put(copy);
        }
        if (items.length() == 0) throw new ApiError(400, "Choose at least one food");
        Instant eatenAt = date.atTime(LocalTime.now(zone(u))).atZone(zone(u)).toInstant();
        return store(r, u, meal.optString("title"), meal.getString("mealType"), eatenAt, meal.optString("source"),
                null, items);
    }

    // ---- Today

    /** Targets from the profile, else from the Mifflin-St Jeor estimate, else 2000 kcal. */
    static int calorieTarget(Store.User u) {
        double set = u.number("calorieTarget", 0);
        if (set > 0) return (int) set;
        double weight = u.number("currentWeightKg", 0), height = u.number("heightCm", 0);
        if (weight <= 0 || height <= 0 || u.text("birthday") == null) return 2000;
        int age = java.time.Period.between(LocalDate.parse(u.text("birthday")), LocalDate.now()).getYears();
        double bmr = 10 * weight + 6.25 * height - 5 * age + ("FEMALE".equals(u.text("sex")) ? -161 : 5);
        String level = u.text("activityLevel") == null ? "LIGHT" : u.text("activityLevel");
        double factor = level.equals("SEDENTARY") ? 1.2 : level.equals("MODERATE") ? 1.55
                : level.equals("ACTIVE") ? 1.725 : level.equals("VERY_ACTIVE") ? 1.9 : 1.375;
        double goal = "LOSE".equals(u.text("goal")) ? -400 : "GAIN".equals(u.text("goal")) ? 300 : 0;
        return (int) Math.round(bmr * factor + goal);
    }

    static Object dashboard(Request r) throws Exception {
        Store.User u = r.user();
        LocalDate today = LocalDate.now(zone(u));
        List<JSONObject> meals = mealsBetween(r, u, today, today);
        double kcal = 0, protein = 0, carbs = 0, fat = 0;
        for (JSONObject meal : meals) {
            kcal += meal.getDouble("calories");
            protein += meal.getDouble("protein");
            carbs += meal.getDouble("carbs");
            fat += meal.getDouble("fat");
        }
        int target = calorieTarget(u);
        double proteinTarget = u.number("proteinTarget", Math.round(target * 0.25 / 4));
        double carbsTarget = u.number("carbsTarget", Math.round(target * 0.5 / 4));
        double fatTarget = u.number("fatTarget", Math.round(target * 0.25 / 9));
        JSONObject reply = new JSONObject();
        // Steps and burned energy come from the day's stored activity upload.
        JSONObject day = ProgressData.of(r.store()).activityOf(u).get(today);
        if (day != null) {
            if (day.has("steps")) reply.put("steps", Math.round(day.optDouble("steps")));
            JSONObject burned = new JSONObject();
            for (String f : new String[]{"activeCalories", "totalCalories", "restingHeartRate", "sleepMinutes"}) {
                if (day.has(f)) burned.put(f, Math.round(day.optDouble(f)));
            }
            if (day.has("totalCalories")) burned.put("netCalories", Math.round(kcal) - Math.round(day.optDouble("totalCalories")));
            if (burned.length() > 0) reply.put("burned", burned);
        }
        return reply.put("date", today.toString())
                .put("caloriesConsumed", Math.round(kcal)).put("calorieTarget", target)
                .put("caloriesRemaining", Math.max(0, target - Math.round(kcal)))
                .put("protein", new JSONObject().put("consumed", round1(protein)).put("target", proteinTarget))
                .put("carbs", new JSONObject().put("consumed", round1(carbs)).put("target", carbsTarget))
                .put("fat", new JSONObject().put("consumed", round1(fat)).put("target", fatTarget))
                .put("meals", new JSONArray(meals));
    }
}
