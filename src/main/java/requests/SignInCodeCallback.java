package requests;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import api.ApiCallback;

import com.google.android.material.textfield.TextInputLayout;
import com.talrino.nourish.AddFoodActivity;

import org.json.JSONObject;

/**
 * Reply of a request sent from a dialog. Kind 4: a food picked from the food base with a portion;
 * the answer's item joins the draft and the dialog closes, an error re-enables the button and
 * shows the message under the grams field.
 */
public final class SignInCodeCallback implements ApiCallback {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int kind;

    public SignInCodeCallback(Object a, Object b, Object c, Object d, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        AddFoodActivity activity = (AddFoodActivity) a;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        ((AlertDialog) b).dismiss();
        JSONObject item = response.optJSONObject("item");
        if (item != null) activity.addFoodItem(item, response.optString("name", item.optString("name")));
    }

    @Override
    public final void onError(String message) {
        ((View) c).setEnabled(true);
        ((TextInputLayout) d).setError(message);
    }
}
