/*
 * Shared names for icon archives and metadata files, plus the contract for listing available
 * archives, probing a size and downloading them.
 */
package unnamed;

import java.util.Map;

public interface GameIconSource {

    String GAME_ICONS = "game_icons";
    String COLLECTION_TARGET_NAME = "icons.zip";
    /**
     * Resolves to "/game_icons/hashes.json".
     */
    String HASHES_FILENAME = "/" + GAME_ICONS + "/hashes.json";
    String FILE_EXT = ".zip";
    String META_EXT = ".json";
    String HERO = "@hero";
    String HERO_ZIP = HERO + FILE_EXT;
    String SMALL = "@small";
    String SMALL_ZIP = SMALL + FILE_EXT;

    Map<String, Map.Entry<String, Long>> getAvailableFiles(String iconsPath, String... variants);

    Long getFileSize(String zipUrl);

    void downloadIcons(AbortableEventListener abortableEventListener, IconDownloadListener listener, final Map<String, Map.Entry<String, Long>> entries);
}
