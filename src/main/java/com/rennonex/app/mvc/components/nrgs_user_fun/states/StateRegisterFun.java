/*
 * Runs a five-step registration popup: email, username, password, security question and marketing
 * consent. prepare builds one child component per step plus a page indicator with one page per
 * RegisterStep, and it must run before onEnter because showStep drives that indicator. Each
 * StepChangedEvent shows the step after the completed one, while the consent step instead submits
 * a chained register-then-autologin task. Success updates the user profile, notifies the listener
 * passed in on entry and closes. Failures either return to the pending step or send the user to
 * the login state.
 */
package com.rennonex.app.mvc.components.nrgs_user_fun.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Locale;

import unnamed.AbortableEventListener;
import unnamed.AccountLoginHelper;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.ControllerFacade;
import unnamed.RegisterResponse;
import unnamed.DismissHelper;
import unnamed.ErrorDialogs;
import unnamed.EurRequestFactory;
import unnamed.UpgradeResponse;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.PasswordRegisterComponent;
import unnamed.ProfilingConsentComponent;
import unnamed.RegisterEmailView;
import unnamed.RegisterPageIndicator;
import unnamed.ResponseStatus;
import unnamed.ResultCallback;
import unnamed.ResultTask;
import unnamed.ScreenContext;
import unnamed.SecurityQuestionComponent;
import unnamed.StringResolver;
import unnamed.TextChangeListener;
import unnamed.TrackingEvent;
import unnamed.UserComponent;
import unnamed.UserProfile;
import unnamed.UserFunController;
import unnamed.UsernameRegisterComponent;
import unnamed.ValidationListener;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.StateMessage;
import unnamed.AppMvcController;

/**
 * State for user registration flow.
 * Manages the multi-step registration process including email, username, password, and security question.
 * Handles form validation, progress tracking, and submission of the registration.
 */
public class StateRegisterFun extends StatePopupBase<UserFunController, AppMvcController> implements AbortableEventListener, ValidationListener, TextChangeListener {

    /**
     * Busy-task keys; setBusyFor marks TASK_REGISTER for the duration of a submission.
     */
    private static final String TASK_GDPR = "gdpr";
    private static final String TASK_REGISTER = "register";

    public static final int LABEL_BONUS = IdGenerator.nextId();

    /**
     * Event sent when a registration step is completed.
     */
    public static class StepChangedEvent extends StateMessage {
        /**
         * The step that was just finished; onEvent shows the one after it, or submits when it is
         * MarketingConsent.
         */
        public final RegisterStep step;

        public StepChangedEvent(RegisterStep step) {
            this.step = step;
        }
    }

    /**
     * Declaration order is behavior: the ordinal gives the indicator page and ordinal + 1 the next
     * step. MarketingConsent must stay last because onEvent submits there instead of indexing past
     * the end.
     */
    public enum RegisterStep {
        Email,
        Username,
        Password,
        SecurityQuestion,
        MarketingConsent,
    }

    private RegisterPageIndicator pageIndicator;
    private RegisterEmailView emailField;
    private UsernameRegisterComponent usernameField;
    private PasswordRegisterComponent passwordField;
    private SecurityQuestionComponent securityQuestionField;
    private ProfilingConsentComponent marketingConsentField;

    /**
     * Listener taken from the entry data. It is told when registration completes and is handed to
     * the login state after an error popup.
     */
    private AbortableEventListener resultListener;
    /**
     * Assigned only on a fresh entry, always to Email, so a retry popup sends the user back to the
     * first step.
     */
    private RegisterStep pendingStep;
    /**
     * The last step shown, read by showExitMessage to label the cancellation event.
     */
    private RegisterStep currentStep;

    /**
     * Wraps a listener so it can be passed as entry data; onEnter unwraps it and also accepts a
     * bare AbortableEventListener.
     */
    public static class ListenerHolder {

        AbortableEventListener listener;

        public ListenerHolder(AbortableEventListener pendingListener) {
            listener = pendingListener;
        }
    }

    public StateRegisterFun(int id, int parentId, AppMvcController context, boolean modal, UserFunController controller) {
        super(id, parentId, context, modal, controller);
    }

