/*
 * Handles every WebViewClient callback according to the mode fixed at construction. Mode 1 casts
 * delegate to WebViewClient and passes each call through unchanged. Mode 2 treats delegate as a
 * RemoteAdHost and turns load errors and navigations into ad listener calls. Any other mode falls
 * back to the framework's default behaviour. Only onReceivedError with a request and the string
 * form of shouldOverrideUrlLoading have a mode 2 branch, so every other callback uses the default
 * in mode 2.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The library modes of ForwardingWebViewClient (1 forwards to another client, 2 is an ads web
 * view), kept out of the build; the app mode 0 stands in AlertWebViewClient.java.
 */
public final class ForwardingWebViewClientLibraryPart extends WebViewClient {

  /**
   * Read on every callback; the one-argument constructor always sets 1.
   */
  public final byte mode;
  /**
   * Its type must match the mode, a WebViewClient for mode 1 and a RemoteAdHost for mode 2, or the
   * cast inside a callback throws ClassCastException.
   */
  public final Object delegate;

  public ForwardingWebViewClientLibraryPart(WebViewClient delegate) {
    this.mode = 1;
    this.delegate = delegate;
  }

  /**
   * Accepts any mode value; a mode other than 1 or 2 gives a client that only uses the framework
   * defaults.
   */
  public ForwardingWebViewClientLibraryPart(Object delegate, byte mode) {
    this.mode = mode;
    this.delegate = delegate;
  }

