/*
 * Forgot-password popup. addView sets localized texts for the title, the nickname and email fields
 * and the submit button, then builds a ValidationStore with a username rule and an email rule.
 * Pressing submit marks the form as submitted and validates both fields. If both pass, it starts
 * StateForgotPasswordTask with the field values and a localized landing-page URL. From then on,
 * each text change re-validates only the field that changed. Success shows an info box that tracks
 * completion and closes the popup; failure shows an error dialog built from the response status
 * code.
 */
package com.rennonex.app.mvc.components.nrgs_user_core.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.ControllerFacade;
import unnamed.DismissHelper;
import unnamed.EmailRule;
import unnamed.ErrorDialogs;
import unnamed.ExecutorHolder;
import unnamed.ForgotPasswordResponse;
import unnamed.IdGenerator;
import unnamed.InputPatternValidator;
import unnamed.LoginComponent;
import unnamed.MessageBoxService;
import unnamed.ResultCallback;
import unnamed.TextChangeListener;
import unnamed.ResultTask;
import unnamed.ScreenContext;
import unnamed.StringResolver;
import unnamed.TrackingEvent;
import unnamed.UsernameRule;
import unnamed.ValidationListener;
import unnamed.ValidationStore;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.ViewStateContainer;

public class StateForgotPassword extends StatePopupBase<LoginComponent, ScreenContext> implements ValidationListener, TextChangeListener {

	public static final String LABEL_DIALOG_TITLE_TEXT = "loc_forgot_password_title";

	public static final String INPUTFIELD_EMAIL_ERROR = "loc_forgot_email_error";

	public static final String BUTTON_SUBMIT_TEXT = "loc_submit";

	public static final String INPUTFIELD_NICKNAME_TEXT = "loc_nickname";

	public static final String INPUTFIELD_EMAIL_TEXT = "loc_email";

	public static final int LABEL_NICKNAME = IdGenerator.nextId();

	public static final int INPUTFIELD_NICKNAME = IdGenerator.nextId();

	public static final int LABEL_EMAIL = IdGenerator.nextId();

	public static final int INPUTFIELD_EMAIL = IdGenerator.nextId();

	public static final int BUTTON_SUBMIT = IdGenerator.nextId();

	public static final int LABEL_DIALOG_TITLE = IdGenerator.nextId();

	private ValidationStore validator;

	private UsernameRule nicknameValidator;

	private EmailRule emailValidator;

	/**
	 * Only the constructor sets this false and only a submit press sets it true, so deliver skips
	 * validation until the first submit.
	 */
	private boolean submitted;

	public StateForgotPassword(int id, int layoutId, ScreenContext context, boolean modal, LoginComponent component) {
		super(id, layoutId, context, modal, component);
		submitted = false;
	}

	@Override
	public void addView( ControllerFacade fc) {
		super.addView(fc);

		fc.setPageTitle(LABEL_DIALOG_TITLE, getString(LABEL_DIALOG_TITLE_TEXT));

		fc.setPageTitle(LABEL_NICKNAME, getString(INPUTFIELD_NICKNAME_TEXT));
		fc.setLabel(INPUTFIELD_NICKNAME, null);

		fc.setPageTitle(LABEL_EMAIL, getString(INPUTFIELD_EMAIL_TEXT));
		fc.setLabel(INPUTFIELD_EMAIL, null);
		fc.logMessage(BUTTON_SUBMIT, getString(BUTTON_SUBMIT_TEXT).toUpperCase(), "hint: send");

		fc.getRenderer().addListener(this);

		initValidators(fc);
	}

	private void initValidators(ControllerFacade fc) {
		InputPatternValidator patternValidator = new InputPatternValidator();

		ViewStateContainer<ScreenContext> viewState = getViewState();

		// create a validation store
		validator = new ValidationStore();
		// The state and, when it implements ValidationListener, the controller facade both receive
		// validation results; the state's own handlers just return true.
		validator.addListener(this);

		if ((fc instanceof ValidationListener)) {
			validator.addListener((ValidationListener)fc);
		}

		// create rules
		nicknameValidator = new UsernameRule(INPUTFIELD_NICKNAME, getViewState().getViewRoot(), patternValidator,
												getString("loc_error_username_length"),
												getString("loc_error_username_char"));
		// Both rules share one InputPatternValidator and read from the view root; the nickname
		// rule carries separate messages for length and characters.
		emailValidator = new EmailRule(INPUTFIELD_EMAIL, viewState.getViewRoot(), patternValidator, getString(INPUTFIELD_EMAIL_ERROR));

		// add rules for each input field to validation store
		validator.addRule(INPUTFIELD_NICKNAME, nicknameValidator);
		validator.addRule(INPUTFIELD_EMAIL, emailValidator);
	}

