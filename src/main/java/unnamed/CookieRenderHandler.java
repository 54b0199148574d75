/*
 * Handles an incoming message map with the action its kind byte selects. Kind 0 starts a fetch on
 * a ValueFetcher target when the fetchEnabled setting is true. Kind 1 passes the parsed
 * render_in_browser value to a RenderInBrowserSetter target. Any other kind treats the target as a
 * CookieManager and either rewrites every cookie at the configured URL or sets the message's
 * cookie there. The Context constructor ignores its argument and builds a kind-2 handler for the
 * app's cookie manager.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.List;

/**
 * Message handler that, depending on its kind, starts a fetch, sets the render-in-browser state
 * or sets and clears browser cookies.
 */
public final class CookieRenderHandler implements MessageHandler {
  public final byte kind;
  public final Object target;

  public CookieRenderHandler(Context context) {
    this.kind = 2;
    this.target = AppContext.instance.cookies.getCookieManager();
  }

  @Override
  public final void handle(HashMap message) {
    switch (this.kind) {
      case 0: {
        Key key = Keys.fetchEnabled;
        if ((Boolean) Settings.instance.store.get(key)) {
          FutureUtils.catching(
              FutureWrapper.wrap(((ValueFetcher) this.target).fetch(true)),
              Throwable.class,
              ExecutorHolder.executor,
              Defaults.handler);
        }
        break;
      }
      case 1: {
        String state = (String) message.get("render_in_browser");
        if (!TextUtils.isEmpty(state)) {
          try {
            // parseBoolean gives true only for "true" in any letter case, so any other non-empty
            // text sets false; a failure in the setter is rethrown as IllegalStateException.
            boolean renderInBrowser = Boolean.parseBoolean(state);
            ((RenderInBrowserSetter) this.target).setRenderInBrowser(renderInBrowser);
          } catch (Exception e) {
            throw new IllegalStateException("Invalid render_in_browser state", e);
          }
        }
        break;
      }
      default: {
        CookieManager manager = (CookieManager) this.target;
        if (manager == null) {
          break;
        }
        // Any non-null clear entry chooses this branch over setting a cookie, whatever its value.
        if (message.get("clear") != null) {
          Key key = Keys.cookieUrl;
          String cookieUrl = (String) Settings.instance.store.get(key);
          String cookie = manager.getCookie(cookieUrl);

          if (cookie != null) {
            // Rewrite every cookie by its name followed by the configured suffix
            List parts = TextSplitter.on(new SingleCharMatcher(';')).split(cookie);
            for (int i = 0; i < parts.size(); i++) {
              String part = (String) parts.get(i);
              TextSplitter nameSplitter = TextSplitter.on(new SingleCharMatcher('='));
              SplitIterator names =
                  (SplitIterator) ((SplitStrategy) nameSplitter.strategy).iterator(nameSplitter, part);
              if (!names.hasNext()) {
                throw new IndexOutOfBoundsException(
                    "position (0) must be less than the number of elements that remained (0)");
              }
              String name = (String) names.next();
              String suffix = (String) Settings.instance.store.get(Keys.clearedCookieSuffix);
              manager.setCookie(cookieUrl, String.valueOf(name).concat(String.valueOf(suffix)));
            }
          }
        } else {
          String cookie = (String) message.get("cookie");
          if (!TextUtils.isEmpty(cookie)) {
            Key key = Keys.cookieUrl;
            manager.setCookie((String) Settings.instance.store.get(key), cookie);
          }
        }
        break;
      }
    }
  }

  /**
   * kind decides how target is cast in handle: 0 as ValueFetcher, 1 as RenderInBrowserSetter,
   * anything else as CookieManager.
   */
  public CookieRenderHandler(Object target, byte kind) {
    this.kind = kind;
    this.target = target;
  }
}
