/*
 * Message with a list of item entries, registered at class load as the default instance of its
 * class. addItem copies the list before the first change when the list cannot be changed, so the
 * shared empty list is never altered. dynamicMethod answers the generic calls of BaseProtoMessage
 * with the schema, a new instance or a builder.
 */
package unnamed;

public final class ItemsMessage extends BaseProtoMessage {
    private static final ItemsMessage DEFAULT_INSTANCE;
    private int bitField0;
    /**
     * Starts as the shared empty list and is replaced by a changeable copy on the first add.
     */
    private ItemList items = Empties.emptyList;
    private SubMessage unusedField;

    static {
        ItemsMessage itemsMessage = new ItemsMessage();
        DEFAULT_INSTANCE = itemsMessage;
        // Registering at class load lets the base class find this message's default instance.
        BaseProtoMessage.registerDefaultInstance(ItemsMessage.class, itemsMessage);
    }

    public static ItemsMessageBuilder newBuilder() {
        return (ItemsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final void addItem(ItemEntry item) {
        ItemList list = this.items;
        if (!((ImmutableListBase) list).mutable) {
            int size = list.size();
            // The copy gets twice the current size as its capacity, so a list of 3 gets room for
            // 6.
            list = list.withCapacity(size << 1);
            this.items = list;
        }
        list.add(item);
    }

    public final void clearItems() {
        // Clearing puts the shared empty list back, so the next add makes a new copy.
        this.items = Empties.emptyList;
    }

    @Override
    public final Object dynamicMethod(int method, BaseProtoMessage other) {
        // The method code is mapped to an index first; indexes other than 2, 3 and 4 return null.
        switch (MethodCodes.indexOf(method)) {
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ItemEntry.class, ""});
            case 3:
                return new ItemsMessage();
            case 4:
                // The builder is seeded with the default instance, so newBuilder starts from empty
                // fields.
                return new ItemsMessageBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }

    /**
     * Counts the entries in the current list, which is 0 after clearItems.
     */
    public final int getItemsCount() {
        return this.items.size();
    }
}
