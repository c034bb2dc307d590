/*
 * Shared contract of tag and impression trackers; SendMode selects which implementation
 * TrackerFactory builds.
 */
package unnamed;

import java.util.List;

public interface ItemTracker<T> {
    enum SendMode {VISIBILITY, MANUAL, INSTANT}
    void track(String label, String siteId);
    void flush(List<T> elements);
}
