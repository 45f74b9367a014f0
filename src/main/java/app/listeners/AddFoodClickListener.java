/*
 * Handles the add-food screen's clicks in one listener class, and the action number picks the
 * branch: voice, leave, gallery, camera, scan, portion menu, text, correction, save, manual entry,
 * new row and AI connect. Most branches call straight into AddFoodActivity. The portion,
 * correction and save branches also read its scanned product, analysis, last result and view
 * bindings. Correction and save recompute totals first and turn any exception into the
 * invalid-values message. The correction reply goes to CallbackDispatcher, and the chosen portion
 * goes to DialogClickHandler.
 */
package app.listeners;

import android.view.View;

import api.NourishApi;
import api.NutritionUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.AiConnectActivity;
import com.talrino.nourish.R;

import androidx.core.content.ContextCompat;

import app.result.CallbackDispatcher;

import java.time.Instant;
import java.util.ArrayList;

import org.json.JSONObject;

public final class AddFoodClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. Values 0 to 10 each have their own case, and any other value
     * falls to the default.
     */
    public final int action;
    public final AddFoodActivity activity;

    public AddFoodClickListener(AddFoodActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AddFoodActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.toggleVoice();
                break;
            case 1:
                activity.confirmLeave();
                break;
            case 2:
                // The picker is limited to JPEG, PNG and WebP types, and the picked file arrives
                // through the galleryLauncher callback, not here.
                activity.galleryLauncher.launch(new String[]{"image/jpeg", "image/png", "image/webp"});
                break;
            case 3:
                // Ask for the camera permission first, open the camera once it is granted
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != 0) {
                    // checkSelfPermission returns 0 only when the permission is granted. The
                    // request's answer reaches the activity with request code 7401, so openCamera
                    // runs here only when the permission is already held.
                    activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 7401);
                } else {
                    activity.openCamera();
                }
                break;
            case 4:
                activity.startScan();
                break;
            case 5:
                // Without a scanned product the tap does nothing, so every size offered in the
                // menu comes from that product.
                if (activity.scannedProduct != null) {
                    // These lists run in parallel: the menu labels, and the gram amount at the
                    // same index, which DialogClickHandler receives.
                    ArrayList arrayList = new ArrayList<>();
                    ArrayList arrayList2 = new ArrayList<>();
                    // A missing or non-numeric size gives NaN, and the checks below also drop zero
                    // and negative sizes, so only positive sizes become options.
                    double optDouble = activity.scannedProduct.optDouble("servingGrams", Double.NaN);
                    double optDouble2 = activity.scannedProduct.optDouble("packageGrams", Double.NaN);
                    if (!Double.isNaN(optDouble) && optDouble > 0.0) {
                        AddFoodActivity.addUniqueServing(arrayList, arrayList2, activity.getString(R.string.portion_serving, new Object[]{AddFoodActivity.formatNumber(optDouble)}), optDouble);
                    }
                    if (!Double.isNaN(optDouble2) && optDouble2 > 0.0) {
                        AddFoodActivity.addUniqueServing(arrayList, arrayList2, activity.getString(R.string.portion_package, new Object[]{AddFoodActivity.formatNumber(optDouble2)}), optDouble2);
                        // Half the package, rounded to one decimal. 125 g gives 62.5 and 333 g
                        // gives 166.5, while 0.05 g gives round(0.25)/10 = 0.0, which the next
                        // check drops.
                        double round = Math.round((optDouble2 / 2.0) * 10.0) / 10.0;
                        if (round > 0.0) {
                            AddFoodActivity.addUniqueServing(arrayList, arrayList2, activity.getString(R.string.portion_half_package, new Object[]{AddFoodActivity.formatNumber(round)}), round);
                        }
                    }
                    // The 100 g option is offered even for a product with no known sizes.
                    AddFoodActivity.addUniqueServing(arrayList, arrayList2, activity.getString(R.string.portion_hundred), 100.0);
                    // A null amount stands for the custom portion entry
                    arrayList.add(activity.getString(R.string.portion_custom));
                    arrayList2.add(null);
                    MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);
                    alertDialogBuilder.setTitle(R.string.portion_question);
                    // The labels keep the order of the amounts list, so the tapped index selects
                    // the matching amount.
                    CharSequence[] items = (CharSequence[]) arrayList.toArray(new String[0]);
                    DialogClickHandler dialogClickHandler = new DialogClickHandler(0, activity, arrayList2);
                    alertDialogBuilder.setItems(items, dialogClickHandler);
                    alertDialogBuilder.show();
                }
                break;
            case 6:
                activity.submitText();
                break;
            case 7:
                // Needs a nonblank correction and an existing analysis; otherwise the tap does
                // nothing.
                String correction = activity.binding.correctionInput.getText().toString().trim();
                if (!correction.isEmpty() && activity.analysis != null) {
                    try {
                        // Totals are recomputed first. If that throws, no request is sent and the
                        // error text is shown instead.
                        activity.recalculateTotals();
                        activity.scannedCode = null;
                        activity.scannedProduct = null;
                        activity.setBusy(true);
                        JSONObject lastResponse = activity.lastResult;
                        // The last result is sent back as the previous value only when it holds a
                        // "foods" array; otherwise the original analysis is sent.
                        JSONObject previous = lastResponse != null && lastResponse.optJSONArray("foods") != null ? activity.lastResult : activity.analysis;
                        NourishApi.getInstance(activity).postRequest("/api/food/correct", new JSONObject().put("previous", previous).put("correction", correction), new CallbackDispatcher(activity, 10));
                    } catch (Exception e) {
                        activity.setBusy(false);
                        activity.binding.errorText.setText(R.string.invalid_nutrition_values);
                    }
                }
                break;
            case 8:
                // While a save is in progress, further taps do nothing.
                if (!activity.viewModel.isSaving()) {
                    try {
                        activity.recalculateTotals();
                        int selectedItemPosition = activity.binding.mealTypeSpinner.getSelectedItemPosition();
                        String[] mealTypes = AddFoodActivity.MEAL_TYPES;
                        // Clamps the spinner position to 0..3, so a spinner with no selection (-1)
                        // saves the first meal type.
                        int index = Math.max(0, Math.min(selectedItemPosition, 3));
                        // eatenAt is the current instant in ISO-8601 UTC form, and
                        // aiInterpretation is null when the analysis has no notes. getJSONArray
                        // throws when "items" is missing, which lands in the catch below.
                        JSONObject put = new JSONObject().put("eatenAt", Instant.now().toString()).put("mealType", mealTypes[index]).put("title", activity.binding.titleInput.getText().toString()).put("source", activity.resolveSource()).put("aiInterpretation", activity.analysis.optString("notes", null)).put("items", NutritionUtils.normalizeFoods(activity.analysis.getJSONArray("items")));
                        activity.viewModel.save(put);
                    } catch (Exception e) {
                        activity.setBusy(false);
                        activity.binding.errorText.setText(R.string.invalid_nutrition_values);
                    }
                }
                break;
            case 9:
                activity.startManualEntry();
                break;
            case 10:
                // The empty catch keeps the new row even when the totals can't be recomputed.
                activity.addRow(activity.defaultItem());
                try {
                    activity.recalculateTotals();
                } catch (Exception e) {
                }
                break;
            default:
                // Any action outside 0 to 10 opens the AI connect screen.
                AiConnectActivity.openAiConnect(activity);
                break;
        }
    }
}
