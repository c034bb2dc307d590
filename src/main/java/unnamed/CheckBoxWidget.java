/*
 * Turns a checkbox into an image widget whose check state switches between two named images. The
 * images sit left or right of the text, or serve as the background, and the platform check mark is
 * replaced by an empty drawable. Clicks, text, font and alignment go straight to the checkbox.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import resources.R;

public class CheckBoxWidget extends ViewWidget implements ImageWidget {

	CheckBoxWidget(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.checkbox_widget,
				null
			));
		
		setHorizontalAlignment(1);
		setVerticalAlignment(32);
		// Docks the state images left of the text from the start; setImages can be called again
		// later with real names.
		setImages(null, null, 1);
		setSpacing(0);
	}
	
	public CheckBox getCheckBox() {
		return (CheckBox)view;
	}

	/**
	 * The checked entry is added first because a state list picks the first match and the empty
	 * set matches every state. If a lookup throws NotFoundException, the entries already added
	 * stay and the rest are skipped, so the list may be empty or hold only the checked image. An
	 * icondock of 1 docks left, 2 docks right, and any other value uses the list as the
	 * background.
	 */
	@Override
	public void setImages(String normal, String active, int icondock) {
		StateListDrawable states = new StateListDrawable();
		Resources resources=getCheckBox().getContext().getResources();
		try {
			states.addState(new int[] { android.R.attr.state_checked }, resources.getDrawable(ViewWidgetFactory.getDrawableId(active)));
			states.addState(new int[] { }, resources.getDrawable(ViewWidgetFactory.getDrawableId(normal)));
		} catch (Resources.NotFoundException e) {
		}
		
		if (icondock==1) {
			getCheckBox().setCompoundDrawablesWithIntrinsicBounds(states, null, null, null);
		} else if (icondock==2) {
			getCheckBox().setCompoundDrawablesWithIntrinsicBounds(null, null, states, null);
		} else {
			getCheckBox().setBackground(states);
		}
		
		// An empty state list hides the default check mark, so only the images above show the
		// state.
		getCheckBox().setButtonDrawable(new StateListDrawable());
	}

	@Override
	public void setOnClick(final Runnable r) {
		getCheckBox().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				r.run();
			}
		});
		
	}

	@Override
	public void setSpacing(double padding) {
		getCheckBox().setCompoundDrawablePadding((int)padding);
	}

	@Override
	public void setFont(String fontName, double fontSize) {
		FontLoader.load(getCheckBox().getContext(), getCheckBox(), ViewWidgetFactory.resolveFont(fontName));
		getCheckBox().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fontSize);
	}

	@Override
	public void setText(String text) {
		getCheckBox().setText(text);
	}
	
	@Override
	public String getText() {
		return getCheckBox().getText().toString();
	}

	@Override
	public void setTextColor(int color) {
		getCheckBox().setTextColor(color);
	
	}

	@Override
	public void setChecked(boolean checked) {
		getCheckBox().setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return getCheckBox().isChecked();
	}

	/**
	 * For this widget, selection is the checked state.
	 */
	@Override
	public void setSelected(boolean selected) {
		setChecked(selected);
	}

	@Override
	public void setClickable2(boolean clickable) {
		getCheckBox().setClickable(clickable);
	}

	@Override
	public void setHorizontalAlignment(int alignment) {
		ViewHelper.setHorizontalGravity(getCheckBox(), toGravity(alignment));
	}

	@Override
	public void setVerticalAlignment(int alignment) {
		ViewHelper.setVerticalGravity(getCheckBox(), toGravity(alignment));
	}

	@Override
	public void dispose() {
		getCheckBox().setOnClickListener(null);
		super.dispose();
	}
}
