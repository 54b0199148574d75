/*
 * Extends ComponentProvider with accessors for a FutureHolder and a GameStateFuture.
 */
package unnamed;

public interface ClientProvider extends ComponentProvider {
    FutureHolder futureHolder();
    GameStateFuture gameStateFuture();
}
