/*
 * Holds a fixed start and end in a backing source, with an offset that can change.
 */
package unnamed;

public final class Span
{
	public long offset;
	public final Backing source;
	public final long start;
	public final long end;

	public Span(Backing source, long start, long end)
	{
		this.source = source;
		this.start = start;
		this.end = end;
	}
}