    @Override
    public void prepare() {
        super.prepare();
        // The page count is the number of steps, five.
        this.pageIndicator = new RegisterPageIndicator(this, UserFunController.RegisterViewIds.REGISTER_PAGE_INDICATOR, RegisterStep.values().length);
        this.addChild(pageIndicator);

        this.emailField = new RegisterEmailView(this, UserFunController.RegisterViewIds.REGISTER_EMAIL, getComponent());
        this.addChild(emailField);

        this.usernameField = new UsernameRegisterComponent(this, UserFunController.RegisterViewIds.REGISTER_USERNAME, getComponent());
        this.addChild(usernameField);

        this.passwordField = new PasswordRegisterComponent(this, UserFunController.RegisterViewIds.REGISTER_PASSWORD, getComponent());
        this.addChild(passwordField);

        this.securityQuestionField = new SecurityQuestionComponent(this, UserFunController.RegisterViewIds.REGISTER_SECURITY_QUESTION, getComponent());
        this.addChild(securityQuestionField);

        this.marketingConsentField = new ProfilingConsentComponent(this, UserFunController.RegisterViewIds.REGISTER_MARKETING_CONSENT, getComponent());
        this.addChild(marketingConsentField);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);

        // Each step view starts with a null page title.
        clearEmail(view);
        clearUsername(view);
        clearPassword(view);
        clearSecurityQuestion(view);
        clearMarketingConsent(view);

