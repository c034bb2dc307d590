/*
 * ReplacementSpan that draws its text in up to two passes. The first is an optional outline with
 * its own width, color, join and miter. The second is a fill whose shader is a vertical linear
 * gradient one text size tall, centered on the line. Each pass borrows the Paint supplied by the
 * layout and afterwards puts back every setting it changed, so later spans drawn with the same
 * Paint see it unchanged. With a zero stroke width and no colors, the text is drawn once with the
 * paint as given.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class GradientStrokeSpan extends ReplacementSpan {

	private int[] colors;
	private float[] positions;
	private Paint.Join strokeJoin;
	private float strokeWidth;
	/**
	 * Boxed so that null means the stroke keeps the paint's current color.
	 */
	private Integer strokeColor;
	/**
	 * Zero means the stroke keeps the paint's current miter limit.
	 */
	private float strokeMiter;
	/**
	 * Reused by every getSize call and overwritten with the latest measurement.
	 */
	private Rect textBounds = new Rect();
	
	public GradientStrokeSpan(int[] colors, float[] positions, float stroke, Integer strokeColor, float miter, Paint.Join join) {
		super();
		this.colors = colors;
		this.positions = positions;
		this.strokeWidth = stroke;
		this.strokeColor = strokeColor;
		this.strokeMiter = miter;
		this.strokeJoin = join;
		
		// without given positions, the colors are spread evenly from 0 to 1
		if(this.colors != null && this.colors.length > 0 && this.positions == null) {
			this.positions = new float[this.colors.length];
			for(int ix = 0; ix < this.colors.length;++ix) {
				// e.g. three colors get positions 0, 0.5 and 1, while a single color gets position
				// 0.
				this.positions[ix] = this.colors.length > 1 ? (float) ix / (this.colors.length - 1) : 0f;
			}
		}
	}
	
	private Shader createGradient(int top, int bottom, float height) {
		Shader gradient = null;
		if(this.colors != null) {
			// The line height is halved in integer arithmetic before conversion, so top 0 and
			// bottom 25 give a center of 12, not 12.5.
			float centerPt = top + ((bottom - top) / 2);
			// The gradient runs from half a text size above the center to half below, and CLAMP
			// keeps the end colors beyond that span; e.g. center 12 and text size 20 span y 2 to
			// 22.
			gradient = new LinearGradient(0, centerPt - height / 2f, 0, centerPt  + height / 2f, colors, positions, Shader.TileMode.CLAMP);			
		}
		return gradient;
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
		paint.getTextBounds(text.toString(), start, end, textBounds);
		// Width is the measured text's right edge plus twice the stroke width, leaving room for
		// the outline on both sides; e.g. right edge 50 and stroke 3 give 56.
		return textBounds.right + (int) (strokeWidth * 2f);
	}
	
	private void drawTextRun(Canvas canvas, CharSequence text, int start, int end, float x, int y, Paint paint) {
		canvas.save();
		canvas.drawText(text, start, end, x, y, paint);
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Shader gradient = createGradient(top, bottom, paint.getTextSize());
		// The gradient is null only when colors is null, so this branch is skipped only when there
		// is no stroke and no colors.
		if(strokeWidth != 0f || gradient != null) {
			// stroke
			if(strokeWidth != 0f) {
				// Each stroke setting is read before it is overridden so the matching restore
				// after the stroke pass can put it back.
				Paint.Style style = paint.getStyle();
				paint.setStyle(Paint.Style.STROKE);
				float width = paint.getStrokeWidth();
				paint.setStrokeWidth(strokeWidth);
				Paint.Join join = paint.getStrokeJoin();
				if(strokeJoin != null) {
					paint.setStrokeJoin(strokeJoin);
				}
				int color = paint.getColor();
				if(strokeColor != null) {
					paint.setColor(strokeColor);
				}
				float miter = paint.getStrokeMiter();
				if(strokeMiter != 0f) {
					paint.setStrokeMiter(strokeMiter);
				}
				// The stroke pass is drawn before the fill, so the fill covers the inner half of
				// the outline.
				drawTextRun(canvas, text, start, end, x, y, paint);
				paint.setStrokeMiter(miter);
				paint.setColor(color);
				paint.setStrokeJoin(join);
				paint.setStrokeWidth(width);
				paint.setStyle(style);
			}
			// fill
			Shader shader = paint.getShader();
			if(gradient != null) {
				paint.setShader(gradient);
			}
			drawTextRun(canvas, text, start, end, x, y, paint);
			paint.setShader(shader);
		} else {
			// default
			drawTextRun(canvas, text, start, end, x, y, paint);
		}
	}
}
