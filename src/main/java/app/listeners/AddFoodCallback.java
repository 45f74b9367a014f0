/*
 * Receives the add-food screen's asynchronous results and writes them into AddFoodActivity:
 * barcode scan success or failure, save-state changes observed as ToggleState, and results of
 * launched activities for speech, picked images and camera capture. Each path stores its data in
 * activity fields such as scannedCode, method and photoUri and updates the bound views, so later
 * activity code reads what these callbacks set.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talrino.nourish.AddFoodActivity;
import com.talrino.nourish.R;

import java.util.ArrayList;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

/**
 * One object serves several callback interfaces. The mode field only affects onActivityResult.
 */
public final class AddFoodCallback implements Observer, ActivityResultCallback, OnSuccessListener, OnFailureListener {
    public final int mode;
    public final AddFoodActivity addFoodActivity;

    public AddFoodCallback(AddFoodActivity addFoodActivity, int mode) {
        this.mode = mode;
        this.addFoodActivity = addFoodActivity;
    }

    @Override
    public final void onFailure(Exception exception) {
        this.addFoodActivity.binding.errorText.setText(R.string.scan_failed);
    }

    @Override
    public final void onSuccess(Object obj) {
        // A raw value that is null or only whitespace is reported as an empty scan; otherwise the
        // trimmed code is stored first, so it is in place when analyzeBarcode(null) runs.
        Barcode barcodeResult = (Barcode) obj;
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        String rawValue = barcodeResult.getRawValue();
        if (rawValue == null || rawValue.trim().isEmpty()) {
            addFoodActivity.binding.errorText.setText(R.string.scan_empty);
            return;
        }
        addFoodActivity.scannedCode = rawValue.trim();
        addFoodActivity.analyzeBarcode(null);
    }

    @Override
    public final void onChanged(Object obj) {
        ToggleState saveResult = (ToggleState) obj;
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        // enabled means a save is in progress: the screen goes busy and the subtitle shows the
        // saving text, reverting to the normal subtitle when it is false.
        addFoodActivity.setBusy(saveResult.enabled);
        addFoodActivity.binding.addFoodToolbar.setSubtitle(saveResult.enabled ? R.string.food_entry_saving : R.string.food_entry_subtitle);
        // A successful save ends the screen after a short toast, and label is not shown in that
        // case; otherwise a non-null label becomes the error and a null one leaves the error text
        // as it was.
        if (saveResult.selected) {
            Toast.makeText(addFoodActivity, R.string.add_meal, Toast.LENGTH_SHORT).show();
            addFoodActivity.finish();
            return;
        }
        String error = saveResult.label;
        if (error != null) {
            addFoodActivity.binding.errorText.setText(error);
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        Intent intent;
        int mode = this.mode;
        AddFoodActivity addFoodActivity = this.addFoodActivity;
        switch (mode) {
            case 1: {
                ActivityResult activityResult = (ActivityResult) obj;
                // Speech results are read only when the result code is -1 and an Intent is present. Only the
                // first result is used, and method becomes "voice" only when a result exists.
                if (activityResult.getResultCode() == -1 && (intent = activityResult.getData()) != null) {
                    // The recognizer's matches arrive under the standard RecognizerIntent results
                    // key; the -1 checked above is Activity.RESULT_OK.
                    ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                    if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                        addFoodActivity.binding.descriptionInput.setText(stringArrayListExtra.get(0));
                        addFoodActivity.method = "voice";
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                Uri uri = (Uri) obj;
                // A null Uri leaves photoUri, method and the preview unchanged.
                if (uri != null) {
                    addFoodActivity.photoUri = uri;
                    addFoodActivity.method = "photo";
                    addFoodActivity.binding.photoPreview.setImageURI(uri);
                    addFoodActivity.binding.photoPreview.setVisibility(android.view.View.VISIBLE);
                    return;
                }
                return;
            }
            default: {
                Boolean taken = (Boolean) obj;
                // The capture result carries only a success flag, so the preview shows photoUri,
                // which must already point at the capture target when the camera was launched;
                // false leaves everything unchanged.
                if (taken.booleanValue()) {
                    addFoodActivity.method = "photo";
                    addFoodActivity.binding.photoPreview.setImageURI(addFoodActivity.photoUri);
                    addFoodActivity.binding.photoPreview.setVisibility(android.view.View.VISIBLE);
                    return;
                }
                return;
            }
        }
    }
}
