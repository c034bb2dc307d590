/*
 * Exposes a map from integer keys to component view factories.
 */
package unnamed;

import java.util.HashMap;

public interface ViewFactoryMapProvider {
    HashMap<Integer, ComponentViewFactory> getViewFactories();
}
