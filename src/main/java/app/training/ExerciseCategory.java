/*
 * Value type that pairs a category code with the string resource id of its label. Equality and
 * hashing use both fields, so two instances built from the same code and resource compare equal
 * and can be used as map keys.
 */
package app.training;

import java.util.Arrays;

public final class ExerciseCategory {
    public final int labelRes;
    public final String name;

    public ExerciseCategory(String name, int labelRes) {
        this.name = name;
        this.labelRes = labelRes;
    }

    @Override
    public final boolean equals(Object o) {
        // Requires the exact class rather than instanceof; since the class is final, this only
        // changes the result for null.
        if (o == null || ExerciseCategory.class != o.getClass()) {
            return false;
        }
        ExerciseCategory other = (ExerciseCategory) o;
        return Arrays.equals(new Object[]{name, labelRes}, new Object[]{other.name, other.labelRes});
    }

    @Override
    public final int hashCode() {
        return ExerciseCategory.class.hashCode() + Arrays.hashCode(new Object[]{name, labelRes}) * 31;
    }

    @Override
    public final String toString() {
        Object[] values = {name, labelRes};
        // The output labels the fields "a" and "b" rather than by their names, for example
        // ExerciseCategory[a=CHEST, b=<resource id>].
        String[] names = "a;b".split(";");
        StringBuilder builder = new StringBuilder();
        builder.append(ExerciseCategory.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
