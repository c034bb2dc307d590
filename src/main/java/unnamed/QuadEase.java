/*
 * Derives the out and in-out curves from the squared ease-in through Ease; INSTANCE is the in-out
 * curve.
 */
package unnamed;

/** Quadratic easing: t^2. */
public final class QuadEase {
    public static final Ease EASE_IN = Ease.in(t -> t * t);
    /**
     * Static fields initialize in order, so EASE_IN must be declared above this line.
     */
    public static final Ease EASE_OUT = Ease.out(EASE_IN);
    public static final Ease EASE_IN_OUT = Ease.inOut(EASE_IN);
    public static final Ease INSTANCE = EASE_IN_OUT;
}
