/*
 * Predicate matching calendar entries whose linked result has the same id as the given object and
 * whose date equals the given date; entries without a result never match.
 */
package app.training;

import java.time.LocalDate;
import java.util.function.Predicate;

import org.json.JSONObject;

public final class ResultDateFilter implements Predicate {
    public final JSONObject entry;
    public final LocalDate date;

    public ResultDateFilter(LocalDate date, JSONObject entry) {
        this.entry = entry;
        this.date = date;
    }

    @Override public final boolean test(Object value) {
        JSONObject object = (JSONObject) value;
        return object.optJSONObject("result") != null && object.optJSONObject("result").optLong("id") == entry.optLong("id") && date.toString().equals(object.optString("date"));
    }
}
