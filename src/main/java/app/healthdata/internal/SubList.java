/*
 * A window of length elements starting at offset within another ImmutableListBase; reads and
 * further sublists are shifted by offset and passed to that parent, and no elements are copied.
 */
package app.healthdata.internal;

import app.workout.WorkoutUtils;

public final class SubList extends ImmutableListBase {
  public final ImmutableListBase list;
  public final transient int offset;

  public final transient int length;

  public SubList(ImmutableListBase list, int offset, int length) {
    this.list = list;
    this.offset = offset;
    this.length = length;
  }

  @Override
  public int getEndOffset() {
    // Offsets add up through nesting: parent start 3, offset 2 and length 4 give an end of 9.
    return this.list.getStartOffset() + this.offset + this.length;
  }

  @Override
  public int getStartOffset() {
    return this.list.getStartOffset() + this.offset;
  }

  @Override
  public Object[] getBackingArray() {
    return this.list.getBackingArray();
  }

  @Override
  public ImmutableListBase subList(int fromIndex, int toIndex) {
    // Bounds are checked against this window's length, not the parent's.
    WorkoutUtils.checkPositionIndexes(fromIndex, toIndex, this.length);
    int offset = this.offset;
    // Indexes are shifted into the parent, so subList(1, 3) with offset 2 asks the parent for 3 to
    // 5.
    return this.list.subList(fromIndex + offset, toIndex + offset);
  }

  @Override
  public Object get(int index) {
    WorkoutUtils.checkElementIndex(index, this.length);
    return this.list.get(index + this.offset);
  }

  @Override
  public int size() {
    return this.length;
  }
}
