/*
 * Converts linear PCM audio held in a ByteBuffer into either 16-bit samples or 32-bit float
 * samples, as chosen by the encoding byte given at construction. getOutputFormat checks the input
 * format and reports the target format. convert then picks a per-sample routine from
 * inputAudioFormat.encoding. It sizes a fresh output buffer through replaceOutputBuffer from the
 * input-to-output byte ratio, writes the converted samples, marks the input as consumed and flips
 * the output. The float routines share writeFloatSample, which scales a full-range 32-bit integer
 * into a float.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class PcmConverter extends ByteBufferTransform {

  // 0 converts to 16-bit samples, any other value to 32-bit float samples.
  public final byte encoding;

  public PcmConverter(byte encoding) {
    this.encoding = encoding;
  }

  /**
   * Each branch sizes the output as the input byte count times output bytes per sample over input
   * bytes per sample. For example, 600 bytes of 3-byte samples give (600 / 3) << 1 = 400 bytes in
   * 16-bit mode and (600 / 3) << 2 = 800 in float mode. The loops read with absolute get(i) and
   * assume the range holds whole samples. Absolute reads never move the position, so after the
   * switch the position is set to limit to mark the input consumed. The output is flipped so
   * readers see exactly the written bytes.
   */
  @Override
  public final void convert(ByteBuffer buffer) {
    // Fill the output buffer with audio data and update the buffer state.
    int position = buffer.position();
    int limit = buffer.limit();
    int bufferSize = limit - position;
    ByteBuffer outputBuffer;
    switch (this.encoding) {
      case 0:
        switch (inputAudioFormat.encoding) {
          case 3:
            // Each unsigned byte becomes a two-byte sample: a zero low byte, then the recentred
            // value as the high byte. Input 0xFF gives 255 - 128 = 127, so the bytes are 0x00
            // 0x7F, which is 32512.
            outputBuffer = replaceOutputBuffer(bufferSize << 1);
            for (int i = position; i < limit; i++) {
              // Convert unsigned to signed.
              outputBuffer.put((byte) 0);
              outputBuffer.put((byte) ((buffer.get(i) & 0xFF) - 128));
            }
            break;
          case 4:
            // Each 4-byte float becomes 2 bytes, so the output is half the input size.
            outputBuffer = replaceOutputBuffer(bufferSize / 2);
            for (int i = position; i < limit; i += 4) {
              float floatVal = buffer.getFloat(i);
              // Touches Util so that it is initialized.
              String tag = Util.TAG;
              // Clamping to [-1, 1] before scaling keeps the cast in range. 1.5 writes 32767
              // (bytes 0xFF 0x7F), and -1.0 writes -32767 (bytes 0x01 0x80).
              short shortVal =
                  (short) (Math.max(-1.0f, Math.min(floatVal, 1.0f)) * Short.MAX_VALUE);
              // Bytes are put one at a time, low then high, so the output is little-endian
              // whatever byte order outputBuffer has.
              outputBuffer.put((byte) (shortVal & 0xFF));
              outputBuffer.put((byte) ((shortVal >> 8) & 0xFF));
            }
            break;
          case 21:
            // Three-byte samples shrink to two by keeping offsets 1 and 2 and dropping the first
            // byte of each triple, so 300 input bytes give 200.
            outputBuffer = replaceOutputBuffer((bufferSize / 3) << 1);
            for (int i = position; i < limit; i += 3) {
              outputBuffer.put(buffer.get(i + 1));
              outputBuffer.put(buffer.get(i + 2));
            }
            break;
          case 22:
            // Four-byte samples keep only their last two bytes, offsets 2 and 3.
            outputBuffer = replaceOutputBuffer(bufferSize / 2);
            for (int i = position; i < limit; i += 4) {
              outputBuffer.put(buffer.get(i + 2));
              outputBuffer.put(buffer.get(i + 3));
            }
            break;
          case 268435456:
            // Output size equals input size; each byte pair is written back in swapped order.
            outputBuffer = replaceOutputBuffer(bufferSize);
            for (int i = position; i < limit; i += 2) {
              outputBuffer.put(buffer.get(i + 1));
              outputBuffer.put(buffer.get(i));
            }
            break;
          case 1342177280:
            // Three-byte samples keep their two leading bytes, emitted swapped: byte 1 before byte
            // 0.
            outputBuffer = replaceOutputBuffer((bufferSize / 3) << 1);
            for (int i = position; i < limit; i += 3) {
              outputBuffer.put(buffer.get(i + 1));
              outputBuffer.put(buffer.get(i));
            }
            break;
          case 1610612736:
            // Four-byte samples keep their first two bytes, emitted swapped.
            outputBuffer = replaceOutputBuffer(bufferSize / 2);
            for (int i = position; i < limit; i += 4) {
              outputBuffer.put(buffer.get(i + 1));
              outputBuffer.put(buffer.get(i));
            }
            break;
          case 1879048192:
            // Eight-byte doubles become two-byte samples, so the output is a quarter of the input;
            // clamping and byte order follow the float case.
            outputBuffer = replaceOutputBuffer(bufferSize / 4);
            for (int i = position; i < limit; i += 8) {
              double doubleVal = buffer.getDouble(i);
              short shortVal =
                  (short) (Math.max(-1.0, Math.min(doubleVal, 1.0)) * Short.MAX_VALUE);
              outputBuffer.put((byte) (shortVal & 0xFF));
              outputBuffer.put((byte) ((shortVal >> 8) & 0xFF));
            }
            break;
          case 1895825408:
            // Same as the float case, except each 4-byte value is byte-reversed before it is read
            // as a float. The input is therefore stored in the opposite order to buffer's byte
            // order.
            outputBuffer = replaceOutputBuffer(bufferSize / 2);
            for (int i = position; i < limit; i += 4) {
              float floatVal = Float.intBitsToFloat(Integer.reverseBytes(buffer.getInt(i)));
              // Touches Util so that it is initialized.
              String tag = Util.TAG;
              short shortVal =
                  (short) (Math.max(-1.0f, Math.min(floatVal, 1.0f)) * Short.MAX_VALUE);
              outputBuffer.put((byte) (shortVal & 0xFF));
              outputBuffer.put((byte) ((shortVal >> 8) & 0xFF));
            }
            break;
          case 1912602624:
            // Doubles stored opposite to buffer's byte order are reversed with Long.reverseBytes
            // before they are clamped and scaled.
            outputBuffer = replaceOutputBuffer(bufferSize / 4);
            for (int i = position; i < limit; i += 8) {
              double doubleVal = Double.longBitsToDouble(Long.reverseBytes(buffer.getLong(i)));
              short shortVal =
                  (short) (Math.max(-1.0, Math.min(doubleVal, 1.0)) * Short.MAX_VALUE);
              outputBuffer.put((byte) (shortVal & 0xFF));
              outputBuffer.put((byte) ((shortVal >> 8) & 0xFF));
            }
            break;
          default:
            // The return skips the position update and flip at the end of convert, so the input
            // position stays where it was.
            StateChecks.fail();
            return;
        }
        break;
      default:
        // Float mode: integer samples are first placed in the top bits of a 32-bit int, so one
        // scale factor in writeFloatSample serves every sample width.
        switch (inputAudioFormat.encoding) {
          case 2:
            outputBuffer = replaceOutputBuffer(bufferSize << 1);
            for (int i = position; i < limit; i += 2) {
              // A 16-bit sample shifted left by 16 fills the top half of the int. For example,
              // 16384 << 16 = 1073741824, which scales to about 0.5.
              writeFloatSample(buffer.getShort(i) << 16, outputBuffer);
            }
            break;
          case 3:
            // Each byte becomes a 4-byte float. Input byte 0 recentres to -128, and -128 << 24 is
            // Integer.MIN_VALUE, which scales to -1.0.
            outputBuffer = replaceOutputBuffer(bufferSize << 2);
            for (int i = position; i < limit; i++) {
              // Convert unsigned to signed.
              writeFloatSample(((buffer.get(i) & 0xFF) - 128) << 24, outputBuffer);
            }
            break;
          case 21:
            outputBuffer = replaceOutputBuffer((bufferSize / 3) << 2);
            for (int i = position; i < limit; i += 3) {
              // The top byte is left unmasked because its sign-extension bits are shifted out past
              // bit 31. The lower two bytes are masked with 0xFF so their sign extension cannot
              // overwrite higher bits. The low 8 bits stay zero.
              writeFloatSample(
                      (buffer.get(i + 2) << 24)
                      | ((buffer.get(i + 1) & 0xFF) << 16)
                      | ((buffer.get(i) & 0xFF) << 8),
                  outputBuffer);
            }
            break;
          case 22:
            // Four-byte integers map one-to-one onto four-byte floats, so input and output sizes
            // match.
            outputBuffer = replaceOutputBuffer(bufferSize);
            for (int i = position; i < limit; i += 4) {
              writeFloatSample(buffer.getInt(i), outputBuffer);
            }
            break;
          case 268435456:
            outputBuffer = replaceOutputBuffer(bufferSize << 1);
            for (int i = position; i < limit; i += 2) {
              writeFloatSample(Short.reverseBytes(buffer.getShort(i)) << 16, outputBuffer);
            }
            break;
          case 1342177280:
            outputBuffer = replaceOutputBuffer((bufferSize / 3) << 2);
            for (int i = position; i < limit; i += 3) {
              // Same assembly as case 21, but the first byte of each triple is the most
              // significant.
              writeFloatSample(
                      (buffer.get(i) << 24)
                      | ((buffer.get(i + 1) & 0xFF) << 16)
                      | ((buffer.get(i + 2) & 0xFF) << 8),
                  outputBuffer);
            }
            break;
          case 1610612736:
            outputBuffer = replaceOutputBuffer(bufferSize);
            for (int i = position; i < limit; i += 4) {
              writeFloatSample(Integer.reverseBytes(buffer.getInt(i)), outputBuffer);
            }
            break;
          case 1879048192:
            // Doubles narrow to floats, 8 bytes to 4, so the output is half the input; putFloat
            // follows outputBuffer's byte order.
            outputBuffer = replaceOutputBuffer(bufferSize >> 1);
            for (int i = position; i < limit; i += 8) {
              outputBuffer.putFloat((float)buffer.getDouble(i));
            }
            break;
          case 1895825408:
            outputBuffer = replaceOutputBuffer(bufferSize);
            for (int i = position; i < limit; i += 4) {
              outputBuffer.putFloat(Float.intBitsToFloat(Integer.reverseBytes(buffer.getInt(i))));
            }
            break;
          case 1912602624:
            outputBuffer = replaceOutputBuffer(bufferSize >> 1);
            for (int i = position; i < limit; i += 8) {
              outputBuffer.putFloat((float)Double.longBitsToDouble(Long.reverseBytes(buffer.getLong(i))));
            }
            break;
          default:
            StateChecks.fail();
            return;
        }
        break;
    }

    ((Buffer) buffer).position(buffer.limit());
    ((Buffer) outputBuffer).flip();
  }

  /**
   * Only linear PCM input is accepted. The target is encoding 2 in 16-bit mode and 4 in float
   * mode. Input already in the target returns AudioFormat.NOT_SET, which matches convert having no
   * case 2 in its 16-bit branch and no case 4 in its float branch. Sample rate and channel count
   * pass through unchanged.
   */
  @Override
  public final AudioFormat
      getOutputFormat(AudioFormat inputAudioFormat) throws UnsupportedFormatException {
    switch (this.encoding) {
      case 0:
        if (!Util.isEncodingLinearPcm(inputAudioFormat.encoding)) {
          throw new UnsupportedFormatException(
              "Unhandled input format:", inputAudioFormat);
        }
        boolean needsConversion = inputAudioFormat.encoding != 2;
        return needsConversion
                ? new AudioFormat(
                        inputAudioFormat.sampleRate, inputAudioFormat.channelCount, 2)
                : AudioFormat.NOT_SET;
      default:
        if (!Util.isEncodingLinearPcm(inputAudioFormat.encoding)) {
        throw new UnsupportedFormatException(
                "Unhandled input format:", inputAudioFormat);
        }
        // needsConversion is reused from the case above, since a variable declared in one switch
        // case stays in scope for the cases after it.
        needsConversion = inputAudioFormat.encoding != 4;
        return needsConversion
                ? new AudioFormat(
                inputAudioFormat.sampleRate, inputAudioFormat.channelCount, 4)
                : AudioFormat.NOT_SET;
    }
  }

  // Scales a 32-bit integer sample by 1 / Integer.MAX_VALUE and writes it as a float.
  public static void writeFloatSample(int sample, ByteBuffer buffer) {
    // Integer.MAX_VALUE maps to 1.0, while Integer.MIN_VALUE gives about -1.0000000005, which
    // rounds to -1.0 as a float.
    float floatVal = (float) (sample * 4.656612875245797e-10);
    // The float is stored as raw int bits through putInt, so it follows buffer's byte order.
    buffer.putInt(Float.isNaN(floatVal) ? 0 : Float.floatToIntBits(floatVal));
  }
}
