/*
 * Gathers string entries for a DataModel into a caller-supplied set.
 */
package unnamed;

import java.util.Set;

public interface DependencyCollector {
    void collectDependencies(DataModel dataModel, Set<String> result);
}
