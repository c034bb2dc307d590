/*
 * Derives the out and in-out curves from the fourth-power ease-in; for example, t 0.5 gives
 * 0.0625.
 */
package unnamed;

/** Quartic easing: t^4. */
public final class QuartEase {
    public static final Ease EASE_IN = Ease.in(t -> t * t * t * t);
    public static final Ease EASE_OUT = Ease.out(EASE_IN);
    public static final Ease EASE_IN_OUT = Ease.inOut(EASE_IN);
}
