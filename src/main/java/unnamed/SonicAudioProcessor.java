/*
 * Wraps a Sonic instance to change the speed, pitch and sample rate of PCM audio. configure only
 * records pending formats; flush promotes them and builds or resets the Sonic instance, so flush
 * must follow configure before input is queued. queueInput feeds bytes in, getOutput drains
 * processed frames into a reusable direct buffer, and queueEndOfStream pads with silence to push
 * out the tail. inputBytes and outputBytes, reset on flush, let getDurationAfterProcessing map
 * durations from the observed ratio.
 */
package unnamed;

import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SonicAudioProcessor implements AudioProcessor {

  public int outputSampleRate;
  public float speed;
  public float pitch;

  public AudioFormat pendingInputAudioFormat;
  public AudioFormat pendingOutputAudioFormat;

  public AudioFormat inputAudioFormat;
  public AudioFormat outputAudioFormat;

  public boolean pendingSonicRecreation;
  public Sonic sonic;
  public ByteBuffer buffer;
  public ByteBuffer outputBuffer;
  public long inputBytes;
  public long outputBytes;
  public boolean inputEnded;

  @Override
  public final AudioFormat configure(AudioFormat format) throws UnhandledAudioFormatException {
    int encoding = format.encoding;
    // Only encodings 2 and 4 are accepted; an outputSampleRate of -1 keeps the input rate.
    if (encoding != 2 && encoding != 4) throw new UnhandledAudioFormatException("Unhandled input format:", format);
    int sampleRateHz = outputSampleRate == -1 ? format.sampleRate : outputSampleRate;
    pendingInputAudioFormat = format;
    pendingOutputAudioFormat = new AudioFormat(sampleRateHz, format.channelCount, encoding);
    pendingSonicRecreation = true;
    return pendingOutputAudioFormat;
  }

  @Override
  public final boolean isActive() {
    // The processor is active when a rate is set and either speed or pitch is at least 0.0001 away
    // from 1, or the rates differ. For example, speed 1.00005 at equal rates is inactive.
    return pendingOutputAudioFormat.sampleRate != -1
        && (!(Math.abs(speed - 1f) < 0.0001f)
        || !(Math.abs(pitch - 1f) < 0.0001f)
        || pendingOutputAudioFormat.sampleRate != pendingInputAudioFormat.sampleRate);
  }

  @Override
  public final void queueInput(ByteBuffer inputBuffer) {
    if (!inputBuffer.hasRemaining()) return;

    Sonic sonic = this.sonic;
    int capacity = inputBuffer.remaining();
    inputBytes += capacity;
    SampleBuffers samples = sonic.samples;
    int byteCount = inputBuffer.remaining();
    int channelCount = sonic.channelCount;
    // Counts whole frames only: 4096 bytes of 2-byte stereo samples is 4096 / (2 * 2) = 1024
    // frames.
    int frameCount = byteCount / (samples.bytesPerSample() * channelCount);
    samples.ensureInputCapacity(frameCount);
    samples.writeInput(byteCount, inputBuffer);
    sonic.inputFrameCount += frameCount;
    sonic.processStreamInput();
  }

  @Override
  public final long getDurationAfterProcessing(long durationUs) {
    // Below 1024 output bytes the estimate is durationUs / speed, so 1,000,000 at speed 2 gives
    // 500,000.
    if (outputBytes >= 1024L) {
      long inputBytes = this.inputBytes;
      Sonic sonic = this.sonic;
      int bufferedSamples = sonic.inputFrameCount * sonic.channelCount;
      // Input bytes still waiting in Sonic are subtracted, so only consumed input is compared
      // against output; when the rates differ, each side is weighted by the other side's rate.
      long pendingBytes = inputBytes - sonic.samples.bytesPerSample() * bufferedSamples;
      int outputSampleRate = outputAudioFormat.sampleRate;
      int inputSampleRate = inputAudioFormat.sampleRate;
      long outputBytes = this.outputBytes;
      return outputSampleRate == inputSampleRate ?
          AudioUtil.scaleLargeTimestamp(durationUs, outputBytes, pendingBytes, RoundingMode.DOWN) :
          AudioUtil.scaleLargeTimestamp(durationUs, outputBytes
              * inputSampleRate, pendingBytes
              * outputSampleRate, RoundingMode.DOWN);
    } return (long) ((double) durationUs / speed);
  }

  @Override
  public final void queueEndOfStream() {
    Sonic sonic = this.sonic;
    if (sonic != null) {
      int inputFrames = sonic.inputFrameCount;
      int remainingToCopy = sonic.remainingInputToCopyFrameCount;
      int outputFrames = sonic.outputFrameCount;
      float sonicSpeed = sonic.speed;
      float sonicPitch = sonic.pitch;
      // Predicts the output frame count the remaining input should give, rounded to nearest by
      // adding 0.5, so the silence padded below cannot lengthen the output past it.
      int expectedOutputFrames = outputFrames + (int) (((double) (inputFrames - remainingToCopy) / (sonicSpeed / sonicPitch)
          + remainingToCopy + sonic.accumulatedSpeedAdjustmentError + sonic.pitchFrameCount) / (sonic.rate * sonicPitch) + 0.5);
      sonic.accumulatedSpeedAdjustmentError = 0.0;
      // pad the input with silence so the remaining frames get processed
      int silenceFrames = sonic.maxRequiredFrameCount << 1;
      SampleBuffers samples = sonic.samples;
      // Capacity covers the existing frames plus the padding; clearInput starts at sample offset
      // inputFrames * channelCount, right after the queued input.
      samples.ensureInputCapacity(inputFrames + silenceFrames);
      samples.clearInput(inputFrames * sonic.channelCount, silenceFrames);
      sonic.inputFrameCount += silenceFrames;
      sonic.processStreamInput();
      // Frames produced from the silence beyond the prediction are dropped; a negative prediction
      // clamps to 0.
      if (sonic.outputFrameCount > expectedOutputFrames) {
        sonic.outputFrameCount = Math.max(expectedOutputFrames, 0);
      }
      // Input-side counters are zeroed, leaving only output frames for getOutput.
      sonic.inputFrameCount = 0;
      sonic.remainingInputToCopyFrameCount = 0;
      sonic.pitchFrameCount = 0;
    }
    inputEnded = true;
  }

  @Override
  public final ByteBuffer getOutput() {
    Sonic sonic = this.sonic;
    if (sonic != null) {
      SampleBuffers samples = sonic.samples;
      int channelCount = sonic.channelCount;
      Checks.checkState(sonic.outputFrameCount >= 0);
      int outputSampleCount = sonic.outputFrameCount * channelCount;
      int outputByteCapacity = samples.bytesPerSample() * outputSampleCount;
      // The buffer is reallocated only when it is too small; for example, 300 stereo frames of
      // 2-byte samples need 1200 bytes.
      if (outputByteCapacity > 0) {
        if (buffer.capacity() < outputByteCapacity) {
          buffer = ByteBuffer.allocateDirect(outputByteCapacity).order(ByteOrder.nativeOrder());
        } else ((Buffer) buffer).clear();
        ByteBuffer target = buffer;
        Checks.checkState(sonic.outputFrameCount >= 0);
        int framesToRead = Math.min(target.remaining() / (samples.bytesPerSample() * channelCount), sonic.outputFrameCount);
        samples.readOutput(framesToRead, target);
        sonic.outputFrameCount -= framesToRead;
        // Shifts unread output frames to the front of the output array.
        System.arraycopy(samples.outputArray(), framesToRead * channelCount, samples.outputArray(), 0, sonic.outputFrameCount * channelCount);
        ((Buffer) buffer).flip();
        outputBytes += outputByteCapacity;
        outputBuffer = buffer;
      }
    }
    ByteBuffer outputBuffer = this.outputBuffer;
    // Each buffer is returned once; later calls get EMPTY_BUFFER until new output arrives.
    this.outputBuffer = AudioProcessor.EMPTY_BUFFER;
    return outputBuffer;
  }

  @Override
  public final boolean isEnded() {
    // Ended only after queueEndOfStream and once getOutput has drained every output frame, or when
    // no Sonic instance exists.
    if (inputEnded) {
      Sonic sonic = this.sonic;
      if (sonic != null) {
        Checks.checkState(sonic.outputFrameCount >= 0);
        int outputSampleCount = sonic.outputFrameCount * sonic.channelCount;
        if (sonic.samples.bytesPerSample() * outputSampleCount != 0) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public final void flush(FlushInfo flushInfo) {
    // Pending formats take effect only here and only while active; pendingSonicRecreation chooses
    // between building a new Sonic instance and zeroing the current one.
    if (isActive()) {
      AudioFormat input = pendingInputAudioFormat;
      inputAudioFormat = input;
      AudioFormat output = outputAudioFormat = pendingOutputAudioFormat;
      if (pendingSonicRecreation) {
        sonic = new Sonic(input.sampleRate, input.channelCount,
            speed, pitch,
            output.sampleRate, input.encoding == 4);
      } else {
        Sonic sonic = this.sonic;
        if (sonic != null) {
          sonic.inputFrameCount = 0;
          sonic.outputFrameCount = 0;
          sonic.pitchFrameCount = 0;
          sonic.oldRatePosition = 0;
          sonic.newRatePosition = 0;
          sonic.remainingInputToCopyFrameCount = 0;
          sonic.prevPeriod = 0;
          sonic.accumulatedSpeedAdjustmentError = 0.0;
          sonic.samples.clear();
        }
      }
    }
    // Byte counters and the end flag reset even when the processor is inactive.
    outputBuffer = AudioProcessor.EMPTY_BUFFER;
    inputBytes = 0;
    outputBytes = 0;
    inputEnded = false;
  }

  @Override
  public final void reset() {
    // Returns to unity speed and pitch with NOT_SET formats; sonic becomes null, so queueInput
    // needs configure and flush first.
    speed = 1f;
    pitch = 1f;
    AudioFormat notSet = AudioFormat.NOT_SET;
    pendingInputAudioFormat = notSet;
    pendingOutputAudioFormat = notSet;
    inputAudioFormat = notSet;
    outputAudioFormat = notSet;
    outputBuffer = buffer = AudioProcessor.EMPTY_BUFFER;
    outputSampleRate = -1;
    pendingSonicRecreation = false;
    sonic = null;
    inputBytes = 0;
    outputBytes = 0;
    inputEnded = false;
  }
}
