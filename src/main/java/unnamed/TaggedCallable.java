/*
 * Runs one of many unrelated background jobs behind a single Callable, so a task can be handed to
 * any executor and still do work specific to its kind. The byte kind chooses a case in call(), and
 * the two Object slots carry that case's inputs, which are cast to the expected types only when
 * call() runs. The jobs include resolving an advertising identifier with several fallbacks, paging
 * through owned in-app purchases, reading a cached user agent, starting or awaiting an ad load,
 * fetching with retries, writing a file atomically, resolving a method by reflection, and
 * configuring a WebSettings. The cases share no state with one another, and there is no required
 * order of calls beyond building the object before calling call().
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;

import com.google.android.gms.internal.ads.zzcch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable task holder: the three final fields are set once by a constructor, and call() only
 * reads them, so the same instance can be run more than once.
 */
public final class TaggedCallable implements Callable {
    /**
     * Selects the case in call(); values 0 to 16 have their own case and every other value reaches
     * the default WebSettings case.
     */
    public final byte kind;
    /**
     * First input of the chosen case. Its expected type depends on kind, for example AdRequestInfo
     * for kind 0 and a PurchasesCallback for kind 2.
     */
    public final Object first;
    /**
     * Second input of the chosen case, most often a Context; kind 2 stores the billing client here
     * and kind 4 stores the Play Services context.
     */
    public final Object second;

