/*
 * Compares two Health Connect unit values by size and returns the sign from Double.compare. The
 * kind decides whether both values are read as Energy or as Length, and a value of the other type
 * fails the cast.
 */
package app.health;

import android.health.connect.datatypes.units.Energy;
import android.health.connect.datatypes.units.Length;

import java.util.Comparator;

// Orders energies by calories and lengths by meters.
public final class UnitComparator implements Comparator {
    /**
     * 0 and 1 compare energies; any other value compares lengths.
     */
    public final int kind;

    public UnitComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0: {
                Energy da = (Energy) a, db = (Energy) b;
                return Double.compare(da.getInCalories(), db.getInCalories());
            }
            case 1: {
                Energy da = (Energy) a, db = (Energy) b;
                return Double.compare(da.getInCalories(), db.getInCalories());
            }
            default: {
                Length da = (Length) a, db = (Length) b;
                return Double.compare(da.getInMeters(), db.getInMeters());
            }
        }
    }
}
