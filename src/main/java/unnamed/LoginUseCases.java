/*
 * Builds the login, registration and profile flows as chains of asynchronous tasks. Each network
 * step wraps one NrgsClient call and hands it a listener. The listener turns the reply into
 * success only for the expected response type with HTTP 200. Any other reply, including null,
 * fails with the response's checkValues text or with a message looked up by status code. Saver
 * tasks chained after a fetch copy the response into a UserModel, and the composite flows (auto
 * login, full login, startup logins) join fetches, savers, policy checks and state changes with
 * then, allOf and finalizers. The flows share UserModel instances taken from LoginComponent or
 * LobbyNavigator, so later steps read what earlier steps stored.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

import java.net.HttpURLConnection;
import java.util.Iterator;

/**
 * Apart from runStartupLogins, which schedules work, and applyLoginResult, which changes models
 * directly, the static methods only construct tasks; requests go out from each step's process
 * method once a chain is started.
 */
public class LoginUseCases {

    /**
     * Fetches user state data from backend services and saves the result into the user data model.
     */
    public static VoidTask saveUserState(NrgsClient apiClient,
            UserModel userData) {
        // Delegates with sync set to true; that flag reaches ModelMapper.applyPlayerInfo together
        // with the response.
        return saveUserStateAndSync(apiClient, userData, true);
    }

    /**
     * Fetches user state data from backend services and saves the result into the user data model.
     */
    public static VoidTask saveUserStateAndSync(NrgsClient apiClient,
            final UserModel userData,
            final boolean sync) {
        // The fetch step is always built; with a null userData the response is fetched but never
        // stored, and the returned task ends as soon as the fetch does.
        ResultTask userStateTask = fetchUserState(apiClient);
        if (userData != null) {
            return userStateTask
                    .then(userStateSaver(userData, sync))
                    .asCallback();
        }
        return userStateTask.asCallback();
    }

    private static ResultTask<UserStateResponse> fetchUserState(NrgsClient apiClient) {
        return new UserStateFetchStep(apiClient);
    }

    private static ChainableTask<UserStateResponse, Object> userStateSaver(final UserModel userData, final boolean sync) {
        return new ChainableTask<UserStateResponse, Object>() {
            @Override
            public void process(UserStateResponse userStateResponse) {
                // A non-null response only arrives here from a 200 reply, since
                // UserStateFetchListener fails every other reply; a null one fails the chain with
                // a fixed message.
                if (userStateResponse != null) {
                    ModelMapper.applyPlayerInfo(userStateResponse, userData, sync);
                    onSuccess(null);
                } else {
                    onFailure(null, "save of user state to model failed");
                }
            }
        };
    }

    /**
     * Fetches the player's fun-money balance (PLAYER_BALANCE_FUN) and saves it into the user data model.
     */
    public static VoidTask fetchUserId(NrgsClient apiClient, UserModel userData) {
        // The balance is written into userData by UserIdFetchListener, not by a separate saver
        // step.
        return new UserIdFetchStep(apiClient, userData);
    }

    /**
     * Always passes sync as true, so the lobby transition is appended; fullLogin uses the private
     * variant with false to log in without changing state.
     */
    public static VoidTask loginAndSave(final GameContext context, final UserModel userData,
            final String nickname, final String password) {
        return loginAndSaveSync(context, userData, nickname, password, true);
    }

    private static VoidTask loginAndSaveSync(final GameContext context, final UserModel userData,
            final String nickname, final String password, final boolean sync) {
        // The API client is read from the context when the chain is built, not when it runs.
        ResultTask loginTask = fetchLoginResult(context.getApiClient(), nickname, password);
        VoidTask loginStep;
        // Without userData the login response is discarded, and only the request's success decides
        // the outcome.
        if (userData != null) {
            loginStep = loginTask
                    .then(credentialSaver(userData, nickname, password))
                    .asCallback();
        } else {
            loginStep = loginTask.asCallback();
        }
        // The transition step is chained after the login or save step, and the state machine is
        // taken from the context at build time.
        if (sync) {
            return loginStep
                    .then(transitionTo(context.getStateMachine2()))
                    .asCallback();
        } else {
            return loginStep;
        }
    }

    private static ResultTask<LoginResponse> fetchLoginResult(NrgsClient apiClient, String nickname, String password) {
        return new LoginFetchStep(apiClient, nickname, password);
    }

    private static ChainableTask<LoginResponse, Object> credentialSaver(final UserModel userData,
            final String nickname,
            final String password) {
        return new ChainableTask<LoginResponse, Object>() {
            @Override
            public void process(LoginResponse loginResponse) {
                if (loginResponse != null) {
                    // The response fields are applied first; the nickname and password written
                    // after them are the arguments passed in, not values from the response.
                    ModelMapper.applyDeviceInfoResponse(loginResponse, userData);
                    // unconditionally !
                    userData.setNickname(nickname);
                    userData.setPassword(password);
                    userData.setGuestUser(Boolean.valueOf(false));
                    onSuccess(null);
                } else {
                    onFailure(null, "save of user state to model failed");
                }
            }
        };
    }

