/*
 * An Observer<Object> that stores an activity and a kind byte; onChanged receives each value and
 * returns without reading it.
 */
package unnamed;

import androidx.lifecycle.Observer;

import de.peldatec.common.game.android.GameActivity;

/**
 * GameActivity's observer of its view model's start events (kind 3). What a start event should do
 * is not known; it is ignored.
 */
public final class LiveDataObserver implements Observer<Object> {
    public final GameActivity activity;
    public final byte kind;

    public LiveDataObserver(GameActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object event) {
    }
}
