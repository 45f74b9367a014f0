/*
 * Holds one workout builder row and wires its numeric fields so edits reach the row's exercise
 * JSON. bindIntText detaches the tagged watcher and then writes the value. bindTextWatcher
 * installs a new watcher that feeds a WorkoutFieldSetter. On rebinding, bindIntText must run
 * before bindTextWatcher, because bindIntText would otherwise remove the watcher that was just
 * installed.
 */
package app.training;

import android.text.TextWatcher;

import com.talrino.nourish.databinding.ItemBuilderExerciseBinding;
import com.talrino.nourish.training.WorkoutBuilderActivity;
import com.google.android.material.textfield.TextInputEditText;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.SwitchTextWatcher;

/**
 * Keeps one workout builder editor row.
 *
 * <p>The active TextWatcher is stored as the TextInputEditText tag,
 * so rebinding can remove the previous watcher.
 */
public final class BuilderExerciseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Listeners created for this row reach the builder's rows list and updateState through this
     * activity.
     */
    public final WorkoutBuilderActivity activity;
    public final ItemBuilderExerciseBinding binding;

    public BuilderExerciseViewHolder(WorkoutBuilderActivity activity, ItemBuilderExerciseBinding binding) {
        super(binding.getRoot());
        this.activity = activity;
        this.binding = binding;
    }

    /**
     * Removing the watcher first keeps the write from being echoed back into the row's data. The
     * text is only set when it differs, so a value of 3 over an existing "3" leaves the field
     * untouched.
     */
    public static void bindIntText(TextInputEditText input, int value) {
        Object watcher = input.getTag();
        if (watcher instanceof TextWatcher) {
            input.removeTextChangedListener((TextWatcher) watcher);
            input.setTag(null);
        }
        String text = String.valueOf(value);
        if (!text.contentEquals(input.getText())) {
            input.setText(text);
        }
    }

    /**
     * Any previous watcher found in the tag is removed, so a recycled row never has two watchers
     * writing to different exercises. The new watcher is then tagged so the next bind can find it.
     */
    public final void bindTextWatcher(TextInputEditText textInput, WorkoutFieldSetter setter) {
        Object oldWatcher = textInput.getTag();
        if (oldWatcher instanceof TextWatcher) {
            textInput.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        SwitchTextWatcher watcher = new SwitchTextWatcher(2, this, setter);
        textInput.setTag(watcher);
        textInput.addTextChangedListener(watcher);
    }
}
