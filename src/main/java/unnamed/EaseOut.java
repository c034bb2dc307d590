package unnamed;

/** The plain sine ease-out of Easing as an Ease. */
public final class EaseOut implements Ease {
    public static final EaseOut INSTANCE = new EaseOut();
    public static final EaseOut DEFAULT = INSTANCE;

    @Override
    public double apply(double t) {
        return Easing.ease(t, Easing.EasingType.Out);
    }
}
