/*
 * Maps progress in [0,1] to an eased value with sine and cosine curves. Inputs outside the range
 * are clamped first, so x = 1.5 gives the same result as 1.0.
 */
package unnamed;

public class Easing {
    public enum EasingType {
        In, Out, InOut, Linear
    };

    public static double ease(double x, EasingType ease) {
        if (x < 0.0) {
            x = 0;
        } else if (x > 1.0) {
            x = 1.0;
        }
        switch(ease){
            case Linear:
                return x;

            case In:
                return 1.0 - Math.cos((x * Math.PI) / 2);

            case Out:
                return Math.sin((x * Math.PI) / 2);

            case InOut:
                // Half a cosine wave: x=0 gives 0, x=0.5 gives 0.5 and x=1 gives 1.
                return (Math.cos((x * Math.PI) + Math.PI) + 1) / 2;
        }
        return 0;
    }
}
