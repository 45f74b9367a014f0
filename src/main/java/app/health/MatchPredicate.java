/*
 * Tests a value against a stored one. Kind 0 compares Booleans with equals. Any other kind matches
 * a JSONObject whose "date" string equals the stored LocalDate's ISO text; a missing "date" yields
 * an empty string and no match.
 */
package app.health;

import java.time.LocalDate;
import java.util.function.Predicate;

import org.json.JSONObject;

public final class MatchPredicate implements Predicate {
    public final Object expected;
    public final int kind;

    public MatchPredicate(Object expected, int kind) {
        this.expected = expected;
        this.kind = kind;
    }

    @Override
    public boolean test(Object other) {
        switch (kind) {
            case 0:
                return ((Boolean) expected).equals((Boolean) other);
            default:
                return ((LocalDate) expected).toString().equals(((JSONObject) other).optString("date"));
        }
    }
}
