/*
 * Builds a Listener2 for each adapter from SignalSource response data, a callback proxy and the
 * adapter class name.
 */
package unnamed;

import org.json.JSONObject;

public final class DefaultSignalFactory implements SignalsProvider {

  public final SignalSource signalSource;

  public DefaultSignalFactory(SignalSource signalSource) {
    this.signalSource = signalSource;
  }

  @Override
  public final Listener2 create(String adapterClassName, JSONObject params) {
    var responseData = signalSource.create(adapterClassName, params);
    // Each call gets its own new proxy instance.
    var signalCallback = new AdCallbackProxy();
    return new Listener2(
        responseData,
        signalCallback,
        adapterClassName);
  }
}
