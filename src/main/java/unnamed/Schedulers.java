/*
 * Reads schedulable work specs from the database and hands them to a list of schedulers.
 * scheduleEligibleWork runs three queries inside one transaction and stamps two of the returned
 * lists with the current time through markLastScheduled. It commits, and only afterwards
 * dispatches: the combined list goes to schedulers whose isRemote() is true, and the eligible list
 * goes to those where it is false.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.ListIterator;

public abstract class Schedulers {
    public static final String TAG = Logger.tagWithPrefix("Schedulers");

    /**
     * Every record in one call gets the same timestamp, read once; an empty list never reads the
     * clock.
     */
    public static void markLastScheduled(final WorkSpecDao workSpecDao, Key key, List<WorkSpecRecord> work) {
        if (work.size() > 0) {
            final long now = System.currentTimeMillis();
            for (WorkSpecRecord w : work) {
                workSpecDao.setLastScheduled(w.id, now);
            }
        }
    }

    public static void scheduleEligibleWork(
            Config configuration,
            WorkDatabase database,
            final SchedulerList schedulers
    ) {
        // A null or empty scheduler list returns before any transaction is opened.
        if (schedulers == null || schedulers.isEmpty()) {
            return;
        }

        final WorkSpecDao workSpecDao = database.workSpecDao();
        database.beginTransaction();
        List<WorkSpecRecord> eligibleWork;
        List<WorkSpecRecord> allEligibleWork;
        try {
            List<WorkSpecRecord> unscheduledWork =
                    (List<WorkSpecRecord>) DbUtil.runQuery(workSpecDao.db, true, false, new QueryBlock((byte) 12));
            markLastScheduled(workSpecDao, (Key) configuration.key, unscheduledWork);
            eligibleWork =
                    (List<WorkSpecRecord>) DbUtil.runQuery(workSpecDao.db, true, false, new QueryBlock((byte) 15));
            allEligibleWork =
                    (List<WorkSpecRecord>) DbUtil.runQuery(workSpecDao.db, true, false, new QueryBlock((byte) 17));

            markLastScheduled(workSpecDao, (Key) configuration.key, eligibleWork);

            // The combined list for remote schedulers is built by appending the first query's
            // records to the third query's result list.
            allEligibleWork.addAll(unscheduledWork);
            database.setTransactionSuccessful();
        } finally {
            // Ending in finally rolls the writes back whenever setTransactionSuccessful was not
            // reached.
            database.endTransaction();
        }

        // Enqueue all the work we need scheduling.
        Schedulers.dispatchToSchedulers(allEligibleWork, schedulers, true);
        // Dispatch happens after the transaction has ended, so schedulers see committed
        // timestamps.
        Schedulers.dispatchToSchedulers(eligibleWork, schedulers, false);
    }

    public static void dispatchToSchedulers(
            List<WorkSpecRecord> updatedWorkSpecs,
            SchedulerList schedulers,
            boolean datalessScheduler
    ) {
        if (!updatedWorkSpecs.isEmpty()) {
            // One array is built and shared by every matching scheduler.
            WorkSpecRecord[] updatedWorkSpecsArray =
                    updatedWorkSpecs.toArray(new WorkSpecRecord[updatedWorkSpecs.size()]);
            ListIterator iterator = schedulers.listIterator(0);
            while (iterator.hasNext()) {
                Scheduler scheduler = (Scheduler) iterator.next();
                // Only schedulers whose isRemote flag matches receive this batch.
                if (scheduler.isRemote() == datalessScheduler) {
                    scheduler.schedule(updatedWorkSpecsArray);
                }
            }
        }
    }
}
