/*
 * Wraps an iterator of Map entries and yields each entry's value by default; hasNext and remove
 * delegate straight to the source.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public abstract class ValueIterator implements Iterator {

    public final Iterator source;

    public ValueIterator(Iterator source) {
        Objects.requireNonNull(source);
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public final Object next() {
        return extractValue(source.next());
    }

    public Object extractValue(Object o){
        // Throws ClassCastException when the source yields something other than a Map.Entry;
        // subclasses may override this mapping.
        return ((Map.Entry<?, ?>) o).getValue();
    }

    @Override
    public final void remove() {
        source.remove();
    }
}
