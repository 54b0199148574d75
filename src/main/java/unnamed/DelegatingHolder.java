/*
 * Wraps a single untyped delegate object behind many small interfaces. Each method casts delegate
 * to the one type it needs and forwards to it, so a holder only works for the methods matching
 * what it was built with, and a mismatch throws ClassCastException. The byte kind selects branches
 * in onComplete, onError, dispatchEvent and the byte-only constructor; for example kind 15 gets a
 * LinkedHashMap that cacheResult fills and buildResult merges. getInstance keeps one shared holder
 * around a PurchasesResult, and updatePaidV2Publisher synchronizes on the same class lock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView$LayoutParams;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.ads.zzcch;

import de.peldatec.common.android.ActivityExt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface;
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class DelegatingHolder implements
        WindowInsetsListener,
        ChildLayoutAccessor,
        CancelListener,
        FileSource,
        RemoteCall,
        WebViewFactoryProvider,
        SignalSource,
        CompatDelegateSource,
        AttachHandler,
        CompletionCallback,
        ActivityResultHandler,
        RequestModifier,
        MessageSink {
    /**
     * Lazily set by getInstance under the class lock.
     */
    public static DelegatingHolder instance;
    /**
     * Chooses behavior only in the switch statements. Methods without a switch ignore it and
     * depend on the delegate's type instead.
     */
    public final byte kind;
    public Object delegate;

    /**
     * Finishes the billing proxy activity on every path. A result code other than -1
     * (Activity.RESULT_OK) adds an error reason and details to the extras, creating the bundle if
     * needed. The response code then comes from BillingLogger.getBillingResult on the intent, not
     * from the activity result code. For example, resultCode 0 with no intent gives a new bundle
     * whose details read "External offer flow finished with error resultCode: 0".
     */
    @Override
    public void onActivityResult(Object o) {
        ProxyBillingActivityV2 proxyBillingActivityV2 = (ProxyBillingActivityV2) this.delegate;
        ActivityResult activityResult = (ActivityResult) o;
        Intent intent = activityResult.getData();
        int i = activityResult.getResultCode();
        // On success with no extras this stays null, and null is what the receiver gets.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (i != -1) {
            if (extras == null) {
                extras = new Bundle();
            }
            BillingLogger.warn("ProxyBillingActivityV2", "External offer flow finished with resultCode: " + i);
            extras.putInt("INTERNAL_LOG_ERROR_REASON", 134);
            StringBuilder sb = new StringBuilder();
            sb.append("External offer flow finished with error resultCode: ");
            sb.append(i);
            extras.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS", sb.toString());
        }
        int i2 = BillingLogger.getBillingResult(intent, "ProxyBillingActivityV2").responseCode;
        ResultReceiver resultReceiver = proxyBillingActivityV2.V;
        if (resultReceiver != null) {
            resultReceiver.send(i2, extras);
        } else {
            BillingLogger.warn("ProxyBillingActivityV2", "External offer flow result receiver is null");
        }
        if (i2 != 0) {
            BillingLogger.warn("ProxyBillingActivityV2", "External offer flow finished with billing responseCode: " + i2);
        }
        proxyBillingActivityV2.finish();
    }

    /**
     * Creates the holder at most once. Later calls return the first instance and ignore their
     * context argument.
     */
    public static final DelegatingHolder getInstance(Context context) {
        synchronized (DelegatingHolder.class) {
            DelegatingHolder current = instance;
            if (current != null) {
                return current;
            }
            DelegatingHolder created = new DelegatingHolder(context);
            instance = created;
            return created;
        }
    }

    /**
     * Wraps a new CollectionItemInfo as delegate with kind 1.
     */
    public static DelegatingHolder obtainCollectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        // The heading argument is always false.
        return new DelegatingHolder(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected), (byte) 1);
    }

    @Override
    public final void onAttach(boolean z, Context context, AttachCallback callback) {
    }

    /**
     * When the persistFlagsAsync flag is true, attaches a Listener carrying the "persistFlags"
     * message to the future on the persist executor and returns early. Otherwise only logFailures
     * is attached, on the same executor.
     */
    public final void persistFlags() {
        GameStateFuture future = ((SessionProvider) this.delegate).create();
        FlagKey key = Keys.persistFlagsAsync;
        if (((Boolean) FlagSettings.instance.store.get(key)).booleanValue()) {
            Message message = new Message("persistFlags", (byte) 5);
            Listener listener = new Listener(future, message, (byte) 0);
            AdExecutor executor = AdExecutors.persistExecutor;
            future.addListener(listener, executor);
            return;
        }
        AdsViewUtils.logFailures(future, "persistFlags", AdExecutors.persistExecutor);
    }

    @Override
    public final void handleDataTransfer(SessionEventBuilder eventBuilder) {
        MessageBuilder sessionBuilder = (SessionInfoBuilder) ((SessionEvent) eventBuilder.instance).getSessionInfo().toBuilder();
        MessageBuilder channelBuilder = (ChannelInfoBuilder) ((SessionEvent) eventBuilder.instance).getSessionInfo().getChannelInfo().toBuilder();
        String name = ((NamedHolder) ((Request) this.delegate).config.value).name;
        channelBuilder.copyOnWrite();
        ((ChannelInfo) channelBuilder.instance).setName(name);
        sessionBuilder.copyOnWrite();
        ((SessionInfo) sessionBuilder.instance).setChannelInfo((ChannelInfo) channelBuilder.build());
        eventBuilder.copyOnWrite();
        ((SessionEvent) eventBuilder.instance).setSessionInfo((SessionInfo) sessionBuilder.build());
    }

    @Override
    public final int getParentEnd() {
        LayoutManagerHelper helper = (LayoutManagerHelper) this.delegate;
        return helper.spaceTotal - helper.getPaddingEnd();
    }

    @Override
    public final View getChildAt(int index) {
        return ((LayoutManagerHelper) this.delegate).getChildAt(index);
    }

    @Override
    public final int getDecoratedEnd(View view) {
        RecyclerView$LayoutParams recyclerView$LayoutParams = (RecyclerView$LayoutParams) view.getLayoutParams();
        return view.getRight() + ((RecyclerView$LayoutParams) view.getLayoutParams()).b.right + ((ViewGroup.MarginLayoutParams) recyclerView$LayoutParams).rightMargin;
    }

    @Override
    public final int getDecoratedStart(View view) {
        RecyclerView$LayoutParams recyclerView$LayoutParams = (RecyclerView$LayoutParams) view.getLayoutParams();
        return view.getLeft() - ((RecyclerView$LayoutParams) view.getLayoutParams()).b.left - ((ViewGroup.MarginLayoutParams) recyclerView$LayoutParams).leftMargin;
    }

    @Override
    public final int getParentStart() {
        return ((LayoutManagerHelper) this.delegate).getPaddingStart();
    }

    /**
     * Requires the delegate to be the LinkedHashMap from kind 15. Entries are keyed by their first
     * key. An entry with no keys is skipped, and a later entry whose first key is already present
     * is dropped, so the first one wins.
     */
    public final void cacheResult(CacheEntry entry) {
        long[] keys = entry.keys;
        if (keys.length <= 0) {
            return;
        }
        LinkedHashMap entries = (LinkedHashMap) this.delegate;
        if (entries.containsKey(keys[0])) {
            return;
        }
        entries.put(keys[0], entry);
    }

    /**
     * Sends the delegate's TelemetryData to the service as a one-way call with no reply parcel. A
     * leading int of 0 or 1 says whether data follows, so a null delegate is sent as 0. The task
     * is completed with null once transact returns. Any throwable, checked or not, is rethrown
     * unchanged via sneakyThrow.
     */
    @Override
    public final void accept(Object obj, Object obj2) {
        try {
            ServiceClient client = (TelemetryServiceClient) obj;
            TaskCompletion completion = (TaskCompletion) obj2;
            BinderProxyBase proxy = (TelemetryServiceProxy) client.getService();
            TelemetryData telemetryData = (TelemetryData) this.delegate;
            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(proxy.descriptor);
            int i = ParcelHelper.state;
            if (telemetryData == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                telemetryData.writeToParcel(parcel, 0);
            }
            try {
                // The last argument, 1, is IBinder.FLAG_ONEWAY, which matches passing a null reply
                // parcel.
                proxy.remote.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            completion.task.setResult(null);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Merges every cached entry, in the map's insertion order, into one CacheEntry. The index
     * arrays are concatenated here, and the size, offset and key arrays are each combined by
     * LongArrays.flatten in that same order. For example, index arrays of lengths 3 and 2 give a
     * merged array of 5, with the second copied at offset 3. An empty map yields an empty index
     * array.
     */
    public final CacheEntry buildResult() {
        ArrayList indexArrays = new ArrayList();
        ArrayList sizeArrays = new ArrayList();
        ArrayList offsetArrays = new ArrayList();
        ArrayList keyArrays = new ArrayList();
        for (CacheEntry entry : (Collection<CacheEntry>) ((LinkedHashMap) this.delegate).values()) {
            indexArrays.add(entry.indices);
            sizeArrays.add(entry.sizes);
            offsetArrays.add(entry.offsets);
            keyArrays.add(entry.keys);
        }
        int[][] arrays = (int[][]) indexArrays.toArray(new int[indexArrays.size()][]);
        long total = 0;
        for (int[] array : arrays) {
            total += (long) array.length;
        }
        int totalLength = (int) total;
        // Total length is summed as a long so an int overflow is caught by the cast comparison
        // instead of producing a wrong array size.
        Checks.checkArgumentWithValue(total == ((long) totalLength), "the total number of elements (%s) in the arrays must fit in an int", total);
        int[] merged = new int[totalLength];
        int offset = 0;
        for (int[] part : arrays) {
            int length = part.length;
            System.arraycopy(part, 0, merged, offset, length);
            offset += length;
        }
        return new CacheEntry(merged, LongArrays.flatten((long[][]) sizeArrays.toArray(new long[sizeArrays.size()][])), LongArrays.flatten((long[][]) offsetArrays.toArray(new long[offsetArrays.size()][])), LongArrays.flatten((long[][]) keyArrays.toArray(new long[keyArrays.size()][])));
    }

    @Override
    public final CompatDelegate getCompatDelegate() {
        return (CompatDelegate) this.delegate;
    }

    @Override
    public final void onComplete(Object obj) {
        switch (this.kind) {
            case 20:
                zzcch response = (zzcch) obj;
                ((AdsHolder) this.delegate).adsViewer.setSuccess(true);
                return;
            default:
                ((RequestHolder) this.delegate).request.onRequestLoaded((Request) obj);
                return;
        }
    }

    @Override
    public final void dispatchEvent(Object obj) {
        switch (this.kind) {
            case 18:
                StateHolder holder = (StateHolder) this.delegate;
                ResultEvent event = (ResultEvent) obj;
                // getClass makes a null delegate fail here with NullPointerException.
                holder.getClass();
                FutureHolder future = event.future;
                if (future == null || future.isReady()) {
                    holder.state = 1;
                    return;
                }
                return;
            case 19:
                ((AdFuture) this.delegate).complete((ResultPayload) obj);
                return;
            case 21:
                ResultCallback callback = (ResultCallback) obj;
                String message = ((ShowException) this.delegate).getMessage();
                callback.reply(AdErrors.errorResult(12, message == null ? "Internal show error." : message, null));
                return;
            case 22:
                ((ModelListener) obj).bind((ModelData) this.delegate);
                return;
            default:
                ((ResultDispatcher) obj).dispatch((ChannelEvent) this.delegate);
                return;
        }
    }

    @Override
    public final WindowInsetsHolder onApplyWindowInsets(View view, WindowInsetsHolder insets) {
        InsetsCompat impl = insets.impl;
        CoordinatorLayout layout = (CoordinatorLayout) this.delegate;
        if (!Objects.equals(layout.G, insets)) {
            layout.G = insets;
            int topInset = insets.getTopInset();
            layout.H = topInset > 0;
            layout.setWillNotDraw((layout.H || layout.getBackground() != null) ? false : true);
            if (!impl.isConsumed()) {
                int childCount = layout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = layout.getChildAt(i);
                    WeakHashMap weakHashMap = ViewRegistry.trackedViews;
                    if (child.getFitsSystemWindows() && ((CoordinatorChildParams) child.getLayoutParams()).behavior != null && impl.isConsumed()) {
                        break;
                    }
                }
            }
            layout.requestLayout();
        }
        return insets;
    }

    @Override
    public final File getFile() {
        return (File) this.delegate;
    }

    @Override
    public final AdSignalProvider getFuture() {
        return ((FutureHolder) this.delegate).getSignalProvider();
    }

    /**
     * Each WebView factory method forwards to the boundary factory and passes the returned object
     * through castToBoundary to the expected boundary interface. getSupportedFeatures returns its
     * array directly.
     */
    @Override
    public final DropDataContentProviderBoundaryInterface getDropDataProvider() {
        return (DropDataContentProviderBoundaryInterface) ControllerCompat.castToBoundary(DropDataContentProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).getDropDataProvider());
    }

    @Override
    public final String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.delegate).getSupportedFeatures();
    }

    @Override
    public final ProfileStoreBoundaryInterface getProfileStore() {
        return (ProfileStoreBoundaryInterface) ControllerCompat.castToBoundary(ProfileStoreBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).getProfileStore());
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) ControllerCompat.castToBoundary(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).getStatics());
    }

    @Override
    public final void onError(Throwable th) {
        switch (this.kind) {
            case 20:
                ((AdsHolder) this.delegate).adsViewer.setSuccess(false);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onCancel() {
        ((Cancellable) this.delegate).cancel();
    }

    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return (WebViewProviderBoundaryInterface) ControllerCompat.castToBoundary(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).createWebView(webView));
    }

    private final void ignoreError(Throwable th) {
    }

    /**
     * Uses the same class lock as getInstance. Turning the option off also removes the four stored
     * ID and creation-time keys, while turning it on only stores the flag.
     */
    public final void updatePaidV2Publisher(boolean enabled) {
        synchronized (DelegatingHolder.class) {
            PurchasesResult prefs = (PurchasesResult) this.delegate;
            prefs.putBoolean(enabled, "paidv2_publisher_option");
            if (!enabled) {
                prefs.remove("paidv2_creation_time");
                prefs.remove("paidv2_id");
                prefs.remove("vendor_scoped_gpid_v2_id");
                prefs.remove("vendor_scoped_gpid_v2_creation_time");
            }
        }
    }

    /**
     * Kind 9 leaves delegate at its default null. Kind 15 gets an empty LinkedHashMap for the
     * cache methods, and every other kind gets null.
     */
    public DelegatingHolder(byte kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                return;
            case 15:
                this.delegate = new LinkedHashMap();
                return;
            default:
                this.delegate = null;
                return;
        }
    }

    /**
     * Reuses the PurchasesResult singleton or creates it from the context. This check is
     * unsynchronized itself, but getInstance calls it under the class lock.
     */
    public DelegatingHolder(Context context) {
        this.kind = 0;
        PurchasesResult prefs = PurchasesResult.instance;
        if (prefs == null) {
            prefs = new PurchasesResult(context);
            PurchasesResult.instance = prefs;
        }
        this.delegate = prefs;
    }

    public DelegatingHolder(android.webkit.WebView webView) {
        // Kind 12 with the WebView as delegate. Keys are initialized from the WebView's context
        // before the two flag reads, and the unboxing through getClass throws if either flag has
        // no value.
        this.kind = (byte) 12;
        AdExecutor executor = AdExecutors.defaultExecutor;
        this.delegate = webView;
        Keys.initialize(webView.getContext());
        FlagKey intKey = Keys.webViewIntFlag;
        FlagSettings settings = FlagSettings.instance;
        ((Integer) settings.store.get(intKey)).getClass();
        FlagKey boolKey = Keys.webViewBoolFlag;
        ((Boolean) settings.store.get(boolKey)).getClass();
    }

    public DelegatingHolder(Object delegate, byte kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    /**
     * Only delegate is kept; ignored is not used.
     */
    public DelegatingHolder(Object ignored, Object delegate, byte kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
