package unnamed;

/** Back easing: pulls back a little before moving (overshoot 1.70158). */
public final class BackEase {
    public static final Ease EASE_IN = Ease.in(t -> t * t * ((1.70158 + 1) * t - 1.70158));
    public static final Ease EASE_OUT = Ease.out(EASE_IN);
    public static final Ease EASE_IN_OUT = Ease.inOut(EASE_IN);
    public static final Ease OUT = EASE_OUT;
}
