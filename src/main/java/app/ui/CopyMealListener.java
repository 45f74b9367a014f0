/*
 * Handles the confirm button of the repeat-meal dialog. It gathers the portion items the user
 * ticked and checks that each valid one has an entered amount. It then builds a JSON body of item
 * ids, amounts and today's date, and posts it to the meal's copy endpoint. Validation and build
 * failures are shown in messageView and stop before any request is sent.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrino.nourish.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.NourishApi;
import androidx.appcompat.app.AlertDialog;

public final class CopyMealListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;
    public final View view;
    public final TextView messageView;
    public final long mealId;
    public final List items;
    public final Runnable onConfirm;

    public CopyMealListener(Context context, AlertDialog alertDialog2, Button button, TextView textView, long j, List list, Runnable runnable) {
        this.context = context;
        this.dialog = alertDialog2;
        this.view = button;
        this.messageView = textView;
        this.mealId = j;
        this.items = list;
        this.onConfirm = runnable;
    }

    @Override
    public final void onClick(View view) {
        // Only items with userSelected set are copied. If none are ticked, the user is asked to
        // choose food and nothing is posted.
        List<PortionItem> arrayList = new ArrayList<>();
        for (PortionItem portionItem : (List<PortionItem>) items) {
            if (portionItem.userSelected) {
                arrayList.add(portionItem);
            }
        }
        if (arrayList.isEmpty()) {
            this.messageView.setText(this.context.getString(R.string.repeat_choose_food));
            this.messageView.setVisibility(View.VISIBLE);
            return;
        }
        // Every selected item that carries an amount needs a usable one
        for (PortionItem portionItem : arrayList) {
            Double ratio;
            // For a valid item the ratio is null only when no amount was entered, and that stops
            // the whole copy. Items that are not valid get 1.0, so they always pass this check.
            if (portionItem.valid) {
                ratio = portionItem.enteredAmount == null ? null : Double.valueOf(portionItem.enteredAmount.doubleValue() / portionItem.amount);
            } else {
                ratio = 1.0d;
            }
            if (ratio == null) {
                this.messageView.setText(this.context.getString(R.string.repeat_invalid_amount));
                this.messageView.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Example body for two items, where only the first is valid:
        // {"date":"…","items":[{"itemId":7,"amount":1.5},{"itemId":9}]}. Items that are not valid
        // send only their id.
        JSONObject jSONObject = new JSONObject();
        try {
            JSONArray jSONArray = new JSONArray();
            for (PortionItem portionItem : arrayList) {
                JSONObject entry = new JSONObject();
                entry.put("itemId", portionItem.id);
                if (portionItem.valid) {
                    entry.put("amount", portionItem.enteredAmount);
                }
                jSONArray.put(entry);
            }
            // LocalDate.toString gives the device-local date in ISO yyyy-MM-dd form.
            jSONObject.put("date", LocalDate.now().toString());
            jSONObject.put("items", jSONArray);
        } catch (Exception e) {
            this.messageView.setText(this.context.getString(R.string.request_failed));
            this.messageView.setVisibility(View.VISIBLE);
            return;
        }
        View button = this.view;
        // The button stays disabled once the request is posted.
        button.setEnabled(false);
        NourishApi api = NourishApi.getInstance(this.context);
        String str = "/api/meals/" + this.mealId + "/copy";
        // A second NourishApi object acts as the request callback. Its fields carry the button,
        // dialog, context, confirm runnable and message view into the response handling, whatever
        // the field names suggest.
        NourishApi callback = new NourishApi();
        callback.executor = button;
        callback.mainHandler = this.dialog;
        callback.context = this.context;
        callback.authStore = this.onConfirm;
        callback.contentResolver = this.messageView;
        api.postRequest(str, jSONObject, callback);
    }
}
