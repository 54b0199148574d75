/*
 * Carries a decoder init failure with its MIME type, codec info and a diagnostic string. The
 * three-argument constructor derives the message and the diagnostic string from the error code,
 * takes the MIME type from the format, and passes a null codec info to the full constructor.
 */
package unnamed;

public final class DecoderInitException extends Exception {
    public final CodecInfo codecInfo;
    public final String mimeType;
    public final String diagnosticInfo;

    public DecoderInitException(FormatInfo format, CodecFailure cause, int errorCode) {
        this(decoderInitMessage(format, errorCode), cause, format.sampleMimeType, null, diagnosticCode(errorCode));
    }

    public DecoderInitException(String message, Throwable cause, String mimeType, CodecInfo codecInfo, String diagnosticInfo) {
        super(message, cause);
        this.mimeType = mimeType;
        this.codecInfo = codecInfo;
        this.diagnosticInfo = diagnosticInfo;
    }

    private static String decoderInitMessage(FormatInfo format, int errorCode) {
        String formatText = format.toString();
        int codeLength = String.valueOf(errorCode).length();
        int formatLength = formatText.length();
        // The 25 is the length of the fixed text around the code: 22 for the opening part and 3
        // for the closing. For example, code -3 and a 10-character format text give a capacity of
        // 2 + 25 + 10 = 37.
        StringBuilder sb = new StringBuilder(codeLength + 25 + formatLength);
        sb.append("Decoder init failed: [");
        sb.append(errorCode);
        sb.append("], ");
        sb.append(formatText);
        return sb.toString();
    }

    private static String diagnosticCode(int errorCode) {
        // Example: -5 gives "..._neg_5" and 5 gives "..._5". The 60 in the capacity equals the
        // longer prefix's length.
        int abs = Math.abs(errorCode);
        int length = String.valueOf(abs).length();
        return MethodCodes.concat(new StringBuilder(length + 60), errorCode < 0 ? "androidx.media3.exoplayer.mediacodec.MediaCodecRenderer_neg_" : "androidx.media3.exoplayer.mediacodec.MediaCodecRenderer_", abs);
    }
}
