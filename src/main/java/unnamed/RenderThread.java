/*
 * A daemon thread that waits on a one-slot queue and repaints whichever view it takes from it. It
 * ends when it is interrupted.
 */
package unnamed;

import de.peldatec.c64.android.C64View;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Draws the frames of a C64View apart from the emulation thread: the view puts itself into the
 * queue when a frame is ready, and this thread repaints it.
 */
public final class RenderThread extends Thread {
    public final C64View view;
    /**
     * With a capacity of 1, at most one frame waits to be drawn.
     */
    public final ArrayBlockingQueue<C64View> frameQueue = new ArrayBlockingQueue<>(1);

    public RenderThread(C64View view) {
        super("C64 render");
        this.view = view;
        // Being a daemon, the thread does not keep the process alive.
        setDaemon(true);
    }

    @Override
    public final void run() {
        try {
            while (!isInterrupted()) {
                // take blocks until a frame arrives; an interrupt during the wait ends the loop
                // through the catch below.
                this.frameQueue.take().repaint();
            }
        } catch (final InterruptedException e) {
            // end of rendering
        }
    }
}
