package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_core.models.NrgsUserCoreModelsProvider;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateForgotPassword;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateLoginTrouble;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateUserLogin;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;
import com.rennonex.app.mvc.states.StateMachine;

/**
 * Controller for the login, forgot-password, welcome and login-trouble states. Through
 * ValueProvider it exposes the models provider.
 */
public class LoginComponent extends ScreenController<AppMvcController> implements ValueProvider {

    public static class StateIds {

        public static final int LOGIN = IdGenerator.nextId();
        public static final int FORGOT_PASSWORD = IdGenerator.nextId();
        public static final int WELCOME = IdGenerator.nextId();
        public static final int LOGIN_TROUBLE = IdGenerator.nextId();
    }

    public static class EventIds {

        public static final int LOGIN = IdGenerator.nextId();
        public static final int AUTO_LOGIN = IdGenerator.nextId();
        public static final int WELCOME = IdGenerator.nextId();
        public static final int FETCH_USER_DATA = IdGenerator.nextId();
        public static final int ANONYMOUS_LOGIN = IdGenerator.nextId();
    }

    public static final int COMPONENT_KEY = IdGenerator.nextId();

    public static final int ABORT_NO_CREDENTIALS_STORED = IdGenerator.nextId();

    private NrgsUserCoreModelsProvider modelsProvider;
    private LobbyNavigator authHandler;
    private UserProfile userSession;
    private NrgsClient connection;
    private StringResolver navigator;
    private LoginCallback loginListener;
    private UserAttributeTracker settings;
    private LocalizationConfig storage;
    private GameListComponent userDataSource;

    static class PopupIds {
        /**
         * Category of the forgot-password state; the other states use -1002.
         */
        static final int CHANGE_DATA_POPUP = IdGenerator.nextId();
    }
    @Override
    public Object provide() {
        // Returns null until initialize has run.
        return getModelsProvider();
    }

    public LoginComponent(AppMvcController appMvcController) {
        super(appMvcController);
    }

    @Override
    public void initialize() {

        // Built in initialize rather than the constructor, from the model's config loader.
        modelsProvider = new NrgsUserCoreModelsProvider(this.model.getConfigLoader());
    }

    public NrgsUserCoreModelsProvider getModelsProvider() {

        return modelsProvider;
    }

    @Override
    public int getEvents() {

        return COMPONENT_KEY;
    }

    @Override
    public StateBase createView(int id, AppMvcController context) {
        // Login, welcome and trouble states share category -1002.
        if (id == StateIds.LOGIN) {
            return new StateUserLogin(id, -1002, context, false, this);
        }

        if (id == StateIds.FORGOT_PASSWORD) {
            return new StateForgotPassword(id, PopupIds.CHANGE_DATA_POPUP, context, false, this);
        }

        if (id == StateIds.WELCOME) {
            // Only the welcome state passes true for the boolean flag.
            return new StateWelcome(id, -1002, context, true, this);
        }

        if (id == StateIds.LOGIN_TROUBLE) {
            return new StateLoginTrouble(id, -1002, context, false, this);
        }

        // Unknown ids yield null.
        return null;
    }

    /**
     * This method initiates a login by pushing the login state.
     *
     * @param eventListener listener to invoke when done.
     */
    public void login(AbortableEventListener eventListener) {

        getStateMachine().pushState(StateIds.LOGIN, eventListener);
    }

    /**
     * This method initiates a login by changing to the login state.
     *
     * @param listener listener to invoke when done.
     */
    public void loginSilently(AbortableEventListener listener) {

        StateMachine machine = getStateMachine();
        // Same listener handling as login, but the state is changed rather than pushed.
        machine.changeState(StateIds.LOGIN, listener);
    }

    /**
     * Initiates the login trouble mechanism.
     */
    public void showLoginTrouble() {

        // Neither this nor showForgotPassword passes a listener to the pushed state.
        getStateMachine().pushState(StateIds.LOGIN_TROUBLE, null);
    }

    /**
     * Opens the forgot password dialog in login component.
     */
    public void showForgotPassword() {

        getStateMachine().pushState(StateIds.FORGOT_PASSWORD, null);
    }

