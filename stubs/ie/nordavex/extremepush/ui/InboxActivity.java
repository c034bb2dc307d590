package ie.nordavex.extremepush.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import ie.nordavex.extremepush.api.model.InboxMessage;

/**
 * Stand-in for the push SDK's inbox screen: shows the stored inbox html and fetches the inbox page anew when it opens
 * (the SDK's inbox request; its answer comes on the SDK's event bus and is shown). A message opened there (a link
 * "xpush://message?id=..&read=0|1&deeplink=.." of the push service's inbox page) goes back to the app as the SDK's
 * inbox result: the launch intent that PushConnector replays on the app's next resume (its id is reported as
 * opened, its deep link handed to the SDK's receive callback, which the app never sets, the badge redrawn), with the
 * stored badge one lower for an unread message.
 * The SDK's own classes sit in the app's tree, so they are reached by name.
 */
public class InboxActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("xpush://message")) return false;
                open(Uri.parse(url));
                return true;
            }
        });
        // The push SDK's stored inbox (PushPrefs' "gcmlib_pref" file).
        SharedPreferences prefs = getSharedPreferences("gcmlib_pref", MODE_PRIVATE);
        webView.loadDataWithBaseURL(prefs.getString("SHARED_INBOX_URL", ""), prefs.getString("SHARED_INBOX_HTML", ""), "text/html", "UTF-8", null);
        setContentView(webView);
        // The inbox as it is now (pushes may have come since the stored page): requested, shown when it comes.
        try {
            bus().register(this);
            Object connections = Class.forName("unnamed.ConnectionManager").getMethod("getInstance").invoke(null);
            connections.getClass().getMethod("requestInbox", Context.class).invoke(connections, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Subscribe
    public void showInbox(InboxMessage inbox) {
        if (inbox.mInbox != null) webView.loadDataWithBaseURL(getSharedPreferences("gcmlib_pref", MODE_PRIVATE).getString("SHARED_INBOX_URL", ""), inbox.mInbox, "text/html", "UTF-8", null);
    }

    /** The SDK's event bus (unnamed.BusProvider, in the app's tree). */
    private static Bus bus() throws ReflectiveOperationException {
        return (Bus) Class.forName("unnamed.BusProvider").getMethod("getBus").invoke(null);
    }

    private void open(Uri message) {
        Intent result = new Intent().putExtra("new_intent_from_inbox", true).putExtra("id", message.getQueryParameter("id"))
                .putExtra("badgeRefresh", true);
        if (message.getQueryParameter("deeplink") != null) result.putExtra("deeplink", message.getQueryParameter("deeplink"));
        try {
            Class<?> prefs = Class.forName("unnamed.PushPrefs");
            if ("0".equals(message.getQueryParameter("read"))) {
                int badge = (Integer) prefs.getMethod("getInboxBadge", Context.class).invoke(null, this);
                prefs.getMethod("setInboxBadge", String.class, Context.class).invoke(null, String.valueOf(Math.max(0, badge - 1)), this);
            }
            prefs.getMethod("setLaunchIntent", Intent.class).invoke(null, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            bus().unregister(this);
            // The inbox may be opened again.
            Class.forName("unnamed.PushConnector").getField("inboxOpen").setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
