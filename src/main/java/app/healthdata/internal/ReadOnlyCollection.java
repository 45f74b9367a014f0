package app.healthdata.internal;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/**
 * Throws an UnsupportedOperationException for all "write" methods. Read methods are inherited
 * from AbstractCollection and subclasses need to implement the necessary methods.
 */

public abstract class ReadOnlyCollection extends AbstractCollection implements Serializable {

 @Override
 public abstract boolean contains(Object object);

 /**
  * toArray relies on this writing all size() elements from index 0 of the given array.
  */
 public abstract int copyElements(Object[] array);

 public static final Object[] EMPTY = new Object[0];

 @Override
 public final Object[] toArray() {
  // An empty collection returns the shared EMPTY array itself; otherwise the result is a new array
  // of exact size.
  return toArray(EMPTY);
 }

 @Override
 public final Object[] toArray(Object[] a) {


  Objects.requireNonNull(a);
  int size = size();

  if (a.length < size) {
   Object[] backingArray = getBackingArray();
   if (backingArray != null) {
    // The slice from getStartIndex up to getEndIndex keeps the runtime component type of a.
    return Arrays.copyOfRange(backingArray, getStartIndex(), getEndIndex(), a.getClass());
   }
   // Allocate a new array of the same component type as the given one.
   if (a.length != 0) {
    a = Arrays.copyOf(a, 0);
   }
   a = Arrays.copyOf(a, size);
  } else if (a.length > size) {
   // A null right after the last element marks the end, per the Collection.toArray contract.
   a[size] = null;
  }

  copyElements(a);

  return a;
 }

 /**
  * Subclasses returning non-null here must also override getStartIndex and getEndIndex, which
  * otherwise throw.
  */
 public Object[] getBackingArray() {
  return null;
 }

 public int getEndIndex() {
  throw new UnsupportedOperationException();
 }

 public int getStartIndex() {
  throw new UnsupportedOperationException();
 }

 // Immutable collection --> Write operations should fail
 @Override
 public final boolean add(Object object) {
  throw new UnsupportedOperationException();
 }

 @Override
 public final boolean remove(Object object) {
  throw new UnsupportedOperationException();
 }

 @Override
 public final boolean addAll(Collection collection) {
  throw new UnsupportedOperationException();
 }

 @Override
 public final boolean removeAll(Collection collection) {
  throw new UnsupportedOperationException();
 }

 @Override
 public final boolean retainAll(Collection collection) {
  throw new UnsupportedOperationException();
 }

 @Override
 public final void clear() {
  throw new UnsupportedOperationException();
 }
}
