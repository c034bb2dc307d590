package unnamed;

/**
 * Basic implementation of a Tween, supporting simple boundaries of standard
 * values for sprites.
 *
 */
public abstract class Tween {

    public Sprite target;
    public double startValue; // start time boundary
    public double endValue;   // end time boundary
    public double duration; // pre-calculated length
    public double time;

    public double fromValue;  // start value boundary
    public double toValue;    // end value boundary

    public Runnable onComplete; // callback to be invoked on finish
    public Ease easing;         // easing function to use

    /**
     * Updates the tween by adding delta t to the total tween time.
     * @param delta time to add
     * @return true if tween is finished, false if it needs more updating
     */
    public boolean update(double delta) {
        time += delta;

        // did we pass the end boundary of this tween?
        boolean finished = false;
        // Snaps to toValue once the end is reached. TweenManager then drops the tween, so
        // onComplete runs once there.
        if(time >= endValue) {
            setValue(toValue);
            if(onComplete != null)
                onComplete.run();

            finished = true;

        }

        // progress towards the end value, between 0.0 and 1.0
        if(startValue <= time && time < endValue) {
            // The range check above excludes time == endValue, so a zero duration never reaches
            // this division. For example, start 100, end 300 and time 200 give 0.5.
            double amount = (time - startValue) / duration;

            if(easing != null) {
                amount = easing.apply(amount);
            }

            setValue(fromValue + (toValue - fromValue) * amount);
        }

        return finished;
    }

    /**
     * Sets the new value to the external target.
     * @param newValue value to set
     */
    public abstract void setValue(double newValue);

    /** The engine tween of a sprite value: see TweenBuilder. */
    public static TweenBuilder to(Sprite target, int type, double duration) {
        return TweenBuilder.to(target, type, duration);
    }

}
