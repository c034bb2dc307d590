package ie.nordavex.extremepush.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

/** Stand-in for the push SDK's inbox screen: shows the stored inbox html. */
public class InboxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // The push SDK's stored inbox (PushPrefs' "gcmlib_pref" file).
        SharedPreferences prefs = getSharedPreferences("gcmlib_pref", MODE_PRIVATE);
        webView.loadDataWithBaseURL(prefs.getString("SHARED_INBOX_URL", ""), prefs.getString("SHARED_INBOX_HTML", ""), "text/html", "UTF-8", null);
        setContentView(webView);
    }
}
