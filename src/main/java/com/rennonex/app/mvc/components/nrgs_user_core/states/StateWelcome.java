/*
 * Runs the welcome popup for users without an account. It fills its labels with welcome texts and
 * formatted bonus amounts, then asks the server for the account status. Depending on the answer it
 * fades in the guest, register and login buttons or starts a forced login. The guest button
 * registers an account with the user's country code and auto-logs in. It then requests three
 * consents in parallel before closing and starting a primary sync. This state is itself the
 * AbortableEventListener handed to the login, registration and anonymous-login flows. Their
 * results come back through onComplete and onError, which forward success to the listener received
 * on enter.
 */
package com.rennonex.app.mvc.components.nrgs_user_core.states;

import com.rennonex.app.core.network.NetworkCallContext;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import java.net.HttpURLConnection;

import unnamed.ChainableTask;
import unnamed.AbortableEventListener;
import unnamed.AccountLoginHelper;
import unnamed.AcknowledgeResponse;
import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.BalanceFormatter;
import unnamed.ClassNameAbbreviator;
import unnamed.CoinShopComponent;
import unnamed.ConsentRequests;
import unnamed.ConsentResponse;
import unnamed.ConsentType;
import unnamed.ControllerFacade;
import unnamed.ErrorDialogs;
import unnamed.EurRequestFactory;
import unnamed.ExecutorHolder;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.NrgsClient;
import unnamed.Platform;
import unnamed.AccountInfoResponse;
import unnamed.RegisterResponse;
import unnamed.ResponseStatus;
import unnamed.ResultTask;
import unnamed.StringResolver;
import unnamed.TrackingEvent;
import unnamed.UserComponent;
import unnamed.UserFunController;
import unnamed.UserProfile;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.VoidTask;

/**
 * Welcome Dialog for users with no account
 */
public class StateWelcome extends StatePopupBase<LoginComponent, AppMvcController> implements AbortableEventListener {

// Constants -----------------------------------------------------------------------------------------------------------

    private static final String TASK_ANONYMOUS_STATUS_CHECK = "anonymous status check";
    /**
     * Busy keys for setBusyFor, one per asynchronous action; each is cleared in the matching
     * handler or finalizer.
     */
    private static final String TASK_GDPR = "gdpr";
    private static final String TASK_REGISTER = "register";
    private static final String TASK_BUTTON_ACTION = "button action";

    /**
     * View option: onEnter2 resets it to null and a successful status check sets it to true to
     * show the buttons.
     */
    public static final String PROPERTY_CONTAINER_FADE_IN = "container_fade_in";

    public static final String PROPERTY_HIDE_REGISTER_CHEATED="hide_register_cheated";
    /**
     * View option holding the consumer that opens the terms or privacy pages for tapped links.
     */
    public static final String PROPERTY_LINK_HANDLER = "link_handler";

    public static final int LABEL_TITLE            = IdGenerator.nextId();
    public static final int LABEL_GUEST_TEXT       = IdGenerator.nextId();
    public static final int LABEL_REGISTER_TEXT    = IdGenerator.nextId();
    public static final int LABEL_LOGIN_TEXT       = IdGenerator.nextId();
    public static final int LABEL_GUEST_BONUS      = IdGenerator.nextId();
    public static final int LABEL_WELCOME_BONUS    = IdGenerator.nextId();
    public static final int LABEL_GUEST_TERMS      = IdGenerator.nextId();
    /**
     * Close button that onEnter2 disables each time the dialog is entered.
     */
    public static final int BUTTON_CLOSE_CHEAT     = IdGenerator.nextId();
    public static final int BUTTON_GUEST           = IdGenerator.nextId();
    public static final int BUTTON_LOGIN           = IdGenerator.nextId();
    public static final int BUTTON_REGISTER        = IdGenerator.nextId();

// Attributes ----------------------------------------------------------------------------------------------------------

    private AbortableEventListener parentListener;
    /**
     * Set from hasNoAnonymousAccount after a successful status check; it stays false until then,
     * so playAsGuest opens the registration.
     */
    private boolean guestAllowed;

// Setup ---------------------------------------------------------------------------------------------------------------

