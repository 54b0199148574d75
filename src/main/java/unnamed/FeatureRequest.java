/*
 * Immutable request for Play services features on an AdBridgeAdapter.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class FeatureRequest {
    public final AdBridgeAdapter owner;
    public final Feature[] features;
    public final boolean featuresAvailable;
    public final short minVersion;

    public FeatureRequest(AdBridgeAdapter owner, Feature[] features, boolean available, int minVersion) {
        this.owner = owner;
        this.features = features;
        // Null features force featuresAvailable to false, whatever available says.
        this.featuresAvailable = features != null && available;
        // Narrowed to short, so 70000 becomes 4464.
        this.minVersion = (short) minVersion;
    }
}
