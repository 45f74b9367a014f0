/*
 * Checks and rebuilds food entries from JSON into a fixed field set, copying a few optional fields
 * through, and scales an entry's nutrition to a new amount. normalizeFoods rejects the whole array
 * if any entry has an invalid amount or macro value. scaleNutrition works on a copy and rounds
 * every scaled value to three decimals.
 */
package api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NutritionUtils {
    /**
     * Optional fields copied through unchanged by normalizeFoods when present.
     */
    public static final String[] NUTRITION_KEYS = {"preparation", "servingWeightGrams", "sourceCode", "sourceId", "matchedFood", "estimatedFields"};

    /**
     * Any NaN or infinite input counts as different; otherwise a gap above 0.0001 does. For
     * example, 1.0 and 1.00005 do not differ, but NaN and NaN do.
     */
    public static boolean differs(double d, double d2) {
        return !Double.isFinite(d) || !Double.isFinite(d2) || Math.abs(d - d2) > 0.0001d;
    }

    /**
     * A null array gives an empty result, and elements that are not objects are skipped. One
     * invalid entry throws for the whole call, so nothing partial is returned.
     */
    public static JSONArray normalizeFoods(JSONArray jSONArray) throws JSONException {
        JSONArray jSONArray2 = new JSONArray();
        for (int i = 0; jSONArray != null && i < jSONArray.length(); i++) {
            JSONObject jSONObjectOptJSONObject = jSONArray.optJSONObject(i);
            if (jSONObjectOptJSONObject != null) {
                double dOptDouble = jSONObjectOptJSONObject.optDouble("amount", Double.NaN);
                double dOptDouble2 = jSONObjectOptJSONObject.optDouble("calories", Double.NaN);
                double dOptDouble3 = jSONObjectOptJSONObject.optDouble("protein", 0.0d);
                double dOptDouble4 = jSONObjectOptJSONObject.optDouble("carbs", 0.0d);
                double dOptDouble5 = jSONObjectOptJSONObject.optDouble("fat", 0.0d);
                // Amount and calories must be present: a missing value reads as NaN and fails the
                // check. Protein, carbs and fat default to 0, and zero passes for every field
                // except amount.
                if (!Double.isFinite(dOptDouble) || dOptDouble <= 0.0d || !isNonNegative(dOptDouble2) || !isNonNegative(dOptDouble3) || !isNonNegative(dOptDouble4) || !isNonNegative(dOptDouble5)) {
                    throw new IllegalArgumentException("Enter valid non-negative nutrition values before saving.");
                }
                // Name and unit become "" when missing, and confidence defaults to "MEDIUM".
                JSONObject jSONObjectPut = new JSONObject().put("name", jSONObjectOptJSONObject.optString("name")).put("amount", jSONObjectOptJSONObject.optDouble("amount")).put("unit", jSONObjectOptJSONObject.optString("unit")).put("calories", jSONObjectOptJSONObject.optDouble("calories")).put("protein", jSONObjectOptJSONObject.optDouble("protein", 0.0d)).put("carbs", jSONObjectOptJSONObject.optDouble("carbs", 0.0d)).put("fat", jSONObjectOptJSONObject.optDouble("fat", 0.0d)).put("confidence", jSONObjectOptJSONObject.optString("confidence", "MEDIUM"));
                for (String str : NUTRITION_KEYS) {
                    if (jSONObjectOptJSONObject.has(str)) {
                        jSONObjectPut.put(str, jSONObjectOptJSONObject.opt(str));
                    }
                }
                // An input "servingWeight" fills "servingWeightGrams" only when the latter was not
                // already copied.
                if (!jSONObjectPut.has("servingWeightGrams") && jSONObjectOptJSONObject.has("servingWeight")) {
                    jSONObjectPut.put("servingWeightGrams", jSONObjectOptJSONObject.opt("servingWeight"));
                }
                JSONArray jSONArrayOptJSONArray = jSONObjectOptJSONObject.optJSONArray("nutrients");
                JSONArray jSONArray3 = new JSONArray();
                // Each kept nutrient is reduced to code, amount and estimated, and estimated
                // defaults to false. A nutrient without a numeric amount yields NaN, which
                // org.json's put rejects with a JSONException.
                for (int i2 = 0; jSONArrayOptJSONArray != null && i2 < jSONArrayOptJSONArray.length(); i2++) {
                    JSONObject jSONObjectOptJSONObject2 = jSONArrayOptJSONArray.optJSONObject(i2);
                    if (jSONObjectOptJSONObject2 != null) {
                        // Nutrients with a blank code are dropped
                        String code = jSONObjectOptJSONObject2.optString("code");
                        int length = code.length();
                        int codePoint;
                        for (int i3 = 0; i3 < length; i3 += Character.charCount(codePoint)) {
                            codePoint = code.codePointAt(i3);
                            if (!Character.isWhitespace(codePoint)) {
                                jSONArray3.put(new JSONObject().put("code", jSONObjectOptJSONObject2.optString("code")).put("amount", jSONObjectOptJSONObject2.optDouble("amount")).put("estimated", jSONObjectOptJSONObject2.optBoolean("estimated")));
                                break;
                            }
                        }
                    }
                }
                // Always set, as an empty array when the input has no usable nutrients.
                jSONObjectPut.put("nutrients", jSONArray3);
                jSONArray2.put(jSONObjectPut);
            }
        }
        return jSONArray2;
    }

    /**
     * Copies the object through a toString round trip so the caller's object is not changed. It
     * scales only when both amounts are positive and different, and otherwise returns the plain
     * copy. Example: old 100 and new 150 give a ratio of 1.5, so calories 200 become 300.0, and
     * protein 3.3333 becomes 4.99995, which rounds to 5.0.
     */
    public static JSONObject scaleNutrition(JSONObject jSONObject, double d, double d2) throws JSONException {
        JSONObject jSONObject2 = new JSONObject(jSONObject.toString());
        if (d > 0.0d && d2 > 0.0d && d != d2) {
            double d3 = d2 / d;
            jSONObject2.put("amount", Math.round(d2 * 1000.0d) / 1000.0d);
            for (String str : new String[]{"calories", "protein", "carbs", "fat", "servingWeightGrams"}) {
                // Missing and JSON-null fields stay as they are rather than becoming 0.
                if (jSONObject2.has(str) && !jSONObject2.isNull(str)) {
                    jSONObject2.put(str, Math.round(jSONObject2.optDouble(str) * d3 * 1000.0d) / 1000.0d);
                }
            }
            JSONArray jSONArrayOptJSONArray = jSONObject2.optJSONArray("nutrients");
            for (int i = 0; jSONArrayOptJSONArray != null && i < jSONArrayOptJSONArray.length(); i++) {
                JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(i);
                // Nutrients with a null amount keep it null.
                if (jSONObjectOptJSONObject != null && !jSONObjectOptJSONObject.isNull("amount")) {
                    jSONObjectOptJSONObject.put("amount", Math.round(jSONObjectOptJSONObject.optDouble("amount") * d3 * 1000.0d) / 1000.0d);
                }
            }
        }
        return jSONObject2;
    }

    /**
     * NaN, infinities and negative values fail; -0.0 passes because it compares equal to 0.0.
     */
    public static boolean isNonNegative(double d) {
        return Double.isFinite(d) && d >= 0.0d;
    }
}
