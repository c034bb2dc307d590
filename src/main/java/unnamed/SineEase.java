package unnamed;

/** Sine easing: a quarter cosine wave. */
public final class SineEase {
    public static final Ease EASE_IN = Ease.in(t -> 1 - Math.cos(t * Math.PI / 2));
    public static final Ease EASE_OUT = Ease.out(EASE_IN);
    public static final Ease EASE_IN_OUT = Ease.inOut(EASE_IN);
}
