package unnamed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class WidgetLayoutTest {
    private Widget a;
    private Widget b;

    @Before
    public void setUp() {
        a = new ViewWidget(new View(RuntimeEnvironment.getApplication()));
        b = new ViewWidget(new View(RuntimeEnvironment.getApplication()));
        a.setBounds(new WidgetRect(10, 20, 100, 40));
        b.setSize(30, 10);
    }

    @Test
    public void edgesComeFromPositionAndSize() {
        assertEquals(110, a.getRight(), 0);
        assertEquals(60, a.getBottom(), 0);
        assertEquals(60, a.getCenterX(), 0);
        assertEquals(40, a.getCenterY(), 0);
    }

    @Test
    public void alignmentFlagsPlaceTheMatchingEdgeOnThePoint() {
        b.alignTo(50, 50, Alignment.ALIGN_CENTER_HORIZONTAL | Alignment.ALIGN_BOTTOM);
        assertEquals(35, b.getX(), 0);
        assertEquals(40, b.getY(), 0);
        // A part left 0 keeps that coordinate.
        b.setPosition(7, 8, Alignment.ALIGN_RIGHT);
        assertEquals(-23, b.getX(), 0);
        assertEquals(40, b.getY(), 0);
    }

    @Test
    public void relativePlacementKeepsOrStretchesTheSize() {
        b.alignBelow(a, 5, true);
        assertEquals(65, b.getY(), 0);
        b.alignRightOf(a, 5, true);
        assertEquals(115, b.getX(), 0);
        b.alignLeftOf(a, 5, true);
        assertEquals(-25, b.getX(), 0);
        // Without keeping the size, the widget grows from its far edge to the margin.
        b.setBounds(new WidgetRect(0, 100, 30, 10));
        b.alignBelow(a, 5, false);
        assertEquals(65, b.getY(), 0);
        assertEquals(45, b.getHeight(), 0);
    }
}
