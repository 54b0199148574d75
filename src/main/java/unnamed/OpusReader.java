/*
 * Reads Ogg Opus header packets into a Format. An identification packet builds the format with the
 * channel count from byte 9, a fixed 48000 Hz rate and the init data. The first comment packet
 * merges its Vorbis comments into the format's metadata. Any other packet returns false, which
 * ends header reading. tagsRead is reset when onFlush receives true, so the tags are parsed again
 * after that flush.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class OpusReader extends StreamReader {
  public static final byte[] OPUS_ID_HEADER = {
    (byte) 'O', (byte) 'p', (byte) 'u', (byte) 's', (byte) 'H', (byte) 'e', (byte) 'a', (byte) 'd'
  };

  public static final byte[] OPUS_COMMENT_HEADER = {
    (byte) 'O',
    (byte) 'p',
    (byte) 'u',
    (byte) 's',
    (byte) 'T',
    (byte) 'a',
    (byte) 'g',
    (byte) 's'
  };

  /**
   * Set once tags have been parsed, so later comment packets are skipped until onFlush(true).
   */
  public boolean tagsRead;

  /**
   * Verifies whether the next eight bytes in {@code header} match {@code matchBytes}.
   *
   * <p>Does not move the reader position.
   *
   * @param header to peek from.
   * @param matchBytes expected bytes.
   * @return A boolean indicating whether the next bytes in {@code header} match {@code matchBytes}.
   */
  public static boolean peekMatches(ParsableBuffer header, byte[] matchBytes) {
    // Both signatures are 8 bytes long. Restoring the position lets readHeaders test one signature
    // and then the other on the same packet.
    if (header.bytesLeft() < 8) {
      return false;
    }
    int initialPosition = header.position;
    byte[] headerBytes = new byte[8];
    header.readBytes(headerBytes, 0, 8);
    header.setPosition(initialPosition);
    return Arrays.equals(headerBytes, matchBytes);
  }

  @Override
  public final void onFlush(boolean headerWritten) {
    super.onFlush(headerWritten);
    if (headerWritten) {
      tagsRead = false;
    }
  }

  @Override
  public final long readGranuleTimeUs(ParsableBuffer scratch) {
    byte[] headerBytes = scratch.data;
    long packetDuration =
        Util.combineBytes(headerBytes[0], headerBytes.length > 1 ? headerBytes[1] : (byte) 0);
    // The duration comes from the first two bytes, with the second taken as 0 for a one-byte
    // array. Multiplying before dividing keeps precision in long arithmetic. For example, 48000 ×
    // 960 / 1000000 = 46 after truncation.
    return sampleRate * packetDuration / 1000000L;
  }

  @Override
  public final boolean readHeaders(ParsableBuffer packet, long position, HeaderHolder headerHolder)
      throws ParserException {
    ArrayList<byte[]> initializationData;
    if (peekMatches(packet, OPUS_ID_HEADER)) {
      // Copies only up to limit. Reading index 9 needs a packet of at least 10 bytes.
      byte[] headerData = Arrays.copyOf(packet.data, packet.limit);
      int channelCount = headerData[9] & 0xFF;

      initializationData = Util.buildOpusInitData(headerData);
      // Only the first identification header creates the format. Later ones return true and leave
      // it unchanged.
      if (headerHolder.format == null) {
        FormatBuilder formatBuilder = new FormatBuilder();
        formatBuilder.setContainerMimeType("audio/ogg");
        formatBuilder.setSampleMimeType("audio/opus");
        formatBuilder.channelCount = channelCount;
        formatBuilder.sampleRate = 48000;
        formatBuilder.initializationData = initializationData;
        headerHolder.format = new Format(formatBuilder);
      }
      return true;
    } else if (peekMatches(packet, OPUS_COMMENT_HEADER)) {
      // A comment header that arrives before any identification header fails here with
      // NullPointerException.
      Objects.requireNonNull(headerHolder.format);
      if (!tagsRead) {
        tagsRead = true;
        packet.skipBytes(OPUS_COMMENT_HEADER.length);
        VorbisComment vorbisComment = CommentParser.readVorbisComments(packet, false, false);

        Metadata metadata = CommentUtil.toMetadata((String[]) vorbisComment.comments);
        MetadataHolder metadataHolder = MetadataParser.parse(metadata);

        // When parse returns null, the format is unchanged. Both paths return true.
        if (metadataHolder != null) {
          Format format = (Format) headerHolder.format;
          Objects.requireNonNull(format);
          FormatBuilder formatBuilder = new FormatBuilder(format);
          formatBuilder.metadata = metadataHolder.merge(((Format) headerHolder.format).metadata);
          headerHolder.format = new Format(formatBuilder);
          return true;
        }
      }
      return true;
    }
    // Returning false marks the end of the headers. A stream with no identification header throws
    // here instead.
    Objects.requireNonNull(headerHolder.format);
    return false;
  }
}
