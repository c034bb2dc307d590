/*
 * Null-tolerant weak reference helpers: a null reference counts as dead and yields null.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class WeakReferences {

    public static boolean isAlive(WeakReference<?> ref) {
        return null != ref && null != ref.get();
    }

    public static <T>T get(WeakReference<T> ref) {
        return null != ref ? ref.get() : null;
    }

}