  @Override
  public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).doUpdateVisitedHistory(view, url, isReload);
        break;
      default:
        super.doUpdateVisitedHistory(view, url, isReload);
        break;
    }
  }

  /**
   * Outside mode 1 the framework default runs, which does not resend the form data.
   */
  @Override
  public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onFormResubmission(view, dontResend, resend);
        break;
      default:
        super.onFormResubmission(view, dontResend, resend);
        break;
    }
  }

  @Override
  public final void onLoadResource(WebView view, String url) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onLoadResource(view, url);
        break;
      default:
        super.onLoadResource(view, url);
        break;
    }
  }

  @Override
  public final void onPageCommitVisible(WebView view, String url) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onPageCommitVisible(view, url);
        break;
      default:
        super.onPageCommitVisible(view, url);
        break;
    }
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onPageFinished(view, url);
        break;
      default:
        super.onPageFinished(view, url);
        break;
    }
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onPageStarted(view, url, favicon);
        break;
      default:
        super.onPageStarted(view, url, favicon);
        break;
    }
  }

  /**
   * Outside mode 1 the framework default runs, which cancels the request without a client
   * certificate.
   */
  @Override
  public final void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onReceivedClientCertRequest(view, request);
        break;
      default:
        super.onReceivedClientCertRequest(view, request);
        break;
    }
  }

  /**
   * In mode 2 a failed resource is reported to the ad listener instead of reaching the framework
   * default. The request and error are not inspected, so any failed resource reports the ad as
   * failed.
   */
  @Override
  public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onReceivedError(view, request, error);
        break;
      case 2:
        {
          // Each listener call has its own try, so a RemoteException from onAdFailed is logged and
          // onAdFailedToLoad is still attempted; adListener is checked again before each call.
          final RemoteAdHost host = (RemoteAdHost) delegate;
          if (host.adListener != null) {
            try {
              // Error code 1 with no further details goes first, then failed-to-load code 0.
              host.adListener.onAdFailed(AdMessageFactory.createError(1, null, null));
            } catch (RemoteException e) {
              AdLogger.logError("#007 Could not call remote method.", e);
            }
          }
          if (host.adListener != null) {
            try {
              host.adListener.onAdFailedToLoad(0);
            } catch (RemoteException e) {
              AdLogger.logError("#007 Could not call remote method.", e);
            }
          }
        }
        break;
      default:
        super.onReceivedError(view, request, error);
        break;
    }
  }

  /**
   * Outside mode 1 the framework default runs, which cancels the authentication request.
   */
  @Override
  public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onReceivedHttpAuthRequest(view, handler, host, realm);
        break;
      default:
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        break;
    }
  }

  @Override
  public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onReceivedHttpError(view, request, errorResponse);
        break;
      default:
        super.onReceivedHttpError(view, request, errorResponse);
        break;
    }
  }

  @Override
  public final void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onReceivedLoginRequest(view, realm, account, args);
        break;
      default:
        super.onReceivedLoginRequest(view, realm, account, args);
        break;
    }
  }

  /**
   * Outside mode 1 the framework default runs, which cancels the load; mode 1 leaves the decision
   * on the handler to the delegate.
   */
  @Override
  public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onReceivedSslError(view, handler, error);
        break;
      default:
        super.onReceivedSslError(view, handler, error);
        break;
    }
  }

  /**
   * The boolean tells WebView whether the gone renderer was dealt with; mode 1 returns the
   * delegate's answer unchanged.
   */
  @Override
  public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
    switch (mode) {
      case 1:
        return ((WebViewClient) delegate).onRenderProcessGone(view, detail);
      default:
        return super.onRenderProcessGone(view, detail);
    }
  }

  @Override
  public final void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onSafeBrowsingHit(view, request, threatType, callback);
        break;
      default:
        super.onSafeBrowsingHit(view, request, threatType, callback);
        break;
    }
  }

  @Override
  public final void onScaleChanged(WebView view, float oldScale, float newScale) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onScaleChanged(view, oldScale, newScale);
        break;
      default:
        super.onScaleChanged(view, oldScale, newScale);
        break;
    }
  }

  @Override
  public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onUnhandledKeyEvent(view, event);
        break;
      default:
        super.onUnhandledKeyEvent(view, event);
        break;
    }
  }

  /**
   * A null response lets WebView load the resource itself; mode 1 returns whatever the delegate
   * produced.
   */
  @Override
  public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    switch (mode) {
      case 1:
        return ((WebViewClient) delegate).shouldInterceptRequest(view, request);
      default:
        return super.shouldInterceptRequest(view, request);
    }
  }

  @Override
  public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    switch (mode) {
      case 1:
        return ((WebViewClient) delegate).shouldOverrideKeyEvent(view, event);
      default:
        return super.shouldOverrideKeyEvent(view, event);
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    switch (mode) {
      case 1:
        // In mode 1 a URL that UrlUtil.isIntercepted accepts is consumed here by returning true
        // and never reaches the delegate; any other URL gets the delegate's decision.
        return !UrlUtil.isIntercepted(url) ? ((WebViewClient) delegate).shouldOverrideUrlLoading(view, url) : true;
      case 2:
        {
          final RemoteAdHost host = (RemoteAdHost) delegate;
          final String baseUrl = host.getBaseUrl();
          final Context context = host.context;
          // URLs under the host's base URL load inside the web view because false is returned.
          // Every other URL is consumed by the final return true after whichever branch below ran.
          if (url.startsWith(baseUrl)) {
            return false;
          } else if (url.startsWith("")) {
            if (host.adListener != null) {
              try {
                // This branch reports error code 3 and failed-to-load code 3, then sets the ad
                // height to 0.
                host.adListener.onAdFailed(AdMessageFactory.createError(3, null, null));
              } catch (RemoteException e) {
                AdLogger.logError("#007 Could not call remote method.", e);
              }
            }
            if (host.adListener != null) {
              try {
                host.adListener.onAdFailedToLoad(3);
              } catch (RemoteException e) {
                AdLogger.logError("#007 Could not call remote method.", e);
              }
            }
            host.setAdHeight(0);
          } else if (url.startsWith("gmsg://scriptLoadFailed")) {
            if (host.adListener != null) {
              try {
                host.adListener.onAdFailed(AdMessageFactory.createError(1, null, null));
              } catch (RemoteException e) {
                AdLogger.logError("#007 Could not call remote method.", e);
              }
            }
            if (host.adListener != null) {
              try {
                host.adListener.onAdFailedToLoad(0);
              } catch (RemoteException e) {
                AdLogger.logError("#007 Could not call remote method.", e);
              }
            }
            host.setAdHeight(0);
          } else if (url.startsWith("")) {
            if (host.adListener != null) {
              try {
                // This branch reports the ad as loaded, then sizes it from the URL's height query
                // parameter.
                host.adListener.onAdLoaded();
              } catch (RemoteException e) {
                AdLogger.logError("#007 Could not call remote method.", e);
              }
            }
            // The parameter goes through DisplayUtil.toPixels; a missing, empty or non-numeric
            // value leaves the height at 0, for example height=50 is converted while height=abc
            // gives 0.
            int height = 0;
            final String heightParameter = android.net.Uri.parse(url).getQueryParameter("height");
            if (!TextUtils.isEmpty(heightParameter)) {
              try {
                final DisplayUtil displayUtil = MobileAdsContext.instance.displayUtil;
                height = DisplayUtil.toPixels(context, Integer.parseInt(heightParameter));
              } catch (NumberFormatException e) {}
            }
            host.setAdHeight(height);
          } else if (!url.startsWith("")) {
            if (host.adListener != null) {
              try {
                host.adListener.onAdClicked();
                // Clicked and left-application share one try, so a RemoteException from the first
                // skips the second.
                host.adListener.onAdLeftApplication();
              } catch (RemoteException e) {
                AdLogger.logError("#007 Could not call remote method.", e);
              }
            }
            // Opens the URL with a VIEW intent started from the host's context, after the listener
            // has been told.
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(android.net.Uri.parse(url));
            context.startActivity(intent);
          }
          return true;
        }
      default:
        return super.shouldOverrideUrlLoading(view, url);
    }
  }

  /**
   * The older string-URL form of the interception callback, handled the same way as the request
   * form.
   */
  @Override
  public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    switch (mode) {
      case 1:
        return ((WebViewClient) delegate).shouldInterceptRequest(view, url);
      default:
        return super.shouldInterceptRequest(view, url);
    }
  }

  /**
   * The older error callback with a code and description; it has no mode 2 branch, so in that mode
   * only the framework default runs.
   */
  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    switch (mode) {
      case 1:
        ((WebViewClient) delegate).onReceivedError(view, errorCode, description, failingUrl);
        break;
      default:
        super.onReceivedError(view, errorCode, description, failingUrl);
        break;
    }
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    switch (mode) {
      case 1:
        // Mode 1 applies the same UrlUtil check to the request's URL string; mode 2 has no branch
        // here and goes to the framework default.
        return UrlUtil.isIntercepted(request.getUrl().toString()) ? true : ((WebViewClient) delegate).shouldOverrideUrlLoading(view, request);
      default:
        return super.shouldOverrideUrlLoading(view, request);
    }
  }
}
