/*
 * Routes validation callbacks from a framed content view either to its current item or to an
 * EditText in its own view. Each field callback first asks getItem(), cast to ValidationListener;
 * if that returns true the view is left alone. Both field callbacks then return true whether or
 * not a matching EditText was found. onValidityChanged has no fallback and returns whatever the
 * item returns, or false.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * Passes field errors to the content first; if the content does not handle them,
 * the error is shown on the {@link EditText} tagged with the field id.
 */
public class FieldErrorPresenter extends EmptyFrameContentView implements ValidationListener {

	public FieldErrorPresenter(final ActivityProvider activityProvider, final StateBase currentState) {
		super(activityProvider, currentState);
	}

	@Override
	public boolean onValidityChanged(final boolean longPress) {
		// The && short-circuit means the cast only runs when the item really is a
		// ValidationListener, and a non-listener item yields false.
		return getItem() instanceof ValidationListener && ((ValidationListener) getItem()).onValidityChanged(longPress);
	}

	@Override
	public boolean onFieldInvalid(final int fieldTag) {

		if (getItem() instanceof ValidationListener && ((ValidationListener) getItem()).onFieldInvalid(fieldTag)) {
			return true;
		}
		// findViewWithTag matches by equals on the tag, so the int is boxed to an Integer and only
		// a view tagged with that Integer value is found.
		final View viewWithTag = getView().findViewWithTag(fieldTag);

		if (viewWithTag instanceof EditText) {
			EditText editText = (EditText) viewWithTag;
			// Passing null removes any error shown on the field. A missing view or one that is not
			// an EditText is skipped, and true is still returned.
			editText.setError(null);
		}
		return true;
	}

	@Override
	public boolean onFieldValid(final int fieldTag, final String errorMessage) {

		if (getItem() instanceof ValidationListener && ((ValidationListener) getItem()).onFieldValid(fieldTag, errorMessage)) {
			return true;
		}

		final View viewWithTag = getView().findViewWithTag(fieldTag);

		if (viewWithTag instanceof EditText) {
			EditText editText = (EditText) viewWithTag;
			// The view is made focusable before requestFocus, which has no effect on a view that
			// cannot take focus; the error is set in between.
			editText.setFocusable(true);
			editText.setError(errorMessage);
			editText.requestFocus();
		}
		return true;
	}

}
