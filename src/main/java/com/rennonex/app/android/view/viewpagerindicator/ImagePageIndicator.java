/*
 * Draws a ViewPager indicator as a row or column of equal squares, one unselected image per page,
 * with the selected image drawn over the current position. The constructor loads both drawables
 * and sizes the square from a dimension resource. onDraw uses the pager, page count, orientation,
 * centering and scroll state held by the parent indicator. It shrinks the square to the view
 * height, lays the squares end to end, then places the selected image, sliding it while the pager
 * scrolls unless snapping is on.
 */
package com.rennonex.app.android.view.viewpagerindicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.rennonex.app.R;

/**
 * Draws an image for each page. The current page is drawn with the selected
 * image, the others with the unselected image.
 */
public class ImagePageIndicator extends CirclePageIndicator
{
  private Drawable unselectedDrawable = null;
  private Drawable selectedDrawable = null;

  /**
   * Square of the unshrunk indicator size in pixels; onDraw reads only its width and height.
   */
  private Rect indicatorBounds;

  public ImagePageIndicator(Context context)
  {
    super(context);
  }

  public ImagePageIndicator(final Context context, final AttributeSet attrs)
  {
    // Uses the holo tab images, with the default image indicator height as the side of each
    // square.
    this(context, attrs, R.attr.vpiCirclePageIndicatorStyle, R.drawable.vpi__tab_unselected_holo,
        R.drawable.vpi__tab_selected_holo, R.dimen.default_image_indicator_height);
  }

  public ImagePageIndicator(final Context context, final AttributeSet attrs, final int defStyle,
      final int unselectedId, final int selectedId, final int spacingId)
  {
    super(context, attrs, defStyle);

    final Resources resources = getContext().getResources();
    final BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;

    BitmapFactory.decodeResource(resources, unselectedId, opts);

    // scaleDimension multiplies the resource value by xdpi / 160, so the side depends on the
    // screen's horizontal pixel density.
    final float dimension = resources.getDimension(spacingId);
    final int scaledDimension = scaleDimension(dimension, context);

    indicatorBounds = new Rect(0, 0, scaledDimension, scaledDimension);

    unselectedDrawable = resources.getDrawable(unselectedId);
    selectedDrawable = resources.getDrawable(selectedId);
  }

  private static int scaleDimension(final float dimension, final Context context)
  {
    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    final float densityFactor = displayMetrics.density;
    // For example, a dimension of 10 with xdpi 320 gives 10 * 2 = 20, rounded to the nearest int.
    final float scaleFactor = displayMetrics.xdpi / 160;
    return Math.round(dimension * scaleFactor);
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    if (pager == null)
    {
      return;
    }

    final int count = pager.getAdapter().getCount();
    if (count == 0)
    {
      return;
    }

    // A page index past the end is set to the last page, and this pass draws nothing.
    if (currentPage >= count)
    {
      setCurrentItem(count - 1);
      return;
    }

    int longSize;
    final int longPaddingBefore;
    final int longPaddingAfter;
    final int shortPaddingBefore;

    // The long axis is the one the images run along; the short axis only gives its leading
    // padding.
    if (orientation == HORIZONTAL)
    {
      longSize = getWidth();
      longPaddingBefore = getPaddingLeft();
      longPaddingAfter = getPaddingRight();
      shortPaddingBefore = getPaddingTop();
    }
    else
    {
      longSize = getHeight();
      longPaddingBefore = getPaddingTop();
      longPaddingAfter = getPaddingBottom();
      shortPaddingBefore = getPaddingLeft();
    }

    // Shrinks the indicator to fit the view height. For example, bounds of 40 in a view 20 high
    // give 0.5, so the width becomes 20.
    final float scaleFactor = Math.min(1f, (float) getHeight() / (float) indicatorBounds.height());
    final int scaledIndicatorWidth = (int) (indicatorBounds.width() * scaleFactor);

    // Centres sit half a side in from the padding, so each square's edge meets the padding.
    final float shortOffset = shortPaddingBefore + (float) scaledIndicatorWidth / 2.0f;

    float longOffset = longPaddingBefore + (float) scaledIndicatorWidth / 2.0f;
    if (centered)
    {
      // Moves the run so its middle meets the middle of the padded length; for example, a padded
      // length of 300 with 5 squares of 20 adds 150 - 50 = 100.
      longOffset += ((float) (longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((float) (count * scaledIndicatorWidth) / 2.0f);
    }

    float dX;
    float dY;

    for (int i = 0; i < count; i++)
    {
      // Squares are one side apart, so they touch with no gap.
      float x = longOffset + (i * (scaledIndicatorWidth));
      float y = shortOffset;
      if (orientation == HORIZONTAL)
      {
        dX = x;
        dY = y;
      }
      else
      {
        dX = y;
        dY = x;
      }

      // Both sides come from the width, so the drawable stays square.
      final int sx = (int) (dX - (0.5f * scaledIndicatorWidth));
      final int sy = (int) (dY - (0.5f * scaledIndicatorWidth));
      final int ex = sx + scaledIndicatorWidth;
      final int ey = sy + scaledIndicatorWidth;

      final Rect bounds = new Rect(sx, sy, ex, ey);
      unselectedDrawable.setBounds(bounds);

      unselectedDrawable.draw(canvas);
    }

    float cx;
    float cy;

    // With snap the selected image jumps between settled pages; otherwise it follows the scroll,
    // so page 2, side 20 and 540 of 1080 pixels scrolled give 40 + 10 = 50.
    float pageOffset = snap ? settledPage : currentPage;
    pageOffset *= (scaledIndicatorWidth);

    if (!snap && pageSize != 0)
    {
      pageOffset += ((positionOffsetPixels * 1.0f) / pageSize) * (scaledIndicatorWidth);
    }

    if (orientation == HORIZONTAL)
    {
      cx = longOffset + pageOffset;
      cy = shortOffset;
    }
    else
    {
      cx = shortOffset;
      cy = longOffset + pageOffset;
    }

    final int sx = (int) (cx - (0.5f * scaledIndicatorWidth));
    final int sy = (int) (cy - (0.5f * scaledIndicatorWidth));
    final int ex = sx + scaledIndicatorWidth;
    final int ey = sy + scaledIndicatorWidth;

    final Rect bounds = new Rect(sx, sy, ex, ey);
    selectedDrawable.setBounds(bounds);

    selectedDrawable.draw(canvas);
  }
}
