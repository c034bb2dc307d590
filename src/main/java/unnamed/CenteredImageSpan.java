/*
 * ImageSpan variant that reports its width as the drawable's right bound and draws the drawable
 * near the bottom of the line, raised by half the font descent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        // Only the width is returned and the font metrics are not touched, so a tall drawable does
        // not enlarge the line height.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end,
                     float x,
                     int top, int y, int bottom,
                     Paint paint) {
        Drawable b = getDrawable();
        // save and restore keep the translation below from shifting anything drawn later on this
        // canvas.
        canvas.save();
        // e.g. line bottom 100, drawable bottom bound 40 and descent 8 give yPos 100 - 40 - 4 =
        // 56.
        int yPos = bottom - b.getBounds().bottom - paint.getFontMetricsInt().descent / 2;
        canvas.translate(x, yPos);
        b.draw(canvas);
        canvas.restore();
    }

}
