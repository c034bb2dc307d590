/*
 * Draws one circle per page of a bound ViewPager along a horizontal or vertical line, with a
 * filled circle marking the current page. setViewPager registers this view as the pager's
 * page-change listener. The scroll callbacks update currentPage, settledPage and the pixel offset,
 * and onDraw turns them into circle positions, sliding the filled circle between pages unless snap
 * is set. Touches drive the pager back: a drag past the paging slop becomes a fake drag, and a tap
 * in an outer third moves one page. Measurement sizes the view from the page count and radius, and
 * the current page survives instance-state save and restore.
 */
package com.rennonex.app.android.view.viewpagerindicator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.rennonex.app.R;

import unnamed.PageChangeListener;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

/**
 * Draws circles (one for each view). The current view position is filled.
 */
public class CirclePageIndicator extends View implements PageChangeListener {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Null until setViewPager is called. While it is null, onDraw draws nothing and touches are
     * not consumed here.
     */
    protected ViewPager pager;
    /**
     * currentPage follows the scroll position. settledPage changes only on page selection or
     * restore, and it is the page that snap mode draws.
     */
    protected int currentPage;
    protected int settledPage;
    /**
     * Pixels the pager has scrolled past currentPage, as reported by onPageScrolled.
     */
    protected int positionOffsetPixels;
    /**
     * Pager width or height in pixels along the orientation, used to turn positionOffsetPixels
     * into a fraction of a page. It is 0 while the pager has no size yet.
     */
    protected int pageSize;

    /**
     * Last state from onPageScrollStateChanged, read by onPageSelected.
     */
    private int scrollState;

    protected boolean centered;
    protected float radius;
    protected boolean snap;
    protected int orientation;
    /**
     * Set once a move passes touchSlop; cleared on up or cancel.
     */
    private boolean isDragging;
    
    private static final int INVALID_POINTER = -1;
    
    
    /**
     * pagePaint fills every page circle, strokePaint outlines them, and fillPaint draws the
     * current-page circle.
     */
    private final Paint pagePaint;
    private final Paint strokePaint;
    private final Paint fillPaint;

