/*
 * Holds one repeatable portion read from scene JSON, along with the widgets the repeat dialog
 * attaches to it and the user's current choice. Missing numbers read as 0, and a portion is valid
 * only when its amount is above 0.
 */
package app.ui;

import android.widget.EditText;
import android.widget.TextView;

import app.json.JsonHelper;

import com.google.android.material.checkbox.MaterialCheckBox;

import org.json.JSONObject;

/** One portion of a repeatable scene, with its eligibility and the amount the user enters. */
public final class PortionItem {
  public final long id;
  public final String displayName;
  public final String unit;
  public final double amount;
  public final double calories;
  public final double protein;
  public final double carbs;
  public final double fat;
  public final boolean valid;

  public MaterialCheckBox selected;
  public EditText amountInput;
  public TextView summary;
  public boolean userSelected = true;
  public Double enteredAmount;

  public PortionItem(JSONObject item) {
    id = item.optLong("id");
    displayName = JsonHelper.optFirst(item, "displayName", "name");
    unit = item.optString("unit");
    amount = item.optDouble("amount", 0);
    calories = item.optDouble("calories", 0);
    protein = item.optDouble("protein", 0);
    carbs = item.optDouble("carbs", 0);
    fat = item.optDouble("fat", 0);
    valid = amount > 0;
    // enteredAmount starts at the logged amount for a valid portion and is null otherwise. For
    // example, an amount of 0 gives valid false and a null enteredAmount.
    enteredAmount = valid ? Double.valueOf(amount) : null;
  }

  public static void refreshAmountState(PortionItem portion) {
    // The field is editable only when the portion is both selected and valid; otherwise it is
    // disabled and dimmed to 45 percent opacity. amountInput must be set before this is called.
    portion.amountInput.setEnabled(portion.userSelected && portion.valid);
    portion.amountInput.setAlpha(portion.userSelected && portion.valid ? 1f : .45f);
  }
}
