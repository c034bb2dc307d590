package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A tween of one sprite value (Sprite.TYPE_*) from what it is when the tween starts to a target,
 * over a duration in seconds, eased, optionally through waypoints (a Catmull-Rom path).
 */
public class TweenBuilder extends BaseTween<TweenBuilder> {
    private Sprite sprite;
    private int type;
    private double[] from;
    private double[] to;
    private final List<double[]> waypoints = new ArrayList<>();
    private Ease ease;
    private Double startAlpha;

    public static TweenBuilder to(Sprite sprite, int type, double duration) {
        TweenBuilder tween = new TweenBuilder();
        tween.reset();
        tween.sprite = sprite;
        tween.type = type;
        tween.duration = duration;
        tween.to = sprite.getValues(type);
        return tween;
    }

    public static TweenBuilder create(Sprite sprite, int type, double duration) {
        return to(sprite, type, duration);
    }

    /** The target; a two-value type (position, scale) takes it for both. */
    public TweenBuilder target(double value) {
        for (int i = 0; i < to.length; i++) to[i] = value;
        return this;
    }

    public TweenBuilder target(double first, double second) {
        to = new double[]{first, second};
        return this;
    }

    public TweenBuilder setPosition(double x, double y) {
        return target(x, y);
    }

    public TweenBuilder setScale(double scale) {
        return target(scale);
    }

    /** A point the value passes through on its way to the target. */
    public TweenBuilder moveTo(double x, double y) {
        waypoints.add(new double[]{x, y});
        return this;
    }

    public TweenBuilder ease(Ease ease) {
        this.ease = ease;
        return this;
    }

    public TweenBuilder setEase(Ease ease) {
        return ease(ease);
    }

    /** The alpha the sprite takes when the tween starts. */
    public TweenBuilder setAlpha(double alpha) {
        startAlpha = alpha;
        return this;
    }

    @Override
    public Object start() {
        from = null;
        return super.start();
    }

    @Override
    protected void onStarted() {
        from = sprite.getValues(type);
        if (startAlpha != null) sprite.setAlpha(startAlpha);
    }

    @Override
    protected void onForward() {
    }

    @Override
    protected void onBackward() {
    }

    @Override
    protected void onStep(int step, int previousStep, boolean started, double delta) {
        if (from == null) from = sprite.getValues(type);
        if (!started) {
            // Between iterations the value rests at the end it reached.
            apply(step > previousStep ? (isYoyoStep(previousStep) ? 0 : 1) : (isYoyoStep(previousStep) ? 1 : 0));
            return;
        }
        double t = duration <= 0 ? 1 : Math.min(1, Math.max(0, getTime() / duration));
        apply(isYoyoStep(step) ? 1 - t : t);
    }

    private void apply(double t) {
        double eased = ease != null ? ease.apply(t) : t;
        double[] value = new double[to.length];
        for (int i = 0; i < to.length; i++) {
            value[i] = waypoints.isEmpty() ? from[i] + (to[i] - from[i]) * eased : path(i, eased);
        }
        sprite.setValues(type, value);
        sprite.setProgress(t);
    }

    /** Catmull-Rom through the start, the waypoints and the target. */
    private double path(int axis, double t) {
        int n = waypoints.size() + 2;
        double[] p = new double[n];
        p[0] = from[axis];
        for (int i = 0; i < waypoints.size(); i++) p[i + 1] = waypoints.get(i)[Math.min(axis, waypoints.get(i).length - 1)];
        p[n - 1] = to[axis];
        double segment = Math.max(0, Math.min(n - 2, Math.floor(t * (n - 1))));
        int i = (int) segment;
        double u = t * (n - 1) - segment;
        double p0 = p[Math.max(0, i - 1)], p1 = p[i], p2 = p[i + 1], p3 = p[Math.min(n - 1, i + 2)];
        return 0.5 * (2 * p1 + (p2 - p0) * u + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u * u + (3 * p1 - p0 - 3 * p2 + p3) * u * u * u);
    }
}
