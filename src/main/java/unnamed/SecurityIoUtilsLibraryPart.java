/*
 * Gathers static helpers from several areas. Twisted Edwards curve arithmetic on ten-limb field
 * elements: computePublicKey drives selectPoint, addPoints and pointDouble, and deriveScalar
 * clamps a hashed seed into a scalar. Also here are MAC and signature checks, XML pull-parser
 * tests, text helpers (UTF-8 length, lenient formatting, indenting and trimming), byte and hex
 * conversions, context combining and platform queries. Of the static fields, the shown methods
 * read only HEX_DIGITS; the point methods write into point objects that the caller passes in.
 * Failures return false or null, are rethrown through sneakyThrow, or are handed to DialogUtils or
 * ErrorReporter2.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;

import org.xmlpull.v1.XmlPullParser;

/*
 * The library rest of SecurityIoUtils (crypto, XML, text and coroutine helpers), kept out of the
 * build; its app members (loadFile, loadStream, unzipFirstMatch) are built in DriveImageLoader.java.
 */
public abstract class SecurityIoUtils implements KeyedSource, ReadableSource, MacEngine
{
	public static Field sourceField;
	public static boolean sourceFieldReady;
	public static Class cachedClass;
	public static boolean cachedClassReady;
	public static Field cachedMethodField;
	public static boolean cachedMethodFieldReady;
	public static Field cachedField;
	public static boolean cachedFieldReady;
	public static final int DEFAULT_VALUE;
	public static boolean initialized;
	public static int counter;
	public static final char[] HEX_DIGITS;
	public static final Object LOCK;
	public static final TaggedAction SHARED_ACTION;
	public static final TaggedOperation SHARED_OPERATION;
	public static final TaggedFunction SHARED_FUNCTION;
	public static final PrecompEntry DEFAULT_PRECOMP_ENTRY;
	public static final ProjectivePoint DEFAULT_POINT;
	public static final byte[] DEFAULT_BYTES;

	static {
		DEFAULT_VALUE = 0;
		// Lowercase hex digits, indexed by nibble value in bytesToHex.
		HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		LOCK = new Object();
		SHARED_ACTION = new TaggedAction((byte) 13);
		SHARED_OPERATION = new TaggedOperation((byte) 16);
		SHARED_FUNCTION = new TaggedFunction((byte) 9);
		DEFAULT_PRECOMP_ENTRY = new PrecompEntry(new long[] {}, new long[] {}, new long[] {});
		DEFAULT_POINT = new ProjectivePoint(new RequestSender(new long[] {}, new long[] {}, new long[] {}), new long[] {}, (byte) 28, false);
		DEFAULT_BYTES = new byte[] {};
	}

