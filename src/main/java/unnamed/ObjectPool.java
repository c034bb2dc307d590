package unnamed;

import java.util.Vector;

/**
 * A generic object pool. get() returns a pooled instance and only creates a new one via create() when the pool is
 * empty. Instances that are not needed anymore are put back into the pool using the put method.
 *
 */
abstract class ObjectPool<T> {

    /**
     * Used as a stack: the instance put last is returned first.
     */
    private final Vector pool;

    private final PoolListener listener;

    // creates a new pool; the capacity is not used
    public ObjectPool(int capacity, PoolListener listener) {
        pool = new Vector();
        this.listener = listener;
    }

    abstract protected T create();

    /**
     * Returns an instance for this pool type. If there is currently no instance available
     * in the pool, it creates a new instance and returns it.
     *
     * @return Instance of this object pool type.
     * @see #put(Object)
     */
    public T get() {
        // create() runs only when the pool is empty. Otherwise the top instance is taken and
        // removed below.
        T instance = pool.isEmpty() ? create() : (T) pool.get(pool.size() - 1);
        if(!pool.isEmpty()) {
            pool.removeElementAt(pool.size() - 1);
        }

        if(listener != null) {
            // Called for both newly created and reused instances.
            listener.onGet(instance);
        }

        return instance;
    }

    /**
     * Puts an instance of this object pool type back into the pool and makes it available
     * for get() calls.
     *
     * @param instance Instance to put into the pool again.
     * @see #get()
     */
    public void put(Object instance) {
        // A duplicate put is ignored and does not call onPut. contains compares with equals, so an
        // equal but distinct object is also ignored.
        if(!pool.contains(instance)) {
            if(listener != null) {
                listener.onPut(instance);
            }

            pool.add(instance);
        }
    }

}
