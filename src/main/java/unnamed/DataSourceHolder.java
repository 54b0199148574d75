/*
 * Groups a named source with its config and context, a mutable state, and two HolderCallback
 * instances built with this holder and the tags 0 and 1.
 */
package unnamed;

public final class DataSourceHolder {
    public final String name;
    public final SourceConfig config;
    public final Context2 context;
    public HolderState state;
    public final HolderCallback firstCallback = new HolderCallback(this, (byte) 0);
    public final HolderCallback secondCallback = new HolderCallback(this, (byte) 1);

    public DataSourceHolder(String name, SourceConfig config, Context2 context) {
        this.name = name;
        this.config = config;
        this.context = context;
    }
}
