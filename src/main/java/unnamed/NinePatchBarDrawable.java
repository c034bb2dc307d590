/*
 * Draws a horizontally stretchable bar from three bitmaps. The left and right caps are scaled to
 * the bounds' height, keeping their aspect ratio. The middle piece is stretched across the gap
 * between them. The bitmaps come either from three resource ids or from a base name with _left,
 * _middle and _right suffixes. A piece whose drawable is not a BitmapDrawable is null and is left
 * out when drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class NinePatchBarDrawable extends Drawable {
	private final Bitmap leftBitmap;
	private final Bitmap middleBitmap;
	private final Bitmap rightBitmap;
	private final PixelSize leftSize;
	private final PixelSize rightSize;
	private final Paint paint;
	/**
	 * Reused for each of the three drawBitmap calls, so draw allocates no rectangle per frame.
	 */
	private Rect destRect = new Rect();
	private int alpha = 255;
	private ColorFilter colorFilter;

	public NinePatchBarDrawable(Context context, int left, int middle, int right) {
		leftBitmap = loadBitmap(context, left);
		leftSize = leftBitmap != null ? new PixelSize(leftBitmap.getWidth(), leftBitmap.getHeight()) : null;
		middleBitmap = loadBitmap(context, middle);
		rightBitmap = loadBitmap(context, right);
		rightSize = rightBitmap != null ? new PixelSize(rightBitmap.getWidth(), rightBitmap.getHeight()) : null;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	public NinePatchBarDrawable(Context context, String name) {
		this(context,
			ViewWidgetFactory.getDrawableId(name + "_left"),
			ViewWidgetFactory.getDrawableId(name + "_middle"),
			ViewWidgetFactory.getDrawableId(name + "_right"));
	}

	/**
	 * Anything other than a BitmapDrawable yields null, and draw then skips that piece.
	 */
	private Bitmap loadBitmap(Context context, int left) {
		Drawable drawable = context.getResources().getDrawable(left);
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable)drawable).getBitmap() : null;
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getBounds().width();
		int height = getBounds().height();
		paint.setAlpha(alpha);
		paint.setColorFilter(colorFilter);
        PixelSize leftSize;
		int leftX;
        // The left cap's width follows the bounds' height. A 20x40 source drawn 80 high becomes
        // floor(80*0.5)=40 wide, so the middle starts at x 40.
        if (leftBitmap != null && (leftSize = this.leftSize) != null) {
            leftX = scaledWidth(leftSize, height);
            destRect.set(0, 0, leftX, height);
            canvas.drawBitmap(leftBitmap, null, destRect, paint);
        }
        else {
        	leftX = 0;
		}

        PixelSize rightSize;
		int rightX;
        // The right cap is measured back from the right edge. Without it, the middle reaches the
        // full width.
        if (rightBitmap != null && (rightSize = this.rightSize) != null) {
            rightX = width - scaledWidth(rightSize, height);
            destRect.set(rightX, 0, width, height);
            canvas.drawBitmap(rightBitmap, null, destRect, paint);
        }
        else  {
        	rightX = width;
		}

        if(middleBitmap != null) {
            destRect.set(leftX, 0, rightX, height);
            canvas.drawBitmap(middleBitmap, null, destRect, paint);
        }
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	private int scaledWidth(PixelSize sourceSize, int height) {
		// Double division keeps the ratio. A 3x4 source at height 10 gives floor(7.5)=7, not 0
		// from integer division.
		return (int)Math.floor(height * (sourceSize.width / (double)sourceSize.height));
	}

	@Override
	public int getIntrinsicWidth() {
		// Reports only the left cap's width, or 0 when it is missing.
		return leftSize != null ? leftSize.width : 0;
	}

	@Override
	public int getIntrinsicHeight() {
		return super.getIntrinsicHeight();
	}
}
