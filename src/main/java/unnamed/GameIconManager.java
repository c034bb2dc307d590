/*
 * Finds and downloads icon archives for the current platform, display density, image format and
 * locale. getAvailableFiles probes candidate URLs with HEAD requests through getFileSize. It tries
 * the language-and-country variant first, then language only, then the plain one, and keeps the
 * first that answers 200 along with its size. downloadIcons hands each found entry to the
 * IconDownloader and wraps the caller's listener, so per-file byte counts are summed into one
 * percentage. lastProgress and downloadedBytes are shared by all downloads of one call and are
 * reset at its start; the wrapper only touches them under a lock on downloadedBytes.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class GameIconManager implements GameIconSource {

    public static final int ICON_DOWNLOAD_MSG_SIZE_LIMIT = 1024*1024;
    private IconDownloader downloader;
    private LocaleProvider locale;
    private ImageQualityProvider imageQuality;
    private UrlRequester httpClient;
    /**
     * The last whole percentage computed. A progress update is forwarded only when a new value
     * differs from it.
     */
    private int lastProgress;
    /**
     * Holds the latest downloaded byte count for each archive name. Each progress report replaces
     * the entry, and all entries are summed.
     */
    private final Hashtable<String, Long> downloadedBytes;

    public GameIconManager(IconDownloader downloader, LocaleProvider locale, ImageQualityProvider imageQuality, UrlRequester httpClient){
        this.downloader =  downloader;
        this.locale = locale;
        this.imageQuality = imageQuality;
        this.httpClient = httpClient;
        this.downloadedBytes = new Hashtable<>();
    }


    @Override
    public void downloadIcons(AbortableEventListener abortableEventListener, final IconDownloadListener downloadListener, Map<String, Map.Entry<String, Long>> entries){

        // A missing downloader or entry map fails the DOWNLOAD_GAME_ICONS startup step at once,
        // before any state is reset.
        if (downloader == null || entries == null) {
            abortableEventListener.onError(StartupSequence.ACTION_STARTUP_SEQUENCE, StartupSequenceStates.DOWNLOAD_GAME_ICONS, null);
            return;
        }
        lastProgress=0;
        downloadedBytes.clear();

        IconDownloadListener listener = createProgressListener(downloadListener, entries);

        for (String targetZipFileName : entries.keySet()) {

            LogFacade.info("[GI] download requested for: -> " + targetZipFileName);

            final String url = entries.get(targetZipFileName).getKey();

            final Long targetFileLength = entries.get(targetZipFileName).getValue();

            // Only the main collection archive is non-silent. A failed variant archive lets
            // startup continue instead of reporting an error.
            boolean silent = !GameIconSource.COLLECTION_TARGET_NAME.equalsIgnoreCase(targetZipFileName);

            downloader.downloadGameIcons(abortableEventListener, listener, url, targetFileLength, targetZipFileName, GameIconSource.GAME_ICONS, silent);
        }
    }

    /**
     * Adds the sizes of all entries, skipping null entries and null sizes; a null map gives 0. For
     * example, sizes 300 and 700 plus one null entry give 1000.
     */
    public static long sumSizes(Map<String, Map.Entry<String, Long>> entries) {
        long totalSize = 0;

        if (entries != null) {
            for (String key : entries.keySet()) {
                Map.Entry<String, Long> entry = entries.get(key);

                Long size = null;
                if (entry != null) {
                    size = entry.getValue();
                }

                if (size != null) {
                    totalSize += size;
                }
            }
        }

        return totalSize;
    }

    private IconDownloadListener createProgressListener(final IconDownloadListener downloadListener, Map<String, Map.Entry<String, Long>> entries) {

        // Computed once per call, so the wrapper measures progress against the sizes known when
        // the downloads started.
        final long totalSize = sumSizes(entries);

        return new IconDownloadListener() {

            @Override
            public void onProgress(final String targetZipFileName, final long downloadedSize, final long targetFileContentLength) {

                synchronized (downloadedBytes) {
                    // Stores the file's latest count instead of adding to it, so repeated reports
                    // for one archive are not counted twice.
                    downloadedBytes.put(targetZipFileName, downloadedSize);

                    long tmpTotal = 0;
                    Iterator<Long> i = downloadedBytes.values().iterator();

                    while(i.hasNext()) {
                        tmpTotal = (int) (tmpTotal + i.next());
                    }

                    int progress = 0;
                    if (totalSize > 0) {
                        // Percentage of the summed bytes. With totalSize 2000 and archives at 500
                        // and 300, tmpTotal is 800 and progress is 800 / 20 = 40. A totalSize of 0
                        // keeps progress at 0.
                        progress = (int)((double)tmpTotal / ((double)totalSize / 100.0));
                    }

                    if (progress != lastProgress) {
                        if (downloadListener != null) {
                            // Forwards absolute byte counts, not the percentage; the percentage
                            // only limits how often the caller hears about progress.
                            downloadListener.onProgress(targetZipFileName, tmpTotal, totalSize);
                        }
                    }

                    lastProgress = progress;
                }
            }

            @Override
            public void onCompleted(final String targetZipFileName) {

                synchronized (downloadedBytes) {
                    // A file's completion is forwarded only if the combined percentage has reached
                    // 100. Completions reported before that point are dropped.
                    if (lastProgress >= 100 && downloadListener != null) {
                        downloadListener.onCompleted(targetZipFileName);
                    }
                }

            }

            @Override
            public void onFailed(final String targetZipFileName, final int httpStatus, final String url, final String extra, final String error) {
                if (downloadListener != null) {
                    downloadListener.onFailed(targetZipFileName, httpStatus, url, extra, error);
                }
            }
        };
    }

    private String buildIconPath(String iconsFolderUrl, String suffix) {
        StringBuilder b = new StringBuilder();
        b.append(iconsFolderUrl);
        b.append("/game_icons/");
        b.append(locale.getPlatform().name());
        b.append("_");

        if (imageQuality.isHdDisplay()) {
            b.append("hd");
        } else {
            b.append("sd");
        }

        b.append(suffix == null ? "" : suffix);
        return b.toString();
    }

    private String buildSubPath(String iconsFolderUrl, String fileName) {
        return buildIconPath(iconsFolderUrl, "/" + fileName);
    }

    private String buildHeroSmallZipPath(String iconsFolderUrl, String version) {
        version = version.contains(HERO_ZIP) ? version.replace(HERO_ZIP, "@" + locale.getLanguage()) + HERO + getImageExtension() + FILE_EXT : version;
        version = version.contains(SMALL_ZIP) ? version.replace(SMALL_ZIP, "@" + locale.getLanguage()) + SMALL + getImageExtension() + FILE_EXT : version;

        version = buildSubPath(iconsFolderUrl, version);

        return version;
    }

    private String buildQualifiedHeroSmallZipPath(String iconsFolderUrl, String version) {
        version = version.contains(HERO_ZIP) ? version.replace(HERO_ZIP, "@" + locale.getLanguage() + "-" + locale.getCountry2()) + HERO + getImageExtension() + FILE_EXT : version;
        version = version.contains(SMALL_ZIP) ? version.replace(SMALL_ZIP, "@" + locale.getLanguage() + "-" + locale.getCountry2()) + SMALL + getImageExtension() + FILE_EXT : version;

        version = buildSubPath(iconsFolderUrl, version);

        return version;
    }


    private String buildDefaultZipPath(String iconsFolderUrl) {
        return buildIconPath(iconsFolderUrl, getImageExtension() + FILE_EXT);
    }

    private String buildVariantZipPath(String iconsFolderUrl) {
        return buildIconPath(iconsFolderUrl, "@" + locale.getLanguage() + getImageExtension() + FILE_EXT);
    }

    private String buildQualifiedZipPath(String iconsFolderUrl) {
        return buildIconPath(iconsFolderUrl, "@" + locale.getLanguage() + "-" + locale.getCountry2() + getImageExtension() + FILE_EXT);
    }

    private String buildSuffixedZipPath(String iconsFolderUrl, String version) {
        version = version.replace(FILE_EXT, (getImageExtension() + FILE_EXT));
        version = buildSubPath(iconsFolderUrl, version);
        return version;
    }

    private String buildDefaultJsonPath(String iconsFolderUrl) {
        return buildIconPath(iconsFolderUrl, getImageExtension() + META_EXT);
    }

    private String buildVariantJsonPath(String iconsFolderUrl) {
        return buildIconPath(iconsFolderUrl, "@" + locale.getLanguage() + getImageExtension() + META_EXT);
    }

    private String buildQualifiedJsonPath(String iconsFolderUrl) {
        return buildIconPath(iconsFolderUrl, "@" + locale.getLanguage() + "-" + locale.getCountry2() + getImageExtension() + META_EXT);
    }

    public String getImageExtension() {
        StringBuilder b = new StringBuilder();
        b.append("@");

        if (imageQuality.isWebpSupported()) {
            b.append("webp");
        } else {
            b.append("png");
        }

        return b.toString();
    }

    @Override
    public Long getFileSize(String zipUrl) {

        try {
            // A malformed URL yields 0 instead of null. Callers treat that as found, so they stop
            // trying fallbacks.
            new URL(zipUrl);
        } catch (MalformedURLException e) {
            return 0L;
        }

        HttpRequest request = new HttpRequest(zipUrl, "HEAD");

        request.addHeader("Cache-Control","no-cache");

        // Sends the HEAD request with no response factory. content-length is then looked up in the
        // response body through ConfigReader.
        ResponseStatus responseStatus = httpClient.execute(request, (ResponseFactory) null);

        int statusCode = responseStatus.getStatusCode();

        if (statusCode == HttpURLConnection.HTTP_OK) {

            if (responseStatus instanceof HttpResponseWithBody) {

                HttpResponseWithBody httpResponse = (HttpResponseWithBody)responseStatus;

                ConfigReader contentLength = new ConfigReader(httpResponse.body);

                String rawContentLength = contentLength.getString2("content-length", (String) null);

                if (rawContentLength != null) {

                    try {
                        return Long.valueOf(rawContentLength);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A 200 without a usable content-length still counts as present, with size 0. A size
            // of 0 later sends HttpIconDownloader straight to its failure branch.
            return 0L;
        }

        // Any other status returns null, which the probing methods take to mean this candidate URL
        // does not exist.
        return null;
    }

    @Override
    public Map<String, Map.Entry<String, Long>> getAvailableFiles(String iconsFolderUrl, String... fallbackIds) {

        Hashtable<String, Map.Entry<String, Long>> entries = new Hashtable<String, Map.Entry<String, Long>>();

        // Only an explicit null reaches this branch. A call with no variants passes an empty
        // array, skips the loop below and returns an empty map.
        if (fallbackIds == null) {
            String possibleZipUrl = buildQualifiedZipPath(iconsFolderUrl);
            Long fileSize = getFileSize(possibleZipUrl);

            if (fileSize == null) {
                possibleZipUrl = buildVariantZipPath(iconsFolderUrl);
                fileSize = getFileSize(possibleZipUrl);
            }

            if (fileSize == null) {
                possibleZipUrl = buildDefaultZipPath(iconsFolderUrl);
                fileSize = getFileSize(possibleZipUrl);
            }

            if (fileSize != null) {
                // The collection archive is stored under COLLECTION_TARGET_NAME, the one name
                // downloadIcons treats as non-silent.
                entries.put(COLLECTION_TARGET_NAME, new AbstractMap.SimpleImmutableEntry(possibleZipUrl, fileSize));
            }
        } else {
            for (String version : fallbackIds) {
                String possibleZipUrl = version;
                possibleZipUrl = buildQualifiedHeroSmallZipPath(iconsFolderUrl, possibleZipUrl);
                Long fileSize = getFileSize(possibleZipUrl);

                if (fileSize == null) {
                    possibleZipUrl = buildHeroSmallZipPath(iconsFolderUrl, version);
                    fileSize = getFileSize(possibleZipUrl);
                }

                if (fileSize == null) {
                    possibleZipUrl = buildSuffixedZipPath(iconsFolderUrl, version);
                    fileSize = getFileSize(possibleZipUrl);
                }

                if (fileSize != null) {
                    // Each variant found is keyed by its original name. A variant with no
                    // answering URL is left out of the map.
                    entries.put(version, new AbstractMap.SimpleImmutableEntry(possibleZipUrl, fileSize));
                }
            }
        }

        return entries;
    }

    public String resolveIconUrl(String iconsFolderUrl) {

        String resolvedIconUrl = buildQualifiedJsonPath(iconsFolderUrl);
        Long fileSize = getFileSize(resolvedIconUrl);

        if (fileSize == null) {
            resolvedIconUrl = buildVariantJsonPath(iconsFolderUrl);
            fileSize = getFileSize(resolvedIconUrl);
        }

        if (fileSize == null) {
            // The default metadata path is returned without probing, so a URL comes back even when
            // none of the three candidates exists.
            resolvedIconUrl = buildDefaultJsonPath(iconsFolderUrl);
        }
       return resolvedIconUrl;
    }

}
