package unnamed;

/**
 * Base class for tweens and timelines with delay, repetitions and callbacks.
 *
 */
public abstract class BaseTween<T extends BaseTween> {

    boolean autoStart;
    boolean autoRemove;

    /**
     * the step of this tween (even steps are iterations, odd steps are repeat delays)
     */
    private int step;

    /**
     * amount of repetitions
     */
    private int repeatCount;

    /**
     * indicates if this tween should interpret the iteration steps according yoyo rules
     */
    private boolean isYoyo;

    /**
     * indicates if the current step is an iteration rather than a repeat delay
     */
    private boolean started;

    /**
     * indicates if this object has finished all its steps
     */
    private boolean endReached;

    /**
     * stops updates and counts as finished; only cleared by reset()
     */
    private boolean startReached;

    /**
     * indicates if the delay has passed
     */
    private boolean initialized;

    /**
     * indicates if start() has been called
     */
    private boolean hasStarted;

    /**
     * set by kill(), stops further updates
     */
    private boolean killed;

    /**
     * single iteration duration
     */
    protected double duration;

    /**
     * delay between repetitions of this tween
     */
    private double repeatDelay;

    /**
     * delay before this tween starts
     */
    protected double startValue;

    /**
     * current time
     */
    private double time;

    /**
     * current delta time
     */
    private double deltaTime;

    private TweenCallback callback;
    private int callbackTypes;

    private Object userData;

    // internal use only
    protected void reset() {
        // -2 lies below the -1 that initialize() uses. update() sets step 0 when the delay ends.
        step = -2;
        repeatCount = 0;
        isYoyo = false;
        started = false;
        deltaTime = time = repeatDelay = duration = startValue = 0;
        killed = startReached = endReached = initialized = hasStarted = false;

        callback = null;
        // 8 is the event fired when the last iteration ends, so by default only completion is
        // reported.
        callbackTypes = 8; // default callback types
        userData = null;

        autoRemove = true;
        autoStart = true;
    }

    /**
     * Starts the tween.
     *
     * @return the object itself
     */
    public Object start() {
        getSelf();
        // Time counts from 0 here while the start delay runs.
        time = 0;
        hasStarted = true;

        return this;
    }

    /**
     * Adds this tween to given {@link TweenGroup}.
     *
     * @param group group to add to
     */
    public T addTo(TweenGroup group) {
        group.add(this);
        return (T) this;
    }

    /**
     * Adds to the delay before this tween will start.
     *
     * @param delay
     * @return the object itself
     */
    public T delay(double delay) {
        // Delays add up. For example, delay(100) called twice gives 200.
        this.startValue += delay;
        return (T) this;
    }

    /**
     * Kills this tween or timeline object by marking it as killed, which stops further updates.
     */
    public void kill() {
        killed = true;
    }

    public boolean isKilled() {
        return killed;
    }

    /** Back to the start of its first iteration, delay included, for a timeline's next repeat. */
    void rewind() {
        time = 0;
        step = -2;
        started = initialized = endReached = startReached = false;
        hasStarted = true;
    }

    /**
     * Sets the amount of repetitions for this tween or timeline.
     *
     * @param repeatCount  amount of repeats
     * @param repeatDelay delay between repetitions, negative values become 0
     * @return the object itself
     */
    public T setRepeat(int repeatCount, double repeatDelay) {
        if(hasStarted) {
            Logging.fail("You can't change the repetitions of a tween or timeline once it is started");
        }
        this.repeatCount = repeatCount;
        // Negative delays become 0. For example, -5 gives 0.
        this.repeatDelay = repeatDelay >= 0 ? repeatDelay : 0;
        // Setting repeats always turns yoyo off.
        this.isYoyo = false;

        return (T) this;
    }

    /**
     * Sets a callback to receive the various
     * {@link TweenCallback} events.
     *
     * @param callback
     * @return the object itself
     */
    public T setCallback(TweenCallback callback) {
        this.callback = callback;
        return (T) this;
    }

