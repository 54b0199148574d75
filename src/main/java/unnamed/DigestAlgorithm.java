/*
 * Immutable named digest algorithm whose toString returns the name given at construction; three
 * shared constants cover SHA256, SHA384 and SHA512, and the public constructor allows other names.
 */
package unnamed;

public final class DigestAlgorithm
{

	public final String algorithm;
	public static final DigestAlgorithm SHA256 = new DigestAlgorithm("SHA256");
	public static final DigestAlgorithm SHA384 = new DigestAlgorithm("SHA384");
	public static final DigestAlgorithm SHA512 = new DigestAlgorithm("SHA512");

	public DigestAlgorithm(String algorithm)
	{
		this.algorithm = algorithm;
	}

	@Override
	public final String toString()
	{
		return algorithm;
	}

}
