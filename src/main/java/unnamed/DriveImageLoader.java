/*
 * Loads a disk image from a file or a stream into the drive at driveIndex of a C64Machine.
 * loadFile opens the image file with an 8 KB buffer and passes it to loadStream under the file's
 * name. It then reads a gzip-compressed delta and applies it to the drive's current image.
 * loadStream either hands the stream to insertImage directly or, after peeking at a 16-byte
 * header, routes it through unzipFirstMatch, which buffers the first supported archive entry in
 * memory and supplies that entry's name and content instead.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Puts image files, zipped or not, into a drive. (The file's other members, crypto, XML and text
 * helpers of libraries, are kept out of the build in SecurityIoUtilsLibraryPart.java.)
 */
public abstract class DriveImageLoader
{
	public static void loadFile(final C64Machine machine, final int driveIndex, String path) throws IOException {
		final boolean hasDelta = path.endsWith("");
		final String deltaPath = path;
		if (hasDelta) {
			path = path.substring(0, path.length() - 4);
		}
		final File file = new File(path);
		// try-with-resources closes the file stream as soon as loadStream returns.
		try (final InputStream input = new BufferedInputStream(new FileInputStream(file), 8192)) {
			loadStream(machine, driveIndex, file.getName(), input);
		}
		// The delta is applied only after insertImage has run, because applyDelta patches
		// currentImage.data and then remounts it.
		if (hasDelta) {
			try (final BufferedInputStream delta = new BufferedInputStream(new GZIPInputStream(new FileInputStream(deltaPath)))) {
				machine.drives[driveIndex].currentImage.applyDelta(delta);
				machine.logger.log("Applied delta file '" + deltaPath + "'", 1);
			}
		}
	}

	public static void loadStream(final C64Machine machine, final int driveIndex, String name, InputStream input) throws IOException {
		if (!name.toLowerCase().endsWith(".zip")) {
			// Without mark support the header cannot be peeked and then put back, so the stream
			// goes to insertImage untouched.
			if (!input.markSupported()) {
				machine.drives[driveIndex].insertImage(input, name);
				return;
			}
			int remaining = 16;
			final byte[] header = new byte[16];
			// mark(16) followed by reset rewinds to the start, so the header bytes are still
			// delivered to whatever reads the stream next.
			input.mark(16);
			int read;
			// read may return fewer bytes than asked for. The loop keeps reading until 16 bytes
			// are in or the stream ends, and any bytes not filled stay zero.
			for (; remaining > 0; remaining -= read) {
				read = input.read(header, 16 - remaining, remaining);
				if (read < 0) {
					break;
				}
			}
			input.reset();
			if (!startsWith(header, new byte[] {})) {
				if (!startsWith(header, new byte[] {})) {
					final Charset charset = StandardCharsets.US_ASCII;
					if (!startsWith(header, "C64File".getBytes(charset)) && !startsWith(header, "C64 tape image file".getBytes(charset))) {
						input.available();
					}
				}
				machine.drives[driveIndex].insertImage(input, name);
				return;
			}
		}
		final NamedStream entry = unzipFirstMatch(input);
		// A found entry replaces both the name and the stream; a null result leaves them as they
		// were passed in.
		if (entry != null) {
			name = entry.name;
			input = entry.stream;
		}
		machine.drives[driveIndex].insertImage(input, name);
	}

	public static NamedStream unzipFirstMatch(final InputStream input) throws IOException {
		// Closing the ZipInputStream when this block ends also closes input.
		try (final ZipInputStream zip = new ZipInputStream(new BufferedInputStream(input, 8192))) {
			final Set extensions = FloppyDrive.SUPPORTED_EXTENSIONS;
			ZipEntry entry;
			String entryName;
			String extension;
			do {
				entry = zip.getNextEntry();
				if (entry == null) {
					return null;
				}
				entryName = entry.getName();
				extension = FileMetadataCache.getFileExtension(entryName).toLowerCase();
			} while (entryName.toLowerCase().endsWith(".zip") || !extensions.contains(extension));
			final String name = entry.getName();
			final ByteArrayOutputStream output = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			// The entry is copied completely into memory because the zip stream is closed on
			// return, so the whole image must fit in the heap.
			while (true) {
				final int read = zip.read(buffer);
				if (read == -1) {
					break;
				}
				output.write(buffer, 0, read);
			}
			output.flush();
			final ByteArrayInputStream content = new ByteArrayInputStream(output.toByteArray());
			return new NamedStream(name, content);
		}
	}

	private static boolean startsWith(final byte[] data, final byte[] prefix) {
		// A prefix longer than data never matches; otherwise the bytes are compared one by one
		// from index 0.
		if (prefix.length > data.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; ++i) {
			if (data[i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}
}
