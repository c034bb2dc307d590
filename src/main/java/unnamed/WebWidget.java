/*
 * Hosts a WebView as a widget that loads a game page and runs scripts in it. The constructor
 * either applies only the page settings or sets up the view's layer, cache, focus and transparent
 * background. load then picks one of two JavaScript bridges, may attach a WebViewClient, loads the
 * URL built by WebViewHelper, and grows the view from zero scale. Scripts and destruction are
 * posted to the view's message queue rather than run at once.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rennonex.app.game.html5.AndroidHTML5GameInterface;
import com.rennonex.gameslibrary.html5.AndroidEmApiHandler;

import resources.R;

/**
 * {@link WebView} Widget implementation.
 */
public class WebWidget extends ViewWidget implements TransitionWidget, EmptyWidget {

    public WebWidget(final Context context) {
        this(context, false);
    }

    public WebWidget(Context context, boolean onlyUsedToCacheSettings) {
        super(LayoutInflater.from(context).inflate(R.layout.webview_widget, null));
        // The two setups are exclusive: a settings-only instance skips the layer, cache and focus
        // changes, and a normal instance does not turn on JavaScript here.
        if (onlyUsedToCacheSettings) {
            configureSettings(getWebView());
        } else {
            configureView(getWebView());
        }
    }

    private static void configureView(WebView view) {
        // Uses hardware layers from KitKat on and software layers before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setBackgroundColor(0x00000000);
    }

    private static void configureSettings(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
    }

    private WebView getWebView() {
        return (WebView) view;
    }


    @Override
    public void load(final SlotGameBase info, final Runnable onReady) {
        ProductDetails slotInfo = info.getSlotInfo();
        WebView view = getWebView();
        view.setScaleX(0); // start collapsed, scaled up once loading has started
        view.setScaleY(0);

        boolean isEMApi = slotInfo.kind.isEmApi();
        if (isEMApi) { // insert e.m. API
            AndroidEmApiHandler emApiHandler = (AndroidEmApiHandler) info.getEmApiHandler();
            view.addJavascriptInterface(emApiHandler, emApiHandler.getName());
            // Goes through executeScript, so it is posted and runs after the interface has been
            // added.
            executeScript("window.androidApp = androidApp;");
        } else {  // insert iframe API
            view.addJavascriptInterface((AndroidHTML5GameInterface) info, "stateBridge");
        }

        // A client is attached only when the kind needs one or the handler bridge is used. onReady
        // reaches nothing except this client.
        if (slotInfo.kind.needsWebViewClient() || isEMApi) {
            view.setWebViewClient(WebViewHelper.createWebViewClient(isEMApi, slotInfo, onReady));
        }

        String url = WebViewHelper.getGameUrl(info, isEMApi);
        LogFacade.info("Loading url: " + url);
        view.loadUrl(url);

        view.animate().scaleX(1).scaleY(1).setStartDelay(200).setDuration(200).start(); // scale back to full size
    }

    @Override
    public void executeScript(final String script) {
        // A null script is ignored. Otherwise the script is posted, so it runs on a later turn of
        // the view's queue rather than inside this call.
        if (script != null) {
            WebView webView = getWebView();
            webView.post(WebViewHelper.buildScriptRunnable(webView, script));
        }
    }

    @Override
    public void dispose() {
        final WebView webView = getWebView();
        // Posting destroy queues it behind scripts already posted by executeScript, while
        // super.dispose runs right away, before the destroy.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
            }
        });
        super.dispose();
    }

}
