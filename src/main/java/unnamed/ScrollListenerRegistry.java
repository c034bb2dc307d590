/*
 * Registers and removes Android view-tree scroll-change listeners; addScrollObserver and
 * removeScrollObserver are other names for addListener and removeListener.
 */
package unnamed;

import android.view.ViewTreeObserver;

public interface ScrollListenerRegistry {

    void addListener(ViewTreeObserver.OnScrollChangedListener scrollListener);

    void removeListener(ViewTreeObserver.OnScrollChangedListener scrollListener);

    default void addScrollObserver(ViewTreeObserver.OnScrollChangedListener scrollListener) { addListener(scrollListener); }

    default void removeScrollObserver(ViewTreeObserver.OnScrollChangedListener scrollListener) { removeListener(scrollListener); }
}
