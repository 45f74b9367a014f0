package schedule;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Whether a stored reminder has doses on a given day.
 */
public final class DoseSchedule {

    /**
     * True for an active reminder whose course has not ended, whose startsOn/endsOn (ISO dates,
     * either may be absent) enclose the day, and whose ISO days 1..7 include it; no days means
     * every day.
     */
    public static boolean isScheduledOn(LocalDate date, JSONObject reminder) {
        if (!reminder.optBoolean("active", true) || reminder.optBoolean("courseEnded")) return false;
        String startsOn = reminder.isNull("startsOn") ? "" : reminder.optString("startsOn");
        if (!startsOn.isEmpty() && LocalDate.parse(startsOn).isAfter(date)) return false;
        String endsOn = reminder.isNull("endsOn") ? "" : reminder.optString("endsOn");
        if (!endsOn.isEmpty() && LocalDate.parse(endsOn).isBefore(date)) return false;
        JSONArray days = reminder.optJSONArray("days");
        if (days == null || days.length() == 0) return true;
        for (int i = 0; i < days.length(); i++) {
            if (days.optInt(i) == date.getDayOfWeek().getValue()) return true;
        }
        return false;
    }
}
