package app.listeners;

import org.json.JSONObject;

/**
 * One row of the achievements list: a category header (label and count) or an achievement.
 */
public final class AchievementListItem {
    public final boolean header;
    public final String label;
    public final String count;
    public final JSONObject achievement;

    public AchievementListItem(boolean header, String label, String count, JSONObject achievement) {
        this.header = header;
        this.label = label;
        this.count = count;
        this.achievement = achievement;
    }
}
