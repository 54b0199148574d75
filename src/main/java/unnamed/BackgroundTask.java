/*
 * Runs one of three background jobs, chosen by the constructor used, which fixes both mode and the
 * payload's type. Mode 0 asks AdIdClient whether the ad ID is faked for debug logging and records
 * the answer in AdDebugLogging. Mode 1 configures the CSI reporter from an AdCsiContext. Mode 2
 * blurs a stored bitmap and posts the resulting drawable through DatabaseConstants.handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.google.android.gms.ads.internal.zzl;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class BackgroundTask extends BackgroundTaskBase {
    // 0: ad debug logging flag, 1: CSI reporter setup, 2: blurred background drawable
    public final byte mode;
    /**
     * Holds a Context, an AdCsiContext or a BlurRequest to match mode; runTask casts it by mode
     * without checking.
     */
    public final Object payload;

    public BackgroundTask(Context context) {
        super((byte) 6);
        this.mode = (byte) 0;
        this.payload = context;
    }

    @Override // unnamed.BackgroundTaskBase
    public final void runTask() {
        boolean enabled;
        switch (this.mode) {
            case 0:
                try {
                    enabled = AdIdClient.isAdIdFakeForDebugLogging((Context) this.payload);
                } catch (IOException | IllegalStateException | ServicesUnavailableException e) {
                    // Any lookup failure counts as logging disabled, so a value is still recorded.
                    enabled = false;
                    AdLogger.warn("Fail to get isAdIdFakeForDebugLogging", e);
                }
                // Both fields are written under the lock, so a reader that also takes it never
                // sees initialized set next to a stale enabled value.
                synchronized (AdDebugLogging.lock) {
                    AdDebugLogging.initialized = true;
                    AdDebugLogging.enabled = enabled;
                }
                // The literal prefix is 38 characters, so for true the builder is sized 4 + 38 =
                // 42.
                AdLogger.info(new StringBuilder(String.valueOf(enabled).length() + 38).append("Update ad debug logging enablement as ").append(enabled).toString());
                return;
            case 1:
                AdCsiContext adCsiContext = (AdCsiContext) this.payload;
                LiteState liteState = new LiteState(adCsiContext.context, adCsiContext.versionInfo.version);
                // A rejected reporter configuration is logged and swallowed, and the task finishes
                // normally.
                synchronized (adCsiContext.lock) {
                    try {
                        CsiReporter csiReporter = AppContext.instance.csiReporter;
                        CsiReporter.configure(adCsiContext.reporterConfig, liteState);
                    } catch (IllegalArgumentException e) {
                        AdLogger.error("Cannot config CSI reporter.", e);
                    }
                }
                return;
            default:
                final BlurRequest blurRequest = (BlurRequest) this.payload;
                // The overlay settings' y field is the key into the shared bitmap store; with no
                // entry, nothing is built or posted.
                Integer bitmapKey = blurRequest.owner.overlaySettings.y;
                Bitmap bitmap = (Bitmap) ((ConcurrentHashMap) AppContext.instance.bitmapStore.map).get(bitmapKey);
                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = null;
                    zzl settings = blurRequest.owner.overlaySettings;
                    boolean blurEnabled = settings.w;
                    float radius = settings.x;
                    Context context = blurRequest.context;
                    // Blur is tried only for a radius in (0, 25], the range ScriptIntrinsicBlur
                    // accepts; a radius of 0 or 30 yields the original bitmap unblurred.
                    if (!blurEnabled || radius <= 0.0f || radius > 25.0f) {
                        bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    } else {
                        try {
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
                            Bitmap blurredBitmap = Bitmap.createBitmap(scaledBitmap);
                            RenderScript renderScript = RenderScript.create(context);
                            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                            // The blur reads from an allocation over scaledBitmap and writes into
                            // one backed by blurredBitmap, both the source's size.
                            Allocation inputAllocation = Allocation.createFromBitmap(renderScript, scaledBitmap);
                            Allocation outputAllocation = Allocation.createFromBitmap(renderScript, blurredBitmap);
                            blur.setRadius(radius);
                            blur.setInput(inputAllocation);
                            blur.forEach(outputAllocation);
                            // copyTo moves the blurred pixels into blurredBitmap before the
                            // RenderScript objects are destroyed.
                            outputAllocation.copyTo(blurredBitmap);
                            inputAllocation.destroy();
                            outputAllocation.destroy();
                            blur.destroy();
                            renderScript.destroy();
                            bitmapDrawable = new BitmapDrawable(context.getResources(), blurredBitmap);
                        } catch (RuntimeException unused) {
                            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                        }
                    }
                    // The drawable is not applied here; it is wrapped with this task in a
                    // MainThreadTask of mode 0 and posted to the handler.
                    DatabaseConstants.handler.post(new MainThreadTask(this, bitmapDrawable, (byte) 0));
                }
                return;
        }
    }

    public BackgroundTask(AdCsiContext adCsiContext) {
        super((byte) 6);
        this.mode = (byte) 1;
        Objects.requireNonNull(adCsiContext);
        this.payload = adCsiContext;
    }

    public BackgroundTask(BlurRequest blurRequest) {
        super((byte) 6);
        this.mode = (byte) 2;
        this.payload = blurRequest;
    }
}
