package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzt;

import de.peldatec.c64.android.AndroidC64;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * The library rest of ResourceContext (ads, media and recyclerview roles), kept out of the build;
 * its app role (kind 2, the activity's assets) is built in ResourceContext.java.
 */
/**
 * One object serving many callback roles: `type` picks the role and `delegate` holds that role's
 * object. Most methods cast `delegate` without checking, so calling a method that belongs to
 * another type throws ClassCastException.
 */
public class ResourceContext
  implements WebViewLoadListener, ChildLayoutAccessor, TimestampedCallback, ServiceConnectionCallbacks, EventHandler, OutcomeCallback, ValueProvider, ListenerAction, ServiceCallback
{
  public static ResourceContext instance;
  public final byte type;
  public Object delegate;
  
  /**
   * Kind 8 keeps an insertion-ordered entry map, 12 a 10-byte scratch buffer for ID3 peeking, and
   * 15 an event stack. Kind 9 leaves `delegate` null; any other kind gets a node provider chosen
   * by SDK level.
   */
  public ResourceContext(byte kind)
  {
    type = kind;
    switch (kind)
    {
    case 8:
      delegate = new LinkedHashMap();
      return;
    case 9:
      return;
    case 12:
      delegate = new ParsableBuffer(10);
      return;
    case 15:
      delegate = new ArrayDeque();
      return;
    default:
      if (Build.VERSION.SDK_INT >= 26) {
        delegate = new NodeProviderApi26(this);
      } else {
        delegate = new NodeProviderLegacy(this);
      }
      return;
    }
  }
  
  /**
   * Type 0 reuses the shared VendorIdStore, creating it on first use. This constructor takes no
   * lock itself; getInstance calls it while holding the class lock.
   */
  public ResourceContext(Context context)
  {
    type = 0;
    VendorIdStore store = VendorIdStore.instance;
    if (store == null)
    {
      store = new VendorIdStore(context);
      VendorIdStore.instance = store;
    }
    delegate = store;
    AdEnvironment.init(context);
  }
  
  /**
   * Type 20. Each remote property is read in its own try, so one RemoteException is logged and the
   * remaining reads still run.
   */
  public ResourceContext(NativeAdImage image)
  {
    type = 20;
    delegate = image;
    try
    {
      WrappedObject wrapper = image.getImageWrapper();
      if (wrapper != null)
      {
        Drawable drawable = (Drawable)AdRequestParams.unwrap(wrapper);
      }
    }
    catch (RemoteException exception)
    {
      AdLog.warn("", exception);
    }
    try
    {
      ((NativeAdImage)delegate).getUri();
    }
    catch (RemoteException exception)
    {
      AdLog.warn("", exception);
    }
    try
    {
      ((NativeAdImage)delegate).getScale();
    }
    catch (RemoteException exception)
    {
      AdLog.warn("", exception);
    }
    try
    {
      ((NativeAdImage)delegate).getWidth();
    }
    catch (RemoteException exception)
    {
      AdLog.warn("", exception);
    }
    try
    {
      ((NativeAdImage)delegate).getHeight();
    }
    catch (RemoteException exception)
    {
      AdLog.warn("", exception);
    }
    if (((Boolean)Settings.instance.flags.get(Keys.nativeImageFlag)).booleanValue())
    {
      try
      {
        ((NativeAdImage)delegate).getExtras();
      }
      catch (RemoteException exception) {
        // failures of this optional call are ignored
      }
    }
  }
  
  public ResourceContext(ServiceConnector connector, IInterface service, byte kind)
  {
    type = kind;
    delegate = service;
  }
  
  public ResourceContext(Object target, byte kind)
  {
    type = kind;
    delegate = target;
  }
  
  public ResourceContext(EngineReference reference)
  {
    type = 18;
    Objects.requireNonNull(reference);
    delegate = reference;
  }
  
  /**
   * Type 17. If the context cannot be unwrapped (null wrapper or RemoteException), no MediaView is
   * created or attached.
   */
  public ResourceContext(NativeMediaHost host)
  {
    type = 17;
    delegate = host;
    Context context;
    try
    {
      context = (Context)AdRequestParams.unwrap(host.getContextWrapper());
    }
    catch (NullPointerException|RemoteException exception)
    {
      AdLog.warn("", exception);
      context = null;
    }
    if (context != null)
    {
      MediaView mediaView = new MediaView(context);
      try
      {
        ((NativeMediaHost)delegate).setMediaView(new AdRequestParams(mediaView));
      }
      catch (RemoteException exception)
      {
        AdLog.warn("", exception);
      }
    }
  }
  
  /**
   * The class lock makes concurrent first calls share one type-0 instance.
   */
  public static final ResourceContext getInstance(Context context)
  {
    synchronized (ResourceContext.class)
    {
      ResourceContext current = instance;
      ResourceContext result = current;
      if (current == null)
      {
        result = new ResourceContext(context);
        instance = result;
      }
      return result;
    }
  }
  
  /**
   * Type 21 records success as status 1. Every other type reports completion with true. onError
   * mirrors this with -1 and false.
   */
  @Override
  public final void accept(Object value)
  {
    switch (type)
    {
    case 21:
      ((AtomicInteger)((StatusHolder)delegate).status).set(1);
      return;
    default:
    {
      Void result = (Void)value;
      ((PendingTask)delegate).callback.onComplete(true);
      return;
    }
    }
  }
  
  public NodeInfo getDefaultItem(int index)
  {
    return null;
  }
  
  public NodeInfo getItemAt(int index)
  {
    return null;
  }
  
  /**
   * For type 8 only. A missing key gets a new token, stored so that later calls return the same
   * token.
   */
  public final EntryToken getOrCreateEntry(EntryKey key)
  {
    LinkedHashMap entries = (LinkedHashMap)delegate;
    Object existing = entries.get(key);
    Object entry = existing;
    if (existing == null)
    {
      entry = new EntryToken(key);
      entries.put(key, entry);
    }
    return (EntryToken)entry;
  }
  
  /**
   * For type 12. Scans from the peek position, one byte at a time, for consecutive ID3 tags. Only
   * the first tag is decoded; later ones are skipped by length. Every exit resets the peek buffer
   * and advances past all tag bytes found, so the caller's next peek starts after the ID3 data.
   */
  public final TagMetadata peekId3Data(PeekableInput input, Key framePredicate, int maxSearchBytes)
    throws IOException
  {
    long streamLength = input.length;
    ParsableBuffer scratch = (ParsableBuffer)delegate;
    int peekedId3Bytes = 0;
    TagMetadata metadata = null;
    while (true)
    {
      int searchedBytes = 0;
      while (true)
      {
        int offset = searchedBytes % 10;
        int position;
        // The window is [offset, offset+10) in a 20-byte buffer. After 10 one-byte shifts, bytes
        // 10–18 move down to 0–8 and the new byte lands at 9, keeping the window contiguous.
        if (offset == 0)
        {
          if (searchedBytes != 0)
          {
            byte[] data = scratch.data;
            System.arraycopy(data, 10, data, 0, 9);
          }
          position = 0;
        }
        else
        {
          position = offset;
        }
        int readLength;
        if (searchedBytes == 0) {
          readLength = 10;
        } else {
          readLength = 1;
        }
        try
        {
          byte[] data = scratch.data;
          offset += 10;
          input.peekFully(data, offset - readLength, readLength, false);
        }
        catch (EOFException exception)
        {
          input.peekBufferPosition = 0;
          input.advancePeekPosition(peekedId3Bytes, false);
          return metadata;
        }
        scratch.setPosition(position);
        scratch.setLimit(offset);
        // Fewer than 3 readable bytes breaks the window invariant; the failure is reported and
        // null is returned without resetting the peek position.
        if (scratch.bytesLeft() < 3)
        {
          int scratchPosition = scratch.position;
          int scratchLimit = scratch.limit;
          int positionLength = String.valueOf(scratchPosition).length();
          int limitLength = String.valueOf(scratchLimit).length();
          Checks.reportFailure(StringHelper.appendTwoValues(new StringBuilder(positionLength + 17 + limitLength), "position=", scratchPosition, ", limit=", scratchLimit));
          return null;
        }
        int header = scratch.readUnsignedInt24();
        // Rewinds the 3-byte marker read so the window start is read again below.
        scratch.position -= 3;
        // 0x494433 is the "ID3" tag marker
        if (header == 4801587)
        {
          scratch.skipBytes(3);
          int majorVersion = scratch.readUnsignedByte();
          // Other versions are not treated as a tag, and the scan keeps sliding.
          if ((majorVersion >= 2) && (majorVersion <= 4))
          {
            scratch.setPosition(position);
            int tagStart = scratch.position;
            scratch.skipBytes(6);
            int framesLength = scratch.readSynchSafeInt();
            // The synch-safe size excludes the 10-byte header; framesLength 1000 gives tagLength
            // 1010.
            int tagLength = framesLength + 10;
            // -1 means the stream length is unknown, so no bound is applied.
            if ((streamLength != -1L) && (input.getPeekPosition() + framesLength > streamLength))
            {
              int tagLengthDigits = String.valueOf(tagLength).length();
              int streamLengthDigits = String.valueOf(streamLength).length();
              PermissionUtil.logWarning("Id3Peeker", new StringBuilder(tagLengthDigits + 59 + streamLengthDigits).append("Skipping ID3 tag with tagLength=").append(tagLength).append(" greater than input length=").append(streamLength).toString());
              input.peekBufferPosition = 0;
              input.advancePeekPosition(peekedId3Bytes, false);
              return metadata;
            }
            decode:
            {
              if (metadata == null)
              {
                byte[] tagData = new byte[tagLength];
                // The header bytes are already in the window; only the frames are peeked after
                // them.
                System.arraycopy(scratch.data, tagStart, tagData, 0, 10);
                input.peekFully(tagData, 10, framesLength, false);
                ArrayList frames = new ArrayList();
                ParsableBuffer tagBuffer = new ParsableBuffer(tagLength, tagData);
                Id3Header id3Header;
                parseHeader:
                {
                  if (tagBuffer.bytesLeft() < 10)
                  {
                    PermissionUtil.logWarning("Id3Decoder", "Data too short to be an ID3 tag");
                    id3Header = null;
                  }
                  else
                  {
                    int id3Marker = tagBuffer.readUnsignedInt24();
                    if (id3Marker != 4801587)
                    {
                      PermissionUtil.logWarning("Id3Decoder", "Unexpected first three bytes of ID3 tag header: 0x".concat(String.format("%06X", Integer.valueOf(id3Marker))));
                      id3Header = null;
                    }
                    else
                    {
                      int version = tagBuffer.readUnsignedByte();
                      if ((version >= 2) && (version <= 4))
                      {
                        tagBuffer.skipBytes(1);
                        int flags = tagBuffer.readUnsignedByte();
                        int framesSize = tagBuffer.readSynchSafeInt();
                        if (version == 2)
                        {
                          // Bit 0x40 in a version 2 header means compression, which has no defined
                          // scheme, so the tag is rejected.
                          if ((flags & 0x40) != 0)
                          {
                            PermissionUtil.logWarning("Id3Decoder", "Skipped ID3 tag with majorVersion=2 and undefined compression scheme");
                            id3Header = null;
                            break parseHeader;
                          }
                        }
                        else if (version == 3)
                        {
                          if ((flags & 0x40) != 0)
                          {
                            // In version 3 the extended header size excludes its own 4-byte field,
                            // so the frames shrink by size + 4.
                            int extendedHeaderSize = tagBuffer.readInt();
                            tagBuffer.skipBytes(extendedHeaderSize);
                            framesSize -= extendedHeaderSize + 4;
                          }
                        }
                        else if (version == 4)
                        {
                          if ((flags & 0x40) != 0)
                          {
                            // In version 4 the synch-safe size includes its own 4-byte field,
                            // which has already been read.
                            int extendedHeaderSize = tagBuffer.readSynchSafeInt();
                            tagBuffer.skipBytes(extendedHeaderSize - 4);
                            framesSize -= extendedHeaderSize;
                          }
                          // Bit 0x10 marks a 10-byte footer that is not frame data.
                          if ((flags & 0x10) != 0) {
                            framesSize -= 10;
                          }
                          version = 4;
                        }
                        // Tag-wide unsynchronization from flag 0x80 is applied only below version
                        // 4.
                        boolean unsynchronized = (version < 4) && ((flags & 0x80) != 0);
                        id3Header = new Id3Header(version, framesSize, unsynchronized);
                      }
                      else
                      {
                        int versionDigits = String.valueOf(version).length();
                        CodeUtil.appendAndWarn(new StringBuilder(versionDigits + 46), "Skipped ID3 tag with unsupported majorVersion=", version, "Id3Decoder");
                        id3Header = null;
                      }
                    }
                  }
                }
                if (id3Header != null)
                {
                  short tagVersion = id3Header.majorVersion;
                  int frameStart = tagBuffer.position;
                  int frameHeaderSize;
                  if (tagVersion == 2) {
                    frameHeaderSize = 6;
                  } else {
                    frameHeaderSize = 10;
                  }
                  boolean isUnsynchronized = id3Header.isUnsynchronized;
                  int tagFramesSize = id3Header.framesSize;
                  if (isUnsynchronized) {
                    // Removing unsynchronization shortens the data, so the limit must use the
                    // returned size.
                    tagFramesSize = MediaUtil.removeUnsynchronization(tagFramesSize, tagBuffer);
                  }
                  tagBuffer.setLimit(frameStart + tagFramesSize);
                  boolean unsignedFrameSizes;
                  // If the frames fail to validate, version 4 tags get one retry with the
                  // alternate size reading (flag true). That flag is then passed to every
                  // decodeFrame call.
                  if (!MediaUtil.validateFrames(tagBuffer, tagVersion, frameHeaderSize, false))
                  {
                    if ((tagVersion != 4) || (!MediaUtil.validateFrames(tagBuffer, 4, frameHeaderSize, true)))
                    {
                      int tagVersionDigits = String.valueOf(tagVersion).length();
                      CodeUtil.appendAndWarn(new StringBuilder(tagVersionDigits + 45), "Failed to validate ID3 tag with majorVersion=", tagVersion, "Id3Decoder");
                      metadata = null;
                      break decode;
                    }
                    unsignedFrameSizes = true;
                  }
                  else
                  {
                    unsignedFrameSizes = false;
                  }
                  // Stops once a full frame header no longer fits. Null results from decodeFrame
                  // are dropped.
                  while (tagBuffer.bytesLeft() >= frameHeaderSize)
                  {
                    Id3Frame frame = MediaUtil.decodeFrame(tagVersion, tagBuffer, unsignedFrameSizes, framePredicate);
                    if (frame != null) {
                      frames.add(frame);
                    }
                  }
                  metadata = new TagMetadata(frames);
                }
                else
                {
                  metadata = null;
                }
              }
              else
              {
                // A later tag is not decoded; its frames are only skipped in the peek.
                input.advancePeekPosition(framesLength, false);
              }
            }
            // Counts the header as well, so the final advance skips whole tags.
            peekedId3Bytes += tagLength;
            // Restarts with a fresh 10-byte read at the next tag.
            break;
          }
        }
        else if (MediaUtil.getFrameSize(scratch.readHeaderInt()) != -1)
        {
          input.peekBufferPosition = 0;
          input.advancePeekPosition(peekedId3Bytes, false);
          return metadata;
        }
        if (searchedBytes == 0) {
          scratch.ensureCapacity(20);
        }
        // maxSearchBytes caps the one-byte shifts; with 0 only the first 10 bytes are checked.
        if (++searchedBytes > maxSearchBytes)
        {
          input.peekBufferPosition = 0;
          input.advancePeekPosition(peekedId3Bytes, false);
          return metadata;
        }
      }
    }
  }
  
  public boolean performAccessibilityAction(int virtualViewId, int action, Bundle arguments)
  {
    return false;
  }
  
  /**
   * For type 15. An empty stack throws the exception from EMPTY_STACK instead of returning null.
   */
  public final TimedEvent peekEvent()
  {
    return (TimedEvent)Optional.ofNullable((TimedEvent)((ArrayDeque)delegate).peek()).orElseThrow(EventSuppliers.EMPTY_STACK);
  }
  
  /**
   * Pushes to the front, so peekEvent returns the newest event. A full stack throws
   * EventStackFullException, and any throwable is rethrown unwrapped.
   */
  public final void pushEvent(long first, long second, long third)
  {
    try
    {
      int[] parts = { 1857962504, 67802545, 822753858, 1178641841, 1658857550, -1514359837, 393474692, 1520223205, 452867621 };
      int part0 = parts[0];
      int part1 = parts[1];
      int part2 = parts[2];
      int part3 = parts[3];
      int part4 = parts[4];
      int part5 = parts[5];
      int part6 = parts[6];
      int part7 = parts[7];
      // maximum number of queued events
      int limitBase = CodeUtil.combine(~part0 & part1 | part2, part0 & part3 | part4, part5, part6);
      int limitMask = part7 % 452867621;
      TimedEvent event = new TimedEvent(first, second, third);
      ArrayDeque events = (ArrayDeque)delegate;
      if (events.size() >= (limitBase ^ limitMask)) {
        throw new EventStackFullException();
      }
      events.push(event);
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }
  
  public final EntryToken removeEntry(EntryKey key)
  {
    // Throws NullPointerException for a null key before the map is touched.
    key.getClass();
    return (EntryToken)((LinkedHashMap)delegate).remove(key);
  }
  
  /**
   * Matches are collected first and removed afterwards, so the map is not changed while its entry
   * set is being iterated. The returned values keep insertion order.
   */
  public final List removeEntriesForKey(String name)
  {
    name.getClass();
    LinkedHashMap entries = (LinkedHashMap)delegate;
    LinkedHashMap matches = new LinkedHashMap();
    Set entrySet = entries.entrySet();
    Iterator entryIterator = entrySet.iterator();
    while (entryIterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)entryIterator.next();
      if (PermissionUtil.areEqual(((EntryKey)entry.getKey()).name, name)) {
        matches.put(entry.getKey(), entry.getValue());
      }
    }
    Iterator keyIterator = matches.keySet().iterator();
    while (keyIterator.hasNext()) {
      entries.remove((EntryKey)keyIterator.next());
    }
    return CollectionUtil.toList(matches.values());
  }
  
  public void onPageScrollStateChanged(int state) {}
  
  public void onPageScrolled(int position, float offset) {}
  
  public void onPageSelected(int position) {}
  
  @Override
  public final void onError(Throwable throwable)
  {
    switch (type)
    {
    case 21:
      ((AtomicInteger)((StatusHolder)delegate).status).set(-1);
      return;
    default:
      ((PendingTask)delegate).callback.onComplete(false);
      return;
    }
  }
  
  /**
   * A null client leaves the service unchanged. A dead service disconnects. Waiters are always
   * woken, so they must check `service` again.
   */
  @Override
  public final void refreshService()
  {
    AdServiceState state = (AdServiceState)delegate;
    synchronized (state.lock)
    {
      try
      {
        BaseServiceClient client = (CacheServiceClient)state.client;
        if (client != null) {
          state.service = (CacheService)client.getService();
        }
      }
      catch (DeadObjectException exception)
      {
        int level = AdLog.level;
        AdLog.warn("Unable to obtain a cache service instance.", exception);
        ((AdServiceState)delegate).disconnect();
      }
      ((AdServiceState)delegate).lock.notifyAll();
    }
  }
  
  /**
   * The one-way transaction with code 1 does not wait for a reply.
   */
  public final void dispatchEvent(AdServiceState event)
  {
    String payload = event.serialize();
    String message = "Dispatching AFMA event on publisher webview: ".concat(payload);
    int level = AdLog.level;
    AdLog.info(message);
    RemoteProxy target = (AfmaEventTarget)delegate;
    Parcel parcel = target.obtainData();
    parcel.writeString(payload);
    target.transactOneway(parcel, 1);
  }
  
  @Override
  public final void dispatchResult(Object listener)
  {
    switch (type)
    {
    // Type 18 releases the engine without using the listener.
    case 18:
    {
      EngineSession session = (EngineSession)listener;
      AdLog.debug("Releasing engine reference.");
      ((EngineReference)delegate).engine.release();
      return;
    }
    case 24:
      ((ErrorInfoListener)listener).onError((zze)delegate);
      return;
    case 25:
      ((ResponseListener)listener).onResponse((zzt)delegate);
      return;
    case 26:
      ((ConfigListener)listener).onConfig((AdConfig)delegate);
      return;
    // Types 24–26 and the default hand `delegate` to their listener type.
    default:
      ((StateListener)listener).onState((AdState)delegate);
      return;
    }
  }
  
  @Override
  public final void onReceivedError(String description, int errorCode, String failingUrl, boolean succeeded)
  {
    ImageLoadCallback callback = (ImageLoadCallback)delegate;
    // A true `succeeded` reports a load even through this error callback.
    if (succeeded)
    {
      callback.onLoaded();
      return;
    }
    int capacity = String.valueOf(errorCode).length() + 58 + String.valueOf(description).length() + 15 + String.valueOf(failingUrl).length();
    String message = StringHelper.appendPair(new StringBuilder(capacity).append("Image Web View failed to load. Error code: ").append(errorCode).append(", Description: ").append(description), ", Failing URL: ", failingUrl);
    callback.onFailed(new AdRequestException(message, 1));
  }
  
  /**
   * Clears the service and wakes waiters; `cause` is not used.
   */
  @Override
  public final void resetService(int cause)
  {
    AdServiceState state = (AdServiceState)delegate;
    synchronized (state.lock)
    {
      state.service = null;
      state.lock.notifyAll();
    }
  }
  
  /**
   * Returns the bottom content edge, height minus bottom padding, not a count.
   */
  @Override
  public final int getChildCount()
  {
    LayoutManagerHelper layoutManager = (LayoutManagerHelper)delegate;
    return layoutManager.height - layoutManager.getPaddingBottom();
  }
  
  @Override
  public final int getDecoratedEnd(View view)
  {
    ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
    // The end edge includes the decoration inset and the bottom margin.
    return view.getBottom() + ((RecyclerView.LayoutParams)view.getLayoutParams()).mDecorInsets.bottom + layoutParams.bottomMargin;
  }
  
  @Override
  public final int getDecoratedStart(View view)
  {
    ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
    // The start edge includes the decoration inset and the top margin.
    return view.getTop() - ((RecyclerView.LayoutParams)view.getLayoutParams()).mDecorInsets.top - layoutParams.topMargin;
  }
  
  @Override
  public final View getChildAt(int index)
  {
    return ((LayoutManagerHelper)delegate).getChildAt(index);
  }
  
  @Override
  public final int getParentStart()
  {
    return ((LayoutManagerHelper)delegate).getPaddingTop();
  }
  
  @Override
  public final void consume(long timeUs, ParsableBuffer buffer)
  {
    byte kind = type;
    Object target = delegate;
    switch (kind)
    {
    // Type 13 writes caption data to the reader's outputs; other types use the SampleOutput array
    // held in SharedHolder.
    case 13:
      SeiUtil.consumeCcData(timeUs, buffer, ((CaptionReader)target).outputs);
      return;
    default:
      SeiUtil.consume(timeUs, buffer, (SampleOutput[])((SharedHolder)target).value);
      return;
    }
  }
  
  @Override
  public final Object get()
  {
    // Each call builds a new SharedHolder.
    Context context = (Context)((ValueHolder)delegate).value;
    ComponentFactory factory = new ComponentFactory();
    Key key = new Key();
    return new SharedHolder(context, factory, key);
  }
  
  public final void clearVendorIds()
  {
    // Takes the same class lock as getInstance.
    synchronized (ResourceContext.class)
    {
      VendorIdStore store = (VendorIdStore)delegate;
      store.remove("vendor_scoped_gpid_v2_id");
      store.remove("vendor_scoped_gpid_v2_creation_time");
    }
  }
  
  @Override
  public final void onEvent(AdEvent event)
  {
    try
    {
      ((EventService)delegate).send(event.getPayload());
    }
    catch (RemoteException exception)
    {
      AdLog.warn("", exception);
    }
  }
  
  public final void reportNativeObjectNotCreated(long timestamp)
  {
    // Sent as a "creation" event through dispatchEvent.
    AdServiceState event = new AdServiceState("creation");
    event.timestamp = timestamp;
    event.eventName = "nativeObjectNotCreated";
    dispatchEvent(event);
  }
  
  // Rethrows any throwable without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }
}
