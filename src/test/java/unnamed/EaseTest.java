/*
 * Samples the easing curves at fixed points. The endpoints map to 0 and 1, the out and in-out
 * curves mirror the in curve at 0.5, and back easing goes past the 0 to 1 range.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EaseTest {

    @Test
    public void outAndInOutAreDerivedFromTheInCurve() {
        assertEquals(0.25, QuadEase.EASE_IN.apply(0.5), 1e-9);
        // 0.75 is 1 minus the in curve's 0.25, which is the out curve mirroring the in curve.
        assertEquals(0.75, QuadEase.EASE_OUT.apply(0.5), 1e-9);
        assertEquals(0.5, CubicEase.EASE_IN_OUT.apply(0.5), 1e-9);
        assertEquals(1.0, BounceEase.OUT.apply(1.0), 1e-9);
        assertEquals(0.0, ElasticEase.INSTANCE.apply(0.0), 1e-9);
    }

    @Test
    public void backEaseOvershoots() {
        assertTrue(BackEase.EASE_IN.apply(0.2) < 0);
        assertTrue(BackEase.OUT.apply(0.8) > 1);
        assertEquals(1.0, BackEase.EASE_OUT.apply(1.0), 1e-9);
    }
}
