/*
 * Drives tweens by hand through TweenGroup.update, whose argument is the time since the last call.
 * It checks a two-step sequence and a delayed, eased scale tween.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TweenTimelineTest {

    @Test
    public void appendedTweensRunOneAfterTheOther() {
        Sprite sprite = new Sprite(0, 0, 10, 10);
        TweenGroup group = new TweenGroup();
        Tweener.create()
                .append(TweenBuilder.to(sprite, Sprite.TYPE_X, 1).target(100))
                .append(TweenBuilder.to(sprite, Sprite.TYPE_Y, 1).target(50).delay(0.5))
                .addTo(group);
        // After 0.5 s the 1 s x tween is halfway, 0 to 100 gives 50. At 1.25 s x is done, but y
        // starts only at 1 + 0.5 = 1.5 s. At 2.25 s y is 0.75 through, 37.5. At 3.25 s y is done
        // and the group is empty.
        group.update(0.5);
        assertEquals(50, sprite.getX(), 1e-6);
        assertEquals(0, sprite.getY(), 1e-6);
        group.update(0.75);
        assertEquals(100, sprite.getX(), 1e-6);
        assertEquals(0, sprite.getY(), 1e-6);
        group.update(1.0);
        assertEquals(50 * 0.75, sprite.getY(), 1e-6);
        group.update(1.0);
        assertEquals(50, sprite.getY(), 1e-6);
        assertEquals(0, group.size());
    }

    @Test
    public void delayedEasedTweenReportsItsEnd() {
        Sprite sprite = new Sprite(0, 0, 10, 10);
        TweenGroup group = new TweenGroup();
        final int[] ended = {0};
        TweenBuilder.to(sprite, Sprite.TYPE_SCALE, 2).target(3).ease(QuadEase.INSTANCE).delay(1)
                .setCallback((type, source) -> ended[0] += type == 8 ? 1 : 0).addTo(group);
        // The first second is the delay, so scale stays 1. At 2 s the eased tween is midway. At
        // 3.5 s it is past its end, so both axes sit at 3 and the callback has seen type 8 once.
        group.update(1);
        assertEquals(1, sprite.getScale(), 1e-6);
        group.update(1);
        assertTrue(sprite.getScale() > 1 && sprite.getScale() < 3);
        group.update(1.5);
        assertEquals(3, sprite.getScaleX(), 1e-6);
        assertEquals(3, sprite.getScaleY(), 1e-6);
        assertEquals(1, ended[0]);
    }
}
