package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IdRemapTable {

    private Set<Integer> blockedIds = new HashSet<Integer>();
    private Map<Integer, Integer> remapTable = new HashMap<Integer, Integer>();

    /**
     * Checks whether the specified view ID is allowed for this view.
     *
     * @param id the view ID to check.
     *
     * @return whether the ID is allowed.
     */
    public boolean isAllowed(int id) {
        return !blockedIds.contains(id);
    }

    /**
     * A later call for the same id replaces the earlier target.
     */
    public void remap(int id, int target) {
        remapTable.put(id, target);
    }

    /**
     * Gets a remapped view tag that can be used in screen layouts.
     *
     * @param id the original tag id.
     *
     * @return the mapped tag, or null if none is set.
     */
    public Integer getRemapped(int id) {
        // Null when the id was never remapped, so callers must check before unboxing.
        return remapTable.get(id);
    }
}
