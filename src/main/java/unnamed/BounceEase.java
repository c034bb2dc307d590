package unnamed;

/** Bounce easing: the out curve bounces to rest like a dropped ball; in and in-out derive from it. */
public final class BounceEase {
    public static final Ease EASE_OUT = BounceEase::bounceOut;
    public static final Ease EASE_IN = t -> 1 - bounceOut(1 - t);
    public static final Ease EASE_IN_OUT = Ease.inOut(EASE_IN);
    public static final Ease OUT = EASE_OUT;

    private static double bounceOut(double t) {
        if (t < 1 / 2.75) {
            return 7.5625 * t * t;
        } else if (t < 2 / 2.75) {
            t -= 1.5 / 2.75;
            return 7.5625 * t * t + 0.75;
        } else if (t < 2.5 / 2.75) {
            t -= 2.25 / 2.75;
            return 7.5625 * t * t + 0.9375;
        }
        t -= 2.625 / 2.75;
        return 7.5625 * t * t + 0.984375;
    }
}
