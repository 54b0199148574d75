/*
 * Wraps an input connection so that content committed by an input method is first offered to the
 * dispatcher. It falls through to the wrapped connection only when the dispatcher does not handle
 * it.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentInputConnection extends InputConnectionWrapper {
    public final BackendDispatcherLibraryPart dispatcher;

    public ContentInputConnection(InputConnection inputConnection, BackendDispatcherLibraryPart backendDispatcher) {
        // Passing false makes the wrapper not mutable.
        super(inputConnection, false);
        this.dispatcher = backendDispatcher;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle bundle) {
        InputContentInfoHolder holder = null;
        // On null info or below API 25, the dispatcher receives a null holder instead of a
        // wrapper.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25) {
            holder = new InputContentInfoHolder(new ContentInfoAdapter(inputContentInfo), (byte) 5);
        }
        // A true result means the dispatcher consumed the content, so the wrapped connection never
        // sees it.
        if (this.dispatcher.commitInputContent(holder, flags, bundle)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, bundle);
    }
}
