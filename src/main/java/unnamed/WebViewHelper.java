/*
 * Builds WebView clients for game pages. On each page start they bind window.androidApp, and when
 * addScript is set they inject the text read from emtapi.js: on Lollipop and later once per page,
 * at the first .js resource, and on older devices after every page finish. Every link click goes
 * through buildCloseRequestCallable, which asks the slot kind to classify the URL and may run a
 * close request in the background. Also resolves the start URL of a game and whether a workaround
 * applies.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.Callable;

public class WebViewHelper {
	public static Callable<Boolean> buildCloseRequestCallable(final ProductDetails slotInfo, final String url, final Runnable closeRequest) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return evaluate();
			}

			// Returns true, so the WebView does not load the URL itself, unless the kind is
			// disabled or the URL maps to None. Only CloseGame runs closeRequest, on AsyncTask's
			// executor; other actions return true and do nothing else.
			public Boolean evaluate() throws Exception {
				boolean retVal = true;

				if(!slotInfo.kind.isEnabled()) {
					retVal = false;
				} else {
					final ConfigProvider.Rule.RuleAction El = slotInfo.kind.parseAction(url);
					if(El == ConfigProvider.Rule.RuleAction.None) {
						retVal = false;
					} else {
						if(El == ConfigProvider.Rule.RuleAction.CloseGame) {
							LogFacade.info("Finish game state - external request");
							if(closeRequest != null) {
								AsyncTask.execute(closeRequest);
							}
						}
					}
				}

				return retVal;
			}
		};
	}

	public static WebViewClient createWebViewClient(final boolean addScript, final ProductDetails slotInfo, final Runnable closeRequest) {
		// Read once per client; null when injection is off.
		final String scriptSource = (addScript) ? FileFactory.readText("emtapi.js") : null;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new WebViewClient() {
				// Reset on every page start, so the script is injected once per page.
				boolean injected = false;


				@Override
				public void onPageStarted(WebView webView, String url, Bitmap favicon) {
					super.onPageStarted(webView, url, favicon);
					injected = false;

					if(addScript) {
						LogFacade.info("[On Page Started] executed");
						buildScriptRunnable(webView, "window.androidApp = androidApp;").run();
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);

					// Injection waits for the first resource whose URL contains ".js".
					if(!url.contains(".js"))
						return;

					LogFacade.info("[Load Web Resource]: " + url);

					if (addScript && !injected && scriptSource != null)
					{
						buildScriptRunnable(view, scriptSource).run();
						injected = true;
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					try {
						// If the check throws, the default WebViewClient decision applies.
						return WebViewHelper.buildCloseRequestCallable(slotInfo, request.getUrl().toString(), closeRequest).call();
					}
					catch(Exception exp) {
						exp.printStackTrace();
					}

					return super.shouldOverrideUrlLoading(view, request);
				}
			};
		}

		// Client for devices before Lollipop: it keeps no injection flag, runs the script after
		// every page finish and overrides the string-URL method.
		return new WebViewClient() {
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);

				if(addScript) {
					buildScriptRunnable(webView, "window.androidApp = androidApp;").run();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (addScript && scriptSource != null) {
					buildScriptRunnable(view, scriptSource).run();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					return WebViewHelper.buildCloseRequestCallable(slotInfo, url, closeRequest).call();
				}
				catch(Exception exp) {
					exp.printStackTrace();
				}

				return super.shouldOverrideUrlLoading(view, url);
			}
		};
	}

	public static Runnable buildScriptRunnable(final WebView view, final String script) {
		return new Runnable() {
			@Override
			public void run() {
				// Uses evaluateJavascript from KitKat on; earlier versions load a javascript: URL
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					view.evaluateJavascript(script, null);
				} else {
					view.loadUrl("javascript:" + script);
				}
			}
		};
	}

	public static String getGameUrl(SlotGameBase game, boolean isEmApiAvailable) {
		final ProductDetails slotInfo = game.getSlotInfo();
		String url = slotInfo.imageUrl;

		// Uses imageUrl only for auto-start games that have one. Otherwise it uses game.html from
		// the game's storage directory when isEmApiAvailable is true, or from the app assets.
		if(!slotInfo.kind.autoStart || url == null) {
			if (isEmApiAvailable)
				url = "file:///" + game.getGameStorageLocation(slotInfo.payload.getName(), "") + "game.html";
			else {
				url = "file:///android_asset/game.html";
			}
		}

		return url;
	}

	public static boolean needsWebViewWorkaround(final ProductDetails slotInfo) {
		// True for secure kinds, or for any device at or below Android 5.1.
		return slotInfo.kind.secure || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
	}
}
