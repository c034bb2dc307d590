/*
 * Displays text in which image markers such as "[img name]" become drawable spans and pattern
 * matches (numbers by default) get a gradient-and-outline span plus an optional asset typeface.
 * Each constructor reads styled attributes into fields through applyAttributes and then sets the
 * current text again. From then on every setText call copies the text into a new Spannable, adds
 * image spans and then highlight spans, and stores the result as SPANNABLE. Setters only change
 * fields, so new values take effect on the next setText. In the layout editor the text is stored
 * as given.
 */
package com.rennonex.app.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint.Join;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.rennonex.app.R;
import com.rennonex.app.android.span.CustomTypefaceSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CenteredImageSpan;
import unnamed.GradientStrokeSpan;

public class TextViewWithImagesAndHighlights extends ResizableTextView {

	/**
	 * Matches a literal "[img ", then a lazily matched name of letters, digits and underscores
	 * captured as group 1, then "]". For "[img coin_gold]", group 1 is "coin_gold".
	 */
	private static final String DEFAULT_IMAGE_PATTERN = "\\Q[img \\E([a-zA-Z0-9_]+?)\\Q]\\E";
	/**
	 * Needs at least two digits, with any dots and then any commas between them. "3.5", "1,000"
	 * and "42" match and a lone "7" does not. "1.234,56" matches as "1.234" and then "56".
	 */
	private static final String DEFAULT_HIGHLIGHT_PATTERN = "(?:\\d+\\.*\\,*\\d+)";

	private String imagePattern;
	private String highlightPattern;
	private String highlightTypefaceName;

	/**
	 * A gradient reaches the highlight span only when both of these are non-null; with either one
	 * null the span gets null colors.
	 */
	private Integer gradientColorStart;
	private Integer gradientColorEnd;

	/**
	 * The stroke fields are passed unchanged to every highlight span. When they come from XML,
	 * width and miter are whole pixel sizes.
	 */
	private float strokeWidth;
	private Integer strokeColor;
	/**
	 * Stays null when the view is built without an attribute set, because the join is only set
	 * inside the attrs branch.
	 */
	private Join strokeJoin;
	private float strokeMiter;

	/**
	 * editMode is read once per view. attributesApplied stays false until applyAttributes
	 * finishes, and setText stores text without spans while either flag blocks it.
	 */
	private boolean editMode;
	private boolean attributesApplied;

	public TextViewWithImagesAndHighlights(Context context) {
		super(context);

		applyAttributes(null);
	}

	public TextViewWithImagesAndHighlights(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyAttributes(attrs);
	}

	public TextViewWithImagesAndHighlights(Context context, AttributeSet attrs,
										   int defStyle) {
		super(context, attrs, defStyle);

		applyAttributes(attrs);
	}

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void applyAttributes(AttributeSet attrs) {
		// The TextView super constructor may already have called setText before this runs. That
		// text is kept without spans and is spanned again at the end, once every pattern, colour
		// and typeface field is set.
		editMode = isInEditMode();

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithImagesAndHighlights);

			if (a.hasValue(R.styleable.TextViewWithImagesAndHighlights_highlightGradientColorStart)) {
				setGradientColorStart(a.getColor(R.styleable.TextViewWithImagesAndHighlights_highlightGradientColorStart, Color.WHITE));
			}
			if (a.hasValue(R.styleable.TextViewWithImagesAndHighlights_highlightGradientColorEnd)) {
				setGetGradientColorEnd(a.getColor(R.styleable.TextViewWithImagesAndHighlights_highlightGradientColorEnd, Color.WHITE));
			}
			if (a.hasValue(R.styleable.TextViewWithImagesAndHighlights_highlightOuterStrokeWidth)) {
				setStrokeWidth(a.getDimensionPixelSize(R.styleable.TextViewWithImagesAndHighlights_highlightOuterStrokeWidth, 0));
			}
			if (a.hasValue(R.styleable.TextViewWithImagesAndHighlights_highlightOuterStrokeColor)) {
				setStrokeColor(a.getInteger(R.styleable.TextViewWithImagesAndHighlights_highlightOuterStrokeColor, Color.WHITE));
			}
			// Read without a hasValue check, so a missing attribute yields 0 and MITER; values
			// outside 0 to 2 leave the join unchanged.
			switch (a.getInt(R.styleable.TextViewWithImagesAndHighlights_highlightOuterStrokeJoin, 0)) {
				case 0: {
					setStrokeJoin(Join.MITER);
					break;
				}
				case 1: {
					setStrokeJoin(Join.ROUND);
					break;
				}
				case 2: {
					setStrokeJoin(Join.BEVEL);
					break;
				}
			}
			if (a.hasValue(R.styleable.TextViewWithImagesAndHighlights_highlightOuterStrokeMiter)) {
				setStrokeMiter(a.getDimensionPixelSize(R.styleable.TextViewWithImagesAndHighlights_highlightOuterStrokeMiter, 0));
			}
			if (a.hasValue(R.styleable.TextViewWithImagesAndHighlights_highlightPattern)) {
				setHighlightPattern(a.getString(R.styleable.TextViewWithImagesAndHighlights_highlightPattern));
			}
			if (a.hasValue(R.styleable.TextViewWithImagesAndHighlights_imagePattern)) {
				setImagePattern(a.getString(R.styleable.TextViewWithImagesAndHighlights_imagePattern));
			}
			if (a.hasValue(R.styleable.TextViewWithImagesAndHighlights_highlightTypeFaceName)) {
				setHighlightTypeFaceName(a.getString(R.styleable.TextViewWithImagesAndHighlights_highlightTypeFaceName));
			}

