/*
 * Keeps a read-only list of keylines together with a size, an offset and an inclusive start-to-end
 * index range. It counts how many keylines in that range have a cutoff of exactly zero.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KeylineState {
    public final float size;
    public int uncutCount;
    public final List keylines;
    public final int endIndex;
    public final int offset;
    public final int startIndex;

    public KeylineState(float size, ArrayList keylineList, int startIndex, int endIndex, int offset) {
        this.size = size;
        // The list is wrapped, not copied, so later changes to keylineList show through it.
        this.keylines = Collections.unmodifiableList(keylineList);
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        // Both ends are inclusive: start 1 and end 3 with cutoffs 0, 0.5 and 0 give an uncutCount
        // of 2. An index outside the list throws.
        for (int index = startIndex; index <= endIndex; index++) {
            if (((Keyline) keylineList.get(index)).cutoff == 0.0f) {
                this.uncutCount++;
            }
        }
        this.offset = offset;
    }

    public final Keyline getStartItem() {
        return (Keyline) this.keylines.get(this.startIndex);
    }

    /**
     * The first and last items are the ends of the whole list, which may lie outside the
     * start-to-end range.
     */
    public final Keyline getFirstItem() {
        return (Keyline) this.keylines.get(0);
    }

    public final Keyline getEndItem() {
        return (Keyline) this.keylines.get(this.endIndex);
    }

    /**
     * Throws on an empty list.
     */
    public final Keyline getLastItem() {
        List<Keyline> list = this.keylines;
        return list.get(list.size() - 1);
    }
}
