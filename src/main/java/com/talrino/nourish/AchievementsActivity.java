/*
 * Shows the user's level, points and achievements. onCreate sets up the list and requests GET
 * /api/achievements, and the reply goes to MultiCallback kind 10. refreshList rebuilds the flat
 * item list from summary and selectedCategory: one header per category, then that category's
 * matching achievements. It then syncs the filter chips and the empty text. refreshList reads
 * selectedCategory each time it runs, so the list follows whatever value the field holds at that
 * call.
 */
package com.talrino.nourish;

import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.chip.Chip;
import com.talrino.nourish.databinding.ActivityAchievementsBinding;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import api.NourishApi;
import app.callbacks.EdgeToEdgeHelper;
import app.callbacks.MultiCallback;
import app.chart.BaseActivity;
import app.healthdata.internal.AppUtils;
import app.listeners.AchievementListItem;
import app.listeners.ButtonClickListener;
import app.listeners.MultiListAdapter;
import app.listeners.SwitchConsumer;

/**
 * Level, points and the achievements list, filtered by the chips (all, earned, locked or one
 * category). The reply of GET /api/achievements is rendered by MultiCallback kind 10.
 */
public class AchievementsActivity extends BaseActivity {
    public ActivityAchievementsBinding binding;
    public JSONObject summary;
    /**
     * Holds one of the fixed keys ALL, EARNED or LOCKED, or a category key from the reply; any
     * other value is treated as a category.
     */
    public String selectedCategory = "ALL";
    public final List<AchievementListItem> items = new ArrayList<>();
    public MultiListAdapter adapter;

    public static String formatNumber(double value) {
        return AppUtils.formatNumber(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityAchievementsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.applyInsets(binding.getRoot());
        adapter = new MultiListAdapter(this);
        binding.achievementList.setLayoutManager(new LinearLayoutManager(this));
        binding.achievementList.setAdapter(adapter);
        NourishApi.getInstance(this).getRequest(new MultiCallback(this, 10), "/api/achievements");
    }

    public final void addFilterChip(String key, String label) {
        Chip chip = new Chip(this);
        chip.setText(label);
        chip.setTag(key);
        chip.setCheckable(true);
        // A chip starts checked only when its key is the current filter; refreshList later
        // re-checks every chip against selectedCategory.
        chip.setChecked(key.equals(selectedCategory));
        chip.setOnClickListener(new ButtonClickListener(0, this, key));
        binding.filterChips.addView(chip);
    }

    public final void applyFilter() {
        refreshList();
    }

    public final void refreshList() {
        items.clear();
        // With no summary yet an empty object is used, so the list ends up empty and the empty
        // text shows.
        JSONObject data = summary == null ? new JSONObject() : summary;
        JSONArray all = data.optJSONArray("achievements");
        JSONArray categories = data.optJSONArray("categories");
        for (int c = 0; categories != null && c < categories.length(); c++) {
            JSONObject category = categories.optJSONObject(c);
            if (category == null) {
                continue;
            }
            String key = category.optString("category");
            // Any filter other than the three fixed keys picks a single category. The fixed keys
            // keep every category and filter the rows further down.
            boolean byCategory = !"ALL".equals(selectedCategory) && !"EARNED".equals(selectedCategory)
                    && !"LOCKED".equals(selectedCategory);
            if (byCategory && !key.equals(selectedCategory)) {
                continue;
            }
            List<JSONObject> rows = new ArrayList<>();
            int unlocked = 0;
            int total = 0;
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject a = all.optJSONObject(i);
                // Achievements whose category does not appear in the categories array are never
                // listed.
                if (a == null || !key.equals(a.optString("category"))) {
                    continue;
                }
                // The counts are taken before the earned/locked filter, so the header covers the
                // whole category. A category of 3 with 2 unlocked reads "2/3" even under LOCKED,
                // where only 1 row follows it.
                total++;
                boolean earned = a.optBoolean("unlocked");
                if (earned) {
                    unlocked++;
                }
                if (("EARNED".equals(selectedCategory) && !earned) || ("LOCKED".equals(selectedCategory) && earned)) {
                    continue;
                }
                rows.add(a);
            }
            // A category left with no rows gets no header either.
            if (!rows.isEmpty()) {
                items.add(new AchievementListItem(true, category.optString("label"), unlocked + "/" + total, null));
                rows.forEach(new SwitchConsumer(this, 0));
            }
        }
        // Each chip's checked state follows selectedCategory by comparing it with the chip's tag;
        // children that are not Chips are skipped.
        for (int i = 0; i < binding.filterChips.getChildCount(); i++) {
            View chip = binding.filterChips.getChildAt(i);
            if (chip instanceof Chip) {
                ((Chip) chip).setChecked(selectedCategory.equals(chip.getTag()));
            }
        }
        adapter.notifyDataSetChanged();
        binding.emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
