/*
 * Wraps a platform button as a widget. The constructor turns off caps, font padding, background
 * and padding, so later calls decide the look. Titles are shown plain or gradient-stroked
 * according to the effect set by setTextEffect, which must come before setTitle. Backgrounds come
 * from resource ids, from name-based nine-patch drawables, or from a style id, and each of these
 * also sets the widget size from the drawable or the style.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import resources.R;

public class ButtonWidget extends ViewWidget implements ButtonApi {

	/**
	 * A value of 0 shows titles as plain text and 1 as a stroked gradient span; with any other
	 * value setTitle leaves the text unchanged.
	 */
	private int stateMode=0;

	ButtonWidget(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.button_widget, null));
		
		getButton().setAllCaps(false);
		getButton().setIncludeFontPadding(false);
		getButton().setBackgroundColor(0);
		getButton().setPadding(0, 0, 0, 0);
	}
	
	public Button getButton() {
		return (Button)view;
	}

	@Override
	public void setFont(String name, double size) {
		
		FontLoader.load(getButton().getContext(), getButton(), ViewWidgetFactory.resolveFont(name));
		getButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)size);
	}

	@Override
	public void setTitle(String text) {
		if (stateMode==0) {
			getButton().setText(text);
		} else if (stateMode==1 && text!=null && text.length()>0) {
			getButton().setAllCaps(false);
			
			// Spaces pad the title, and the span covers only the inner text, from 1 to length-1:
			// "OK" becomes " OK " with the span over 1 to 3. A null or empty title in this mode
			// changes nothing.
			text=" "+text+" ";
			Spannable spannable=Spannable.Factory.getInstance().newSpannable(text);
			spannable.setSpan(new GradientStrokeSpan(new int[]{-5570561,-11820801},null,2,-16242123,0,Paint.Join.MITER), 
						1, text.length()-1, 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE					);
			getButton().setText(spannable,TextView.BufferType.SPANNABLE);
		}
	}

	@Override
	public void setEnabled(boolean b) {
		getButton().setEnabled(b);
	}

	@Override
	public void setHorizontalAlignment(int alignment) {
		ViewHelper.setHorizontalGravity(getButton(), toGravity(alignment));
	}

	@Override
	public void setVerticalAlignment(int alignment) {
		ViewHelper.setVerticalGravity(getButton(), toGravity(alignment));
	}

	@Override
	public void setMinWidth(double width) {
		getButton().setMinWidth((int) width);
	}

	@Override
	public void setAutoSizeMode(int mode) {
		androidx.core.widget.TextViewCompat.setAutoSizeTextTypeWithDefaults(getButton(), mode);
	}

	@Override
	public void setTextEffect(int effect) {
		stateMode = effect;
	}

	@Override
	public void setTextStyle(int style) {
		// Underline is only ever added here; a style without the flag does not remove an earlier
		// underline.
		if ((style & TEXTSTYLE_UNDERLINED) != 0) getButton().setPaintFlags(getButton().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void setTitleSize(String title, double fontSize) {
		setTitle(title);
		getButton().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
	}

	/**
	 * Does nothing unless the normal id is positive. When a pressed or disabled id is also given,
	 * a StateListDrawable is built; it picks the first entry that matches, so the empty state set,
	 * which matches every state, goes last as the fallback. The widget then takes the drawable's
	 * intrinsic size.
	 */
	private void setBackgroundResources(int backgroundResId, int backgroundActiveResId, int backgroundInactiveResId) {
		if (backgroundResId>0) {
			Resources resources=getButton().getResources();  
			Drawable d;
			if (backgroundActiveResId>0 || backgroundInactiveResId>0) {
				d = new StateListDrawable();
				if (backgroundActiveResId>0) {
					((StateListDrawable)d).addState(
							new int[] { android.R.attr.state_pressed },
						    resources.getDrawable(backgroundActiveResId)
						);
				}
				if (backgroundInactiveResId>0) {
					((StateListDrawable)d).addState(
						new int[] { -android.R.attr.state_enabled },
					    resources.getDrawable(backgroundInactiveResId)
				    );
				}
				((StateListDrawable)d).addState(new int[] { }, resources.getDrawable(backgroundResId));
			} else {
				d=resources.getDrawable(backgroundResId);
			}

			getButton().setBackgroundDrawable(d);
			setWidthValue(d.getIntrinsicWidth());
			setHeightValue(d.getIntrinsicHeight());
		}
	}

	
	/**
	 * Builds the normal, pressed and disabled drawables from the name plus a suffix; since none of
	 * them is null, setBackgroundStates always builds a state list here.
	 */
	private void setBackgroundFromName(String name) {
		Context context=getButton().getContext(); 
		String normal=name+"_normal";
		String active=name+"_pressed";
		String inactive=name+"_disabled";
		
		setBackgroundStates(
				new NinePatchBarDrawable(context, normal),
				new NinePatchBarDrawable(context, active),
				new NinePatchBarDrawable(context, inactive)
		);
	}
	
	/**
	 * Uses the same state order and sizing as setBackgroundResources, but for drawables that are
	 * already built; a null normal drawable leaves the background alone.
	 */
	private void setBackgroundStates(Drawable normal, Drawable active, Drawable inactive) {
		if (normal!=null) {
			Resources resources=getButton().getResources(); 
			
			Drawable d=normal; 
			
			if (active!=null || inactive!=null) {
				d = new StateListDrawable();
				if (active!=null) {
					((StateListDrawable)d).addState(
							new int[] { android.R.attr.state_pressed },
							active
						);
				}
				if (inactive!=null) {
					((StateListDrawable)d).addState(
						new int[] { -android.R.attr.state_enabled },
						inactive
				    );
				}
				((StateListDrawable)d).addState(new int[] { }, normal);
			} 

			
			getButton().setBackgroundDrawable(d);
			setWidthValue(d.getIntrinsicWidth());
			setHeightValue(d.getIntrinsicHeight());
		}
	}

	/**
	 * The CellStyles size is applied after the switch, so it overrides any intrinsic size a
	 * background call just set; style ids without a case change only the size.
	 */
	@Override
	public void setStyle(int styleid) {
		Resources resources=getButton().getResources();

		switch (styleid) {
			case 10:
				setBackgroundResources(R.drawable.btn_dropdown,0,0);
				break;
			case 3:
				getButton().setBackgroundResource(0);
				break;
			case 4:
				setBackgroundResources(R.drawable.black_button,0,0);
				break;
			case 5:
				setBackgroundResources(R.drawable.orange_button_small,0,0);
				break;
			case 7:
				setBackgroundFromName("button_red");
				break;
			case 9:
			case 12:
				setBackgroundFromName("button_blue");
				break;
			case 8:
			case 11:
				setBackgroundFromName("button_green");
				break;
		}
		setWidth(CellStyles.sizeFor(styleid));
		setHeightValue(CellStyles.sizeFor(styleid));
	}

	@Override
	public void setTextColor(int color) {
		getButton().setTextColor(color);
	}

	@Override
	public void setImages(String backgroundStateNormal,
			String backgroundStateActive, String backgroundStateInactive) {

    	// Each name is turned into a drawable id; the background changes only when the normal id
    	// is positive.
    	setBackgroundResources(
    			ViewWidgetFactory.getDrawableId(backgroundStateNormal),
    			ViewWidgetFactory.getDrawableId(backgroundStateActive),
    			ViewWidgetFactory.getDrawableId(backgroundStateInactive)
		);
	}

	@Override
	public void setOnClick(final Runnable r) {
		getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				r.run();
			}
		});
	}

	@Override
	public void setMaxLines(int imageid) {
		ViewHelper.setMaxLinesCompat(getButton(), imageid);
	}

	/**
	 * Listeners are cleared before the base dispose, so the button no longer runs its callbacks.
	 */
	@Override
	public void dispose() {
		getButton().setOnClickListener(null);
		getButton().setOnTouchListener(null);
		super.dispose();
	}
}
