/*
 * Per-file hooks of the theme archive download. Only failures with the connection error status are
 * acted on, by handing url, reference and hash to restart().onLog. Completion and progress are
 * ignored.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

class ThemeDownloadCallbacks implements IconDownloadListener {
    final ThemeDownloadTask task;

    ThemeDownloadCallbacks(ThemeDownloadTask parent) {
        task = parent;
    }

    @Override
    public void onFailed(String name, int status, String url, String reference, String hash) {
        // Only status 10 is passed to restart().onLog. The task's outcome arrives through
        // ThemeDownloadListener, not here.
        if (status == NetworkCallContext.CONNECTION_ERROR) {
            task.updater.context.restart().onLog(url, reference, hash);
        }
    }

    @Override
    public void onCompleted(String name) {
    }

    @Override
    public void onProgress(String id, long transferred, long total) {

    }
}
