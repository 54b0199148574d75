/*
 * Tracks how far an AudioTrack has played and reports it in microseconds. In the track-based path
 * the position comes from the track's 32-bit playback head, which is extended to 64 bits by
 * counting wrap-arounds and sampled at most every 5 ms. Once startRealtimeUs is set, it comes
 * instead from elapsed realtime added to a stored paused position. getPositionUs picks the source
 * by mode, subtracts offsetUs and caps realtime estimates at latencyFrames. The value
 * -9223372036854775807L marks a field as unset throughout.
 */
package unnamed;

import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.math.RoundingMode;

/**
 * Wrapper around an {@link AudioTrack} that keeps track of its playback position.
 */
public final class AudioTimestampTracker {

    public final ByteSource2 owner;

    public final TimeSource clock;

    public final AudioTrack audioTrack;
    
    public final boolean isPcm;
    
    public final TimestampPoller positionHelper;

    public final int sampleRate;

    public final long bufferSizeUs;

    public int mode;

    public final float playbackSpeed;
    
    public long lastTimestampMs;

    public long offsetUs;
    
    public long lastOffsetUs;

    /**
     * Last unsigned playback head reading; together with wrapCount it forms the 64-bit frame
     * position.
     */
    public long lastPlayheadLow;

    public long wrapCount;

    public long startPositionUs;

    public long pausedPositionUs;

    public long latencyFrames;

    public long pendingPauseUs;

    /**
     * Realtime origin of the elapsed-time estimate; while unset, the position comes from the
     * playback head.
     */
    public long startRealtimeUs;

    public long stallDetectedMs;

    public long lastStallStartMs;

    public long lastStallEndMs;

    public long lastRawUs;
    
    public int state;

    public final long[] positionHistory;
    
    public Method getLatencyMethod;

    /**
     * Creates a new audio timestamp tracker.
     *
     * @param owner owner that receives position events
     * @param audioTrack AudioTrack to track
     */
    public AudioTimestampTracker(final ByteSource2 owner, final TimeSource clock, final AudioTrack audioTrack,
            final int encoding, final int frameSize, final int bufferSize) {
        this.owner = owner;
        this.clock = clock;
        this.audioTrack = audioTrack;

        try {
            // Looked up by reflection; if the method does not exist, the exception is swallowed
            // and getLatencyMethod stays null.
            getLatencyMethod = AudioTrack.class.getMethod("getLatency", (Class<?>[]) null);
        } catch (final NoSuchMethodException e) {
            // No such method
        }
        this.positionHistory = new long[10];
        this.lastStallStartMs = -9223372036854775807L;
        this.lastStallEndMs = -9223372036854775807L;
        this.positionHelper = new TimestampPoller(audioTrack, owner);
        sampleRate = audioTrack.getSampleRate();
        isPcm = Constants.isPcmEncoding(encoding);
        // Only PCM has a fixed frame size, so the buffer length in frames is bufferSize /
        // frameSize, e.g. 17640 bytes at 4 bytes per frame is 4410 frames, then converted at
        // sampleRate; other encodings get the unset marker.
        bufferSizeUs = (this.isPcm) ? Constants.framesToDurationUs(sampleRate, bufferSize / frameSize)
                : -9223372036854775807L;

        this.lastPlayheadLow = 0;
        this.wrapCount = 0;
        this.startRealtimeUs = -9223372036854775807L; 
        this.stallDetectedMs = -9223372036854775807L;
        this.lastOffsetUs = 0;
        this.offsetUs = 0;
        this.playbackSpeed = 1.0F;
        this.pendingPauseUs = -9223372036854775807L;
    }

    public final void onPositionUpdate(final long nanoTime) {
        // Acts only once nanoTime has reached the pending pause. The overshoot is converted to ms
        // and subtracted from wall-clock time to date the pause point; playbackSpeed is fixed at
        // 1.0 here, so the difference is used unscaled.
        if (pendingPauseUs != -9223372036854775807L && nanoTime >= pendingPauseUs) {
            final long diff = nanoTime - pendingPauseUs;
            final long timeToArrive = Constants.usToMs(
                playbackSpeed != 1.0F ? Math.round(diff / (double)playbackSpeed) : diff);
            clock.getClass();
            final long systemTimeOffset = System.currentTimeMillis() - timeToArrive;

            // Cleared before posting, so one pause is handled at most once, even when the thread
            // check fails and no event is sent.
            pendingPauseUs = -9223372036854775807L;

            // send the event only when running on the event thread
        	final EventQueue handler = ((AudioOutput) owner.audioSink).eventQueue;
            // Throws NullPointerException before the thread comparison if the sink has no event
            // queue.
            handler.getClass();
            if (Thread.currentThread() == handler.thread) {
                final TimestampEvent frame = new TimestampEvent();

                frame.timeMs = systemTimeOffset;
                handler.queueEvent(-1, frame);
                handler.flushEvents();
            }
        }

    }

