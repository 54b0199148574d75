/*
 * Defers one report until send runs. At that point the shared JSON reporter receives the context,
 * the version info's t value, the request JSON as a string, and the settings target.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

/**
 * A {@link PendingTask} that reports the JSON of a request.
 */
public final class JsonPostTask implements PendingTask {
    public final byte kind;
    public final Context context;
    public final VersionInfoParcel versionInfo;
    public final RequestData request;
    public final RequestSettings settings;

    @Override
    public final void send() {
        switch (kind) {
            case 0:
                // request.json is turned into a string only here, so any change made to it before
                // send runs is included in the report.
                AppContext.shared.jsonReporter.report(context, versionInfo.t, request.json.toString(), settings.target);
                return;
            default:
                AppContext.shared.jsonReporter.report(context, versionInfo.t, request.json.toString(), settings.target);
                return;
        }
    }

    public JsonPostTask(Context context, VersionInfoParcel versionInfo, RequestData request, RequestSettings settings, byte kind) {
        this.kind = kind;
        this.context = context;
        this.versionInfo = versionInfo;
        this.request = request;
        this.settings = settings;
    }
}
