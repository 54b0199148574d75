/*
 * Pause, resume and state queries that a running game offers to its host.
 */
package unnamed;

/**
 * Control of a running game.
 */
public interface GameControl {
    void resumeGame();

    boolean isRunning();

    boolean isGamePaused();

    void pauseGame();
}
