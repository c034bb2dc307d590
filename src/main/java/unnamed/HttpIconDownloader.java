/*
 * Downloads one icon archive on a new background thread, saves it in the storage directory,
 * extracts it into a named folder there and deletes the archive. It then reports to the
 * AbortableEventListener, while byte progress and completion go to the IconDownloadListener along
 * the way. On failure, a silent download still reports onComplete, so the startup step continues.
 * A non-silent one reports onError for DOWNLOAD_GAME_ICONS.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpIconDownloader implements IconDownloader{

    @Override
    public void downloadGameIcons(AbortableEventListener abortListener, final IconDownloadListener downloadListener, final String url, final long requestedFileLength, final String targetZipFileName, final String targetFolder, final boolean silent) {
        // Always uses priority 0, which is passed back in onComplete.
        downloadInBackground(0,abortListener, downloadListener, url, requestedFileLength,targetZipFileName,targetFolder, silent);
    }

    public void downloadInBackground(final int priority, final AbortableEventListener abortListener, final IconDownloadListener downloadListener, final String url, final long requestedFileLength, final String targetZipFileName, final String targetFolder, final boolean silent) {
        LogFacade.info("[GI] downloading and unzipping game icons");
        // Parsed on the caller's thread. A malformed URL becomes null, and the background task
        // then fails without making a request.
        final URL absoluteUrl = toUrl(url);

        // Each call starts its own thread, so the archives of one downloadIcons call can download
        // at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean downloadAndUnZipStatus = downloadAndUnZipFile(absoluteUrl, requestedFileLength, targetZipFileName, targetFolder, downloadListener);

                if(downloadAndUnZipStatus){

                    LogFacade.info("[GI] downloadIconFile -> downloadAndUnZipFile TRUE ");
                    abortListener.onComplete(priority, null);

                } else {

                    if(silent){
                        abortListener.onComplete(priority, null);
                    }else {
                        abortListener.onError(StartupSequence.ACTION_STARTUP_SEQUENCE, StartupSequenceStates.DOWNLOAD_GAME_ICONS, null);
                    }
                }
            }
        }).start();
    }

    private URL toUrl(String url){
        URL absoluteUrl = null;
        try {
            absoluteUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return absoluteUrl;
    }


    private boolean downloadAndUnZipFile(URL url, long requestedFileLength, String targetZipFileName, String targetFolder, final IconDownloadListener downloadListener) {
        LogFacade.info("[GI] downloadAndUnZipFile . -. - . - . - . - . - . - . - . ");
        LogFacade.info("[GI] downloadAndUnZipFile requestedFileLength : " + String.valueOf(requestedFileLength));

        // Adapter that only relays byte counts. It never cancels or pauses the transfer, and its
        // other callbacks do nothing.
        UrlConnectionHelper.DownloadListener listener = new UrlConnectionHelper.DownloadListener() {
            @Override
            public void onProgress(int bytes) {
                if (downloadListener != null) {
                    LogFacade.info("[GI] downloadAndUnZipFile update bytesRead " + String.valueOf(bytes));
                    // Reports the requested length as the total, not a length from the server.
                    downloadListener.onProgress(targetZipFileName, bytes, requestedFileLength);
                }
            }

            @Override
            public boolean isCancelled() {

                return false;
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public boolean isPaused() {
                return false;
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onFinished() {
            }
        };


        File gameIconsDir = StorageManager.getStorageDir();

        LogFacade.info("[GI] downloadAndUnZipFile downloadZip starting . . . .");

        // Three cases take the error branch: a requested length of 0 or less, a null URL, or a
        // failed download. The checks run in that order, so no request is made in the first two
        // cases.
        if (requestedFileLength > 0 && url != null && downloadZip(url.toString(), targetZipFileName, gameIconsDir, listener, downloadListener)) {

            String unzipFolderName = targetFolder;

            File externalStorageDir = StorageManager.getStorageDir();

            File intendedDir = new File(externalStorageDir, unzipFolderName);

            int counter=0;
            // Tries extraction up to three times. On the first two failures counter is 0 and then
            // 1, so the code sleeps 500 ms and retries; the third failure falls through to break.
            while (true) {

                try {

                    if (downloadListener != null) {
                        // Reported before extraction starts, once the archive is on disk.
                        downloadListener.onCompleted(targetZipFileName);
                    }

                    ZipExtractor.extractStream(StorageManager.openInput(targetZipFileName), intendedDir.getPath());

                    LogFacade.info("[GI] unzipping targetZipFileName: " + targetZipFileName + " to targetFolder: " + intendedDir.getPath());

                } catch (IOException e) {

                    e.printStackTrace();

                    // Retry the unzip up to two more times
                    if (counter++ < 2) {

                        try {

                            Thread.sleep(500);
                            continue;

                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            continue;
                        }

                    }
                }

                break;
            }
                // Looks up the downloaded archive and deletes it once the extraction attempts end.
                File file = StorageManager.findFile(targetZipFileName);

                if(file != null){
                    if(file.exists()){
                        LogFacade.info("[GI] delete zip: " + targetZipFileName);
                        file.delete();
                    }
                }


            return true;
        } else {

            LogFacade.error("[GI] error downloading zip");

            return false;
        }

    }

    private boolean downloadZip(String url, final String targetZipFileName, File gameIconsDir, final UrlConnectionHelper.DownloadListener listener, IconDownloadListener downloadListener){

        try {

            LogFacade.error("[GI] downloadZip : " + targetZipFileName);

            UrlConnectionHelper.download2(new URL(url), gameIconsDir, targetZipFileName, listener, null);

        } catch (IOException e) {

            if (downloadListener != null) {
                // An IOException is reported with status 10 and the archive name as the extra
                // field. The caller then gets false.
                downloadListener.onFailed(targetZipFileName, 10, url, targetZipFileName, e.getMessage());
            }

            LogFacade.error("[GI] AndroidGameIconDownloader IOException message: " + e.getMessage());


            return false;
        }

        return true;
    }
}
