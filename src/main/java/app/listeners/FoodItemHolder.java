/*
 * Holds the binding, fixed label and current food JSON for one row of the analysis list. Only food
 * can be replaced after construction.
 */
package app.listeners;

import com.talrino.nourish.databinding.ItemAnalysisFoodBinding;

import org.json.JSONObject;

/**
 * State for one row of the analysis food list.
 */
public final class FoodItemHolder {
    public final String label;

    public final ItemAnalysisFoodBinding binding;

    public JSONObject food;

    public FoodItemHolder(ItemAnalysisFoodBinding binding, final JSONObject food, final String label) {
        this.binding = binding;
        this.food = food;
        this.label = label;
    }
}