    /**
     * kind must be one of the kinds handled in call(), and first and second must have the types that
     * case casts them to. Otherwise call() throws ClassCastException. Values outside 0 to 16 reach the
     * WebSettings branch.
     */
    public TaggedCallable(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds a kind 4 user-agent task. Note the order: the Play Services context goes into second
     * and the app context into first, which is the reverse of the parameter order.
     * playServicesContext may be null, and case 4 then reads the app's own preferences instead.
     */
    public TaggedCallable(Context playServicesContext, Context appContext) {
        this.kind = (byte) 4;
        this.second = playServicesContext;
        this.first = appContext;
    }

    /**
     * Builds a kind 2 owned-purchases query. The billing client is null-checked here, so a null
     * client fails at construction rather than inside call(). The callback is not checked and is
     * stored in first.
     */
    public TaggedCallable(BillingClientCore billingClientCore, PurchasesCallback purchasesCallback) {
        this.kind = (byte) 2;
        this.first = purchasesCallback;
        this.second = Objects.requireNonNull(billingClientCore);
    }

    /**
     * Returns a value whose type depends on kind: a String for kinds 0, 4, 5 and 14, null for
     * kinds 1, 2, 6 and 12, an AdResult for kinds 7 and 8, a reflected Method for kind 13, and
     * Boolean true for the default case. Checked exceptions that a case does not catch propagate
     * to the executor's Future.
     */
    @Override
    public final Object call() throws Exception {
        // The kind selects which of the bundled tasks runs.
        switch (this.kind) {
            case 0:
                AdRequestInfo adRequestInfo = (AdRequestInfo) this.first;
                Context context = (Context) this.second;
                SettingsConfig settingsConfig = (SettingsConfig) adRequestInfo.settings;
                FutureHolder futureHolder = (FutureHolder) ((FutureBox) adRequestInfo.futureBox).holder;
                // "E" acts as the sentinel for an identifier not found yet. Each later step only
                // runs while the identifier still equals this value, and the value itself is
                // returned if every step fails.
                String unset = "E";
                String identifier;
                // Remote lookup runs only if it is not disabled and a holder exists. On API 31 and
                // above, the holder must also already be done, so this path never blocks there.
                // Below 31 it may wait up to the configured timeout.
                if (!settingsConfig.isRemoteDisabled() && futureHolder != null && (Build.VERSION.SDK_INT < 31 || futureHolder.isDone())) {
                    try {
                        // The timed get bounds the wait. For example, with a timeout of 200, a
                        // response that is still pending after 200 ms raises TimeoutException, and
                        // the identifier falls back to the sentinel.
                        AdInfoResponse adInfoResponse = (AdInfoResponse) futureHolder.get(settingsConfig.getTimeoutMillis(), TimeUnit.MILLISECONDS);
                        if (adInfoResponse == null || !adInfoResponse.hasAdId()) {
                            identifier = unset;
                        } else {
                            identifier = adInfoResponse.getAdId();
                        }
                    } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
                        // Interruption, a failed future and a timeout are all treated as no
                        // identifier, so call() does not throw from this step.
                        identifier = unset;
                    }
                } else {
                    identifier = unset;
                }
                // The checksum step is tried only on API 31 and above. On older devices an unset
                // identifier goes straight to the local fallback below.
                if (identifier.equals(unset)) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= 31) {
                        Future future;
                        if (sdkInt < 31) {
                            future = FutureUtil.immediateFuture("");
                        } else {
                            try {
                                String packageName = context.getPackageName();
                                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                                HexCodec hexCodec = HexCodec.BASE16;
                                // Platform certificates; the second one is only added on non-user builds.
                                ByteArrayInputStream certificateStream = new ByteArrayInputStream(hexCodec.lowerCase().decode("308204433082032ba003020102020900c2e08746644a308d300d06092a864886f70d01010405003074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964301e170d3038303832313233313333345a170d3336303130373233313333345a3074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f696430820120300d06092a864886f70d01010105000382010d00308201080282010100ab562e00d83ba208ae0a966f124e29da11f2ab56d08f58e2cca91303e9b754d372f640a71b1dcb130967624e4656a7776a92193db2e5bfb724a91e77188b0e6a47a43b33d9609b77183145ccdf7b2e586674c9e1565b1f4c6a5955bff251a63dabf9c55c27222252e875e4f8154a645f897168c0b1bfc612eabf785769bb34aa7984dc7e2ea2764cae8307d8c17154d7ee5f64a51a44a602c249054157dc02cd5f5c0e55fbef8519fbe327f0b1511692c5a06f19d18385f5c4dbc2d6b93f68cc2979c70e18ab93866b3bd5db8999552a0e3b4c99df58fb918bedc182ba35e003c1b4b10dd244a8ee24fffd333872ab5221985edab0fc0d0b145b6aa192858e79020103a381d93081d6301d0603551d0e04160414c77d8cc2211756259a7fd382df6be398e4d786a53081a60603551d2304819e30819b8014c77d8cc2211756259a7fd382df6be398e4d786a5a178a4763074310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e205669657731143012060355040a130b476f6f676c6520496e632e3110300e060355040b1307416e64726f69643110300e06035504031307416e64726f6964820900c2e08746644a308d300c0603551d13040530030101ff300d06092a864886f70d010104050003820101006dd252ceef85302c360aaace939bcff2cca904bb5d7a1661f8ae46b2994204d0ff4a68c7ed1a531ec4595a623ce60763b167297a7ae35712c407f208f0cb109429124d7b106219c084ca3eb3f9ad5fb871ef92269a8be28bf16d44c8d9a08e6cb2f005bb3fe2cb96447e868e731076ad45b33f6009ea19c161e62641aa99271dfd5228c5c587875ddb7f452758d661f6cc0cccb7352e424cc4365c523532f7325137593c4ae341f4db41edda0d0b1071a7c440f0fe9ea01cb627ca674369d084bd2fd911ff06cdbf2cfa10dc0f893ae35762919048c7efc64c7144178342f70581c9de573af55b390dd7fdb9418631895d5f759f30112687ff621410c069308a"));
                                // The certificate list is passed with the package name to the
                                // checksum request. It holds one certificate on "user" builds and
                                // two on any other build type.
                                List certificates = new ArrayList();
                                certificates.add(certificateFactory.generateCertificate(certificateStream));
                                if (!Build.TYPE.equals("user")) {
                                    certificates.add(certificateFactory.generateCertificate(new ByteArrayInputStream(hexCodec.lowerCase().decode("308204a830820390a003020102020900d585b86c7dd34ef5300d06092a864886f70d0101040500308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d301e170d3038303431353233333635365a170d3335303930313233333635365a308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100d6ce2e080abfe2314dd18db3cfd3185cb43d33fa0c74e1bdb6d1db8913f62c5c39df56f846813d65bec0f3ca426b07c5a8ed5a3990c167e76bc999b927894b8f0b22001994a92915e572c56d2a301ba36fc5fc113ad6cb9e7435a16d23ab7dfaeee165e4df1f0a8dbda70a869d516c4e9d051196ca7c0c557f175bc375f948c56aae86089ba44f8aa6a4dd9a7dbf2c0a352282ad06b8cc185eb15579eef86d080b1d6189c0f9af98b1c2ebd107ea45abdb68a3c7838a5e5488c76c53d40b121de7bbd30e620c188ae1aa61dbbc87dd3c645f2f55f3d4c375ec4070a93f7151d83670c16a971abe5ef2d11890e1b8aef3298cf066bf9e6ce144ac9ae86d1c1b0f020103a381fc3081f9301d0603551d0e041604148d1cc5be954c433c61863a15b04cbc03f24fe0b23081c90603551d230481c13081be80148d1cc5be954c433c61863a15b04cbc03f24fe0b2a1819aa48197308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d820900d585b86c7dd34ef5300c0603551d13040530030101ff300d06092a864886f70d0101040500038201010019d30cf105fb78923f4c0d7dd223233d40967acfce00081d5bd7c6e9d6ed206b0e11209506416ca244939913d26b4aa0e0f524cad2bb5c6e4ca1016a15916ea1ec5dc95a5e3a010036f49248d5109bbf2e1e618186673a3be56daf0b77b1c229e3c255e3e84c905d2387efba09cbf13b202b4e5a22c93263484a23d2fc29fa9f1939759733afd8aa160f4296c2d0163e8182859c6643e9c1962fa0c18333335bc090ff9a6b22ded1ad444229a539a94eefadabd065ced24b3e51e5dd7b66787bef12fe97fba484c423fb4ff8cc494c02f0f5051612ff6529393e8e46eac5bb21f277c151aa5f2aa627d1e89da70ab6033569de3b9897bfff7ca9da3e1243f60b"))));
                                }
                                ChecksumCallback checksumCallback = new ChecksumCallback();
                                // The checksum result arrives through the callback, so its future
                                // is taken from the callback object rather than returned by the
                                // request call.
                                PlatformHelper.requestChecksums(context.getPackageManager(), packageName, certificates, checksumCallback);
                                future = (ResultFuture) checksumCallback.future;
                            } catch (Throwable th) {
                                future = FutureUtil.immediateFuture("");
                            }
                        }
                        try {
                            // Unlike the remote lookup, this get has no timeout, so call() waits
                            // until the checksum callback completes the future.
                            String checksum = (String) future.get();
                            // Only a non-empty checksum replaces the sentinel. An empty or null
                            // result leaves "E" in place, so the local fallback can still run.
                            if (true != StringUtil.isEmpty(checksum)) {
                                identifier = checksum;
                            }
                        } catch (InterruptedException | ExecutionException ignored) {
                        }
                    }
                }
                // This is the last resort, used only while still unset and only when the local
                // fallback is not disabled. A ClassCastException from it is swallowed, leaving the
                // sentinel as the result.
                if (identifier.equals(unset) && !settingsConfig.isLocalFallbackDisabled()) {
                    try {
                        identifier = AdRequestInfo.fetchFallbackSignature(context);
                    } catch (ClassCastException ignored) {
                    }
                }
                // Worked example: on API 30 with remote lookup disabled, the identifier stays "E",
                // the checksum step is skipped, and the result is whatever fetchFallbackSignature
                // returns, or "E" if the local fallback is also disabled.
                return identifier;
            case 1:
                SignalTask signalTask = (SignalTask) this.first;
                FutureBox futureBox = signalTask.futureBox;
                // Waits for the future from the future box, or for the task's fallback holder when
                // there is no box, before reading data. The value returned is ignored; the get
                // only orders this read after that work. The wait has no timeout.
                if ((futureBox != null ? (FutureHolder) futureBox.holder : signalTask.fallback) != null) {
                    (futureBox != null ? (FutureHolder) futureBox.holder : signalTask.fallback).get();
                }
                // A null signal means nothing is written, and the case still returns null.
                SignalData data = signalTask.getData();
                if (data != null) {
                    try {
                        GameSession gameSession = (GameSession) this.second;
                        // Locking on the session serializes writes from tasks that share the same
                        // GameSession, so their byte payloads do not interleave.
                        synchronized (gameSession) {
                            gameSession.write(data.getBytes(), SignalFlags.DEFAULT);
                        }
                    } catch (ConnectionException | NullPointerException ignored) {
                    }
                }
                return null;
            case 2:
                BillingClientCore billingClient = (BillingClientCore) this.second;
                PurchasesCallback purchasesCallback = (PurchasesCallback) this.first;
                // If in-app items are not supported, the code skips the whole query and goes to
                // the disconnected report at the end of this case.
                if (billingClient.isFeatureSupported(BillingFeature.INAPP)) {
                    BillingLogger.logDebug("BillingClient", "Querying owned items, item type: inapp");
                    List arrayList2 = new ArrayList();
                    boolean enablePendingPurchases = billingClient.enablePendingPurchases;
                    long j = billingClient.timeout;
                    Bundle bundle = new Bundle();
                    // The same extras bundle is reused for every page request. The
                    // pending-purchases flag is added only when that option is on.
                    BillingLogger.putExtras(bundle, billingClient.appId, j);
                    if (enablePendingPurchases) {
                        bundle.putBoolean("enablePendingPurchases", true);
                    }
                    // A null token requests the first page. Each later page uses the token
                    // returned by the previous response.
                    String continuationToken = null;
                    ResultPair resultPair;
                    // Pages through the owned purchases until no continuation token is returned.
                    queryLoop:
                    while (true) {
                        BillingService service;
                        Bundle purchases;
                        try {
                            // The service reference is read under the client's lock because
                            // another thread may reset it. A null service ends the query with a
                            // disconnected result, using code 107.
                            synchronized (billingClient.lock) {
                                service = billingClient.serviceHolder;
                            }
                            if (service == null) {
                                resultPair = billingClient.createResult(BillingResponseCodes.SERVICE_DISCONNECTED, 107, "Service has been reset to null", null);
                                break;
                            }
                            if (!billingClient.enablePendingPurchases) {
                                purchases = ((BillingServiceStub) service).getPurchases(billingClient.context.getPackageName(), continuationToken);
                            } else {
                                // Chooses the highest API version the client reports as supported.
                                // For example, isV26Supported false and isV24Supported true gives
                                // 24, and no flag set gives 9.
                                int apiVersion = billingClient.isV26Supported ? 26 : billingClient.isV24Supported ? 24 : billingClient.isV19Supported ? 19 : 9;
                                purchases = ((BillingServiceStub) service).getPurchasesExtended(apiVersion, billingClient.context.getPackageName(), continuationToken, bundle);
                            }
                        } catch (DeadObjectException e3) {
                            resultPair = billingClient.createResult(BillingResponseCodes.SERVICE_DISCONNECTED, 52, "Got exception trying to get purchases try to reconnect", e3);
                            break;
                        } catch (Exception e4) {
                            resultPair = billingClient.createResult(BillingResponseCodes.ERROR, 52, "Got exception trying to get purchases try to reconnect", e4);
                            break;
                        }
                        // ERROR is the default result for every validation failure below. The
                        // secondary code tells which check failed: 54 for a null bundle, 23 for a
                        // non-zero response, 55 for missing keys, and 56, 57 or 58 for a null
                        // item, data or signature list.
                        BillingResponse billingResult = BillingResponseCodes.ERROR;
                        BillingResponse billingResult2;
                        int responseCode2;
                        if (purchases == null) {
                            BillingLogger.logWarning("BillingClient", "getPurchase() got null owned items list");
                            billingResult2 = billingResult;
                            responseCode2 = 54;
                        } else {
                            int responseCode = BillingLogger.getResponseCode("BillingClient", purchases);
                            String debugMessage = BillingLogger.getDebugMessage("BillingClient", purchases);
                            BillingResponseBuilder newBuilder = BillingResponse.newBuilder();
                            newBuilder.responseCode = responseCode;
                            newBuilder.debugMessage = debugMessage;
                            billingResult2 = newBuilder.build();
                            // A non-zero response code from the bundle keeps the parsed result and
                            // debug message, rather than ERROR, so the caller sees the service's
                            // own code.
                            if (responseCode != 0) {
                                BillingLogger.logWarning("BillingClient", "getPurchase() failed. Response code: " + responseCode);
                                responseCode2 = 23;
                            } else if (purchases.containsKey("INAPP_PURCHASE_ITEM_LIST") && purchases.containsKey("INAPP_PURCHASE_DATA_LIST") && purchases.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                                ArrayList stringArrayList = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                                ArrayList stringArrayList2 = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                                ArrayList signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                                if (stringArrayList == null) {
                                    BillingLogger.logWarning("BillingClient", "Bundle returned from getPurchase() contains null SKUs list.");
                                    billingResult2 = billingResult;
                                    responseCode2 = 56;
                                } else if (stringArrayList2 == null) {
                                    BillingLogger.logWarning("BillingClient", "Bundle returned from getPurchase() contains null purchases list.");
                                    billingResult2 = billingResult;
                                    responseCode2 = 57;
                                } else if (signatureList != null) {
                                    // OK is chosen only when all three keys are present and none
                                    // of the three lists is null.
                                    billingResult2 = BillingResponseCodes.OK;
                                    responseCode2 = 1;
                                } else {
                                    BillingLogger.logWarning("BillingClient", "Bundle returned from getPurchase() contains null signatures list.");
                                    billingResult2 = billingResult;
                                    responseCode2 = 58;
                                }
                            } else {
                                BillingLogger.logWarning("BillingClient", "Bundle returned from getPurchase() doesn't contain required fields.");
                                billingResult2 = billingResult;
                                responseCode2 = 55;
                            }
                        }
                        // The comparison is by reference against the shared OK constant, so any
                        // other result object ends the query with the "Purchase bundle invalid"
                        // message.
                        if (billingResult2 != BillingResponseCodes.OK) {
                            resultPair = billingClient.createResult(billingResult2, responseCode2, "Purchase bundle invalid", null);
                            break;
                        }
                        ArrayList stringArrayList3 = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList stringArrayList4 = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList stringArrayList5 = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        boolean missingToken = false;
                        // The data list's size drives the loop, and the same index is used to read
                        // the signature and item lists. Those lists must therefore be at least as
                        // long as the data list, or get throws IndexOutOfBoundsException.
                        for (int i4 = 0; i4 < stringArrayList4.size(); i4++) {
                            String str6 = (String) stringArrayList4.get(i4);
                            String signature = (String) stringArrayList5.get(i4);
                            BillingLogger.logDebug("BillingClient", "Sku is owned: ".concat(String.valueOf((String) stringArrayList3.get(i4))));
                            PurchaseRecord purchaseRecord;
                            try {
                                // A purchase whose JSON cannot be parsed aborts the whole query
                                // with code 51. Purchases already collected from earlier entries
                                // and pages are then not delivered.
                                purchaseRecord = new PurchaseRecord(str6, signature);
                                billingClient.pendingPurchases.isEmpty();
                            } catch (JSONException e7) {
                                resultPair = billingClient.createResult(BillingResponseCodes.ERROR, 51, "Got an exception trying to decode the purchase!", e7);
                                break queryLoop;
                            }
                            JSONObject jSONObject = purchaseRecord.json;
                            // The token is read from "token" and, if that key is absent, from
                            // "purchaseToken". A purchase with an empty token is still added; it
                            // is only flagged.
                            if (TextUtils.isEmpty(jSONObject.optString("token", jSONObject.optString("purchaseToken")))) {
                                BillingLogger.logWarning("BillingClient", "BUG: empty/null token!");
                                missingToken = true;
                            }
                            arrayList2.add(purchaseRecord);
                        }
                        // At most one missing-token event is logged per page, however many
                        // purchases on that page lack a token.
                        if (missingToken) {
                            billingClient.logEvent(26, 9, billingResult);
                        }
                        continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
                        BillingLogger.logDebug("BillingClient", "Continuation token: ".concat(String.valueOf(continuationToken)));
                        // An empty or missing continuation token ends paging with OK and every
                        // purchase accumulated across all pages. For example, two pages of 3 and 2
                        // purchases deliver 5 records.
                        if (TextUtils.isEmpty(continuationToken)) {
                            resultPair = new ResultPair(BillingResponseCodes.OK, arrayList2, (byte) 13, false);
                            break;
                        }
                    }
                    // Error results may carry no item list. In that case the callback gets the
                    // shared default list, so it never receives null.
                    ArrayList list = (ArrayList) resultPair.items;
                    if (list != null) {
                        purchasesCallback.onPurchasesResponse((BillingResponse) resultPair.result, list);
                    } else {
                        purchasesCallback.onPurchasesResponse((BillingResponse) resultPair.result, CollectionDefaults.LIST);
                    }
                    return null;
                }
                // This is reached only when in-app items are unsupported. The event is logged and
                // the callback gets a disconnected result with the default list.
                BillingResponse disconnected = BillingResponseCodes.SERVICE_DISCONNECTED;
                billingClient.logEvent(2, 9, disconnected);
                purchasesCallback.onPurchasesResponse(disconnected, CollectionDefaults.LIST);
                return null;
            case 3:
                AdIdCacheHolder adIdCacheHolder = (AdIdCacheHolder) this.first;
                // The cache is a WeakHashMap keyed by Context, so an entry can disappear once its
                // context is no longer strongly reachable.
                WeakHashMap map = (WeakHashMap) adIdCacheHolder.cache;
                Context adIdContext = (Context) this.second;
                AdIdCacheEntry cacheEntry = (AdIdCacheEntry) map.get(adIdContext);
                AdIdInfo adIdInfo;
                // An entry is reused while its timestamp plus the TTL flag is not yet past. For
                // example, a timestamp of 1000, a TTL of 500 and a current time of 1400 pass the
                // fetcher the cached info, while a current time of 1600 builds a fetcher without
                // it.
                if (cacheEntry != null && cacheEntry.timestamp + ((Long) CacheFlags.TTL_FLAG.getValue()).longValue() >= System.currentTimeMillis()) {
                    adIdInfo = new AdIdFetcher(adIdContext, cacheEntry.info).fetch();
                } else {
                    adIdInfo = new AdIdFetcher(adIdContext).fetch();
                }
                // After every fetch, a new entry replaces the old one for this context, whether or
                // not the cached info was used.
                map.put(adIdContext, new AdIdCacheEntry(adIdCacheHolder, adIdInfo));
                return adIdInfo;
            case 4:
                Context playServicesContext = (Context) this.second;
                Context appContext = (Context) this.first;
                SharedPreferences sharedPreferences;
                // fromLocalCache is set only on the local-cache path. Only on that path is a user agent
                // taken from WebSettings written back to preferences.
                int fromLocalCache = 0;
                // With no Play Services context, the app's own preferences file of the same name
                // is read instead, and only that path marks the result for caching.
                if (playServicesContext != null) {
                    AdLog.log("Attempting to read user agent from Google Play Services.");
                    sharedPreferences = playServicesContext.getSharedPreferences("admob_user_agent", Context.MODE_PRIVATE);
                } else {
                    AdLog.log("Attempting to read user agent from local cache.");
                    sharedPreferences = appContext.getSharedPreferences("admob_user_agent", Context.MODE_PRIVATE);
                    fromLocalCache = 1;
                }
                // A missing key yields an empty string, which sends the code to WebSettings. A
                // stored non-empty value is returned as is.
                String userAgent = sharedPreferences.getString("user_agent", "");
                if (TextUtils.isEmpty(userAgent)) {
                    AdLog.log("Reading user agent from WebSettings");
                    userAgent = WebSettings.getDefaultUserAgent(appContext);
                    if (fromLocalCache != 0) {
                        sharedPreferences.edit().putString("user_agent", userAgent).apply();
                        AdLog.log("Persisting user agent.");
                    }
                }
                return userAgent;
            case 5:
                // Calls the named method by reflection with the given context; the result must be
                // a String or the cast throws ClassCastException.
                return (String) ((ReflectiveCaller) this.first).callMethod((Context) this.second, "getAppInstanceId");
            case 6:
                AdRequestHandler adRequestHandler = (AdRequestHandler) this.first;
                AdRequestData adRequestData = (AdRequestData) this.second;
                // The completion flag and the ready state are both set before the request reaches
                // the sink, so code run by the sink already sees them as set.
                adRequestHandler.completed.set(Boolean.TRUE);
                adRequestData.setReady(true);
                adRequestHandler.responseSink.accept(adRequestData.getAdRequest());
                return null;
            case 7:
                AdLoadTask adLoadTask = (AdLoadTask) this.first;
                zzcch adResponseHolder = (zzcch) this.second;
                AdLoadCoordinator adLoader = (AdLoadCoordinator) adLoadTask.loader;
                AdFuture adFuture;
                // Only the first call on a coordinator starts the load: it stores the response
                // holder, starts the tracker, adds the listener and schedules the timeout. Later
                // calls reuse the same future, and the response holder passed to them is ignored.
                synchronized (adLoader.lock) {
                    if (adLoader.started) {
                        adFuture = adLoader.adFuture;
                    } else {
                        adLoader.started = true;
                        adLoader.response = adResponseHolder;
                        adLoader.tracker.start();
                        adFuture = adLoader.adFuture;
                        adFuture.addListener(new LoaderCallback(adLoader, (byte) 9), Defaults.EXECUTOR);
                        Timeouts.scheduleTimeout(adLoader.context, adFuture, adLoader.scheduler);
                    }
                }
                // Waits at most the AD_REQUEST_TIMEOUT flag value in seconds. A TimeoutException
                // or ExecutionException propagates out of call().
                return (AdResult) adFuture.future.get((long) ((Integer) FlagRegistry.INSTANCE.values.get(Keys.AD_REQUEST_TIMEOUT)).intValue(), TimeUnit.SECONDS);
            case 8:
                AdRequestTask adRequestTask = (AdRequestTask) this.first;
                zzcch adResponseHolder2 = (zzcch) this.second;
                // Unlike kind 7, this asks the coordinator to load with the given response holder
                // on every call, then waits with the same timeout flag.
                GameStateFuture load = ((AdLoadCoordinator) adRequestTask.loader).load(adResponseHolder2);
                return (AdResult) ((AdFuture) load).future.get((long) ((Integer) FlagRegistry.INSTANCE.values.get(Keys.AD_REQUEST_TIMEOUT)).intValue(), TimeUnit.SECONDS);
            case 9:
                AdFetchTask adFetchTask = (AdFetchTask) this.first;
                AdFetchRequest adFetchRequest = (AdFetchRequest) this.second;
                // Event 35 marks the start of the fetch and event 36 a successful response. A
                // failed fetch records no closing event here.
                adFetchTask.recordEvent(35);
                int httpCode = -1;
                try {
                    // Retries while the server answers with anything other than 200. For example,
                    // with MAX_RETRIES at 3 and three 500 responses, attempt 3 throws with code
                    // 500. With MAX_RETRIES at 0, it throws at once with code -1.
                    for (int attempt = 0; ; attempt++) {
                        if (attempt >= ((Integer) FlagRegistry.INSTANCE.values.get(Keys.MAX_RETRIES)).intValue()) {
                            throw new AdRequestException("Received HTTP error code from ad server:".concat(String.valueOf(httpCode)), 1);
                        }
                        Context fetchContext = adFetchTask.context;
                        String url = adFetchTask.config.url;
                        Binder.getCallingUid();
                        // A new request object is built for each attempt from the task's context
                        // and configured URL.
                        AdServerResponse response = new AdRequestInfo(fetchContext, url, null, (byte) 17).execute(adFetchRequest);
                        httpCode = response.code;
                        if (((Boolean) FlagRegistry.INSTANCE.values.get(Keys.LOG_RETRIES)).booleanValue()) {
                            adFetchTask.logger.log("fr", String.valueOf(attempt));
                        }
                        if (httpCode == 200) {
                            adFetchTask.recordEvent(36);
                            return response.body;
                        }
                    }
                } catch (Exception e) {
                    // This catch also receives the AdRequestException thrown for too many retries,
                    // so that exception is rewrapped with its own message. A null message becomes
                    // "Fetch failed.".
                    throw new AdRequestException(e.getMessage() == null ? "Fetch failed." : e.getMessage(), e);
                }
            case 10:
                ResponseHolder responseHolder = (ResponseHolder) this.first;
                PairHolder pairHolder = (PairHolder) this.second;
                // Combines the stored server response with the headers and status from the paired
                // metadata into one payload.
                return new AdPayload((AdServerResponse) responseHolder.value.get(), ((ResponseMeta) pairHolder.pair).headers, ((ResponseMeta) pairHolder.pair).status);
            case 11:
                AdSignalTask adSignalTask = (AdSignalTask) this.first;
                String adId = (String) this.second;
                AdSignalSource adSignalSource = adSignalTask.source;
                // Signal parameters are attached only when the signals flag is on and the filter
                // marks the id as either allowed or blocked. Any other id, or the flag being off,
                // passes null.
                if (((Boolean) FlagRegistry.INSTANCE.values.get(Keys.SIGNALS_ENABLED)).booleanValue() && (AppContext.INSTANCE.adFilter.isAllowedAd(adId) || AppContext.INSTANCE.adFilter.isBlockedAd(adId))) {
                    SignalData signalData = adSignalTask.signalTask.data;
                    String encodedSignal = null;
                    if (signalData != null) {
                        // URL-safe alphabet and no line breaks.
                        encodedSignal = Base64.encodeToString(signalData.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
                    }
                    Map params = new HashMap();
                    // With no signal data, an empty map is passed rather than null, which differs
                    // from the disabled path below.
                    if (encodedSignal != null) {
                        params.put((String) FlagRegistry.INSTANCE.values.get(Keys.SIGNAL_PARAM_NAME), encodedSignal);
                    }
                    return adSignalSource.collect(adId, params);
                }
                return adSignalSource.collect(adId, null);
            case 12:
                FileExecutor fileExecutor = (FileExecutor) this.first;
                Object value = this.second;
                // Locking on the executor serializes writes to the same target, so two tasks never
                // write the temporary file at once.
                synchronized (fileExecutor) {
                    File file = fileExecutor.target;
                    FileUtils2.ensureDirectory(file);
                    String parent = file.getParent();
                    String name = file.getName();
                    // Write to a temporary file first, then rename it over the target.
                    File tempFile = new File(parent, new StringBuilder(String.valueOf(name).length() + 5).append(name).append(".temp").toString());
                    try {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                            fileExecutor.writer.write(value, fileOutputStream);
                        }
                        // A failed rename is turned into an IOException, so the caller sees the
                        // same failure type as for a failed write.
                        if (!tempFile.renameTo(fileExecutor.target)) {
                            throw new IOException("Failed to rename file.");
                        }
                        return null;
                    } catch (IOException e) {
                        // On any IOException the temporary file is removed and the exception is
                        // rethrown. The rename is the only step that replaces the target.
                        tempFile.delete();
                        throw e;
                    }
                }
            case 13:
                ReflectionTask reflectionTask = (ReflectionTask) this.first;
                ReflectionRequest reflectionRequest = (ReflectionRequest) this.second;
                ClassLoader classLoader = reflectionTask.classLoader;
                byte[] key = reflectionTask.key;
                String encryptedClassName = reflectionRequest.name;
                String encryptedMethodName = reflectionRequest.descriptor;
                Class[] parameterTypes = reflectionRequest.parameterTypes;
                try {
                    // The class and method names are both decoded with the task's key as UTF-8.
                    // The class is then loaded through the task's class loader, and getMethod
                    // returns the public method with the given parameter types.
                    return classLoader.loadClass(new String(ReflectionDecoder.decrypt(encryptedClassName, key), ReflectionDecoder.UTF8_CHARSET)).getMethod(new String(ReflectionDecoder.decrypt(encryptedMethodName, key), ReflectionDecoder.UTF8_CHARSET), parameterTypes);
                } catch (ReflectionDecodeException | ClassNotFoundException | NoSuchMethodException | NullPointerException e) {
                    throw new IllegalStateException(e);
                }
            case 14:
                UserAgentTask userAgentTask = (UserAgentTask) this.first;
                Context providerContext = (Context) this.second;
                String id = "";
                ErrorReporter errorReporter = userAgentTask.errorReporter;
                AdIdProvider provider = userAgentTask.holder.getProvider();
                // Both failure paths return an empty string. Code 15004 means no provider was
                // found and 15006 means the provider returned a null id.
                if (provider == null) {
                    errorReporter.report(15004);
                } else {
                    String providerId = provider.getId(providerContext);
                    if (providerId != null) {
                        id = providerId;
                    } else {
                        errorReporter.report(15006);
                    }
                }
                return id;
            case 15:
                FetchTask fetchTask = (FetchTask) this.first;
                Context signalContext = (Context) this.second;
                Map signals = new HashMap();
                // The callback receives the map it fills, along with the task and context.
                FetchCallback fetchCallback = new FetchCallback(fetchTask, signals, signalContext, (byte) 16);
                fetchTask.clientHolder.request(20106, fetchCallback);
                // The map is encoded right after request returns and then cleared, so only entries
                // present at that moment appear in the returned string.
                String encodedSignals = fetchTask.getEncodedSignals(signals);
                signals.clear();
                return encodedSignals;
            case 16:
                return ((ConfigResolver) this.first).resolve((Context) this.second);
            default:
                // Reached for kind 17 and for any other kind outside 0 to 16, including negative
                // byte values.
                WebSettings webSettings = (WebSettings) this.first;
                // The database path is resolved inside the app's own database directory, using the
                // given context.
                String absolutePath = ((Context) this.second).getDatabasePath("com.google.android.gms.ads.db").getAbsolutePath();
                webSettings.setDatabasePath(absolutePath);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDisplayZoomControls(false);
                // Built-in zoom is on while the on-screen zoom controls are hidden, so pinch zoom
                // works without visible buttons.
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
                if (((Boolean) FlagRegistry.INSTANCE.values.get(Keys.TEXT_ZOOM)).booleanValue()) {
                    // Text zoom is pinned to 100 percent only when the flag is on. Otherwise the
                    // WebSettings value is left as it was.
                    webSettings.setTextZoom(100);
                }
                webSettings.setAllowContentAccess(false);
                // The result is always Boolean true once every setting has been applied; a failure
                // would instead throw out of call().
                return Boolean.valueOf(true);
        }
    }
}
