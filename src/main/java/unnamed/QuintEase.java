/*
 * Derives the out and in-out curves from the fifth-power ease-in; for example, t 0.5 gives
 * 0.03125.
 */
package unnamed;

/** Quintic easing: t^5. */
public final class QuintEase {
    public static final Ease EASE_IN = Ease.in(t -> t * t * t * t * t);
    public static final Ease EASE_OUT = Ease.out(EASE_IN);
    public static final Ease EASE_IN_OUT = Ease.inOut(EASE_IN);
}
