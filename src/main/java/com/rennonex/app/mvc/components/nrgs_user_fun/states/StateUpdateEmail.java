/*
 * Popup for changing the user's email. addView sets labels and builds a ValidationStore with an
 * email rule on the input. The update button validates, and if the field is valid it stores the
 * entered address in newEmail, marks a busy task and sends the change request with this state as
 * the response listener. onResult clears busy, then closes with true when handleUpdateResponse
 * accepts the response, and otherwise shows one error dialog.
 */
package com.rennonex.app.mvc.components.nrgs_user_fun.states;

import com.rennonex.app.core.network.NetworkCallContext;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import java.net.HttpURLConnection;

import unnamed.ControllerFacade;
import unnamed.DismissHelper;
import unnamed.ErrorDialogs;
import unnamed.ErrorsResponse;
import unnamed.EmailRule;
import unnamed.IdGenerator;
import unnamed.InputPatternValidator;
import unnamed.ResponseStatusListener;
import unnamed.ResponseStatus;
import unnamed.ScreenContext;
import unnamed.StringResolver;
import unnamed.TextChangeListener;
import unnamed.UserProfile;
import unnamed.UserFunController;
import unnamed.ValidationListener;
import unnamed.ValidationStore;

/**
 * State for updating user's email address.
 * Provides a popup interface for changing the user's email.
 * Includes email validation and sending the change request.
 */
public class StateUpdateEmail extends StatePopupBase<UserFunController, ScreenContext> implements ResponseStatusListener, TextChangeListener {

    public static final int LABEL_TITLE = IdGenerator.nextId();
    public static final int LABEL_EMAIL = IdGenerator.nextId();
    public static final int INPUTFIELD_EMAIL = IdGenerator.nextId();
    public static final int BUTTON_UPDATE = IdGenerator.nextId();
    private static final String LABEL_EMAIL_TEXT = "loc_update_email_new_email";

    /**
     * Per-instance busy key, set when the request is sent and cleared in onResult.
     */
    private final int pendingTag = IdGenerator.nextId();

    /**
     * Register data from the controller; it receives newEmail only after a successful response.
     */
    private UserProfile profile;
    /**
     * Captured at submit time, so edits made while the request runs do not change what gets
     * stored.
     */
    private String newEmail;
    /**
     * Live validation in deliver starts only after the first submit attempt, so no errors show
     * while the user is still typing.
     */
    private boolean submitted;
    /**
     * Set when handleUpdateResponse has already shown the server's message, so onResult doesn't
     * open a second dialog.
     */
    private boolean errorShown;
    private ValidationStore formValidator;

    public StateUpdateEmail(int stateId, int parentId, ScreenContext context, boolean historize, UserFunController component) {
        super(stateId, parentId, context, historize, component);
    }

    @Override
    public void addView(ControllerFacade controllerFacade) {
        super.addView(controllerFacade);
        this.profile = getComponent().getRegisterData();
        controllerFacade.setPageTitle(LABEL_TITLE, getString("loc_update_email_title"));
        controllerFacade.setPageTitle(LABEL_EMAIL, getString(LABEL_EMAIL_TEXT));
        controllerFacade.setLabel(INPUTFIELD_EMAIL, null);
        controllerFacade.logMessage(BUTTON_UPDATE, getString("loc_update_profile_buttons").toUpperCase(), null);
        controllerFacade.getRenderer().addListener(this);
        this.formValidator = new ValidationStore();
        // The facade only receives validation results if it implements ValidationListener.
        if (controllerFacade instanceof ValidationListener) {
            this.formValidator.addListener((ValidationListener) controllerFacade);
        }
        setupEmailValidation(controllerFacade);
    }

    private void setupEmailValidation(ControllerFacade controllerFacade) {
        InputPatternValidator emailValidator = new InputPatternValidator();
        // The rule reads the input from the view state's fields and carries the localized
        // invalid-email text.
        this.formValidator.addRule(INPUTFIELD_EMAIL, new EmailRule(INPUTFIELD_EMAIL, getViewState().getFields(), emailValidator, getString("loc_register_error_invalid_email")));
    }

    @Override
    public void onResume2(int id, Object transfer) {
        super.onResume2(id, transfer);
    }

    @Override
    public void onValueChanged(int inputValue) {
        if (inputValue == BUTTON_UPDATE) {
            this.submitted = true;
            // Every rule is checked before the email field's own validity gates the request; an
            // invalid address sends nothing.
            this.formValidator.validateAll();
            DismissHelper.dismissIfPossible(getView().getFacade());

            if (this.formValidator.isValid(INPUTFIELD_EMAIL)) {
                this.newEmail = getViewState().getFields().getFieldValue(INPUTFIELD_EMAIL);
                setBusyFor(Integer.valueOf(this.pendingTag), true);
                String landingPageUrlLocalized = getString("loc_app_landing_page_url_changeemail");
                getComponent().getServerApi().setChangeEmail(this.newEmail, landingPageUrlLocalized, this, null);
            }
        } else if (inputValue == BUTTON_CLOSE) {
            DismissHelper.dismissIfPossible(getView().getFacade());
        }
        // super runs after both branches, including after the request is sent.
        super.onValueChanged(inputValue);
    }

    @Override
    public void deliver(int fieldId, String value) {
        if (this.submitted) {
            this.formValidator.validate(fieldId);
        }
    }

    private void showResultMessage(ResponseStatus status, String message) {
        StringResolver strings = getComponent().getErrorMessages();
        // The heading comes from the status code; the body is the given message or, if null, the
        // code's text for this class.
        ErrorDialogs.showError(strings.getString(status.getStatusCode()), message != null ? message : strings.getString(status.getStatusCode(), getClass()), getNotifier().getTimeline());
    }

    @Override
    public void onResult(ResponseStatus status) {
        setBusyFor(Integer.valueOf(this.pendingTag), false);
        this.errorShown = false;

        // Connection errors get the generic dialog and skip handleUpdateResponse, so the profile
        // is left unchanged.
        if (status.getStatusCode() == NetworkCallContext.CONNECTION_ERROR) {
            showResultMessage(status, null);
        } else if (handleUpdateResponse(status)) {
            closeWithResult(Boolean.valueOf(true));
        } else if (!this.errorShown) {
            showResultMessage(status, null);
        }
    }

    /**
     * Processes the email update response.
     * Updates the local profile if successful.
     *
     * @param status response of the email change request
     * @return true if update was successful
     */
    private boolean handleUpdateResponse(ResponseStatus status) {
        // Only an ErrorsResponse with HTTP 200 counts as success, and the code is checked before
        // any message, so status 200 with messages still succeeds. A non-200 with a message shows
        // that message here and sets errorShown. Any other case returns false, which leads to the
        // generic dialog.
        if (status instanceof ErrorsResponse) {
            int code = status.getStatusCode();
            String errorMessage = ((ErrorsResponse)status).checkValues();
            if (code == HttpURLConnection.HTTP_OK) {
                this.profile.setEmail(this.newEmail);
                return true;
            } else if (errorMessage != null) {
                showResultMessage(status, errorMessage);
                this.errorShown = true;
                return false;
            }
        }
        return false;
    }
}
