/*
 * Keeps game and linked-jackpot icon zips on disk in step with the server's hashes.
 * buildDownloadChain runs four thread-pool tasks in order: load the saved hashes.json, fetch fresh
 * hashes, work out which zips are missing or stale, and ask the request client for a download
 * plan, switching to full zips when too many are pending. startDownload then downloads that plan,
 * saves the fresh hashes, clears both hash tables, and on success drops linked jackpots whose icon
 * files are still missing. The phases pass data only through the instance fields, so startDownload
 * must follow a finished chain.
 */
package unnamed;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class IconDownloadManager {
    /*
     * If the number of icons to download reaches this limit, the full zip files are downloaded instead.
     */
    private static final int DOWNLOAD_FULL_ZIP_THRESHOLD_PRODUCTION = 10;
    /**
     * getFullZipThreshold uses this limit on staging and the production limit otherwise.
     */
    private static final int DOWNLOAD_FULL_ZIP_THRESHOLD_STAGING = 30;

    /**
     * Every linked jackpot adds one key per layer, six in all, both to the pending set and to the
     * on-disk check in removeCompletedIcons.
     */
    private static final String[] iconLayerNames = {
            "title",
            "icon_connector",
            "icon_top_connector",
            "icon_frame",
            "icon_frame_overlay_bottom",
            "icon_frame_overlay_top"
    };

    private final GameListModel source;
    /**
     * Sent to resolveIconUrl for the hash fetch and to getAvailableFiles for the plan.
     */
    final String productId;

    /**
     * The raw fetched body, kept so saveHashesFile writes exactly what the server returned.
     */
    String hashesJson;
    /**
     * Hashes read from the saved file; null until that file parses to a Hashtable, and nulled
     * again by startDownload's finalizer.
     */
    private Hashtable cachedHashes;
    /**
     * Hashes parsed from the fetched body; resolveZipName compares them with cachedHashes.
     */
    Object parsedHashes;
    /**
     * Set by the selection task and read by startDownload when it builds its download task.
     */
    private Map<String, Map.Entry<String, Long>> downloadPlan;
    /**
     * Zip names still to fetch, filled by the zip list task and read by the selection task.
     */
    private Set<String> pendingKeys;
    /**
     * True when the selection task passed no key list, so full zips are requested.
     */
    boolean useFullZip;

    public IconDownloadManager(GameListModel source, String productId) {
        this.source = source;
        this.productId = productId;
    }

    /**
     * The full-zip threshold is read once, when the chain is built, not when the selection task
     * runs.
     */
    public ChainableTask<Object, Object> buildDownloadChain(GameContext env) {
        return ResultTask.onExecutor(ExecutorHolder.threadPool, this.buildHashLoadTask(env))
                .thenOn(ExecutorHolder.threadPool, this.buildHashFetchTask(env))
                .thenOn(ExecutorHolder.threadPool, this.buildZipListTask(env))
                .thenOn(ExecutorHolder.threadPool, this.buildSelectionTask(env, getFullZipThreshold(env)));
    }

    /**
     * downloadPlan is read now, while the task is built, so the plan from the last finished chain
     * is used; a null or empty plan lets the download step succeed without any request.
     */
    public void startDownload(GameContext context, AbortableEventListener parent, IconDownloadListener fileCb) {
        ResultTask.onExecutor(ExecutorHolder.threadPool, this.buildIconDownloadTask(context, fileCb, downloadPlan))
                .thenOn(ExecutorHolder.threadPool, this.saveHashesFile(context))
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        // Both tables are cleared and nulled, so the next chain rebuilds them from
                        // its load and fetch tasks.
                        if (IconDownloadManager.this.cachedHashes != null) {
                            IconDownloadManager.this.cachedHashes.clear();
                        }
                        IconDownloadManager.this.cachedHashes = null;

                        if (IconDownloadManager.this.parsedHashes instanceof Hashtable) {
                            Hashtable<?, ?> hashes = (Hashtable<?, ?>) IconDownloadManager.this.parsedHashes;
                            hashes.clear();
                        }
                        IconDownloadManager.this.parsedHashes = null;
                    }
                }).setErrorHandlerOn(ExecutorHolder.customExecutor, new ValueCallback() {
                    @Override
                    public void onValue(Object result, String errorMessage) {
                        // With no parent an error only ends the task; -1 fills the codes that are
                        // not known here.
                        if (parent != null) {
                            parent.onError(-1, -1, errorMessage);
                        }
                    }
                }).setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object result) {
                        // Pruning runs before the parent is told, so the parent sees the jackpot
                        // map without incomplete jackpots.
                        IconDownloadManager.this.removeCompletedIcons(context);
                        if (parent != null) {
                            parent.onComplete(-1, null);
                        }
                    }
                }).start();
    }

    private VoidTask saveHashesFile(final GameContext context) {
        return new VoidTask() {
            @Override
            public void process(Object payload) {
                FileAccess storage = context.provide();
                // Written to the same path buildHashLoadTask reads, so the next run compares
                // against these hashes; this step runs after the download task in the chain.
                storage.writeFile("/game_icons/hashes.json", IconDownloadManager.this.hashesJson);
                onSuccess(null);
            }
        };
    }

    private VoidTask buildSelectionTask(final GameContext context, final int fullZipThreshold) {
        // Each stage appends its own marker, " (1)#" to " (4)#", to the error text so the message
        // shows which stage failed.
        final String selectionErr = context.eventBus().translate("loc_network_error") + ClassNameAbbreviator.abbreviate(this.getClass(), " (3)#");

        final GameIconSource client = context.getRequestClient();

        return new VoidTask() {
            @Override
            public void process(Object payload) {
                // Nothing pending means nothing to download, so the task succeeds without asking
                // the client.
                if (IconDownloadManager.this.pendingKeys == null || IconDownloadManager.this.pendingKeys.isEmpty()) {
                    onSuccess(null);
                    return;
                }

                int totalPending = IconDownloadManager.this.pendingKeys.size();
                String[] selectedKeys = null;

                // With the production threshold of 10, 9 pending keys are sent one by one, while
                // 10 or more leave selectedKeys null.
                if (totalPending < fullZipThreshold) {
                    selectedKeys = IconDownloadManager.this.pendingKeys.toArray(new String[totalPending]);
                }

                IconDownloadManager.this.useFullZip = (selectedKeys == null);

                // A null key list asks the client for the full zips.
                IconDownloadManager.this.downloadPlan = client.getAvailableFiles(IconDownloadManager.this.productId, selectedKeys);

                // An empty plan counts as a failure, since at least one key was pending.
                if (IconDownloadManager.this.downloadPlan.isEmpty()) {
                    onFailure(null, selectionErr);
                } else {
                    onSuccess(IconDownloadManager.this.downloadPlan);
                }
            }
        };
    }

    private VoidTask buildIconDownloadTask(final GameContext context,
                                           final IconDownloadListener progressListener, final Map<String, Map.Entry<String, Long>> entries) {
        final String downloadErr = context.eventBus().translate("loc_network_error") + ClassNameAbbreviator.abbreviate(this.getClass(), " (4)#");

        final DownloadObserver mainServices = context.getDownloadObserver();
        // The resolution string chosen here is only passed to the observer call below.
        final String resolution = (context.getImageQualityProvider().isHdDisplay() ? "hd" : "sd");

        final GameIconSource iconSource = context.getRequestClient();

        return new VoidTask() {
            @Override
            public void process(Object payload) {
                if (entries == null || entries.isEmpty()) {
                    onSuccess(null);
                    return;
                }

                final int downloadCount = entries.size();
                // One count per plan entry; the task completes only when every entry has reported
                // onComplete, e.g. with 3 entries the third call brings the count to 0.
                final AtomicInteger remaining = new AtomicInteger(downloadCount);
                final VoidTask self = this;

                // With full zips the observer is called with "icon_download" and the resolution
                // before the download starts.
                if (IconDownloadManager.this.useFullZip) {
                    mainServices.onDownloadFailed("icon_download", resolution);
                }

                iconSource.downloadIcons(new AbortableEventListener() {
                    @Override
                    public synchronized void onComplete(int downloadedCount, Object metadata) {
                        if (remaining.decrementAndGet() == 0) {
                            self.complete();
                        }
                    }

                    @Override
                    public void onError(int errorCode, int httpStatus, String detail) {
                        // Any error fails the task with the shared message; the code, status and
                        // detail are not passed on.
                        self.onFailure(null, downloadErr);
                    }
                }, progressListener, entries);
            }
        };
    }

    private static int getFullZipThreshold(final GameContext context) {
        // Staging allows up to 29 single zips before switching to full zips, production up to 9.
        return BuildEnvironment.STAGING.equals(context.getEnvironment()) ?
                DOWNLOAD_FULL_ZIP_THRESHOLD_STAGING : DOWNLOAD_FULL_ZIP_THRESHOLD_PRODUCTION;
    }

    private VoidTask buildZipListTask(final GameContext context) {
        final String listErr = context.eventBus().translate("loc_unknown_error") + ClassNameAbbreviator.abbreviate(IconDownloadManager.class, " (2)#");

        return new VoidTask() {
            @Override
            public void process(Object payload) {
                // Games and linked jackpots come from the model given to the constructor.
                GameInfo[] collection = IconDownloadManager.this.source.getGames();
                Set<String> linkedJackpots = null;

                if (IconDownloadManager.this.source.getLinkedJackpots() != null) {
                    linkedJackpots = IconDownloadManager.this.source.getLinkedJackpots().keySet();
                }

                // Without saved hashes nothing on disk can be checked, so every game is queued,
                // "@hero.zip" for big icons and "@small.zip" otherwise, plus one "@hero.zip" per
                // jackpot layer; jackpots are only added when the game list is not null.
                if (IconDownloadManager.this.cachedHashes == null) {
                    IconDownloadManager.this.pendingKeys = new HashSet<>();
                    if (collection != null) {
                        for (GameInfo entry : collection) {
                            IconDownloadManager.this.pendingKeys.add(entry.getDisplayName() + (entry.isBigIcon() ? "@hero.zip" : "@small.zip"));
                        }
                        if (linkedJackpots != null) {
                            for (String name : linkedJackpots) {
                                for (String layer : iconLayerNames) {
                                    String key = IconDownloadManager.this.buildIconKey(name, layer);
                                    IconDownloadManager.this.pendingKeys.add(key + "@hero.zip");
                                }
                            }
                        }
                    }
                    onSuccess(null);
                    return;
                }

                String[] downloaded = context.provide()
                                             .listFiles2("game_icons");
                // A directory listing that fails ends the stage with an error instead of queueing
                // everything.
                if (downloaded == null) {
                    onFailure(null, listErr);
                    return;
                }

                Set<String> diskIconsList = new HashSet<>();

                for (String filePath : downloaded) {
                    if (filePath != null) {
                        String fileName = new File(filePath).getName();
                        int dotPosition = fileName.lastIndexOf('.');
                        if (dotPosition >= 0) {
                            fileName = fileName.substring(0, dotPosition);
                        }
                        diskIconsList.add(fileName);
                    }
                }

                IconDownloadManager.this.pendingKeys = new HashSet<>();

                if (collection != null) {
                    for (GameInfo entry : collection) {
                        // Null entries in the game list are skipped.
                        if (entry == null) {
                            continue;
                        }

                        // Big icons are checked under "hero", others under "small"; jackpot layers
                        // are always checked under "hero".
                        String resolution = entry.isBigIcon() ? "hero" : "small";
                        String updateKey = IconDownloadManager.this.resolveZipName(entry.getDisplayName(), diskIconsList,
                                resolution);
                        if (updateKey != null) {
                            IconDownloadManager.this.pendingKeys.add(updateKey);
                        }
                    }

                    if (linkedJackpots != null) {
                        for (String name : linkedJackpots) {
                            for (String layer : iconLayerNames) {
                                String key = IconDownloadManager.this.buildIconKey(name, layer);
                                String updateKey = IconDownloadManager.this.resolveZipName(key, diskIconsList, "hero");
                                if (updateKey != null) {
                                    IconDownloadManager.this.pendingKeys.add(updateKey);
                                }
                            }
                        }
                    }
                }

                onSuccess(null);
            }
        };
    }

    private String buildIconKey(String groupName, String layerName) {
        // For example, group "Gold" and layer "title" give "$Gold$title".
        return "$" + groupName + "$" + layerName;
    }

    // Returns the zip to download unless the icon is on disk and its cached hash matches the fresh one
    private String resolveZipName(String entry, Set<String> downloaded, String resolution) {
        String icon = entry + "@" + resolution;
        boolean zipNeeded = true;

        if (downloaded.contains(icon)) {
            try {
                String cachedHash = (String) ObjectPathQuery
                        .getByPath(this.cachedHashes, entry + "/" + resolution);
                String freshHash = (String) ObjectPathQuery
                        .getByPath(this.parsedHashes, entry + "/" + resolution);
                // A missing cached hash, or one that differs from the fresh hash, keeps the zip
                // queued.
                if (cachedHash != null && cachedHash.equals(freshHash)) {
                    zipNeeded = false;
                }
            } catch (IllegalArgumentException e) {
                // hash not found, download the zip
            }
        }

        return zipNeeded ? (entry + "@" + resolution + ".zip") : null;
    }

    private VoidTask buildHashLoadTask(final GameContext context) {
        return new VoidTask() {
            @Override
            public void process(Object payload) {
                FileAccess storage = context.provide();

                // Same path saveHashesFile writes after a download.
                String diskData = storage.readFile("/game_icons/hashes.json");
                Object loaded = JsonCodec.fromJson(diskData);

                // Anything that does not parse to a Hashtable leaves cachedHashes as it was; the
                // stage succeeds either way.
                if (loaded instanceof Hashtable) {
                    IconDownloadManager.this.cachedHashes = (Hashtable) loaded;
                }

                onSuccess(null);
            }
        };
    }

    private VoidTask buildHashFetchTask(final GameContext context) {
        final String networkErr = context.eventBus().translate("loc_network_error") + ClassNameAbbreviator.abbreviate(IconDownloadManager.class, " (1)#");

        return new VoidTask() {
            @Override
            public void process(Object payload) {
                final VoidTask self = this;

                GameIconManager client = (GameIconManager) context.getRequestClient();
                // The hash URL is derived from productId.
                String url = client.resolveIconUrl(IconDownloadManager.this.productId);

                ResponseListener fetchListener = new ResponseListener() {
                    @Override
                    public void onResponse(String responseBody, Hashtable headers, int statusCode) {
                        // A non-200 status or a null or empty body fails the stage and passes the
                        // status code along.
                        boolean failed = (statusCode != HttpURLConnection.HTTP_OK || responseBody == null || responseBody.isEmpty());
                        if (failed) {
                            self.onFailure(statusCode, networkErr);
                        } else {
                            // Both forms are kept: the raw text for saving and the parsed table
                            // for comparing.
                            IconDownloadManager.this.hashesJson = responseBody;
                            IconDownloadManager.this.parsedHashes = JsonCodec.fromJson(responseBody);
                            self.onSuccess(null);
                        }
                    }
                };

                context.fetchUrl(url, fetchListener);
            }
        };
    }

    // Drops linked jackpots whose icons are missing and removes their tags from the member games
    private void removeCompletedIcons(GameContext context) {

        // Without a model there are no jackpots to check.
        if (this.source == null) {
            return;
        }

        Set<String> corrupted = new HashSet<>();
        Map<String, List<Integer>> collections = this.source.getLinkedJackpots();

        if (collections != null) {
            FileAccess storage = context.provide();

            // Incomplete jackpots are only collected here and removed after the loop, because
            // removing keys from the map while iterating its key set would break the iteration.
            for (String jackpotName : collections.keySet()) {
                for (String layer : iconLayerNames) {
                    // The thumbnail and the full icon must both exist for every layer.
                    String iconPath = LinkedJackpotLayout.buildIconPath(jackpotName, layer, "thumbnail");
                    String fullIconPath = LinkedJackpotLayout.buildIconPath(jackpotName, layer, null);

                    boolean thumbnailExist = this.hasIconFile(storage, iconPath);
                    boolean fullIconExist = this.hasIconFile(storage, fullIconPath);

                    // A single missing layer marks the whole jackpot and updates the tags of each
                    // of its games.
                    if (!thumbnailExist || !fullIconExist) {
                        corrupted.add(jackpotName);

                        List<Integer> itemIds = collections.get(jackpotName);
                        for (int itemId : itemIds) {
                            GameInfo game = this.source.getGameById(itemId);
                            if (game != null) {
                                String jackpotTag = "linkedjackpot_" + jackpotName;
                                String[] filteredTags = CollectionUtils.filter(game.getTags(), FilterFactory.startsWithFilter(jackpotTag, false))
                                                          .toArray(new String[0]);
                                game.setTags(filteredTags);
                            }
                        }
                    }
                }
            }

            for (String jackpotName : corrupted) {
                collections.remove(jackpotName);
            }
            // The pruned map is handed back to the model.
            this.source.setLinkedJackpots(collections);
        }
    }

    private boolean hasIconFile(FileAccess storage, String basePath) {
        // An icon counts as present if a png, webp or jpg file exists at the base path.
        return storage.exists3(basePath + ".png")
                || storage.exists3(basePath + ".webp")
                || storage.exists3(basePath + ".jpg");
    }
}
