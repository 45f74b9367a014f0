/*
 * Wraps an inflated achievement category header binding, giving its root to RecyclerView and
 * keeping the binding so the adapter can set the label and count.
 */
package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.nourish.databinding.ItemAchievementHeaderBinding;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final ItemAchievementHeaderBinding binding;

    public HeaderViewHolder(ItemAchievementHeaderBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
