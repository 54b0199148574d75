/*
 * Encrypts byte payloads into fixed 256-byte blocks and packs them, with an MD5 digest of the
 * plain data, into an EncryptedMessage builder. initialize must run first, because it installs the
 * SecureRandom used for padding and the MD5 digest, which stay null until then. encodeMessage
 * digests the whole input, splits it into 255-byte chunks and passes each one to encrypt. encrypt
 * prepends a length byte, pads randomly, optionally prefixes a checksum, runs twelve block
 * transforms and XORs an RC4 keystream derived from the key.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encrypts messages in blocks of 256 bytes, using random padding and an optional MD5 checksum.
 */
public final class PacketEncryptor {

    /** synchronization lock for the digest */
    public final Object lock = new Object();
    /** <code>true</code> if initialization is completed */
    public boolean initialized = false;
    /** MD5 hash algorithm */
    public MessageDigest digest;
    /** Random number generator */
    public SecureRandom random;
    /** Error logging */
    public final ErrorReporter logger;

    public PacketEncryptor(final ErrorReporter logger) {
        this.logger = logger;
    }

    /**
     * Initialize the encryption algorithm, must be called before using the encryptor
     */
    public final void initialize() {
        // The flag is read under the monitor, while the SecureRandom is built outside it, so
        // seeding does not hold the lock.
        final boolean done;
        synchronized (this) {
            done = initialized;
        }
        if (!done) {
            final SecureRandom newRandom = new SecureRandom();
            synchronized (this) {
                final ErrorTracker activity = logger.startEvent(202);
                try {
                    activity.begin();

                    random = newRandom;
                    digest = MessageDigest.getInstance("MD5");

                    initialized = true;
                } catch (final NoSuchAlgorithmException e) {
                    activity.recordError(e);
                } catch (final Throwable e) {
                    activity.recordError(e);
                    // Any other failure is recorded and propagated; the finally block ends the
                    // tracked event either way.
                    throw e;
                } finally {
                    activity.end();
                }
            }
        }
    }

    /**
     * Encrypt the given message, prefixed with its length and filled up with random padding,
     * optionally preceded by an MD5 checksum. The result is always 256 bytes long.
     *
     * @param message  the message to be encrypted
     * @param streamKey key for an additional RC4 stream, which is skipped if the key is empty
     * @param withChecksum if <code>true</code> an MD5 checksum is put in front of the message
     * @return encrypted message
     * @throws NullPointerException     if <code>message == null</code>
     */
    public final byte[] encrypt(final byte[] message, final String streamKey, final boolean withChecksum) {
        // The length must fit one byte, so the limit is 255, or 239 when the 16-byte MD5 needs
        // space; a 240-byte message with a checksum fails here.
        Checks.checkArgument(message.length <= (withChecksum ? 239 : 255));

        // build final message looks as follows:
        // |optional MD5 checksum|payload length|payload|random padding|
        // - the payload and random padding are both of variable length
        // - the optional MD5 hash makes out the first 16 bytes of the message
        final int messageLength = message.length;
        final int payloadLength = withChecksum ? 239 : 255;
        // The length byte plus the payload area makes 256 bytes without a checksum, or 240 with
        // one, so adding the 16-byte digest also yields 256.
        final ByteBuffer finalMessageBuffer = ByteBuffer.allocate(payloadLength + 1);

        // payload length
        finalMessageBuffer.put((byte) (messageLength));

        // payload itself and padding, if required
        final byte[] finalMessage;
        // A message of exactly payloadLength fills the area and gets no padding; a 10-byte message
        // without a checksum gets 245 random bytes.
        if (messageLength < payloadLength) {
            // add random padding
            final byte[] padding = new byte[payloadLength - messageLength];

            random.nextBytes(padding);

            finalMessage = Arrays.copyOf(message, messageLength + padding.length);

            System.arraycopy(padding, 0, finalMessage, messageLength, padding.length);
        } else {
            finalMessage = message;
        }
        finalMessageBuffer.put(finalMessage);

        // add MD5 checksum, if requested
        final byte[] finalMessageWithChecksum;
        if (withChecksum) {
            // The checksum covers the length byte, the payload and the padding.
            final byte[] checksum = digest(finalMessageBuffer.array());
            final ByteBuffer finalMessageWithChecksumBuffer = ByteBuffer.allocate(255 + 1);

            finalMessageWithChecksumBuffer.put(checksum);
            finalMessageWithChecksumBuffer.put(finalMessageBuffer.array());

            finalMessageWithChecksum = finalMessageWithChecksumBuffer.array();
        } else {
            finalMessageWithChecksum = finalMessageBuffer.array();
        }

        // apply the twelve block transformations
        final byte[] cypherText = new byte[256];
        final TransformTable xorShiftOperators = new TransformTable((byte) 1);
        final BlockTransform[] xorShiftOperatorArray = (BlockTransform[]) xorShiftOperators.transforms;
        // Each of the first twelve transforms is given the same 256-byte plain block and the
        // shared cypherText output array.
        for (int i = 0; i < 12; ++i) {
            xorShiftOperatorArray[i].apply(finalMessageWithChecksum, cypherText);
        }

        // XOR the result with an RC4 key stream, if a key is given
        if (!AdMessageFactory.isEmpty(streamKey)) {
            // Keys longer than 32 characters are cut to their first 32 before UTF-8 encoding;
            // multibyte characters can still make the key longer than 32 bytes.
            final byte[] keyBytes = streamKey.length() > 32 ? streamKey.substring(0, 32)
                    .getBytes(StandardCharsets.UTF_8) : streamKey.getBytes(StandardCharsets.UTF_8);
            final Rc4State rc4 = new Rc4State(keyBytes, (byte) 1);
            int ixA = 0;
            int ixB = 0;

            // & binds more loosely than +, so each sum is reduced modulo 256, which also maps
            // negative signed state bytes into 0..255.
            for (int i = 0; i < 256; ++i) {
                ixA = ixA + 1 & 255;
                ixB = ixB + rc4.state[ixA] & 255;
                final byte swapped = rc4.state[ixA];

                rc4.state[ixA] = rc4.state[ixB];
                rc4.state[ixB] = swapped;
                cypherText[i] = (byte) (cypherText[i] ^ rc4.state[rc4.state[ixA] + rc4.state[ixB] & 255]);
            }
        }

        return cypherText;
    }

