/*
 * Shows a spinner centered in the view and keeps redrawing it for as long as the view's alpha is
 * above zero: onDraw requests the next frame each time, and onSetAlpha restarts that loop when
 * alpha rises above zero. While visible it consumes all touches, so views beneath get none. Its
 * measured size comes from the spinner bitmap, resolved against the measure specs by SizeResolver.
 */
package com.ixledor.gta.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.SizeResolver;
import unnamed.SpinnerDrawable;

public class ProgressControl extends View
{
  private final SpinnerDrawable spinner;

  public ProgressControl(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    spinner = new SpinnerDrawable(context);
  }

  public ProgressControl(Context context)
  {
    this(context, null);
  }

  @Override
  protected boolean onSetAlpha(int alpha)
  {
    if (alpha > 0)
    {
      invalidate();
    }

    return super.onSetAlpha(alpha);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    if (getAlpha() != 0)
    {
      int x = getWidth() / 2;
      int y = getHeight() / 2;
      spinner.drawSpinner(canvas, x, y, getWidth(), getHeight());
      invalidate();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return getAlpha() > 0;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int w = spinner.getBitmapWidth();
    int h = spinner.getBitmapHeight();

    setMeasuredDimension(
        SizeResolver.resolveWidth(widthMeasureSpec, w),
        SizeResolver.resolveHeight(heightMeasureSpec, h)
    );
  }
}
