/*
 * In mode 0, redraws the delegate web view when a page finishes loading.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the app's HTML alerts (mode 0, DialogUtils.createAlertBuilder): redraws the
 * web view once its page has loaded. (The library modes stand in
 * ForwardingWebViewClientLibraryPart.java, out of the build.)
 */
public final class AlertWebViewClient extends WebViewClient {

  public final byte mode;
  public final Object delegate;

  public AlertWebViewClient(Object delegate, byte mode) {
    this.mode = mode;
    this.delegate = delegate;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    switch (mode) {
      // Mode 0 needs a WebView as delegate or the cast throws; it redraws that delegate rather
      // than the view passed in and skips the superclass call.
      case 0:
        ((WebView) delegate).invalidate();
        break;
      default:
        super.onPageFinished(view, url);
        break;
    }
  }
}