    /**
     * Returns the current position.
     * 
     * @param tsMs time used when the position is not taken from the track
     * @return position in microseconds
     */
    public final long getPositionUs(final long tsMs) {
        // Mode 0 reads the track, or the realtime estimate when a realtime start is set; any other
        // mode ignores the track and derives the position from the caller's tsMs plus
        // startPositionUs.
        final long positionFramesUs = 
                mode == 0 ?
                		(startRealtimeUs != -9223372036854775807L ? 
                		Constants.framesToDurationUs(sampleRate, getRealtimePosition()) : 
                		Constants.framesToDurationUs(sampleRate, getPlaybackPosition())) :
                		Constants.applySpeed(Constants.msToUs(tsMs) + startPositionUs, playbackSpeed);
        // Clamped at zero, so an offset larger than the raw position never yields a negative time,
        // e.g. 2000 us minus an offset of 5000 us gives 0.
        long correctedPositionUs = 
        		Math.max(0l, positionFramesUs - offsetUs);

        if (startRealtimeUs != -9223372036854775807L) {
            correctedPositionUs = Math.min(
                    Constants.framesToDurationUs(sampleRate, latencyFrames), 
                    correctedPositionUs);
        }
        
        return correctedPositionUs;
    }

    /**
     * Gets the current playback position in frames from the audio track, counting wrap-arounds of the
     * 32-bit playback head position. The track is sampled at most every 5 milliseconds.
     */
    public final long getPlaybackPosition() {
        // With a realtime start the track is not queried and lastPlayheadLow is not refreshed; the
        // estimate is capped at latencyFrames.
        if (startRealtimeUs != -9223372036854775807L) {
            final long elapsedPositionUs = getRealtimePosition();

            return Math.min(latencyFrames, elapsedPositionUs);
        } else {
            clock.getClass();
            final long elapsedRealtime = SystemClock.elapsedRealtime();

            // Calls within 5 ms of the last sample reuse lastPlayheadLow and wrapCount unchanged.
            if (elapsedRealtime - lastTimestampMs >= 5) {
                final int playState = audioTrack.getPlayState();

                if (playState != AudioTrack.PLAYSTATE_STOPPED) {
                	// getPlaybackHeadPosition returns a signed int; the mask reads it as unsigned
                	// 0..4294967295, so the wrap test compares true magnitudes.
                	long playheadCount = audioTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
                    boolean stalled = false;

                    // On API 29 and below, a head that drops to 0 while playing after having
                    // advanced counts as a stall, not a wrap. The first such time is kept in
                    // stallDetectedMs, and any other reading clears it.
                    if (Build.VERSION.SDK_INT <= 29) {
	                    if (playheadCount == 0l && lastPlayheadLow > 0l &&
	                        playState == AudioTrack.PLAYSTATE_PLAYING) {
	                        if (stallDetectedMs == -9223372036854775807L) {
	                            stallDetectedMs = elapsedRealtime;
	                        }
	                        // keep reporting the previous position
	                        stalled = true;
	                    } else {
	                        stallDetectedMs = -9223372036854775807L;
	                    }
                    }
            
                    // Stalled readings leave lastPlayheadLow untouched, so a spurious 0 never
                    // increments wrapCount.
                    if (!stalled) {
                        if (lastPlayheadLow > playheadCount) {
                            // The value must have wrapped around.
                            wrapCount++;
                        }
                        lastPlayheadLow = playheadCount;
                    }
                }
                // Stamped even when the track is stopped or stalled, so the 5 ms throttle covers
                // those reads too.
                lastTimestampMs = elapsedRealtime;
            }
        }

        final long playheadLow = lastPlayheadLow;

        // For example, after one wrap with the head at 100, the result is 100 + 4294967296 =
        // 4294967396 frames.
        return playheadLow + (wrapCount << 32);
    }

    /**
     * Gets the estimated position in frames from the elapsed realtime, or the stored position while
     * the track is paused.
     */
    public final long getRealtimePosition() {
        // While paused, the stored base is returned unchanged, so elapsed realtime stops advancing
        // the estimate.
        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
            return pausedPositionUs;
        }

        clock.getClass();
        final long realtimeElapsedUs = Constants.msToUs(SystemClock.elapsedRealtime());
        final long realtimeUs = Constants.applySpeed(realtimeElapsedUs - startRealtimeUs, playbackSpeed);

        // Microseconds since startRealtimeUs become frames at sampleRate, rounded up, and are
        // added to the paused base; e.g. 500000 us at 48000 Hz adds 24000 frames.
        return pausedPositionUs + Constants.scaleLargeValue(realtimeUs, sampleRate, 1000000, RoundingMode.UP);
    }

}
