/*
 * Adapts AsyncReporter callbacks to a ReportListener: each of the three outcomes forwards its code
 * and details to the listener, then completes the shared CompletionSource with TRUE.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public final class SdkUploadCallback extends AsyncReporter {
    public final ReportListener callback;
    public final CompletionSource source;

    public SdkUploadCallback(Context context, ExecutorService executorService, ReportListener reportListener) {
        // The same new CompletionSource goes to the superclass and to this.source, so the results
        // set below complete the one handed to AsyncReporter.
        this(context, executorService, reportListener, new CompletionSource());
    }

    private SdkUploadCallback(Context context, ExecutorService executorService, ReportListener reportListener, CompletionSource source) {
        super(context, executorService, source, false);
        this.callback = reportListener;
        this.source = source;
    }

    @Override
    public final void onSuccess(int code, long value) {
        this.callback.report(code, value, null, null);
        this.source.setResult(Boolean.TRUE);
    }

    @Override
    public final void onFailure(int code, long value, Exception exc) {
        // Failure still completes the source with TRUE; the exception reaches only the listener.
        this.callback.report(code, value, exc, null);
        this.source.setResult(Boolean.TRUE);
    }

    @Override
    public final void onMessage(String message, int code) {
        // Plain messages carry no value, so -1 is passed in its place.
        this.callback.report(code, -1L, null, message);
        this.source.setResult(Boolean.TRUE);
    }
}
