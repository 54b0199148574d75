/*
 * Builds and shows alert dialogs and toasts for an activity, posting the work to the UI thread
 * when the caller is on another thread. createAlertBuilder is the core: it picks a WebView for
 * messages that already match PathJoiner.htmlPattern, and otherwise converts the brace markup into
 * HTML and shows it in a padded, scrolling TextView. showAlertDialog wraps that builder with an OK
 * button, and showAlertOnUiThread and showAlertFromResources route into it. The toast path works
 * the same way and uses findFirstTextView to reach the toast's text view. themeOverride is the
 * only shared state and is read each time a builder is made.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.peldatec.c64.android.AndroidC64;

/**
 * The app's dialog, toast and main-thread helpers. (They stood in AdsViewUtils among library code;
 * the library rest stays there, out of the build.)
 */
public abstract class DialogUtils {
   /**
    * When null, createAlertBuilder falls back to the Material dialog alert overlay; otherwise the
    * value is used as the style resource id.
    */
   public static Integer themeOverride;
   /**
    * A thread without a looper gets null here and counts as not the main thread.
    */
   public static boolean isOnMainThread() {
      return Looper.myLooper() == Looper.getMainLooper();
   }

   /**
    * Uses dpToPx, so the configured height in dp is scaled by display density and rounded the same
    * way.
    */
   public static int getScreenHeightPx(Activity activity) {
      return dpToPx(activity, activity.getResources().getConfiguration().screenHeightDp);
   }

   /**
    * Markup containing HTML is shown in a WebView; anything else goes in a scrolling TextView
    * inside the alert.
    */
   public static AlertDialog.Builder createAlertBuilder(Context context, String title, String message) {
      Integer theme = themeOverride;
      int themeId = theme == null ? android.R.style.ThemeOverlay_Material_Dialog_Alert : theme.intValue();
      ContextThemeWrapper wrapper = new ContextThemeWrapper(context, themeId);
      if (PathJoiner.htmlPattern.matcher(message).find()) {
         WebView webView = new WebView(context);
         // The page is passed as base64 so characters such as '#' and '%' in the markup reach the
         // WebView unaltered.
         String encoded = Base64.encodeToString(message.getBytes(), Base64.DEFAULT);
         webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
         webView.setBackgroundColor(16777216);
         webView.loadData(encoded, "text/html; charset=UTF-8", "base64");
         webView.setWebViewClient(new AlertWebViewClient(webView, (byte)0));
         // This branch returns early, so the HTML page gets neither the ScrollView nor its
         // padding.
         AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
         builder.setTitle(title);
         builder.setView(webView);
         return builder;
      }

      TextView textView = new TextView(wrapper);
      String html;
      if (message.toLowerCase().contains("{{")) {
         // converts {{b}..}, {{u}..}, {{i}..} and {{h:url}..} markup into HTML tags
         String converted = message;
         // Every "{{" must be followed by two closing braces, or the substring calls throw. Nested
         // tags are not supported because the content ends at the first closing brace. For
         // example, "{{b}bold}" becomes "<b>bold</b>".
         while(converted.contains("{{")) {
            // For "a{{b}x}c", tagStart is 1, tagEnd is 4, contentStart is 5 and contentEnd is 6,
            // giving "a<b>x</b>c".
            int tagStart = converted.indexOf("{{");
            int tagEnd = converted.indexOf('}', tagStart);
            int contentStart = tagEnd + 1;
            int contentEnd = converted.indexOf('}', contentStart);
            char tag = converted.charAt(tagStart + 2);
            // 'b' and 'u' skip this block, and 'i' passes the unknown-tag test below, so all three
            // reach the generic tag builder.
            if (tag != 'b' && tag != 'u') {
               if (tag == 'h') {
                  // The URL begins after "{{h:", four characters past the tag start, so
                  // "{{h:x}go}" becomes "<a href='x'>go</a>".
                  String url = converted.substring(tagStart + 4, tagEnd);
                  StringBuilder builder = new StringBuilder(converted.substring(0, tagStart)).append("<a href='")
                        .append(url).append("'>").append(converted.substring(contentStart, contentEnd)).append("</a>");
                  // Moves past the closing brace of the content so that it is dropped from the
                  // remainder.
                  contentEnd++;
                  converted = builder.append(converted.substring(contentEnd)).toString();
                  continue;
               }

               // An unknown tag is logged and removed together with its content.
               if (tag != 'i') {
                  Log.w(DialogUtils.class.getSimpleName(), "Warning: Unknown tag char in alert box: '" + tag + "'!");
                  // The text before the tag is kept and everything up to and including the
                  // content's closing brace is discarded.
                  String prefix = converted.substring(0, tagStart);
                  contentEnd++;
                  converted = prefix.concat(converted.substring(contentEnd));
                  continue;
               }
            }

            StringBuilder builder = new StringBuilder(converted.substring(0, tagStart)).append("<").append(tag)
                  .append(">").append(converted.substring(contentStart, contentEnd)).append("</").append(tag).append(">");
            // Skips the content's closing brace before the rest of the message is appended.
            contentEnd++;
            converted = builder.append(converted.substring(contentEnd)).toString();
         }

         // Line breaks are turned into HTML only when the message used the brace markup.
         html = converted.replaceAll("\\n", "<br/>");
      } else {
         html = message;
      }

      // This second check runs on the converted text, so brace markup that produced tags is
      // rendered as HTML with clickable links.
      if (PathJoiner.htmlPattern.matcher(html).find()) {
         Spanned spanned = Html.fromHtml(html);
         LinkMovementMethod movementHandler = new LinkMovementMethod();
         textView.setText(spanned);
         textView.setMovementMethod(movementHandler);
         textView.setSingleLine(false);
      } else {
         // This branch sets the original message rather than the converted string, with 4px
         // padding on each side.
         textView.setText(message);
         textView.setSingleLine(false);
         textView.setPadding(4, 4, 4, 4);
      }

      ScrollView scrollView = new ScrollView(context);
      // This is 100dp in pixels, so the padding is 15dp horizontally and 10dp vertically; at
      // density 2.0 that is 30px and 20px.
      int size = (int)(100.0F * context.getResources().getDisplayMetrics().density + 0.5F);
      int horizontalPadding = size * 15 / 100;
      int verticalPadding = size * 10 / 100;
      scrollView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
      scrollView.addView(textView);
      AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
      builder.setTitle(title);
      builder.setView(scrollView);
      return builder;
   }

