/*
 * Shows a row of page icons for a scrolling panel with a filled icon marking the current page.
 * onScroll records the scroll offset, content size and panel width and works out the page count;
 * onDraw places empty icons by gravity, records each icon's left edge, and draws the filled image
 * at the icon chosen by pos / step. In compact mode with more than 11 pages only 11 icons are
 * shown, each covering range / 11 pixels of scroll, and icons shrink with distance from the
 * selected one. Icon size defaults to the view height.
 */
package com.ixledor.gta.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import resources.R;

import unnamed.ScrollListener;
import unnamed.ScrollPanelWidget;

public class ScrollViewPageIndicator extends View implements ScrollListener
{
  private float padding;
  private Drawable filledImage;
  private Drawable emptyImage;
  /**
   * Left edges of the icons from the last draw, reused between frames and reallocated only when
   * the icon count changes.
   */
  private int[] itemPositions;
  private int pos;
  private int range;
  private int pageCount;
  private int step;
  private int iconSize;
  private int gravity;
  private boolean compactMode;


  public ScrollViewPageIndicator(Context context)
  {
    super(context);
    applyAttributes(null);
  }

  public ScrollViewPageIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    applyAttributes(attrs);
  }

  public ScrollViewPageIndicator(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    applyAttributes(attrs);
  }

  public void setRange(int range)
  {
    this.range = range;
  }

  public void setPos(int pos)
  {
    // The redraw is posted, so position updates can come from any thread.
    this.pos = pos;
    post(new Runnable() {
      @Override public void run() { invalidate(); }
    });
  }

  public void setPadding(float padding)
  {
    this.padding = padding;
  }

  public int getGravity()
  {
    return gravity;
  }

  public void setGravity(int gravity)
  {
    this.gravity = gravity;
  }

  private void applyAttributes(AttributeSet attrs)
  {
    // Gravity starts as CENTER; the styled attributes read below do not change it.
    gravity = Gravity.CENTER;

    if (attrs != null)
    {
      TypedArray a = getContext().obtainStyledAttributes(attrs,
          R.styleable.ScrollViewPageIndicator);

      if (a.hasValue(R.styleable.ScrollViewPageIndicator_emptyImage))
      {
        setEmptyImage(a.getDrawable(
            R.styleable.ScrollViewPageIndicator_emptyImage));
      }

      if (a.hasValue(R.styleable.ScrollViewPageIndicator_filledImage))
      {
        setFilledImage(a.getDrawable(
            R.styleable.ScrollViewPageIndicator_filledImage));
      }

      if (a.hasValue(R.styleable.ScrollViewPageIndicator_padding))
      {
        setPadding(a.getDimension(
            R.styleable.ScrollViewPageIndicator_padding, 0));
      }

      a.recycle();
    }
  }

  public void setFilledImage(Drawable drawable)
  {
    filledImage = drawable;
  }

  public void setEmptyImage(Drawable drawable)
  {
    emptyImage = drawable;
  }

  public void setIconSize(int size)
  {
    iconSize = size;
  }

  /**
   * For width 300 and a row 100 wide, centering gives 100 and right gravity gives 200; a row wider
   * than the view is clamped to 0, so it overflows on the right.
   */
  private int horizontalOffset(int width, int totalWidth)
  {
    if (Gravity.isHorizontal(gravity))
    {
      switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
      {
        case Gravity.CENTER_HORIZONTAL:
          return Math.max(0, (width - totalWidth) / 2);

        case Gravity.RIGHT:
          return Math.max(0, width - totalWidth);

        case Gravity.LEFT:
        default:
          break;
      }
    }

    return 0;
  }

  private int verticalOffset(int height, int totalHeight)
  {
    if (Gravity.isVertical(gravity))
    {
      switch (gravity &  Gravity.VERTICAL_GRAVITY_MASK)
      {
        case Gravity.CENTER_VERTICAL:
          return Math.max(0, (height - totalHeight) / 2);

        case Gravity.BOTTOM:
          return Math.max(0, height - totalHeight);

        case Gravity.TOP:
        default:
          break;
      }
    }

    return 0;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    int w = getWidth();
    int h = getHeight();
    int itemSize = iconSize > 0 ? iconSize : h;
    // At least one icon is always drawn, even when there are no pages.
    int visibleItems = Math.max(pageCount, 1);
    int pageStep = step;

    if (compactMode && pageCount > 11)
    {
      visibleItems = 11;
      // For range 2400 and 11 icons each icon stands for 218 px of scroll.
      pageStep = range / visibleItems;
    }

    // For 20 px icons, 5 icons and padding 4, the row is 20 * 5 + 4 * 4 = 116 px.
    int totalWidth = (int)(itemSize * visibleItems + padding * (visibleItems - 1));

    int x = horizontalOffset(w, totalWidth);
    int y = verticalOffset(h, itemSize);

    if (itemPositions == null || itemPositions.length != visibleItems)
    {
      itemPositions = new int[visibleItems];
    }

    int displayPos = 0;

    if (pageStep > 0)
    {
      // For pos 650 and step 300 the selected icon is 2; the value never passes the last icon.
      displayPos = (int)Math.min(pos / (float)pageStep, visibleItems - 1);
    }

    // Draw unfilled icons
    for (int i=0; i<visibleItems; i++)
    {
      int padx = 0;
      int pady = 0;

      if (compactMode)
      {
        // Each side is inset by half of (1 - scale) of the icon; at scale 0.67 the inset is 16.5%
        // of the size, and at scale 0 both insets meet in the middle and the icon has no area.
        double factor = (1.0 - scaleForDistance(i, visibleItems, displayPos));
        padx = (int)(0.5 * factor * itemSize);
        pady = padx;
      }

      emptyImage.setBounds(x + padx, y + pady, x + itemSize - padx, y + itemSize - pady);
      emptyImage.draw(canvas);
      itemPositions[i] = x;
      // Padding is a float, but the compound assignment keeps x an int, so any fractional padding
      // is dropped at each step.
      x += itemSize + padding;
    }

    int filledPosition;

    if (displayPos >= 0 && displayPos < visibleItems)
    {
      filledPosition = itemPositions[displayPos];
    }
    else
    {
      filledPosition = 0;
    }

    filledImage.setBounds(filledPosition, y, filledPosition + itemSize, y + itemSize);
    filledImage.draw(canvas);
  }

  /**
   * The selected icon and its immediate neighbours keep full size; each further step shrinks by
   * 0.67 (0.67, 0.45, 0.30, 0.20), and beyond that icons get scale 0. Rows of three or fewer never
   * shrink.
   */
  private double scaleForDistance(int index, int visibleItems, int selectedItem)
  {
    if (visibleItems <= 3)
    {
      return 1.0;
    }

    int distance = Math.max(0, Math.abs(selectedItem - index) - 1);

    if (distance > 4)
    {
      return 0;
    }

    return Math.pow(0.67, distance);
  }

  @Override
  public void onScroll(ScrollPanelWidget sender, double scrollX, double scrollY)
  {
    setPos((int)scrollX);
    setRange(sender.getContentSize());
    int itemWidth = (int)sender.getWidth();

    step = Math.max(0, itemWidth);

    if (step > 0)
    {
      // Counts pages as ceil((content - width) / width); content 1000 with width 300 gives
      // ceil(700 / 300) = 3.
      int pm = (int)Math.ceil((range - step) / (double)step);
      pageCount = pm;
    }
    else
    {
      pageCount = 0;
    }

    invalidate();
  }

  @Override
  public void onScrollStateChanged(ScrollPanelWidget sender, ScrollListener.ScrollState state)
  {

  }
}
