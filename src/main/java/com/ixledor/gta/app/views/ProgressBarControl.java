/*
 * Draws a horizontal bar in layers: background pieces stretched across the whole view, a fill
 * whose length follows the current fraction, and an optional text label. Values arrive through the
 * ValueSink methods: setValueRange stores the bounds, setValue turns a value into a clamped
 * fraction, and each redraw moves displayFraction a tenth of the way toward it, asking for more
 * frames until the two match. With no mask bitmap the fill is drawn straight onto the canvas;
 * otherwise it is built in an offscreen bitmap where the masks cut its ends, overlays are added,
 * and the result is copied to the view.
 */
package com.ixledor.gta.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.CanvasDrawHelper;
import unnamed.DensityUtils;
import unnamed.FontLoader;
import unnamed.ValueSink;

public class ProgressBarControl extends View implements ValueSink
{
  private Drawable backgroundStart;
  private Drawable backgroundEnd;
  private Drawable backgroundCenter;

  private Drawable barStart;
  private Drawable barEnd;
  private Drawable barFill;

  private Drawable overlayStart;
  private Drawable overlayEnd;
  private Drawable overlayCenter;

  /**
   * Tiled leftwards across the fill by drawDecoration; decorationScale is kept at 1 or more by
   * setBarDecoration and sets where the tiling starts.
   */
  private Bitmap decorationBitmap;
  private float decorationScale;

  /**
   * Read only by the masked path; drawBarFill always skips a zero fraction.
   */
  private boolean showProgressAtZero;
  private boolean exactFill;
  /**
   * When false, onDraw sets displayFraction straight to fraction, so the bar jumps instead of
   * easing.
   */
  private boolean animated = true;

  private LabelMode valueType = LabelMode.NONE;
  private TextPaint textPaint;

  /**
   * Whether either mask is set decides which draw path onDraw takes; both are replaced together by
   * setBarMaskDrawables.
   */
  private Bitmap maskStart;
  private Bitmap maskEnd;
  /**
   * Offscreen bitmap sized to the view, reused across frames and recreated when the view size
   * changes.
   */
  private Bitmap buffer;
  private Canvas bufferCanvas;

  private Paint paint;
  /**
   * DST_OUT removes destination pixels where the drawn source is opaque, so drawing a mask with it
   * cuts that shape out of the fill.
   */
  private PorterDuffXfermode eraseMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

  private int value;
  private int minValue;
  private int maxValue;
  /**
   * fraction is the target in 0..1 set by setValue; displayFraction is the value actually drawn
   * and trails fraction while animating.
   */
  private float fraction;
  private float displayFraction;

