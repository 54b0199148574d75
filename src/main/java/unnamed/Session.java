package unnamed;

import java.util.List;

/**
 * Keeps references to the list and config of the given settings object, not copies of them.
 */
public final class Session {

    public final List entries;

    public final Listener owner;
    public final AdConfigWrapper settings;

    public boolean dirty;

    public Session(Settings2 gui, Listener owner) {
        this.entries = gui.items;
        this.owner = owner;
        this.settings = gui.adConfig;
    }
}
