/*
 * Exposes the entries of an ImmutableMapBase as a read-only set; iteration and array copying go
 * through an entry list built on first use and cached in asList, while membership is answered by a
 * lookup in the owning map.
 */
package app.healthdata.internal;

import java.util.Iterator;
import java.util.Map;

public final class MapEntrySet extends ImmutableSetBase {
  public final transient ImmutableMapBase map;
  public final transient Object[] alternatingEntries;

  public final transient int length;

  public MapEntrySet(ImmutableMapBase map, Object[] alternatingEntries, int length) {
    this.map = map;
    this.alternatingEntries = alternatingEntries;
    this.length = length;
  }

  @Override
  public int copyIntoArray(Object[] array) {
    ImmutableListBase list = this.asList;
    if (list == null) {
      list = new EntryList(this);
      this.asList = list;
    }
    return list.copyIntoArray(array);
  }

  @Override
  public boolean contains(Object object) {
    if (object instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry) object;
      Object key = entry.getKey();
      Object value = entry.getValue();
      // An entry matches only when its value is non-null and equals the map's value for its key,
      // so an entry with a null value is never contained.
      if (value != null && value.equals(this.map.get(key))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Iterator iterator() {
    ImmutableListBase list = this.asList;
    if (list == null) {
      list = new EntryList(this);
      this.asList = list;
    }
    return list.listIterator(0);
  }

  @Override
  public int size() {
    // Size comes from the length given at construction, not from the map.
    return this.length;
  }
}