	@Override
	public void onValueChanged(int id) {
		// The base class sees every id before this method checks for submit or close.
		super.onValueChanged(id);

		if (BUTTON_SUBMIT == id) {

			submitted = true;

			// Both fields are validated before the check, so each rule gets evaluated even when
			// the other fails.
			validator.validate(INPUTFIELD_NICKNAME);
			validator.validate(INPUTFIELD_EMAIL);

			if (validator.isValid(INPUTFIELD_EMAIL) && validator.isValid(INPUTFIELD_NICKNAME)) {
				submitForm();
			} else {
				// No request is sent and the popup stays open; only the view is handed to
				// DismissHelper.
				DismissHelper.dismissIfPossible(getViewState().getView());
			}

		} else if (StatePopupBase.BUTTON_CLOSE == id) {
			// The close press is only tracked here, as "Cancelled"; nothing else in this method
			// reacts to it.
			getOwnerComponent().getSettings().track(TrackingEvent.Events.forgotPassword("Cancelled"));
		}
	}

	@Override
	public void deliver( int id, String data) {

		// After the first submit, only the edited field is re-validated and its rule is given the
		// new outcome; edits to the email field leave the nickname result alone.
		if (submitted) {
			if ((id == INPUTFIELD_NICKNAME)) {
				validator.validate(INPUTFIELD_NICKNAME);
				final boolean valid = validator.isValid(INPUTFIELD_NICKNAME);
				nicknameValidator.setOutcome(valid);
			} else if ((id == INPUTFIELD_EMAIL)) {
				validator.validate(INPUTFIELD_EMAIL);
				final boolean valid = validator.isValid(INPUTFIELD_EMAIL);
				emailValidator.setOutcome(valid);
			}
		}

	}

	@Override
	public void onResume2( int result, Object data) {
		super.onResume2(result, data);

		// Both inputs are emptied on every resume, so values from an earlier attempt do not
		// remain.
		getViewState().getViewRoot().publish(INPUTFIELD_NICKNAME, "");
		getViewState().getViewRoot().publish(INPUTFIELD_EMAIL, "");
	}


	@Override
	public boolean onFieldValid(int id, String result) {
		// This and the two callbacks below always return true and change no state.
		return true;
	}	
	
	@Override
	public boolean onFieldInvalid(int id) {
		return true;
	}	
	
	@Override
	public boolean onValidityChanged(boolean ok) {
		return true;
	}


    // -- HELPER

	private void submitForm() {
		// Values are read at submit time, after both rules passed.
		final String nickname = getViewState().getViewRoot().getFieldValue(INPUTFIELD_NICKNAME);
		final String email = getViewState().getViewRoot().getFieldValue(INPUTFIELD_EMAIL);
		final String landingPageUrl = getString("loc_app_landing_page_url_forgot_password");


        // The task is unwrapped, both handlers are attached on ExecutorHolder.customExecutor, and
        // start is called last.
        ResultTask.unwrap(new StateForgotPasswordTask(this, nickname, email, landingPageUrl))
        .setSuccessHandlerOn( ExecutorHolder.customExecutor, new ValueConsumer<ForgotPasswordResponse>() {
            @Override
            public void accept(ForgotPasswordResponse resp) {
                // A null success response shows nothing and leaves the popup open.
                if (resp != null) {
                    final String message = resp.getMessage();

                    // The callback ignores the option, so any result tracks "Finished" and closes
                    // the popup.
                    MessageBoxService.builder().setTitle(getString("loc_info"))
                                                       .setMessage(message)
                                                       .addButton(getString("loc_ok").toUpperCase(), -1)
                                                       .setCallback(new ResultCallback() {
                                                           @Override
                                                           public void onResult(int option) {
                                                               getOwnerComponent().getSettings().track(TrackingEvent.Events.forgotPassword("Finished"));
                                                               StateForgotPassword.this.close();
                                                           }
                                                       }).show();
                }
            }
        }).setErrorHandlerOn( ExecutorHolder.customExecutor, new ValueCallback() {
            @Override
            public void onValue(Object response, String error) {
                // Only a ForgotPasswordResponse produces a dialog; other error values, null
                // included, are ignored. The title is looked up by status code; the server message
                // wins, else the message is looked up by code and this class.
                if (response instanceof ForgotPasswordResponse) {
					ForgotPasswordResponse resp = (ForgotPasswordResponse) response;
                    final int code = resp.getStatusCode();
                    final StringResolver navigator = getOwnerComponent().getNavigator();
                    final String title = navigator.getString(code);
                    String message = resp.getMessage();
                    message = (message == null) ? navigator.getString(code, StateForgotPassword.class) : message;
                    ErrorDialogs.showError(title, message, getNotifier().getTimeline());
                }
            }
        }).start();

	}
}
