/*
 * Wraps an inflated achievement row binding, giving its root view to RecyclerView and keeping the
 * binding so the adapter can fill the row's fields.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.nourish.databinding.ItemAchievementBinding;

public final class AchievementViewHolder extends RecyclerView.ViewHolder {
    public final ItemAchievementBinding binding;

    public AchievementViewHolder(ItemAchievementBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
