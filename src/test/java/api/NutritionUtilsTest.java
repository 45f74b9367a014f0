/*
 * Checks two NutritionUtils rules on JSON built in place: normalizeFoods turns raw food entries
 * into their saved form, and scaleNutrition rescales one food to a new portion.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a meal rests on before it is saved or repeated with another portion. */
@RunWith(RobolectricTestRunner.class)
public class NutritionUtilsTest {

    @Test
    public void normalizeFoodsDefaultsMacrosAndRejectsAFoodWithoutAmount() throws Exception {
        // The second entry is a plain string rather than an object, and the rice has a nutrient
        // with a blank code.
        JSONArray foods = new JSONArray()
                .put(new JSONObject().put("name", "Rice").put("amount", 150).put("unit", "g").put("calories", 195)
                        .put("servingWeight", 150)
                        .put("nutrients", new JSONArray().put(new JSONObject().put("code", " ").put("amount", 1))))
                .put("not a food");
        JSONObject rice = NutritionUtils.normalizeFoods(foods).getJSONObject(0);
        // Only the rice is left, so a non-object entry is skipped, not rejected; missing protein
        // becomes 0, confidence defaults to MEDIUM, servingWeight is kept as servingWeightGrams
        // and the blank-code nutrient is dropped.
        assertEquals(1, NutritionUtils.normalizeFoods(foods).length());
        assertEquals(0.0, rice.getDouble("protein"), 0.0);
        assertEquals("MEDIUM", rice.getString("confidence"));
        assertEquals(150, rice.getInt("servingWeightGrams"));
        assertEquals(0, rice.getJSONArray("nutrients").length());

        JSONArray noAmount = new JSONArray().put(new JSONObject().put("name", "Soup").put("calories", 80));
        // A food without an amount makes the whole call throw instead of being skipped.
        assertThrows(IllegalArgumentException.class, () -> NutritionUtils.normalizeFoods(noAmount));
    }

    @Test
    public void scaleNutritionScalesACopyByThePortion() throws Exception {
        JSONObject food = new JSONObject().put("amount", 100).put("calories", 200).put("protein", 2.5)
                .put("nutrients", new JSONArray().put(new JSONObject().put("code", "FIBER").put("amount", 3)));
        // From 100 to 150 the factor is 1.5: calories go from 200 to 300, protein from 2.5 to 3.75
        // and fibre from 3 to 4.5; an absent field such as fat stays absent, and the input still
        // has 200 calories.
        JSONObject scaled = NutritionUtils.scaleNutrition(food, 100, 150);
        assertEquals(150.0, scaled.getDouble("amount"), 0.0);
        assertEquals(300.0, scaled.getDouble("calories"), 0.0);
        assertEquals(3.75, scaled.getDouble("protein"), 0.0);
        assertEquals(4.5, scaled.getJSONArray("nutrients").getJSONObject(0).getDouble("amount"), 0.0);
        assertFalse(scaled.has("fat"));
        assertEquals(200, food.getInt("calories"));
    }
}