    /**
     * Sets the types of events that should trigger the callback (default = 8), combined as bit flags.
     *
     * @param types event type flags
     * @return the object itself
     */
    public T setCallbackTypes(int types) {
        this.callbackTypes = types;
        return (T) this;
    }

    /**
     * Gets the current repetition count for the tween or timeline.
     *
     * @return value
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Returns the total duration of this Tween (delay + duration + (duration + repeatDelay) * repeatCount)
     * If it is set to repeat indefinitely, -1 is returned.
     *
     * @return full duration
     */
    public double getFullDuration() {
        // For example, delay 100, duration 500, repeatDelay 50 and 2 repeats give 100 + 500 + 550
        // * 2 = 1700.
        return repeatCount < 0 ? -1 : startValue + duration + (repeatDelay + duration) * repeatCount;
    }

    /**
     * Gets the current tweening time of this tween.
     *
     * @return time
     */
    public double getTime() {
        return time;
    }

    /**
     * Returns if this tween is finished.
     *
     * @return a boolean which indicates if this tween is finished
     */
    public boolean isFinished() {
        return endReached || startReached;
    }

    protected void initialize() {
        // The delay is represented as negative time before the first iteration.
        time = -startValue;
        step = -1;
        started = false;
        // set tween state to be in start state
        if(isYoyoStep(0))
            onBackward();
        else
            onForward();
    }

    protected void seek(double time) {
        this.time = time - getFullDuration();
        step = 2 * repeatCount + 1;
        started = false;
        // set tween state to be in end state
        if(isYoyoStep(2 * repeatCount))
            onForward();
        else
            onBackward();
    }

    protected abstract void onForward();

    protected abstract void onBackward();

    protected void onStarted() {
    }

    protected void triggerCallback(int type) {
        // callbackTypes is a bit mask. For example, 12 receives both event 4 and event 8.
        if(callback != null && (callbackTypes & type) > 0) {
            callback.onEvent(type, this);
        }
    }

    /**
     * Returns this object.
     *
     * @return self
     */
    public Object getSelf() {
        return this;
    }

    public void release() {
    }

    // indicates if the given step is a forward or backward step
    protected boolean isYoyoStep(int step) {
        // With yoyo, steps 2, 6, 10, ... run backward. abs keeps negative steps in the same
        // pattern.
        return isYoyo && Math.abs(step % 4) == 2;
    }

    protected boolean isInRange(int step) {
        // Iterations are the even steps from 0 to 2 * repeatCount. A negative repeatCount means
        // endless repeats, which are always in range.
        return (step >= 0 && step <= repeatCount * 2) || repeatCount < 0;
    }

    protected void onStep(int step, int previousStep, boolean started, double delta) {

    }

    public void update(double delta) {
        // Nothing happens before start(), after kill(), or once startReached is set.
        if(!(hasStarted && !killed && !startReached))
            return;
        // Step changes consume parts of deltaTime. Whatever is left is added to time at the end.
        this.deltaTime = delta;

        if(!initialized) {
            checkEnd();
        }

        if(initialized) {
            checkStep();
            updateSteps();
            updateFinished();
        }

        // Before the delay ends, the whole delta goes to time. Afterwards, the step loop has
        // normally used it all up.
        time += deltaTime;
        deltaTime = 0;
    }

    private void checkEnd() {
        // The overshoot past the delay is carried into the first iteration. For example,
        // startValue 200, time 150 and delta 100 carry 50.
        if(time + deltaTime >= startValue) {
            // the delay has passed, begin the first iteration
            onStarted();
            initialized = true;
            started = true;
            step = 0;
            deltaTime -= startValue - time;
            time = 0;
            triggerCallback(1);
            triggerCallback(2);
        }
    }

