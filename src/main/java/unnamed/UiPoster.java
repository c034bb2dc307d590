/*
 * Contract for posting Runnable commands and removing previously posted ones.
 */
package unnamed;

public interface UiPoster {
    void post(Runnable command);
    void remove(Runnable runnable);
}
