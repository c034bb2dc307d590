/*
 * Renders tagged text in a styled text view. setTaggedText strips the tags, builds a Spannable and
 * adds one span per tag: inline images scaled to the text size, clickable links, bold,
 * link-coloured runs, and gradient-stroke highlights set word by word. The colour, stroke and
 * shadow fields are copied into highlight spans when setTaggedText runs, so their setters must be
 * called first. The view's own gradient, stroke and shadow are set directly on it and are separate
 * from the highlight spans.
 */
package unnamed;

import androidx.core.widget.TextViewCompat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rennonex.app.widgets.AdvancedTextViewControl;

import java.util.List;

import resources.R;

public class AdvancedTextWidget extends TextViewWidget implements TextTags {

	/**
	 * Tag-free text from the last setTaggedText call; applySpan cuts highlight words out of it by
	 * tag offsets, so it must be set before any span is applied.
	 */
	private String text2;
	private int linkColor;
	private boolean underlineLinks;
	private ValueConsumer<String> linkListener;
	
	/**
	 * These fill, stroke and shadow values are copied into highlight spans only while
	 * setTaggedText runs; changing them later leaves existing spans as they were until the text is
	 * set again.
	 */
	private int internalColor1=-2293761;
	private int internalColor2=-8798495;
	private int outerStrokeColor=-16242123;
	private float outerStrokeWidth=2;
	private int shadowColor=0;

	private float shadowDx=0;
	private float shadowDy=0;
	private float shadowRadius=0;
	