    public StateWelcome(int stateKey, int parentKey, AppMvcController owner, boolean popup, LoginComponent viewOwner) {
        super(stateKey, parentKey, owner, popup, viewOwner);
    }

    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);
        BalanceFormatter formatter = getApp().getBalanceFormatter();
        AppConfig configuration = getApp().getUserSettings();
        // Any platform other than Android gets the iOS terms text.
        String platformText = (getApp().getPlatformInfo().getPlatform() == Platform.android) ?
                "loc_welcome_start_playing_accept_terms_android" : "loc_welcome_start_playing_accept_terms_ios";

        view.setPageTitle(LABEL_TITLE        , getString("loc_welcome").toUpperCase());
        view.setPageTitle(LABEL_GUEST_TEXT   , getString("loc_welcome_start_playing_description"));
        view.setPageTitle(LABEL_GUEST_TERMS  , getString(platformText));
        view.setPageTitle(LABEL_REGISTER_TEXT, getString("loc_welcome_register_title"));
        view.setPageTitle(LABEL_LOGIN_TEXT   , getString("loc_welcome_have_already_account"));
        // Both bonus amounts come from the user settings and are formatted with the same formatter
        // and flag.
        view.setPageTitle(LABEL_GUEST_BONUS  , formatter.formatBalance(configuration.getAnonymousRegistrationBonusValue(), false));
        view.setPageTitle(LABEL_WELCOME_BONUS, formatter.formatBalance(configuration.getRegistrationBonusValue(), false));

        view.logMessage(BUTTON_CLOSE_CHEAT, "X", "X");
        view.logMessage(BUTTON_GUEST, getString("loc_welcome_start_playing_button").toUpperCase(), "guest");
        view.logMessage(BUTTON_REGISTER, "","register button");
        view.logMessage(BUTTON_LOGIN, "","login button");

        // "terms" opens the general terms and "pp" the privacy policy; any other value, including
        // null, is ignored because equals is called on the literal.
        view.putOption(PROPERTY_LINK_HANDLER, new ValueConsumer<String>() {
            @Override
            public void accept(String value) {
                if("terms".equals(value)) {
                    LobbyNavigator nav = ((LobbyNavigator) findComponent(LobbyNavigator.COMPONENT_KEY));
                    nav.openGeneralTerms();
                } else if("pp".equals(value)) {
                    LobbyNavigator nav = ((LobbyNavigator) findComponent(LobbyNavigator.COMPONENT_KEY));
                    nav.openPrivacyPolicy();
                }
            }
        });
    }

