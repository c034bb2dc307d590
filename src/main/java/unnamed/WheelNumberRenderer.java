/*
 * Renders each wheel segment's balance as a white, shadowed, fake-bold text bitmap and stores it
 * in the shared TextureCache under the names wof_number_0 to wof_number_9. WheelScreen later looks
 * these images up by the same names. The constructor measures the display once, so text size
 * follows the smaller screen side. It then loads the font and renders the ten captions in segment
 * order.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.WindowManager;

public class WheelNumberRenderer {

	private final int screenMinSize;

	private final Typeface font;
	private Rect textBounds = new Rect();
	
	/**
	 * When segments is non-null and non-empty, it must hold at least NUMBER_OF_SEGMENTS entries,
	 * because the loop reads ten of them whatever its length.
	 */
	public WheelNumberRenderer(Context context, int[] segments, BalanceFormatter formatter) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenMinSize = Math.min(size.x, size.y);
		
		font = Typeface.createFromAsset(context.getAssets(), "fonts/budmo jiggler.ttf");
		
		Resources resources = context.getResources();
		if (segments != null && segments.length > 0) {
			for (int i = 0; i < WheelScreen.NUMBER_OF_SEGMENTS; i++) {
				cacheNumberImage(resources, "wof_number_" + i, formatter.formatBalance(segments[i], false));
			}
		}
	}
	
	private void cacheNumberImage(Resources resources, String name, String caption) {
		// Only names with the number prefix are rendered and cached; any other name returns
		// without work.
		if (!name.startsWith("wof_number_")) {
			return;
		}
		BitmapDrawable resource = renderNumberImage(resources, caption);
		TextureCache imageCache = TextureCache.getInstance();
		imageCache.putImage(name, resource);
	}
	


	private BitmapDrawable renderNumberImage(Resources resources, String caption) {
		Paint textPaint = PaintPool.obtain();
		

		textPaint.setColor(0xffffffff);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(font);
		// Text size is a tenth of the smaller screen side, and the shadow blur is a tenth of that.
		// For example, 720 gives 72 and 7.2, so the padding is 14.4.
		float textSize = (float) (screenMinSize * 0.1);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setDither(true);
		textPaint.setColor(0xffffffff);
		float shadowSize = textSize * 0.1f;
		textPaint.setShadowLayer(shadowSize, 0, 0, 0xff000000);
		textPaint.setFakeBoldText(true);
		textPaint.getTextBounds(caption, 0, caption.length(), textBounds);
		float width = (float) textBounds.width();
		float padding = shadowSize * 2;
		int height = (int) ((float) textBounds.height() + padding);
		Bitmap bitmap = Bitmap.createBitmap((int) (width + padding),
				height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		// Shifting by -left and -bottom puts the measured glyph box at the bitmap edge, and the
		// extra shadowSize on each side leaves room for the blur.
		canvas.drawText(caption, -textBounds.left + shadowSize, height
				- textBounds.bottom - shadowSize, textPaint);
		// Pairs with obtain above; the pooled paint is not touched after drawText.
		PaintPool.release();
		return new BitmapDrawable(resources, bitmap);
	}

}