			a.recycle();
		}

		attributesApplied = true;
		setText(getText());
	}

	public Integer getGradientColorStart() {
		return gradientColorStart;
	}

	public void setGradientColorStart(Integer gradientColorStart) {
		this.gradientColorStart = gradientColorStart;
	}

	public Integer getGetGradientColorEnd() {
		return gradientColorEnd;
	}

	public void setGetGradientColorEnd(Integer gradientColorEnd) {
		this.gradientColorEnd = gradientColorEnd;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public Integer getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(Integer strokeColor) {
		this.strokeColor = strokeColor;
	}

	public Join getStrokeJoin() {
		return strokeJoin;
	}

	public void setStrokeJoin(Join strokeJoin) {
		this.strokeJoin = strokeJoin;
	}

	public float getStrokeMiter() {
		return strokeMiter;
	}

	public void setStrokeMiter(float strokeMiter) {
		this.strokeMiter = strokeMiter;
	}

	public String getHighlightPattern() {
		return highlightPattern;
	}

	public void setHighlightPattern(String highlightPattern) {
		this.highlightPattern = highlightPattern;
	}

	public String getImagePattern() {
		return imagePattern;
	}

	public void setImagePattern(String imagePattern) {
		this.imagePattern = imagePattern;
	}

	public String getHighlightTypeFaceName() {
		return highlightTypefaceName;
	}

	public void setHighlightTypeFaceName(String highlightTypefaceName) {
		this.highlightTypefaceName = highlightTypefaceName;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Spanned text is always stored as SPANNABLE, whatever buffer type the caller asked for.
		if (editMode || !attributesApplied) {
			super.setText(text, type);
		}
		else {
			super.setText(buildSpannable(getContext(), text), BufferType.SPANNABLE);
		}
	}

	private boolean addImageSpans(Context context, Spannable s) {
		boolean result = false;

		if (s.length() > 0) {
			// Compiled on every call. A custom pattern must define group 1, which supplies the
			// drawable name.
			Pattern pattern = Pattern.compile(imagePattern != null ? imagePattern : DEFAULT_IMAGE_PATTERN); // [img resource_id]
			Matcher matcher = pattern.matcher(s);

			while (matcher.find()) {

				boolean remove = true;
				// Existing ImageSpans wholly inside the match are removed so a marker spanned
				// again does not stack images. If one reaches outside the match, the scan stops
				// and no new span is added for this marker.
				ImageSpan[] spans = s.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
				for (ImageSpan span : spans) {
					int spanStart = s.getSpanStart(span);
					int spanEnd = s.getSpanEnd(span);
					if (spanStart >= matcher.start() && spanEnd <= matcher.end()) {
						s.removeSpan(span); // Remove any existing image span within the given bounds
					}
					else {
						remove = false;
						break;
					}
				}

				String imageRsName = s.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
				// getIdentifier returns 0 when no drawable of that name exists in the app package.
				int drawableId = context.getResources().getIdentifier(imageRsName, "drawable", context.getPackageName());

				if (remove) {
					// The span covers the whole marker, so the bracketed text is shown as the
					// image.
					s.setSpan(new CenteredImageSpan(context, drawableId, ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					result = true;
				}
			}
		}

		return result;
	}

	private boolean addHighlightSpans(Context context, Spannable s) {
		boolean result = false;

		if (s.length() > 0) {
			Pattern pattern = Pattern.compile(highlightPattern != null ? highlightPattern : DEFAULT_HIGHLIGHT_PATTERN);
			Matcher matcher = pattern.matcher(s);

			while (matcher.find()) {

				if (highlightTypefaceName != null) {
					// Loaded from the assets folder for each match; a name of "digits" gives the
					// path "fonts/digits.ttf".
					Typeface tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", highlightTypefaceName));
					s.setSpan(new CustomTypefaceSpan("", tf, 0.0F), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				int[] colors = null;
				if (gradientColorStart != null && gradientColorEnd != null) {
					colors = new int[] { gradientColorStart, gradientColorEnd };
				}

				// Added for every match, even when no gradient or stroke was configured.
				s.setSpan(new GradientStrokeSpan(colors, null, strokeWidth, strokeColor, strokeMiter, strokeJoin),
						matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				result = true;
			}
		}

		return result;
	}

	private Spannable buildSpannable(Context context, CharSequence text) {
		// The copy keeps any spans already on the text. Image spans go on first, then highlights.
		Spannable result = Spannable.Factory.getInstance().newSpannable(text);

		addImageSpans(context, result);
		addHighlightSpans(context, result);

		return result;
	}
}
