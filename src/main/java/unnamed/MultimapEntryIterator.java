/*
 * Walks a map from keys to value collections and yields one immutable key-value entry per value,
 * taking keys in the order of the map's entry list.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Objects;

public final class MultimapEntryIterator extends BaseIterator {
    public final ReadOnlyListIterator entryIterator;
    public Object currentKey;
    public BaseIterator valueIterator;

    public MultimapEntryIterator(EntryMultimap multimap) {
        super((byte) 2);
        Objects.requireNonNull(multimap);
        entryIterator = multimap.map.entrySet().asList().listIterator(0);
        currentKey = null;
        // The empty starting value iterator makes the first next call fetch the first map entry.
        valueIterator = EmptyIterator.INSTANCE;
    }

    @Override
    public final boolean hasNext() {
        return valueIterator.hasNext() || entryIterator.hasNext();
    }

    @Override
    public final Object next() {
        // A new map entry is fetched only once the current key's values run out.
        if (!valueIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            currentKey = entry.getKey();
            valueIterator = ((ValueCollection) entry.getValue()).newIterator();
        }
        Object key = currentKey;
        Objects.requireNonNull(key);
        return new AbstractMap.SimpleImmutableEntry<>(key, valueIterator.next());
    }
}
