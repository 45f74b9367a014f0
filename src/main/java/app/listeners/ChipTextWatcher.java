package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.chip.ChipGroup;

import app.background.BackgroundTask;

/**
 * Watches the amount field. Unless guard[0] is set, an edit clears the stored label and unchecks the
 * chips; every edit then runs the callback.
 */
public final class ChipTextWatcher implements TextWatcher {
    public final ChipGroup chips;

    public final boolean[] guard;

    public final Runnable onChanged;

    public final String[] output;

    public ChipTextWatcher(boolean[] guard, String[] output, ChipGroup chips, BackgroundTask onChanged) {
        this.guard = guard;
        this.output = output;
        this.chips = chips;
        this.onChanged = onChanged;
    }

    @Override
    public void afterTextChanged(android.text.Editable s) {
        // guard[0] is set while code writes the amount itself. Any other edit clears the label and
        // the chip selection.
        if (!this.guard[0]) {
            this.output[0] = null;
            this.chips.clearCheck();
        }
        // Runs for guarded and unguarded edits alike, so anything that depends on the amount is
        // refreshed both ways.
        this.onChanged.run();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
