/*
 * Wraps a FrozenList. Its size and the offset go to the superclass, and getItem reads the source
 * at the given index as passed.
 */
package app.healthdata.internal;

public final class OffsetListView extends AbstractIndexedList {
    public final FrozenList source;

    public OffsetListView(FrozenList source, int offset) {
        super(source.size(), offset);
        this.source = source;
    }

    @Override
    public final Object getItem(int index) {
        return source.get(index);
    }

}
