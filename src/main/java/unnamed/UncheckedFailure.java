/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package unnamed;

public final class UncheckedFailure extends RuntimeException
{
	public UncheckedFailure(String message)
	{
		super(message);
	}
}
