package unnamed;

import java.util.function.DoubleUnaryOperator;

/**
 * An easing curve: maps the linear progress t (0..1) of a keyframe or tween to eased progress.
 * Each family (QuadEase, BackEase, ...) defines its "in" curve; out and in-out are derived from it.
 */
public interface Ease {
    double apply(double t);

    static Ease in(DoubleUnaryOperator curve) {
        return curve::applyAsDouble;
    }

    static Ease out(Ease in) {
        return t -> 1 - in.apply(1 - t);
    }

    static Ease inOut(Ease in) {
        return t -> t < 0.5 ? in.apply(2 * t) / 2 : 1 - in.apply(2 - 2 * t) / 2;
    }
}
