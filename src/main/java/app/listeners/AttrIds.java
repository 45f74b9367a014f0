package app.listeners;

/**
 * Four attribute ids held in one array. Indexed reads depend on this order.
 */
public abstract class AttrIds {
    public static final int[] attrIds = {2130968752, 2130968753, 2130968754, 2130968755};
}
