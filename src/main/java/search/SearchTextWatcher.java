package search;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrino.nourish.AddFoodActivity;

/**
 * Watches the history search field of the add-food screen: an empty field shows the frequent
 * foods again at once, any other text searches after a short pause, the newest text replacing a
 * search still waiting.
 */
public final class SearchTextWatcher implements TextWatcher, Runnable {
    public final int kind;
    public final AddFoodActivity host;
    public String pendingQuery;

    public SearchTextWatcher(AddFoodActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String query = host.historySearchQuery();
        host.mainHandler.removeCallbacks(this);
        if (query.isEmpty()) {
            host.searchFoods("");
            return;
        }
        host.updateHistoryStatus(2, query, 0, 0);
        pendingQuery = query;
        host.mainHandler.postDelayed(this, 350L);
    }

    @Override
    public final void run() {
        host.searchFoods(pendingQuery);
    }
}
