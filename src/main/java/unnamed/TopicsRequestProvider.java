/*
 * Builds GetTopicsRequest objects for the TopicsManager given to the base class, copying only the
 * caller's record-observation flag.
 */
package unnamed;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;

public final class TopicsRequestProvider extends TopicsManagerBase {
    @Override
    public final GetTopicsRequest buildRequest(TopicsRequestParams topicsRequestParams) {
        return TopicsRequestBuilderFactory.newBuilder().setAdsSdkName("").setShouldRecordObservation(topicsRequestParams.shouldRecordObservation).build();
    }

    public TopicsRequestProvider(TopicsManager topicsManager) {
        super(topicsManager);
    }
}
