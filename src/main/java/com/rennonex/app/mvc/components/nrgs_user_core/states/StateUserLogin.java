/*
 * Runs the login popup. It fills the dialog's labels and buttons from localization keys and checks
 * the nickname and password through two rules whose outcome is set as text arrives in deliver. On
 * a valid submit it runs a chain of network tasks: log in, save state, consents, game, bonus and
 * VIP refreshes, and a primary sync. The shared LoginModel links this state to others. Its
 * failed-attempt count is observed and opens the login-trouble view at four or more. Its modal
 * flag hides and disables the close button. Completion goes to a listener passed in on enter or
 * resume, or else to a local one that starts a follow-up sync.
 */
package com.rennonex.app.mvc.components.nrgs_user_core.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Set;

import unnamed.ChainableTask;
import unnamed.AbortableEventListener;
import unnamed.AccountLoginHelper;
import unnamed.AdvantageHelper;
import unnamed.AppCheats;
import unnamed.AppCommand;
import unnamed.AppMvcController;
import unnamed.AppStateModel;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.ConsentRequests;
import unnamed.ConsentState;
import unnamed.ConstantRule;
import unnamed.ControllerFacade;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.LoginResponse;
import unnamed.DismissHelper;
import unnamed.ErrorDialogs;
import unnamed.EurRequestFactory;
import unnamed.ExecutorHolder;
import unnamed.GameListComponent;
import unnamed.GameListUseCases;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.LoginComponent;
import unnamed.LoginModel;
import unnamed.NrgsClient;
import unnamed.PromotionComponent;
import unnamed.RankTier;
import unnamed.ResponseStatus;
import unnamed.TextChangeListener;
import unnamed.ResultTask;
import unnamed.StringResolver;
import unnamed.TimedBonusComponent;
import unnamed.TrackingEvent;
import unnamed.UserComponent;
import unnamed.UserFunController;
import unnamed.UserProfile;
import unnamed.ValidationListener;
import unnamed.ValidationStore;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.VipBackendUseCases;
import unnamed.VipStatus;
import unnamed.VoidTask;

/**
 * Login dialog state
 */
