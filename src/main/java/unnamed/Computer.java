/*
 * Shared base of the emulated machines. The constructor builds the CPU, and run sets the running
 * flags for a subclass loop. pause and resume flip paused, telling observers only when its value
 * actually changes.
 */
package unnamed;

/**
 * A machine with its own CPU: the C64 itself or one of its floppy drives. The CPU is built by
 * {@link #createCpu()} during construction; {@link #run()} is the machine's thread body.
 */
public abstract class Computer extends Component implements Runnable, Persistable {
    public final String name;

    /** The resource context (the activity's assets) from which the CPU loads its ROMs. */
    public final ResourceContext context;

    public Logger logger;

    public final Cpu cpu;

    public volatile boolean running;

    public volatile boolean paused;

    public boolean awake;

    public boolean stopped;

    public Computer(String name, ResourceContext context) {
        this.name = name;
        this.context = context;
        // createCpu runs before any subclass field is initialized, but name and context are
        // already set, so a Cpu built here can take its context from the owner.
        this.cpu = createCpu();
    }

    /** Builds this machine's CPU with its memory map. */
    public abstract Cpu createCpu();

    @Override
    public void run() {
        running = true;
        paused = false;
    }

    /** Lets the run loop end. */
    public void halt() {
        running = false;
    }

    public void pause() {
        if (!paused) {
            paused = true;
            // changed is set first because notifyObservers drops events without it.
            changed = true;
            notifyObservers(RunState.PAUSED);
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            changed = true;
            notifyObservers(RunState.RESUMED);
        }
    }
}
