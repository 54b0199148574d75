/*
 * Groups unrelated static helpers under an abstract base whose lifecycle callbacks do nothing.
 * Device checks ask the PackageManager for system features and keep the answers in static Boolean
 * fields, which stay null until the first query. parseSvgPath turns SVG path data into PathCommand
 * arrays, and drawSvgPath replays those arrays onto an android.graphics.Path. The long helpers do
 * rounded division, binary GCD and saturating multiplication, and findOrCreateSegment walks or
 * grows a linked chain of segments with compare-and-swap. The rest log ad load results, join
 * iterators into builders and read bundles or theme attributes, and onEvent is left abstract.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.peldatec.c64.android.AndroidC64;

import java.io.IOException;
import java.math.RoundingMode;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import sun.misc.Unsafe;

public abstract class AdsViewUtils implements LifecycleHandler, ViewEventListener {
   /**
    * Null until isWatchDevice first runs, then holds whether the watch hardware feature is
    * present, so later calls skip that query.
    */
   public static Boolean watchFeatureCache;
   /**
    * Filled by isCnGoogleDevice on its first call and reused afterwards.
    */
   public static Boolean cnGoogleFeatureCache;
   /**
    * Holds the combined result of hasServicesUpdater rather than either feature alone.
    */
   public static Boolean servicesUpdaterFeatureCache;
   public static Boolean otherFeatureCache;
   public static Boolean spareFeatureCache;
   public static Boolean reservedFeatureCache;
   public static final int INITIAL_STATE;
   /**
    * Marker compared by identity in findOrCreateSegment; a next link equal to it ends the walk and
    * is returned to the caller.
    */
   public static final Sentinel closedSentinel;
   public static final ByteTagV holderV;
   public static final ConfigFlag csiServerConfig;
   public static final ByteTag holderX;
   public static final ByteTag holderY;
   public static final ByteTagZ holderZ;

   static {
      INITIAL_STATE = 0;
      closedSentinel = new Sentinel("CLOSED", (byte)5);
      holderV = new ByteTagV((byte)2);
      // Config entry pairing a flag key with a default CSI server address.
      csiServerConfig = new ConfigFlag("gads:sdk_csi_server", "https://csi.gstatic.com/csi", 4);
      holderX = new ByteTag((byte)2);
      holderY = new ByteTag((byte)26);
      holderZ = new ByteTagZ((byte)18);
   }

   /**
    * Requires both features. Because of &&, the second query is skipped when the first feature is
    * missing, and once the result is stored it answers later calls without touching the context.
    */
   public static boolean hasServicesUpdater(Context context) {
      Boolean cached = servicesUpdaterFeatureCache;
      if (cached == null) {
         PackageManager packageManager = context.getPackageManager();
         cached = packageManager.hasSystemFeature("com.google.android.feature.services_updater")
               && packageManager.hasSystemFeature("cn.google.services");
         servicesUpdaterFeatureCache = cached;
      }

      return cached;
   }

   /**
    * Divides with Java's truncating division, then moves the quotient one step toward the sign of
    * the exact result when the remainder is nonzero and the mode asks for it. A zero divisor
    * throws ArithmeticException at the first division. Example: -7 / 2 with FLOOR gives quotient
    * -3, remainder -1 and sign -1, so the result becomes -4.
    */
   public static long divideRounded(long dividend, long divisor, RoundingMode mode) {
      Objects.requireNonNull(mode);
      long quotient = dividend / divisor;
      long remainder = dividend - divisor * quotient;
      if (remainder != 0L) {
         // +1 or -1 depending on the sign of the exact result
         int sign = (int)((dividend ^ divisor) >> 63) | 1;
         switch(mode) {
         // UNNECESSARY demands an exact result, so an inexact division passes false to
         // MathChecks.checkState; the truncated quotient is returned only if that call returns.
         case UNNECESSARY:
            MathChecks.checkState(false);
            return quotient;
         case DOWN:
            return quotient;
         // FLOOR rounds toward negative infinity, so truncation already suffices for positive
         // results and only negative ones step down by one.
         case FLOOR:
            if (sign < 0) {
               break;
            }
            return quotient;
         case UP:
            break;
         // CEILING mirrors FLOOR: only a positive exact result moves up.
         case CEILING:
            if (sign <= 0) {
               return quotient;
            }
            break;
         case HALF_DOWN:
         case HALF_UP:
         case HALF_EVEN: {
            long absRemainder = Math.abs(remainder);
            // Equals 2|r| - |d| without computing 2|r|, which could overflow. A negative value
            // means the remainder is below half the divisor, zero means an exact tie and a
            // positive value means above half.
            long cmpRemToHalfDivisor = absRemainder - (Math.abs(divisor) - absRemainder);
            if (cmpRemToHalfDivisor == 0L) {
               // On a tie HALF_DOWN keeps the quotient, HALF_UP rounds away from zero, and
               // HALF_EVEN rounds away only when the quotient is odd. Example: 7 / 2 gives
               // quotient 3, remainder 1 and comparison 0; 3 is odd, so HALF_EVEN returns 4 while
               // HALF_DOWN returns 3.
               if (mode != RoundingMode.HALF_UP && (mode != RoundingMode.HALF_EVEN || (1L & quotient) == 0L)) {
                  return quotient;
               }
               break;
            }
            if (cmpRemToHalfDivisor <= 0L) {
               return quotient;
            }
            break;
         }
         default:
            throw new AssertionError();
         }

         // Every break above lands here, stepping the truncated quotient one unit away from zero
         // in the direction of the true result.
         quotient += (long)sign;
      }

      return quotient;
   }

   /**
    * Reads the view's FrameLayout gravity, falling back to Gravity.END (8388613) when the params
    * are another type or carry no gravity (-1). getAbsoluteGravity resolves START and END against
    * the layout direction, and masking with 7 keeps the horizontal part, which is 5 (RIGHT) only
    * for right alignment. Under the END default, a left-to-right view counts as right-aligned and
    * a right-to-left one does not.
    */
   public static boolean isRightAligned(View view) {
      int gravity;
      if (!(view.getLayoutParams() instanceof FrameLayout.LayoutParams)
            || (gravity = ((FrameLayout.LayoutParams)view.getLayoutParams()).gravity) == -1) {
         gravity = 8388613;
      }

      return (Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection()) & 7) == 5;
   }

   /**
    * Needs the cached watch feature, the cn.google feature and the StyledAttrs API condition
    * together. isCnGoogleDevice is consulted only when the watch feature is present, and the
    * PackageManager is fetched on every call even when the cache is already filled.
    */
   public static boolean isWatchDevice(Context context) {
      PackageManager packageManager = context.getPackageManager();
      if (watchFeatureCache == null) {
         watchFeatureCache = packageManager.hasSystemFeature("android.hardware.type.watch");
      }

      return watchFeatureCache && isCnGoogleDevice(context) && (!StyledAttrs.isNewApi() || StyledAttrs.isNewerApi());
   }

   /**
    * Accepts characters that pass either test. A non-breaking space, which is a Unicode space
    * character that isWhitespace rejects, counts, and so do tab and newline.
    */
   public static final boolean isWhitespaceOrSpace(char ch) {
      return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
   }

   /**
    * Returns null without any lookup on API level 30 or lower unless the build codename is "S".
    * Otherwise PackageSignatureVerifier.verify checks the package against the given list and
    * reports through a PackageSignatureCollector bound to the result holder, whose value is read
    * back and cast to String.
    */
   public static String lookupPackageSignature(Context context, String packageName, ArrayList list) throws PackageManager.NameNotFoundException, InterruptedException, CertificateEncodingException, ExecutionException {
      if (Build.VERSION.SDK_INT <= 30 && !Build.VERSION.CODENAME.equals("S")) {
         return null;
      }

      ResultHolder result = new SettableResultHolder();
      PackageSignatureVerifier.verify(context.getPackageManager(), packageName, list, new PackageSignatureCollector(result, (byte)1));
      return (String)result.get();
   }

   /**
    * Replays parsed commands in order, carrying the current point, the last curve control point
    * and the subpath start from one command to the next. Following SVG path syntax, upper-case
    * letters use absolute coordinates and lower-case ones use offsets from the current point. A
    * command whose parameter array holds several groups repeats once per group.
    */
   public static void drawSvgPath(PathCommand[] commands, Path path) {
      // current point, last control point and subpath start
      float[] state = new float[6];
      // Starts as a non-curve command, so a leading S or T has nothing to reflect.
      char prevCmd = 'm';

      for(PathCommand command : commands) {
         char cmd = command.type;
         float[] params = command.params;
         float currentX = state[0];
         float currentY = state[1];
         float ctrlX = state[2];
         float ctrlY = state[3];
         float startX = state[4];
         float startY = state[5];
         // Number of parameters one repetition of the command consumes; M, L, T and unknown
         // letters take 2.
         int step;
         switch(cmd) {
         case 'A':
         case 'a':
            step = 7;
            break;
         case 'C':
         case 'c':
            step = 6;
            break;
         case 'H':
         case 'V':
         case 'h':
         case 'v':
            step = 1;
            break;
         case 'Q':
         case 'S':
         case 'q':
         case 's':
            step = 4;
            break;
         case 'Z':
         case 'z':
            // Close returns the pen to the subpath start and resets both the current and control
            // points there before falling through. With the empty parameter array that
            // parseSvgPath gives z, the loop below never runs.
            path.close();
            path.moveTo(startX, startY);
            currentX = startX;
            ctrlX = currentX;
            currentY = startY;
            ctrlY = currentY;
            // falls through
         default:
            step = 2;
            break;
         }

         // Each pass handles one group of step values, so M with values 0 0 10 10 moves to (0,0)
         // and then draws a line to (10,10).
         int index = 0;
         while(index < params.length) {
            float newX;
            float newY;
            switch(cmd) {
            case 'A':
               // SVG arc parameters are rx, ry, x-axis rotation, large-arc flag and sweep flag,
               // followed by the end point at offsets 5 and 6; any nonzero flag value means true.
               // The end point also becomes the control point.
               PathCommand.arcTo(path, currentX, currentY, params[index + 5], params[index + 6], params[index], params[index + 1], params[index + 2], params[index + 3] != 0.0F, params[index + 4] != 0.0F);
               ctrlX = params[index + 5];
               newY = params[index + 6];
               ctrlY = newY;
               newX = ctrlX;
               break;
            case 'C':
               path.cubicTo(params[index], params[index + 1], params[index + 2], params[index + 3], params[index + 4], params[index + 5]);
               newX = params[index + 4];
               newY = params[index + 5];
               // The second control point is kept so that a following S can reflect it.
               ctrlX = params[index + 2];
               ctrlY = params[index + 3];
               break;
            case 'H':
               newY = currentY;
               path.lineTo(params[index], newY);
               newX = params[index];
               break;
            case 'Q':
               path.quadTo(params[index], params[index + 1], params[index + 2], params[index + 3]);
               ctrlX = params[index];
               ctrlY = params[index + 1];
               newX = params[index + 2];
               newY = params[index + 3];
               break;
            case 'V':
               newX = currentX;
               path.lineTo(newX, params[index]);
               newY = params[index];
               break;
            case 'a': {
               float endX = params[index + 5] + currentX;
               float endY = params[index + 6] + currentY;
               // The relative end point is made absolute before arcTo, which receives both the
               // start and the end in absolute coordinates.
               PathCommand.arcTo(path, currentX, currentY, endX, endY, params[index], params[index + 1], params[index + 2], params[index + 3] != 0.0F, params[index + 4] != 0.0F);
               newX = currentX + params[index + 5];
               newY = currentY + params[index + 6];
               ctrlX = newX;
               ctrlY = newY;
               break;
            }
            case 'c':
               path.rCubicTo(params[index], params[index + 1], params[index + 2], params[index + 3], params[index + 4], params[index + 5]);
               // Offsets are relative to the point before this curve, so the control point is made
               // absolute before currentX moves.
               ctrlX = params[index + 2] + currentX;
               ctrlY = params[index + 3] + currentY;
               currentX += params[index + 4];
               currentY += params[index + 5];
               newX = currentX;
               newY = currentY;
               break;
            case 'h':
               path.rLineTo(params[index], 0.0F);
               currentX += params[index];
               newX = currentX;
               newY = currentY;
               break;
            case 'q':
               path.rQuadTo(params[index], params[index + 1], params[index + 2], params[index + 3]);
               ctrlX = params[index] + currentX;
               ctrlY = params[index + 1] + currentY;
               currentX += params[index + 2];
               currentY += params[index + 3];
               newX = currentX;
               newY = currentY;
               break;
            case 'v':
               path.rLineTo(0.0F, params[index]);
               currentY += params[index];
               newX = currentX;
               newY = currentY;
               break;
            case 'L':
               path.lineTo(params[index], params[index + 1]);
               newX = params[index];
               newY = params[index + 1];
               break;
            case 'M':
               newX = params[index];
               newY = params[index + 1];
               // As SVG specifies, coordinate pairs after the first in a move command draw lines,
               // and only the first pair sets a new subpath start.
               if (index > 0) {
                  path.lineTo(newX, newY);
               } else {
                  path.moveTo(newX, newY);
                  startX = newX;
                  startY = newY;
               }
               break;
            case 'S': {
               // reflect the previous control point when following a cubic curve
               float reflectX = currentX;
               float reflectY = currentY;
               // Example: after a C that ended at (10,10) with its second control point at (5,5),
               // the reflected point is (20-5, 20-5) = (15,15). After L or M it stays at (10,10).
               if (prevCmd == 'c' || prevCmd == 's' || prevCmd == 'C' || prevCmd == 'S') {
                  reflectX = currentX * 2.0F - ctrlX;
                  reflectY = currentY * 2.0F - ctrlY;
               }

               path.cubicTo(reflectX, reflectY, params[index], params[index + 1], params[index + 2], params[index + 3]);
               ctrlX = params[index];
               ctrlY = params[index + 1];
               newX = params[index + 2];
               newY = params[index + 3];
               break;
            }
            case 'T': {
               // reflect the previous control point when following a quadratic curve
               float reflectX = currentX;
               float reflectY = currentY;
               if (prevCmd == 'q' || prevCmd == 't' || prevCmd == 'Q' || prevCmd == 'T') {
                  reflectX = currentX * 2.0F - ctrlX;
                  reflectY = currentY * 2.0F - ctrlY;
               }

               path.quadTo(reflectX, reflectY, params[index], params[index + 1]);
               newX = params[index];
               newY = params[index + 1];
               // The reflected point becomes the new control point, so a chain of T commands keeps
               // reflecting from it.
               ctrlX = reflectX;
               ctrlY = reflectY;
               break;
            }
            case 'l':
               path.rLineTo(params[index], params[index + 1]);
               currentX += params[index];
               currentY += params[index + 1];
               newX = currentX;
               newY = currentY;
               break;
            case 'm': {
               float dx = params[index];
               currentX += dx;
               float dy = params[index + 1];
               currentY += dy;
               // The first pair is a relative move that starts a new subpath; later pairs are
               // relative lines.
               if (index <= 0) {
                  path.rMoveTo(dx, dy);
                  startX = currentX;
                  startY = currentY;
               } else {
                  path.rLineTo(dx, dy);
               }

               newX = currentX;
               newY = currentY;
               break;
            }
            case 's': {
               float offsetX;
               float offsetY;
               if (prevCmd != 'c' && prevCmd != 's' && prevCmd != 'C' && prevCmd != 'S') {
                  offsetX = 0.0F;
                  offsetY = 0.0F;
               } else {
                  // rCubicTo takes relative control points, so the reflection is expressed as
                  // current point minus last control point.
                  offsetY = currentY - ctrlY;
                  offsetX = currentX - ctrlX;
               }

               path.rCubicTo(offsetX, offsetY, params[index], params[index + 1], params[index + 2], params[index + 3]);
               ctrlX = params[index] + currentX;
               ctrlY = params[index + 1] + currentY;
               currentX += params[index + 2];
               currentY += params[index + 3];
               newX = currentX;
               newY = currentY;
               break;
            }
            case 't': {
               float offsetX;
               float offsetY;
               if (prevCmd != 'q' && prevCmd != 't' && prevCmd != 'Q' && prevCmd != 'T') {
                  offsetY = 0.0F;
                  offsetX = 0.0F;
               } else {
                  offsetX = currentX - ctrlX;
                  offsetY = currentY - ctrlY;
               }

               path.rQuadTo(offsetX, offsetY, params[index], params[index + 1]);
               // Stores the control point in absolute terms by adding the offset to the current
               // point read before it is advanced.
               ctrlY = offsetY + currentY;
               newX = currentX + params[index];
               currentY += params[index + 1];
               ctrlX = offsetX + currentX;
               newY = currentY;
               break;
            }
            // Unknown letters draw nothing and leave the point unchanged while still consuming two
            // values per pass.
            default:
               newX = currentX;
               newY = currentY;
               break;
            }

            index += step;
            currentX = newX;
            currentY = newY;
            // Updated per group, so repeated S or T groups reflect against the group just before
            // them.
            prevCmd = cmd;
         }

         state[0] = currentX;
         state[1] = currentY;
         state[2] = ctrlX;
         state[3] = ctrlY;
         state[4] = startX;
         state[5] = startY;
         // Also set after the loop, so a command with no parameters, such as z, still becomes the
         // previous command for the next one.
         prevCmd = command.type;
      }
   }

   /**
    * Every call logs the error code and the message through AdLog, and the app-wide logger gets
    * the error too except for code 3. The builder capacity is the digit count plus 20, the exact
    * length of the fixed prefix.
    */
   public static void logAdLoadFailure(int errorCode, Throwable error, String message) {
      int length = String.valueOf(errorCode).length();
      String text = StringBuilderUtils.appendWithInt(new StringBuilder(length + 20), "Ad failed to load : ", errorCode);
      AdLog.info(text);
      AdLog.error(message, error);
      if (errorCode == 3) {
         return;
      }

      AppContext.instance.logger.error(message, error);
   }

   /**
    * Registers a ListenerCallback on the future that carries the name wrapped in a Sentinel; the
    * callback is handed the supplied executor to run on.
    */
   public static void attachListener(GameStateFuture future, String name, Executor executor) {
      Sentinel sentinel = new Sentinel(name, (byte)6);
      future.addListener(new ListenerCallback(future, sentinel, (byte)0), executor);
   }

   /**
    * Branch-free select over exactly ten words. For flag 1, -flag is all ones and target[i] takes
    * the low 32 bits of source[i]; for flag 0 it keeps its own low 32 bits. Either way the value
    * is sign-extended back to long, and both arrays need at least ten elements.
    */
   public static void maskWords(long[] target, long[] source, int flag) {
      for(int i = 0; i < 10; ++i) {
         int value = (int)target[i];
         target[i] = value ^ -flag & ((int)source[i] ^ value);
      }
   }

   /**
    * Copies the first min(newLength, source.length) values into a new array and leaves any extra
    * slots at 0.0; for example, {1,2,3} resized to 5 gives {1,2,3,0,0}. A negative length goes to
    * FailureHandler.fail, and null is returned if that call returns.
    */
   public static float[] resizeFloatArray(float[] source, int newLength) {
      if (newLength >= 0) {
         int length = source.length;
         if (length < 0) {
            throw new ArrayIndexOutOfBoundsException();
         }

         int copyLength = Math.min(newLength, length);
         float[] result = new float[newLength];
         System.arraycopy(source, 0, result, 0, copyLength);
         return result;
      }

      FailureHandler.fail();
      return null;
   }

   /**
    * Both inputs must be non-negative. If either one is zero the other is the answer, so gcd(0, 0)
    * is 0.
    */
   public static long gcd(long a, long b) {
      MathChecks.checkNonNegative("a", a);
      MathChecks.checkNonNegative("b", b);
      if (a == 0L) {
         return b;
      }

      if (b == 0L) {
         return a;
      }

      // binary GCD on the odd parts, then restore the common factors of two
      int aTwos = Long.numberOfTrailingZeros(a);
      long oddA = a >> aTwos;
      int bTwos = Long.numberOfTrailingZeros(b);
      long oddB = b >> bTwos;
      long minDeltaOrZero;
      long absDelta;
      // Each pass keeps both values odd: oddB becomes the smaller of the two and oddA the odd part
      // of their difference, until they meet. Example gcd(12, 18): the odd parts are 3 and 9 with
      // shifts 2 and 1; delta -6 makes oddB 3 and oddA 6 >> 1 = 3, so the result is 3 << 1 = 6.
      for(; oddA != oddB; oddA = absDelta >> Long.numberOfTrailingZeros(absDelta), oddB += minDeltaOrZero) {
         long delta = oddA - oddB;
         // delta >> 63 is all ones for a negative delta, so this is delta when negative and 0
         // otherwise, and the next line gets |delta| without a branch.
         minDeltaOrZero = delta >> 63 & delta;
         absDelta = delta - minDeltaOrZero - minDeltaOrZero;
      }

      return oddA << Math.min(aTwos, bTwos);
   }

   /**
    * A test device gets a short notice. Any other device gets the setup call to add, built around
    * the id from DisplayUtil.getDeviceId, and String.valueOf makes a null id count as four
    * characters when the builder is presized.
    */
   public static void logTestDeviceMessage(Context context, boolean isTestDevice) {
      if (isTestDevice) {
         AdLog.info("This request is sent from a test device.");
         return;
      }

      DisplayUtil displayUtil = MobileAdsContext.instance.displayUtil;
      String deviceId = DisplayUtil.getDeviceId(context);
      int length = String.valueOf(deviceId).length();
      String text = StringBuilderUtils.appendAround(new StringBuilder(length + 102),
            "Use RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(\"", deviceId,
            "\")) to get test ads on this device.");
      AdLog.info(text);
   }

   /**
    * Splits the text at each letter other than e and E, so every token is one command letter with
    * its numbers, then scans numbers starting at the second character. Spaces and commas end a
    * number, and a minus sign that is neither first nor right after an exponent, or a second
    * decimal point, starts the next one. Example: "M10-5.5.5" yields M with 10, -5.5 and 0.5. A
    * malformed number logs the token and returns null.
    */
   public static PathCommand[] parseSvgPath(String data) {
      ArrayList<PathCommand> list = new ArrayList<>();
      int start = 0;
      int end;
      for(end = 1; end < data.length(); ++end) {
         // advance to the next command letter (exponent markers excluded)
         for(; end < data.length(); ++end) {
            char ch = data.charAt(end);
            // Each product is zero or negative only when ch lies between its two bounds, that is,
            // in A–Z or a–z.
            if (((ch - 90) * (ch - 65) <= 0 || (ch - 122) * (ch - 97) <= 0) && ch != 'e' && ch != 'E') {
               break;
            }
         }

         String token = data.substring(start, end).trim();
         if (!token.isEmpty()) {
            float[] values;
            // Close commands get an empty array even if text follows the letter.
            if (token.charAt(0) != 'z' && token.charAt(0) != 'Z') {
               try {
                  // A token of n characters holds fewer than n numbers, so n slots always suffice,
                  // and the array is trimmed to count afterwards.
                  float[] buffer = new float[token.length()];
                  int length = token.length();
                  int count = 0;
                  int pos = 1;
                  while(pos < length) {
                     boolean afterExponent = false;
                     boolean seenDot = false;
                     boolean endOfNumber = false;
                     boolean nextStartsHere = false;
                     int scan;
                     for(scan = pos; scan < token.length(); ++scan) {
                        char ch = token.charAt(scan);
                        if (ch != ' ') {
                           if (ch != 'E' && ch != 'e') {
                              switch(ch) {
                              case ',':
                                 afterExponent = false;
                                 endOfNumber = true;
                                 break;
                              case '-':
                                 if (scan != pos && !afterExponent) {
                                    afterExponent = false;
                                    endOfNumber = true;
                                    nextStartsHere = true;
                                    break;
                                 }
                                 afterExponent = false;
                                 break;
                              case '.':
                                 if (!seenDot) {
                                    afterExponent = false;
                                    seenDot = true;
                                    break;
                                 }
                                 afterExponent = false;
                                 endOfNumber = true;
                                 nextStartsHere = true;
                                 break;
                              default:
                                 afterExponent = false;
                                 break;
                              }
                           } else {
                              afterExponent = true;
                           }
                        } else {
                           afterExponent = false;
                           endOfNumber = true;
                        }

                        if (endOfNumber) {
                           break;
                        }
                     }

                     // Empty runs, such as two separators in a row, add nothing.
                     if (pos < scan) {
                        buffer[count] = Float.parseFloat(token.substring(pos, scan));
                        ++count;
                     }

                     // When a minus sign or a dot ended the number, that character belongs to the
                     // next number, so scanning resumes on it rather than after it.
                     if (nextStartsHere) {
                        pos = scan;
                     } else {
                        pos = scan + 1;
                     }
                  }

                  values = resizeFloatArray(buffer, count);
               } catch (NumberFormatException e) {
                  FailureHandler.logError(StringBuilderUtils.concat("error in parsing \"", token, "\""), e);
                  return null;
               }
            } else {
               values = new float[0];
            }

            char type = token.charAt(0);
            list.add(new PathCommand(type, values));
         }

         start = end;
      }

      // The outer loop leaves a final single-letter command, such as the z in "M1 1z",
      // unprocessed, so it is added here with no values. An empty string produces an empty array.
      if (end - start == 1 && start < data.length()) {
         char type = data.charAt(start);
         float[] values = new float[0];
         list.add(new PathCommand(type, values));
      }

      return (PathCommand[])list.toArray(new PathCommand[0]);
   }

   /**
    * Counts the leading zeros of each value and of its complement; a total above 65 shows the
    * product fits in 64 bits, so it is returned directly. Example: 3 * 5 gives 62 + 0 + 61 + 0 =
    * 123, so 15 comes back.
    */
   public static long multiplySaturated(long a, long b) {
      int leadingZeros = Long.numberOfLeadingZeros(a) + Long.numberOfLeadingZeros(~a) + Long.numberOfLeadingZeros(b) + Long.numberOfLeadingZeros(~b);
      if (leadingZeros > 65) {
         return a * b;
      }

      // Long.MAX_VALUE or Long.MIN_VALUE depending on the sign of the result
      long limit = ((a ^ b) >>> 63) + Long.MAX_VALUE;
      // A total below 64 means the product overflows, as does a negative a times MIN_VALUE;
      // otherwise the product is computed and checked by dividing back. Example: 2^32 * 2^32
      // totals 31 + 0 + 31 + 0 = 62 and returns MAX_VALUE.
      if (!(leadingZeros < 64 | a < 0L & b == Long.MIN_VALUE)) {
         long result = a * b;
         if (a == 0L || result / a == b) {
            return result;
         }
      }

      return limit;
   }

   /**
    * Appends the elements with the separator only between them. An empty iterator leaves the
    * builder untouched, and a null element throws NullPointerException. CharSequence elements are
    * appended as they are, others through toString.
    */
   public static final void joinInto(StringBuilder builder, Iterator iterator, String separator) {
      try {
         if (iterator.hasNext()) {
            Object first = iterator.next();
            Objects.requireNonNull(first);
            ((Appendable)builder).append(first instanceof CharSequence ? (CharSequence)first : first.toString());
            while(iterator.hasNext()) {
               ((Appendable)builder).append((CharSequence)separator);
               Object next = iterator.next();
               Objects.requireNonNull(next);
               ((Appendable)builder).append(next instanceof CharSequence ? (CharSequence)next : next.toString());
            }
         }

         return;
      } catch (IOException e) {
         throw new AssertionError(e);
      }
   }

   /**
    * Same lazy caching as hasServicesUpdater, for the single cn.google feature; isWatchDevice
    * depends on it.
    */
   public static boolean isCnGoogleDevice(Context context) {
      Boolean cached = cnGoogleFeatureCache;
      if (cached == null) {
         cached = context.getPackageManager().hasSystemFeature("cn.google");
         cnGoogleFeatureCache = cached;
      }

      return cached;
   }

   /**
    * Searches without locks along a chain of segments linked through Node.nextOffset. It returns
    * the first segment that is not removed and has an index of at least the target, or
    * closedSentinel if the chain is closed before one is found, so callers must check which of the
    * two they got. The factory creates any missing successor with index current.index + 1.
    */
   public static final Object findOrCreateSegment(ListSegment start, long index, SegmentFactory factory) {
      while(true) {
         ListSegment current = start;
         while(true) {
            if (current.index >= index && !current.isRemoved()) {
               return current;
            }

            // Volatile read, so links that other threads publish by compare-and-swap are seen.
            Object next = UnsafeHolder.unsafe.getObjectVolatile(current, Node.nextOffset);
            Sentinel closed = closedSentinel;
            if (next == closed) {
               return closed;
            }

            start = (ListSegment)(Node)next;
            // A non-null successor restarts the inner walk from it through the outer loop.
            if (start != null) {
               break;
            }

            // no successor yet: try to append a newly created segment
            ListSegment created = (ListSegment)factory.create(current.index + 1L, current);
            Unsafe unsafe;
            long offset;
            do {
               unsafe = UnsafeHolder.unsafe;
               offset = Node.nextOffset;
               // Only one thread can install a successor. The winner unlinks current if it was
               // removed in the meantime and continues from the new segment. A loser retries only
               // while the link still reads null; otherwise it rereads the link another thread
               // set, and the segment it built is dropped.
               if (unsafe.compareAndSwapObject(current, offset, null, created)) {
                  if (current.isRemoved()) {
                     current.unlink();
                  }

                  current = created;
                  break;
               }
            } while(unsafe.getObjectVolatile(current, offset) == null);
         }
      }
   }

   /**
    * Returns the nested bundle stored under key. When it is absent or not a Bundle, the message
    * goes to ErrorReporter2.report and null is returned if that call returns.
    */
   public static final Bundle getRequiredBundle(String key, Bundle bundle) {
      Bundle result = bundle.getBundle(key);
      if (result != null) {
         return result;
      }

      ErrorReporter2.report(StringBuilderUtils.concat("No valid saved state was found for the key '", key,
            "'. It may be missing, null, or not of the expected type. This can occur if the value was saved with a different type or if the saved state was modified unexpectedly."));
      return null;
   }

   /**
    * Reads one attribute from the platform Animation_Activity style and gives -1 when that style
    * does not define it. The TypedArray is recycled before returning, as the platform requires for
    * arrays from obtainStyledAttributes.
    */
   public static int resolveAnimationResource(Context context, int attribute) {
      TypedArray array = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attribute});
      int resourceId = array.getResourceId(0, -1);
      array.recycle();
      return resourceId;
   }

   /**
    * Maps 0, 1, 2 and 3 to 1, 2, 3 and 4 in order; any other code, negative ones included, gives
    * 0.
    */
   public static int mapCodeToValue(int code) {
      if (code != 0) {
         if (code != 1) {
            if (code != 2) {
               if (code != 3) {
                  return 0;
               }

               return 4;
            }

            return 3;
         }

         return 2;
      }

      return 1;
   }

   /**
    * The lifecycle callbacks do nothing here; subclasses override the ones they need.
    */
   public void onResume() {
   }

   public void onPause() {
   }

   public void onStart() {
   }

   public void onStop() {
   }

   public void onDestroy() {
   }

   /**
    * The only method left abstract in this class; each subclass decides how an event payload is
    * handled.
    */
   public abstract void onEvent(Payload payload);
}