// Operations ----------------------------------------------------------------------------------------------------------

    @Override
    public void onEnter2(int transitionId, Object data) {
        super.onEnter2(transitionId, data);
        // The stored listener is replaced only when the data is an AbortableEventListener;
        // onComplete later reports to it.
        if(data instanceof AbortableEventListener) {
            parentListener = (AbortableEventListener) data;
        }

        // Clearing the fade-in option keeps the buttons in their reset state until the status
        // check answers.
        getView().getFacade().putOption(PROPERTY_CONTAINER_FADE_IN, null);
        getView().getButtons().setEnabled(BUTTON_CLOSE_CHEAT, false);
    }

    @Override
    public void onInTransitionComplete(int transitionId, Object data) {
        super.onInTransitionComplete(transitionId, data);
        // check the account status unless returning from a login or a registration
        boolean busy = !(data instanceof Integer &&
                (data.equals(LoginComponent.EventIds.LOGIN) || data.equals(UserFunController.EventIds.REGISTER_COMPLETE)));
        // Example: data LOGIN or REGISTER_COMPLETE as an Integer skips the check; any other data,
        // including null, runs it.
        if (busy) {
            checkAnonymousStatus();
        }
    }

    /**
     * Fades in the buttons box if guest play, anonymous login or registration is possible,
     * otherwise forces the login.
     */
    private void checkAnonymousStatus() {
        // Busy is cleared in both the success and the error handler.
        setBusyFor(TASK_ANONYMOUS_STATUS_CHECK, true);
        ResultTask.unwrap(AccountLoginHelper.fetchAccountInfo(getComponent().getConnection()))
                .setSuccessHandler(new ValueConsumer<AccountInfoResponse>() {
                    @Override
                    public void accept(AccountInfoResponse status) {
                        setBusyFor(TASK_ANONYMOUS_STATUS_CHECK, false);
                        // A null status only clears busy; no buttons are shown and no login is
                        // started.
                        if (status != null) {
                            boolean autologin = status.isAnonymousAccountAvailable() || status.hasNoAnonymousAccount();

                            // Buttons appear when an anonymous account is available, none exists,
                            // or registration is open; otherwise the login is forced and the modal
                            // flag makes it sticky.
                            if ((autologin | status.isRegistrationOpen())) {
                                // show buttons
                                getView().getFacade().putOption(PROPERTY_CONTAINER_FADE_IN, true);
                                // Guest play is allowed only when no anonymous account exists yet.
                                guestAllowed = status.hasNoAnonymousAccount();
                            } else {
                                startLogin(true);
                            }
                        }
                    }
                }).setErrorHandlerOn(ExecutorHolder.customExecutor, new ValueCallback() {
            @Override
            public void onValue(Object error, String info) {
                setBusyFor(TASK_ANONYMOUS_STATUS_CHECK, false);
                ResponseStatus status = error instanceof ResponseStatus ? (ResponseStatus) error : null;
                StringResolver resolver = getComponent().getNavigator();
                String title = status != null ? resolver.getString(status.getStatusCode()) : null;
                String message = info != null ? info : (status != null ? resolver.getString(status.getStatusCode(), StateWelcome.this.getClass()) : null);
                Runnable retryTask = null;
                if (status != null) {
                    // Only a connection error gets a retry, which reruns the whole status check;
                    // every other error shows a plain dialog.
                    if(status.getStatusCode() == NetworkCallContext.CONNECTION_ERROR) {
                        retryTask = new Runnable() {
                            @Override
                            public void run() {
                                checkAnonymousStatus();
                            }
                        };
                    }
                }
                if (retryTask != null)
                    ErrorDialogs.showRetry(title, message, getApp().getContext(), retryTask);
                else ErrorDialogs.showError(title, message, getApp().getContext());
            }
        }).start();
    }

    @Override
    public void onValueChanged(int id) {
        super.onValueChanged(id);

        if(BUTTON_LOGIN == id) {
            startLogin(false);
        } else if(BUTTON_REGISTER == id) {
            startRegister();
        } else if(BUTTON_GUEST == id) {
            // The guest button registers a new account directly through registerGuest.
            registerGuest(true);
        }
    }

    /**
     * The modal flag written here is what StateUserLogin reads on enter: true hides its close
     * button, false shows it.
     */
    private void startLogin(boolean forced) {
        String value = forced ? "Forced Login" : "Login";
        getComponent().getSettings().track(TrackingEvent.Events.welcome(value));
        getComponent().getModelsProvider().getLoginModel().setModalStateFlag(forced);
        // Passing this state as listener routes the login result back to onComplete or onError.
        getComponent().login(this);
    }

    private void startRegister() {
        getComponent().getSettings().track(TrackingEvent.Events.welcome("Register"));
        // Registration is started through the login listener, again with this state as the
        // callback.
        getComponent().getLoginListener().onLogin(this);
    }

    /**
     * Plays as guest if allowed, otherwise opens the registration.
     */
    private void playAsGuest() {
        // Reached from the retry dialog in onError for anonymous-login events.
        if(guestAllowed) {
            setBusyFor(TASK_BUTTON_ACTION, true);
            getComponent().getSettings().track(TrackingEvent.Events.welcome("Play as Guest"));
            getComponent().anonymousLogin(this, null);
        } else {
            // guest play not allowed -> registration
            getComponent().getLoginListener().onLogin(this);
        }
    }

    /**
     * Called when a login, anonymous login or registration flow has completed.
     */
    @Override
    public void onComplete(int eventId, Object data) {
        // Busy is cleared for every event. Only login, anonymous login and registration completion
        // close the popup and report WELCOME to the listener from onEnter2, passing the same data.
        setBusyFor(TASK_BUTTON_ACTION, false);
        if(eventId == LoginComponent.EventIds.LOGIN || eventId == UserFunController.EventIds.REGISTER_COMPLETE || eventId == LoginComponent.EventIds.ANONYMOUS_LOGIN) {
            closePopup();
            parentListener.onComplete(LoginComponent.EventIds.WELCOME, data);
        }
    }

    @Override
    public void onError(final int event, int error, String info) {
        setBusyFor(TASK_BUTTON_ACTION, false);
        // Retries are offered only for connection errors and HTTP 500. The retry reruns the login
        // for LOGIN and guest play for ANONYMOUS_LOGIN, and does nothing for other events.
        if(isRetryableError(error)) {
            ErrorDialogs.showRetry(getString("loc_error"), getString("loc_network_error") + ClassNameAbbreviator.abbreviate(getClass(), " #"), getApp().getContext(), new Runnable() {
                @Override
                public void run() {
                    if(event == LoginComponent.EventIds.LOGIN)
                        startLogin(false);
                    else if(event == LoginComponent.EventIds.ANONYMOUS_LOGIN)
                        playAsGuest();
                }
            });
        }
        // Network error tracking is skipped for LOGIN events, whether or not a retry dialog was
        // shown.
        if (event != LoginComponent.EventIds.LOGIN)
            getComponent().getSettings().track(TrackingEvent.Events.networkError(null, null, null));
    }

    @Override
    public void onRemove(int leaveTransitionId) {
        super.onRemove(leaveTransitionId);
        UserComponent userComponent = (UserComponent) findComponent(UserComponent.COMPONENT_KEY);
        // The cheats model is refreshed each time the dialog is removed.
        userComponent.getModelsProvider().getCheats().refresh();
    }

