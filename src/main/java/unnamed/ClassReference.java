/*
 * Wraps a Class so that equality and hashing follow the wrapped class, while toString appends a
 * note that Kotlin reflection is unavailable.
 */
package unnamed;

public final class ClassReference implements ReflectionProvider
{
	public final Class type;

	public ClassReference(Class type)
	{
		this.type = type;
	}

	@Override
	public final boolean equals(Object other)
	{
		return other instanceof ClassReference && this.type.equals(((ClassReference)other).type);
	}

	@Override
	public final int hashCode()
	{
		return this.type.hashCode();
	}

	@Override
	public final String toString()
	{
		return this.type + " (Kotlin reflection is not available)";
	}
}