public class StateUserLogin extends StatePopupBase<LoginComponent, AppMvcController>
        implements DependencyCollector, ValidationListener, TextChangeListener {

// Constants -----------------------------------------------------------------------------------------------------------

    private final static String LABEL_TITLE_TEXT                    = "loc_welcome_back";
    /**
     * Localization keys resolved with getString; the title and the login button text are
     * upper-cased before they are shown.
     */
    private final static String LABEL_SUBTITLE_TEXT                 = "loc_welcome_back_log_in_description";
    private final static String INPUTFIELD_NICKNAME_TEXT            = "loc_login_nickname";
    private final static String INPUTFIELD_PASSWORD_TEXT            = "loc_login_password";
    private final static String LABEL_COMEBACK_TEXT                 = "loc_welcome_back_log_in_come_back";
    private final static String INPUTFIELD_NICKNAME_ERROR_TEXT      = "loc_login_nickname_required";
    private final static String INPUTFIELD_PASSWORD_ERROR_TEXT      = "loc_login_password_required";
    private final static String BUTTON_LOGIN_TEXT                   = "loc_login_button";
    private final static String BUTTON_TROUBLE_TEXT                 = "loc_welcome_having_trouble_logging_in";

    /**
     * Widget ids taken from IdGenerator.nextId; onValueChanged and deliver compare incoming ids
     * against these values.
     */
    public static final int     LABEL_TITLE                         = IdGenerator.nextId();
    public static final int     LABEL_SUBTITLE                      = IdGenerator.nextId();
    public static final int     LABEL_NICKNAME                      = IdGenerator.nextId();
    public static final int     LABEL_PASSWORD                      = IdGenerator.nextId();
    public static final int     LABEL_ERROR                         = IdGenerator.nextId();
    public static final int     INPUTFIELD_NICKNAME                 = IdGenerator.nextId();
    public static final int     INPUTFIELD_PASSWORD                 = IdGenerator.nextId();
    public static final int     BUTTON_LOGIN                        = IdGenerator.nextId();
    public static final int     LABEL_COMEBACK                      = IdGenerator.nextId();
    public static final int     BUTTON_TROUBLE                      = IdGenerator.nextId();
    public static final int     LABEL_TROUBLE                       = IdGenerator.nextId();

    public static final String  PROPERTY_ERROR                      = "propertyLoginError";

    /**
     * Busy key for the login chain: it is set true just before the chain starts and set false
     * again in both the success and the error handler.
     */
    private static final int    TASK_LOGIN                          = IdGenerator.nextId();

// Attributes ----------------------------------------------------------------------------------------------------------

    private LoginModel loginState;
    /**
     * Created in setupValidation, which addView calls, so it exists only after a view has been
     * added; onValueChanged and deliver both use it.
     */
    private ValidationStore formValidator;
    /**
     * Both rules are built with false and their outcome is then set by deliver through setOutcome,
     * one rule per input field.
     */
    private ConstantRule nicknameValidation;
    private ConstantRule passwordValidation;
    /**
     * Replaced on enter or resume only when the passed data is an AbortableEventListener; when it
     * is null, performLogin builds its own fallback listener.
     */
    private AbortableEventListener parentListener;
    /**
     * Becomes true on the first press of the login button and is never set back here, so from then
     * on each text change re-validates its field at once.
     */
    private boolean loginInProgress = false;
    private UserProfile userSession;

// Setup ---------------------------------------------------------------------------------------------------------------

    public StateUserLogin(int stateKey, int parentKey, AppMvcController owner, boolean popup, LoginComponent viewOwner) {
        super(stateKey, parentKey, owner, popup, viewOwner);
        // The LoginModel belongs to the component, not to this state, so its failed-attempt count
        // and modal flag outlive the dialog.
        loginState = getComponent().getModelsProvider().getLoginModel();
        userSession = getComponent().getUserSession();
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);

        view.setPageTitle(LABEL_TITLE, getString(LABEL_TITLE_TEXT).toUpperCase());
        view.setPageTitle(LABEL_SUBTITLE, getString(LABEL_SUBTITLE_TEXT));
        view.setPageTitle(LABEL_NICKNAME, getString(INPUTFIELD_NICKNAME_TEXT));
        view.setPageTitle(LABEL_PASSWORD, getString(INPUTFIELD_PASSWORD_TEXT));
        view.setPageTitle(LABEL_COMEBACK, getString(LABEL_COMEBACK_TEXT));
        view.setPageTitle(LABEL_TROUBLE, getString(BUTTON_TROUBLE_TEXT));
        // The error label and both input fields start empty; errors reach the view only through
        // the validator's listeners.
        view.setPageTitle(LABEL_ERROR, null);

        view.setLabel(INPUTFIELD_NICKNAME, null);
        view.setLabel(INPUTFIELD_PASSWORD, null);

        // The trouble button gets no text, only its hint string; the login button gets upper-cased
        // localized text.
        view.logMessage(BUTTON_TROUBLE, null /* no text*/, "hint:chat");
        view.logMessage(BUTTON_LOGIN, getString(BUTTON_LOGIN_TEXT).toUpperCase(), "hint:login");

        // This state implements TextChangeListener and ValidationListener, so registering it on
        // the renderer lets the view call back into it.
        view.getRenderer().addListener(this);

        // Validation is built per view, so adding a view again replaces the validator and both
        // rules with new ones.
        setupValidation(view);
    }

