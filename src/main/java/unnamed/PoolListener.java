/*
 * Callbacks ObjectPool invokes when it hands out or takes back an instance.
 */
package unnamed;

public interface PoolListener {

    public void onPut(Object instance);
    public void onGet(Object instance);

}