    /**
     * Create a digest over the given message
     *
     * @param message message,  must not be <code>null</code>
     * @return digest
     * @throws NullPointerException if the initialization was not yet completed
     */
    public final byte[] digest(final byte[] message) {
        // One MessageDigest is shared, so reset, update and digest run under the lock to keep
        // concurrent calls from mixing their inputs.
        synchronized (lock) {
            digest.reset();
            digest.update(message);

            return digest.digest();
        }
    }

    /**
     * Encode a message for transmission. The digest of the message is stored, then the message is
     * encrypted in blocks of 255 bytes.
     *
     * @param messageKey key to encrypt the message with
     * @param message message to encode
     * @return builder holding the encoded message
     */
    public final MessageBuilder encodeMessage(final String messageKey, final byte[] message) {
        final MessageBuilder finalMessageBuilder = EncryptedMessage.newBuilder();

        // add digest over the unencrypted message
        final byte[] signature = digest(message);
        // The 16-byte MD5 covers the whole message before chunking and is stored ahead of any
        // block.
        final LiteralByteSequence signatureByteString = ByteSequence.copyOf(signature, 0, signature.length);

        finalMessageBuilder.prepareWrite();
        ((EncryptedMessage) finalMessageBuilder.message).setDigest(signatureByteString);

        // read the message in blocks of 255 bytes to encrypt
        final List<byte[]> messageChunks = new ArrayList<>();
        // This rounds up: 600 bytes gives 599 / 255 + 1 = 3 chunks of 255, 255 and 90 bytes. An
        // empty message still gives one empty chunk, since -1 / 255 is 0 in Java.
        for (int i = 0, blockCount = (message.length - 1) / 255 + 1; i < blockCount; ++i) {
            final int bytesToRead = i * 255 + 255 > message.length ? message.length - i * 255 : 255;
            final byte[] block = Arrays.copyOfRange(message, i * 255, i * 255 + bytesToRead);

            messageChunks.add(block);
        }

        // encrypt all chunks of the message separately
        for (final byte[] chunk : messageChunks) {
            // Chunks are encrypted without a checksum, so each stays within the 255-byte limit and
            // becomes one 256-byte block.
            final byte[] cryptedChunk = encrypt(chunk, messageKey, false);
            final LiteralByteSequence cryptedChunkByteString = ByteSequence.copyOf(cryptedChunk, 0, cryptedChunk.length);

            finalMessageBuilder.prepareWrite();
            ((EncryptedMessage) finalMessageBuilder.message).addBlock(cryptedChunkByteString);
        }

        return finalMessageBuilder;
    }
}
