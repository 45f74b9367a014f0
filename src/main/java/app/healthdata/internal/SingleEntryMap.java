/*
 * Immutable map of exactly one pair, stored as the key at index 0 and the value at index 1 of
 * keysAndValues; its values, key and entry views are all built over that same array.
 */
package app.healthdata.internal;

import java.util.Objects;

public final class SingleEntryMap extends ImmutableMapBase {
  public final transient Object[] keysAndValues;

  public SingleEntryMap(Object[] keysAndValues) {
    super(0);
    this.keysAndValues = keysAndValues;
  }

  @Override
  public SingletonList createValues() {
    // Offset 1 and length 1 select the value at index 1.
    return new SingletonList(1, 1, this.keysAndValues);
  }

  @Override
  public MapEntrySet createEntrySet() {
    return new MapEntrySet(this, this.keysAndValues, 1);
  }

  @Override
  public MapKeySet createKeySet() {
    // Offset 0 and length 1 select the key at index 0.
    return new MapKeySet(this, new SingletonList(0, 1, this.keysAndValues));
  }

  @Override
  public Object get(Object key) {
    Object value;
    if (key == null) {
      value = null;
    } else {
      Object[] keysAndValues = this.keysAndValues;
      Objects.requireNonNull(keysAndValues[0]);
      // Only a key equal to the stored key returns the value; a null key or any other key yields
      // null.
      if (keysAndValues[0].equals(key)) {
        value = keysAndValues[1];
        Objects.requireNonNull(value);
      } else {
        value = null;
      }
    }
    if (value == null) {
      return null;
    }
    return value;
  }

  @Override
  public int size() {
    return 1;
  }
}