// Operations ----------------------------------------------------------------------------------------------------------

    private void setupValidation(ControllerFacade view) {
        // setup form validation
        formValidator = new ValidationStore();
        formValidator.setParent(this);

        // When the view itself listens for validation, the validator also notifies it, which is
        // how a failing rule's message can reach the screen.
        if(view instanceof ValidationListener)
            formValidator.addValidationListener((ValidationListener) view);

        // Each rule carries the localized "required" message for its own field id.
        nicknameValidation = new ConstantRule(INPUTFIELD_NICKNAME, false, getString(INPUTFIELD_NICKNAME_ERROR_TEXT));
        passwordValidation = new ConstantRule(INPUTFIELD_PASSWORD, false, getString(INPUTFIELD_PASSWORD_ERROR_TEXT));

        formValidator.addRule(INPUTFIELD_NICKNAME, nicknameValidation);
        formValidator.addRule(INPUTFIELD_PASSWORD, passwordValidation);
    }

    @Override
    public void onEnter2(int transitionId, Object data) {
        super.onEnter2(transitionId, data);
        // Other data types keep whatever listener was stored before.
        if(data instanceof AbortableEventListener)
            parentListener = (AbortableEventListener) data;
        // The password field is emptied each time the dialog is entered; the nickname is kept.
        getView().getInputs().setText(INPUTFIELD_PASSWORD, "");

        // Changes to failedLoginAttempts now reach collectDependencies; onRemove drops this
        // observer again.
        loginState.addObserver(this, "failedLoginAttempts");
        // Re-applies a lock kept in the model, for example one set by StateWelcome's forced login
        // or by an earlier non-login error.
        updateButtonsState(loginState.getModalStateFlag());
    }

    @Override
    public void setModal(boolean modal) {
        super.setModal(modal);
    }

    /**
     * With modal true the close button is disabled and hidden; with false it is enabled and shown
     * again.
     */
    private void updateButtonsState(boolean modal) {
        setModal(modal);
        getView().getButtons().setEnabled(BUTTON_CLOSE, !modal);
        getView().getButtons().setVisible(BUTTON_CLOSE, !modal);
    }

    @Override
    public void onResume2(int enterTransitionId, Object data) {
        // Unlike onEnter2, resuming neither re-reads the modal flag nor adds the observer; it only
        // refreshes the listener and clears the password.
        super.onResume2(enterTransitionId, data);
        if(data instanceof AbortableEventListener)
            parentListener = (AbortableEventListener) data;

        getView().getInputs().setText(INPUTFIELD_PASSWORD, "");
    }

    @Override
    public void onValueChanged(int id) {
        super.onValueChanged(id);

        // Example: nickname "bob" and password "ab" were delivered as true (3 > 2) and false, so
        // the password rule fails and the dialog only dismisses instead of logging in.
        if(BUTTON_LOGIN == id) {
            // enable validation
            this.loginInProgress = true;
            formValidator.validate(INPUTFIELD_NICKNAME);
            formValidator.validate(INPUTFIELD_PASSWORD);

            if(formValidator.isValid(INPUTFIELD_NICKNAME) && formValidator.isValid(INPUTFIELD_PASSWORD))
                performLogin();
            else
                DismissHelper.dismissIfPossible(getView().getFacade());
        } else if(BUTTON_TROUBLE == id)
            getComponent().showLoginTrouble();
    }

    @Override
    public void deliver(int id, String value) {
        // A value counts as valid only with more than two characters: "ab" fails, "abc" passes, an
        // empty string fails.
        boolean isValid;
        if (value.length() > 2)
            isValid = true;
        else
            isValid = false;

        // Ids other than the two inputs change no rule but still reach the re-validation below
        // once loginInProgress is true.
        if(id == INPUTFIELD_NICKNAME)
            nicknameValidation.setOutcome(isValid);
        else if(id == INPUTFIELD_PASSWORD)
            passwordValidation.setOutcome(isValid);

        // Before the first login press, typing only records outcomes without validating, so no
        // error is raised while the user is still typing.
        if(loginInProgress)
            formValidator.validate(id);
    }

    @Override
    public void onRemove(int leaveTransitionId) {
        super.onRemove(leaveTransitionId);
        loginState.removeObserver(this, "failedLoginAttempts");
        // Resetting on leave means the four-attempt limit counts only failures made during one
        // stay in the dialog.
        loginState.resetFailedLoginAttempts();
    }

    @Override
    public void collectDependencies(DataModel source, Set<String> properties) {
        // Reacts only to a failedLoginAttempts change on a LoginModel; other sources and
        // properties are ignored.
        if(source instanceof LoginModel && properties.contains("failedLoginAttempts")) {
            LoginModel state = (LoginModel) source;
            // Example: if recordFailedLogin in the error handler brings the count to 4, the
            // trouble view opens, and each later failure while still in the dialog opens it again.
            if(state.getFailedLoginAttempts() >= 4) // max 4 failed login attempts allowed
                getComponent().showLoginTrouble();
        }
    }

