/*
 * IInterface callback dispatching an event type with two request contexts.
 */
package unnamed;

import android.os.IInterface;

public interface AdRequestCallback extends IInterface {
    void dispatchAdMetadata(String eventType, AdRequestContext requestContext, AdRequestContext viewBinder);
}