  /**
   * Text starts centered; drawLabel reads the alignment to choose the label's anchor point.
   */
  public ProgressBarControl(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    textPaint = new TextPaint();
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  public ProgressBarControl(Context context)
  {
    this(context, null);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    int width = getWidth();
    int height = getHeight();
    // Drawing is skipped for zero sizes and for sizes a bitmap on this canvas could not hold,
    // since the masked path allocates a buffer of exactly the view's size.
    boolean validWidth = width > 0 && (width <= canvas.getMaximumBitmapWidth());
    boolean validHeight = height > 0 && (height <= canvas.getMaximumBitmapHeight());

    if (!validWidth || !validHeight)
    {
      return;
    }

    int x = 0;
    int y = 0;

    drawBackground(canvas, x, y, width, height);

    // Only growth is animated: if the target dropped below what is shown, or animation is off, the
    // bar snaps to the target at once.
    if (displayFraction > fraction || !animated)
    {
      displayFraction = fraction;
    }

    // Eases by 10% of the remaining gap per frame; for target 0.5 from 0 the shown value goes
    // 0.05, 0.095, 0.1355 and so on.
    displayFraction += (0.1 * (fraction - displayFraction));

    if (displayFraction != fraction)
    {
      // The easing step alone would keep getting smaller forever, so a gap under 0.01 is closed
      // here, which ends the redraw loop below.
      if (Math.abs(displayFraction - fraction) < 0.01)
      {
        displayFraction = fraction;
      }
    }

    if (maskStart == null && maskEnd == null)
    {
      drawBarFill(canvas, displayFraction, x, y, width, height);
    }
    else
    {
      drawProgressBar(canvas, displayFraction, x, y, width, height);
    }

    // The label reads value and fraction, not displayFraction, so the text shows the target while
    // the bar is still moving.
    drawLabel(canvas, getLabelValue(), x, y, width, height);

    // Asks for another frame only while the bar has not reached the target.
    if (displayFraction != fraction)
    {
      invalidate();
    }
  }

  /**
   * The first background piece found, in order start, center, end, sets the reference height; with
   * none the view height is returned, which makes the scale 1.
   */
  private int getBackgroundHeight()
  {
    if (backgroundStart != null)
    {
      return backgroundStart.getIntrinsicHeight();
    }
    else if (backgroundCenter != null)
    {
      return backgroundCenter.getIntrinsicHeight();
    }
    else if (backgroundEnd != null)
    {
      return backgroundEnd.getIntrinsicHeight();
    }

    return getHeight();
  }

  private int getBarOverlayHeight()
  {
    if (overlayStart != null)
    {
      return overlayStart.getIntrinsicHeight();
    }
    else if (overlayCenter != null)
    {
      return overlayCenter.getIntrinsicHeight();
    }
    else if (overlayEnd != null)
    {
      return overlayEnd.getIntrinsicHeight();
    }

    return getHeight();
  }

  /**
   * Caps keep their aspect ratio by scaling their intrinsic width by viewHeight / referenceHeight;
   * for example a reference height of 20, a view height of 40 and a start cap 15 wide give a 30 px
   * cap. The center is stretched over whatever space remains between the caps.
   */
  private void drawBackground(Canvas canvas, int x, int y, int width, int height)
  {
    int fillerWidth;
    int fillerLeft = x;
    int fillerRight = x + width;
    int fillerTop = y;
    int fillerBottom = y + height;
    float scale = (float)height / getBackgroundHeight();

    if (backgroundStart != null)
    {
      fillerWidth = (int)(scale * backgroundStart.getIntrinsicWidth());
      backgroundStart.setBounds(fillerLeft, fillerTop, fillerLeft + fillerWidth, fillerBottom);
      fillerLeft += fillerWidth;
      backgroundStart.draw(canvas);
    }

    if (backgroundEnd != null)
    {
      fillerWidth = (int)(scale * backgroundEnd.getIntrinsicWidth());
      fillerRight -= fillerWidth;
      backgroundEnd.setBounds(fillerRight, fillerTop, width, fillerBottom);
      backgroundEnd.draw(canvas);
    }

    if (backgroundCenter != null)
    {
      backgroundCenter.setBounds(fillerLeft, fillerTop, fillerRight, fillerBottom);
      backgroundCenter.draw(canvas);
    }
  }

  /**
   * value is the shown fraction; the fill is composed in buffer so that the masks erase only the
   * fill and not what is already on the canvas.
   */
  private void drawProgressBar(Canvas canvas, float value, int x, int y, int width, int height)
  {
    if (value == 0 && !showProgressAtZero)
    {
      return;
    }

    if (paint == null)
    {
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    if (buffer == null)
    {
      buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bufferCanvas = new Canvas(buffer);
    }
    else if (buffer.getWidth() != width || buffer.getHeight() != height)
    {
      buffer.recycle();
      buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bufferCanvas = new Canvas(buffer);
    }

    // The buffer is cleared to transparent every frame because a shorter fill must not leave
    // earlier pixels behind.
    buffer.eraseColor(0);

    int fillerLeft;
    int fillerRight;
    int fillerTop = y;
    int fillerBottom = y + height;

    int maskStartWidth = maskStart != null ?  maskStart.getWidth() : 0;
    int maskStartHeight = maskStart != null ?  maskStart.getHeight() : 0;
    int maskEndWidth = maskEnd != null ?  maskEnd.getWidth() : 0;
    int maskEndHeight = maskEnd != null ?  maskEnd.getHeight() : 0;

    float scale = 1.0f;

    // The start mask's height sets the scale, or the end mask's if there is no start mask; both
    // masks are scaled by the same factor.
    if (maskStartHeight > 0)
    {
      scale = (float)height / maskStartHeight;
    }
    else if (maskEndHeight > 0)
    {
      scale = (float)height / maskEndHeight;
    }

    float maskStartScaledWidth = (maskStartWidth * scale);
    float maskEndScaledWidth = (maskEndWidth * scale);
    // scaleFactor is the share of the width not used by the masks. Width 200 with two 10x20 masks
    // at height 20 gives scale 1 and scaleFactor 180/200 = 0.9, so value 0.5 puts fillerRight at
    // 10 + 10 + 0.5 * 0.9 * 200 = 110; at value 0 the fill is still 20 px wide, enough to hold
    // both masks.
    float scaleFactor = (width - maskStartScaledWidth - maskEndScaledWidth) / width;

    fillerLeft = x;
    fillerRight = Math.max(fillerLeft + 1, (int)(maskStartScaledWidth + maskEndScaledWidth + fillerLeft + (value * scaleFactor * width)));

    if (exactFill)
    {
      // With exactFill the right edge is width * value (100 for value 0.5 on 200 px), with no room
      // reserved for the masks; the max keeps at least 1 px.
      fillerRight = Math.max(fillerLeft + 1, (int)(fillerLeft + (width * value)));
    }

    // Only a BitmapDrawable fill is drawn on this path, with its bitmap stretched to the bounds;
    // drawing it with paint puts it into the buffer.
    if (barFill instanceof BitmapDrawable)
    {
      barFill.setBounds(fillerLeft, fillerTop, fillerRight, fillerBottom);
      bufferCanvas.drawBitmap(((BitmapDrawable) barFill).getBitmap(), null, barFill.getBounds(), paint);
    }

    // The decoration goes in before the masks, so its ends get cut along with the fill.
    if (decorationBitmap != null)
    {
      int barWidth = fillerRight - fillerLeft;
      drawDecoration(bufferCanvas, paint, x, y, barWidth, height);
    }

    Rect startMaskRect = null;
    Rect endMaskRect = null;

    paint.setXfermode(eraseMode);

    if (maskStart != null)
    {
      // The start mask covers the fill's left end at its scaled width, at least 1 px.
      startMaskRect = new Rect(fillerLeft, fillerTop, Math.max(1, (int)maskStartScaledWidth) + fillerLeft, fillerBottom);
      bufferCanvas.drawBitmap(maskStart, null, startMaskRect, paint);
    }

    if (maskEnd != null)
    {
      // With exactFill the end mask is pinned to the full track: the masks' widths plus width *
      // scaleFactor add back up to width, so the right edge lands near width + 1. Otherwise the
      // end mask follows the fill's right edge.
      int maskEndRight = exactFill ? (int)(maskStartScaledWidth + maskEndScaledWidth + fillerLeft + width * scaleFactor + 1) : fillerRight;
      int maskEndLeft = maskEndRight - Math.max(1, (int)maskEndScaledWidth);
      endMaskRect = new Rect(maskEndLeft, fillerTop, maskEndRight, fillerBottom);
      bufferCanvas.drawBitmap(maskEnd, null, endMaskRect, paint);
    }

    // The transfer mode is cleared so the overlays and the next frame's fill draw normally rather
    // than erasing.
    paint.setXfermode(null);

    // The mask rectangles are handed to the overlay so its caps line up exactly with the cut ends.
    if (overlayStart != null || overlayCenter != null || overlayEnd != null)
    {
      int barWidth = fillerRight - fillerLeft;
      drawOverlay(bufferCanvas, x, y, barWidth, height, startMaskRect, endMaskRect);
    }

    canvas.drawBitmap(buffer, x, y, null);
  }

  /**
   * Tiles run from a right edge at (x + width) * decorationScale back toward x, each scaled to the
   * bar's height. For width 100, scale 1.5 and tiles 30 px wide, the first tile spans 120..150 and
   * is skipped; then 90..120, 60..90, 30..60 and 0..30 are drawn. The clip trims partial tiles,
   * and the width floor of 1 keeps the loop moving left until a tile's left edge reaches x.
   */
  private void drawDecoration(Canvas canvas, Paint paint, int x, int y, int width, int height)
  {
    float scale = (float)height / decorationBitmap.getHeight();
    int image_width = Math.max(1, (int)(scale * decorationBitmap.getWidth()));
    int x2;
    int x1 = x;
    x2 = x + width;

    int right = (int)(x2 * decorationScale);

    canvas.save();
    canvas.clipRect(x1, y, x2, y + height);

    Rect rect = new Rect((right - image_width), y, right, y + height);
    boolean draw = true;

    while (draw)
    {
      if (rect.left < x2)
      {
        canvas.drawBitmap(decorationBitmap, null, rect, paint);
      }

      if (rect.left > x1)
      {
        draw = true;
        rect.right = rect.left;
        rect.left = rect.right - image_width;
      }
      else
      {
        draw = false;
      }
    }

    canvas.restore();
  }

  /**
   * Laid out like the background, but when mask rectangles are given the start and end overlays
   * reuse them so the overlay caps sit on the cut ends; the center fills the space left between
   * the caps.
   */
  private void drawOverlay(Canvas canvas, int x, int y, int width, int height, Rect rectStart, Rect rectEnd)
  {
    int fillerWidth;
    int fillerLeft = x;
    int fillerRight = x + width;
    int fillerTop = y;
    int fillerBottom = y + height;
    float scale = (float)height / getBarOverlayHeight();

    if (overlayStart != null)
    {
      if (rectStart == null)
      {
        rectStart = new Rect(fillerLeft, fillerTop, fillerLeft + (int)(scale * overlayStart.getIntrinsicWidth()), fillerBottom);
      }

      overlayStart.setBounds(rectStart);
      fillerLeft = rectStart.right;
      overlayStart.draw(canvas);
    }

    if (overlayEnd != null)
    {
      fillerWidth = (int)(scale * overlayEnd.getIntrinsicWidth());

      if (rectEnd == null)
      {
        rectEnd = new Rect(fillerRight - fillerWidth, fillerTop, fillerRight, fillerBottom);
      }

      overlayEnd.setBounds(rectEnd);
      fillerRight = rectEnd.left;
      overlayEnd.draw(canvas);
    }

    if (overlayCenter != null)
    {
      overlayCenter.setBounds(fillerLeft, fillerTop, fillerRight, fillerBottom);
      overlayCenter.draw(canvas);
    }
  }

  /**
   * Path used when there are no masks: the fill is drawn straight onto the view canvas and can be
   * any drawable, and barEnd is drawn at its intrinsic width overlapping the fill's end.
   */
  private void drawBarFill(Canvas canvas, float value, int x, int y, int width, int height)
  {
    if (value == 0)
    {
      return;
    }

    int barFillLeft = x;
    float barFillRight = width * value;

    // For width 200, value 0.5 and an end cap 10 wide: overlap is 13.5, the fill stops at
    // (int)88.525 = 88, and the cap spans 86..96, so the cap covers the fill's end.
    float overlap = (barEnd != null) ? 1.35f * barEnd.getIntrinsicWidth() : 0;

    if (barFill != null)
    {
      int barFillEnd = (int)(barFillRight - overlap * 0.85);

      // For small values the fill would have no width, and then only the end cap is drawn.
      if (barFillEnd > barFillLeft)
      {
        barFill.setBounds(barFillLeft, y, barFillEnd, y + height);
        barFill.draw(canvas);
      }
    }

    if (barEnd != null)
    {
      int end1 = (int)(barFillRight - overlap);
      int end2 = end1 + barEnd.getIntrinsicWidth();

      // False only when the end cap's intrinsic width is not positive.
      if (end2 > end1)
      {
        barEnd.setBounds(end1, y, end2, y + height);
        barEnd.draw(canvas);
      }
    }
  }

  /**
   * The anchor depends on text alignment: left or right alignment insets by the scaled width of
   * that side's mask, or by 8 dp when that mask is absent. The baseline sits at (height -
   * textSize) * 0.3 + textSize, so height 40 with text size 20 gives 26. The remaining arguments,
   * 0 and 1 dp offsets, the color 0xCC000000 and 2 dp, are passed through to
   * CanvasDrawHelper.drawShadowText.
   */
  private void drawLabel(Canvas canvas, String label, int x, int y, int width, int height)
  {
    if (label == null)
    {
      return;
    }

    int startMaskWidth = maskStart != null ?  maskStart.getWidth() : 0;
    int startMaskHeight = maskStart != null ?  maskStart.getHeight() : 0;
    int endMaskWidth = maskEnd != null ?  maskEnd.getWidth() : 0;
    int endMaskHeight = maskEnd != null ?  maskEnd.getHeight() : 0;

    float scale = 1.0f;

    if (startMaskHeight > 0)
    {
      scale = height / (float)startMaskHeight;
    }
    else if (endMaskHeight > 0)
    {
      scale = height / (float)endMaskHeight;
    }

    float startMaskWidthPx = maskStart != null ? scale * startMaskWidth : DensityUtils.dpToPx(getContext(), 8);
    float endMaskWidthPx = maskEnd != null ? scale * endMaskWidth : DensityUtils.dpToPx(getContext(), 8);
    float offsetX = 0;

    switch(textPaint.getTextAlign())
    {
      case LEFT:
        offsetX = startMaskWidthPx;
        break;
      case CENTER:
        offsetX = width * 0.5f;
        break;
      case RIGHT:
        offsetX = width - endMaskWidthPx;
        break;
    }

    float textSize = textPaint.getTextSize();
    float textHeight = (height - textSize) * 0.3f + textSize;

    CanvasDrawHelper.drawShadowText(canvas, label, x + offsetX, y + textHeight, 0.0f, DensityUtils.dpToPx(getContext(), 1), 0xCC000000, DensityUtils.dpToPx(getContext(), 2), textPaint);
  }

  /**
   * Percent uses the target fraction truncated toward zero, so 0.996 shows as 99%; a null result
   * makes drawLabel draw nothing.
   */
  private String getLabelValue()
  {
    switch (valueType)
    {
      case NONE:
        return null;

      case VALUE:
        return String.valueOf(value);

      case VALUE_IN_PERCENT:
        return String.format("%d%%", (int)(fraction * 100));

      default:
        return null;
    }
  }

  public void setBackgroundDrawables(Drawable start, Drawable center, Drawable end)
  {
    backgroundStart = start;
    backgroundCenter = center;
    backgroundEnd = end;
    postInvalidate();
  }

  public void setBarDrawables(Drawable start, Drawable center, Drawable end)
  {
    barStart = start;
    barFill = center;
    barEnd = end;
    postInvalidate();
  }

  /**
   * Either argument may be null; once both masks are gone the offscreen buffer is recycled and
   * dropped, because the unmasked path draws directly.
   */
  public void setBarMaskDrawables(BitmapDrawable start, BitmapDrawable end)
  {
    maskStart = null;
    maskEnd = null;

    if (start != null)
    {
      maskStart = start.getBitmap();
    }

    if (end != null)
    {
      maskEnd = end.getBitmap();
    }

    if (maskStart == null && maskEnd == null)
    {
      if (buffer != null)
      {
        buffer.recycle();
      }

      buffer = null;
      bufferCanvas = null;
    }

    postInvalidate();
  }

  public void setBarOverlayDrawables(Drawable start, Drawable center, Drawable end)
  {
    overlayStart = start;
    overlayCenter = center;
    overlayEnd = end;
    postInvalidate();
  }

  /**
   * A null image removes the decoration; any scale below 1 is raised to 1, so tiling never starts
   * left of the bar's right edge.
   */
  public void setBarDecoration(BitmapDrawable image, float scale)
  {
    decorationBitmap = null;

    if (image != null)
    {
      decorationBitmap = image.getBitmap();
    }

    decorationScale = Math.max(1, scale);
    postInvalidate();
  }

  public void setFont(String fontPack, float textSize)
  {
    Typeface newFont = FontLoader.load(getContext(), fontPack);
    textPaint.setTypeface(newFont);
    textPaint.setTextSize(textSize);
    postInvalidate();
  }

  public void setTextAlign(Paint.Align align)
  {
    textPaint.setTextAlign(align);
    postInvalidate();
  }

  public void setTextColor(int rgba)
  {
    textPaint.setColor(rgba);
    postInvalidate();
  }

  public enum LabelMode
  {
    NONE,
    VALUE,
    VALUE_IN_PERCENT
  }

  /**
   * id and step are ignored. A range change does not update fraction until the next setValue.
   */
  @Override
  public void setValueRange(int id, int min, int max, int step)
  {
    minValue = min;
    maxValue = max;
  }

  @Override
  public void setValue(int id, int newValue)
  {
    // Maps value linearly into the range and clamps it: with range 0..200, 50 gives 0.25 and 250
    // gives 1. Equal bounds, including the initial 0 and 0, give a full bar.
    value = newValue;

    if (maxValue != minValue)
    {
      fraction = Math.min(1.0f, Math.max(0.0f, (value - minValue) / (float)(maxValue - minValue)));
    }
    else
    {
      fraction = 1.0f;
    }

    postInvalidate();
  }

  @Override
  public void setVisible(int id, final boolean visible)
  {
    // The change is posted to the view's message queue, so it can be requested from any thread;
    // INVISIBLE keeps the view's layout space.
    post(new Runnable() {

      @Override public void run()
      {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
      }
    });
  }

  /**
   * No redraw is requested here or in the next setters; the change shows at the next draw.
   */
  public void setValueType(LabelMode type)
  {
    valueType = type;
  }

  public void setShowProgressAtZero(boolean showProgressAtZero)
  {
    this.showProgressAtZero = showProgressAtZero;
  }

  public void setExactFill(boolean exactFill)
  {
    this.exactFill = exactFill;
  }

  public void setAnimated(boolean animated)
  {
    this.animated = animated;
  }
}
