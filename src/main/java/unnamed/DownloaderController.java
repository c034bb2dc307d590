/*
 * Owns the download service connection and routes work both ways. init builds a downloader and
 * opens the connection. Later calls such as startDownload, queueDownload and the pause and resume
 * methods go through that connection, and while it is null they do nothing or return defaults.
 * Negative result codes from starting or queuing pass through checkError, which reports known
 * codes to callbacks and then throws. cancelAll drops the connection, so init must run again
 * before downloads can start.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rennonex.downloader.base.DownloaderBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Bridges the bound download service and the app. Service events arrive here as ItemDownloadListener
 * calls and are forwarded to callbacks.
 */
public class DownloaderController implements ItemDownloadListener {
    private static String TAG = "DOWNLOADER";
    private DownloaderBase downloader;

    private ActivityProvider networkMonitor;

    private Context context;

    private DownloaderServiceConnection serviceConnection;

    private DownloadCallbacks callbacks;

    private FileAccess storage;
    /**
     * Keys of the table given to init, handed on to the connection and from there to the service.
     */
    private List<String> gameIds;

    public DownloaderController(Context _context, ActivityProvider _networkMonitor, DownloadCallbacks _callbacks, FileAccess _storage) {
        this.networkMonitor = _networkMonitor;
        this.context = _context;
        this.callbacks = _callbacks;
        this.storage = _storage;
    }


    /**
     * A new FileDownloader is assigned on every call, before the connection check, but an existing
     * connection keeps the downloader it was created with. Returns true as soon as a connection
     * object exists; a null table with no connection returns false.
     */
    public boolean init(Hashtable<String, DownloadItem> _gameIds) {
        this.downloader = new FileDownloader(new DisplayInfo(context), storage);
        if (isServiceBound())
            return true;

        if (_gameIds == null) {
            Logging.log("[DL] no gameid items available");
            return false;
        }
        // Only the keys are copied, in the table's iteration order, which Hashtable does not
        // define.
        this.gameIds = new ArrayList<>(_gameIds.keySet());
        this.serviceConnection = new DownloaderServiceConnection(context, networkMonitor, downloader, this.callbacks, this, gameIds);
        // Always true here, since the connection was just assigned; the service itself attaches
        // later through onServiceConnected.
        return isServiceBound();
    }

    /**
     * Asks the connection when one exists, otherwise checks the file system through
     * DownloaderBase.
     */
    public boolean canDownload(DownloadItem _url) {
        if (serviceConnection != null)
            return serviceConnection.isCached(_url);
        return isCached(_url);
    }

    /**
     * Lists the storage directory only to log its file names. The returned path is plain
     * concatenation whether or not the file exists, e.g. directory /data/x and name a.zip give
     * /data/x/a.zip.
     */
    public static String getFilePath(String filename) {
        String res;

        String storageDir = StorageManager.getStorageDir().getAbsolutePath();
        File imagesFolder = new File(storageDir); //path is a file to the directory
        String[] files = imagesFolder.list();  //get list of file names
        if (files != null)
            Log.d("files", Arrays.toString(files)); //log output
        res = storageDir + "/" + filename;
        return res;
    }

    public boolean isCached(final DownloadItem url) {
        return DownloaderBase.isDownloaded(url);
    }

    /**
     * Runs on an AsyncTask background thread. When a directory named after the item exists it is
     * removed recursively; otherwise an underscore and the display name are appended to the name
     * and a matching .zip is looked up.
     */
    public void deleteDownload(final DownloadItem url) {
        AsyncTask<DownloadItem, Void, Void> vAsyncTask = new AsyncTask<DownloadItem, Void, Void>() {

            @Override
            protected Void doInBackground(DownloadItem... _url) {

                final DownloadItem item = _url[0];
                String download_dir = item.getName();
                String directory_path = StorageManager.findPath(download_dir);

                if (directory_path != null) {
                    StorageManager.deleteRecursive(directory_path);
                } else {
                    download_dir = download_dir + "_" + item.getDisplayName();

                    String compressed_path = StorageManager.findPath(download_dir + ".zip");
                    if (compressed_path != null) {
                        storage.existsAbsolute(download_dir + ".zip");
                    }
                }
                return null;
            }
        };
        vAsyncTask.execute(url);
    }

    /**
     * True once a connection object exists, even before the service has attached.
     */
    protected boolean isServiceBound() {
        return (serviceConnection != null);
    }

    /**
     * Intermediate progress is forwarded with final false; onStarted sends 100 with final true.
     */
    @Override
    public void onProgress(String _urlStr, int _progress) {
        Log.v(TAG, _urlStr + ": " + _progress);
        if (callbacks != null)
            callbacks.onProgress(_urlStr, _progress, false);
    }
    /**
     * Clears the item's update flag, if the item is found, before sending progress 100 with final
     * set.
     */
    @Override
    public void onStarted(String urlStr) {
        if (callbacks != null) {
            DownloadItem item = callbacks.findDownload(urlStr);
            if(item!=null)
                item.setNeedsUpdate(false);
            callbacks.onProgress(urlStr, 100, true);
        }
    }

