/*
 * Wraps a deferred send of one LogEvent: when run, execute passes it to the owner's sender with
 * index + 1 and false, then returns null.
 */
package unnamed;

public final class DeferredWriteTask implements UnitOfWork {

    public final DatabaseHolder owner;

    public final LogEvent key;

    public final int index;

    public DeferredWriteTask(DatabaseHolder owner, LogEvent key, int index) {
        this.owner = owner;
        this.key = key;
        this.index = index;
    }

    @Override
    public final Object execute() {
        ((RequestSender) owner.sender).send(key, index + 1, false);
        return null;
    }

}
