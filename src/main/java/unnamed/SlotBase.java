/*
 * Base for slots that point at one column of a table. The column is looked up once at
 * construction. Subclasses supply the size.
 */
package unnamed;

public abstract class SlotBase {
    public final int index;
    public final SlotColumn column;
    public final SlotTable table;
    public final int slot;

    public SlotBase(int index, SlotTable table, int slot) {
        this.index = index;
        this.table = table;
        this.slot = slot;
        // The slot must be a valid index into table.columns, or the array access throws.
        this.column = table.columns[slot];
    }

    public boolean matches(SlotBase other) {
        TypedSlot type = (TypedSlot) other;
        return false;
    }

    public abstract int getSize();
}
