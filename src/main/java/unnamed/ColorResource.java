/*
 * Serves as one of several unrelated objects, chosen by the constructor or kind that built it,
 * with all state in the untyped fields first, second and counter. Roles include a complex color (a
 * Shader or ColorStateList that fromXml parses from selector or gradient XML), a decoder that XORs
 * bytes with 8-byte blocks filled by AlertDialogBuilder, a packet timestamp seeker over a
 * ParsableBuffer, an access-ordered map, a growable key/value array that builds a Response, a
 * byte-array pool capped at 4096 bytes and a request queue capped at 10. Each method casts the
 * fields to its own role's types, so callers must stay within one role.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorResource implements Extractor, ByteTransform {
   /**
    * Ordering that recycle keeps the pool's second list in, so Collections.binarySearch can find
    * each insertion point; takeBuffer scans the list in this same order.
    */
   public static final BufferComparator COMPARATOR = new BufferComparator((byte) 23);
   /**
    * first, second and counter change meaning by role; a method cast for another role throws
    * ClassCastException whenever the field holds a non-null object of a different type. counter
    * serves as a cached block index, a pair count, a pooled byte total, a sequence source or a
    * default color, depending on role.
    */
   public Object first;
   public Object second;
   public int counter;

   /**
    * Sets up a role by kind: 2 gives the HashMap and queue that get uses, 5 gives a lock object
    * and LinkedList for enqueue and removeDuplicate, 9 gives an 8-slot pair array for put, and any
    * other value gives the two ArrayLists of the byte pool used by recycle and takeBuffer.
    */
   private void initByKind(byte kind) {
      switch (kind) {
         case 2:
            counter = 0;
            first = new HashMap();
            second = new LinkedBlockingQueue();
            break;
         case 5:
            first = new Object();
            second = new LinkedList();
            break;
         case 9:
            initArray(4);
            break;
         default:
            first = new ArrayList();
            second = new ArrayList(64);
            counter = 0;
      }
   }

   /**
    * Allocates room for size key/value pairs at two slots each, so initArray(4) gives 8 slots;
    * counter counts stored pairs, not slots.
    */
   private void initArray(int size) {
      first = new Object[size << 1];
      counter = 0;
   }

   public ColorResource(byte kind) {
      this.initByKind(kind);
   }

   public ColorResource(int counter, String name, ArrayList first, ArrayList list) {
      this.counter = counter;
      this.second = name;
      this.first = first;
   }

   /**
    * counter starts at -1, which no block index from decodeByte can equal since index >>> 3 is
    * never negative, so the first decodeByte call always fills the 8-byte block in first.
    */
   public ColorResource(AlertDialogBuilder source) {
      this.counter = -1;
      this.first = new byte[8];
      this.second = source;
   }

   public ColorResource(int size) {
      this.initArray(size);
   }

   /**
    * Holds a parsed complex color: fromXml passes either a null shader with a state list and its
    * default color, or a shader with a null list and 0.
    */
   public ColorResource(Shader shader, ColorStateList stateList, int defaultColor) {
      this.first = shader;
      this.second = stateList;
      this.counter = defaultColor;
   }

   public ColorResource() {
   }

   /**
    * Reads the root element of an XML resource: a selector becomes a ColorStateList through
    * ColorSelectorParser, a gradient is turned into a linear, radial or sweep Shader, and any
    * other root tag throws XmlPullParserException. The parser stays on the root, so the gradient
    * branch reads the root's attributes and then walks its children.
    */
   public static ColorResource fromXml(Resources resources, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
      XmlResourceParser parser = resources.getXml(resId);
      AttributeSet attrs = Xml.asAttributeSet(parser);

      // Reaching the end of the document first means there is no root element.
      while (true) {
         int event = parser.next();
         if (event == XmlPullParser.START_TAG) {
            break;
         }

         if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("No start tag found");
         }
      }

      String name = parser.getName();
      switch (name) {
         case "selector":
            ColorStateList stateList = ColorSelectorParser.inflate(resources, parser, attrs, theme);
            // Keeps the state list's default color in counter alongside the list.
            return new ColorResource(null, stateList, stateList.getDefaultColor());
         case "gradient":
            String tag = parser.getName();
            if (!tag.equals("gradient")) {
               throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + tag);
            } else {
               TypedArray array = StyledAttrs.obtainAttributes(resources, theme, attrs, R.styleable.GradientColor);
               float x0 = 0.0F;
               float y0 = 0.0F;
               float x1 = 0.0F;
               float y1 = 0.0F;
               float cx = 0.0F;
               float cy = 0.0F;
               float r = 0.0F;
               int type = 0;
               boolean hasCenterColor = false;
               int startColor = 0;
               int centerColor = 0;
               int endColor = 0;
               int tileMode = 0;
               // Each gradient attribute is read from the typed array only when the
               // android-namespace attribute is present on the tag, so an absent attribute gives 0
               // even if the typed array could supply a value.
               x0 = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startX")
                  != null
                  ? array.getFloat(R.styleable.GradientColor_android_startX, 0.0F)
                  : 0.0F;
               y0 = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startY")
                  != null
                  ? array.getFloat(R.styleable.GradientColor_android_startY, 0.0F)
                  : 0.0F;
               x1 = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endX")
                  != null
                  ? array.getFloat(R.styleable.GradientColor_android_endX, 0.0F)
                  : 0.0F;
               y1 = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endY")
                  != null
                  ? array.getFloat(R.styleable.GradientColor_android_endY, 0.0F)
                  : 0.0F;
               cx = parser.getAttributeValue(
                     "http://schemas.android.com/apk/res/android", "centerX"
                  )
                  != null
                  ? array.getFloat(R.styleable.GradientColor_android_centerX, 0.0F)
                  : 0.0F;
               cy = parser.getAttributeValue(
                     "http://schemas.android.com/apk/res/android", "centerY"
                  )
                  != null
                  ? array.getFloat(R.styleable.GradientColor_android_centerY, 0.0F)
                  : 0.0F;
               type = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "type")
                  != null
                  ? array.getInt(R.styleable.GradientColor_android_type, 0)
                  : 0;
               startColor = parser.getAttributeValue(
                     "http://schemas.android.com/apk/res/android", "startColor"
                  )
                  != null
                  ? array.getColor(R.styleable.GradientColor_android_startColor, 0)
                  : 0;
               // Presence alone decides the fallback stops below: a centerColor attribute yields
               // three colors, even when it resolves to 0.
               hasCenterColor = parser.getAttributeValue(
                     "http://schemas.android.com/apk/res/android", "centerColor"
                  )
                  != null;
               centerColor = parser.getAttributeValue(
                     "http://schemas.android.com/apk/res/android", "centerColor"
                  )
                  != null
                  ? array.getColor(R.styleable.GradientColor_android_centerColor, 0)
                  : 0;
               endColor = parser.getAttributeValue(
                     "http://schemas.android.com/apk/res/android", "endColor"
                  )
                  != null
                  ? array.getColor(R.styleable.GradientColor_android_endColor, 0)
                  : 0;
               tileMode = parser.getAttributeValue(
                     "http://schemas.android.com/apk/res/android", "tileMode"
                  )
                  != null
                  ? array.getInt(R.styleable.GradientColor_android_tileMode, 0)
                  : 0;
               r = parser.getAttributeValue(
                     "http://schemas.android.com/apk/res/android", "gradientRadius"
                  )
                  != null
                  ? array.getFloat(R.styleable.GradientColor_android_gradientRadius, 0.0F)
                  : 0.0F;
               // Released before the child loop, which obtains its own typed array for each item.
               array.recycle();
               // Depth of the gradient's direct children: with the root at depth 1, items must sit
               // at depth 2.
               int minimumLevel = parser.getDepth() + 1;
               ArrayList<Float> offsets = new ArrayList<>(20);
               XmlPullParser rootParser = parser;
               ArrayList<Integer> colors = new ArrayList<>(20);

               // Walks children until the document ends or an end tag shallower than minimumLevel
               // appears, which is the gradient's own closing tag.
               while (true) {
                  int event = rootParser.next();
                  if (event == XmlPullParser.END_DOCUMENT) {
                     break;
                  }

                  int currentDepth = rootParser.getDepth();
                  if (currentDepth < minimumLevel && event == XmlPullParser.END_TAG) {
                     break;
                  }

                  // Only item start tags at the child depth count; deeper elements and other tags
                  // are passed over. An item missing either color or offset aborts the whole
                  // parse.
                  if (event == XmlPullParser.START_TAG && currentDepth <= minimumLevel && rootParser.getName().equals("item")) {
                     TypedArray itemArray = StyledAttrs.obtainAttributes(resources, theme, attrs, R.styleable.GradientColorItem);
                     boolean hasColor = itemArray.hasValue(R.styleable.GradientColorItem_android_color);
                     boolean hasOffset = itemArray.hasValue(R.styleable.GradientColorItem_android_offset);
                     if (hasColor && hasOffset) {
                        int itemColor = itemArray.getColor(R.styleable.GradientColorItem_android_color, 0);
                        float offset = itemArray.getFloat(R.styleable.GradientColorItem_android_offset, 0.0F);
                        itemArray.recycle();
                        colors.add(itemColor);
                        offsets.add(offset);
                     } else {
                        throw new XmlPullParserException(
                           rootParser.getPositionDescription()
                              + ": <item> tag requires a 'color' attribute and a 'offset' attribute!"
                        );
                     }
                  }
               }

               GradientStops stops = null;
               // Item children take priority; their colors and offsets are copied in document
               // order into parallel arrays.
               if (colors.size() > 0) {
                  stops = new GradientStops();
                  int count = colors.size();
                  stops.colors = new int[count];
                  stops.positions = new float[count];

                  for (int i = 0; i < count; i++) {
                     ((int[]) stops.colors)[i] = colors.get(i);
                     ((float[]) stops.positions)[i] = offsets.get(i);
                  }
               }

               // Without items, stops come from the start, center and end attributes: three colors
               // at 0, 0.5 and 1 when centerColor was given, otherwise two at 0 and 1.
               if (stops == null) {
                  if (hasCenterColor) {
                     stops = new GradientStops();
                     stops.colors = new int[]{startColor, centerColor, endColor};
                     stops.positions = new float[]{0.0F, 0.5F, 1.0F};
                  } else {
                     stops = new GradientStops();
                     stops.colors = new int[]{startColor, endColor};
                     stops.positions = new float[]{0.0F, 1.0F};
                  }
               }

               Object shader;
               // type 1 builds a RadialGradient, type 2 a SweepGradient, and any other value,
               // including the default 0, a LinearGradient.
               if (type != 1) {
                  if (type != 2) {
                     Shader.TileMode tile;
                     // tileMode 1 maps to REPEAT, 2 to MIRROR and anything else to CLAMP; the
                     // sweep branch takes no tile mode.
                     switch (tileMode) {
                        case 1:
                           tile = Shader.TileMode.REPEAT;
                           break;
                        case 2:
                           tile = Shader.TileMode.MIRROR;
                           break;
                        default:
                           tile = Shader.TileMode.CLAMP;
                     }

                     shader = new LinearGradient(x0, y0, x1, y1, (int[]) stops.colors, (float[]) stops.positions, tile);
                  } else {
                     shader = new SweepGradient(cx, cy, (int[]) stops.colors, (float[]) stops.positions);
                  }
               } else {
                  // A radial gradient needs a positive radius; the 0 left by an absent
                  // gradientRadius attribute fails here.
                  if (r <= 0.0F) {
                     throw new XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type");
                  }

                  Shader.TileMode tile;
                  switch (tileMode) {
                     case 1:
                        tile = Shader.TileMode.REPEAT;
                        break;
                     case 2:
                        tile = Shader.TileMode.MIRROR;
                        break;
                     default:
                        tile = Shader.TileMode.CLAMP;
                  }

                  shader = new RadialGradient(cx, cy, r, (int[]) stops.colors, (float[]) stops.positions, tile);
               }

               // A gradient result carries no state list and a default color of 0.
               return new ColorResource((Shader)shader, null, 0);
            }
         default:
            throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
      }
   }

   @Override
   public ByteBlock decodeRange(ByteBlock buf, int index, int length) {
      if (index >= 0 && index <= length && length <= buf.bytes.length) {
         byte[] decoded = new byte[length - index];
         int pos = 0;

         while (index < length) {
            decoded[pos] = this.decodeByte(buf, index);
            index++;
            pos++;
         }

         return ByteBlock.of(decoded);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   @Override
   public byte decodeByte(ByteBlock buf, int index) {
      byte[] block = (byte[])this.first;
      int blockIndex = index >>> 3;
      // regenerates the 8-byte block when the index leaves the cached one
      if (blockIndex != this.counter) {
         ((AlertDialogBuilder)this.second).fillBlock(blockIndex, block);
         this.counter = blockIndex;
      }

      return (byte)((buf.byteAt(index) ^ block[index % 8]) << 24 >> 24);
   }

   @Override
   public void reset() {
      byte[] bytes = SharedArrays.BYTE_ARRAY;
      ((ParsableBuffer)this.second).wrap(0, bytes);
   }

   @Override
   public SeekResult seekTo(SeekableInput input, long seekTimeUs) throws IOException {
      long initialInputPosition = input.position;
      // At most 112800 bytes, which is 600 packets of 188, or fewer when the input ends sooner.
      int bytesToSearch = (int)Math.min(112800L, input.length - initialInputPosition);
      ParsableBuffer buffer = (ParsableBuffer)this.second;
      buffer.resize(bytesToSearch);
      input.peekFully(buffer.data, 0, bytesToSearch, false);
      int limit = buffer.limit;
      long lastProducedPacketPosition = -1L;
      long syncBytePosition = -1L;
      // -9223372036854775807 marks a time not yet found, both here and in the result of
      // readTimestamp.
      long timeUs = -9223372036854775807L;

      while (buffer.bytesLeft() >= 188) {
         byte[] data = buffer.data;

         int packetStart;
         // Skips forward to the next byte equal to 71, treated as a packet start; if none is
         // found, packetStart reaches limit and the check below ends the scan.
         for (packetStart = buffer.position; packetStart < limit && data[packetStart] != 71; packetStart++) {
         }

         int endOfPacket = packetStart + 188;
         if (endOfPacket > limit) {
            break;
         }

         long pesTimeUs = UrlUtil.readTimestamp(buffer, packetStart, this.counter);
         if (pesTimeUs != -9223372036854775807L) {
            long adjustedTimeUs = ((TimestampMapper)this.first).adjust(pesTimeUs);
            // A first timestamp already past the target returns type -1 with that time and the
            // window start; a later one returns type 0 at the packet of the previous timestamp.
            if (adjustedTimeUs > seekTimeUs) {
               if (timeUs == -9223372036854775807L) {
                  return new SeekResult(-1, adjustedTimeUs, initialInputPosition);
               }

               return new SeekResult(0, -9223372036854775807L, initialInputPosition + syncBytePosition);
            }

            timeUs = adjustedTimeUs;
            syncBytePosition = packetStart;
            // Stops early once the target is less than 100000 after this timestamp. With
            // seekTimeUs 5000000, a timestamp of 4850000 continues because 4950000 is not greater,
            // but 4950000 returns type 0 at its own packet since 5050000 exceeds the target.
            if (100000L + timeUs > seekTimeUs) {
               return new SeekResult(0, -9223372036854775807L, initialInputPosition + syncBytePosition);
            }
         }

         buffer.setPosition(endOfPacket);
         lastProducedPacketPosition = endOfPacket;
      }

      // Every timestamp fell before the target: type -2 carries the last one and the position just
      // after the last whole packet scanned; with no timestamp at all the result is NOT_FOUND.
      if (timeUs != -9223372036854775807L) {
         return new SeekResult(-2, timeUs, initialInputPosition + lastProducedPacketPosition);
      } else {
         return SeekResult.NOT_FOUND;
      }
   }

   /**
    * Looks up key in the HashMap and, on a hit, moves the key to the tail of the queue; the
    * identity comparison with peek leaves a key already at the head where it is.
    */
   public Object get(Object key) {
      LinkedBlockingQueue queue = (LinkedBlockingQueue)this.second;
      Object value = ((HashMap)this.first).get(key);
      // A miss returns null and leaves the queue order unchanged; a stored null value looks the
      // same as a miss.
      if (value == null) {
         return null;
      }

      // moves the key to the back of the queue on access
      if (queue.peek() != key) {
         queue.remove(key);
         queue.add(key);
      }

      return value;
   }

   @Override
   public ByteTransform copy() {
      return new ColorResource((AlertDialogBuilder)this.second);
   }

   /**
    * True only for a state-list color whose list reports stateful; a shader-backed color answers
    * false.
    */
   public boolean isStateful() {
      if ((Shader)this.first == null) {
         ColorStateList stateList = (ColorStateList)this.second;
         if (stateList != null && stateList.isStateful()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Appends one pair at slots counter*2 and counter*2+1, first growing the array to the length
    * MathUtil.expandedCapacity returns when it is too short. With 3 pairs in 8 slots, the fourth
    * needs 8 slots, so there is no growth and the pair lands in slots 6 and 7.
    */
   public void put(Object key, Object value) {
      int required = this.counter + 1;
      Object[] entries = (Object[])this.first;
      int length = entries.length;
      int needed = required << 1;
      if (needed > length) {
         this.first = Arrays.copyOf(entries, MathUtil.expandedCapacity(length, needed));
      }

      StreamUtil.checkEntryNotNull(key, value);
      Object[] current = (Object[])this.first;
      int slot = this.counter << 1;
      current[slot] = key;
      current[slot + 1] = value;
      this.counter++;
   }

   /**
    * Returns the first pooled array, in second's order, whose length is at least size, removing it
    * from both lists and subtracting its length from the pooled total; the array may be longer
    * than size. When none fits, a new array of exactly size is allocated and the pool is left as
    * it was.
    */
   public synchronized byte[] takeBuffer(int size) {
      ArrayList second = (ArrayList)this.second;
      for (int i = 0; i < second.size(); i++) {
         byte[] array = (byte[])second.get(i);
         if (array.length >= size) {
            this.counter -= array.length;
            second.remove(i);
            ((ArrayList)this.first).remove(array);
            return array;
         }
      }

      return new byte[size];
   }

   /**
    * Grows the array once for the whole set before adding each entry through put, so the per-entry
    * calls need no further growth.
    */
   public void putAll(Set entries) {
      if (entries != null) {
         int required = this.counter + entries.size();
         Object[] current = (Object[])this.first;
         int length = current.length;
         int needed = required << 1;
         if (needed > length) {
            this.first = Arrays.copyOf(current, MathUtil.expandedCapacity(length, needed));
         }
      }

      for (Map.Entry entry : (Set<Map.Entry>)entries) {
         this.put(entry.getKey(), entry.getValue());
      }
   }

   /**
    * Under the lock in first, removes the first queued request that is not equal to delete but
    * shares its key: primaryKey outside secondary mode, secondaryKey in secondary mode. With dedup
    * disabled in secondary mode nothing matches, so the scan runs to the end and removes nothing;
    * delete itself is never removed.
    */
   public void removeDuplicate(Request delete) {
      synchronized (this.first) {
         Iterator<Request> iterator = ((LinkedList<Request>)this.second).iterator();

         while (true) {
            if (!iterator.hasNext()) {
               return;
            }

            Request next = iterator.next();
            // Settings are read again for each element, so a mode change during the scan affects
            // the elements not yet visited.
            boolean secondaryMode = AppContext.instance.registry.getSettings().isSecondaryMode();
            if (!secondaryMode) {
               if (!delete.equals(next) && next.primaryKey.equals(delete.primaryKey)) {
                  break;
               }
            } else if (!AppContext.instance.registry.getSettings().isDedupDisabled()) {
               if (!delete.equals(next) && next.secondaryKey.equals(delete.secondaryKey)) {
                  break;
               }
            }
         }

         // Reached only after a break, so the iterator is positioned on the matching request.
         iterator.remove();
      }
   }

   /**
    * Accepts only non-null arrays of at most 4096 bytes, recording each in arrival order in first
    * and in sorted order in second, and adding its length to counter.
    */
   public synchronized void recycle(byte[] data) {
      if (data != null && data.length <= 4096) {
         ((ArrayList)this.first).add(data);
         ArrayList second = (ArrayList)this.second;
         // A negative search result encodes the insertion point as -(point) - 1, so -3 inserts at
         // index 2; when an equal element is found, the new array goes at that element's index.
         int index = Collections.binarySearch(second, data, COMPARATOR);
         second.add(index < 0 ? -index - 1 : index, data);
         this.counter += data.length;
         // drops the oldest buffers until the pool holds at most 4096 bytes
         synchronized (this) {
            // With 3000 bytes pooled, adding a 2000-byte array makes 5000, and arrays are then
            // removed from the front of first and from second until the total is 4096 or less.
            while (this.counter > 4096) {
               byte[] removed = (byte[])((ArrayList)this.first).remove(0);
               ((ArrayList)this.second).remove(removed);
               this.counter -= removed.length;
            }
         }

      }
   }

   /**
    * Same as buildResult(true), which checks the ErrorHolder in second.
    */
   public Response build() {
      return this.buildResult(true);
   }

   /**
    * Under the lock in first, appends request to a queue capped at 10, dropping the oldest entry
    * when full, and gives it the next sequence number from counter.
    */
   public void enqueue(Request request) {
      synchronized (this.first) {
         LinkedList second = (LinkedList)this.second;
         if (second.size() >= 10) {
            String msg = "Queue is full, current size = " + second.size();
            AdLogger.debug(msg);
            second.remove(0);
         }

         // counter increments on every enqueue and is not reset here, so sequence numbers keep
         // rising across all requests, including dropped ones.
         request.sequence = this.counter++;
         synchronized (request.lock) {
            int count = request.count;
            int sequence = request.sequence;
            int score = request.weight;
            // Unless fixedWeight is set, the candidate score is sequence * weight + count *
            // countWeight; sequence 3, weight 2, count 4 and countWeight 5 give 26. The stored
            // score only ever rises, so an existing 30 would stay.
            if (!request.fixedWeight) {
               score = sequence * score + count * request.countWeight;
            }

            if (score > request.score) {
               request.score = score;
            }
         }

         second.add(request);
      }
   }

   /**
    * Creates a Response from counter and the pair array in first. When the flag is true, a
    * non-null ErrorHolder in second throws its exception, checked both before and again after
    * Response.create, which receives this object and so can reach second.
    */
   public Response buildResult(boolean async) {
      if (async) {
         ErrorHolder errorHolder = (ErrorHolder)this.second;
         if (errorHolder != null) {
            throw errorHolder.toException();
         }
      }

      Response response = Response.create(this.counter, (Object[])this.first, this);
      if (async) {
         ErrorHolder errorHolder = (ErrorHolder)this.second;
         if (errorHolder != null) {
            throw errorHolder.toException();
         }
      }

      return response;
   }
}
