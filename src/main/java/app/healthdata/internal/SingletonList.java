/*
 * Read-only list over every other slot of a shared array, starting at offset; with offset 0 it
 * yields keys, with offset 1 values.
 */
package app.healthdata.internal;

import java.util.Objects;

import app.workout.WorkoutUtils;

public final class SingletonList extends ImmutableListBase {
  public final transient Object[] elements;
  public final transient int length;
  public final transient int offset;

  public SingletonList(int offset, int length, Object[] elements) {
    this.elements = elements;
    this.offset = offset;
    this.length = length;
  }

  @Override
  public Object get(int index) {
    // The index must be in 0 to length minus 1 before the array is touched.
    WorkoutUtils.checkElementIndex(index, this.length);
    Object[] elements = this.elements;
    // The slot is 2 times index plus offset, so index 2 with offset 1 reads elements[5].
    int offset = this.offset;
    // The backing array holds keys and values alternately.
    Object element = elements[index + index + offset];
    // A null slot throws NullPointerException instead of being returned.
    Objects.requireNonNull(element);
    return element;
  }

  @Override
  public int size() {
    return this.length;
  }
}
