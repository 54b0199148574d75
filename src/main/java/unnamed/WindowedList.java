package unnamed;

import java.util.List;

/**
 * An immutable copy of a list together with a start and an end value.
 */
public final class WindowedList {

    public final FrozenList items;
    public final long start;
    public final long end;

    public WindowedList(List items, long start, long end) {
        this.items = FrozenList.copyOf(items);
        // start and end are stored as given, with no order checked between them.
        this.start = start;
        this.end = end;
    }
}