    private void checkStep() {

        // check if we crossed from negative time values into the first iteration
        if(!started && repeatCount >= 0 && step < 0 && (time + deltaTime) >= 0) {
            // if the following assertion would fail, we missed a step
            if(step != -1)
                Logging.fail("step must be -1 or >= 0");

            started = true;
            step = 0;
            double diffTime = 0 - time;
            deltaTime -= diffTime;
            time = 0;

            // perform start events
            triggerCallback(1);
            triggerCallback(2);

            onStep(step, step - 1, started, diffTime);
        } else if(!started && repeatCount >= 0 && step > repeatCount * 2 && (time + deltaTime) < 0) {
            // coming back from behind the last step
            // if the following assertion would fail, we missed a step
            if(step != repeatCount * 2 + 1)
                Logging.fail("step must be repeatCnt*2 + 1");

            started = true;
            step = repeatCount * 2;
            double diffTime = 0 - time;
            deltaTime -= diffTime;
            // Moving backward starts at the end of the iteration.
            time = duration;

            // perform notification events
            triggerCallback(16);
            triggerCallback(32);

            onStep(step, step + 1, started, diffTime);
        }
    }

    private void updateSteps() {
        // perform steps while in range
        while(isInRange(step)) {
            if(!started && (time + deltaTime) <= 0) {
                // going back from a repeat delay into the previous iteration
                started = true;
                step--;

                double diffTime = 0 - time;
                deltaTime -= diffTime;
                time = duration;

                // update values according yoyo direction
                if(isYoyoStep(step)) {
                    onForward();
                } else {
                    onBackward();
                }

                triggerCallback(32);
                onStep(step, step + 1, started, diffTime);
            } else if(!started && (time + deltaTime) >= repeatDelay) {
                // going forward from a repeat delay into the next iteration
                started = true;
                step++;

                // For example, repeatDelay 50, time 30 and delta 40 use 20, leaving 20 for the
                // next iteration.
                double diffTime = repeatDelay - time;
                deltaTime -= diffTime;
                time = 0;

                // update values according yoyo direction
                if(isYoyoStep(step)) {
                    onBackward();
                } else {
                    onForward();
                }

                triggerCallback(2);
                onStep(step, step - 1, started, diffTime);
            } else if(started && (time + deltaTime) < 0) {
                // going back from an iteration into the previous repeat delay
                started = false;
                step--;

                double diffTime = 0 - time;
                deltaTime -= diffTime;
                time = 0;

                onStep(step, step + 1, started, diffTime);

                triggerCallback(64);

                // A step below 0 means before the first iteration. continue lets isInRange end the
                // loop.
                if(step < 0 && repeatCount >= 0) {
                    triggerCallback(128);
                    continue;
                }

                // set time to the end of the repeat delay
                time = repeatDelay;
            } else if(started && (time + deltaTime) > duration) {
                // going forward from an iteration into the next repeat delay
                started = false;
                step++;

                // For example, duration 500, time 480 and delta 50 use 20 and carry 30 into the
                // repeat delay.
                double diffTime = duration - time;
                deltaTime -= diffTime;
                time = duration;

                onStep(step, step - 1, started, diffTime);

                triggerCallback(4);

                if(step > repeatCount * 2 && repeatCount >= 0) {
                    // Fires only after the final iteration of a finite repeat.
                    triggerCallback(8);
                }

                // The repeat delay is timed from 0.
                time = 0;
            } else if(started) {
                // progress within an iteration
                double diffTime = deltaTime;
                deltaTime -= diffTime;
                time += diffTime;

                onStep(step, step, started, diffTime);
                break;
            } else {
                // progress within a repeat delay
                double diffTime = deltaTime;
                deltaTime -= diffTime;
                time += diffTime;
                break;
            }
        }
    }

    private void updateFinished() {
        // check limits
        boolean finished = repeatCount >= 0 && (step > repeatCount * 2 || step < 0);
        endReached = finished;
    }


}