// Access (Helper) -----------------------------------------------------------------------------------------------------

    private static boolean isRetryableError(int error) {
        // Example: error 500 is retryable, while 404 or 401 is not.
        return error == NetworkCallContext.CONNECTION_ERROR || error == HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    /**
     * Registers a guest account if requested and logs in to it.
     */
    private void registerGuest(final boolean register) {
        getComponent().getSettings().track(TrackingEvent.Events.welcome("Play as Guest"));
        final UserProfile user = getComponent().getUserSession();
        setBusyFor(TASK_REGISTER, true);
        // With register false the registration is replaced by an already completed signal, so only
        // the auto-login runs; handleRegisterError uses this to retry after an Integer error.
        ResultTask.unwrap(register ? AccountLoginHelper.registerWithCredentials(getApp(), user.getCountryCode(), null) : VoidTask.completedSignal())
                .then(AccountLoginHelper.autoLogin(getApp(), false))
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object success) {
                        // Success always goes on to the terms flow with false as the age flag.
                        startTermsFlow(false);
                    }
                }).setErrorHandler(new ValueCallback() {
            @Override
            public void onValue(Object error, String info) {
                handleRegisterError(error, info, false);
            }
        }).setFinalizer(new Runnable() {
            @Override
            public void run() {
                // The finalizer clears busy after both success and error.
                setBusyFor(TASK_REGISTER, false);
            }
        }).start();
    }

    /**
     * Accepts the general terms, the privacy policy and the marketing consent, then finishes the registration.
     */
    private void acceptTerms(final boolean affirmedAgeLimit) {
        NrgsClient connector = getComponent().getConnection();
        final UserProfile user = getComponent().getUserSession();
        setBusyFor(TASK_GDPR, true);
        // All three consents run together; general terms and privacy policy pass true, marketing
        // profiling passes false.
        ResultTask.allOf(ConsentRequests.requestConsentPipeline(ConsentType.GeneralTerms, connector, user, true),
                        ConsentRequests.requestConsentPipeline(ConsentType.DataPrivacyPolicy, connector, user, true),
                        ConsentRequests.requestConsentPipeline(ConsentType.MarketingProfiling, connector, user, false))
                .setSuccessHandler(new ValueConsumer<Object[]>() {
                    @Override
                    public void accept(Object[] success) {
                        finishRegistration(affirmedAgeLimit);
                    }
                }).setErrorHandler(new ValueCallback() {
                    @Override
                    public void onValue(Object error, String info) {
                        // The flag is passed on so a retry from the error dialog repeats
                        // acceptTerms with the same value.
                        handleRegisterError(error, info, affirmedAgeLimit);
                    }
                }).setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        setBusyFor(TASK_GDPR, false);
                    }
                }).start();
    }

    private void startTermsFlow(boolean fun) {
        UserComponent userComponent = (UserComponent) findComponent(UserComponent.COMPONENT_KEY);
        userComponent.getModelsProvider().getCheats().refresh();
        // The cheats model is refreshed before the consent requests are sent.
        acceptTerms(fun);
    }

    /**
     * Closes the dialog, informs the caller about the completed registration and starts the primary sync.
     */
    private void finishRegistration(boolean fun) {
        // The popup closes before the listener is told and before the sync starts.
        closePopup();
        getComponent().getSettings().track(TrackingEvent.Events.registerFinished(fun));
        UserProfile user = getComponent().getUserSession();
        // firstSession stays true if it already was, and becomes true whenever the user is not an
        // updated guest; it is false only for an updated guest outside a first session.
        user.setFirstSession(!user.getUpdatedGuestUser() || user.getFirstSession());
        // Unlike onComplete, this call is guarded against a missing listener.
        if(parentListener != null)
            parentListener.onComplete(UserFunController.EventIds.REGISTER_COMPLETE, true);

        LoginComponent loginComponent = ((LoginComponent) findComponent(LoginComponent.COMPONENT_KEY));
        LobbyNavigator home = ((LobbyNavigator) findComponent(LobbyNavigator.COMPONENT_KEY));
        CoinShopComponent shop = ((CoinShopComponent) findComponent(CoinShopComponent.COMPONENT_KEY));
        // The primary sync uses the home model, the login component's user session and the shop
        // model, and is started without any handlers.
        ChainableTask<Object, Object[]> chain = EurRequestFactory.buildPrimarySyncChain(home.getModel(), loginComponent.getUserSession(), shop.getModel3().getModel());
        chain.start();
    }

    /**
     * Create error dialog
     */
    private void handleRegisterError(Object error, String info, final boolean fun) {
        // Consent or acknowledge errors retry acceptTerms, registration errors show a plain
        // message, and Integer errors retry with auto-login only. Any other error type shows
        // nothing.
        if (error instanceof AcknowledgeResponse || error instanceof ConsentResponse) {
            showErrorDialog(error, new Runnable() {
                @Override
                public void run() {
                    acceptTerms(fun);
                }
            });
        } else if (error instanceof RegisterResponse) {
            showErrorMessage(error, info);
        } else if (error instanceof Integer)  {
            showErrorDialog(error, new Runnable() {
                @Override
                public void run() {
                    registerGuest(false);
                }
            });
        }
    }

    /**
     * Create retry dialog
     */
    private void showErrorDialog(Object error, Runnable task) {
        StringResolver resolver = getComponent().getNavigator();
        // Errors that are not a ResponseStatus, such as the Integer case, use code 2000 for the
        // title and message lookup.
        int code = error instanceof ResponseStatus ? ((ResponseStatus) error).getStatusCode() : 2000;
        // The message comes from the consent or acknowledge response itself; other errors resolve
        // the code for this class.
        ErrorDialogs.showRetry(resolver.getString(code), error instanceof ConsentResponse ? ((ConsentResponse) error).getMessage() :
                (error instanceof AcknowledgeResponse ? ((AcknowledgeResponse) error).getMessage() : resolver.getString(code, getClass())),
                getApp().getContext(), task
        );
    }

    /**
     * Create error dialog
     */
    private void showErrorMessage(Object error, String info) {
        StringResolver resolver = getComponent().getNavigator();
        // Without a ResponseStatus the code defaults to 10, and the message falls back to the code
        // resolved for StateRegisterFun when info is null.
        int code = error instanceof ResponseStatus ? ((ResponseStatus) error).getStatusCode() : 10;
        ErrorDialogs.showError(
                resolver.getString(code),
                info == null ? resolver.getString(code, StateRegisterFun.class) : info,
                getApp().getContext()
        );
    }
}
