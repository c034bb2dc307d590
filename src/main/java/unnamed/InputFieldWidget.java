/*
 * Wraps an inflated EditText and maps the widget interface's settings (input type, return key,
 * style codes, focus chain, alignment, font) onto its Android APIs; every method reaches the field
 * through getEditText, which casts the wrapped view.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import resources.R;

/**
 * Single-line text input field widget.
 */
public class InputFieldWidget extends ViewWidget implements TextFieldWidget {
	private static final int DefaultInputOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;

	/**
	 * Constructor.
	 *
	 * @param context Context.
	 */
	InputFieldWidget(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.inputfield_widget, null));

		getEditText().setIncludeFontPadding(false);
		getEditText().setMaxLines(1);
		// Fullscreen extract mode is turned off by default. setReturnKey re-adds this flag
		// because setImeOptions replaces all options.
		getEditText().setImeOptions(DefaultInputOptions);
		setInputType(TextFieldWidget.InputType.TEXT);
	}

	public EditText getEditText() {
		// The inflated layout's root must be an EditText, otherwise this cast fails on first use,
		// which is already in the constructor.
		return (EditText) view;
	}

	@Override
	public void setFont(String fontName, double size) {
		FontLoader.applyFont(getEditText().getContext(), getEditText(), ViewWidgetFactory.resolveFont(fontName));
		// The size is applied in raw pixels, not scaled units, so callers pass an
		// already-converted value.
		getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
	}

	@Override
	public void setInputType(TextFieldWidget.InputType inputType) {
		// Every mapping below replaces this value, except TEXT, which keeps only the
		// text class and the no-suggestions flag.
		int type = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		switch (inputType) {
			case EMAIL:
				// EMAIL keeps the default's no-suggestions flag and adds the email variation;
				// PASSWORD drops that flag; NUMBER uses the number class alone.
				type = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			case PASSWORD:
				type = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
				break;
			case TEXT:
				break;
			case NUMBER:
				type = android.text.InputType.TYPE_CLASS_NUMBER;
				break;
		}
		getEditText().setInputType(type);
	}

	@Override
	public void setTextColor(int color) {
		getEditText().setTextColor(color);
	}

	@Override
	public void setHint(String hint) {
		getEditText().setHint(hint);
	}

	@Override
	public void setText(String text) {
		getEditText().setText(text);
	}

	@Override
	public void clear() {
		getEditText().setText("");
	}

	@Override
	public void setStyle(int state) {
		// Code 1 removes the background (resource 0), code 2 applies the state-list background;
		// any other code leaves the current background as it is.
		switch (state) {
			case 1:
				getEditText().setBackgroundResource(0);
				break;

			case 2:
				getEditText().setBackgroundResource(R.drawable.input_field_background_states);
				break;

			default:
				// nothing
				break;
		}
	}

	@Override
	public void setReturnKey(TextFieldWidget.ReturnKey key) {
		// Keys other than NEXT and DONE leave the IME options untouched, so the previously set
		// return key stays.
		if (key == TextFieldWidget.ReturnKey.NEXT) {
			getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT | DefaultInputOptions);

		} else if (key == TextFieldWidget.ReturnKey.DONE) {
			getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE | DefaultInputOptions);
		}
	}

	@Override
	public void setNextField(Widget nextWidget) {
		View nextView = (View) nextWidget.getView();
		// Forward focus is addressed by view id, so a next view without one gets a generated id
		// first; an existing id is kept.
		if (nextView.getId() == View.NO_ID) {
			nextView.setId(View.generateViewId());
		}
		getEditText().setNextFocusForwardId(nextView.getId());
	}

	@Override
	public void requestFocus() {
		getEditText().requestFocus();
	}

	@Override
	public void setHorizontalAlignment(int alignment) {
		ViewHelper.setHorizontalGravity(getEditText(), toGravity(alignment));
	}

	@Override
	public void setVerticalAlignment(int alignment) {
		ViewHelper.setVerticalGravity(getEditText(), toGravity(alignment));
	}
}