   /**
    * Shows the dialog at once on the main thread; otherwise it is posted to the UI thread.
    */
   public static void showAlertOnUiThread(Activity activity, String title, String message) {
      // Off the main thread, the same arguments go to runOnUiThread inside a ShowAlertRunnable.
      if (isOnMainThread()) {
         showAlertDialog(activity, title, message);
         return;
      }

      activity.runOnUiThread(new ShowAlertRunnable(activity, title, message, (byte)4));
   }

   /**
    * Depth-first search of the descendants. The root itself is never returned, even if it is a
    * TextView.
    */
   public static TextView findFirstTextView(View view) {
      // A root that is not a ViewGroup, or a group with no TextView anywhere below it, yields
      // null.
      boolean isGroup = view instanceof ViewGroup;
      TextView found = null;
      if (isGroup) {
         ViewGroup group = (ViewGroup)view;
         int childCount = group.getChildCount();
         // The loop stops at the first hit. A child group whose search returns null leaves found
         // null, so the following siblings are still searched.
         for(int i = 0; i < childCount && found == null; ++i) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
               found = (TextView)child;
            } else if (child instanceof ViewGroup) {
               found = findFirstTextView(child);
            }
         }
      }

      return found;
   }

   /**
    * Both string ids are resolved on the calling thread before the UI-thread routing.
    */
   public static void showAlertFromResources(AndroidC64 activity, int titleId, int messageId) {
      showAlertOnUiThread(activity, activity.getString(titleId), activity.getString(messageId));
   }

   /**
    * This mirrors showAlertOnUiThread; off the main thread, a ShowToastRunnable is posted instead.
    */
   public static void showToastOnUiThread(Activity activity, String text, int duration) {
      if (isOnMainThread()) {
         showToast(activity, text, duration);
         return;
      }

      activity.runOnUiThread(new ShowToastRunnable(activity, text, duration));
   }

   /**
    * Errors while building the dialog are dropped silently; errors while showing it are logged.
    */
   public static void showAlertDialog(Activity activity, String title, String message) {
      try {
         AlertDialog dialog = createAlertBuilder(activity, title, message).create();
         // The positive button is labelled with the platform's OK string.
         dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new CloseDialogListener((byte)4));
         // The inner try catches failures in show alone, so they are logged while the dialog
         // object is still built.
         try {
            dialog.getWindow();
            dialog.show();
         } catch (Exception e) {
            Log.w(DialogUtils.class.getSimpleName(), "Exception while displaying dialog", e);
         }
      } catch (Exception e) {
         // failures while building the dialog are ignored
      }
   }

   public static void showToast(Activity activity, String text, int duration) {
      Toast toast = Toast.makeText(activity, text, duration);
      if (toast == null) {
         return;
      }

      // getView can return null, and then the text is shown without the multi-line change.
      View view = toast.getView();
      if (view != null) {
         // Only the first TextView found below the toast's view is changed.
         TextView textView = findFirstTextView(view);
         if (textView != null) {
            textView.setSingleLine(false);
            textView.setPadding(4, 4, 4, 4);
            // The text is set again after the single-line flag is cleared, so it is laid out over
            // several lines.
            textView.setText(text);
         }
      }

      try {
         toast.show();
      } catch (Exception e) {
         // the toast may fail to show, e.g. when the activity is gone
      }
   }

   /**
    * Adding 0.5 rounds non-negative values to nearest: 3dp at density 1.5 gives 4.5 + 0.5, which
    * truncates to 5.
    */
   public static int dpToPx(Activity activity, int dp) {
      return (int)(dp * activity.getResources().getDisplayMetrics().density + 0.5F);
   }

}
