/*
 * Runs the change-password popup: an old-password field, a new-password field and a change button,
 * checked by a ValidationStore and sent to the server through AccountLoginHelper. addView must run
 * first, because it builds the validation rules that every later callback uses. Pressing the
 * button sets the submitted flag, checks all fields and, if both are valid, starts the change
 * task. After the first press, each text change is checked again through deliver. The popup closes
 * with a true result on success and shows an error dialog on failure.
 */
package com.rennonex.app.mvc.components.nrgs_user_fun.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AccountLoginHelper;
import unnamed.ConstantRule;
import unnamed.ControllerFacade;
import unnamed.DismissHelper;
import unnamed.ErrorDialogs;
import unnamed.FieldProvider;
import unnamed.IdGenerator;
import unnamed.InputPatternValidator;
import unnamed.LobbyNavigator;
import unnamed.PasswordRule;
import unnamed.RegexRule;
import unnamed.ResponseStatus;
import unnamed.TextChangeListener;
import unnamed.ScreenContext;
import unnamed.StringResolver;
import unnamed.UserFunController;
import unnamed.ValidationListener;
import unnamed.ValidationStore;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.VipMessageBoxState;

public class StateUpdatePassword extends StatePopupBase<UserFunController, ScreenContext> implements TextChangeListener {

    /**
     * View keys for this popup's widgets. Each is drawn from IdGenerator.nextId() when the class
     * loads.
     */
    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int INPUTFIELD_NEW_PW = IdGenerator.nextId();
    public static final int INPUTFIELD_PASSWORD = IdGenerator.nextId();
    public static final int BUTTON_CHANGE = IdGenerator.nextId();

    public static final int LABEL_PASSWORD = IdGenerator.nextId();
    public static final int LABEL_NEW_PW = IdGenerator.nextId();
    /**
     * Key passed to setBusyFor, so the busy state of the password-change task can be turned on and
     * off by the same id.
     */
    private static final int CHANGE_PASSWORD_TASK = IdGenerator.nextId();

    /**
     * Built in setupValidation, which addView calls, so every method that reads it depends on
     * addView having run first.
     */
    private ValidationStore validationStore;

    private RegexRule passwordRule;
    private ConstantRule identicalRule;


    /**
     * False until the change button is first pressed. Before that, deliver ignores typing, so no
     * errors show while the user fills the fields for the first time.
     */
    private boolean submitted;
    private PasswordRule newPasswordRule;

    public StateUpdatePassword(final int id, final int parentId, final ScreenContext view,
            final boolean closeOnBack, final UserFunController controller) {
        super(id, parentId, view, closeOnBack, controller);
    }

    @Override
    public void addView(final ControllerFacade model) {
        super.addView(model);
        model.setPageTitle(LABEL_TITLE, getString("loc_update_password_title").toUpperCase());
        model.setPageTitle(LABEL_PASSWORD, getString("loc_enter_old_password"));
        model.setPageTitle(LABEL_NEW_PW, getString("loc_enter_new_password"));
        model.setLabel(INPUTFIELD_PASSWORD, null);
        model.setLabel(INPUTFIELD_NEW_PW, null);
        model.logMessage(BUTTON_CHANGE, getString("loc_update_profile_buttons").toUpperCase(), null);

        // Registers this state as the text listener, so each edit reaches deliver.
        model.getRenderer().addInputListener(this);

        setupValidation(model);
    }


    /**
     * The new-password field gets two rules: PasswordRule checks the text through
     * InputPatternValidator, and identicalRule holds an outcome that the caller sets. The
     * old-password field only has to be non-empty (".+").
     */
    private void setupValidation( ControllerFacade model ) {
       final InputPatternValidator validator = new InputPatternValidator();
        validationStore = new ValidationStore();

        final FieldProvider viewRoot = getViewState().getViewRoot();
        passwordRule = new RegexRule(INPUTFIELD_PASSWORD, viewRoot, ".+",getString("loc_password_cannot_be_null") );
        newPasswordRule = new PasswordRule(INPUTFIELD_NEW_PW, viewRoot, validator, getString("loc_register_error_invalid_password") );
        // This rule does not read the field. Its state is pushed in through setOutcome.
        identicalRule = new ConstantRule(INPUTFIELD_NEW_PW, false, getString("loc_passwords_cannot_be_identical") );

        validationStore.addRule( INPUTFIELD_PASSWORD, passwordRule);
        validationStore.addRule( INPUTFIELD_NEW_PW, newPasswordRule);
        validationStore.addRule( INPUTFIELD_NEW_PW, identicalRule);
        // The store reports results to the model only when the model implements
        // ValidationListener; otherwise rules are evaluated with no listener set.
        if ( model instanceof ValidationListener ) {
            validationStore.setValidationListener( (ValidationListener)(model) );
        }
    }

