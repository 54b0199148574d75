/*
 * Holds an int revision and a list of Item entries, with one default instance registered when the
 * class loads. addItem swaps in a mutable copy before appending whenever the current list is not
 * mutable, as the starting Empties.EMPTY list is not. dynamicMethod serves the base class's
 * requests for message info, new instances and builders by index.
 */
package unnamed;

public final class ItemListMessage extends BaseProtoMessage
{
    private int revision_;
    private ItemList items_;
    private static final ItemListMessage defaultInstance;

    public ItemListMessage() {
        this.items_ = Empties.EMPTY;
    }

    public static ItemListBuilder newBuilder() {
        return (ItemListBuilder)defaultInstance.createBuilder();
    }

    public final void setRevision(final int revision) {
        this.revision_ = revision;
    }

    public final void addItem(final Item item) {
        ItemList items = this.items_;
        // Example: an immutable list of size 3 is copied with capacity 6, and an empty one with
        // capacity 0.
        if (!((ImmutableListBase)items).isMutable) {
            this.items_ = items.mutableCopyWithCapacity(items.size() << 1);
        }
        items = this.items_;
        items.add(item);
    }

    @Override
    public final Object dynamicMethod(final int method, final BaseProtoMessage message) {
        switch (MethodCodes.toIndex(method)) {
            case 2: {
                final Object[] objects = { "", "", Item.class };
                final ItemListMessage instance = ItemListMessage.defaultInstance;
                return new RawMessageInfo(instance, "", objects);
            }
            case 3: {
                return new ItemListMessage();
            }
            case 4: {
                return new ItemListBuilder(ItemListMessage.defaultInstance);
            }
            default: {
                // Any index other than 2, 3 or 4 yields null.
                return null;
            }
        }
    }

    static {
        // The default instance is created and registered in one step, so newBuilder and
        // dynamicMethod can rely on it after class initialization.
        BaseProtoMessage.registerDefaultInstance(ItemListMessage.class, defaultInstance = new ItemListMessage());
    }
}
