package unnamed;

import android.view.ViewTreeObserver;

/**
 * Uses Android's ViewTreeObserver listener type. Remove with the same instance that was added.
 */
public interface ScrollListenerRegistry {

    void addScrollListener(ViewTreeObserver.OnScrollChangedListener scrollListener);

    void removeScrollListener(ViewTreeObserver.OnScrollChangedListener scrollListener);
}
