/*
 * Runs every posted or removed runnable at once on the calling thread, skipping null, with no
 * animation.
 */
package unnamed;

public class ImmediateRunner implements UiPoster {

    @Override
    public void post(Runnable runnable) {
        if(runnable != null) {
            runnable.run();
        }
    }


    @Override
    public void remove(Runnable runnable) {
        if(runnable != null) {
            runnable.run();
        }
    }
}
