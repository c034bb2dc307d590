/*
 * EASE_IN swings with growing amplitude, and INSTANCE aliases the out curve, which settles.
 */
package unnamed;

/** Elastic easing: a decaying sine oscillation (period 0.3). */
public final class ElasticEase {
    /**
     * The ends are pinned, since t = 0 would otherwise give about -0.0005.
     */
    public static final Ease EASE_IN = Ease.in(t -> t == 0 || t == 1 ? t : -Math.pow(2, 10 * (t - 1)) * Math.sin((t - 1.075) * 2 * Math.PI / 0.3));
    public static final Ease EASE_OUT = Ease.out(EASE_IN);
    public static final Ease EASE_IN_OUT = Ease.inOut(EASE_IN);
    public static final Ease INSTANCE = EASE_OUT;
}
