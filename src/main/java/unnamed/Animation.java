package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>Base class for application animations. {@link #init(RendererHolder, int, int, int)} prepares the animation
 * and {@link #update(int)} advances its clock.</p>
 */
public class Animation {


    /**
     * Guards finish, stop and isRunning. Exposed through getLock for code outside this class.
     */
    protected final Object lock = new Object();

    /**
     * indicates if animation is running
     */
    private boolean running;

    /**
     * indicates if animation is finished
     */
    protected boolean finished;

    /**
     * current frame time in ms
     */
    private int currentTime;

    /**
     * animation start time in ms
     */
    private int startTime;

    /**
     * last total frame time in ms (internal for elapsed)
     */
    private int lastTime = -1;

    /**
     * last elapsed time since last animation update in ms
     */
    private int elapsed;

    /**
     * indicates pause-start time, -1 if not paused
     */
    private int pauseTime = -1;

    /**
     * Listener calls are synchronized on the list so that contains and add act as one step.
     */
    private final List<AnimationListener> listeners = new Vector<AnimationListener>();

    private Renderer renderer;

    /**
     * time passed to the last update() call
     */
    private int now;

    /**
     * Protected non-default constructor, primarily for subclasses. Sets the running flag to false.
     * @see Animation
     */
    protected Animation() {
        this.running = false;
        this.lastTime = -1;
        this.pauseTime = -1;
    }

    /**
     * Initializes the animation, must be called before the first update() call.
     * @param rendererHolder supplies the renderer this animation draws with
     * @param startClock unused
     * @param startTime unused
     * @param currentTime initial current time
     */
    public void init(RendererHolder rendererHolder, int startClock, int startTime, int currentTime) {
        this.currentTime = currentTime;
        this.finished = false;
        // -1 makes the first running update report elapsed 0 instead of the whole clock value.
        this.lastTime = -1;
        this.renderer = rendererHolder.getRenderer();
        this.pauseTime = -1;
    }

    public void reset() {
        // Leaves running and any pause untouched.
        currentTime = startTime;
        finished = false;
        lastTime = -1;
    }


    public Object getLock() {
        return lock;
    }

    /**
     * Updates this animation for the current clock. While running, the elapsed time since the last update is
     * calculated.
     * @param currentTickClock the current frame clock
     */
    public void update(int currentTickClock) {
        // recalculate currentClock; if pause clock is active, calculate by pause clock
        currentTime = pauseTime == -1 ? currentTickClock : pauseTime;
        // Recorded even while stopped, so resume can measure the pause length.
        now = currentTickClock;

        // While stopped, currentTime still follows the clock but elapsed keeps its last value.
        if(!running)
            return;

        elapsed = 0;
        if(lastTime != -1) {
            // For example, updates at 1000 and 1016 give elapsed 16.
            elapsed = currentTime - lastTime;
        }

        lastTime = currentTime;
    }

    /**
     * Returns the elapsed clock ticks since last animation step / frame.
     * @return delta time
     */
    protected int getElapsed() {
        return elapsed;
    }

    /**
     * Returns the elapsed time (s) since last animation step / frame.
     * @return delta time
     */
    protected double getElapsedSeconds() {
        // For example, 16 ms gives 0.016 s.
        return (double) elapsed / 1000.0;
    }

    /**
     * Returns the time the animation has been running.
     * @return animation clock
     */
    public int getPlayedTime() {
        // While paused, update holds currentTime at pauseTime, so this value stops growing.
        return currentTime - startTime;
    }

    /**
     * Shifts animation start time back by the given amount.
     * @param delta shift amount
     */
    protected void shiftStart(int delta) {
        // A positive delta increases the played time by that amount.
        startTime -= delta;
    }

    /**
     * Adds a animation listener to this animation.
     * @param listener listener
     */
    public void addListener(AnimationListener listener) {
        synchronized(listeners) {
            // Each listener is added at most once.
            if(!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    /**
     * Removes a animation listener from this animation.
     * @param listener listener
     */
    public void removeListener(AnimationListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    protected Renderer getActiveRenderer() {
        return renderer;
    }

    /**
     * Sets the animation state to be finished and notifies the listeners once.
     * <p>This method is thread safe.</p>
     */
    public void finish() {
        synchronized (lock) {
            if(!finished) {
                // finished is set before the callbacks, so isFinished is already true inside
                // onFinished and a nested finish() does not notify again. The copy lets a listener
                // remove itself while the list is being iterated.
                finished = true;
                for(AnimationListener l : new ArrayList<AnimationListener>(listeners)) {
                    l.onFinished();
                }
            }
        }
    }

    /**
     * Sets the running state of the animation. When set to running, the start time is set to the current time.
     */
    protected final void setRunning(boolean running) {
        this.running = running;
        if(running) {
            // Uses the clock of the last update, not the current time.
            startTime = currentTime; // set animation start clock to current time
        }
    }

    /** Starts the animation from the current clock. */
    public void start() {
        setRunning(true);
    }

    /**
     * Checks if this animation is currently running.
     * @return running state
     */
    public final boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    /**
     * Checks if this animation is finished running.
     * @return finished
     */
    public final boolean isFinished() {
        // Read without taking the lock.
        return finished;
    }

    /**
     * Dispatches a frame step to all registered listeners.
     * @param delta different to last frame in ms
     */
    protected void notifyFrame(int delta) {
        for(AnimationListener listener : new ArrayList<AnimationListener>(listeners)) {
            listener.onStep(delta);
        }
    }

    /**
     * Stops the animation and resets the renderer. This method is thread safe.
     */
    public void stop() {
        synchronized (lock) {
            running = false;
            // Resets the renderer, which may be shared with other animations.
            if(renderer != null)
                renderer.reset();
        }
    }

    /**
     * Pauses the animation at its current time.
     */
    public void pause() {
        // A second call while paused keeps the same time, because currentTime equals pauseTime
        // then.
        pauseTime = currentTime;
    }

    /**
     * Resumes the animation, moving the start time by the paused duration.
     */
    public void resume() {
        // Does nothing unless paused.
        if(pauseTime >= 0) {
            // calculate difference to now
            int diff = now - pauseTime;
            // For example, paused at 2000 and resumed when now is 2500 moves the start 500 later,
            // so the pause is not counted as played time.
            startTime += diff;
            if(lastTime != -1)
                lastTime += diff;
            pauseTime = -1;
        }
    }


}
