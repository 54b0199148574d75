/*
 * A fixed-length list over the first size slots of an array, which the constructor stores as
 * given. Its range always starts at 0, so it is never a partial view.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableObjectArray extends ImmutableListBase {
    public static final ImmutableObjectArray EMPTY = new ImmutableObjectArray(new Object[0], 0);
    public final transient Object[] elements;
    public final transient int size;

    public ImmutableObjectArray(Object[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public final Object[] internalArray() {
        return elements;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final int internalArrayEnd() {
        return size;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final Object get(int index) {
        // The index is checked against size, not the array length, and a null slot throws
        // NullPointerException instead of being returned.
        StyledAttrs.checkElementIndex(index, size);
        Object element = elements[index];
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public final int copyIntoArray(Object[] dst, int offset) {
        // Returns the position after the copied elements, so size 3 at offset 2 returns 5.
        System.arraycopy(this.elements, 0, dst, offset, this.size);
        return this.size + offset;
    }

    @Override
    public final int size() {
        return size;
    }
}