    /**
     * Recomputes identicalRule's outcome and then validates every field. Example: old "abc" and
     * new "abc" pass both length checks and are equal, so the outcome is false. Old "ab" fails the
     * length check, so the outcome is true whatever the new text is.
     */
    private void updateChangeButton() {
        FieldProvider fields = getViewState().getViewRoot();

        // The old password needs at least 3 characters and the new one at least 1; a null text
        // counts as failing.
        boolean enabled = (fields.getText(INPUTFIELD_PASSWORD) != null &&
                           fields.getText(INPUTFIELD_PASSWORD).length() > 2) &&
                          (fields.getText(INPUTFIELD_NEW_PW) != null &&
                           fields.getText(INPUTFIELD_NEW_PW).length() > 0);

        // the new password must differ from the old one
        boolean invalidCombination = !enabled || !fields.getText(INPUTFIELD_NEW_PW).equals(fields.getText(INPUTFIELD_PASSWORD));

        identicalRule.setOutcome(invalidCombination);
        validationStore.setFieldState(INPUTFIELD_NEW_PW, identicalRule.evaluate() );

        // Runs after the pushed outcome, so validateAll sees the new state of identicalRule.
        validationStore.validateAll();
    }

    @Override
    public void onResume2(int key, Object child) {
        super.onResume2(key,child);
        // When this popup resumes from the message-box state, both fields are cleared and the
        // validation state is reset.
        if ( key == VipMessageBoxState.StateIds.MESSAGE_BOX ) {
            FieldProvider viewRoot = getViewState().getViewRoot();
            viewRoot.setText(INPUTFIELD_PASSWORD, "");
            viewRoot.setText(INPUTFIELD_NEW_PW, "");
            validationStore.reset();
        }
    }

    @Override
    public void onValueChanged(final int key) {
        if (key == BUTTON_CHANGE) {
            // Set before validating, so that from now on deliver checks fields as they change.
            submitted = true;
            updateChangeButton();
            DismissHelper.dismissIfPossible(getViewState().getView());
            // Reads the results that updateChangeButton just produced; if either field is invalid,
            // nothing is sent.
            if ( validationStore.isValid(INPUTFIELD_PASSWORD)
                    && validationStore.isValid(INPUTFIELD_NEW_PW) ) {
                submitPasswordChange();
            }
        } else if (key == BUTTON_CLOSE) {
           DismissHelper.dismissIfPossible(getViewState().getView());
        }

        super.onValueChanged(key);
    }

    /**
     * Sets the busy flag, then starts the login-and-change task with the old password, the new
     * password and the register data. Success closes with true, an error goes to showFailure, and
     * the finalizer clears the busy flag.
     */
    private void submitPasswordChange() {
        FieldProvider fieldProvider = getViewState().getViewRoot();
        final String password = fieldProvider.getText(INPUTFIELD_PASSWORD);
        final String newPW = fieldProvider.getText(INPUTFIELD_NEW_PW);
		// If either text is null, no task starts and busy is never set.
		if ((newPW != null) && (password != null)) {
            setBusyFor(CHANGE_PASSWORD_TASK, true);
            final LobbyNavigator lobbyModel = (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY);
            AccountLoginHelper.fullLogin(lobbyModel.getModel(), password, newPW, openChallengesComplete().getRegisterData())
                    .setSuccessHandler(new ValueConsumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            closeWithResult(true);
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override public void onValue( Object value, String message ) {
                            showFailure(value, message);
                        }
                    })
                    .setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            setBusyFor(CHANGE_PASSWORD_TASK, false);
                        }
                    })
                    .start();
        }
    }

    /**
     * Does nothing before the first submit. For the new-password key it repeats
     * updateChangeButton's outcome calculation but validates only the edited field. An edit to the
     * old password does not refresh identicalRule.
     */
    @Override
    public void deliver(final int key, final String value) {
        if ( submitted ) {
            if (key == INPUTFIELD_NEW_PW) {
                FieldProvider fields = getViewState().getViewRoot();

                boolean enabled = (fields.getText(INPUTFIELD_PASSWORD) != null &&
                        fields.getText(INPUTFIELD_PASSWORD).length() > 2) &&
                        (fields.getText(INPUTFIELD_NEW_PW) != null &&
                                fields.getText(INPUTFIELD_NEW_PW).length() > 0);

                boolean invalidCombination = !enabled || !fields.getText(INPUTFIELD_NEW_PW).equals(fields.getText(INPUTFIELD_PASSWORD));

                identicalRule.setOutcome(invalidCombination);
                validationStore.setFieldState(INPUTFIELD_NEW_PW, identicalRule.evaluate() );
            }
            validationStore.validate(key);
        }
    }


    /**
     * The title is resolved from the status code only when value is a ResponseStatus. The text
     * prefers the given message, then the code resolved with this class. When value is not a
     * ResponseStatus and message is null, both are null.
     */
    private void showFailure( Object value, String message ) {
        final StringResolver stringResolver = openChallengesComplete().getErrorMessages();
        final ResponseStatus status = value instanceof ResponseStatus ? ((ResponseStatus)value) : null;

        final String title = status != null
                ? stringResolver.getString(status.getStatusCode())
                : null;
        final String text = message != null ? message : status != null
                ?  stringResolver.getString(status.getStatusCode(), getClass())
                : null;

        ErrorDialogs.showError(title, text, getNotifier().getTimeline());
    }

}