    /**
     * Paging touch slop in pixels, scaled for the display.
     */
    private int touchSlop;
    /**
     * X of the active pointer where dragging last advanced; before a drag starts, it is the down
     * point.
     */
    private float lastMotionX = -1;
    private int activePointerId = INVALID_POINTER;
    
    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Load defaults from resources
        final Resources res = getResources();
        // Fallbacks used when neither the layout, the defStyle theme attribute nor
        // Widget_CirclePageIndicator supplies a value.
        final int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        final int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        final int defaultStrokeColor = res.getColor(R.color.default_circle_indicator_stroke_color);
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_circle_indicator_stroke_width);
        final float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        //Retrieve styles attributes
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, R.style.Widget_CirclePageIndicator);
        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);
        orientation = a.getInt(R.styleable.CirclePageIndicator_orientation, defaultOrientation);
        pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, defaultStrokeColor));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, defaultStrokeWidth));
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, defaultRadius);
        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);
        a.recycle();
        

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration); 
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public int getPageColor() {
        return pagePaint.getColor();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }
    
    public int getFillColor() {
        return fillPaint.getColor();
    }
    
    /**
     * Only HORIZONTAL and VERTICAL are accepted. The page size is re-read for the new axis, and
     * layout is requested because the measured width and height swap.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case HORIZONTAL:
            case VERTICAL:
                this.orientation = orientation;
                updatePageSize();
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }
    
    public int getOrientation() {
        return orientation;
    }

    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }
    
    public int getStrokeColor() {
        return strokePaint.getColor();
    }
    
    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }
    
    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null) {
            return;
        }
        // Assumes the bound pager still has an adapter; setViewPager checks this only at binding.
        final int count = pager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // When the adapter has shrunk below the current page, the pager is moved to the last page.
        // setCurrentItem invalidates, so the next draw shows the result.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final int longSize;
        final int paddingStart;
        final int paddingBottom;
        final int paddingEnd;
        
        // The long axis runs along the row of circles and the short axis across it; the padding
        // values picked here set the offsets below.
        if (orientation == HORIZONTAL) {
            longSize = getWidth();
            paddingStart = getPaddingLeft();
            paddingBottom = getPaddingRight();
            paddingEnd = getPaddingTop();
        } else {
            longSize = getHeight();
            paddingStart = getPaddingTop();
            paddingBottom = getPaddingBottom();
            paddingEnd = getPaddingLeft();
        }
        
        // Each page takes three radii: one diameter plus a one-radius gap. Circle centres start
        // one radius in from the start padding.
        final float pageSize = 3f*radius;
        float shortOffset = paddingEnd + radius;
        float longOffset = paddingStart + radius;
        if (centered) {
            // Example: width 200, no padding, radius 10 and 3 pages give pageSize 30 and
            // longOffset 10 + 100 - 45 = 65, so the centres are at 65, 95 and 125.
            longOffset += ((longSize - paddingStart - paddingBottom) / 2.0f) - ((count * pageSize) / 2.0f);
        }

        float dX;
        float dY;

        // A stroke shrinks the fill by half its width. With radius 10 and stroke 2 the fill radius
        // is 9, so the stroke drawn on radius 10 covers the ring from 9 to 11 and the fill stops
        // at its inner edge.
        float pageFillRadius = radius;
        if (strokePaint.getStrokeWidth() > 0) {
            pageFillRadius -= strokePaint.getStrokeWidth() / 2.0f;
        }

        //Draw stroked circles
        for (int iLoop = 0; iLoop < count; iLoop++) {
            float drawLong = longOffset + (iLoop * pageSize);
            if (orientation == HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }
            // Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        //Draw the filled circle according to the current scroll
        float cx = (snap ? settledPage : currentPage) * pageSize;
        // Here pageSize is the local three-radius spacing and this.pageSize is the pager's pixel
        // size. Example without snap: currentPage 1 with 540 of 1080 pixels scrolled and radius 10
        // gives 30 + 0.5 × 30 = 45 past longOffset. The size check skips the fraction while the
        // pager reports 0.
        if (!snap && (this.pageSize != 0)) {
            cx += (positionOffsetPixels * 1.0f / this.pageSize) * pageSize;
        }
        if (orientation == HORIZONTAL) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        canvas.drawCircle(dX, dY, radius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        // If the base View handler consumes the event, processing ends here.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        if ((pager == null) || (pager.getAdapter().getCount() == 0)) {
            return false;
        }

        // Masking drops the pointer index, so POINTER_DOWN and POINTER_UP compare as plain
        // actions.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Returning true for DOWN at the end is what keeps the rest of the gesture coming to
            // this view.
            activePointerId = MotionEventCompat.getPointerId(ev, 0);
            lastMotionX = ev.getX();
            break;
            
        case MotionEvent.ACTION_MOVE: {
            final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
            final float x = MotionEventCompat.getX(ev, activePointerIndex);
            // lastMotionX does not move before a drag starts, so small moves add up from the down
            // point until they pass touchSlop.
            final float deltaX = x - lastMotionX;
            
            if (!isDragging) {
                if (Math.abs(deltaX) > touchSlop) {
                    isDragging = true;
                }
            }

            if (isDragging) {
                // If no fake drag is running and one cannot begin, this move is skipped and
                // lastMotionX is kept.
                if (!pager.isFakeDragging() && !pager.beginFakeDrag()) {
                    break;
                }
                
                lastMotionX = x;
                pager.fakeDragBy(deltaX);
            }
            break;
        }
            
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // A tap without drag pages by one. For width 300, x below 100 goes back and x above
            // 200 goes forward; the middle third does nothing. CANCEL skips this path.
            if (!isDragging && action != MotionEvent.ACTION_CANCEL) {
                final int count = pager.getAdapter().getCount();
                final int width = getWidth();
                final float halfWidth = width / 2f;
                final float leftThird = halfWidth - (width / 6f);
                final float rightThird = halfWidth + (width / 6f);
    
                if (currentPage > 0 && ev.getX() < leftThird) {
                    pager.setCurrentItem(currentPage - 1);
                    return true;
                } else if (currentPage < count - 1 && ev.getX() > rightThird) {
                    pager.setCurrentItem(currentPage + 1);
                    return true;
                }
            }

            // Reached on cancel, on release after a drag, and on a tap in the middle third or with
            // no page to move to. Ending the fake drag lets the pager settle.
            isDragging = false;
            activePointerId = INVALID_POINTER;

            if (pager.isFakeDragging()) {
                pager.endFakeDrag();
            }
            break;
            
        case MotionEvent.ACTION_POINTER_DOWN: {
            final int index = MotionEventCompat.getActionIndex(ev);
            final float x = MotionEventCompat.getX(ev, index);
            lastMotionX = x;
            activePointerId = MotionEventCompat.getPointerId(ev, index);
            break;
        }
        case MotionEvent.ACTION_POINTER_UP:
            // When the active pointer lifts, the other of the first two pointer indices becomes
            // active. lastMotionX jumps to that pointer so the next delta starts from its
            // position.
            final int pointerIndex = MotionEventCompat.getActionIndex(ev);
            final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
            if (pointerId == activePointerId) {
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            }
            lastMotionX = MotionEventCompat.getX(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
            break;
        }
        return true;
    }

    public void setViewPager(ViewPager view) {
        // A pager must already have an adapter; passing null unbinds. The listener moves off the
        // old pager, so only the bound pager updates this view.
        if ((view != null) && (view.getAdapter() == null)) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        pager = view;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
        updatePageSize();
        invalidate();
    }

    private void updatePageSize() {
        if (pager != null) {
            // Reads the pager's current size, which is 0 before the pager is laid out.
            pageSize = (orientation == HORIZONTAL) ? pager.getWidth() : pager.getHeight();
        }
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Binding must come first, because setCurrentItem throws without a pager.
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (pager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The pager moves first and the local page is set at once, without waiting for the pager's
        // callbacks.
        pager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called during scrolling. The page size is refreshed each time, so a pager laid out after
        // binding is picked up.
        currentPage = position;
        this.positionOffsetPixels = positionOffsetPixels;
        updatePageSize();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, a selection only counts while the pager is idle, because onPageScrolled
        // already tracks movement. With snap, the filled circle jumps here to the selected page.
        if (snap || (scrollState == ViewPager.SCROLL_STATE_IDLE)) {
            currentPage = position;
            settledPage = position;
            invalidate();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    	
        // In vertical mode the long-axis measure is applied to height and the short-axis measure
        // to width.
        if (orientation == HORIZONTAL) {
        	setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        } else {
        	setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
        }
    }

    /**
     * Determines the width of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Without a pager there is no page count, so the spec size is used as is.
        if ((specMode == MeasureSpec.EXACTLY) || (pager == null)) {
            //We were told how big to be, or there is no pager to count the views of
            result = specSize;
        } else {
            //Calculate the width according the views count
            final int count = pager.getAdapter().getCount();
            // Circle diameters, the gaps between them and one extra pixel: 3 pages with radius 10
            // and no padding give 60 + 20 + 1 = 81.
            result = (int)(getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + (count - 1) * radius + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Otherwise the height is one diameter plus top and bottom padding plus one pixel; radius
        // 10 with no padding gives 21.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int)(2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state built by onSaveInstanceState. Both page fields take the saved
        // page, so snap and non-snap draw the same circle after a restore.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPage = savedState.currentPage;
        settledPage = savedState.currentPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only currentPage is kept; scroll offset and drag state start fresh.
        final Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

    static class SavedState extends BaseSavedState {
        int currentPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes: base state first, then the page.
         */
        private SavedState(Parcel in) {
            super(in);
            currentPage = in.readInt();
        }

        @Override
		public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }

        /**
         * Parcelable uses this creator to rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
