package unnamed;

import android.view.View;

/**
 * Finds views by id or by adapter position.
 */
public interface ViewLocator {
    View findChildView(int id);
    View findViewAt(int adapterIndex);

    /** Callers' name: finds a child by its native view id. */
    default View findViewByNativeId(int id) { return findChildView(id); }
}
