/*
 * Lists the theme attribute ids to resolve; it holds one, sleepHourGoal.
 */
package app.theme;

import com.talrino.nourish.R;

public abstract class ThemeAttributes {
    public static final int[] attrs = {
            R.attr.sleepHourGoal
    };
}
