/*
 * Runs a NativeDownloadThread synchronously with a recording downloader. It checks that run passes
 * the supplied URL and the thread itself as listener to download, then hands the returned result
 * to onComplete.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.rennonex.app.android.native_downloader.base.NativeDownloaderBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NativeDownloadThreadTest {

    @Test
    public void runDownloadsTheProvidedUrlAndReportsTheResult() {
        final List<Object> seen = new ArrayList<>();
        final NativeDownloaderBase.DownloadResult done = new NativeDownloaderBase.DownloadResult(NativeDownloaderBase.Result.Code.NONE);
        NativeDownloaderBase downloader = new NativeDownloaderBase() {
            @Override
            public DownloadResult download(Context context, String url, DownloadListener listener) {
                seen.add(url);
                seen.add(listener);
                return done;
            }
        };
        // The context given here is null and the URL comes from the supplier, so the downloader
        // sees no context but the supplied URL.
        NativeDownloadThread thread = new NativeDownloadThread(null, downloader, () -> "http://127.0.0.1/a.zip") {
            @Override
            public void onComplete(NativeDownloaderBase.DownloadResult result) {
                seen.add(result);
            }
        };
        // Calling run directly keeps everything on the test thread, so seen is filled in order:
        // URL, listener, result.
        thread.run();
        assertEquals("http://127.0.0.1/a.zip", seen.get(0));
        assertSame(thread, seen.get(1));
        assertSame(done, seen.get(2));
        // the service's stopDownload cancels its thread
        thread.cancel();
    }
}
