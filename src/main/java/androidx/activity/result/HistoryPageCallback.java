package androidx.activity.result;

import android.widget.Toast;

import api.ApiCallback;
import app.training.HistoryView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App callback of the training history (kind 3): a page of finished workouts is appended to the
 * view, while the request is still the view's latest and the same account is signed in.
 */
public final class HistoryPageCallback implements ApiCallback {
    public final HistoryView view;
    public final int generation;
    public final String token;
    public final int page;
    public final int kind;

    public HistoryPageCallback(HistoryView view, int generation, String token, int page, int kind) {
        this.view = view;
        this.generation = generation;
        this.token = token;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(JSONObject response) {
        if (!HistoryView.isCurrent(view, generation, token)) return;
        JSONArray items = response.optJSONArray("items");
        int count = items == null ? 0 : items.length();
        for (int i = 0; i < count; i++) view.items.put(items.opt(i));
        view.page = page + 1;
        // A full page of 20 means more may follow unless the server says otherwise.
        view.render(response.optBoolean("hasMore", count == 20), false);
    }

    @Override
    public final void onError(String message) {
        if (!HistoryView.isCurrent(view, generation, token)) return;
        view.render(false, false);
        Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
