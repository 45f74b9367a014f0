/*
 * Key view of an ImmutableMapBase: iteration and copying use the supplied key list, while contains
 * and size ask the map.
 */
package app.healthdata.internal;

import java.util.Iterator;

public final class MapKeySet extends ImmutableSetBase {
  public final transient ImmutableListBase keyList;
  public final transient ImmutableMapBase map;

  public MapKeySet(ImmutableMapBase map, SingletonList keyList) {
    this.map = map;
    this.keyList = keyList;
  }

  @Override
  public int copyIntoArray(Object[] array) {
    return this.keyList.copyIntoArray(array);
  }

  @Override
  public boolean contains(Object object) {
    // A key counts as present only when the map returns a non-null value for it.
    return this.map.get(object) != null;
  }

  @Override
  public Iterator iterator() {
    return this.keyList.listIterator(0);
  }

  @Override
  public int size() {
    return this.map.size();
  }
}
