/*
 * Pairs a Settings2's items list and adConfig with a Listener owner, plus a mutable dirty flag.
 */
package unnamed;

import java.util.List;

public final class Session {

    public final List entries;

    public final Listener owner;
    public final AdConfigWrapper settings;

    public boolean dirty;

    public Session(Settings2 source, Listener owner) {
        this.entries = source.items;
        this.owner = owner;
        this.settings = source.adConfig;
    }
}
