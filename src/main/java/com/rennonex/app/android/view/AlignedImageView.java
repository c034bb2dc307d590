/*
 * Shows the drawable through an image matrix built from an alignment held as Gravity-style bits.
 * The alignment comes from a layout attribute, defaults to center, and the setters can change it
 * per axis. On a size change, or an alignment change once laid out, layoutImage computes scale and
 * offset. It may also rewrite a wrap_content side of the layout params to follow the image's
 * aspect ratio. onDraw then applies both.
 */
package com.rennonex.app.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennonex.app.R;

/**
 * An android ImageView using a Matrix to allow alignment of view content.
 */
public class AlignedImageView extends ImageView {

	/**
	 * The flag names serve view debugging only. Among Gravity constants RIGHT is 0x05 and BOTTOM
	 * 0x50, so the bits 0x04 and 0x40 tested in layoutImage select them, while LEFT 0x03 and TOP
	 * 0x30 do not.
	 */
	@ViewDebug.ExportedProperty(category = "measurement", flagMapping = {
            @ViewDebug.FlagToString(mask = 0x11, equals = 0x11, name = "NONE"),
            @ViewDebug.FlagToString(mask = 0x20, equals = 0x20, name = "TOP"),
            @ViewDebug.FlagToString(mask = 0x40, equals = 0x40, name = "BOTTOM"),
            @ViewDebug.FlagToString(mask = 0x02, equals = 0x02, name = "LEFT"),
            @ViewDebug.FlagToString(mask = 0x04, equals = 0x04, name = "RIGHT"),
            @ViewDebug.FlagToString(mask = 0x10, equals = 0x10, name = "CENTER_VERTICAL"),
            @ViewDebug.FlagToString(mask = 0x01, equals = 0x01, name = "CENTER_HORIZONTAL"),
            @ViewDebug.FlagToString(mask = 0x11, equals = 0x11, name = "CENTER")
    }, formatToHexString = true)
    private int alignment = Gravity.CENTER;
	/**
	 * Built in onSizeChanged and by the alignment setters, applied in onDraw.
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * Null until layoutImage first runs with a drawable.
	 */
	private ViewGroup.LayoutParams layoutParams;

	public AlignedImageView(Context context) {
		super(context);
		readAttributes( context, null );
	}

	public AlignedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes( context, attrs );
	}

	public AlignedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes( context, attrs );
	}
	
	private void readAttributes(Context context, AttributeSet attrs) {
		// With null attributes the array yields the default, so the one-argument constructor
		// starts centered.
		final TypedArray array = context.obtainStyledAttributes( attrs,
				R.styleable.AlignedImageView );
		try {
			alignment = array.getInteger( R.styleable.AlignedImageView_alignment,
					Gravity.CENTER );
		}
		finally {
			array.recycle();
		}
		// The matrix set in onDraw only affects drawing under the MATRIX scale type.
		setScaleType( ScaleType.MATRIX );
	}


	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
		layoutImage( w, h );
	}

	private void layoutImage( int widthPixels, int heightPixels ) {
		Drawable drawable = getDrawable();
		if ( drawable == null ) {
			return;
		}
		float imageW = drawable.getIntrinsicWidth();
		float imageH = drawable.getIntrinsicHeight();
		float viewW = (float)(widthPixels
			               - this.getPaddingLeft()
			               - this.getPaddingRight());
		float viewH = (float)(heightPixels
			             - this.getPaddingTop()
			             - this.getPaddingBottom());

		// The view must already have layout params. A side that is not wrap_content is treated as
		// fixed and the image is scaled to fill it.
		layoutParams = getLayoutParams();
		boolean widthQualified = layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT;
		boolean heightQualified = layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT;
		float scaleX = 1f;
		float scaleY = 1f;
		// Example: width 300 with no padding, image 100 by 50 and height wrap_content give scaleX
		// and scaleY of 3 and a height param of 150. With both sides fixed, each axis scales on
		// its own and can stretch; with both wrap_content the scale stays 1.
		if ( widthQualified ) {
			scaleX = viewW / imageW;
			if ( !heightQualified ) {
				scaleY = scaleX;
				layoutParams.height = (int)(this.getPaddingTop() +
					                        this.getPaddingBottom() +
					                        scaleY * imageH);
			}
		}
		if ( heightQualified ) {
			scaleY = viewH / imageH;
			if ( !widthQualified ) {
				scaleX = scaleY;
				layoutParams.width = (int)(this.getPaddingLeft() +
					                       this.getPaddingRight() +
					                       scaleX * imageW);
			}
		}

		// Zero offsets leave LEFT and TOP at the origin. Example: view 300 wide and image scaled
		// to 200 give 100 for right and 50 for centered.
		float translateX = 0f;
		float translateY = 0f;
		// 0x04 is the RIGHT flag of this view's own alignment bits
		if ( (alignment & 0x04) > 0 ) {
			translateX = viewW - scaleX * imageW;
		}
		else if ( (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ) {
			translateX = (viewW - scaleX * imageW) / 2f;
		}

		// 0x40 is the BOTTOM flag of this view's own alignment bits
		if ( (alignment & 0x40) > 0 ) {
			translateY = viewH - scaleY * imageH;
		}
		else if ( (alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ) {
			translateY = (viewH - scaleY * imageH) / 2f;
		}

		// Scaling is posted before translation, so the offsets are view pixels and are not scaled.
		imageMatrix.reset();
		imageMatrix.postScale( scaleX, scaleY );
		imageMatrix.postTranslate( translateX, translateY );
	}

	public void setAlignment( int gravity ) {
		if ( this.alignment == gravity ) {
			return;
		}
		this.alignment = gravity;
		rebuildMatrix();
	}

	/**
	 * Only the horizontal bits change and the vertical ones are kept: CENTER 0x11 set to RIGHT
	 * 0x05 becomes 0x15.
	 */
	public void setHorizontalAlignment( int horizontalGravity ) {
		if ( (this.alignment & Gravity.HORIZONTAL_GRAVITY_MASK)
				== horizontalGravity )
		{
			return;
		}
		this.alignment = horizontalGravity
				| (this.alignment & ~Gravity.HORIZONTAL_GRAVITY_MASK);
		rebuildMatrix();
	}

	public void setVerticalAlignment( int verticalGravity ) {
		if ( (this.alignment & Gravity.VERTICAL_GRAVITY_MASK)
				== verticalGravity )
		{
			return;
		}
		this.alignment = verticalGravity
				| (this.alignment & ~Gravity.VERTICAL_GRAVITY_MASK);
		rebuildMatrix();
	}

	/**
	 * onSizeChanged rebuilds the matrix only when the size changes, so a laid-out view rebuilds it
	 * here for a new alignment.
	 */
	private void rebuildMatrix() {
		if ( isLaidOut() ) {
			layoutImage( getWidth(), getHeight() );
		}
		// The layout request lets rewritten params take effect, and the invalidate makes onDraw
		// apply the new matrix.
		requestLayout();
		invalidate();
	}

	public int getAlignment() {
		return this.alignment;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Applies the matrix and the possibly rewritten layout params from layoutImage before the
		// image is drawn. Until an image has been laid out there are no params to apply.
		setImageMatrix( imageMatrix );
		if ( layoutParams != null ) {
			setLayoutParams( layoutParams );
		}
		super.onDraw(canvas);
	}
}