	public AdvancedTextWidget(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.advancedtextview_widget, null));
		
		linkColor=-14540033;
	}
	
	public AdvancedTextViewControl getAdvancedTextView() {
		return (AdvancedTextViewControl) view;
	}

	/**
	 * Builds a vertical gradient from y 0 to y f, clamped beyond that, and gives it to the view;
	 * the text is set again so the view redraws with the new shader, and a null text skips that
	 * step.
	 */
	@Override
	public void setGradient(int[] colors, float[] positions, float f) {
		LinearGradient gradient = new LinearGradient(0, 0, 0, f, colors,
				positions, Shader.TileMode.CLAMP);
		getAdvancedTextView().setShader(gradient);

		// retrigger update
		String text = getText();
		if (text!=null) {
			setText(text);
		}
	}

	/**
	 * Replaces any earlier shadows with one whose blur radius is dxy, and keeps the values so that
	 * highlight spans built later carry the same shadow; a radius of 0 makes those spans use the
	 * plain stroke span.
	 */
	@Override
	public void setShadow(int color, float dx, float dy, float dxy) {
		getAdvancedTextView().clearShadows();
		getAdvancedTextView().addShadow(dxy, dx, dy, color);
		shadowColor=color;
		shadowDx=dx;
		shadowDy=dy;
		shadowRadius=dxy;
	}

	@Override
	public void setOuterStroke(int color, float f) {
		getAdvancedTextView().setOuterStroke(color, f);
	}

	@Override
	public void setTextColor(int color) {
		getAdvancedTextView().setInternalTextColors(color);
	}

	@Override
	public int getStyle() {
		return getAdvancedTextView().getInternalTextColor();
	}

	/**
	 * text2 is stored before the loop because applySpan reads it, and spans are applied in parse
	 * order. LinkMovementMethod routes touches to ClickableSpan.onClick; without it, tapping a
	 * link does nothing.
	 */
	@Override
	public void setTaggedText(String textTagged) {
		ValuePair<String, List<TagParser.Tag>> parseresult = TagParser
				.parse(textTagged);

		text2=parseresult.first;

		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text2);

		for (TagParser.Tag tag : parseresult.second) {
			applySpan(tag, spannable);
		}

		getAdvancedTextView().setMovementMethod(
				LinkMovementMethod.getInstance());
		getAdvancedTextView().setText(spannable, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Image, link and bold tags return after setting their span; any other tag falls through to
	 * the optional link-colour span and the per-word loop, which adds spans only for highlight
	 * tags. Offsets start and end index text2.
	 */
	void applySpan(TagParser.Tag tag, Spannable spannable) {
		if (tag instanceof TagParser.ImageTag) {
			Context context = getAdvancedTextView().getContext();

			int drawableid = context.getResources().getIdentifier(
					((TagParser.ImageTag) tag).altText, "drawable",
					context.getPackageName());
			// getIdentifier yields 0 when no drawable has that name, so the tag is dropped and
			// gets no span.
			if (drawableid==0) return;
			Drawable drawable = context.getResources().getDrawable(drawableid);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
					.getIntrinsicHeight());
	
			// resize if necessary
			int refheight=(int)getTextView().getTextSize();
			// Only bitmap drawables are scaled, keeping aspect ratio with the text size as the
			// height: a 64x32 image at text size 48 gives rwidth 64/32*48 = 96 and height 48.
			// Other drawables keep their intrinsic bounds.
			if (refheight>0 && refheight!=drawable.getIntrinsicHeight()) {
				if (drawable instanceof BitmapDrawable) {
					int rheight=refheight;
					int rwidth=(int)(drawable.getIntrinsicWidth()/(double)drawable.getIntrinsicHeight()*rheight);
					Bitmap b = ((BitmapDrawable)drawable).getBitmap();  
					Bitmap bitmapResized = Bitmap.createScaledBitmap(b, rwidth, rheight, true);  
					drawable = new BitmapDrawable(context.getResources(), bitmapResized);
					drawable.setBounds(0, 0,rwidth,rheight);
				}
			}
			spannable.setSpan(new CenteredImageSpan(drawable,
					1), tag.start, tag.end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return;
		} else 	if (tag instanceof TagParser.LinkTag) {
			final String url=((TagParser.LinkTag) tag).url;
			// The span reads linkColor, underlineLinks and linkListener when it draws or is
			// clicked, not when it is made, so later setLinkStyle and setLinkListener calls also
			// reach links already in the text.
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View flower) {
					if (linkListener!=null) linkListener.accept(url);
				}

				@Override
		        public void updateDrawState(TextPaint ds) {
		            ds.setColor(linkColor);
		            ds.setUnderlineText(underlineLinks);
		        }
			}, tag.start, tag.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			return;
        } else if (tag instanceof TagParser.BoldTag) {
        	spannable.setSpan(new StyleSpan(Typeface.BOLD), tag.start, tag.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        	return;
        }
			
		if (tag instanceof TagParser.LinkColorTag) {
			// Unlike link spans, this span captures linkColor at the moment it is created.
			spannable.setSpan(new ForegroundColorSpan(linkColor), tag.start,
					tag.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		// Highlights are set one span per space-separated word, so the stroke is not drawn over
		// spaces. Each empty piece from a run of spaces advances textpos by one: for "ab  cd"
		// starting at 10, the words get 10-12 and 14-16.
		String[] words = text2.substring(tag.start, tag.end)
				.split(" ");
		int textpos = tag.start;

		for (int i = 0; i < words.length; i++) {
			if (words[i].length() == 0) {
				textpos++;
				continue;
			}
			int end = textpos + words[i].length();

			if (tag instanceof TagParser.HighlightTag) {
				// Only an exact zero radius selects the span without a shadow layer.
				if (shadowRadius==0.0) {
					spannable.setSpan(new GradientStrokeSpan(new int[]{internalColor1,internalColor2},null, outerStrokeWidth,outerStrokeColor,0,Paint.Join.MITER), 
							textpos, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				} else {
					spannable.setSpan(new ShadowedGradientSpan(new int[]{internalColor1,internalColor2},null, outerStrokeWidth,outerStrokeColor,0,Paint.Join.MITER, shadowColor, shadowDx, shadowDy ,shadowRadius), 
							textpos, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			textpos += words[i].length() + 1;
		}
	}

	@Override
	public void setInternalColors(int color1, int color2) {
		internalColor1=color1;
		internalColor2=color2;
	}

	@Override
	public void setStrokeStyle(float f, int i) {
		outerStrokeWidth=f;
		outerStrokeColor=i;
	}

	/**
	 * Lets the view shrink the text down to half its current size, in steps of a tenth of that
	 * range and at least 1; unit 0 is pixels, the unit getTextSize returns. Size 40 gives a range
	 * of 20-40 with step 2. Size 15 gives 7-15, where 8*0.1 truncates to 0 and is raised to 1.
	 */
	@Override
	public void autoSizeText() {
		int max= (int)getTextView().getTextSize();
		int min= (int)getTextView().getTextSize()/2;

		int stepsize=(int)((max-min)*0.1);
		if (stepsize<1) stepsize=1;
		
		TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(getTextView(), min, max, stepsize, 0);
	}

	@Override
	public void setLinkListener(ValueConsumer<String> linkListener2) {
		linkListener=linkListener2;
	}

	@Override
	public void setLinkStyle(int color, boolean underline) {
		linkColor=color;
		underlineLinks=underline;
	}
	
	/**
	 * A gradient stroke span that also casts a shadow, both through the paint state it sets up and
	 * through an extra shadowed pass in draw.
	 */
	static class ShadowedGradientSpan extends GradientStrokeSpan {
		private int shadowColor;
		private float shadowRadius;
		private float shadowDx;
		private float shadowDy;
		
		ShadowedGradientSpan(
				int[] fillColors,
				float[] fillPositions,
				float strokeWidth,
                Integer strokeColor,
                float strokeMiter,
                Paint.Join strokeJoin,
				
                int shadowColor,
                float shadowDx,
                float shadowDy,
				float shadowRadius
			) {
			super(fillColors, fillPositions, strokeWidth, strokeColor, strokeMiter, strokeJoin);
			
			this.shadowColor=shadowColor;
			this.shadowRadius=shadowRadius;
			this.shadowDx=shadowDx;
			this.shadowDy=shadowDy;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		}
		
		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			
			
			// Drawing the shadow pass with a copy leaves the caller's paint untouched; super.draw
			// then paints the span's own text on top of this first pass.
			Paint shadowPaint=new Paint(paint);
			shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
			canvas.save();
			canvas.drawText(text, start, end, x, y, shadowPaint);
			canvas.restore();
			
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		}
	}
}
