/*
 * Wraps each ad event in a listener-call object tagged with a byte code and hands it to the
 * inherited dispatch for the listener set.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzcch;

import java.util.Set;

public final class ListenerForwarder extends BackgroundTaskBase implements AdEventSink {
    @Override
    public final void onActionItem(Request request) {
        dispatch(new RequestListenerCall(request, (byte) 23));
    }

    @Override
    public final void onVersionEvent(zzcch adResponseHolder) {
        dispatch(new PayloadListenerCall(adResponseHolder, (byte) 27));
    }

    public ListenerForwarder(Set listeners) {
        super(listeners);
    }
}
