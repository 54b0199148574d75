package unnamed;

import com.google.android.gms.common.Feature;

public final class FeatureRequest {
    public final ResourceContext owner;
    public final Feature[] features;
    public final boolean featuresAvailable;
    public final short minVersion;

    public FeatureRequest(ResourceContext adBridgeAdapter, Feature[] featureArr, boolean available, int i) {
        this.owner = adBridgeAdapter;
        this.features = featureArr;
        this.featuresAvailable = featureArr != null && available;
        this.minVersion = (short) i;
    }
}
