/*
 * Routes several unrelated callback roles through one object that holds a role-specific target and
 * a kind byte: clearing or rescheduling stored transport events, creating a database open helper,
 * handling a drag-handle click, refreshing a tooltip, posting an upload batch over HTTP,
 * committing IME content and tracking window insets. Both fields are fixed at construction, and no
 * other state is kept between calls. Only execute reads the kind byte. Every other method depends
 * solely on the runtime type of the target.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.internal.CheckableImageButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The library roles of the merged class BackendDispatcher (datatransport, Room, material and
 * androidx code), kept out of the build; the app role, EmulatorActivity's activity result, stands
 * in EmulatorResultCallback.java.
 * One object serves several callback interfaces; each method casts target to the single type it
 * expects, so a dispatcher built for one role fails with ClassCastException in the others.
 */
public final class BackendDispatcherLibraryPart implements GuardedTask, OpenHelperFactory, ViewCommand, WindowInsetsListener, Notifier {
    /**
     * Selects the branch in execute: 9 clears dropped events and any other value reschedules
     * stored contexts; the other methods never read it.
     */
    public final byte kind;
    public final Object target;

    public BackendDispatcherLibraryPart(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object execute() {
        // Kind 9 clears the dropped-event table and stamps the upload time; every other kind reads
        // the stored transport contexts and reschedules them.
        switch (this.kind) {
            case 9: {
                // The helper's clock supplies the millisecond value written into the global state
                // row, read once inside the transaction.
                DatabaseHelper databaseHelper = (DatabaseHelper) ((DatabaseHolder) this.target).helper;
                SQLiteDatabase database = databaseHelper.getDatabase();
                // Both statements share one transaction, so the delete and the timestamp update
                // are applied together or not at all.
                database.beginTransaction();
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The time is concatenated into the SQL text as a plain number rather than
                    // bound as a parameter.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + databaseHelper.clock.getTime()).execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
            default: {
                // In this branch the target is a LiteState whose store is the database helper and
                // whose scheduler receives each context.
                LiteState liteState = (LiteState) this.target;
                DatabaseHelper databaseHelper = (DatabaseHelper) liteState.store;
                SQLiteDatabase database = databaseHelper.getDatabase();
                database.beginTransaction();
                // Declared outside the try so the list built inside the transaction is still
                // reachable after endTransaction.
                ArrayList contexts;
                try {
                    // The join keeps only contexts with at least one stored event, and distinct
                    // lists each such context once.
                    Cursor cursor = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                    try {
                        contexts = new ArrayList();
                        while (cursor.moveToNext()) {
                            LogEventBuilder builder = EventContext.builder();
                            builder.setBackendName(cursor.getString(1));
                            // The stored integer priority is mapped back to its enum form through
                            // PriorityMapper.fromValue.
                            builder.priority = PriorityMapper.fromValue(cursor.getInt(2));
                            String extras = cursor.getString(3);
                            // Extras are stored as Base64 text with default flags; a null column
                            // stays null rather than becoming an empty array.
                            builder.extras = extras == null ? null : Base64.decode(extras, 0);
                            contexts.add(builder.build());
                        }
                    } finally {
                        // The cursor is closed before the transaction ends, even when building a
                        // context throws.
                        cursor.close();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // Each stored context is scheduled once the transaction has ended.
                int size = contexts.size();
                int i = 0;
                // An index loop over the collected list; when no context has events, nothing is
                // scheduled and null is still returned.
                while (i < size) {
                    Object context = contexts.get(i);
                    i++;
                    ((RequestSender) liteState.scheduler).schedule((EventContext) context, 1, false);
                }
                return null;
            }
        }
    }

    @Override
    public final OpenHelper create(OpenHelperConfig config) {
        // For this role the target is the Context under which the helper is created.
        Context context = (Context) this.target;
        String name = (String) config.name;
        AlertDialogBuilder alertDialogBuilder = (AlertDialogBuilder) config.callback;
        // getClass() on the callback throws NullPointerException when the configuration has no
        // callback, before the name is checked.
        alertDialogBuilder.getClass();
        // A null or empty name is rejected; if fail returns, the caller gets null instead of a
        // helper.
        if (name == null || name.length() == 0) {
            ErrorReporter2.fail("Must set a non-null database name to a configuration that uses the no backup directory.");
            return null;
        }
        return new DatabaseOpenHelper(context, name, alertDialogBuilder, true, true);
    }

    @Override
    public final boolean perform(View view) {
        BottomSheetDragHandleView bottomSheetDragHandleView = (BottomSheetDragHandleView) this.target;
        // Without w the click is not consumed; a state of -1 leaves the sheet as it is but still
        // counts as handled.
        if (bottomSheetDragHandleView.w != null) {
            int state = bottomSheetDragHandleView.c();
            if (state != -1) {
                bottomSheetDragHandleView.w.I(state);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void notifyChange() {
        // Reapplies the button's current content description as its tooltip, so the tooltip
        // follows any change to the description.
        CheckableImageButton checkableImageButton = ((IconButtonHolder) this.target).iconButton;
        ViewTooltips.setTooltip(checkableImageButton, checkableImageButton.getContentDescription());
    }

    /**
     * request.first is the target URL, second the batch to encode and third the optional API key;
     * the result carries the status code, a redirect URL or null, and the server's requested wait
     * in milliseconds.
     */
    public final BackendResponse postPayload(RequestSender request) throws IOException {
        CctBackend backend = (CctBackend) this.target;
        URL url = (URL) request.first;
        String tag = TransportLog.tag("CctTransportBackend");
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        // The connection is opened outside the try below, so a failure here propagates as
        // IOException rather than becoming a 500 or 400 result.
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Connect timeout is 30 s and read timeout 130 s.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(130000);
        httpURLConnection.setDoOutput(true);
        // Redirects stay off, so 301, 302 and 307 reach the status check below and the caller
        // decides.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        // The body is gzip-compressed JSON, matching this header; the server may answer gzip too.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.third;
        // The API key header is sent only when one is supplied.
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Only failures while sending the body are mapped to 500/400; reading the response may throw.
        try {
            OutputStream outputStream = httpURLConnection.getOutputStream();
            try {
                // The gzip stream must close before the connection stream so the gzip trailer is
                // written before the response is read.
                GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream);
                try {
                    BatchedRequest payload = (BatchedRequest) request.second;
                    // The encoder configuration is taken from the backend's encoder box and
                    // supplies the object encoders, value encoders, fallback and null handling for
                    // the JSON writer.
                    FutureBox futureBox = backend.encoder;
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipStream));
                    EncoderConfig config = (EncoderConfig) futureBox.value;
                    JsonEncodingContext context = new JsonEncodingContext(bufferedWriter, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
                    // add writes the whole batch as JSON and finish completes the document before
                    // the flush.
                    context.add(payload);
                    context.finish();
                    // Flushing pushes the buffered JSON into the gzip stream before it is closed.
                    context.writer.flush();
                } catch (Throwable th) {
                    try {
                        gzipStream.close();
                    } catch (Throwable suppressed) {
                        th.addSuppressed(suppressed);
                    }
                    throw th;
                }
                gzipStream.close();
            } catch (Throwable th) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable suppressed) {
                        th.addSuppressed(suppressed);
                    }
                }
                throw th;
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (ConnectException | UnknownHostException e) {
            TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new BackendResponse(500, null, 0L);
        } catch (EncodeFailure | IOException e) {
            TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new BackendResponse(400, null, 0L);
        }
        // Reading the status happens outside the try, so an IOException here propagates to the
        // caller.
        int responseCode = httpURLConnection.getResponseCode();
        Integer code = responseCode;
        String statusTag = TransportLog.tag("CctTransportBackend");
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", code));
        }
        TransportLog.debug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // Any status other than 200 or a redirect returns at once with no wait time.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new BackendResponse(responseCode, null, 0L);
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            BackendResponse response;
            try {
                // The body is decompressed only when the server labels it gzip.
                InputStream bodyStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    // Only the next-request wait time is kept from the parsed body.
                    response = new BackendResponse(responseCode, null, UploadResponse.parse(new BufferedReader(new InputStreamReader(bodyStream))).nextRequestWaitMillis);
                } catch (Throwable th) {
                    if (bodyStream != null) {
                        try {
                            bodyStream.close();
                        } catch (Throwable suppressed) {
                            th.addSuppressed(suppressed);
                        }
                    }
                    throw th;
                }
                if (bodyStream != null) {
                    bodyStream.close();
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable suppressed) {
                        th.addSuppressed(suppressed);
                    }
                }
                throw th;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return response;
        }
        // Redirects are not followed automatically; the target is handed back to the caller.
        String headerField = httpURLConnection.getHeaderField("Location");
        // A redirect without a Location header makes new URL throw MalformedURLException.
        return new BackendResponse(responseCode, new URL(headerField), 0L);
    }

    /**
     * Returns whether the view took the whole content; false also covers a failed permission
     * request.
     */
    public final boolean commitInputContent(InputContent inputContent, int flags, Bundle bundle) {
        AppCompatEditText appCompatEditText = (AppCompatEditText) this.target;
        // On API 25+ with flag bit 1 set, permission is requested first, and a failure rejects the
        // content.
        if (Build.VERSION.SDK_INT >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentImpl) inputContent.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((InputContentImpl) inputContent.impl).getInputContentInfo();
            // The incoming bundle is copied, so the caller's bundle never gains the content-info
            // entry.
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        InputContentImpl contentImpl = (InputContentImpl) inputContent.impl;
        // The clip holds the content description and a single item carrying the content URI.
        ClipData clipData = new ClipData(contentImpl.getDescription(), new ClipData.Item(contentImpl.getContentUri()));
        ContentInfoBuilder builder;
        // Both builders use source 2; only the builder class depends on the API level.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new PlatformContentInfoBuilder(clipData, 2);
        } else {
            CompatContentInfoBuilder compatBuilder = new CompatContentInfoBuilder();
            compatBuilder.clip = clipData;
            compatBuilder.source = 2;
            builder = compatBuilder;
        }
        builder.setLinkUri(contentImpl.getLinkUri());
        // When the permission branch was skipped, this is the caller's own bundle or null, passed
        // on unchanged.
        builder.setExtras(bundle);
        // True only when the view consumes all content, that is when no remainder comes back.
        return ViewSupport.receiveContent(appCompatEditText, builder.build()) == null;
    }

    @Override
    public final WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        // For this role the target tracks the last applied insets and the entries that depend on
        // them.
        InsetsTracker tracker = (InsetsTracker) this.target;
        ArrayList entries = tracker.entries;
        WindowInsetsImpl impl = insets.impl;
        // Each side takes the larger of the two inset types, for current and for
        // visibility-ignoring insets alike.
        InsetValues current = InsetValues.max(impl.getInsets(519), impl.getInsets(64));
        InsetValues stable = InsetValues.max(impl.getInsetsIgnoringVisibility(519), impl.getInsetsIgnoringVisibility(64));
        // The tracker updates and its entries are visited only when either inset set changed.
        if (!current.equals(tracker.insets) || !stable.equals(tracker.stableInsets)) {
            tracker.insets = current;
            tracker.stableInsets = stable;
            for (int size = entries.size() - 1; size >= 0; size--) {
                ArrayList views = ((InsetsEntry) entries.get(size)).views;
                int last = views.size() - 1;
                if (last >= 0) {
                    throw MethodCodes.failAt(last, views);
                }
            }
        }
        // The insets are returned unchanged, so this listener never consumes them.
        return insets;
    }
}