// Access (Helper) -----------------------------------------------------------------------------------------------------

    /**
     * Logs in with the entered credentials and runs the post-login task chain.
     */
    private void performLogin() {
        // Any open dismissible view is closed before the chain starts.
        DismissHelper.dismissIfPossible(getView().getFacade());
        GameListComponent gameList = (GameListComponent) findComponent(GameListComponent.COMPONENT_KEY);
        LobbyNavigator lobby = (LobbyNavigator) findComponent(LobbyNavigator.COMPONENT_KEY);
        CoinShopModel coins = lobby.getShopManager().getModel3().getModel();
        TimedBonusComponent timedBonus = (TimedBonusComponent) findComponent(TimedBonusComponent.COMPONENT_KEY);
        UserFunController userFun = (UserFunController) findComponent(UserFunController.COMPONENT_KEY);

        // The fallback listener ignores errors. On completion it runs another primary sync, then
        // the user refresh task on the thread pool, and finally opens the policy update modal if
        // buildConsentState returns a state.
        AbortableEventListener listener = parentListener != null ? parentListener : new AbortableEventListener() {
            @Override
            public void onError(int taskKey, int error, String info) {}

            @Override
            public void onComplete(int taskKey, Object result) {
                // The shop model is looked up again when the listener fires instead of reusing the
                // one captured above.
                CoinShopModel coins = ((CoinShopComponent) findComponent(CoinShopComponent.COMPONENT_KEY)).getModel3().getModel();
                ChainableTask<Object, Object[]> fetchModel1 = EurRequestFactory.buildPrimarySyncChain(lobby.getModel(), userSession, coins);
                fetchModel1.thenOn(ExecutorHolder.threadPool, userFun.createRefreshTask()).setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        ConsentState policyState = ConsentRequests.buildConsentState(userSession);
                        if(policyState != null)
                            getViewFactory().openState(LobbyNavigator.StateKeys.POLICY_UPDATE_MODAL, policyState);
                    }
                }).start();
            }
        };

        setBusyFor(TASK_LOGIN, true);

        final NrgsClient client = getComponent().getConnection();
        final AppMvcController app = lobby.getModel();
        // Credentials are read from the inputs at submit time, after validation has passed.
        final String nickname = getView().getInputs().getText(INPUTFIELD_NICKNAME);

        String password = getView().getInputs().getText(INPUTFIELD_PASSWORD);

        // Order of the chain: log in and save, persist user state, both consent requests together,
        // then login request, game refresh and free-spin award together, VIP status, submit,
        // clearing a queued lobby message, and a primary sync. withFallback(null) is applied from
        // the third group on, not to login, state save or consents.
        ResultTask.unwrap(AccountLoginHelper.loginAndSave(app, userSession, nickname, password))
                .then(AccountLoginHelper.saveUserState(client, userSession))
                .thenAll(ConsentRequests.requestAllConsents(client, userSession), ConsentRequests.requestMarketingUpdate(client, userSession))
                .thenAll(EurRequestFactory.newLoginRequest(client, timedBonus).withFallback(null),
                        GameListUseCases.refreshGames(getApp(), gameList.getFilterState()).withFallback(null),
                        AdvantageHelper.createFreeSpinAwardTask(client, userSession, gameList.getFilterState(), app.getUserSettings(), app.getBonusHandler()).withFallback(null))
                .then(VipBackendUseCases.createFetchVipStatusFresh(lobby).withFallback(null))
                        .then(EurRequestFactory.newSubmitRequest(client, userSession).withFallback(null))
                        .then(new VoidTask() {
                            @Override
                            public void process(Object response) {
                                // The lobby is looked up again and a null result is tolerated
                                // before the coin-pack messages are removed.
                                LobbyNavigator lobby = (LobbyNavigator) findComponent(LobbyNavigator.COMPONENT_KEY);
                                if (lobby != null)
                                    lobby.isMuted().getAppState().removeMessages(AppStateModel.MessageType.NEW_TIMED_COINPACK_STAGE, AppStateModel.MessageQueueType.LOBBY);
                                // Marks this step finished so the chain can go on to the primary
                                // sync.
                                complete();
                            }
                        }).then(EurRequestFactory.buildPrimarySyncChain(app, userSession, coins))
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object response) {
                        setBusyFor(TASK_LOGIN, false);
                        // Tracking reports user type, level and VIP rank; the rank stays
                        // RankTier.NONE when the status or its rank is null.
                        String userType = userSession.isGuestUser() ? "Guest" : "Registered";
                        int level = userSession.getLevel();
                        String vipRank = RankTier.NONE.toString();
                        VipStatus vipStatus = userSession.getVipStatus();
                        if (vipStatus != null && vipStatus.getRank() != null)
                            vipRank = vipStatus.getRank().toString();

                        getComponent().getSettings().track(TrackingEvent.Events.loginSuccessful(userType, level, vipRank));

                        ((UserComponent) findComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getCheats().refresh();
                        ((PromotionComponent) findComponent(PromotionComponent.COMPONENT_KEY)).getPromotionModels().getPromotionModel().clearPromotions();
                        // Shop booster ids and the user info timestamp are cleared so values from
                        // the previous session are not carried over.
                        coins.setLastBoughtXpBoosterId(null);
                        coins.setLastBoughtTimebonusBoosterId(null);
                        userFun.getUserInfoStore().setTimestamp(null);

                        AppCheats cheats = app.getPlatformSettings();
                        // The default race config is applied only when platform settings exist and
                        // the daily-bonus cheat flag is set.
                        if (cheats != null && cheats.isShowDailyBonusAfterNextLogin()) {
                            AppCheats.applyDefaultRaceConfig(lobby.getNotifier());
                        }
                        LogFacade.info("[StateUserLogin] - login tasks succeeded");
                        // The listener hears of the login before the dialog closes with the LOGIN
                        // result.
                        listener.onComplete(LoginComponent.EventIds.LOGIN, null);
                        closeWithResult(LoginComponent.EventIds.LOGIN);
                    }
                })
                .setErrorHandlerOn(ExecutorHolder.customExecutor, new ValueCallback() {
                    @Override
                    public void onValue(Object error, String info) {
                        // Runs on the custom executor. The title is resolved from the status code
                        // only for a ResponseStatus; the message prefers info, then the code
                        // resolved for this class, else null.
                        setBusyFor(TASK_LOGIN, false);
                        StringResolver resolver = getComponent().getNavigator();
                        ResponseStatus status = error instanceof ResponseStatus ? (ResponseStatus) error : null;
                        String title = status != null ? resolver.getString(status.getStatusCode()) : null;
                        String message = info != null ? info : (status != null ? resolver.getString(status.getStatusCode(), StateUserLogin.this.getClass()) : null);
                        getComponent().getSettings().track(TrackingEvent.Events.loginFailed(message));
                        // Each failure is recorded in the model, which can reach
                        // collectDependencies and open the trouble view.
                        loginState.recordFailedLogin();
                        ErrorDialogs.showError(title, message, getApp().getContext());
                        // Any ResponseStatus error other than LoginResponse locks the dialog.
                        // The flag is stored in the login model, so onEnter2 re-applies the lock
                        // if the dialog is entered again.
                        if (status != null && !(status instanceof LoginResponse)) {
                            // lock the login dialog
                            getComponent().getModelsProvider().getLoginModel().setModalStateFlag(true);
                            updateButtonsState(true);
                        }
                        // clear the password field
                        getView().getInputs().setText(INPUTFIELD_PASSWORD, "");
                    }
                })
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after both success and error and asks the game list to update its
                        // item states.
                        getViewFactory().dispatchEvent(AppCommand.obtain(GameListComponent.BottomHintTypes.UPDATE_GAME_ITEM_STATES));
                    }
                })
                .start();
    }

    @Override
    public boolean onFieldValid(int id, String value) {
        // Returning false leaves the validation callbacks to the caller.
        return false;
    }

    /**
     * Like onFieldValid, this and onValidityChanged return false and do nothing else.
     */
    @Override
    public boolean onFieldInvalid(int id) {
        return false;
    }

    @Override
    public boolean onValidityChanged(boolean value) {
        return false;
    }

}