    /**
     * process ignores its input, switches the captured state machine to the LOBBY state with a
     * null second argument and completes at once.
     */
    private static VoidTask transitionTo(final StateMachine stateMachine) {
        return new VoidTask() {
            @Override
            public void process(Object o) {
                stateMachine.changeState(LobbyNavigator.StateKeys.LOBBY, null);
                complete();
            }
        };
    }

    public static VoidTask deviceTokenLogin(final GameContext context, UserModel userData,
            final String nickname, final String password) {
        // Unlike loginAndSave, the saver is always chained here, so a null userData would make
        // deviceTokenSaver throw when it calls setGuestUser.
        return fetchDeviceTokenResult(context.getApiClient(), nickname, password)
                .then(deviceTokenSaver(userData, nickname))
                .asCallback();
    }

    private static ResultTask<DeviceTokenLoginResponse> fetchDeviceTokenResult(NrgsClient apiClient, String nickname, String password) {
        return new DeviceTokenFetchStep(apiClient, nickname, password);
    }

    private static ChainableTask<DeviceTokenLoginResponse, Object> deviceTokenSaver(final UserModel userData,
            final String nickname) {
        return new ChainableTask<DeviceTokenLoginResponse, Object>() {
            @Override
            public void process(DeviceTokenLoginResponse deviceTokenLoginResponse) {
                if (deviceTokenLoginResponse != null) {
                    // Only the nickname reaches this saver; the password is used for the request
                    // but is not written to userData by this step.
                    ModelMapper.applyDeviceInfoRequest(deviceTokenLoginResponse, userData);
                    // unconditionally !
                    userData.setGuestUser(Boolean.valueOf(false));
                    onSuccess(null);
                } else {
                    onFailure(null, "save of device token login result failed");
                }
            }
        };
    }

    public static VoidTask anonymousLogin(final GameContext context, UserModel userData) {
        // The anonymous request is sent with a null token, and the same userData goes to the fetch
        // step so its listener can reset the guest flag on failure.
        return fetchAnonymousResult(context.getApiClient(), null, userData)
                .then(anonymousSaver(userData))
                .asCallback();
    }

    private static ResultTask<AnonymousLoginResponse> fetchAnonymousResult(NrgsClient apiClient, String token, UserModel userData) {
        return new AnonymousFetchStep(apiClient, token, userData);
    }

    private static ChainableTask<AnonymousLoginResponse, Object> anonymousSaver(final UserModel userData) {
        return new ChainableTask<AnonymousLoginResponse, Object>() {
            @Override
            public void process(AnonymousLoginResponse anonymousLoginResponse) {
                // Success only sets the guest flag; no field of the anonymous response is copied
                // into userData here.
                if (anonymousLoginResponse != null) {
                    // unconditionally !
                    userData.setGuestUser(Boolean.valueOf(true));
                    onSuccess(null);
                } else {
                    onFailure(null, "save of anonymous login result failed");
                }
            }
        };
    }

    /**
     * On success the Integer result is LoginComponent.EventIds.AUTO_LOGIN; on failure
     * AutoLoginErrorHandler picks the error code.
     */
    public static ResultTask<Integer> autoLogin(GameContext context, boolean autoAcceptPolicy) {
        return new AutoLoginStep(context, autoAcceptPolicy);
    }

    static VoidTask acceptPolicies(GameContext context, UserModel userData) {
        return new AcceptPoliciesStep(context, userData);
    }

    /**
     * Assumes a non-null response, which holds when it follows fetchAccountInfo, since that step's
     * listener only succeeds with an AccountInfoResponse.
     */
    static ChainableTask<AccountInfoResponse, Object> availabilityCheck() {
        return new ChainableTask<AccountInfoResponse, Object>() {
            @Override
            public void process(AccountInfoResponse accountInfoResponse) {
                // equals is called on the constant, so a null anonymousAccountStatus fails instead
                // of throwing; failing with the response object itself lets AutoLoginErrorHandler
                // recognise it by type.
                if (AvailabilityState.AVAILABLE.equals(accountInfoResponse.anonymousAccountStatus)) {
                    onSuccess(null);
                } else {
                    onFailure(accountInfoResponse, accountInfoResponse.checkValues());
                }
            }
        };
    }

    public static ResultTask<AccountInfoResponse> fetchAccountInfo(NrgsClient apiClient) {
        return new AccountInfoFetchStep(apiClient);
    }

    // opens a session, refreshes the user data, logs in and saves the user state
    public static VoidTask fullLogin(final GameContext context, final String username, final String password,
            final UserModel userData) {
        // Java evaluates every then argument when fullLogin is called, so userData.getNickname()
        // and the GAME-state check are read before the session and refresh steps run. The order
        // is: session request, config refresh, login and save without lobby transition, and then
        // the user state save, whose sync flag is true only if GAME was not active at call time.
        return fetchSession(context.getApiClient(), username, password)
                .then(refreshUserData(context))
                .then(loginAndSaveSync(context, userData, userData.getNickname(), password, false))
                .then(saveUserStateAndSync(context.getApiClient(), userData,
                        !context.getStateMachine2().isStateActive(LobbyNavigator.StateKeys.GAME)))
                .asCallback();
    }

