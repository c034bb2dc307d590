/*
 * Custom view that draws a star bitmap at its natural size and centers the current text over it,
 * with the text sized from the bitmap height. setText and setVisible ignore the id, then post the
 * redraw or visibility change to the view's queue.
 */
package com.rennonex.app.mvc.components.user_bar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import resources.R;

import unnamed.ActivityDrawableCache;
import unnamed.CanvasDrawHelper;
import unnamed.DensityUtils;
import unnamed.FontLoader;
import unnamed.SizeResolver;
import unnamed.TextSink;

public class UserLevelControl extends View implements TextSink {

	private final Bitmap starBitmap;
	private final TextPaint textPaint;

	/**
	 * Shown until setText is called; a null text skips the label.
	 */
	private String text = "0";
	private Matrix matrix = new Matrix();

	public static final boolean ANIMATED = false;

	public UserLevelControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		starBitmap = ActivityDrawableCache.getInstance().getBitmapDrawable(context, R.drawable.profile_star).getBitmap();
		textPaint = new TextPaint();
		textPaint.setTypeface(FontLoader.loadFont(context, "fonts/SourceSansPro-Regular.ttf"));
		textPaint.setColor(0xFF4D1C00); // TODO: define in resources
		textPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = starBitmap.getWidth();
		int height = starBitmap.getHeight();

		float x = width * 0.5f;

		CanvasDrawHelper.drawBitmap(canvas, starBitmap, 0f, 0f, (float) width, (float) height, null);


		if(text != null) {
			float textSize = (float) ((height) * 0.25);
			textPaint.setTextSize(textSize);
			textPaint.setTextAlign(Paint.Align.CENTER);
			float textX = x;
			// A 100px-high star gives textSize 25 and a baseline at 55 + 8.33, about 63.3.
			float textY = height * 0.55f + textSize / 3.0f;
			// The outline is half-transparent white, 2 dp wide after conversion to pixels.
			CanvasDrawHelper.drawStrokedText(canvas, text, textX, textY, 0x80ffffff, DensityUtils.toPixels(getContext(), 2.0f), textPaint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = starBitmap.getWidth();
		int height = starBitmap.getHeight();

		// The bitmap's pixel size is the wanted size given to SizeResolver along with each spec.
		setMeasuredDimension(SizeResolver.resolveWidth(widthMeasureSpec, width), SizeResolver.resolveHeight(heightMeasureSpec, height));
	}

	@Override
	public void setText(int id, String text) {
		this.text = text;
		post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});

	}

	@Override
	public void setVisible(int id, final boolean visible) {
		post(new Runnable() {
			@Override
			public void run() {
				// INVISIBLE keeps the view's space in the layout.
				setVisibility(visible ? VISIBLE : INVISIBLE);
			}
		});
	}
}
