/*
 * Receives player events: lifecycle changes, buffering, position updates, media item changes and
 * metadata bundles.
 */
package unnamed;

import android.os.Bundle;

public interface PlayerEventSink {

  void onStart();

  void onPause();

  void onStop();

  void onBuffering();

  void onPositionChanged(int playWhenReady, int playbackState, long contentBufferedPosition, int error);

  void onMediaItem(int mediaItemIndex, MediaItem mediaItem, long contentPosition, int playbackSuppressionReason);

  void onMetadata(Bundle metadata);
}
