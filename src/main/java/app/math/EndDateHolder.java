package app.math;

/**
 * Pairs the one-element end date array, null when unset, with its refresh action.
 */
public final class EndDateHolder {
    public final String[] endDate;
    public final Runnable refresh;

    public EndDateHolder(String[] strArr, Runnable runnable) {
        this.endDate = strArr;
        this.refresh = runnable;
    }
}
