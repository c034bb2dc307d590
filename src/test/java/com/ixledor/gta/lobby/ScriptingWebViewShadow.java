package com.ixledor.gta.lobby;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's web view: Robolectric's WebView runs no script, so this one runs a loaded page's scripts with Rhino
 * as a browser does, on one script thread: the objects added by addJavascriptInterface are the page's globals,
 * evaluateJavascript runs in the page, setTimeout waits, XMLHttpRequest asks the page's server (on the script thread, its
 * onload after), and the WebViewClient hears the page start and finish.
 * The page sees a bare document (getElementById gives a plain object per id); no layout or rendering, so a tap on
 * the view clicks the page's element that takes clicks (the first with an onclick). Robolectric's WebView never takes the
 * frame its parent lays it out in (it stays 0x0); this one does, as a device's does. A page loaded as data
 * (loadDataWithBaseURL) shows its text, laid out in the view; a tap on a link there goes to the WebViewClient.
 */
@Implements(WebView.class)
public class ScriptingWebViewShadow extends ShadowWebView {
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final String PRELUDE = "var window = this; var __els = {};"
            + "var document = { getElementById: function (id) { return __els[id] || (__els[id] = { id: id }); } };"
            + "var console = { log: function (m) { __host.log(String(m)); } };"
            + "function setTimeout(f, ms) { __host.later(f, ms || 0); }"
            + "function XMLHttpRequest() {}"
            + "XMLHttpRequest.prototype.open = function (method, url) { this.method = method; this.url = url; };"
            + "XMLHttpRequest.prototype.send = function (body) { var r = this, a = __host.request(r.method, r.url, body == null ? null : String(body));"
            + " r.status = Number(a[0]); r.responseText = String(a[1]); setTimeout(function () { if (r.onload) r.onload(); }, 0); };";
    /** The browser's script thread: bridge calls reach the app on it, as on a device's JavaBridge thread. */
    private static final ScheduledExecutorService JS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "JavaBridge");
        t.setDaemon(true);
        return t;
    });

    @RealObject private WebView view;
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile ScriptableObject page;
    private volatile boolean destroyed;
    private volatile String pageUrl;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        page = null;
        view.removeAllViews();
        pageUrl = url;
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                evaluateJavascript("for (var k in __els) if (typeof __els[k].onclick == 'function') { __els[k].onclick(); break; }", null);
            }
            return true;
        });
        // A browser loads the page after the caller's turn of the main thread: the game screen's layout is done before the
        // page's scripts call the app (run at once, a fast page could call it while the layout had no root yet).
        main.post(() -> JS.execute(() -> {
            String html;
            try {
                html = read(url);
            } catch (Exception e) {
                System.out.println("[WebView] cannot load " + url + ": " + e);
                return;
            }
            ScriptableObject scope = newPage();
            main.post(() -> client().onPageStarted(view, url, null));
            Matcher m = SCRIPT.matcher(html);
            while (m.find()) run(scope, m.group(1));
            main.post(() -> client().onPageFinished(view, url));
        }));
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        page = null;
        view.removeAllViews();
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(SCRIPT.matcher(data).replaceAll(""), Html.FROM_HTML_MODE_LEGACY));
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            text.setSpan(new URLSpan(link.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (!client().shouldOverrideUrlLoading(view, getURL())) view.loadUrl(getURL());
                }
            }, text.getSpanStart(link), text.getSpanEnd(link), 0);
            text.removeSpan(link);
        }
        for (int end = text.length(); end > 0 && Character.isWhitespace(text.charAt(end - 1)); end--) text.delete(end - 1, end);
        TextView shown = new TextView(view.getContext());
        shown.setText(text);
        shown.setTextColor(Color.BLACK);
        shown.setLinkTextColor(Color.BLUE);
        shown.setBackgroundColor(Color.WHITE);
        shown.setMovementMethod(LinkMovementMethod.getInstance());
        view.addView(shown, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        JS.execute(() -> {
            Object result = page == null ? null : run(page, script);
            if (callback != null) main.post(() -> callback.onReceiveValue(String.valueOf(result)));
        });
    }

    /** The WebView leaves its frame to its provider, which Robolectric's doesn't set: the view's own frame is set. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, view).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    @Override
    protected void destroy() {
        super.destroy();
        destroyed = true;
        page = null;
    }

    /** Called by the page's setTimeout and console. */
    public class Host {
        public void later(Object f, double ms) {
            ScriptableObject scope = page;
            JS.schedule(() -> {
                if (page != scope || !(f instanceof Function)) return;
                Context cx = Context.enter();
                try {
                    cx.setOptimizationLevel(-1);
                    ((Function) f).call(cx, scope, scope, new Object[0]);
                } catch (RuntimeException e) {
                    System.out.println("[WebView] script error: " + e);
                } finally {
                    Context.exit();
                }
            }, (long) ms, TimeUnit.MILLISECONDS);
        }

        /** The page's request to its server (a URL relative to the page's): the reply's status and body. */
        public String[] request(String method, String url, String body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(new URL(pageUrl), url).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            try (InputStream s = in) {
                return new String[]{String.valueOf(c.getResponseCode()), s == null ? "" : new String(s.readAllBytes(), StandardCharsets.UTF_8)};
            }
        }

        public void log(String message) {
            System.out.println("[WebView console] " + message);
        }
    }

    private ScriptableObject newPage() {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            ScriptableObject scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "__host", Context.javaToJS(new Host(), scope));
            for (Map.Entry<String, Object> e : interfaces.entrySet()) {
                ScriptableObject.putProperty(scope, e.getKey(), Context.javaToJS(e.getValue(), scope));
            }
            cx.evaluateString(scope, PRELUDE, "prelude", 1, null);
            page = destroyed ? null : scope;
            return scope;
        } finally {
            Context.exit();
        }
    }

    private static Object run(ScriptableObject scope, String script) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            cx.setLanguageVersion(Context.VERSION_ES6);
            Object result = cx.evaluateString(scope, script, "page", 1, null);
            return result == null ? null : Context.jsToJava(result, Object.class);
        } catch (RuntimeException e) {
            System.out.println("[WebView] script error: " + e);
            if (e instanceof org.mozilla.javascript.WrappedException) {
                ((org.mozilla.javascript.WrappedException) e).getWrappedException().printStackTrace(System.out);
            }
            return null;
        } finally {
            Context.exit();
        }
    }

    private WebViewClient client() {
        WebViewClient c = getWebViewClient();
        return c != null ? c : new WebViewClient();
    }

    private static String read(String url) throws Exception {
        InputStream in = url.startsWith("file:///android_asset/")
                ? RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()))
                : url.startsWith("file:") ? new URI(url.replaceFirst("^file:/+", "file:/")).toURL().openStream() : new URL(url).openStream();
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
