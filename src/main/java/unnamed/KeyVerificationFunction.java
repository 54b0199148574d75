/*
 * Applies one of two checks, chosen by mode. Mode 0 takes a Registry and fetches a key response
 * for its key id and revision. It turns that response into either a VerificationResult carrying
 * the new key info, payload and signature, or a failure result with a numeric code, and logs an
 * event for most outcomes. Any other mode takes a KeyType and checks it against KeyTypeSupport.
 * All services come from helper.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.gms.internal.ads.zzgbm;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public final class KeyVerificationFunction implements Function2 {
    public final byte mode;
    public final VerificationHelper helper;

    public KeyVerificationFunction(VerificationHelper helper, byte mode) {
        this.mode = mode;
        this.helper = helper;
    }

    @Override
    public final Object apply(Object obj) {
        // Only the status-4 path below sets this; on every other path it stays false.
        boolean verified = false;
        switch (mode) {
            case 0: {
                Registry registry = (Registry) obj;
                ValueSupplier supplier = helper.typeProvider;
                String keyId = registry.getKeyInfo().getId();
                String keyRevision = registry.getKeyInfo().getRevision();
                EventLogger logger = helper.eventLogger;
                EventSpan span = logger.startSpan(15203);
                zzgbm response;
                // The span ends exactly once on both paths. On a throw it records the error, ends
                // in finally and rethrows; on success it ends after the status is read.
                try {
                    span.begin();
                    response = KeyFetcher.fetch(helper.context, (KeyType) supplier.create(), keyId, keyRevision, helper.executor);
                } catch (Throwable e) {
                    try {
                        span.fail(e);
                        throw e;
                    } finally {
                        span.end();
                    }
                }
                int status = response.v;
                span.end();
                int resultStatus = 2;
                VerificationResult result;
                // Status 2 from the fetch is a failure with code 4, returned before the body is
                // looked at.
                if (status == 2) {
                    logger.logEvent(15208);
                    result = VerificationHelper.failure(4);
                } else {
                    byte[] bytes = response.u;
                    // A null or empty body yields failure 8 after logging 5010.
                    if (bytes != null && bytes.length != 0) {
                        KeyResponse parsed;
                        // A malformed body gives failure 9 and a NullPointerException during
                        // parsing gives failure 10; both return at once.
                        try {
                            parsed = KeyResponse.parseFrom(bytes, ParseRegistry.empty());
                        } catch (InvalidMessageException e) {
                            logger.logError(15205, e);
                            return VerificationHelper.failure(9);
                        } catch (NullPointerException e) {
                            logger.logEvent(15210);
                            return VerificationHelper.failure(10);
                        }
                        // Id, revision and signature must all be non-empty; otherwise 15207 is
                        // logged and the result is failure 11.
                        if (!parsed.getKeyInfo().getId().isEmpty() && !parsed.getKeyInfo().getRevision().isEmpty()
                                && parsed.getSignature().toBytes().length != 0) {
                            // The response is accepted only when it differs from what the registry
                            // already holds: the registry is the default one, or its id or
                            // revision differs. A response that matches the current id and
                            // revision logs 15209 and ends as failure 11.
                            if (registry.equals(Registry.getDefaultInstance())
                                    || !TextUtils.equals(registry.getKeyInfo().getId(), parsed.getKeyInfo().getId())
                                    || !TextUtils.equals(registry.getKeyInfo().getRevision(), parsed.getKeyInfo().getRevision())) {
                                // Only status 4 needs the payload checked. The payload is written
                                // to storage.file and passed to Resolver.verify, and the file is
                                // deleted whether or not verification succeeded.
                                if (status == 4) {
                                    // store the payload and check it before accepting it
                                    StorageBundle storage = helper.keyStorage;
                                    byte[] payload = parsed.getPayload().toBytes();
                                    File file = storage.file;
                                    try {
                                        FileUtils2.prepareFile(file);
                                        FileUtils2.writeBytes(file, payload);
                                        storage.settings.getClass();
                                        verified = Resolver.verify(file);
                                    } catch (GeneralSecurityException | IOException e) {
                                        storage.reporter.logError(2027, e);
                                    }
                                    try {
                                        file.delete();
                                    } catch (SecurityException ignored) {
                                    }
                                    if (!verified) {
                                        logger.logEvent(15206);
                                        return VerificationHelper.failure(12);
                                    }
                                    status = 4;
                                }
                                VerificationResultBuilder builder = VerificationResult.newBuilder();
                                // The fetch status maps to the result status: 3 keeps the default
                                // 2, 4 becomes 3, 6 becomes 5, and any other value becomes 1; for
                                // example, status 6 gives 5.
                                if (status != 2) {
                                    if (status != 3) {
                                        resultStatus = status != 4 ? status != 6 ? 1 : 5 : 3;
                                    }
                                } else {
                                    resultStatus = 4;
                                }
                                builder.setStatus(resultStatus);
                                // The new Registry takes the parsed key info but its key type
                                // comes from supplier.create(), not from the response.
                                LiteMessageBase registryBuilder = Registry.newBuilder();
                                KeyInfo keyInfo = parsed.getKeyInfo();
                                registryBuilder.ensureMutable();
                                ((Registry) registryBuilder.message).setKeyInfo(keyInfo);
                                KeyType keyType = (KeyType) supplier.create();
                                registryBuilder.ensureMutable();
                                ((Registry) registryBuilder.message).setKeyType(keyType);
                                Registry updatedRegistry = (Registry) registryBuilder.buildResult();
                                builder.ensureMutable();
                                ((VerificationResult) builder.message).setRegistry(updatedRegistry);
                                ByteBlock payloadBlock = parsed.getPayload();
                                builder.ensureMutable();
                                ((VerificationResult) builder.message).setPayload(payloadBlock);
                                ByteBlock signature = parsed.getSignature();
                                builder.ensureMutable();
                                ((VerificationResult) builder.message).setSignature(signature);
                                return (VerificationResult) builder.buildResult();
                            }
                            logger.logEvent(15209);
                        } else {
                            logger.logEvent(15207);
                        }
                        result = VerificationHelper.failure(11);
                    } else {
                        logger.logEvent(5010);
                        result = VerificationHelper.failure(8);
                    }
                }
                return result;
            }
            default: {
                // Any mode other than 0 ends here: a supported key type returns Integer 0, and any
                // other is logged by name with 15204 before UnsupportedKeyTypeException is thrown.
                KeyType keyType = (KeyType) obj;
                if (KeyTypeSupport.isSupported(keyType)) {
                    return new Integer(0);
                }
                helper.eventLogger.logEventWithDetail(keyType.name(), 15204);
                throw new UnsupportedKeyTypeException();
            }
        }
    }
}
