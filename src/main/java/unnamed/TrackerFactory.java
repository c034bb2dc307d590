/*
 * Builds the tag and impression trackers used by ConnectionManager. Each gets a FileBackedStore
 * over its own file in the app's files directory with the given cache size, plus an ItemSource
 * that stamps new items with the current time in seconds and forwards each loaded non-empty batch
 * to enqueueTags or enqueueImpressions. The send mode then picks the wrapper, with true passed for
 * tags and false for impressions. The manager's context must already be set, since the store file
 * is placed under getContext().getFilesDir().
 */
package unnamed;

import ie.nordavex.extremepush.api.model.ImpressionItem;
import ie.nordavex.extremepush.api.model.TagItem;

import java.io.File;
import java.util.List;

class TrackerFactory {

    private static final String IMPRESSIONS_FILE = "imps_log.txt";
    private static final String TAGS_FILE = "tags_log.txt";
    private static final String TAG = "egh";


    public static ItemTracker<TagItem> createTagTracker(final ConnectionManager manager, ItemTracker.SendMode sendMode, int cacheSize){
        FileBackedStore<TagItem> fbs = new FileBackedStore<>(
                new File(manager.getContext().getFilesDir(), TAGS_FILE), cacheSize, TagItem.class);
        ItemSource<TagItem> itemSource = new ItemSource<TagItem>(){

            @Override
            public TagItem createItem(String label, String siteId) {
                return createTagItem(label, siteId);
            }

            public TagItem createTagItem(final String label, final String siteId){
                // Milliseconds are cut to whole seconds by integer division, e.g. 12,999 ms
                // becomes 12.
                return new TagItem(System.currentTimeMillis() / 1000, label, siteId);
            }

            @Override
            public void onItemsLoaded(List<TagItem> list) {
                // Null or empty batches are ignored, and any exception from queueing is logged
                // instead of reaching the caller.
                try {
                    if (list != null && !list.isEmpty()) {
                        manager.enqueueTags(list);
                    }
                } catch (Exception e) {
                    LogEventsUtils.logDebug(TAG, TAG + "error sending elements");
                }
            }
        };
        // default sits above VISIBILITY and falls through, so any mode other than MANUAL or
        // INSTANT gets the visibility tracker.
        switch (sendMode){
            default:
            case VISIBILITY:
                return new LifecycleSourceBinder<>(fbs, itemSource, true);
            case MANUAL:
                return new CallbackAdapter<>(fbs, itemSource, true);
            case INSTANT:
                return new InstantEventTracker<>(fbs, itemSource, true);
        }
    }

    public static ItemTracker<ImpressionItem> createImpressionTracker(final ConnectionManager manager, ItemTracker.SendMode sendMode, int cacheSize)  {
        FileBackedStore<ImpressionItem> fbs = new FileBackedStore<>(
                new File(manager.getContext().getFilesDir(), IMPRESSIONS_FILE), cacheSize, ImpressionItem.class);
        ItemSource<ImpressionItem> itemSource = new ItemSource<ImpressionItem>(){
            @Override
            public ImpressionItem createItem(String label, String siteId) {
                return createImpressionItem(label, siteId);
            }

            public ImpressionItem createImpressionItem(String label, String siteId){
                return new ImpressionItem(System.currentTimeMillis() / 1000, label, siteId);
            }

            @Override
            public void onItemsLoaded(List<ImpressionItem> list) {
                try {
                    if (list != null && !list.isEmpty()) {
                        manager.enqueueImpressions(list);
                    }
                } catch (Exception e) {
                    LogEventsUtils.logDebug(TAG, TAG + "error sending elements");
                }
            }
        };
        // Same choice as for tags, but with false as the last argument.
        switch (sendMode){
            default:
            case VISIBILITY:
                return new LifecycleSourceBinder<>(fbs, itemSource, false);
            case MANUAL:
                return new CallbackAdapter<>(fbs, itemSource, false);
            case INSTANT:
                return new InstantEventTracker<>(fbs, itemSource, false);
        }
    }

}