    private static ResultTask<SessionResponse> fetchSession(NrgsClient apiClient, String username, String password) {
        return new SessionFetchStep(apiClient, username, password);
    }

    private static VoidTask refreshUserData(final GameContext context) {
        return new VoidTask() {
            @Override
            public void process(Object o) {
                // Refreshes the lobby's user state; the step completes after either outcome.
                LobbyNavigator lobby = (LobbyNavigator) context.getComponents()
                        .getComponent(LobbyNavigator.COMPONENT_KEY);
                // complete is called from the finalizer instead of a success handler, which is how
                // a failed config fetch still lets fullLogin move on to the login step.
                ResultTask.unwrap(RemoteConfigApi.createConfigFetchAction(lobby)).setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        complete();
                    }
                }).start();
            }
        };
    }

    public static VoidTask syncProfile(UserFunController controller) {
        return new ProfileSyncStep(controller);
    }

    public static VoidTask fetchProfile(UserFunController controller) {
        return new ProfileFetchStep(controller);
    }

    // repeats the startup requests at increasing delays
    public static void runStartupLogins(final GameContext context) {
        // All three runs are scheduled at once with delays of 3000, 6000 and 9000. Only the middle
        // one can add the balance fetch, and its flag is decided now from whether GAME is active,
        // not when its timer fires.
        scheduleLogin(context, 3000, false);
        scheduleLogin(context, 6000, !context.getStateMachine2().isStateActive(LobbyNavigator.StateKeys.GAME));
        scheduleLogin(context, 9000, false);
    }

    private static void scheduleLogin(final GameContext context, long delay,
            final boolean includeUserId) {

        // Every component and model is looked up when the run is scheduled; the runnable then
        // works on these captured instances when it fires.
        final ScreenProvider componentContainer = context.getComponents();
        final NrgsClient apiClient = context.getApiClient();
        final LobbyNavigator gameSettings = (LobbyNavigator) componentContainer.getComponent(LobbyNavigator.COMPONENT_KEY);
        final TimedBonusComponent timedBonusComponent = (TimedBonusComponent) componentContainer.getComponent(TimedBonusComponent.COMPONENT_KEY);
        final FreespinsModel freespinsModel = gameSettings.isMuted()
                .getFreespinsModel();
        final GameListModel gameListState = ((GameListComponent) componentContainer.getComponent(GameListComponent.COMPONENT_KEY)).getFilterState();
        final UserModel userData = gameSettings.getUserProfile();
        ExecutorHelper.scheduleDelayedDirect(null, delay, new Runnable() {
            @Override
            public void run() {
                // executes tasks in parallel, waits until all tasks are complete and then executes the follow-up tasks
                ChainableTask.allOf(FreeSpinsRequests.requestFreeSpinsState((AppMvcController) context, freespinsModel, gameListState),
                        RemoteConfigApi.createConfigFetchAction(gameSettings),
                        VipBackendUseCases.createFetchVipStatus(gameSettings),
                        includeUserId ? fetchUserId(apiClient, userData) : ChainableTask.completedSignal())
                        .setFinalizer(new Runnable() {
                            @Override
                            public void run() {
                                // The VIP levels load and the login request start only from the
                                // first batch's finalizer; their own results are not observed, as
                                // this allOf has no handlers.
                                ChainableTask.allOf(new ChainableTask[] { VipBackendUseCases.createLoadVipLevels(gameSettings), EurRequestFactory.newLoginRequest(apiClient, timedBonusComponent) }).start();
                            }
                        }).start();
            }
        });
    }

    /**
     * The kind of request, new registration or guest upgrade, is decided by
     * buildRegistrationBuilder from the NrgsClient's anonymous flag.
     */
    public static VoidTask registerAccount(final GameContext context, final String nickname, final String password,
            final String email, final String firstName, final String lastName, final boolean acceptTerms,
            final boolean acceptPrivacy, final boolean newsletter, final boolean adult, final String referralCode,
            final String country) {

        // The instanceof checks pick the registerWithBuilder overload for the concrete builder
        // type that buildRegistrationBuilder returned.
        RegistrationRequest.RegistrationRequestBuilder builder = buildRegistrationBuilder(context, nickname, password, email,
                firstName, lastName, acceptTerms, acceptPrivacy, newsletter, adult, referralCode, country);
        if (builder instanceof RegisterMobileRequest.RegisterMobileBuilder) {
            return registerWithBuilder(context, (RegisterMobileRequest.RegisterMobileBuilder) builder);
        } else if (builder instanceof AnonymousUpgradeRequest.UpgradeRequestBuilder) {
            return registerWithBuilder(context, (AnonymousUpgradeRequest.UpgradeRequestBuilder) builder);
        }
        // Any other builder type gets ChainableTask.completedSignal(), and no request is sent.
        return ChainableTask.completedSignal();
    }

    private static RegistrationRequest.RegistrationRequestBuilder buildRegistrationBuilder(final GameContext context, final String name,
            final String password, final String email, final String firstName, final String lastName,
            final boolean acceptTerms, final boolean acceptPrivacy, final boolean newsletter, final boolean adult,
            final String referralCode, final String country) {
        // an anonymous session upgrades the guest account, otherwise a new account is registered

        RegistrationRequest.RegistrationRequestBuilder builder;
        // The guest flag is read from the LoginComponent's UserModel when this runs; a guest
        // session gets an upgrade builder and any other session a mobile registration builder.
        if (((LoginComponent) context.getComponents().getComponent(LoginComponent.COMPONENT_KEY)).getUserSession().isGuestUser()) {
            builder = AnonymousUpgradeRequest.newBuilder();
        } else {
            builder = RegisterMobileRequest.newBuilder();
        }
        // Every parameter is passed on to one setter in this chain; the password is set twice, as
        // password and as repeat password, so the two always match.
        return builder
                .setNickname(name)
                .setPassword(password)
                .setRepeatPassword(password)
                .setEmail(email)
                .setSecurityQuestion(firstName)
                .setSecurityAnswer(lastName)
                .setTermsAccept(acceptTerms)
                .setReceiveEmail(acceptPrivacy)
                .setDataPrivacyPolicyAccept(newsletter)
                .setMarketingProfilingAccept(adult)
                .setConfirmEmailPageUrl(referralCode)
                .setCountryCode(country);
    }

    public static VoidTask registerWithBuilder(final GameContext context, final RegisterMobileRequest.RegisterMobileBuilder builderData) {
        return new RegisterBuilderStep(context, builderData);
    }

    public static VoidTask registerWithBuilder(final GameContext context, final AnonymousUpgradeRequest.UpgradeRequestBuilder builderData) {
        return new UpgradeBuilderStep(context, builderData);
    }

    /**
     * Shared by the register and upgrade success paths. It clears the lobby and game message
     * queues, pending promotions and shop offers, then stores the new credentials and session in
     * the LoginComponent's UserModel.
     */
    static void applyLoginResult(GameContext context, ResponseStatus httpResponse, String sessionId, String username, String password) {

        // Each listed model is fetched from the component container at call time; the steps below
        // run in sequence on the calling thread.
        ScreenProvider componentContainer = context.getComponents();

        AppStateModel appStateModel = ((LobbyNavigator) componentContainer.getComponent(LobbyNavigator.COMPONENT_KEY)).isMuted().getAppStateModel();
        // Both the LOBBY and the GAME message queues are cleared, not just the one for the current
        // state.
        appStateModel.clearQueue(AppStateModel.MessageQueueType.LOBBY);
        appStateModel.clearQueue(AppStateModel.MessageQueueType.GAME);

        PromotionComponent promotionComponent = (PromotionComponent) componentContainer.getComponent(PromotionComponent.COMPONENT_KEY);
        promotionComponent.getPromotionModels().getPromotionModel().clearPromotions();

        CoinShopModel coinShopModel = ((CoinShopComponent) componentContainer.getComponent(CoinShopComponent.COMPONENT_KEY)).getModel3()
                .getWallet();
        // The last bought package id and the timed coin packs are both set to null on the wallet
        // model.
        coinShopModel.setLastBoughtCoinPkgId(null);
        coinShopModel.setTimedCoinpacks(null);

        UserModel userData = ((LoginComponent) componentContainer.getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
        userData.setNickname(username);
        userData.setPassword(password);
        // Both callers pass the response's deviceToken as sessionId; AutoLoginStep later reads
        // this device token as the password for a device token login.
        userData.setDeviceToken(sessionId);
        // True only for an UpgradeResponse; a RegisterResponse stores false.
        userData.setUpdatedGuestUser(Boolean.valueOf(httpResponse instanceof UpgradeResponse));
    }

    /**
     * Unlike the builder-based registration, success here only completes the step and does not
     * call applyLoginResult.
     */
    public static VoidTask registerWithCredentials(final GameContext context, final String username, final String password) {
        return new RegisterCredentialsStep(context, username, password);
    }

    /**
     * Calls getChangeEmail and, on a 200 ProfileSyncResponse, writes the returned email into the
     * controller's register data before completing.
     */
    static class ProfileSyncStep extends VoidTask {

        private UserFunController context;

        ProfileSyncStep(UserFunController context) {
            this.context = context;
        }

        @Override
        public void process(Object o) {
            context.getServerApi()
                    .getChangeEmail(new ResponseStatusListener() {
                        @Override
                        public void onResult(ResponseStatus response) {
                            String errorMessage = null;
                            // A null or differently typed reply skips both branches and fails with
                            // a null message.
                            if (response instanceof ProfileSyncResponse) {
                                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                    context.getRegisterData()
                                            .setEmail(((ProfileSyncResponse) response).email);
                                    complete();
                                    return;
                                } else {
                                    errorMessage = ((ProfileSyncResponse) response).checkValues();
                                }
                            }
                            onFailure(response, errorMessage);
                        }
                    }, null);
        }
    }

    /**
     * Loads the personal settings, stores the security question text and then maps the rest of the
     * profile into the controller's register data.
     */
    static class ProfileFetchStep extends VoidTask {

        private UserFunController context;

        ProfileFetchStep(UserFunController context) {
            this.context = context;
        }

        @Override
        public void process(Object o) {
            context.getServerApi()
                    .getPersonalSettings(new ResponseStatusListener() {
                        @Override
                        public void onResult(ResponseStatus response) {
                            // On the 200 path this variable holds the security question text
                            // instead of an error, and it never reaches onFailure there.
                            String errorMessage = null;
                            if (response instanceof PlayerProfile) {
                                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                    PlayerProfile profile = (PlayerProfile) response;
                                    UserModel userData = context.getRegisterData();

                                    // takes the entry stored under "value"
                                    if (profile.securityQuestion != null) {
                                        // Each key is compared through its toString; only a
                                        // "value" entry with a non-null object is used. Example: a
                                        // map of {"key": k, "value": "Pet?"} stores "Pet?", while
                                        // a map without "value" stores null.
                                        Iterator iterator = profile.securityQuestion.keySet()
                                                .iterator();
                                        while (iterator.hasNext()) {
                                            Object obj = iterator.next();
                                            String key = obj.toString();
                                            if (key.compareTo("key") == 0) {
                                                // the "key" entry is skipped
                                            } else if (key.compareTo("value") == 0) {
                                                obj = profile.securityQuestion.get(key);
                                                if (obj != null) {
                                                    errorMessage = obj.toString();
                                                }
                                            }
                                        }
                                    }
                                    userData.setSecurityQuestion(errorMessage);

                                    // Runs after the security question is set, so the profile
                                    // mapping is applied on top of it.
                                    ModelMapper.applyPlayerProfile(profile, userData);
                                    complete();
                                    return;
                                } else {
                                    errorMessage = ((PlayerProfile) response).checkValues();
                                }
                            }
                            onFailure(response, errorMessage);
                        }
                    }, null);
        }
    }

    /**
     * Sends the user state request; UserStateFetchListener keeps a reference to this step and
     * reports the outcome back to it.
     */
    static class UserStateFetchStep extends ResultTask<UserStateResponse> {

        private final NrgsClient apiClient;

        UserStateFetchStep(NrgsClient apiClient) {
            this.apiClient = apiClient;
        }

        @Override
        public void process(Object o) {
            apiClient.getUserState(new UserStateFetchListener(this), null);
        }
    }

    static class UserStateFetchListener implements ResponseStatusListener {

        private final UserStateFetchStep step;

        UserStateFetchListener(UserStateFetchStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            String errorMessage = null;
            // The instanceof test also rejects null, so a missing reply fails with a null message
            // instead of throwing.
            if (httpResponse instanceof UserStateResponse) {
                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    step.onSuccess((UserStateResponse) httpResponse);
                    return;
                } else {
                    errorMessage = ((UserStateResponse) httpResponse).checkValues();
                }
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }

    /**
     * Sends the fun-money balance request; the userData field is read by UserIdFetchListener when
     * the reply arrives.
     */
    static class UserIdFetchStep extends VoidTask {

        private final NrgsClient apiClient;
        private final UserModel userData;

        UserIdFetchStep(NrgsClient apiClient, UserModel userData) {
            this.apiClient = apiClient;
            this.userData = userData;
        }

        @Override
        public void process(Object o) {
            apiClient.getPlayerBalanceFun(new UserIdFetchListener(this), null);
        }
    }

    static class UserIdFetchListener implements ResponseStatusListener {

        private final UserIdFetchStep step;

        UserIdFetchListener(UserIdFetchStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            String errorMessage = null;
            if (httpResponse instanceof FunMoneyBalance) {
                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    // The response's balance is boxed into a Long before it is stored.
                    step.userData.setFunMoney(Long.valueOf(((FunMoneyBalance) httpResponse).funMoney));
                    // The balance is written before complete is called, so tasks that follow in a
                    // chain see the new value.
                    step.complete();
                    return;
                } else {
                    errorMessage = ((FunMoneyBalance) httpResponse).checkValues();
                }
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }

    /**
     * Sends the login with false as the third argument; a 200 LoginResponse becomes this task's
     * result, which credentialSaver then consumes.
     */
    static class LoginFetchStep extends ResultTask<LoginResponse> {

        private final NrgsClient apiClient;
        private final String nickname;
        private final String password;

        LoginFetchStep(NrgsClient apiClient, String nickname, String password) {
            this.apiClient = apiClient;
            this.nickname = nickname;
            this.password = password;
        }

        @Override
        public void process(Object o) {
            apiClient.login(nickname, password, false, new LoginFetchListener(this), null);
        }
    }

    static class LoginFetchListener implements ResponseStatusListener {

        private final LoginFetchStep step;

        LoginFetchListener(LoginFetchStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            String errorMessage = null;
            if (httpResponse instanceof LoginResponse) {
                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    step.onSuccess((LoginResponse) httpResponse);
                    return;
                } else {
                    errorMessage = ((LoginResponse) httpResponse).checkValues();
                }
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }

    /**
     * Sends the device token login with the stored nickname and token; a 200
     * DeviceTokenLoginResponse becomes the result passed to deviceTokenSaver.
     */
    static class DeviceTokenFetchStep extends ResultTask<DeviceTokenLoginResponse> {

        private final NrgsClient apiClient;
        private final String nickname;
        private final String password;

        DeviceTokenFetchStep(NrgsClient apiClient, String nickname, String password) {
            this.apiClient = apiClient;
            this.nickname = nickname;
            this.password = password;
        }

        @Override
        public void process(Object o) {
            apiClient.deviceTokenLogin(nickname, password, new DeviceTokenFetchListener(this), null);
        }
    }

    static class DeviceTokenFetchListener implements ResponseStatusListener {

        private final DeviceTokenFetchStep step;

        DeviceTokenFetchListener(DeviceTokenFetchStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            String errorMessage = null;
            if (httpResponse instanceof DeviceTokenLoginResponse) {
                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    step.onSuccess((DeviceTokenLoginResponse) httpResponse);
                    return;
                } else {
                    errorMessage = ((DeviceTokenLoginResponse) httpResponse).checkValues();
                }
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }

    /**
     * Holds userData only so its listener can clear the guest flag when the anonymous login fails.
     */
    static class AnonymousFetchStep extends ResultTask<AnonymousLoginResponse> {

        private final NrgsClient apiClient;
        private final String token;
        private final UserModel userData;

        AnonymousFetchStep(NrgsClient apiClient, String token, UserModel userData) {
            this.apiClient = apiClient;
            this.token = token;
            this.userData = userData;
        }

        @Override
        public void process(Object o) {
            apiClient.anonymousLogin(token, new AnonymousFetchListener(this), null);
        }
    }

    static class AnonymousFetchListener implements ResponseStatusListener {

        private final AnonymousFetchStep step;

        AnonymousFetchListener(AnonymousFetchStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            String errorMessage = null;
            if (httpResponse instanceof AnonymousLoginResponse) {
                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    step.onSuccess((AnonymousLoginResponse) httpResponse);
                    return;
                } else {
                    errorMessage = ((AnonymousLoginResponse) httpResponse).checkValues();
                }
            }
            // Any failure, whether a non-200, a wrongly typed or a null reply, sets the guest flag
            // to false before the step fails.
            step.userData.setGuestUser(Boolean.valueOf(false));
            step.onFailure(httpResponse, errorMessage);
        }
    }

    static class AutoLoginStep extends ResultTask<Integer> {

        private final GameContext context;
        private final boolean autoAcceptPolicy;

        AutoLoginStep(GameContext context, boolean autoAcceptPolicy) {
            this.context = context;
            this.autoAcceptPolicy = autoAcceptPolicy;
        }

        @Override
        public void process(Object o) {
            // process builds and starts a separate chain; this step itself finishes only from that
            // chain's success handler or its error handler.
            ScreenProvider componentContainer = context.getComponents();
            UserModel userData = ((LoginComponent) componentContainer.getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
            final LobbyNavigator gameSettings = (LobbyNavigator) componentContainer.getComponent(LobbyNavigator.COMPONENT_KEY);
            final GameListModel gameListState = ((GameListComponent) componentContainer.getComponent(GameListComponent.COMPONENT_KEY)).getFilterState();

            // login with the stored credentials if available, otherwise anonymously
            String nickname = userData.getNickname();
            // The stored device token serves as the password for the device token login.
            String password = userData.getDeviceToken();
            ChainableTask loginRoutine;
            // Both values must be non-null. Example: a stored nickname with a null device token
            // takes the guest route, which checks account availability before logging in
            // anonymously.
            if (nickname != null && password != null) {
                loginRoutine = LoginUseCases.deviceTokenLogin(context, userData, nickname, password);
            } else {
                // logged in as guest
                loginRoutine = LoginUseCases.fetchAccountInfo(context.getApiClient())
                        .then(LoginUseCases.availabilityCheck())
                        .then(LoginUseCases.anonymousLogin(context, userData));
            }

            // Either route is followed by saveUserState, which always saves with sync true.
            ChainableTask task = loginRoutine
                    .then(LoginUseCases.saveUserState(context.getApiClient(), userData));

            // When autoAcceptPolicy is false, consents are not requested and no policy dialog can
            // open during auto login.
            if (autoAcceptPolicy) {
                task = task
                        .then(LoginUseCases.acceptPolicies(context, userData));
            }
            task
                    .setSuccessHandler(new ValueConsumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            // The VIP status and game list refresh are started but not awaited;
                            // the step reports AUTO_LOGIN right after starting them.
                            final AutoLoginStep step = AutoLoginStep.this;
                            ChainableTask.allOf(new ChainableTask[] {
                                            VipBackendUseCases.createFetchVipStatusFresh(gameSettings),
                                            GameListUseCases.refreshGames((AppMvcController) step.context, gameListState) })
                                    .start();
                            step.onSuccess(Integer.valueOf(LoginComponent.EventIds.AUTO_LOGIN));
                        }
                    })
                    .setErrorHandler(new AutoLoginErrorHandler(this))
                    .start();
        }
    }

    static class AutoLoginErrorHandler implements ValueCallback {

        private final AutoLoginStep step;

        AutoLoginErrorHandler(AutoLoginStep step) {
            this.step = step;
        }

        @Override
        public void onValue(Object o, String errorMessage) {
            // -1 remains when the failure object is neither type, for example when it is null.
            int errorCode = -1;
            // This must be tested before ResponseStatus. Any AccountInfoResponse failure, whether a
            // non-200 status or an unavailable account, reports ABORT_NO_CREDENTIALS_STORED
            // instead of its status code.
            if (o instanceof AccountInfoResponse) {
                errorCode = LoginComponent.ABORT_NO_CREDENTIALS_STORED;
            } else if (o instanceof ResponseStatus) {
                errorCode = ((ResponseStatus) o).getStatusCode();
            }
            step.onFailure(errorCode, errorMessage);
        }
    }

    static class AcceptPoliciesStep extends VoidTask {
        private final GameContext context;
        private final UserModel userData;

        AcceptPoliciesStep(GameContext context, UserModel userData) {
            this.context = context;
            this.userData = userData;
        }

        @Override
        public void process(Object o) {
            // Both consent requests run in parallel; the success handler does not read their
            // results array and builds the consent state from userData instead.
            ChainableTask.allOf(new ChainableTask[] {
                            ConsentRequests.requestAllConsents(context.getApiClient(), userData),
                            ConsentRequests.requestMarketingUpdate(context.getApiClient(), userData) })
                    .setSuccessHandler(new ValueConsumer<Object[]>() {
                        @Override
                        public void accept(Object[] results) {
                            final ConsentState consentState = ConsentRequests.buildConsentState(userData);
                            // With no consent state the step completes at once; otherwise
                            // completion waits for the onAction callback given to
                            // openPolicyUpdate, which is called with true as its third argument.
                            if (consentState == null) {
                                AcceptPoliciesStep.this.complete();
                            } else {
                                LobbyNavigator gameSettings = (LobbyNavigator) context.getComponents().getComponent(LobbyNavigator.COMPONENT_KEY);
                                gameSettings.openPolicyUpdate(consentState, new ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        AcceptPoliciesStep.this.complete();
                                    }
                                }, true);
                            }
                        }
                    })
                    .setErrorHandler(new AcceptPoliciesErrorHandler(this))
                    .start();
        }
    }

    static class AcceptPoliciesErrorHandler implements ValueCallback {
        private final AcceptPoliciesStep step;

        AcceptPoliciesErrorHandler(AcceptPoliciesStep step) {
            this.step = step;
        }

        @Override
        public void onValue(Object o, String message) {
            // 2000 is the code used when the failure object is not an ResponseStatus.
            int errorCode = 2000;
            // The same errorCode also keys the fallback message looked up through
            // getPrimaryRequests with LoginUseCases.class.
            if (o instanceof ResponseStatus) {
                errorCode = ((ResponseStatus) o).getStatusCode();
            }

            String errorMessage = null;
            if (o instanceof BaseResponse) {
                errorMessage = ((BaseResponse) o).checkValues();
            }

            // The looked-up text is used only when the failure object is not a BaseResponse or its
            // checkValues returns null.
            if (errorMessage == null) {
                errorMessage = step.context.getPrimaryRequests().getString(errorCode, LoginUseCases.class) + " (#pol)";
            }
            step.onFailure(o, errorMessage);
        }
    }

    /**
     * Fetches the anonymous account status that availabilityCheck tests in AutoLoginStep's guest
     * route.
     */
    static class AccountInfoFetchStep extends ResultTask<AccountInfoResponse> {

        private final NrgsClient apiClient;

        AccountInfoFetchStep(NrgsClient apiClient) {
            this.apiClient = apiClient;
        }

        @Override
        public void process(Object o) {
            apiClient.getAnonymousStatus(new AccountInfoFetchListener(this), null);
        }
    }

    static class AccountInfoFetchListener implements ResponseStatusListener {

        private final AccountInfoFetchStep step;

        AccountInfoFetchListener(AccountInfoFetchStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            String errorMessage = null;
            if (httpResponse instanceof AccountInfoResponse) {
                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    step.onSuccess((AccountInfoResponse) httpResponse);
                    return;
                } else {
                    errorMessage = ((AccountInfoResponse) httpResponse).checkValues();
                }
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }

    /**
     * Sends apiClient.changePassword with the given username and password; a 200 SessionResponse
     * becomes the first result in fullLogin's chain.
     */
    static class SessionFetchStep extends ResultTask<SessionResponse> {

        private final NrgsClient apiClient;
        private final String username;
        private final String password;

        SessionFetchStep(NrgsClient apiClient, String username, String password) {
            this.apiClient = apiClient;
            this.username = username;
            this.password = password;
        }

        @Override
        public void process(Object o) {
            apiClient.changePassword(username, password, new SessionFetchListener(this), null);
        }
    }

    static class SessionFetchListener implements ResponseStatusListener {

        private final SessionFetchStep step;

        SessionFetchListener(SessionFetchStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            String errorMessage = null;
            if (httpResponse instanceof SessionResponse) {
                if (httpResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    step.onSuccess((SessionResponse) httpResponse);
                    return;
                } else {
                    errorMessage = ((SessionResponse) httpResponse).checkValues();
                }
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }

    /**
     * Sends registerMobile and keeps the builder so the listener can read back the nickname and
     * password on success.
     */
    static class RegisterBuilderStep extends VoidTask {
        private final GameContext context;
        private final RegisterMobileRequest.RegisterMobileBuilder builderData;

        RegisterBuilderStep(GameContext context, RegisterMobileRequest.RegisterMobileBuilder builderData) {
            this.context = context;
            this.builderData = builderData;
        }

        @Override
        public void process(Object o) {
            context.getApiClient()
                    .registerMobile(builderData, new RegisterBuilderListener(this), null);
        }
    }

    static class RegisterBuilderListener implements ResponseStatusListener {
        private final RegisterBuilderStep step;

        RegisterBuilderListener(RegisterBuilderStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            // A null reply gets code 10 for the message lookup; since instanceof fails for null,
            // that path always ends in onFailure.
            int responseCode = ((httpResponse != null) ? httpResponse.getStatusCode() : 10);
            String errorMessage = null;
            if (httpResponse instanceof RegisterResponse) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    LoginUseCases.applyLoginResult(step.context,
                            httpResponse,
                            ((RegisterResponse) httpResponse).deviceToken,
                            step.builderData.getNickname(),
                            step.builderData.getPassword());
                    step.complete();
                    return;
                } else {
                    errorMessage = ((RegisterResponse) httpResponse).checkValues();
                }
            }
            // A non-200 RegisterResponse supplies its own checkValues text; only when that is
            // null, or the reply had another type, is the message looked up by status code with
            // the " (#reg)" suffix.
            if (errorMessage == null) {
                errorMessage = step.context.getPrimaryRequests().getString(responseCode, LoginUseCases.class) + " (#reg)";
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }

    /**
     * Sends anonymousUpgrade with the builder; its UpgradeResponse makes applyLoginResult set the
     * updated-guest flag to true.
     */
    static class UpgradeBuilderStep extends VoidTask {

        private final GameContext context;
        private final AnonymousUpgradeRequest.UpgradeRequestBuilder builderData;

        UpgradeBuilderStep(GameContext context, AnonymousUpgradeRequest.UpgradeRequestBuilder builderData) {
            this.context = context;
            this.builderData = builderData;
        }

        @Override
        public void process(Object o) {
            context.getApiClient()
                    .anonymousUpgrade(builderData, new UpgradeBuilderListener(this), null);
        }
    }

    static class UpgradeBuilderListener implements ResponseStatusListener {

        private final UpgradeBuilderStep step;

        UpgradeBuilderListener(UpgradeBuilderStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            // As in the register listener, a null reply gets code 10 and always fails, with the "
            // (#upg)" suffix on the looked-up message.
            final int responseCode = ((httpResponse != null) ? httpResponse.getStatusCode() : 10);
            String errorMessage = null;
            if (httpResponse instanceof UpgradeResponse) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    LoginUseCases.applyLoginResult(step.context,
                            httpResponse,
                            ((UpgradeResponse) httpResponse).deviceToken,
                            step.builderData.getNickname(),
                            step.builderData.getPassword());
                    step.complete();
                    return;
                } else {
                    errorMessage = ((UpgradeResponse) httpResponse).checkValues();
                }
            }
            if (errorMessage == null) {
                errorMessage = step.context.getPrimaryRequests().getString(responseCode, LoginUseCases.class) + " (#upg)";
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }

    /**
     * Sends anonymousRegister with the username and password; on success nothing is stored and the
     * step just completes.
     */
    static class RegisterCredentialsStep extends VoidTask {
        private final GameContext context;
        private final String username;
        private final String password;

        RegisterCredentialsStep(GameContext context, String username, String password) {
            this.context = context;
            this.username = username;
            this.password = password;
        }

        @Override
        public void process(Object o) {
            context.getApiClient()
                    .anonymousRegister(username, password, new RegisterCredentialsListener(this), null);
        }
    }

    static class RegisterCredentialsListener implements ResponseStatusListener {

        private final RegisterCredentialsStep step;

        RegisterCredentialsListener(RegisterCredentialsStep step) {
            this.step = step;
        }

        @Override
        public void onResult(ResponseStatus httpResponse) {
            // A null reply gets code 10 and always fails; fallback messages carry the " (#areg)"
            // suffix.
            final int responseCode = ((httpResponse != null) ? httpResponse.getStatusCode() : 10);
            String errorMessage = null;
            if (httpResponse instanceof RegisterCredentialsResponse) {
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    step.complete();
                    return;
                } else {
                    errorMessage = ((RegisterCredentialsResponse) httpResponse).checkValues();
                }
            }
            if (errorMessage == null) {
                errorMessage = step.context.getPrimaryRequests().getString(responseCode, LoginUseCases.class) + " (#areg)";
            }
            step.onFailure(httpResponse, errorMessage);
        }
    }
}
