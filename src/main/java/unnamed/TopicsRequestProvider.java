package unnamed;

import android.adservices.topics.GetTopicsRequest;
import android.adservices.topics.TopicsManager;

public final class TopicsRequestProvider extends TopicsManagerBase {
    @Override
    public final GetTopicsRequest buildRequest(TopicsRequestParams topicsRequestParams) {
        GetTopicsRequest build = TopicsRequestBuilderFactory.newBuilder().setAdsSdkName("").setShouldRecordObservation(topicsRequestParams.shouldRecordObservation).build();
        return build;
    }

    public TopicsRequestProvider(TopicsManager topicsManager) {
        super(topicsManager);
    }
}
