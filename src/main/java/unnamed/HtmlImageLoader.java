/*
 * Converts HTML strings into Spanned text and loads inline images in the background, caching them
 * by source URL. On a first render, each image source missing from the cache starts a download
 * thread and renders without a drawable. When a download finishes, the handler given to load
 * receives an empty message 0, so the caller can render again and pick up the cached drawable.
 * toSpanned also rewrites each option element into an anchor whose href starts with "info:".
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlImageLoader {
    /**
     * Keyed by image source URL and synchronized because download threads write it while rendering
     * reads it. A key mapped to null, from a stream Drawable.createFromStream could not decode,
     * still counts as cached: that source is not fetched again and renders without an image.
     */
    private final Map<String, Drawable> drawableCache = Collections.synchronizedMap(new HashMap<String, Drawable>(0));

    private Handler handler;

    public HtmlImageLoader(Context context) {
    }

    public void load(Handler handler, String html) {
        // Kept for the download threads, which signal it after each finished fetch.
        this.handler = handler;
        // The Spanned result is discarded; this render only starts fetches for uncached images.
        fromHtml(html);
    }

    public Spanned toSpanned(String html) {
        // Options become anchors before rendering, so the result carries a URLSpan for each of
        // them.
        return fromHtml(linkifyOptions(html));
    }

    private Spanned fromHtml(String html) {
        return Html.fromHtml(html, new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // Uses containsKey rather than a null check on get, so a source whose decode
                // failed is not fetched again.
                if (drawableCache.containsKey(source)) {
                    drawable = drawableCache.get(source);
                    // Html sizes the image from its bounds; intrinsic bounds keep it unscaled.
                    if (drawable != null)
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                } else
                    fetchImage(source);

                // Null while a download is pending; a later render after the handler message finds
                // the cached drawable.
                return drawable;
            }
        }, null);
    }

    private void fetchImage(final String url) {
        // The key is stored only when a download ends, so a second render before then starts
        // another download for the same URL.
        if (drawableCache.containsKey(url))
            return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL urlConn = new URL(url);
                    // The connection is wrapped by Firebase Performance instrumentation so the
                    // request is recorded.
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlConn.openConnection());
                    try {
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream inputStream = connection.getInputStream();
                        try {
                            Drawable drawable = Drawable.createFromStream(inputStream, "");
                            // Stored even when decoding returns null.
                            drawableCache.put(url, drawable);
                        } finally {
                            inputStream.close();
                        }

                        // Sent once per successful download, after the stream is closed; handler
                        // must already be set through load.
                        handler.sendEmptyMessage(0);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // On failure nothing is cached, so the next render for this source tries
                    // again.
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * Example: "<option>Refund</option>" becomes "<a href='info:Refund'>Refund</a>". Option texts
     * are found by splitting on "<option>" and keeping the text before "</option>".
     */
    private static String linkifyOptions(String m){
        // Split by <option>
        String[] x = m.split(Pattern.compile("<option>").pattern());
        // Gather options
        List<String> options = new ArrayList<>(0);
        for(int i = 0; i < x.length; i++){
            options.add(x[i].split(Pattern.compile("</option>").pattern())[0]);
        }
        // Replace each option with an "info:" link
        for(int i = 0, l = options.size(); i < l; i++){
            // \Q and \E make the option text literal inside the regex; replaceAll replaces every
            // occurrence.
            String y0 = "<option>\\Q" + options.get(i) + "\\E</option>";
            String y1 = "<a href='info:" + options.get(i) + "'>" + options.get(i) + "</a>";
            // quoteReplacement keeps any $ or \ in the option text literal in the replacement.
            m = m.replaceAll(y0, Matcher.quoteReplacement(y1));
        }
        return m;
    }
}
