/*
 * Indexed records with timestamps, fetched by a start time in nanoseconds.
 */
package unnamed;

import java.util.ArrayList;

public interface RecordSource
{
	int count();
	long getTimestamp(int index);
	ArrayList getRecords(long startTimeNanoseconds);
}