        view.getRenderer().addListener(this);
        view.getNavigation().addListener(this);
    }

    private void clearUsername(ControllerFacade view) {
        view.setPageTitle(UserFunController.RegisterViewIds.REGISTER_USERNAME, null);
    }

    private void clearPassword(ControllerFacade view) {
        view.setPageTitle(UserFunController.RegisterViewIds.REGISTER_PASSWORD, null);
    }

    private void clearEmail(ControllerFacade view) {
        view.setPageTitle(UserFunController.RegisterViewIds.REGISTER_EMAIL, null);
    }

    private void clearSecurityQuestion(ControllerFacade view) {
        view.setPageTitle(UserFunController.RegisterViewIds.REGISTER_SECURITY_QUESTION, null);
    }

    private void clearMarketingConsent(ControllerFacade view) {
        view.setPageTitle(UserFunController.RegisterViewIds.REGISTER_MARKETING_CONSENT, null);
    }

    @Override
    public void onEnter(int fromScreen, Object data) {
        super.onEnter(fromScreen, data);
        // Coming back from the generic webview popup resumes at the consent step and keeps the
        // listener and pending step; any other entry restarts at Email. If the state is first
        // entered from that popup, pendingStep stays null.
        if (fromScreen != LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP) {
            if (data instanceof ListenerHolder) {
                this.resultListener = ((ListenerHolder)data).listener;
            } else if (data instanceof AbortableEventListener) {
                this.resultListener = (AbortableEventListener) data;
            }
            this.pendingStep = RegisterStep.Email;
            this.showStep(pendingStep);
        } else {
            this.showStep(RegisterStep.MarketingConsent);
        }
    }

    @Override
    public void deliver(int id, String data) {
        // Text changes need no handling here; ignoreResult does nothing.
        ignoreResult(id);
    }

    @Override
    public void onValueChanged(int id) {
        super.onValueChanged(id);

        // super is always called, but a close click during a submission neither dismisses nor
        // records a cancellation.
        if (!isBusy() && (id == StatePopupBase.BUTTON_CLOSE)) {
            showExitMessage();
        }
    }

    private void showExitMessage() {
        DismissHelper.dismissIfPossible(getView().getFacade());
        // Maps the step to its tracking label, e.g. Username is reported as "Nickname"; a null
        // currentStep reports "undefined".
        String step = "undefined";
        if (this.currentStep == RegisterStep.Email) {
            step = "Email";
        } else if (this.currentStep == RegisterStep.Username) {
            step = "Nickname";
        } else if (this.currentStep == RegisterStep.Password) {
            step = "Password";
        } else if (this.currentStep == RegisterStep.SecurityQuestion) {
            step = "Security";
        } else if (this.currentStep == RegisterStep.MarketingConsent) {
            step = "GDPR";
        }
        getScreenContext().getEventTracker().track(TrackingEvent.Events.registerCancelled(step));
    }

    @Override
    public void onEvent(StateMessage event) {
        super.onEvent(event);

        if (event instanceof RegisterPageIndicator.PageSelectedEvent) {
            // A page tap jumps straight to that step. goToStepByIndex maps only pages 0 to 3, so
            // the consent page can't be reached this way and other indexes are ignored.
            int pageId = ((RegisterPageIndicator.PageSelectedEvent)event).page;
            goToStepByIndex(pageId);
        } else if (event instanceof StepChangedEvent) {
            RegisterStep step = ((StepChangedEvent)event).step;

            if (step == RegisterStep.MarketingConsent) {
                getScreenContext().getEventTracker().track(TrackingEvent.Events.register("GDPR consent given"));
                submitRegistration();
            } else {
                // For example, a finished Password step (ordinal 2) shows index 3,
                // SecurityQuestion.
                int nextStepIndex = step.ordinal() + 1;
                showStep(RegisterStep.values()[nextStepIndex]);
            }
        }
    }

    private void goToStepByIndex(int pageId) {
        if (pageId == 0) {
            showStep(RegisterStep.Email);
        } else if (pageId == 1) {
            showStep(RegisterStep.Username);
        } else if (pageId == 2) {
            showStep(RegisterStep.Password);
        } else if (pageId == 3) {
            showStep(RegisterStep.SecurityQuestion);
        }
    }

    private void submitRegistration() {
        final String username = this.usernameField.getUsername();
        final String password = this.passwordField.getPassword();
        final String email = this.emailField.getEmail();
        final String securityAnswer = this.securityQuestionField.getAnswer();
        final String securityQuestion = this.securityQuestionField.getSelectedQuestion();
        final String landingPageUrl = getString("loc_app_landing_page_url_confirmregistration");
        // If the localized landing URL resolves to text containing "not found", compared in lower
        // case with Locale.ROOT, a fixed portal URL is sent instead.
        String landingPageUrlLocalized = landingPageUrl.toLowerCase(Locale.ROOT).contains("not found") ? "https://portal.example/en/" : landingPageUrl;
        final boolean acceptedNewsletter = this.marketingConsentField.isNewsletterAccepted();
        // Boolean.TRUE.equals turns a null consent answer into false.
        final boolean acceptedProfiling = Boolean.TRUE.equals(this.marketingConsentField.getMarketingAccepted());
        final LobbyNavigator lobbyComponent = (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY);
        final UserProfile userData = ((UserComponent) getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getUserModel();

        // Busy is set before the task starts, and the finalizer clears it after either handler, so
        // isBusy covers the request.
        setBusyFor(TASK_REGISTER, true);
        // The register request runs first and the auto-login follows it. Success of the chain goes
        // to onSubmitSuccess; any failure goes to handleRegisterResult with the error object and
        // message.
        ResultTask.unwrap(AccountLoginHelper.registerAccount(lobbyComponent.getModel(), username, password, email, securityQuestion, securityAnswer, true, acceptedNewsletter, true, acceptedProfiling, landingPageUrlLocalized, userData.getCountryCode()))
                .then(AccountLoginHelper.autoLogin(lobbyComponent.getModel(), true))
                .setSuccessHandler(new ValueConsumer<Object>() {

                    @Override
                    public void accept(Object result) {
                        onSubmitSuccess();
                    }
                })
                .setErrorHandler(new ValueCallback() {

                    @Override
                    public void onValue(Object o, String value) {
                        handleRegisterResult(o, value);
                    }
                })
                .setFinalizer(new Runnable() {

                    @Override
                    public void run() {
                        setBusyFor(TASK_REGISTER, false);
                    }
                })
                .start();
    }

    private void finishRegistration() {
        if (this.resultListener != null) {
            // The listener learns of completion before the state closes, and the same event ID is
            // the close result.
            this.resultListener.onComplete(UserFunController.EventIds.REGISTER_COMPLETE, true);
        }
        closeWithResult(Integer.valueOf(UserFunController.EventIds.REGISTER_COMPLETE));
    }

    private void handleRegisterResult(Object result, String message) {
        // Either response type shows a retry popup that returns to pendingStep and is tracked as a
        // failure. An Integer is an error code shown in a popup that leads to login. Any other
        // result, null included, counts as finished. Both of these last branches are tracked as a
        // finished registration.
        if (result instanceof RegisterResponse || result instanceof UpgradeResponse) {
            showRetryPopup(result, message);
            getScreenContext().getEventTracker().track(TrackingEvent.Events.registerFailed());
        } else {
            if (result instanceof Integer) {
                showErrorPopup(((Integer)result).intValue(), message);
            } else {
                finishRegistration();
            }
            getScreenContext().getEventTracker().track(TrackingEvent.Events.registerFinished(true));
        }
    }

    private void onSubmitSuccess() {
        ((UserComponent) getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getUserBarModel().refresh();

        UserProfile userData = ((UserComponent) getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getUserModel();
        // The user stops being a guest. First-session is true unless the guest was already updated
        // and this was not a first session: updated guest true with first session false gives
        // false, and updated guest false gives true.
        userData.setGuestUser(Boolean.valueOf(false));
        userData.setFirstSession(Boolean.valueOf(!userData.getUpdatedGuestUser().booleanValue() || userData.getFirstSession().booleanValue()));
        finishRegistration();
        getScreenContext().getEventTracker().track(TrackingEvent.Events.registerFinished(true));

        final LobbyNavigator lobbyComponent = (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY);
        final CoinShopModel coinShopModel = ((CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY)).getModel3().getWallet();
        // Finishing and tracking happen before the primary sync chain starts with the lobby model,
        // profile and wallet.
        EurRequestFactory.buildPrimarySyncChain(lobbyComponent.getModel(), userData, coinShopModel).start();
    }

    private void showErrorPopup(int errorCode, String message) {
        if (message == null) {
            // Without a server message, the text is resolved from the error code for this class.
            message = getScreenContext().getPrimaryRequests().getString(errorCode, StateRegisterFun.class);
        }
        ErrorDialogs.showError(null, message, getNotifier().getTimeline(), new ResultCallback() {

            @Override
            public void onResult(int code) {
                // Dismissing the error switches to the login state and passes the same result
                // listener along.
                getStateMachine().changeState(LoginComponent.StateIds.LOGIN, StateRegisterFun.this.resultListener);
            }
        });
    }

    private void showRetryPopup(Object errorCode, String message) {
        final StringResolver strings = getScreenContext().getPrimaryRequests();
        // Falls back to code 10 when the error isn't a ResponseStatus; the heading and the default
        // message are both resolved from the final code.
        int finalCode = 10;

        if (errorCode instanceof ResponseStatus) {
            finalCode = ((ResponseStatus)errorCode).getStatusCode();
        }

        String heading = strings.getString(finalCode);
        if (message == null) {
            message = strings.getString(finalCode, StateRegisterFun.class);
        }
        ErrorDialogs.showError(heading, message, getNotifier().getTimeline(), new ResultCallback() {

            @Override
            public void onResult(int i) {
                // Dismissing sends the user back to pendingStep rather than to the step that
                // failed.
                returnToPendingStep();
            }
        });
    }

    private void returnToPendingStep() {
        showStep(this.pendingStep);
    }

    private void showStep(final RegisterStep step) {
        // currentStep is set at once so cancellation tracking sees the new step, while visibility
        // changes are posted to the UI thread. Exactly the matching view becomes visible, and a
        // null step hides all five.
        this.currentStep = step;
        getNotifier().getUiThread().post(new Runnable() {

            @Override
            public void run() {
                getViewContainer().setVisible(UserFunController.RegisterViewIds.REGISTER_USERNAME, RegisterStep.Username == step);
                getViewContainer().setVisible(UserFunController.RegisterViewIds.REGISTER_PASSWORD, RegisterStep.Password == step);
                getViewContainer().setVisible(UserFunController.RegisterViewIds.REGISTER_EMAIL, RegisterStep.Email == step);
                getViewContainer().setVisible(UserFunController.RegisterViewIds.REGISTER_SECURITY_QUESTION, RegisterStep.SecurityQuestion == step);
                getViewContainer().setVisible(UserFunController.RegisterViewIds.REGISTER_MARKETING_CONSENT, RegisterStep.MarketingConsent == step);
            }
        });
        // The indicator updates straight away on the calling thread.
        this.pageIndicator.showPage(stepIndex(step));

        DismissHelper.dismissIfPossible(getView().getFacade());
    }

    private int stepIndex(RegisterStep step) {
        // A null step maps to page 0.
        return step != null ? step.ordinal() : 0;
    }

    private void ignoreResult(int taskId) {
    }

    /**
     * The validation callbacks accept everything and have no effect here.
     */
    @Override
    public boolean onFieldValid(int id, String value) {
        return true;
    }

    @Override
    public void onComplete(int id, Object changes) {
    }

    @Override
    public boolean onFieldInvalid(int key) {
        return true;
    }

    @Override
    public boolean onValidityChanged(boolean enabled) {
        return true;
    }

    @Override
    public void onError(int taskId, int errorCode, String errorMessage) {
        // Failures of tasks other than login are tracked as failed registrations.
        if (taskId != LoginComponent.EventIds.LOGIN) {
            getScreenContext().getEventTracker().track(TrackingEvent.Events.registerFailed());
        }
    }
}