    @Override
    public void onPauseChanged(String _urlStr, boolean _paused) {
        if (callbacks != null)
            callbacks.removeDownload(_urlStr);
    }

    @Override
    public void onError(String _urlStr, DownloadErrorCode _error) {
        if (callbacks != null)
            callbacks.onError(_urlStr, _error, null);
    }

    @Override
    public void onStateChanged(String _urlStr, boolean _running) {
        if (callbacks != null) callbacks.setPaused(_urlStr, _running);
    }

    /**
     * Returns 0 with no connection. A connection whose service has not attached yet returns -2,
     * which checkError turns into UNKNOWN, reports and throws. Negative codes other than -2, -3
     * and -4 are returned unchanged.
     */
    public int startDownload(DownloadItem _url) throws DownloaderBase.DownloadError {
        DownloaderServiceConnection dsc = serviceConnection;
        int code = 0;
        if (dsc != null)
            code = dsc.startDownload(_url);
        if (code < 0) checkError(_url.getName(), code, null);
        return code;
    }

    /**
     * Same code handling as startDownload, but goes through the connection's queueDownload.
     */
    public int queueDownload(DownloadItem _url) throws DownloaderBase.DownloadError {
        DownloaderServiceConnection dsc = serviceConnection;
        int code = 0;
        if (dsc != null)
            code = dsc.queueDownload(_url);
        if (code < 0) checkError(_url.getName(), code, null);
        return code;
    }

    /**
     * Any status other than WIFI, MOBILE or OTHER goes to checkError with -3, which reports
     * NETWORK_ERROR to callbacks and throws DownloadError.
     */
    public NetworkUtils.ConnectionType getNetworkType(String _name) throws DownloaderBase.DownloadError {
        NetworkUtils.ConnectionType networkStatus = NetworkUtils.getConnectionType(networkMonitor.getActivity());

        if (!NetworkUtils.ConnectionType.WIFI.equals(networkStatus) && !NetworkUtils.ConnectionType.MOBILE.equals(networkStatus) && !NetworkUtils.ConnectionType.OTHER.equals(networkStatus)) {
            final int NET_ERR = -3;
            checkError(_name, NET_ERR, null);
            return NetworkUtils.ConnectionType.NONE;
        }
        return networkStatus;
    }

    /**
     * Maps -3 to NETWORK_ERROR, -2 to UNKNOWN and -4 to STORAGE_CHECK_FAILED. Callbacks hear the
     * error before the exception is thrown; any other code returns normally.
     */
    private void checkError(String _title, int code, final Object data) throws DownloaderBase.DownloadError {
        DownloadErrorCode error = null;
        if (code == -3)
            error = DownloadErrorCode.NETWORK_ERROR;
        else if (code == -2)
            error = DownloadErrorCode.UNKNOWN;
        else if (code == -4)
            error = DownloadErrorCode.STORAGE_CHECK_FAILED;

        if (error != null) {
            callbacks.onError(_title, error, data);
            throw new DownloaderBase.DownloadError();
        }
    }

    /**
     * _then runs right after the request is passed on, whether or not a connection exists; it does
     * not wait for the service.
     */
    public void pauseWithCallback(final String _urlStr, Runnable _then) {
        if (serviceConnection != null)
            serviceConnection.pauseDownload(_urlStr);
        if (_then != null)
            _then.run();
    }

    public void resumeWithCallback(final String _urlStr, Runnable _then) {
        if (serviceConnection != null)
            serviceConnection.resumeDownload(_urlStr);
        if (_then != null)
            _then.run();
    }

    public boolean isRunning(String _urlStr) {
        boolean isRunning = false;
        if (serviceConnection != null)
            isRunning = serviceConnection.isDownloading(_urlStr);
        return isRunning;
    }

    public boolean isComplete(String _urlStr) {
        boolean isComplete = false;
        if (serviceConnection != null)
            isComplete = serviceConnection.isComplete(_urlStr);
        return isComplete;
    }

    public void pauseAll() {
        if (serviceConnection != null)
            serviceConnection.pauseAll();
    }

    public void resumeAll() {
        if (serviceConnection != null)
            serviceConnection.resumeAll();
    }

    /**
     * Unbinds and drops the connection, so init has to create a new one. stopAll and flushAll keep
     * the connection and call its cancelAll and stopAll.
     */
    public void cancelAll() {
        if (serviceConnection != null)
            serviceConnection.unbind();
        serviceConnection = null;
    }
    public void stopAll() {
        if (serviceConnection != null)
            serviceConnection.cancelAll();
    }
    public void flushAll() {
        if (serviceConnection != null)
            serviceConnection.stopAll();
    }
}
