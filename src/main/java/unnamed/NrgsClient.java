/*
 * Client for a set of HTTP API calls: each public endpoint method either answers from a mock or
 * builds a request object and sends it over the network. The mock path is taken when debug mode
 * and that call's flag are both on. The network path runs executeRequest, which has prepareRequest
 * build the full URL from a per-category base URL, config values and the request's own path, then
 * add device and auth headers. It then checks the stored JWT's expiry and hands the request to
 * dispatchRequest for an asynchronous send through the connector. Shared state ties the calls
 * together: session holds credentials recorded as calls are made, and tokens holds the JWT (key)
 * and session token (value), which handleResponse refreshes from successful replies and clears on
 * logout. Many requests read tokens.value when built, and setBaseUrl must be called for a category
 * before any network call to it, or prepareRequest fails with an error status.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;
import java.net.HttpURLConnection;

import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NrgsClient {

    /**
     * Category name under which the shared logger below is obtained.
     */
    public static final String NRGS_LOG_CATEGORY = "NRGS";

    /**
     * Shared by all instances; its traceEnabled flag decides whether dispatchRequest logs each
     * outgoing request and whether mock contexts in performCall log.
     */
    public static LevelLogger log = Logging.getLogger(NRGS_LOG_CATEGORY);

    /**
     * Master switch for mocking, set by setDebug. While it is off, isCallEnabled is false for
     * every type, whatever bits enabledCalls holds.
     */
    private boolean flagsEnabled=false;

    /**
     * One bit per RequestType, indexed by ordinal. It stays null until setCallEnabled first runs,
     * and isCallEnabled reads null as no call enabled.
     */
    private BitSet enabledCalls;

    /**
     * Per-type mock replies set by setCallOverride; performCall looks here before falling back to
     * MockResponses. Created on first use, so null means no override exists.
     */
    private Hashtable<RequestType, MockResponse> overrides;

    /**
     * Base URL per server category. A request whose category is missing here, or any request while
     * the map is still null, fails in prepareRequest with status 1003.
     */
    private Map<ApiCategory, String> baseUrls;

    /**
     * Looked up by request class in executeRequest to pick the ClassInfo handed to the call
     * context; when this is null or has no entry for the class, defaultResolver is used instead.
     */
    private ClassInfoRegistry resolverFactory;

    /**
     * Fallback ClassInfo for executeRequest; it stays null until setDefaultResolver is called.
     */
    private ClassInfo defaultResolver;

    /**
     * Credentials recorded by the login and registration methods before their request is sent, so
     * they are set even if that request later fails. handleResponse fills deviceToken and clears
     * userName, password and deviceToken on logout.
     */
    private LoginCredentials session = new LoginCredentials();

    /**
     * key holds the JWT put into Authorization headers and read by getJwtClaims; value holds the
     * session token passed to most request constructors and written into X-nrgs-token headers.
     * handleResponse sets each one only from a non-empty reply field.
     */
    private KeyValue tokens=new KeyValue();

    /**
     * Passed to each ApiCallContext built on the network path; mock calls pass null instead.
     * Replacing it later does not change the reference already held by contexts created earlier.
     */
    private LoginFlow listener;

    /**
     * Supplies the two path segments and the two device headers used by prepareRequest. A null
     * config makes every executeRequest and executeWithExecutor call return status 1001.
     */
    private DisplayContent config;

    /**
     * Performs the asynchronous HTTP send in dispatchRequest and returns the Cancelable handed
     * back to callers.
     */
    private UrlRequester connector;

    /**
     * Neither argument is checked here; a null config is only reported later by prepareRequest as
     * status 1001.
     */
    public NrgsClient(DisplayContent config, UrlRequester connector) {
        this.config = config;
        this.connector = connector;
    }


    /**
     * On the network path userName, password and rememberMe are stored in session before sending;
     * the mock path leaves session untouched. Tokens are not set here, only when handleResponse
     * receives the HTTP 200 reply.
     */
    public HttpResult login(String userName,
                                String password,
                                boolean rememberMe,
                                ResponseStatusListener responseCallback,
                                Lifecycle context) {
        // Same guard as in every endpoint method below: with debug mode on and this type's bit
        // set, performCall answers, so no request is built and no session field changes.
        if (isCallEnabled(RequestType.LOGIN)) {
            return performCall(RequestType.LOGIN, LoginResponse.FACTORY,
                    responseCallback, context, null);
        }

        // The request carries the plain password, which session also keeps until a successful
        // logout clears it.
        LoginRequest loginRequest = new LoginRequest(userName, password, rememberMe);
        session.userName = userName;
        session.password = password;
        session.rememberMe = rememberMe;
        return executeRequest(loginRequest, LoginResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Records userName and deviceToken so a later successful reply can replace deviceToken in
     * handleResponse; session.password is left as it was.
     */
    public HttpResult deviceTokenLogin(String userName,
                                           String deviceToken,
                                           ResponseStatusListener responseCallback,
                                           Lifecycle context) {
        if (isCallEnabled(RequestType.DEVICE_TOKEN_LOGIN)) {
            return performCall(RequestType.DEVICE_TOKEN_LOGIN,
                    DeviceTokenLoginResponse.FACTORY,
                    responseCallback, context, null);
        }

        DeviceTokenLoginRequest loginRequest = new DeviceTokenLoginRequest(userName, deviceToken);
        session.userName = userName;
        session.deviceToken = deviceToken;
        return executeRequest(loginRequest, DeviceTokenLoginResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Sends the current session token. Local credentials and tokens are cleared only when
     * handleResponse gets an HTTP 200 LogoutResponse, so a failed logout keeps isLoggedIn true.
     */
    public HttpResult logout(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.LOGOUT)) {
            return performCall(RequestType.LOGOUT, LogoutResponse.FACTORY,
                    responseCallback, context, null);
        }

        LogoutRequest logoutRequest =new LogoutRequest (tokens.value);
        return executeRequest(logoutRequest, LogoutResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Builds the purchase check from the given store data plus the current session token; the
     * boxed startDate and originalTransactionId are passed to the request unchanged.
     */
    public HttpResult validateExternalShopPurchase(PaymentType paymentType,
                                                       String productId,
                                                       String subscriptionId,
                                                       Long startDate,
                                                       Integer originalTransactionId,
                                                       ResponseStatusListener responseCallback,
                                                       Lifecycle context) {
        if (isCallEnabled(RequestType.VALIDATE_EXTERNAL_SHOP_PURCHASE)) {
            return performCall(RequestType.VALIDATE_EXTERNAL_SHOP_PURCHASE, DataResponse.FACTORY,
                    responseCallback, context, null);
        }

        ValidatePurchaseRequest logoutRequest =
                new ValidatePurchaseRequest(paymentType, productId, subscriptionId, startDate, originalTransactionId, tokens.value);
        return executeRequest(logoutRequest, DataResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * The session token is read when the request is built, so a call made before any login sends
     * whatever tokens.value holds at that moment.
     */
    public HttpResult getUserState(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.USERSTATE)) {
            return performCall(RequestType.USERSTATE, UserStateResponse.FACTORY,
                    responseCallback, context, null);
        }

        UserStateRequest logoutRequest = new UserStateRequest(tokens.value);
        return executeRequest(logoutRequest, UserStateResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Copies nickname, password and invitation id out of the builder into session before building
     * the request, so session reflects this attempt even if registration fails.
     */
    public HttpResult registerMobile(RegisterMobileRequest.RegisterMobileBuilder registerBuilderData,
                                         ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.REGISTERMOBILE)) {
            return performCall(RequestType.REGISTERMOBILE, RegisterResponse.FACTORY, responseCallback,
                    context, null);
        }

        session.userName = registerBuilderData.getNickname();
        session.password = registerBuilderData.getPassword();
        session.invitationCode = registerBuilderData.getInvitationId();
        return executeRequest(registerBuilderData.build(), RegisterResponse.FACTORY, responseCallback,
                context);
    }

    /**
     * Only the invitation code is kept in session; the anonymous user name goes into the request
     * alone.
     */
    public HttpResult anonymousRegister(String anonymousUserName, String invitationCode,
                                            ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.ANONYMOUSREGISTER)) {
            return performCall(RequestType.ANONYMOUSREGISTER, RegisterCredentialsResponse.FACTORY,
                    responseCallback, context, null);
        }

        session.invitationCode = invitationCode;
        return executeRequest(
                new AnonymousRegisterRequest(anonymousUserName, invitationCode),
                RegisterCredentialsResponse.FACTORY, responseCallback, context);
    }

    public HttpResult anonymousLogin(String deviceToken, ResponseStatusListener responseCallback,
                                         Lifecycle context) {
        if (isCallEnabled(RequestType.ANONYMOUSLOGIN)) {
            return performCall(RequestType.ANONYMOUSLOGIN, AnonymousLoginResponse.FACTORY,
                    responseCallback, context, null);
        }

        session.invitationCode = deviceToken;
        return executeRequest(
                new AnonymousLoginRequest(deviceToken),
                AnonymousLoginResponse.FACTORY, responseCallback, context);
    }

    /**
     * Built with no arguments: no session token is passed to this request's constructor.
     */
    public HttpResult getAnonymousStatus(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.ANONYMOUSSTATUS)) {
            return performCall(RequestType.ANONYMOUSSTATUS, AccountInfoResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(
                new AnonymousStatusRequest(),
                AccountInfoResponse.FACTORY, responseCallback, context);
    }

    /**
     * Like registerMobile it records nickname, password and invitation id in session, then
     * attaches the current session token to the builder before build is called.
     */
    public HttpResult anonymousUpgrade(AnonymousUpgradeRequest.UpgradeRequestBuilder upgradeBuilderData,
                                           ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.ANONYMOUSUPGRADE)) {
            return performCall(RequestType.ANONYMOUSUPGRADE, UpgradeResponse.FACTORY,
                    responseCallback, context, null);
        }

        session.userName = upgradeBuilderData.getNickname();
        session.password = upgradeBuilderData.getPassword();
        session.invitationCode = upgradeBuilderData.getInvitationId();

        return executeRequest(
                upgradeBuilderData.withToken(tokens.value).build(),
                UpgradeResponse.FACTORY, responseCallback, context);
    }

    /**
     * Sends only the confirmation code; no stored token is passed to the request.
     */
    public HttpResult confirmEmail(String confirmationCode, ResponseStatusListener responseCallback,
                                       Lifecycle context) {
        if (isCallEnabled(RequestType.CONFIRM_EMAIL)) {
            return performCall(RequestType.CONFIRM_EMAIL, SimpleResponse.FACTORY,
                    responseCallback, context, null);
        }

        ConfirmEmailRequest confirmEmailRequest = new ConfirmEmailRequest(confirmationCode);
        return executeRequest(confirmEmailRequest, SimpleResponse.FACTORY,
                responseCallback, context);
    }


    /**
     * The mock path passes nickname and account index, the index as a string, as default data for
     * MockResponses: nickname "abc" with index 2 gives the vector ["abc", "2"].
     */
    public HttpResult checkNicknameAvailable(final String nickname, final int accountIndex,
                                                 ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.NICKNAMEAVAILABLE)) {
            return performCall(RequestType.NICKNAMEAVAILABLE,
                    NicknameAvailabilityResponse.FACTORY, responseCallback, context, new Vector<String>() {{
                        add(nickname); add(String.valueOf(accountIndex));}});
        }
        NicknameAvailabilityRequest nicknameAvailability = new NicknameAvailabilityRequest(nickname,
                accountIndex);
        return executeRequest(nicknameAvailability,
                NicknameAvailabilityResponse.FACTORY, responseCallback, context);
    }

    /**
     * The PlayerProfile factory parses the reply on both the mock path and the network path.
     */
    public HttpResult getPersonalSettings(ResponseStatusListener responseCallback,
                                              Lifecycle context) {
        if (isCallEnabled(RequestType.PERSONALSETTINGS_GET)) {
            return performCall(RequestType.PERSONALSETTINGS_GET, PlayerProfile.factory,
                    responseCallback, context, null);
        }
        return executeRequest(new PersonalSettingsRequest(tokens.value), PlayerProfile.factory,
                responseCallback, context);
    }

    /**
     * No session token is passed to the terms request, so building it does not depend on login
     * state held here.
     */
    public HttpResult getGtc(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.GTC)) {
            return performCall(RequestType.GTC, KeyedApiResponse.FACTORY,
                    responseCallback, context, null);
        }
        TermsRequest terms = new TermsRequest();
        return executeRequest(terms,
                KeyedApiResponse.FACTORY, responseCallback, context);
    }

    /**
     * Same shape as getGtc, with a different request type and reply factory.
     */
    public HttpResult getDpp(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.DPP)) {
            return performCall(RequestType.DPP, KeyedResponse.FACTORY,
                    responseCallback, context, null);
        }
        PrivacyPolicyRequest policyRequest = new PrivacyPolicyRequest();
        return executeRequest(policyRequest,
                KeyedResponse.FACTORY, responseCallback, context);
    }

    /**
     * Same shape as getGtc and getDpp; the reply goes through the PrivateKeyedApiResponse factory.
     */
    public HttpResult getMp(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.MP)) {
            return performCall(RequestType.MP, PrivateKeyedApiResponse.FACTORY,
                    responseCallback, context, null);
        }
        MpRequest policyRequest = new MpRequest();
        return executeRequest(policyRequest,
                PrivateKeyedApiResponse.FACTORY, responseCallback, context);
    }

    /**
     * Reads the current change-email state for the token holder; setChangeEmail below submits a
     * new address.
     */
    public HttpResult getChangeEmail(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.CHANGE_EMAIL_GET)) {
            return performCall(RequestType.CHANGE_EMAIL_GET, ProfileSyncResponse.FACTORY,
                    responseCallback, context, null);
        }
        return executeRequest(new ChangeEmailRequest(tokens.value), ProfileSyncResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Reads newsletter settings; setMarketingSettings below writes the single agree flag.
     */
    public HttpResult getMarketingSettings(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.MARKETING_SETTINGS_GET)) {
            return performCall(RequestType.MARKETING_SETTINGS_GET, NewsletterSettingsResponse.FACTORY,
                    responseCallback, context, null);
        }
        return executeRequest(new MarketingSettingsRequest(tokens.value), NewsletterSettingsResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Both passwords and the session token go into the request. session.password keeps its old
     * value, since handleResponse only ever clears it on logout.
     */
    public HttpResult changePassword(String oldPassword, String newPassword, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.CHANGEPASSWORD)) {
            return performCall(RequestType.CHANGEPASSWORD, SessionResponse.FACTORY,
                    responseCallback, context, null);
        }

        ChangePasswordRequest passwordRequest = new ChangePasswordRequest(oldPassword, newPassword, tokens.value);
        return executeRequest(passwordRequest, SessionResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * The password is sent with the new email but is not stored in session.
     */
    public HttpResult setChangeEmail(String email, String password, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.CHANGE_EMAIL_SET)) {
            return performCall(RequestType.CHANGE_EMAIL_SET, ErrorsResponse.FACTORY,
                    responseCallback, context, null);
        }

        ChangeEmailSubmitRequest emailSubmitRequest = new ChangeEmailSubmitRequest(email, password, tokens.value);
        return executeRequest(emailSubmitRequest, ErrorsResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * One boolean is sent with the session token; the reply uses the PlainResponse factory.
     */
    public HttpResult setMarketingSettings(boolean agreeToReceiveNews, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.MARKETING_SETTINGS_SET)) {
            return performCall(RequestType.MARKETING_SETTINGS_SET, PlainResponse.FACTORY,
                    responseCallback, context, null);
        }

        NewsletterUpdateRequest updateRequest = new NewsletterUpdateRequest(agreeToReceiveNews, tokens.value);
        return executeRequest(updateRequest, PlainResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * The mock path hands the domain string to MockResponses as default data; the network request
     * also takes the nickname or email and the language, and no token.
     */
    public HttpResult forgotPassword(String nicknameEmail, String domain, String language, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.FORGOTPASSWORD)) {
            return performCall(RequestType.FORGOTPASSWORD, ForgotPasswordResponse.FACTORY,
                    responseCallback, context, domain);
        }

        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest(nicknameEmail, domain, language);
        return executeRequest(forgotPasswordRequest, ForgotPasswordResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * No session token; balance type, currency and the boxed amount are passed to the request as
     * given.
     */
    public HttpResult getJackpots(BalanceType balance, String currency, Integer amount, ResponseStatusListener responseCallback,
                               Lifecycle context) {
        if (isCallEnabled(RequestType.JACKPOTS)) {
            return performCall(RequestType.JACKPOTS, JackpotTypesResponse.FACTORY,
                    responseCallback, context, null);
        }

        JackpotsRequest jackpotsRequest = new JackpotsRequest(balance, currency, amount);
        return executeRequest(jackpotsRequest, JackpotTypesResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * The second request argument is the fixed string "v1" on every call; no session token is
     * sent.
     */
    public HttpResult getGeoIp(String remoteIpAddress, ResponseStatusListener responseCallback,
                               Lifecycle context) {
        if (isCallEnabled(RequestType.GEOIP)) {
            return performCall(RequestType.GEOIP, CountryResponse.FACTORY,
                    responseCallback, context, null);
        }

        GeoIpRequest geoIpRequest = new GeoIpRequest(remoteIpAddress, "v1");
        return executeRequest(geoIpRequest, CountryResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Required values go to newBuilder together with the session token; the three optional strings
     * are then set through the builder before build.
     */
    public HttpResult startGame(int gameId, BalanceType balanceType,
                                    String clientTech, String clientType, String freeSpinsPackageId,
                           ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.STARTGAME)) {
            return performCall(RequestType.STARTGAME, GameStartResponse.FACTORY,
                    responseCallback, context, null);
        }

        GameStartRequest gameStartRequest = GameStartRequest.newBuilder(gameId, balanceType, tokens.value)
                .setClientTech(clientTech)
                .setClientType(clientType)
                .setFreeSpinsPackageId(freeSpinsPackageId)
                .build();
        return executeRequest(gameStartRequest, GameStartResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Paged listing: requestFromDate, pageNr and the product type filter are passed through
     * without checks.
     */
    public HttpResult getTransactionsPurchases(String requestFromDate, int pageNr, ProductType[] productTypes,
                                                   ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.TRANSACTIONS_PURCHASES)) {
            return performCall(RequestType.TRANSACTIONS_PURCHASES, ShopResponse.FACTORY,
                    responseCallback, context, null);
        }

        PurchasesRequest getTransactionsRequest = new PurchasesRequest(tokens.value, requestFromDate, pageNr, productTypes);
        return executeRequest(getTransactionsRequest, ShopResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Same paging arguments as getTransactionsPurchases, with a transaction source filter instead
     * of product types.
     */
    public  HttpResult getTransactionsFun(String requestFromDate, int pageNr, TransactionSource[] source,
                                              ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.TRANSACTIONSFUN)) {
            return performCall(RequestType.TRANSACTIONSFUN, FunTransactionsResponse.FACTORY,
                    responseCallback, context, null);
        }

        FunTransactionsRequest getTransactionsRequest = new FunTransactionsRequest(tokens.value, requestFromDate, pageNr, source);
        return executeRequest(getTransactionsRequest, FunTransactionsResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Fetches notifications with the session token only; setNotifications below acknowledges a
     * single message id.
     */
    public HttpResult getNotifications(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.NOTIFICATIONS_GET)) {
            return performCall(RequestType.NOTIFICATIONS_GET, NotificationsResponse.FACTORY,
                    responseCallback, context, null);
        }
        return executeRequest(new NotificationsRequest(tokens.value), NotificationsResponse.FACTORY,
                responseCallback, context);
    }

    /**
     * Acknowledges one message by msgId together with the session token; the reply uses the
     * MinimalResponse factory.
     */
    public HttpResult setNotifications(int msgId, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.NOTIFICATIONS_SET)) {
            return performCall(RequestType.NOTIFICATIONS_SET, MinimalResponse.FACTORY,
                    responseCallback, context, null);
        }

        NotificationAckRequest notificationAckRequest = new NotificationAckRequest(msgId, tokens.value);
        return executeRequest(notificationAckRequest, MinimalResponse.FACTORY,
                responseCallback, context);
    }
    /**
     * gameSize is passed to the request as given, unchecked, along with the session token.
     */
    public HttpResult getLastPlayedGames(int gameSize, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.LAST_PLAYED_GAMES)) {
            return performCall(RequestType.LAST_PLAYED_GAMES, LastPlayedGamesResponse.FACTORY,
                    responseCallback, context, null);
        }

        LastPlayedGameRequest lastPlayedGameRequest = new LastPlayedGameRequest(gameSize, tokens.value);
        return executeRequest(lastPlayedGameRequest, LastPlayedGamesResponse.FACTORY, responseCallback, context);
    }

    /**
     * The reply goes through the FavouriteGameIdsResponse factory; the set and delete calls below
     * each take a single game id.
     */
    public HttpResult getFavouriteGames(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.FAVOURITE_GAMES_GET)) {
            return performCall(RequestType.FAVOURITE_GAMES_GET, FavouriteGameIdsResponse.FACTORY,
                    responseCallback, context, null);
        }

        FavouriteGamesRequest favouriteGamesRequest = new FavouriteGamesRequest(tokens.value);
        return executeRequest(favouriteGamesRequest, FavouriteGameIdsResponse.FACTORY, responseCallback, context);
    }

    /**
     * No local list of favourites is kept, so repeated calls with the same id are each sent to the
     * server.
     */
    public HttpResult setFavouriteGame(int  gameId, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.FAVOURITE_GAMES_SET)) {
            return performCall(RequestType.FAVOURITE_GAMES_SET, FavouriteGameAddResponse.FACTORY,
                    responseCallback, context, null);
        }

        FavouriteGameAddRequest favouriteGameAddRequest = new FavouriteGameAddRequest(gameId, tokens.value);
        return executeRequest(favouriteGameAddRequest, FavouriteGameAddResponse.FACTORY, responseCallback, context);
    }

    public HttpResult deleteFavouriteGame(int gameID, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.FAVOURITE_GAMES_DELETE)) {
            return performCall(RequestType.FAVOURITE_GAMES_DELETE, FavouriteGameResponse.FACTORY,
                    responseCallback, context, null);
        }

        FavouriteGameRequest favouriteGameRequest = new FavouriteGameRequest(gameID, tokens.value);
        return executeRequest(favouriteGameRequest, FavouriteGameResponse.FACTORY, responseCallback, context);
    }

    /**
     * Lists security questions for the token holder; updateSecurityQuestion below also needs the
     * account password.
     */
    public HttpResult getSecurityQuestions(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.SECURITY_QUESTIONS)) {
            return performCall(RequestType.SECURITY_QUESTIONS, SecurityQuestionsResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new SecurityQuestionsRequest(tokens.value),
                SecurityQuestionsResponse.FACTORY, responseCallback, context);
    }

    /**
     * The password travels with the new question and answer and is not stored in session.
     */
    public HttpResult updateSecurityQuestion(String newQuestion, String newAnswer, String password,
                                                 ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.SECURITY_QUESTION_UPDATE)) {
            return performCall(RequestType.SECURITY_QUESTION_UPDATE, ChangeSecurityQuestionResponse.FACTORY,
                    responseCallback, context, null);
        }

        ChangeSecurityQuestionRequest request = new ChangeSecurityQuestionRequest(newQuestion, newAnswer,
                password,tokens.value);
        return executeRequest(request, ChangeSecurityQuestionResponse.FACTORY,
                responseCallback, context);
    }

    public HttpResult getPaymentStatistics(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.PAYMENT_STATISTICS)) {
            return performCall(RequestType.PAYMENT_STATISTICS, PaymentCountsResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new PaymentStatisticsRequest(tokens.value),
                PaymentCountsResponse.FACTORY, responseCallback, context);
    }

    /**
     * Values and collect are separate calls; collectTimeBonus sends only the token and does not
     * read the values first.
     */
    public HttpResult getTimeBonusValues(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.TIME_BONUS_VALUES)) {
            return performCall(RequestType.TIME_BONUS_VALUES, TimeBonusValuesResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new TimeBonusValuesRequest(tokens.value),
                TimeBonusValuesResponse.FACTORY, responseCallback, context);
    }

    public HttpResult collectTimeBonus(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.TIME_BONUS_COLLECT)) {
            return performCall(RequestType.TIME_BONUS_COLLECT, TimeBonusCollectResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new TimeBonusCollectRequest(tokens.value),
                TimeBonusCollectResponse.FACTORY, responseCallback, context);
    }

    /**
     * On both paths the reply here is parsed with the BonusGambleResponse factory.
     */
    public HttpResult getDailyBonusValues(ResponseStatusListener responseCallback,
                                              Lifecycle context) {
        if (isCallEnabled(RequestType.DAILY_BONUS_VALUES)) {
            return performCall(RequestType.DAILY_BONUS_VALUES,
                    BonusGambleResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new DailyBonusValuesRequest(tokens.value),
                BonusGambleResponse.FACTORY,
                responseCallback, context);
    }

    public HttpResult collectDailyBonus(ResponseStatusListener responseCallback,
                                            Lifecycle context) {
        if (isCallEnabled(RequestType.DAILY_BONUS_COLLECT)) {
            return performCall(RequestType.DAILY_BONUS_COLLECT,
                    DailyBonusCollectResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new DailyBonusCollectRequest(tokens.value),
                DailyBonusCollectResponse.FACTORY,
                responseCallback, context);
    }

    public HttpResult getShopBonusValues(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.SHOP_BONUS_VALUES)) {
            return performCall(RequestType.SHOP_BONUS_VALUES, ShopBonusValuesResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new ShopBonusValuesRequest(tokens.value),
                ShopBonusValuesResponse.FACTORY, responseCallback, context);
    }

    public HttpResult collectShopBonus(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.SHOP_BONUS_COLLECT)) {
            return performCall(RequestType.SHOP_BONUS_COLLECT, ShopBonusCollectResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new ShopBonusCollectRequest(tokens.value),
                ShopBonusCollectResponse.FACTORY, responseCallback, context);
    }

    public HttpResult getStampCard(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.STAMP_CARD)) {
            return performCall(RequestType.STAMP_CARD, StampCardResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new StampCardRequest(tokens.value),
                StampCardResponse.FACTORY, responseCallback, context);
    }

    /**
     * Lists unfinished sessions; closeUnfinishedGameSession below closes one of them by its long
     * id.
     */
    public HttpResult getUnfinishedGameSessions(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.GAME_SESSIONS_UNFINISHED_FUN)) {
            return performCall(RequestType.GAME_SESSIONS_UNFINISHED_FUN, ValidatedResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new UnfinishedFunSessionsRequest(tokens.value),
                ValidatedResponse.FACTORY, responseCallback, context);
    }

    public HttpResult closeUnfinishedGameSession(long gamesessionId, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.GAME_SESSIONS_UNFINISHED_CLOSE_FUN)) {
            return performCall(RequestType.GAME_SESSIONS_UNFINISHED_CLOSE_FUN, BasicResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new CloseGameSessionRequest(gamesessionId, tokens.value),
                BasicResponse.FACTORY, responseCallback, context);
    }

    /**
     * Sends the game id list with client and device type and no session token; the list is passed
     * through without checks.
     */
    public HttpResult getGamesStartUrls(List<Integer> gameIds, ClientType clientType,
                                            DeviceType deviceType,
                                            ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.GAMES_START_URLS)) {
            return performCall(RequestType.GAMES_START_URLS, GameListResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new GameStartUrlsRequest(gameIds, clientType, deviceType),
                GameListResponse.FACTORY, responseCallback, context);

    }

    public HttpResult getClaimableBonusValues(CampaignMessage.CampaignType campaignType,
                                                  ResponseStatusListener responseCallback,
                                                  Lifecycle context) {
        if (isCallEnabled(RequestType.CLAIMABLE_BONUSES_VALUES)) {
            return performCall(RequestType.CLAIMABLE_BONUSES_VALUES, BonusesResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new BonusValuesRequest(campaignType, tokens.value),
                BonusesResponse.FACTORY, responseCallback, context);
    }

    /**
     * Claims one bonus; claimBonuses below claims a whole list of ids in one request.
     */
    public HttpResult claimBonus(int bonusId, ResponseStatusListener responseCallback,
                                     Lifecycle context) {
        if (isCallEnabled(RequestType.CLAIMABLE_BONUSES_CLAIM_BONUS)) {
            return performCall(RequestType.CLAIMABLE_BONUSES_CLAIM_BONUS, BalanceResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new ClaimBonusRequest(bonusId, tokens.value),
                BalanceResponse.FACTORY, responseCallback, context);
    }

    public HttpResult claimBonuses(List<Integer> bonusIds, ResponseStatusListener responseCallback,
                               Lifecycle context) {
        if (isCallEnabled(RequestType.CLAIMABLE_BONUSES_CLAIM_BONUSES)) {
            return performCall(RequestType.CLAIMABLE_BONUSES_CLAIM_BONUSES,
                    ClaimedBonusIdsResponse.FACTORY, responseCallback, context, null);
        }

        return executeRequest(new ClaimBonusesRequest(bonusIds, tokens.value),
                ClaimedBonusIdsResponse.FACTORY, responseCallback, context);
    }

    /**
     * The same externalCode drives both setCrmBonuses and getCrmBonuses, each with its own request
     * and reply type.
     */
    public HttpResult setCrmBonuses(String externalCode, ResponseStatusListener responseCallback,
                                        Lifecycle context) {
        if (isCallEnabled(RequestType.CRM_BONUSES_SET)) {
            return performCall(RequestType.CRM_BONUSES_SET,
                    BonusInfoResponse.FACTORY, responseCallback, context, null);
        }

        return executeRequest(new CrmBonusClaimRequest(externalCode, tokens.value),
                BonusInfoResponse.FACTORY, responseCallback, context);
    }

    public HttpResult getCrmBonuses(String externalCode, ResponseStatusListener responseCallback,
                                        Lifecycle context) {
        if (isCallEnabled(RequestType.CRM_BONUSES_GET)) {
            return performCall(RequestType.CRM_BONUSES_GET,
                    AvailabilityResponse.FACTORY, responseCallback, context, null);
        }

        return executeRequest(new CrmBonusRequest(externalCode, tokens.value),
                AvailabilityResponse.FACTORY, responseCallback, context);
    }

    public HttpResult getXpLevelDetails(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.XP_LEVEL_DETAILS)) {
            return performCall(RequestType.XP_LEVEL_DETAILS, XpLevelDetailsResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new XpLevelDetailsRequest(tokens.value),
                XpLevelDetailsResponse.FACTORY, responseCallback, context);
    }

    /**
     * Quantity and price are boxed and passed unchanged, with payment type, currency and the
     * session token, into PurchaseRequest2.
     */
    public HttpResult purchase(String productId,
                                   Integer purchasedQuantity,
                                   Integer purchasedPrice,
                                   PaymentType paymentType,
                                   String currency,
                                   ResponseStatusListener responseCallback,
                                   Lifecycle context) {
        if (isCallEnabled(RequestType.PURCHASE)) {
            return performCall(RequestType.PURCHASE, PurchaseResponse.factory,
                    responseCallback, context, null);
        }

        return executeRequest(new PurchaseRequest2(productId, purchasedQuantity,
                        purchasedPrice, paymentType, currency, tokens.value),
                PurchaseResponse.factory, responseCallback, context);
    }

    public HttpResult getBoosters(ResponseStatusListener responseCallback,
                                      Lifecycle context) {
        if (isCallEnabled(RequestType.BOOSTERS)) {
            return performCall(RequestType.BOOSTERS,
                    BoostersResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new BoostersRequest(tokens.value),
                BoostersResponse.FACTORY,
                responseCallback, context);
    }

    public HttpResult getCoinPacks(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.COINPACKS)) {
            return performCall(RequestType.COINPACKS, LastPurchasedCoinpackResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new CoinpacksRequest(tokens.value),
                LastPurchasedCoinpackResponse.FACTORY, responseCallback, context);
    }

    public HttpResult getTimedCoinPacks(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.TIMED_COINPACKS)) {
            return performCall(RequestType.TIMED_COINPACKS, TimedCoinpacksResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new TimedCoinpacksRequest(tokens.value),
                TimedCoinpacksResponse.FACTORY, responseCallback, context);
    }

    /**
     * Neither VIP call passes the session token to its request constructor.
     */
    public HttpResult getVipStatus(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.VIP_STATUS)) {
            return performCall(RequestType.VIP_STATUS, VipStatusResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new VipStatusRequest(),
                VipStatusResponse.FACTORY, responseCallback, context);
    }

    public HttpResult vipLogin(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.VIP_LOGIN)) {
            return performCall(RequestType.VIP_LOGIN, VipLoginResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new VipLoginRequest(),
                VipLoginResponse.FACTORY, responseCallback, context);
    }

    /**
     * getConsent reads one consent type; setConsent below writes a boolean status for a type.
     */
    public HttpResult getConsent(ConsentType consentType, ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.CONSENT_GET)) {
            return performCall(RequestType.CONSENT_GET, ConsentResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new ConsentRequest(consentType, tokens.value),
                ConsentResponse.FACTORY, responseCallback, context);
    }

    public HttpResult setConsent(ConsentType type, boolean status, ResponseStatusListener responseCallback,
                                     Lifecycle context) {
        if (isCallEnabled(RequestType.CONSENT_SET)) {
            return performCall(RequestType.CONSENT_SET, AcknowledgeResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new ConsentUpdateRequest(type, status, tokens.value),
                AcknowledgeResponse.FACTORY, responseCallback, context);
    }

    /**
     * pickerid is passed to the request as given, together with the session token.
     */
    public HttpResult getGamesSettings(int pickerid, ResponseStatusListener responseCallback,
                                           Lifecycle context) {
        if (isCallEnabled(RequestType.GAMES_SETTINGS)) {
            return performCall(RequestType.GAMES_SETTINGS, BetLimitsResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new GameSettingsRequest(pickerid, tokens.value),
                BetLimitsResponse.FACTORY, responseCallback, context);
    }

    public HttpResult getRecommendedGames(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.RECOMMENDED_GAMES)) {
            return performCall(RequestType.RECOMMENDED_GAMES, RankedGamesResponse.factory,
                    responseCallback, context, null);
        }

        return executeRequest(new RecommendedGamesRequest(tokens.value),
                RankedGamesResponse.factory, responseCallback, context);
    }

    /**
     * The package calls here take game and package ids but no session token; this one takes
     * neither.
     */
    public HttpResult getPlayerPackages(ResponseStatusListener responseCallback,
                                            Lifecycle context) {
        if (isCallEnabled(RequestType.PLAYER_PACKAGES)) {
            return performCall(RequestType.PLAYER_PACKAGES, PlayerGamePackagesResponse.factory,
                    responseCallback, context, null);
        }

        return executeRequest(new PlayerPackagesRequest(),
                PlayerGamePackagesResponse.factory, responseCallback, context);
    }

    public HttpResult getPlayerGamesPackages(int gameId, String status,
                                                 ResponseStatusListener responseCallback,
                                                 Lifecycle context) {
        if (isCallEnabled(RequestType.PLAYER_GAMES_PACKAGES)) {
            return performCall(RequestType.PLAYER_GAMES_PACKAGES,
                    PlayerPackagesResponse.factory, responseCallback, context, null);
        }

        return executeRequest(new GamePackagesRequest(gameId, status),
                PlayerPackagesResponse.factory, responseCallback, context);
    }

    public HttpResult getPlayerGamesPackage(int gameId, long packageId,
                                                ResponseStatusListener responseCallback,
                                                Lifecycle context) {
        if (isCallEnabled(RequestType.PLAYER_GAMES_PACKAGES_PACKAGE)) {
            return performCall(RequestType.PLAYER_GAMES_PACKAGES_PACKAGE, PackageProgress.factory,
                    responseCallback, context, null);
        }

        return executeRequest(new GamePackageRequest(gameId, packageId),
                PackageProgress.factory, responseCallback, context);
    }

    public HttpResult acceptPlayerGamesPackage(int gameId, long packageId,
                                                ResponseStatusListener responseCallback,
                                                Lifecycle context) {
        if (isCallEnabled(RequestType.PLAYER_GAMES_PACKAGES_PACKAGE_ACCEPT)) {
            return performCall(RequestType.PLAYER_GAMES_PACKAGES_PACKAGE_ACCEPT,
                    AcceptPackageResponse.factory, responseCallback, context, null);
        }

        return executeRequest(new AcceptPackageRequest(gameId, packageId),
                AcceptPackageResponse.factory, responseCallback, context);
    }

    public HttpResult rejectPlayerGamesPackage(int gameId, long packageId,
                                                ResponseStatusListener responseCallback,
                                                Lifecycle context) {
        if (isCallEnabled(RequestType.PLAYER_GAMES_PACKAGES_PACKAGE_REJECT)) {
            return performCall(RequestType.PLAYER_GAMES_PACKAGES_PACKAGE_REJECT,
                    RejectPackageResponse.factory, responseCallback, context, null);
        }

        return executeRequest(new RejectPackageRequest(gameId, packageId),
                RejectPackageResponse.factory, responseCallback, context);
    }

    public HttpResult getPlayersBoosters(ResponseStatusListener responseCallback,
                                             Lifecycle context) {
        if (isCallEnabled(RequestType.PLAYERS_BOOSTERS)) {
            return performCall(RequestType.PLAYERS_BOOSTERS, PlayerBoostersResponse.factory,
                    responseCallback, context, null);
        }

        return executeRequest(new PlayerBoostersRequest(tokens.value),
                PlayerBoostersResponse.factory, responseCallback, context);
    }

    public HttpResult getVideoBonuses(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.VIDEO_BONUSES)) {
            return performCall(RequestType.VIDEO_BONUSES, VideoBonusesResponse.FACTORY,
                    responseCallback, context, null);
        }

        return executeRequest(new VideoBonusesRequest(tokens.value),
                VideoBonusesResponse.FACTORY, responseCallback, context);
    }

    public HttpResult getPlayerBalanceFun(ResponseStatusListener responseCallback, Lifecycle context) {
        if (isCallEnabled(RequestType.PLAYER_BALANCE_FUN)) {
            return performCall(RequestType.PLAYER_BALANCE_FUN, FunMoneyBalance.factory,
                    responseCallback, context, null);
        }

        return executeRequest(new FunBalanceRequest(tokens.value),
                FunMoneyBalance.factory, responseCallback, context);
    }

    /**
     * Package-private; returns the live session object itself, so changes made through it are seen
     * by later calls on this client.
     */
    LoginCredentials getSession() {
        return session;
    }

    /**
     * Turns a request's relative path into a full URL and adds device and auth headers, stopping
     * at the first missing input with an error status; a default ErrorStatus is the success case.
     * Example: base B, game code G, language L and path user/state give B/G/L/api/user/state for a
     * request that is neither cacheable nor secure, and B/api/user/state for one that is both.
     */
    private ErrorStatus prepareRequest(BaseRequest request) {

        String fullUrl = request.getUrl();
        // Checked before config, so a request without a path reports 1003 even when config is also
        // null.
        if (fullUrl == null) return new ErrorStatus(1003);

        // Every later check reads config, hence it is tested before any of them.
        if (config == null) return new ErrorStatus(1001);

        // The getImageUrl value is used as the game code path segment.
        String gameCode = config.getImageUrl();
        if (gameCode == null) return new ErrorStatus(1003);

        // The getButtonText value is used as the language path segment.
        String language = config.getButtonText();
        if (language == null) return new ErrorStatus(1003);

        if (baseUrls == null) return new ErrorStatus(1003);

        ApiCategory call = request.getServer();
        // Requests without a category go to the nrgs base URL; addAuthHeaders applies the same
        // default.
        if (call == null) call = ApiCategory.nrgs;

        String base = baseUrls.get(call);
        if (base == null) return new ErrorStatus(1003);



        // Only non-cacheable requests get the game code segment.
        if (!request.isCacheable()) {
            base += "/" + gameCode;
        }
        // The language segment is added only for requests that are not secure; when both segments
        // apply, it follows the game code.
        if (!request.isSecure()) {
            base += "/" + language;
        }

        // setUrl overwrites the relative path the request started with by the absolute form built
        // here.
        fullUrl = String.format("%s/api/%s", base, fullUrl);
        request.setUrl(fullUrl);

        // Added on each prepared request; the values come from config.getTitle and config.getBody.
        request.addHeader("x-nrgs-devicealias", config.getTitle());
        request.addHeader("x-nrgs-devicedetails", config.getBody());

        // Auth headers come last, after the URL is final; a failed check above returns before any
        // headers are added.
        addAuthHeaders(request);

        return new ErrorStatus();
    }

    /**
     * Chooses auth headers by server category: vip, freespins and boosters always get a Bearer
     * JWT, while other categories get the JWT headers only when the header vector already holds
     * the X-nrgs-token string. Called from prepareRequest and again by the interceptor for
     * requests it dispatches.
     */
    private void addAuthHeaders(BaseRequest request) {

        ApiCategory call = request.getServer();

        if (call == null) call = ApiCategory.nrgs;

        switch (call) {
            case vip:
            case freespins:
            case boosters:
                request.addHeader("Authorization", "Bearer " + tokens.key);
                break;
            default:
                // Only if header is initialized and contains token
                Vector<String> headers = request.getHeaders();
                // contains compares against every element of the flat name/value vector,
                // case-sensitively, so a value equal to X-nrgs-token also counts, while
                // x-nrgs-token does not.
                if (headers != null && headers.contains("X-nrgs-token")) {
                    request.addHeader("x-nrgs-auth-token-jwt", tokens.key);
                    request.addHeader("Authorization", "Bearer " + tokens.key);
                }
        }
    }

    /**
     * Reads the claims of the stored JWT as a ConfigReader. Returns null when there is no JWT,
     * when it has no dot, or when the parsed payload is not a Hashtable. Example: key aaa.bbb.ccc
     * yields segment bbb, which is decoded and parsed.
     */
    private ConfigReader getJwtClaims() {

        if (tokens.key == null) return null;
        // split takes a regular expression, so the dot must be escaped; an unescaped "." would
        // match every character.
        String[] jwt = tokens.key.split("\\.");
        String claims = jwt.length > 1 ? jwt[1] : null;
        // Maps the URL-safe Base64 characters used in JWTs, '-' and '_', to the standard '+' and
        // '/' before decoding.
        if (claims != null) claims = claims.replace("-", "+");
        if (claims != null) claims = claims.replace("_", "/");
        if (claims != null) {
            byte[] bytes = Base64Codec.decode(claims);
            // The bytes are turned into text with the platform default charset.
            String json = new String(bytes);
            Object map = JsonCodec.fromJson(json);
            // Only a Hashtable result is wrapped; any other parse result falls through to null.
            if (map instanceof Hashtable) return new ConfigReader((Hashtable) map);
        }
        return null;
    }

    /**
     * Network path for the endpoint methods: prepares the request, builds the ApiCallContext with
     * the caller's listener, reply factory, login listener, interceptor and resolver, then sends
     * unless the stored JWT has expired. A failed prepare returns an error result at once and no
     * context is created.
     */
    private HttpResult executeRequest(BaseRequest baseRequest,
                                          ResponseFactory httpResponseListener,
                                          ResponseStatusListener t, Lifecycle context) {

        ErrorStatus nre = prepareRequest(baseRequest);
        if (!nre.isOk()) return new HttpResult(nre);

        // Resolver lookup is by the concrete request class.
        ClassInfo entry = resolverFactory != null ? resolverFactory.getEntry(baseRequest.getClass()) : null;
        if (entry==null) entry=defaultResolver;
        // The executor is passed to dispatchRequest both as the network call context and as the
        // response listener.
        ApiCallContext executor = new ApiCallContext(t, baseRequest,
                httpResponseListener, listener, createInterceptor(), entry, context, this);
        
        // Registers this client on the executor; executeWithExecutor does the same for contexts it
        // receives.
        executor.setListener(this);
        ConfigReader headers = getJwtClaims();
        if (headers != null) {
            // expired JWT: the call context handles the expired session
            final long nowInSec = new Date().getTime() / 1000 - 1;
            // A missing exp claim defaults to Long.MAX_VALUE, so such a token never counts as
            // expired. Example: at 1000.4 s, nowInSec is 1000 - 1 = 999; exp 998 is expired, exp
            // 999 is not, so a token is still sent for up to about two seconds past its exp.
            long exp = headers.getLong("exp", Long.MAX_VALUE);
            // Returns without sending, although the URL and headers were already prepared on the
            // request.
            if (exp < nowInSec) return executor.handleExpiredSession();
        }

        return dispatchRequest(baseRequest, executor, executor);
    }

    /**
     * Package-private path that sends with a caller-supplied context: prepares and dispatches,
     * skipping the resolver lookup and the JWT expiry check done by executeRequest.
     */
    HttpResult executeWithExecutor(BaseRequest baseRequest, ApiCallContext executor) {

        ErrorStatus nre = prepareRequest(baseRequest);
        if (!nre.isOk()) return new HttpResult(nre);

        executor.setListener(this);
        return dispatchRequest(baseRequest, executor, executor);
    }

    /**
     * Null and zero-length strings both count as absent, so an empty reply field never overwrites
     * a stored token.
     */
    private static boolean isNonEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Updates the stored device token and the JWT/session token pair from a reply. A null reply or
     * any status other than HTTP 200 is ignored entirely, including a failed logout.
     */
    public void handleResponse(ResponseStatus response) {

        if (response == null) return;
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK) return;

        String deviceToken = null;
        // Each reply type exposes deviceToken as its own field, hence the separate casts; a reply
        // matching none of the four leaves deviceToken null and session unchanged.
        if (response instanceof LoginResponse) {
            deviceToken = ((LoginResponse) response).deviceToken;
        } else if (response instanceof DeviceTokenLoginResponse) {
            deviceToken = ((DeviceTokenLoginResponse) response).deviceToken;
        } else if (response instanceof UpgradeResponse) {
            deviceToken = ((UpgradeResponse) response).deviceToken;
        } else if (response instanceof RegisterResponse) {
            deviceToken = ((RegisterResponse) response).deviceToken;
        }
        if (isNonEmpty(deviceToken)) session.deviceToken = deviceToken;

        // Checked apart from the chain above, so one reply can update both deviceToken and tokens.
        // key and value are updated separately; a reply with only one non-empty field keeps the
        // other stored value.
        if (response instanceof AuthenticatedResponse) {
            AuthenticatedResponse authResponse = (AuthenticatedResponse) response;
            if (isNonEmpty(authResponse.jwtToken)) tokens.key = authResponse.jwtToken;
            if (isNonEmpty(authResponse.token)) tokens.value = authResponse.token;
        }

        // A logout runs last, so clearing wins over any update above.
        // invitationCode and rememberMe are kept.
        if (response instanceof LogoutResponse) {
            session.userName = null;
            session.password = null;
            session.deviceToken = null;
            tokens.key = null;
            tokens.value = null;
        }
    }

    /**
     * True only when both the JWT and the session token are set; presence is checked, not the
     * JWT's exp claim.
     */
    public boolean isLoggedIn() {
        return tokens.value != null && tokens.key != null;
    }

    /**
     * Builds the HttpCallFactory handed to each network-path ApiCallContext. Requests sent through
     * it skip prepareRequest and the JWT expiry check: they get a fresh X-nrgs-token value and the
     * category auth headers, and go straight to dispatchRequest.
     */
    private HttpCallFactory createInterceptor() {

        return new HttpCallFactory() {

            @Override
            public HttpResult create(String id, final HttpRequest nrgsRequest,
                                        final NetworkCallContext context,
                                        final ResponseListener responseListener) {

                // A null request yields status 1001 without dispatching.
                if (nrgsRequest == null) return new HttpResult(new ErrorStatus(1001));
                final Vector<String> headers = nrgsRequest.getHeaders();
                // Reads tokens.value at send time, and only when the header vector already
                // contains that header string.
                if (headers != null && headers.contains("X-nrgs-token")) {
                    nrgsRequest.addHeader("X-nrgs-token", tokens.value);
                }
                // addAuthHeaders needs a BaseRequest for its category; other HttpRequest types get
                // no JWT headers here.
                if (nrgsRequest instanceof BaseRequest) {
                    addAuthHeaders((BaseRequest) nrgsRequest);
                }
                return dispatchRequest(nrgsRequest, context, responseListener);
            }
        };
    }

    /**
     * Sends a request asynchronously and returns at once with a default ErrorStatus and the
     * Cancelable for the send. With a null context nothing is sent and status 1004 comes back.
     */
    private HttpResult dispatchRequest(HttpRequest request, NetworkCallContext context,
                                          ResponseListener responseListener) {
        if (context != null) {
            // Logging happens before the send, so the logged URL and headers are those handed to
            // the connector.
            if (log.traceEnabled) logRequest(request);
            // notifyStarted runs before executeAsync is called.
            context.notifyStarted();
            final Cancelable action = connector.executeAsync(request, responseListener);
            return new HttpResult(new ErrorStatus(), action);
        }
        return new HttpResult(new ErrorStatus(1004));
    }


    /**
     * Writes method, URL, headers and body to the log. Headers are read as a flat vector of
     * alternating names and values, so an even size is expected; the values of the three token
     * headers are printed as ***.
     */
    private void logRequest(HttpRequest request) {

        Logging.log("\n=== NRGS API Call ==================================================================================");
        Logging.log(String.format("%s Request: => %s",
                request.getMethod(), request.getUrl()));
        Vector<String> h = request.getHeaders();
        if (h != null) {
            Logging.log("Header:");
            for (int i = 0; i < h.size(); i += 2) {
                String name = h.get(i);
                // token headers are masked
                boolean secret = "Authorization".equals(name)
                        || "x-nrgs-auth-token-jwt".equals(name)
                        || "X-nrgs-token".equals(name);
                Logging.log(String.format("    %s = %s",
                        name, secret ? "***" : h.get(i + 1)));
            }
        }
        String content = request.getBody();
        if (content != null) {
            // Bodies longer than 2000 characters are cut: a 5000-character body logs only its
            // first 2000.
            if (content.length() > 2000) {
                Logging.log("Content:\n" + content.substring(0, 2000));
            } else {
                Logging.log("Content:\n" + content);
            }
        }
        // An empty line closes the block so consecutive calls stay apart in the log.
        Logging.log("");
    }

    
    /**
     * Answers a call from a registered override or from MockResponses instead of the network. No
     * URL, headers or session state are touched.
     */
    HttpResult performCall(RequestType type, ResponseFactory resolver,
                       ResponseStatusListener t, Lifecycle context, Object defaultData) {

        // override in test mode
        MockResponse testCase = overrides != null ? overrides.get(type) : null;
        // Without an override, MockResponses is asked with the type and defaultData, which is null
        // for every endpoint here except checkNicknameAvailable and forgotPassword.
        if (testCase == null) testCase = MockResponses.responseFor(type, defaultData);

        // With no mock at all, no context is built and the caller's listener is not called from
        // here, yet a default ErrorStatus result is still returned.
        if (testCase != null) {
            // The context gets only the caller's listener, the reply factory, the lifecycle and
            // this client; request, login listener, interceptor and resolver are null.
            ApiCallContext executor = new ApiCallContext(t, null, resolver,
                    null, null, null, context, this);
            executor.setLoggingEnabled(log.traceEnabled);
            // onResponse is called in this thread before performCall returns.
            executor.onResponse(testCase.name, testCase.params, testCase.count);
        }
        return new HttpResult(new ErrorStatus());
    }

    
    /**
     * Mocking needs both setDebug(true) and the type's bit: an enabled bit with debug off, or
     * debug on with no bits set, still takes the network path.
     */
    boolean isCallEnabled(RequestType type) {
        return flagsEnabled && (enabledCalls != null && enabledCalls.get(type.ordinal()));
    }

    /**
     * Sized to the enum's constant count; BitSet grows anyway if a larger index is ever set.
     */
    private void ensureFlags() {
        if (enabledCalls == null) {
            enabledCalls = new BitSet(RequestType.values().length);
        }
    }

    
    /**
     * A null type is ignored. ALL sets or clears every bit at once, its own included; any other
     * type changes only its own bit. Bits keep their values when setDebug is toggled.
     */
    public void setCallEnabled(RequestType type, boolean enable) {
        if (type != null) {
            ensureFlags();
            switch (type) {
                case ALL:
                    // The range end is exclusive, so with N constants this covers ordinals 0 to N
                    // - 1, which is every constant.
                    enabledCalls.set(0, RequestType.values().length, enable);
                    break;
                default:
                    enabledCalls.set(type.ordinal(), enable);
            }
        }
    }

    
    /**
     * Registers a mock reply name for one type with empty params and the given delay, replacing
     * any earlier override for that type. It only takes effect once isCallEnabled is true for the
     * type.
     */
    public void setCallOverride(RequestType type, String mock, int delay) {
        if (type != null) {
            if (overrides == null) overrides = new Hashtable<>();
            overrides.put(type, new MockResponse(mock, new Hashtable<String, Object>(), delay));
        }
    }

    
    /**
     * Affects only ApiCallContext objects created after this call.
     */
    public void setListener(LoginFlow listener) {
        this.listener = listener;
    }

    /**
     * A later call for the same category replaces the earlier URL. The URL is used as given;
     * prepareRequest inserts its own slashes after it.
     */
    public void setBaseUrl(ApiCategory category, String baseUrl) {
        if (baseUrls == null) baseUrls = new HashMap<>();
        baseUrls.put(category, baseUrl);
    }

    /**
     * Turns mocking on or off as a whole without clearing the per-type bits.
     */
    public void setDebug(boolean enabled) {
        flagsEnabled=enabled;
    }

    /**
     * Used by executeRequest when resolverFactory has no entry for the request class.
     */
    public void setDefaultResolver(ClassInfo defaultResolver) {
        this.defaultResolver = defaultResolver;
    }


    /**
     * Call types used for mocking; each constant's ordinal is its bit index in enabledCalls, so
     * inserting a constant shifts the index of every later one.
     */
    public enum RequestType {
        /**
         * Expanded by setCallEnabled into every bit; no endpoint method checks it directly.
         */
        ALL,
        LOGIN,
        LOGOUT,
        PERSONALSETTINGS_GET,
        PERSONALSETTINGS_SET,
        USERSTATE,

        REGISTERFUN,
        REGISTERMOBILE,

        NICKNAMEAVAILABLE,
        CHANGEPASSWORD,
        FORGOTPASSWORD,
        STARTGAME,
        TRANSACTIONSFUN,
        TRANSACTIONSCASH,
        TRANSACTIONS_PURCHASES,

        DOCUMENTUPLOAD,
        BONUSCAMPAIGNS,

        DOCUMENTUPLOAD_GET_SETTINGS,
        FAVOURITE_GAMES_GET,
        FAVOURITE_GAMES_SET,
        FAVOURITE_GAMES_DELETE,
        LAST_PLAYED_GAMES,
        MOST_PLAYED_GAMES,
        COUNTRIES,
        CURRENCIES,
        LANGUAGES,
        ACCOUNT_GET,
        ACCOUNT_SET,
        SECURITY_QUESTIONS,
        SECURITY_QUESTION_SET,
        SECURITY_QUESTION_UPDATE,
        IBAN_GET,
        IBAN_SET,
        CHANGE_EMAIL_GET,
        MARKETING_SETTINGS_GET,
        MARKETING_SETTINGS_SET,

        ACCOUNTS_PAYOUT,

        CHANGE_EMAIL_SET,

        DEPOSIT_SET,
        DEPOSIT_GET,
        PAYMENT_TYPES_PAYOUT,
        PAYMENT_TYPES_PURCHASE,
        PAYOUT_SET,
        GTC,
        NOTIFICATIONS_GET,
        NOTIFICATIONS_SET,
        NOTIFICATIONS_COUNT,
        VAT_PROOF,
        DOCUMENT_PER_COUNTRY,
        DOCUMENTS,
        PLAYER_LEVELS,
        GEOIP,
        REDEEM_VOUCHER,

        CONFIRM_EMAIL,

        GAMES,
        GAMES_ID,

        COUNTRIES_CODE,
        COUNTRIES_CODE_REGIONS,

        CURRENCIES_CODE,
        LANGUAGES_CODE,

        INVITATIONS_EMAILS,
        INVITATION_TOKEN,
        INVITED_PLAYERS,

        RESPONSIBLE_GAMING_BLOCK_PERIOD_SET,
        RESPONSIBLE_GAMING_BLOCK_PERIOD_GET,

        LIMITS_SET,
        LIMITS_GET,
        LIMITS_UPDATE,
        LIMITS_DELETE,

        LATEST_WINNERS,

        ANONYMOUSREGISTER,
        ANONYMOUSLOGIN,
        ANONYMOUSSTATUS,
        ANONYMOUSUPGRADE,
        VALIDATE_EXTERNAL_SHOP_PURCHASE,

        DEVICE_TOKEN_LOGIN,

        PAYMENT_STATISTICS,

        TIME_BONUS_VALUES,
        TIME_BONUS_COLLECT,

        SHOP_BONUS_VALUES,
        SHOP_BONUS_COLLECT,

        JACKPOTS,

        DAILY_BONUS_VALUES,
        DAILY_BONUS_COLLECT,

        PLAYER_CUSTOM_DATA_SET,
        PLAYER_CUSTOM_DATA_GET,

        HEALTH_CHECK,

        GAME_SESSIONS_UNFINISHED_CLOSE_FUN,
        GAME_SESSIONS_UNFINISHED_FUN,

        GAMES_START_URLS,

        CLAIMABLE_BONUSES_VALUES,
        CLAIMABLE_BONUSES_CLAIM_BONUS,
        CLAIMABLE_BONUSES_CLAIM_BONUSES,

        CRM_BONUSES_SET,
        CRM_BONUSES_GET,

        JWT_AUTHENTICATION_TOKEN,

        XP_LEVEL_DETAILS,

        BOOSTERS,
        COINPACKS,
        TIMED_COINPACKS,

        VIP_LOGIN,
        VIP_STATUS,

        PERSONALSETTINGS_BIRTHDAY_GET,
        PERSONALSETTINGS_BIRTHDAY_SET,

        DPP,
        MP,

        CONSENT_GET,
        CONSENT_SET,

        GAMES_SETTINGS,

        RECOMMENDED_GAMES,

        PLAYER_PACKAGES,
        PLAYER_GAMES_PACKAGES,
        PLAYER_GAMES_PACKAGES_PACKAGE,
        PLAYER_GAMES_PACKAGES_PACKAGE_ACCEPT,
        PLAYER_GAMES_PACKAGES_PACKAGE_REJECT,

        PURCHASE,
        STAMP_CARD,

        PLAYERS_BOOSTERS,
        VIDEO_BONUSES,
        PLAYER_BALANCE_FUN
    }
}
