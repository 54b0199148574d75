/*
 * Holds an ApiClient built once, at construction, from the config's source cast to
 * BackgroundTaskBase.
 */
package unnamed;

public class ClientHolder {
    public final ApiClient client;

    public ClientHolder(ClientConfig config) {
        this.client = new ApiClient((BackgroundTaskBase) config.source);
    }
}
