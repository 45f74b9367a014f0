/*
 * Keeps the binding of one exercise library row together with the owning activity, so the row's
 * listeners can call back into the library screen.
 */
package app.training;

import com.talrino.nourish.databinding.ItemExerciseBinding;
import com.talrino.nourish.training.ExerciseLibraryActivity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder for one exercise row in the exercise library.
 */
public final class ExerciseViewHolder extends RecyclerView.ViewHolder {
    public final ExerciseLibraryActivity activity;
    public final ItemExerciseBinding binding;

    public ExerciseViewHolder(ExerciseLibraryActivity activity, ItemExerciseBinding binding) {
        super(binding.getRoot());
        this.activity = activity;
        this.binding = binding;
    }
}
