/*
 * Shows a game page in an XWalkView and exposes native objects to it. load picks the JavaScript
 * bridge by game kind and may install a resource client that injects the app script on the first
 * script request and decides URL overrides. It then adjusts audio parameters and loads the game
 * URL while the view scales in from zero. Scripts and teardown are posted to the view's thread.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import resources.R;

public class XWalkWebWidget extends ViewWidget implements TransitionWidget {
    /**
     * Set once the app script has been injected, so later script loads on the same widget skip
     * injection.
     */
    private boolean jsInjected;

    public XWalkWebWidget(Context ctx) {
        super(LayoutInflater.from(ctx).inflate(R.layout.xwalkview_widget, null));
        this.jsInjected = false;
    }

    private XWalkView getWebView() {
        return (XWalkView) this.view;
    }

    @Override
    public void load(SlotGameBase controller, final Runnable onClose) {
        ProductDetails game = controller.getSlotInfo();
        final XWalkView wv = getWebView();
        // Hidden at zero scale until the scale-in animation at the end of load.
        wv.setScaleX(0.0f);
        wv.setScaleY(0.0f);
        final boolean mobile = game.kind.usesEmApi();
        String emApiScript = null;
        if (mobile) {
            AbstractGameBridge handler = controller.getEmApiHandler();
            wv.addJavascriptInterface(handler, handler.getName());
            executeScript("window.androidApp = androidApp;");
        } else {
            wv.addJavascriptInterface(controller, "stateBridge");
        }
        // The resource client is installed only for games with URL rules or the em API.
        if (game.kind.needsWebViewClient() || mobile) {
            if (mobile) {
                emApiScript = FileFactory.readText("emtapi.js");
            }
            final String js = emApiScript;
            wv.setResourceClient(new XWalkResourceClient(wv) {
                @Override
                public void onLoadStarted(XWalkView view, String url) {
                    super.onLoadStarted(view, url);
                    // Injection waits for the first requested URL containing ".js", matched
                    // case-insensitively, and happens only for games using the em API.
                    if (mobile && !XWalkWebWidget.this.jsInjected && url != null && url.toLowerCase().contains(".js")) {
                        XWalkWebWidget.this.jsInjected = true;
                        XWalkWebWidget.this.executeScript("window.androidApp = androidApp;");
                        if (js != null) {
                            XWalkWebWidget.this.executeScript(js);
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                    try {
                        // The close-request callable decides whether the URL is intercepted; if it
                        // throws, the default handling applies.
                        return WebViewHelper.buildCloseRequestCallable(game, url, onClose).call().booleanValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            });
        }
        // The parameters are changed before the game URL is built from the controller.
        game.parameters.put("audioformat", "ogg");
        game.parameters.put("slotparkaudio", "1");
        game.parameters.remove("html5mobileseparatesounds");
        String gameUrl = WebViewHelper.getGameUrl(controller, mobile);
        LogFacade.info("Loading url: " + gameUrl);
        wv.loadUrl(gameUrl);
        // Scales from 0 to 1 over 200 ms after a 200 ms delay.
        wv.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(200L).setDuration(200L).start();
    }

    @Override
    public void executeScript(final String script) {
        if (script != null) {
            final XWalkView wv = getWebView();
            // Posting runs the script on the view's thread, queued after work already posted; null
            // scripts are ignored.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    wv.evaluateJavascript(script, null);
                }
            });
        }
    }

    @Override
    public void destroy() {
        final XWalkView wv = getWebView();
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.onDestroy();
                System.gc();
            }
        });
        // The view's own onDestroy is queued rather than run here, so it may run after
        // super.destroy has returned.
        super.destroy();
    }
}
