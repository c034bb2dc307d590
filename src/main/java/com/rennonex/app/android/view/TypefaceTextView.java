/*
 * Sets this text view's typeface from an asset font file named by the typeface_path attribute.
 * Loaded fonts are shared through FontCache keyed by that path, so later views reuse them. Nothing
 * happens in the layout editor or when no path is set.
 */
package com.rennonex.app.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rennonex.app.R;

import unnamed.FontCache;

public class TypefaceTextView extends TextView {

	public TypefaceTextView(Context context) {
		this(context, null);
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public TypefaceTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		if (isInEditMode()) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);

		if (a != null) {
			String path = a.getString(R.styleable.TypefaceTextView_typeface_path);

			if (path != null) {
				Typeface tf;
				// On a cache miss the typeface is loaded from assets and stored for later views
				// with the same path.
				if (FontCache.containsKey(path)) {
					tf = FontCache.getTypeface(path);
				} else {
					tf = Typeface.createFromAsset(context.getAssets(), path);
					FontCache.putTypeface(path, tf);
				}
				setTypeface(tf);
			}

			a.recycle();
		}
	}
}