    /**
     * Performs an anonymous login.
     *
     * @param listener  event listener to invoke when finished.
     * @param lifecycle optional lifecycle hooks for when the login is started and done.
     */
    public void anonymousLogin(final AbortableEventListener listener, final Lifecycle lifecycle) {
        // begin runs before the chain starts. The finalizer calls end, pairing it with this begin
        // whenever the finalizer runs.
        if (lifecycle != null) {
            lifecycle.begin();
        }
        // Order: anonymous login, then save the user state, then fetch the VIP status and refresh
        // the games together. The casts assume the model is an AppMvcController. userDataSource
        // and authHandler come from setDependencies, so it must have been called first.
        ResultTask.unwrap(AccountLoginHelper.anonymousLogin(getModel(), userSession))
                .then(AccountLoginHelper.saveUserState(getConnection(), userSession))
                .thenAllWith(null, null, new ChainableTask[]{VipBackendUseCases.createFetchVipStatusFresh(authHandler),
                        GameListUseCases.refreshGames(getModel(), userDataSource.getFilterState())})
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object ignored) {
                        if (listener != null) {
                            listener.onComplete(EventIds.ANONYMOUS_LOGIN, null);
                        }
                    }
                }).setErrorHandler(new ValueCallback() {
            @Override
            public void onValue(Object value, String error) {
                if (listener != null) {
                    listener.onComplete(EventIds.ANONYMOUS_LOGIN, value);
                }
            }
        }).setFinalizer(new Runnable() {
            @Override
            public void run() {
                if (lifecycle != null) {
                    lifecycle.end();
                }
            }
        }).start();
    }

    /**
     * Fetches all kind of user data after being (silently) logged in.
     *
     * @param shouldBeSilent true to change to the welcome state instead of pushing it.
     */
    public VoidTask fetchUserData(boolean shouldBeSilent) {
        // The welcome flow runs first and finishes only when the welcome state's listener
        // completes. Both consent requests then run together. A pending policy update must be
        // acknowledged before the returned task succeeds.
        return ResultTask.unwrap(new WelcomeFlowTask(this, shouldBeSilent))
                .thenAll(
                        ConsentRequests.requestAllConsents(getConnection(), userSession),
                        ConsentRequests.requestMarketingUpdate(getConnection(), userSession))
                .then(new ChainableTask<Object[], Object>() {
                    @Override
                    public void process(Object[] results) {
                        ConsentState state = ConsentRequests.buildConsentState(userSession);

                        // No consent state means nothing to show, so the step succeeds at once.
                        if (state == null) {
                            onSuccess(null);
                        } else {
                            authHandler.openPolicyUpdate(state, new ActionCallback() {
                                @Override
                                public void onAction() {
                                    // Succeeds only once the policy update reports its action.
                                    onSuccess(null);
                                }
                            }, true);
                        }
                    }
                })
                .asCallback();
    }

    /**
     * Calls the connection, then reports the event and invokes the callback.
     *
     * @param callback event callback to use
     */
    public void refreshSettings(final ActionCallback callback, final TrackingEvent event) {
        // Logs out through the connection. The tracking event and callback run for any response
        // status, including failures, and the status itself is ignored.
        connection.logout(new ResponseStatusListener() {
            @Override
            public void onResult(ResponseStatus resultCode) {
                // Requires settings from setDependencies, otherwise this throws
                // NullPointerException.
                getSettings().sendEvent(event);
                if (callback != null) {
                    callback.onAction();
                }
            }
        }, null);
    }

    /**
     * Sets the integration objects for this component.
     *
     * @param listener login listener.
     * @param settings settings storage of the app.
     * @param storage localization storage of the app.
     * @param userDataSource User data source to retrieve game lists and other things.
     * @param authHandler authorization handler.
     */
    public void setDependencies(LoginCallback listener, UserAttributeTracker settings, LocalizationConfig storage, GameListComponent userDataSource, LobbyNavigator authHandler) {
        // Dependencies are stored as given, and nothing is checked for null. anonymousLogin,
        // fetchUserData and refreshSettings also need setUserSession and setConnectionAndNavigator
        // first.
        loginListener = listener;
        this.settings = settings;
        this.storage = storage;
        this.userDataSource = userDataSource;
        this.authHandler = authHandler;
    }

    /**
     * Sets the user session storage to use.
     *
     * @param userSession user session to use.
     */
    public void setUserSession(UserProfile userSession) {
        this.userSession = userSession;
    }

    public void setConnectionAndNavigator(NrgsClient connection, StringResolver navigator) {
        this.connection = connection;
        this.navigator = navigator;
    }

    public NrgsClient getConnection() {
        return connection;
    }

    public StringResolver getNavigator() {
        return navigator;
    }

    public UserProfile getUserSession() {
        return userSession;
    }

    public LoginCallback getLoginListener() {
        return loginListener;
    }

    public UserAttributeTracker getSettings() {
        return settings;
    }
}
