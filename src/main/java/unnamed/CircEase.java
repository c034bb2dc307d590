/*
 * Out and in-out mirror EASE_IN through Ease.
 */
package unnamed;

/** Circular easing: a quarter circle. */
public final class CircEase {
    /**
     * Example: t = 0.6 gives 1 - sqrt(0.64) = 0.2.
     */
    public static final Ease EASE_IN = Ease.in(t -> 1 - Math.sqrt(1 - t * t));
    public static final Ease EASE_OUT = Ease.out(EASE_IN);
    public static final Ease EASE_IN_OUT = Ease.inOut(EASE_IN);
}
