/*
 * Turns each user-data call into a listener-call object and passes it to the inherited dispatch.
 * The setters build a new call that carries their string arguments. The two clear calls reuse
 * shared constant instances.
 */
package unnamed;

import java.util.Set;

public final class StringActionForwarder extends BackgroundTaskBase implements UserEventSink {
    @Override
    public final void setUserName(String name) {
        dispatch(new NameListenerCall(name, (byte) 6));
    }

    @Override
    public final void setUserId(String id) {
        dispatch(new TaggedListenerCall(id, (byte) 24));
    }

    @Override
    public final void clearUserData() {
        dispatch(UserDataListenerCalls.ON_CLEAR_USER_DATA);
    }

    @Override
    public final void clearAnalyticsData() {
        dispatch(SharedListenerCalls.ON_CLEAR_ANALYTICS_DATA);
    }

    @Override
    public final void setUserProperty(String property) {
        dispatch(new PropertyListenerCall(property, (byte) 5));
    }

    @Override
    public final void setUserPropertyValue(String key, String value) {
        dispatch(new PropertyValueListenerCall(key, value));
    }

    public StringActionForwarder(Set listeners) {
        super(listeners);
    }
}
