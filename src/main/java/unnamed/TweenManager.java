package unnamed;

import java.util.Vector;

/**
 * Manages simple value tweens on sprites.
 *
 */
public class TweenManager {

    /**
     * The type values are single bit flags, but add takes exactly one of them. A combined value
     * matches no case.
     */
    public static final int TYPE_COUNT = 6;
    public static final int TYPE_ALPHA = 1;
    public static final int TYPE_ROTATION = 2;
    public static final int TYPE_WIDTH = 4;
    public static final int TYPE_HEIGHT = 8;

    // 2 extra pseudo tween values for custom purposes
    public static final int TYPE_CUSTOM1 = 16;
    public static final int TYPE_CUSTOM2 = 32;

    private Vector tweens = new Vector();
    private Vector finishedTweens = new Vector();

    /**
     * These overloads pass null for onComplete and easing.
     */
    public void add(int tweenType, Sprite target, double startTime, double endTime, double fromValue, double toValue) {
        add(tweenType, target, startTime, endTime, fromValue, toValue, null);

    }

    /**
     * Adds a tween to the target.
     * The time starts at startTime and ends at endTime, while the value moves from fromValue to toValue.
     * @param tweenType type of the tweened value
     * @param target target sprite
     * @param startTime start time boundary
     * @param endTime end time boundary
     * @param fromValue start value
     * @param toValue end value
     * @param onComplete callback invoked when the tween finishes
     */
    public void add(int tweenType, Sprite target, double startTime, double endTime, double fromValue,
                    double toValue, Runnable onComplete) {
        add(tweenType, target, startTime, endTime, fromValue, toValue, onComplete, null);
    }

    public void add(int tweenType, Sprite target, double startTime, double endTime, double fromValue,
                    double toValue, Runnable onComplete, Ease easing) {
        Tween t = null;
        // An unknown type leaves t null, so configuring it below throws.
        switch(tweenType) {
            case TYPE_ALPHA:
                t = new AlphaAccessor();
                break;
            case TYPE_ROTATION:
                t = new RotationAccessor();
                break;
            case TYPE_WIDTH:
                t = new WidthAccessor();
                break;
            case TYPE_HEIGHT:
                t = new HeightAccessor();
                break;
            case TYPE_CUSTOM1:
                t = new Custom1Accessor();
                break;
            case TYPE_CUSTOM2:
                t = new Custom2Accessor();
                break;
        }


        // configure tween
        t.target = target;
        t.startValue = startTime;
        t.endValue = endTime;
        t.duration = endTime - startTime;
        t.fromValue = fromValue;
        t.toValue = toValue;
        // Time starts at 0, so startTime and endTime are offsets from the moment of adding, in the
        // same units as the update delta.
        t.time = 0.0f;

        t.onComplete = onComplete;
        t.easing = easing;

        tweens.add(t);
    }

    public void update(double delta) {
        // The size is taken before the loop, so tweens added by an onComplete callback first
        // update on the next call.
        int size = tweens.size();
        for(int i = 0; i < size; i++) {
            Tween tween = (Tween) tweens.get(i);
            if(tween.update(delta)) {
                // finished, removed below
                finishedTweens.add(tween);
            }
        }

        // check if we have any tweens which are done
        int cleaned = finishedTweens.size();
        if(cleaned > 0) {
            for(int i = 0; i < cleaned; i++) {
                // Removal happens after the loop so indices stay valid while iterating.
                tweens.removeElement(finishedTweens.get(i));
            }

            finishedTweens.clear();
        }
    }
}
