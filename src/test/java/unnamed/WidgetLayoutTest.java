/*
 * Places ViewWidget wrappers by rectangle, alignment flags and relative edges, and checks the
 * coordinates that result. It then draws AlignedImageView and reads the translation in its image
 * matrix to see where the image sits for a given gravity. Before each test a is set to (10, 20) at
 * 100x40, and b is only sized to 30x10.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.rennonex.app.android.view.AlignedImageView;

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
        // Right is x plus width, 10 + 100 = 110. Bottom is 20 + 40 = 60. Each centre adds half the
        // size: 10 + 50 = 60 and 20 + 20 = 40.
        assertEquals(110, a.getRight(), 0);
        assertEquals(60, a.getBottom(), 0);
        assertEquals(60, a.getCenterX(), 0);
        assertEquals(40, a.getCenterY(), 0);
    }

    @Test
    public void alignmentFlagsPlaceTheMatchingEdgeOnThePoint() {
        // Horizontal centre puts 50 in the middle of the 30-wide widget, 50 - 15 = 35. Bottom puts
        // its lower edge on 50, 50 - 10 = 40.
        b.alignTo(50, 50, Alignment.ALIGN_CENTER_HORIZONTAL | Alignment.ALIGN_BOTTOM);
        assertEquals(35, b.getX(), 0);
        assertEquals(40, b.getY(), 0);
        // A part left 0 keeps that coordinate.
        b.setPosition(7, 8, Alignment.ALIGN_RIGHT);
        // ALIGN_RIGHT puts the right edge on 7, so x = 7 - 30 = -23. With no vertical flag, y
        // stays 40.
        assertEquals(-23, b.getX(), 0);
        assertEquals(40, b.getY(), 0);
    }

    @Test
    public void relativePlacementKeepsOrStretchesTheSize() {
        // Below a with margin 5 gives 60 + 5 = 65. Right of a gives 110 + 5 = 115. Left of a gives
        // 10 - 5 - 30 = -25, counting b's own width.
        b.alignBelow(a, 5, true);
        assertEquals(65, b.getY(), 0);
        b.alignRightOf(a, 5, true);
        assertEquals(115, b.getX(), 0);
        b.alignLeftOf(a, 5, true);
        assertEquals(-25, b.getX(), 0);
        // Without keeping the size, the widget grows from its far edge to the margin.
        b.setBounds(new WidgetRect(0, 100, 30, 10));
        // The top moves to 65 while the bottom stays at 100 + 10 = 110, so the height becomes 110
        // - 65 = 45.
        b.alignBelow(a, 5, false);
        assertEquals(65, b.getY(), 0);
        assertEquals(45, b.getHeight(), 0);
    }

    @Test
    public void alignedImageSitsAtTheLeftOrTopEdge() {
        // A 100x50 image scaled by 2 leaves 100 pixels free across and 200 down.
        assertEquals(0, imageOffset(Gravity.LEFT | Gravity.CENTER_VERTICAL, Matrix.MTRANS_X), 0);
        // Centring takes half the free space: 100 / 2 = 50 across.
        assertEquals(50, imageOffset(Gravity.CENTER, Matrix.MTRANS_X), 0);
        assertEquals(0, imageOffset(Gravity.TOP | Gravity.CENTER_HORIZONTAL, Matrix.MTRANS_Y), 0);
        // Centring down gives 200 / 2 = 100.
        assertEquals(100, imageOffset(Gravity.CENTER, Matrix.MTRANS_Y), 0);
    }

    @Test
    public void alignedImageDrawsBeforeItHasAnImage() {
        // No drawable is ever set: laying out and drawing must not throw. The width check only
        // confirms the view got through both.
        AlignedImageView image = new AlignedImageView(RuntimeEnvironment.getApplication());
        image.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        image.layout(0, 0, 100, 100);
        image.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(100, image.getLayoutParams().width);
    }

    @Test
    public void alignedImageTakesANewAlignmentAtTheSameSize() {
        AlignedImageView image = new AlignedImageView(RuntimeEnvironment.getApplication());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(100, 50);
        image.setImageDrawable(drawable);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        // The first layout and draw use the default alignment. After LEFT is set, the same 300x100
        // bounds are laid out again. The matrix must still be redone, moving the image to x 0,
        // although the size has not changed.
        image.layout(0, 0, 300, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
        image.draw(canvas);
        image.setHorizontalAlignment(Gravity.LEFT);
        image.layout(0, 0, 300, 100);
        image.draw(canvas);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(0, values[Matrix.MTRANS_X], 0);
    }

    /**
     * Fixes the cross axis (100 tall, or 200 wide) so the scale is 2, and wraps the tested axis.
     * The view is laid out 300 along that axis, and the matrix translation on it is returned.
     */
    private float imageOffset(int gravity, int axis) {
        AlignedImageView image = new AlignedImageView(RuntimeEnvironment.getApplication());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(100, 50);
        image.setImageDrawable(drawable);
        image.setAlignment(gravity);
        boolean across = axis == Matrix.MTRANS_X;
        image.setLayoutParams(new ViewGroup.LayoutParams(across ? ViewGroup.LayoutParams.WRAP_CONTENT : 200,
                across ? 100 : ViewGroup.LayoutParams.WRAP_CONTENT));
        image.layout(0, 0, across ? 300 : 200, across ? 100 : 300);
        image.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[axis];
    }
}
