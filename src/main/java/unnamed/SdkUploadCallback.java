package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Forwards every outcome to the listener, passing the exception or message where there is one.
 */
public final class SdkUploadCallback extends AsyncReporter {
    public final ReportListener callback;

    public SdkUploadCallback(Context context, ExecutorService executorService, ReportListener reportListener) {
        super(context, executorService, new CompletionSource(), false);
        this.callback = reportListener;
    }

    @Override
    public final void onSuccess(int code, long value) {
        this.callback.report(code, value, null, null);
        new CompletionSource().setResult(Boolean.TRUE);
    }

    @Override
    public final void onFailure(int code, long value, Exception exc) {
        this.callback.report(code, value, exc, null);
        new CompletionSource().setResult(Boolean.TRUE);
    }

    @Override
    public final void onMessage(String str, int code) {
        // Message events have no value, so -1 is passed in its place.
        this.callback.report(code, -1L, null, str);
        new CompletionSource().setResult(Boolean.TRUE);
    }
}
