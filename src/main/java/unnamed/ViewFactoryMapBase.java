/*
 * Holds an initially empty, mutable map from integer keys to view factories; the constructor
 * arguments are not read, and the getter returns the map itself.
 */
package unnamed;

import java.util.HashMap;

public abstract class ViewFactoryMapBase <T> implements ViewFactoryMapProvider {

    protected HashMap<Integer, ComponentViewFactory> viewFactories;

    public ViewFactoryMapBase(ScreenContext screenContext, T viewOwner) {
        viewFactories = new HashMap<Integer, ComponentViewFactory>();
    }

    @Override
    public HashMap<Integer, ComponentViewFactory> getViewFactories() {
        return viewFactories;
    }
}
