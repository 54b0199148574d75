/*
 * Callback contract through which a source passes an event to one observer.
 */
package unnamed;

/**
 * Observer of a {@link Component}: receives the component and the event it fired.
 */
public interface EventHandler {
    void onEvent(Object source, Object event);
}
