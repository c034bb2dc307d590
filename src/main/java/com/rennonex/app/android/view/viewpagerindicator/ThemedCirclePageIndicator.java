package com.rennonex.app.android.view.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rennonex.app.R;

/**
 * Draws emptyImage for every page and filledImage over the current page, left to right. Each image
 * is as wide as the view is high, images are spaced one height apart, and the row is centered
 * horizontally.
 */
public class ThemedCirclePageIndicator extends CirclePageIndicator
{
  private int linkedViewPagerId;
  private Drawable emptyImage;
  private Drawable filledImage;

  /**
   * Constructor instantiating the class from the code
   */
  public ThemedCirclePageIndicator(Context context)
  {
    super(context);

    // With no attributes, both images stay unset until setEmptyImage and setFilledImage are
    // called.
    this.readAttributes(null);
  }

  /**
   * Constructor instantiating the class from the XML template
   */
  public ThemedCirclePageIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    this.readAttributes(attrs);
  }

  /**
   * Constructor instantiating the class from the XML template
   */
  public ThemedCirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);

    this.readAttributes(attrs);
  }

  /**
   * Reads the attributes defined inside the XML
   */
  private void readAttributes(AttributeSet attrs)
  {
    if (attrs != null)
    {
      final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.ThemedCirclePageIndicator);

      if (styledAttributes.hasValue(R.styleable.ThemedCirclePageIndicator_emptyImage))
      {
        this.setEmptyImage(styledAttributes.getDrawable(R.styleable.ThemedCirclePageIndicator_emptyImage));
      }

      if (styledAttributes.hasValue(R.styleable.ThemedCirclePageIndicator_filledImage))
      {
        this.setFilledImage(styledAttributes.getDrawable(R.styleable.ThemedCirclePageIndicator_filledImage));
      }

      if (styledAttributes.hasValue(R.styleable.ThemedCirclePageIndicator_linkedViewPager))
      {
        // Falls back to -1 when the attribute holds no resource id.
        this.setLinkedViewPagerId(styledAttributes.getResourceId(R.styleable.ThemedCirclePageIndicator_linkedViewPager, -1));
      }

      // The TypedArray must not be used after it is recycled.
      styledAttributes.recycle();
    }
  }

  /**
   * Sets the drawable to show for the pages that are not the current one
   */
  public void setEmptyImage(Drawable emptyImage)
  {
    // A null argument is ignored and the previous image is kept.
    if (emptyImage != null)
    {
      this.emptyImage = emptyImage;
    }
  }

  /**
   * Returns the currently set drawable for the empty page image
   */
  public Drawable getEmptyImage()
  {
    return this.emptyImage;
  }

  /**
   * Sets the drawable to show for the current page
   */
  public void setFilledImage(Drawable filledImage)
  {
    if (filledImage != null)
    {
      this.filledImage = filledImage;
    }
  }

  /**
   * Returns the currently set drawable for the current page image
   */
  public Drawable getFilledImage()
  {
    return this.filledImage;
  }

  /**
   * Sets the id of the viewpager the control links to on layout
   * @param id
   */
  public void setLinkedViewPagerId(int id)
  {
    this.linkedViewPagerId = id;
  }

  /**
   * Returns the current set viewpager id
   */
  public int getLinkedViewPagerId()
  {
    return this.linkedViewPagerId;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);

    if (this.pager == null)
    {
      // Searches from the root so the pager may be anywhere in the window. Binding waits until the
      // pager has an adapter and is retried on each layout until it succeeds.
      View view = this.getRootView().findViewById(this.linkedViewPagerId);
      if (view instanceof ViewPager)
      {
        ViewPager viewPager = (ViewPager) view;
        if (viewPager.getAdapter() != null)
        {
          this.setViewPager(viewPager);
        }
      }
    }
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

    if (currentPage >= count)
    {
      setCurrentItem(count - 1);
      return;
    }

    final int height = this.getHeight();

    // calculate the total width of all the images
    final int imageWidth = height;
    final int imageSpacing = height;
    // Example: height 20 and 3 pages give 3 * 20 + 2 * 20 = 100.
    final int imageOverallWidth = (count * imageWidth) + ((count - 1) * imageSpacing);

    // center the images inside the view
    final int iconStartPos = (this.getWidth() - imageOverallWidth) / 2;

    // draw the images
    this.drawEmptyImages(canvas, iconStartPos, imageWidth, imageSpacing);
    // The filled image is drawn last so it covers the empty image of the current page.
    this.drawFilledImage(canvas, iconStartPos, imageWidth, imageSpacing);
  }

  protected void drawEmptyImages(Canvas canvas, int offset, int imageWidth, int imageSpacing)
  {
    final int imageCount = this.pager.getAdapter().getCount();
    final int imageHeight = this.getHeight();

    // draw the empty images
    int iconOffset = offset;
    for (int i = 0; i < imageCount; i++)
    {
      // draw the image
      this.emptyImage.setBounds(iconOffset, 0, iconOffset + imageWidth, imageHeight);
      this.emptyImage.draw(canvas);

      // increase the icon offset (for drawing the next empty image)
      iconOffset += imageWidth + imageSpacing;
    }
  }

  protected void drawFilledImage(Canvas canvas, int offset, int imageWidth, int imageSpacing)
  {
    float pageOffset = this.snap ? this.settledPage : this.currentPage;
    // One page step is width plus spacing. For example, with height 20, page 2 starts 80 pixels
    // in.
    pageOffset *= (imageWidth + imageSpacing);

    if (!this.snap && this.pageSize != 0)
    {
      // The pageSize check avoids dividing by zero before the first scroll is measured.
      pageOffset += ((this.positionOffsetPixels * 1.0f) / this.pageSize) * (imageWidth + imageSpacing);
    }

    // The fractional offset is truncated to whole pixels.
    int iconOffset = offset + (int) pageOffset;
    this.filledImage.setBounds(iconOffset, 0, iconOffset + imageWidth, this.getHeight());
    this.filledImage.draw(canvas);
  }
}
