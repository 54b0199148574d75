/*
 * Exposes the start events read-only through getStartEvents; because a ViewModel outlives
 * configuration changes, a recreated activity observes the same stream.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The game's view model: holds the start events that GameActivity observes. Nothing posts to them
 * yet.
 */
public final class GameViewModel extends ViewModel {
    public final MutableLiveData<Object> startEvents = new MutableLiveData<>();

    public final LiveData<Object> getStartEvents() {
        return this.startEvents;
    }
}
