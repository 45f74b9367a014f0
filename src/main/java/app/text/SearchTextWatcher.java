package app.text;

import android.text.Editable;
import android.text.TextWatcher;

import com.talrino.nourish.training.ExerciseLibraryActivity;

/** Kind 2: the exercise library's search field; every change filters the list again. */
public final class SearchTextWatcher implements TextWatcher {
    public final Object target;
    public final int kind;

    public SearchTextWatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        ((ExerciseLibraryActivity) target).applyFilters();
    }
}
