/*
 * Exception for a failed decoder whose message names the format holder, or shows null when there
 * is none.
 */
package unnamed;

import android.media.MediaCodec;

public class CodecDecodeException extends MediaException
{

  public final int errorCode;

  public CodecDecodeException(IllegalStateException cause, FormatHolder
    formatHolder)
  {
    super("Decoder failed: " + (formatHolder == null ? null : formatHolder.name), cause);

    int code = 0;
    // Only a MediaCodec.CodecException supplies an error code; any other cause leaves errorCode at
    // 0.
    if (cause instanceof MediaCodec.CodecException) {
      MediaCodec.CodecException codecException = (MediaCodec.CodecException)cause;
      codecException.getDiagnosticInfo();
      code = codecException.getErrorCode();
    }

    this.errorCode = code;

  }
}
