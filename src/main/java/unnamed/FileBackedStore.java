/*
 * Keeps a bounded list of items as a JSON array in one file, and rewrites the whole file on each
 * change. add and addAll read the stored list, append to it, drop entries from the front until at
 * most maxEntries remain, and write it back; readList parses the file with Gson into a list of the
 * given element type. sendStoredTags and sendStoredImpressions read the raw file, empty it, parse
 * it as tag or impression items and hand them to a listener. Static flags shared by all instances
 * make a second send return early while one is pending.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ie.nordavex.extremepush.api.model.ImpressionItem;
import ie.nordavex.extremepush.api.model.TagItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * T must match the element type stored in the file, because readList parses every element as that
 * class.
 */
public class FileBackedStore<T> {

    private static final String TAG = "egd";

    private final String tagsLogName = "tags_log.txt";
    private final String impsLogName = "imps_log.txt";
    public static ArrayDeque<ItemSource<TagItem>> tagQueue = new ArrayDeque<ItemSource<TagItem>>();
    public static ArrayDeque<ItemSource<ImpressionItem>> impressionQueue = new ArrayDeque<ItemSource<ImpressionItem>>();
    /**
     * Static, so a pending tag send blocks tag sends from every store instance. It is set to true
     * just before the items are parsed and passed on.
     */
    public static boolean tagsSyncing = false;
    public static boolean impressionsSyncing = false;

    private String tagsCache;
    private String impressionsCache;
    private File file;
    private int maxEntries;
    private final Class<T> type;

    public FileBackedStore(File file, int maxEntries, Class<T> type) {
        this.maxEntries = maxEntries;
        this.file = file;
        this.type = type;

        // If creation fails, the error is only logged. Later reads then fail, are logged and
        // return an empty string, so the store behaves as empty.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogEventsUtils.logException(TAG, e);
            }
        }
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped. This leaves the compact
     * single-line JSON that Gson writes unchanged.
     */
    private static String readAll(FileReader fr) throws IOException {

        BufferedReader reader = new BufferedReader(fr);
        StringBuilder sb = new StringBuilder();
        String line = reader.readLine();
        while (line != null) {
            sb.append(line);
            line = reader.readLine();
        }
        reader.close();

        return sb.toString();
    }

    public void add(T item) {
        List<T> itemList = readList();
        itemList.add(item);
        // Example: maxEntries is 3 and three items are stored. Adding one gives size 4 and excess
        // 1, so the oldest item at index 0 is removed.
        if (itemList.size() > maxEntries) {
            int excess = itemList.size() - maxEntries;
            for (int i = 0; i < excess; i++) {
                itemList.remove(0);
            }
        }
        writeFile(new Gson().toJson(itemList));
    }

    public void addAll(List<T> items) {
        // Extends the caller's list in place with the stored entries. The caller's list is then
        // trimmed from index 0 and written.
        items.addAll(readList());
        if (items.size() > maxEntries) {
            int excess = items.size() - maxEntries;
            for (int i = 0; i < excess; i++) {
                items.remove(0);
            }
        }
        writeFile(new Gson().toJson(items));
    }

    private void writeFile(String content) {
        try {
            OutputStreamWriter out =
                    new OutputStreamWriter(new FileOutputStream(file));
            out.write(content);
            out.close();
        } catch (IOException e) {
            LogEventsUtils.logException(TAG, e);
        }
    }

    public List<T> readList() {
        String fileString = readFile();
        Gson gson = new Gson();
        List<T> items = null;
        try {
            // Parsed as a list of T. An empty file parses to null and yields an empty list.
            items = gson.fromJson(fileString, TypeToken.getParameterized(ArrayList.class, type).getType());
        } catch (JsonSyntaxException e) {
            // A syntax error empties the file, so the next read starts from an empty list instead
            // of failing again.
            LogEventsUtils.logDebug(TAG, "Tag store corrupted, clearing cached tags");
            clearFile();
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    private String readFile() {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            return readAll(fileReader);
        } catch (Exception e) {
            LogEventsUtils.logException(TAG, e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    LogEventsUtils.logException(TAG, e);
                }
            }
        }
        // Reached only after an exception, so callers cannot tell a failed read from an empty
        // file.
        return "";
    }

    public void clearFile() {
        writeFile("");
    }

    public void sendStoredTags(ItemSource<TagItem> listener) {

        if (!tagsSyncing) {
            // The file is emptied right after reading and before parsing, so the stored tags are
            // gone even if parsing then fails.
            tagsCache = readFile();
            clearFile();

            if (tagsCache.equals("") || tagsCache == null)
                return;

            // Once this is true, later calls return without reading until the flag is set back to
            // false. In this method that happens only when parsing fails.
            tagsSyncing = true;
            Gson gson = new Gson();
            List<TagItem> items;
            try {
                items = gson.fromJson(tagsCache, new TypeToken<ArrayList<TagItem>>() {}.getType());
            } catch (JsonSyntaxException e) {
                LogEventsUtils.logDebug(TAG, "Tag store corrupted, clearing cached tags");
                tagsSyncing = false;
                return;
            }

            listener.onItemsLoaded(items);
        }
    }

    /**
     * Follows the same steps as sendStoredTags, using the impression flag and impression cache.
     */
    public void sendStoredImpressions(ItemSource<ImpressionItem> listener) {
        if (!impressionsSyncing) {
            impressionsCache = readFile();
            clearFile();
            if (impressionsCache.equals("") || impressionsCache == null)
                return;

            impressionsSyncing = true;
            Gson gson = new Gson();
            List<ImpressionItem> impressions;
            try {
                impressions = gson.fromJson(impressionsCache, new TypeToken<ArrayList<ImpressionItem>>() {}.getType());
            } catch (JsonSyntaxException e) {
                LogEventsUtils.logDebug(TAG, "Tag store corrupted, clearing cached tags");
                impressionsSyncing = false;
                return;
            }

            listener.onItemsLoaded(impressions);
        }
    }
}