	/**
	 * Returns whether the current event represents the end of the given tag By "End" we mean that the current event is
	 * of type XmlPullParser.END_TAG and that the name corresponds with the given tag.
	 *
	 * @param parser
	 * 		The parser that is used to parse the input.
	 * @param tag
	 * 		The tag to be matched with the current event.
	 *
	 * @return Returns whether the current event represents the end of the given tag.
	 */
	public static boolean isEndTag(final XmlPullParser parser, final String tag) {
		try {
			return parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(tag);
		} catch (Throwable thrown) {
			// Rethrows the parser's checked exception unwrapped, though the method declares none.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Multiplies the point tabulated in CurveConstants.BASE_TABLE by a 32-byte little-endian
	 * scalar and encodes the result. The scalar becomes 64 signed base-16 digits, and the
	 * odd-position digits are summed from the table. That sum is multiplied by 16 with four
	 * doublings, the even-position digits are added, and the point is checked against the curve
	 * equation before toBytes encodes it.
	 */
	public static byte[] computePublicKey(final byte[] scalar) {
		// split the scalar into 64 signed 4-bit digits
		final byte[] digits = new byte[64];
		for (int index = 0; index < 32; index++) {
			// The low nibble goes to the even index and the high nibble to the odd index, so digit
			// i weighs 16^i.
			digits[index << 1] = (byte) (scalar[index] & 0xF);
			digits[(index << 1) + 1] = (byte) ((scalar[index] & 0xFF) >> 4);
		}
		int carry = 0;
		for (int index = 0; index < 63; index++) {
			final byte digit = (byte) (digits[index] + carry);
			digits[index] = digit;
			// Moves each digit into -8..7 and carries into the next: 9 becomes -7 with carry 1, 8
			// becomes -8 with carry 1, and 7 stays with carry 0.
			carry = digit + 8 >> 4;
			digits[index] = (byte) (digit - (carry << 4));
		}
		// The top digit takes the last carry without being reduced.
		digits[63] += carry;
		final ProjectivePoint result = new ProjectivePoint();
		final PurchasesResult extended = new PurchasesResult((byte) 25);
		// Digit index uses table row index/2, so each row serves one odd and one even digit. The
		// odd ones need an extra factor of 16, which the doublings below supply.
		for (int index = 1; index < 64; index += 2) {
			final PrecompEntry entry = new PrecompEntry();
			selectPoint(entry, index / 2, digits[index]);
			// Converts the running sum to the extended form that addPoints reads, then adds the
			// selected entry into result.
			PurchasesResult.fromPoint(extended, result);
			addPoints(result, extended, entry);
		}
		final RequestSender projective = new RequestSender((byte) 22);
		// Each of the four conversions and doublings multiplies the odd-digit sum by 2, giving 16
		// in all.
		RequestSender.fromPoint(result, projective);
		pointDouble(result, projective);
		RequestSender.fromPoint(result, projective);
		pointDouble(result, projective);
		RequestSender.fromPoint(result, projective);
		pointDouble(result, projective);
		RequestSender.fromPoint(result, projective);
		pointDouble(result, projective);
		for (int index = 0; index < 64; index += 2) {
			final PrecompEntry entry = new PrecompEntry();
			selectPoint(entry, index / 2, digits[index]);
			PurchasesResult.fromPoint(extended, result);
			addPoints(result, extended, entry);
		}
		final RequestSender point = new RequestSender(result);
		// make sure the result satisfies the curve equation before encoding it
		final long[] xSquared = new long[10];
		UrlUtil.square(xSquared, (long[]) point.x);
		final long[] ySquared = new long[10];
		UrlUtil.square(ySquared, (long[]) point.y);
		final long[] zSquared = new long[10];
		UrlUtil.square(zSquared, (long[]) point.z);
		final long[] zFourth = new long[10];
		UrlUtil.square(zFourth, zSquared);
		final long[] left = new long[10];
		// left = (y² − x²)·z² and right = z⁴ + d·x²·y²; they agree for a point on the twisted
		// Edwards curve in projective coordinates.
		UrlUtil.sub(left, ySquared, xSquared);
		UrlUtil.mult(left, left, zSquared);
		final long[] right = new long[10];
		UrlUtil.mult(right, xSquared, ySquared);
		UrlUtil.mult(right, right, CurveConstants.CURVE_D);
		UrlUtil.sum(right, right, zFourth);
		UrlUtil.reduce(right, right);
		// Compares the canonical 32-byte encodings with MessageDigest.isEqual, whose running time
		// does not depend on where they differ.
		if (MessageDigest.isEqual(UrlUtil.contract(left), UrlUtil.contract(right))) {
			return point.toBytes();
		}
		// On a mismatch the error is raised through DialogUtils, and null is returned if that call
		// comes back.
		DialogUtils.raiseError("arithmetic error in scalar multiplication");
		return null;
	}

	/**
	 * Counts the UTF-8 bytes of the string without encoding it. Each char counts one, chars from
	 * U+0080 add one more, chars from U+0800 add two more, and a surrogate pair comes to four in
	 * all. A lone surrogate makes it fall back to encoding with getBytes.
	 */
	public static int utf8Length(final String text) {
		final int length = text.length();
		int extra = 0;
		int index;
		// The ASCII prefix needs no extra bytes and is skipped.
		for (index = 0; index < length && text.charAt(index) < '\u0080'; index++) {}
		int total = length;
		while (index < length) {
			final char current = text.charAt(index);
			if (current < '\u0800') {
				// (127 − c) >>> 31 is 1 exactly when c is above 127: 'é' (U+00E9) adds one extra
				// byte, two in all.
				total += 127 - current >>> 31;
				index++;
				continue;
			}
			try {
				final int mode = Utf8Support.mode;
				final int end = text.length();
				for (; index < end; index++) {
					final char next = text.charAt(index);
					if (next < '\u0800') {
						extra += 127 - next >>> 31;
					} else {
						extra += 2;
						if (next >= '\ud800' && next <= '\udfff') {
							// codePointAt returns the char itself unless it begins a valid pair,
							// so a result below 65536 marks an unpaired surrogate.
							if (Character.codePointAt(text, index) < 65536) {
								final String message = "Unpaired surrogate at index " + index + "" + end;
								throw new UnpairedSurrogateException(message);
							}
							// Skips the low surrogate, which length already counted once.
							index++;
						}
					}
				}
			} catch (UnpairedSurrogateException ex) {
				return text.getBytes(StandardCharsets.UTF_8).length;
			}
			total += extra;
			break;
		}
		// A sum past Integer.MAX_VALUE wraps to a negative value below length; the message adds
		// 2^32 to show the true count.
		if (total < length) {
			final String message = "UTF-8 length does not fit in int: " + (total + 4294967296L);
			throw new IllegalArgumentException(message);
		}
		return total;
	}

	/**
	 * Builds an iterator from the sequence's initial and next functions and returns its first
	 * element, or fallback when the sequence is empty.
	 */
	public static Object firstOrDefault(final GeneratedSequence sequence, final String fallback) {
		final SequenceFunction initial = sequence.initial;
		final SequenceFunction next = sequence.next;
		final GeneratedSequenceIterator iterator = new GeneratedSequenceIterator(sequence, initial, next);
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return fallback;
	}

	public static String format(final String template, final Object... args) {
		final int argCount = args.length;
		// Reserves the template length plus 16 chars per argument.
		final StringBuilder builder = new StringBuilder(template.length() + (argCount << 4));
		int argIndex = 0;
		int templateStart = 0;
		int placeholderStart;
		while (argIndex < args.length && (placeholderStart = template.indexOf("", templateStart)) != -1) {
			builder.append(template, templateStart, placeholderStart);
			builder.append(lenientToString(args[argIndex]));
			templateStart = placeholderStart + 2;
			++argIndex;
		}
		builder.append(template, templateStart, template.length());
		// Arguments that the template did not use are appended in brackets: two leftovers 1 and 2
		// give " [1, 2]"; each goes through lenientToString.
		if (argIndex < argCount) {
			String separator = " [";
			while (argIndex < args.length) {
				builder.append(separator);
				builder.append(lenientToString(args[argIndex]));
				++argIndex;
				separator = ", ";
			}
			builder.append(']');
		}
		return builder.toString();
	}

	/**
	 * Returns a MAC that combines the Java CMAC with a provider CMAC when ConscryptLoader returns
	 * a provider that offers "AESCMAC". Otherwise it returns the Java CMAC alone.
	 */
	public static MacEngine newMac(final KeyMaterial key) {
		final KeyData keyData = key.keyData;
		final JavaCmac javaMac = new JavaCmac(((SecretValue) keyData.value).getBytes());
		try {
			final Provider provider = ConscryptLoader.getProvider();
			if (provider == null) {
				throw new GeneralSecurityException("Conscrypt not available");
			}
			// Mac.getInstance throws NoSuchAlgorithmException, a GeneralSecurityException, when
			// the algorithm is missing, which selects the fallback below; the Mac it returns is
			// not kept.
			Mac.getInstance("AESCMAC", provider);
			final CompositeMac conscryptMac = new CompositeMac(((SecretValue) keyData.value).getBytes(), provider);
			return new CompositeMac(javaMac, conscryptMac, (byte) 2);
		} catch (GeneralSecurityException ex) {
			return javaMac;
		}
	}

	/**
	 * Like isEndTag, but tests for event type 2 and the given name.
	 */
	public static boolean isStartTag(final XmlPullParser parser, final String tag) {
		try {
			return parser.getEventType() == 2 && parser.getName().equals(tag);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Hashes the first 32 bytes of seed with SHA-512 and clamps the low 32 bytes of the digest as
	 * a scalar: the three lowest bits and the top bit are cleared, and bit 254 is set. All 64
	 * bytes are returned; computePublicKey reads only the first 32 of its argument.
	 */
	public static byte[] deriveScalar(final byte[] seed) throws GeneralSecurityException {
		final MessageDigest digest = (MessageDigest) SecurityFactory.DIGESTS.policy.getInstance("SHA-512");
		digest.update(seed, 0, 32);
		final byte[] hash = digest.digest();
		// Clearing bits 0 to 2 makes the scalar a multiple of 8.
		hash[0] &= 0xF8;
		hash[31] &= 0x7F;
		hash[31] |= 0x40;
		return hash;
	}

	/**
	 * Searches the current tag's attributes in order; the first name that matches wins, and null
	 * means there is none.
	 */
	public static String getAttributeValue(final XmlPullParser parser, final String name) {
		final int count = parser.getAttributeCount();
		int index = 0;
		while (index < count) {
			if (parser.getAttributeName(index).equals(name)) {
				return parser.getAttributeValue(index);
			}
			++index;
		}
		return null;
	}

	/**
	 * Reads a length-prefixed list of long pairs: one skipped byte, a 24-bit length, then entries
	 * until the count runs out or a key of -1 ends the list. Afterwards the buffer is moved to the
	 * end of the declared length.
	 */
	public static PairList readPairs(final ParsableBuffer buffer) {
		buffer.skipBytes(1);
		final int length = buffer.readUnsignedInt24();
		final long start = buffer.position;
		// each entry takes 18 bytes: two longs followed by two skipped bytes
		final int count = length / 18;
		long[] keys = new long[count];
		long[] values = new long[count];
		int index = 0;
		while (true) {
			if (index >= count) {
				break;
			}
			final long key = buffer.readLong();
			if (key == -1L) {
				// A -1 key ends the list early; the arrays are cut to the entries read so far.
				keys = Arrays.copyOf(keys, index);
				values = Arrays.copyOf(values, index);
				break;
			}
			keys[index] = key;
			values[index] = buffer.readLong();
			buffer.skipBytes(2);
			++index;
		}
		// Skips whatever the entries left unread: with a length of 40, two entries use 36 bytes
		// and the last 4 are skipped. After a -1 key, the remaining bytes are skipped as well.
		buffer.skipBytes((int) (start + length - buffer.position));
		return new PairList(keys, values, (byte) 24);
	}

	/**
	 * Removes the elements from index to+1 to the end that the filter accepts, then removes every
	 * element from index from up to to−1; the element at to is left in place. Example: with six
	 * elements, from 1 and to 3, it tests indices 5 and 4, then removes 2 and 1.
	 */
	public static void removeIfRange(final List<?> list, final ElementFilter filter, int from, int to) {
		int index = list.size();
		// Walking down from the end keeps the lower indices valid after each removal.
		while (--index > to) {
			if (filter.test(list.get(index))) {
				list.remove(index);
			}
		}
		while (--to >= from) {
			list.remove(to);
		}
	}

	/**
	 * Returns value.toString(), or "null" for null. When toString throws, it logs a warning and
	 * returns "<Class@hash threw ExceptionClass>" instead.
	 */
	public static String lenientToString(final Object value) {
		if (value == null) {
			return "null";
		}
		try {
			return value.toString();
		} catch (Exception ex) {
			final String description = MethodCodes.join(value.getClass().getName(), "@", Integer.toHexString(System.identityHashCode(value)));
			Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(description), ex);
			return "<" + description + " threw " + ex.getClass().getName() + ">";
		}
	}

	/**
	 * Throws CryptoException with the message and an empty code list when the condition is false.
	 */
	public static void checkArgument(final String message, final boolean condition) throws CryptoException {
		if (!condition) {
			final ErrorCodeIterator iterator = ErrorCodes.EMPTY_ITERATOR;
			final ImmutableObjectArray codes = ImmutableObjectArray.EMPTY;
			throw new CryptoException(message, codes);
		}
	}

	/**
	 * Reduces a copy of the ten-limb field element and tests its 32-byte encoding, so an unreduced
	 * element equal to zero still counts as zero.
	 */
	public static boolean isNonZero(final long[] element) {
		final long[] copy = new long[11];
		System.arraycopy(element, 0, copy, 0, 10);
		UrlUtil.reduceCoefficients(copy);
		final byte[] bytes = UrlUtil.contract(copy);
		for (int index = 0; index < 32; ++index) {
			if (bytes[index] != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets and initializes EGL display 0 and throws CryptoException if either step fails or an EGL
	 * error is pending. It then looks for the extension name in the display's extension string.
	 */
	public static boolean hasEglExtension(final String extension) throws CryptoException {
		final EGLDisplay display = EGL14.eglGetDisplay(0);
		checkArgument("No EGL display.", !display.equals(EGL14.EGL_NO_DISPLAY));
		checkArgument("Error in eglInitialize.", EGL14.eglInitialize(display, new int[1], 0, new int[1], 0));
		final int error = EGL14.eglGetError();
		// 12288 is EGL_SUCCESS
		if (error != 12288) {
			final String hexCode = String.valueOf(Integer.toHexString(error));
			final ImmutableObjectArray codes = ErrorCodes.of(error);
			final String message = "Error in getDefaultEglDisplay, error code: 0x".concat(hexCode);
			throw new CryptoException(message, codes);
		}
		// 12373 is EGL_EXTENSIONS
		final String extensions = EGL14.eglQueryString(display, 12373);
		// contains tests for a substring, so a name that is the prefix of a longer extension name
		// also matches.
		return extensions != null && extensions.contains(extension);
	}

	/**
	 * Adds a precomputed table entry to a point in extended form and leaves the sum in result as
	 * X, Y, Z and T. With A = (Y−X)·yMinusX, B = (Y+X)·yPlusX, C = T·t2d and D twice what
	 * multiplyByZ leaves in resultX, it stores X = B−A, Y = B+A, Z = D+C and T = D−C.
	 */
	public static void addPoints(final ProjectivePoint result, final PurchasesResult extended, final PrecompEntry entry) {
		final RequestSender extendedXyz = (RequestSender) extended.xyz;
		final RequestSender resultXyz = (RequestSender) result.xyz;
		final long[] doubled = new long[10];
		final long[] resultX = (long[]) resultXyz.x;
		final long[] extendedY = (long[]) extendedXyz.y;
		final long[] extendedX = (long[]) extendedXyz.x;
		UrlUtil.sum(resultX, extendedY, extendedX);
		final long[] resultY = (long[]) resultXyz.y;
		UrlUtil.sub(resultY, extendedY, extendedX);
		UrlUtil.mult(resultY, resultY, entry.yMinusX);
		final long[] yPlusX = entry.yPlusX;
		final long[] resultZ = (long[]) resultXyz.z;
		UrlUtil.mult(resultZ, resultX, yPlusX);
		final long[] resultT = (long[]) result.t;
		UrlUtil.mult(resultT, (long[]) extended.t, entry.t2d);
		// resultX held Y+X, which is no longer needed once B is formed, so multiplyByZ may
		// overwrite it.
		entry.multiplyByZ(resultX, (long[]) extendedXyz.z);
		UrlUtil.sum(doubled, resultX, resultX);
		UrlUtil.sub(resultX, resultZ, resultY);
		UrlUtil.sum(resultY, resultZ, resultY);
		UrlUtil.sum(resultZ, doubled, resultT);
		UrlUtil.sub(resultT, doubled, resultT);
	}

	/**
	 * The same steps as addPoints with yPlusX and yMinusX exchanged and the last sum and
	 * difference swapped (Z = D−C, T = D+C), which adds the negated entry.
	 */
	public static void addPointsAlt(final ProjectivePoint result, final PurchasesResult extended, final PrecompEntry entry) {
		final RequestSender extendedXyz = (RequestSender) extended.xyz;
		final RequestSender resultXyz = (RequestSender) result.xyz;
		final long[] doubled = new long[10];
		final long[] resultX = (long[]) resultXyz.x;
		final long[] extendedY = (long[]) extendedXyz.y;
		final long[] extendedX = (long[]) extendedXyz.x;
		UrlUtil.sum(resultX, extendedY, extendedX);
		final long[] resultY = (long[]) resultXyz.y;
		UrlUtil.sub(resultY, extendedY, extendedX);
		UrlUtil.mult(resultY, resultY, entry.yPlusX);
		final long[] yMinusX = entry.yMinusX;
		final long[] resultZ = (long[]) resultXyz.z;
		UrlUtil.mult(resultZ, resultX, yMinusX);
		final long[] resultT = (long[]) result.t;
		UrlUtil.mult(resultT, (long[]) extended.t, entry.t2d);
		entry.multiplyByZ(resultX, (long[]) extendedXyz.z);
		UrlUtil.sum(doubled, resultX, resultX);
		UrlUtil.sub(resultX, resultZ, resultY);
		UrlUtil.sum(resultY, resultZ, resultY);
		UrlUtil.sub(resultZ, doubled, resultT);
		UrlUtil.sum(resultT, doubled, resultT);
	}

	/**
	 * Doubles a projective point into result: A = X², B = Y² and C = 2Z², then Y = B+A, Z = B−A, X
	 * = (X+Y)² − (B+A) and T = C − (B−A).
	 */
	public static void pointDouble(final ProjectivePoint result, final RequestSender point) {
		final RequestSender resultXyz = (RequestSender) result.xyz;
		final long[] resultX = (long[]) resultXyz.x;
		final long[] pointX = (long[]) point.x;
		final long[] temp = new long[10];
		UrlUtil.square(resultX, pointX);
		final long[] resultZ = (long[]) resultXyz.z;
		final long[] pointY = (long[]) point.y;
		UrlUtil.square(resultZ, pointY);
		final long[] resultT = (long[]) result.t;
		UrlUtil.square(resultT, (long[]) point.z);
		UrlUtil.sum(resultT, resultT, resultT);
		final long[] resultY = (long[]) resultXyz.y;
		UrlUtil.sum(resultY, pointX, pointY);
		UrlUtil.square(temp, resultY);
		UrlUtil.sum(resultY, resultZ, resultX);
		UrlUtil.sub(resultZ, resultZ, resultX);
		UrlUtil.sub(resultX, temp, resultY);
		UrlUtil.sub(resultT, resultT, resultZ);
	}

	/**
	 * Loads the entry for |value| from row position into entry without branching on the digit.
	 * Each of the eight candidates is passed to entry.select with a flag that is 1 only for the
	 * one that matches, and a negative digit then negates the selected point.
	 */
	public static void selectPoint(final PrecompEntry entry, final int position, final byte value) {
		final PrecompEntry[][] table = CurveConstants.BASE_TABLE;
		final PrecompEntry[] row = table[position];
		final PrecompEntry first = row[0];
		// negative is the sign bit, so absolute equals |value|: for -3 it is -3 − 2·(−3) = 3.
		final int negative = (value & 0xFF) >> 7;
		final int absolute = value - ((-negative & value) << 1);
		// constant-time selection of the entry whose index equals the absolute digit
		int mask = (absolute ^ 0xFFFFFFFE) & 0xFF;
		// The xor makes the low 8 bits all ones only when absolute is 1, and the three AND-shift
		// steps gather all 8 bits into bit 7, so the flag is 1 for a match and 0 otherwise. Each
		// later block does the same for 2 through 8.
		mask &= mask << 4;
		mask &= mask << 2;
		// Entries start at row[0] for absolute 1, so a digit of 0 selects nothing and leaves entry
		// as it was constructed.
		entry.select(first, (mask & mask << 1) >> 7);
		final PrecompEntry second = table[position][1];
		mask = (absolute ^ 0xFFFFFFFD) & 0xFF;
		mask &= mask << 4;
		mask &= mask << 2;
		entry.select(second, (mask & mask << 1) >> 7);
		final PrecompEntry third = table[position][2];
		mask = (absolute ^ 0xFFFFFFFC) & 0xFF;
		mask &= mask << 4;
		mask &= mask << 2;
		entry.select(third, (mask & mask << 1) >> 7);
		final PrecompEntry fourth = table[position][3];
		mask = (absolute ^ 0xFFFFFFFB) & 0xFF;
		mask &= mask << 4;
		mask &= mask << 2;
		entry.select(fourth, (mask & mask << 1) >> 7);
		final PrecompEntry fifth = table[position][4];
		mask = (absolute ^ 0xFFFFFFFA) & 0xFF;
		mask &= mask << 4;
		mask &= mask << 2;
		entry.select(fifth, (mask & mask << 1) >> 7);
		final PrecompEntry sixth = table[position][5];
		mask = (absolute ^ 0xFFFFFFF9) & 0xFF;
		mask &= mask << 4;
		mask &= mask << 2;
		entry.select(sixth, (mask & mask << 1) >> 7);
		final PrecompEntry seventh = table[position][6];
		mask = (absolute ^ 0xFFFFFFF8) & 0xFF;
		mask &= mask << 4;
		mask &= mask << 2;
		entry.select(seventh, (mask & mask << 1) >> 7);
		final PrecompEntry eighth = table[position][7];
		mask = (absolute ^ 0xFFFFFFF7) & 0xFF;
		mask &= mask << 4;
		mask &= mask << 2;
		entry.select(eighth, (mask & mask << 1) >> 7);
		// for a negative digit, swap the sums and negate the product
		final long[] yMinusX = entry.yMinusX;
		final long[] yPlusX = entry.yPlusX;
		final long[] t2d = entry.t2d;
		// Negation swaps yPlusX with yMinusX and negates the limbs of t2d; conditionalCopy applies
		// these copies only when negative is 1.
		final long[] swappedPlus = Arrays.copyOf(yMinusX, 10);
		final long[] swappedMinus = Arrays.copyOf(yPlusX, 10);
		final long[] negatedT2d = Arrays.copyOf(t2d, 10);
		for (int index = 0; index < negatedT2d.length; index++) {
			negatedT2d[index] = -negatedT2d[index];
		}
		CommonUtils.conditionalCopy(yPlusX, swappedPlus, negative);
		CommonUtils.conditionalCopy(yMinusX, swappedMinus, negative);
		CommonUtils.conditionalCopy(t2d, negatedT2d, negative);
	}

	/**
	 * Turns a 32-byte little-endian scalar into 256 signed digits within −15..15 by merging each
	 * set bit with the set bits up to six places above it. Example: scalar 3 has bits 0 and 1; bit
	 * 1 is folded into digit 0, giving digits 3 and 0.
	 */
	public static byte[] toNaf(final byte[] scalar) {
		final byte[] digits = new byte[256];
		for (int index = 0; index < 256; ++index) {
			digits[index] = (byte) ((scalar[index >> 3] & 0xFF) >> (index & 0x7) & 0x1);
		}
		for (int index = 0; index < 256; ++index) {
			if (digits[index] != 0) {
				for (int shift = 1; shift <= 6; ++shift) {
					int other = index + shift;
					if (other >= 256) {
						break;
					}
					final byte otherDigit = digits[other];
					if (otherDigit != 0) {
						final byte current = digits[index];
						final int shifted = otherDigit << shift;
						final int added = current + shifted;
						// Example: digit 13 meeting a set bit two places up would reach 17. So 13
						// − 4 = 9 is stored, that bit is cleared, and 1 is carried into the first
						// zero bit above it, which keeps the value at 9 + 8.
						if (added > 15) {
							final int subtracted = current - shifted;
							if (subtracted >= -15) {
								digits[index] = (byte) subtracted;
								for (; other < 256; other++) {
									if (digits[other] == 0) {
										digits[other] = 1;
										break;
									}
									digits[other] = 0;
								}
								continue;
							}
							// When even the difference falls below −15, the scan for this index
							// stops.
							break;
						}
						digits[index] = (byte) added;
						digits[other] = 0;
					}
				}
			}
		}
		return digits;
	}

	/**
	 * Little-endian: bytes 01 02 03 at offset give 0x030201.
	 */
	public static long readUInt24LE(final int offset, final byte[] bytes) {
		return bytes[offset] & 0xFFL | (long) (bytes[offset + 1] & 0xFF) << 8 | (long) (bytes[offset + 2] & 0xFF) << 16;
	}

	/**
	 * Adds the fourth byte as bits 24 to 31; the long result stays non-negative.
	 */
	public static long readUInt32LE(final int offset, final byte[] bytes) {
		return readUInt24LE(offset, bytes) | (long) (bytes[offset + 3] & 0xFF) << 24;
	}

	/**
	 * Uses the formatter when one is given. Otherwise a CharSequence or null is appended as it is
	 * (null as "null"), a Character as one char, and anything else through toString.
	 */
	public static void appendTo(final StringBuilder builder, final Object value, final ValueFormatter formatter) throws IOException {
		if (formatter != null) {
			builder.append((CharSequence) formatter.format(value));
			return;
		}
		if (value == null || value instanceof CharSequence) {
			builder.append((CharSequence) value);
		} else if (value instanceof Character) {
			builder.append(((Character) value).charValue());
		} else {
			builder.append((CharSequence) value.toString());
		}
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first: {0x3C, -1} gives "3cff".
	 */
	public static String bytesToHex(final byte[] bytes) {
		int byteIndex = 0;
		final char[] chars = new char[bytes.length << 1];
		int charIndex = 0;
		while (byteIndex < bytes.length) {
			final byte value = bytes[byteIndex];
			final char[] digits = SecurityIoUtils.HEX_DIGITS;
			chars[charIndex] = digits[(value & 0xFF) >>> 4];
			chars[charIndex + 1] = digits[value & 0xF];
			charIndex += 2;
			++byteIndex;
		}
		return new String(chars);
	}

	/**
	 * Returns min below the range and max above it; the min test comes first, so when min exceeds
	 * max a low value gives min.
	 */
	public static float clampFloat(final float value, final float min, final float max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * The int version of clampFloat: clampInt(12, 0, 10) is 10 and clampInt(-3, 0, 10) is 0.
	 */
	public static int clampInt(final int value, final int min, final int max) {
		if (value < min) {
			return min;
		}
		if (value > max) {
			return max;
		}
		return value;
	}

	/**
	 * For a directory, calls itself on every child and returns whether all of them reported
	 * success; a null from listFiles gives false. For anything else it calls delete and returns
	 * true.
	 */
	public static boolean deleteRecursively(final File file) {
		if (file.isDirectory()) {
			final File[] children = file.listFiles();
			if (children == null) {
				return false;
			}
			boolean allDeleted = true;
			for (final File child : children) {
				// The recursive call comes first, so the remaining children are still visited
				// after one of them fails.
				if (!deleteRecursively(child) || !allDeleted) {
					allDeleted = false;
				}
			}
			return allDeleted;
		}
		file.delete();
		return true;
	}

	/**
	 * Combines two contexts. If folding with ContextOp kind 2 finds nothing in either, they are
	 * simply added. Otherwise left is folded with kind 3, and right with kind 4 if it matched,
	 * each starting from EmptyContext, and the two results are added.
	 */
	public static final Context2 andCombine(final Context2 left, final Context2 right, final boolean flag) {
		final Boolean initial = Boolean.FALSE;
		final boolean leftMatches = (Boolean) left.fold(initial, new ContextOp((byte) 2));
		final boolean rightMatches = (Boolean) right.fold(initial, new ContextOp((byte) 2));
		if (!leftMatches && !rightMatches) {
			return left.plus(right);
		}
		final ContextOp operation = new ContextOp((byte) 3);
		final EmptyContext empty = EmptyContext.INSTANCE;
		return ((Context2) left.fold(empty, operation)).plus((Context2) (rightMatches ? right.fold(empty, new ContextOp((byte) 4)) : right));
	}

	/**
	 * Builds an RSA public key from X.509 bytes decoded from Base64. An unknown algorithm goes to
	 * DialogUtils.raise; a bad encoding is logged and passed to DialogUtils.raiseInvalid. Both
	 * cases then return null.
	 */
	public static PublicKey loadPublicKey() {
		try {
			final byte[] encoded = Base64.decode("", 0);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (NoSuchAlgorithmException ex) {
			DialogUtils.raise(ex);
			return null;
		} catch (InvalidKeySpecException ex) {
			final String message = "Invalid key specification: " + ex;
			Log.w("", message);
			DialogUtils.raiseInvalid(message);
			return null;
		}
	}

	/**
	 * Combines the provider's context with the given one, then adds Contexts.DEFAULT when the
	 * result is not DEFAULT itself and has no element for ContextKey.KEY.
	 */
	public static final Context2 resolveContext(final ContextProvider provider, final Context2 context) {
		final Context2 combined = andCombine(provider.getContext(), context, true);
		final ContextElement defaultElement = Contexts.DEFAULT;
		return (combined != defaultElement && combined.get(ContextKey.KEY) == null) ? combined.plus(defaultElement) : combined;
	}

	/**
	 * Maps six integer codes to PorterDuff modes; any other code returns fallback as given.
	 */
	public static PorterDuff.Mode toPorterDuffMode(final int mode, final PorterDuff.Mode fallback) {
		switch (mode) {
			case 3: {
				return PorterDuff.Mode.SRC_OVER;
			}
			case 5: {
				return PorterDuff.Mode.SRC_IN;
			}
			case 9: {
				return PorterDuff.Mode.SRC_ATOP;
			}
			case 14: {
				return PorterDuff.Mode.MULTIPLY;
			}
			case 15: {
				return PorterDuff.Mode.SCREEN;
			}
			case 16: {
				return PorterDuff.Mode.ADD;
			}
			default: {
				return fallback;
			}
		}
	}

	/**
	 * Prefixes every non-blank line with four spaces and replaces blank lines shorter than four
	 * chars with four spaces: "a\n\nb" becomes "    a\n    \n    b".
	 */
	public static String indent(final String text) {
		try {
			final StringBuilder builder = new StringBuilder();
			builder.append("");
			final Iterator iterator = new LineIterator(text);
			int count = 0;
			while (iterator.hasNext()) {
				String line = (String) iterator.next();
				if (StringUtils.isBlank(line)) {
					if (line.length() < 4) {
						line = "    ";
					}
				} else {
					line = "    ".concat(line);
				}
				// A line break goes before every line except the first.
				if (++count > 1) {
					builder.append("\n");
				}
				appendTo(builder, line, null);
			}
			builder.append("");
			return builder.toString();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Replaces any file at path with a gzip-compressed copy of data and returns the File.
	 */
	public static File writeGzip(final String path, final byte[] data) throws IOException {
		final File file = new File(path + "");
		if (file.exists()) {
			file.delete();
		}
		try (final GZIPOutputStream gzip = new GZIPOutputStream(new FileOutputStream(file));
				final BufferedOutputStream output = new BufferedOutputStream(gzip)) {
			output.write(data);
			// flush pushes the buffered bytes into the gzip stream before finish writes the gzip
			// trailer; the resources are then closed in reverse order.
			output.flush();
			gzip.finish();
		}
		return file;
	}

	/**
	 * "0aFF" gives {0x0A, (byte) 0xFF}. An odd length is reported and null is returned, and a pair
	 * that is not hex makes parseInt throw NumberFormatException.
	 */
	public static byte[] hexToBytes(final String hex) {
		final int length = hex.length();
		if (length % 2 != 0) {
			ErrorReporter2.reportError("Hex string has odd number of characters");
			return null;
		}
		final byte[] bytes = new byte[length / 2];
		for (int index = 0; index < length; index += 2) {
			bytes[index / 2] = (byte) Integer.parseInt(hex.substring(index, index + 2), 16);
		}
		return bytes;
	}

	/**
	 * Removes the smallest indentation of the non-blank lines from every line and drops a blank
	 * first and last line: the lines "", "  a", "    b", "" give "a" and "  b".
	 */
	public static String trimIndent(final String text) {
		final List lines = StringUtils.lines(text);
		final ArrayList nonBlank = new ArrayList<>();
		final Iterator iterator = lines.iterator();
		while (iterator.hasNext()) {
			final Object line = iterator.next();
			if (!StringUtils.isBlank((String) line)) {
				nonBlank.add(line);
			}
		}
		final ArrayList indents = new ArrayList<>(CollectionUtils.sizeOrDefault(nonBlank));
		final int nonBlankCount = nonBlank.size();
		int lineIndex = 0;
		int position = 0;
		while (position < nonBlankCount) {
			final Object element = nonBlank.get(position);
			position++;
			final String line = (String) element;
			final int lineLength = line.length();
			int indentWidth = 0;
			while (true) {
				if (indentWidth >= lineLength) {
					indentWidth = -1;
					break;
				}
				if (!CommonUtils.isWhitespace(line.charAt(indentWidth))) {
					break;
				}
				indentWidth++;
			}
			if (indentWidth == -1) {
				indentWidth = line.length();
			}
			indents.add(Integer.valueOf(indentWidth));
		}
		final Iterator indentIterator = indents.iterator();
		Comparable smallest;
		if (!indentIterator.hasNext()) {
			smallest = null;
		} else {
			smallest = (Comparable) indentIterator.next();
			while (indentIterator.hasNext()) {
				final Comparable candidate = (Comparable) indentIterator.next();
				if (smallest.compareTo(candidate) > 0) {
					smallest = candidate;
				}
			}
		}
		final Integer minimum = (Integer) smallest;
		int minIndent;
		// With no non-blank lines the common indent is 0.
		if (minimum != null) {
			minIndent = minimum;
		} else {
			minIndent = 0;
		}
		final int textLength = text.length();
		lines.size();
		final int lastIndex = lines.size() - 1;
		final ArrayList result = new ArrayList<>();
		for (final Object element : lines) {
			final int nextIndex = lineIndex + 1;
			if (lineIndex < 0) {
				throw new ArithmeticException("Index overflow has happened.");
			}
			final String line = (String) element;
			String trimmed;
			// blank first and last lines are dropped
			if (lineIndex != 0 && lineIndex != lastIndex || !StringUtils.isBlank(line)) {
				if (minIndent < 0) {
					DialogUtils.raiseIllegalArgument(MethodCodes.surround(minIndent, "Requested character count ", " is less than zero."));
					return null;
				}
				// A line shorter than the common indent can only be blank, and it loses all its
				// chars.
				int dropCount = line.length();
				if (minIndent <= dropCount) {
					dropCount = minIndent;
				}
				trimmed = line.substring(dropCount);
			} else {
				trimmed = null;
			}
			if (trimmed != null) {
				result.add(trimmed);
			}
			lineIndex = nextIndex;
		}
		final StringBuilder builder = new StringBuilder(textLength);
		LineJoiner.joinTo(result, builder);
		return builder.toString();
	}

	/**
	 * For each line whose first non-whitespace char is '|', removes that char and the whitespace
	 * before it; other lines are kept as they are. A blank first and last line are dropped: "  |a"
	 * becomes "a" and "  |  b" becomes "  b".
	 */
	public static String trimMargin(final String text) {
		if (!StringUtils.isBlank("|")) {
			final List lines = StringUtils.lines(text);
			final int textLength = text.length();
			lines.size();
			final int lastIndex = lines.size() - 1;
			final ArrayList result = new ArrayList<>();
			final Iterator iterator = lines.iterator();
			int lineIndex = 0;
			while (iterator.hasNext()) {
				final Object element = iterator.next();
				final int nextIndex = lineIndex + 1;
				if (lineIndex < 0) {
					throw new ArithmeticException("Index overflow has happened.");
				}
				String line = (String) element;
				// blank first and last lines are dropped
				if (lineIndex != 0 && lineIndex != lastIndex || !StringUtils.isBlank(line)) {
					final int lineLength = line.length();
					int firstNonBlank = 0;
					while (true) {
						if (firstNonBlank >= lineLength) {
							firstNonBlank = -1;
							break;
						}
						if (!CommonUtils.isWhitespace(line.charAt(firstNonBlank))) {
							break;
						}
						firstNonBlank++;
					}
					String stripped;
					if (firstNonBlank != -1 && line.startsWith("|", firstNonBlank)) {
						stripped = line.substring("|".length() + firstNonBlank);
					} else {
						stripped = null;
					}
					if (stripped != null) {
						line = stripped;
					}
				} else {
					line = null;
				}
				if (line != null) {
					result.add(line);
				}
				lineIndex = nextIndex;
			}
			final StringBuilder builder = new StringBuilder(textLength);
			LineJoiner.joinTo(result, builder);
			return builder.toString();
		}
		ErrorReporter2.reportError("marginPrefix must be non-blank string.");
		return null;
	}

	/**
	 * Acts only for a ChildJob in a context that has a TopicsRequestBuilderFactory.KEY element. It
	 * follows getCaller links until it reaches a DispatchedTask or the end of the chain. The first
	 * ActionRunnable met there gets attachContext(context, state) and is returned; otherwise the
	 * result is null.
	 */
	public static final ActionRunnable findParentAndNotify(final SuspendedTask task, final Context2 context, final Object state) {
		final boolean isChild = task instanceof ChildJob;
		ActionRunnable found = null;
		if (isChild && context.get(TopicsRequestBuilderFactory.KEY) != null) {
			ChildJob current = (ChildJob) task;
			// walk up the callers until a dispatched task is reached
			while (!(current instanceof DispatchedTask)) {
				current = current.getCaller();
				if (current == null) {
					break;
				}
				if (current instanceof ActionRunnable) {
					found = (ActionRunnable) current;
					break;
				}
			}
			if (found != null) {
				found.attachContext(context, state);
			}
			return found;
		}
		return found;
	}

	/**
	 * Decodes the Base64 signature and checks it against the bytes of signedData with the key.
	 * Every failure is logged and returns false; a missing algorithm is also passed to
	 * DialogUtils.raise.
	 */
	public static boolean verifySignature(final PublicKey key, final String signedData, final String signature) {
		byte[] signatureBytes;
		try {
			signatureBytes = Base64.decode(signature, 0);
		} catch (IllegalArgumentException ex) {
			Log.w("", "Base64 decoding failed.");
			return false;
		}
		try {
			final Signature verifier = Signature.getInstance("");
			verifier.initVerify(key);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			verifier.update(signedData.getBytes());
			if (!verifier.verify(signatureBytes)) {
				Log.w("", "Signature verification failed.");
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException ex) {
			DialogUtils.raise(ex);
			return false;
		} catch (InvalidKeyException ex) {
			Log.w("", "Invalid key specification.");
			return false;
		} catch (SignatureException ex) {
			Log.w("", "Signature exception.");
			return false;
		}
	}

	/**
	 * Returns false when the data or the signature is null or empty; otherwise it verifies the
	 * signature with the key from loadPublicKey.
	 */
	public static boolean verifyPurchase(final String signedData, final String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.w("", "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// never taken; keeps the IOException handler valid for the compiler
			if (false) {
				throw (IOException) null;
			}
			final PublicKey key = loadPublicKey();
			return verifySignature(key, signedData, signature);
		} catch (IOException ex) {
			Log.w("", "Could not generate key: " + ex);
			return false;
		}
	}

	/**
	 * Waits for the future, retrying after each interrupt. It sets the thread's interrupt flag
	 * again before returning or rethrowing, so the interrupt is remembered instead of lost.
	 */
	public static Object getUninterruptibly(final Future future) throws ExecutionException {
		boolean interrupted = false;
		while (true) {
			final Object result;
			try {
				result = future.get();
			} catch (InterruptedException ex) {
				interrupted = true;
				continue;
			} catch (Throwable ex) {
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
				// The Throwable is rethrown as it is; precise rethrow lets only ExecutionException
				// and unchecked exceptions escape.
				throw ex;
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			return result;
		}
	}

	/**
	 * Below API level 26, returns false for certain devices or when the high-performance VR
	 * feature is missing. Otherwise it asks hasEglExtension for EGL_EXT_protected_content, whose
	 * EGL failures surface as CryptoException.
	 */
	public static boolean isProtectedContentSupported(final Context context) throws CryptoException {
		if ((Build.VERSION.SDK_INT < 26 && ("samsung".equals(Build.MANUFACTURER) || "".equals(Build.MODEL))) || (Build.VERSION.SDK_INT < 26 && !context.getPackageManager().hasSystemFeature("android.hardware.vr.high_performance"))) {
			return false;
		}
		return hasEglExtension("EGL_EXT_protected_content");
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// Never returns; the RuntimeException return type only lets callers write throw
		// sneakyThrow(...), so the compiler sees the path end there.
		throw (T) thrown;
	}
}
