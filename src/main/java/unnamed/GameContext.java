/*
 * Abstract application context that builds its services on first request and keeps them in fields
 * for reuse: NRGS, CRM and CMS clients, two websockets, request resolvers, and managers that are
 * started and registered as state-machine observers. Endpoints come from ApiConfigModel for the
 * environment getEnvironment picks. loadConfigs must run before most getters, because it creates
 * the API config, the app settings and the component registry they read. Socket open, error, close
 * and message events all flow into one shared event bus, and the many short methods at the end are
 * alternate names delegating to members subclasses provide.
 */
package unnamed;

import com.ixledor.gta.app.models.ApiConfigModel;
import com.rennonex.app.mvc.components.user.models.UserModelsProvider;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.Hashtable;
import java.util.Vector;

public abstract class GameContext implements ScreenContext, RefreshListener {

  /**
   * Socket type ids: onStep tags bus events with them, and openVideoLimitWarning uses them to pick
   * which socket to drop.
   */
  public static final int SOCKET_MOBILE_CORE = 1;

  public static final int SOCKET_NRGS = 2;

  /**
   * Passed to both WebSocketClient constructors as their reconnection delay.
   */
  public static final int SOCKET_RECONNECTION_DELAY_IN_SECONDS = 5;

  public static final boolean CACHE_API_CALLS = true;

  /**
   * Manager fields are filled lazily by the getters below, whose names differ from the fields',
   * e.g. getLobbyState fills shopState.
   */
  private BoosterManager accountState;

  private TimedCoinpackManager lobbyState;

  private VipStatusManager bonusState;

  private LeaderboardManager shopState;

  private ChallengeManager sessionController;

  /**
   * Connector the mobile-core socket uses unless the app settings switch mobile-core websocket
   * support ON.
   */
  private NoopRequestFactory loginProviderHolder = new NoopRequestFactory();

  private StateFinder stateListener;

  private StateMachine stateMachine2;

  private SocketConnection mobileCoreClient;

  private GameClient viewFactory;

  private PlayerStatusChecker statusChecker;

  private ClickEventForwarder logState;

  private IdRemapTable localization;

  protected ViewFactoryMapProvider commandHub;

  protected NumberFormatter contentSource;

  protected DownloadService resourceSource;

  protected AudioSettingsController startupState;

  private RecentHistoryListener mvcConfig;

  private GameLaunchHandler navigationState;

  private ApiConfigModel apiConfig;

  private AppConfig userSettings;

  private AppCheats platformSettings;

  private ApiResponseCache sessionState;

  private NrgsClient nrgsClient;

  private CrmRequestSender crmClient;

  private ConfigLoader configLoader;

  private DefaultScreenProvider componentRegistry;

  private SimpleObservable<Availability> eventBus;

  private WebSocketClient nrgsSocket;

  private WebSocketClient mobileCoreSocket;

  private StringResolver primaryRequests;

  private StringResolver secondaryRequests;

  private GameIconSource mobileCoreRequests;

  private MobileCoreService cmsClient;

  private DirectRequestResolver directRequests;

  /**
   * The constructor adds this context to this callback list, so its onRefresh is among the
   * callbacks.
   */
  protected RefreshController logger = new CallbackList();

  private GameSlotManager assetState;

  private BalanceFormatter balanceFormatter;

  public GameContext() {
    // The state finder is built from this context first, because the state machine receives it
    // together with the context.
    logger.addRefreshListener(this);
    stateListener = new StateFinder(this);
    stateMachine2 = new StateMachine(this, stateListener);
  }

  public StateMachine getStateMachine2() {
    return stateMachine2;
  }

  private LoginFlow createLoginProvider(final NrgsClient nrgsClient) {

    // The login type is decided on each call, not once: DEVICE_LOGIN only when the stored user has
    // both a non-empty nickname and a non-empty device token, otherwise ANONYMOUS_LOGIN; a
    // nickname with an empty token gives anonymous.
    return new LoginFlow(nrgsClient) {

      @Override
      protected LoginType getLoginType() {
        final UserComponent userProvider = (UserComponent) getScreenProvider().getComponent(UserComponent.COMPONENT_KEY);
        UserModel userModel = userProvider.getModelsProvider().getUserModel();
        boolean hasNickname = userModel.getNickname() != null && userModel.getNickname().length() > 0;
        boolean hasDeviceToken = userModel.getDeviceToken() != null && userModel.getDeviceToken().length() > 0;
        if (hasNickname && hasDeviceToken) {
          return LoginType.DEVICE_LOGIN;
        } else {
          return LoginType.ANONYMOUS_LOGIN;
        }
      }
    };
  }

  public BuildEnvironment getEnvironment() {
    // Always asks for the "production" environment by name; STAGING is used only if that lookup
    // returns null.
    BuildEnvironment env = BuildEnvironment.fromName("production");
    if (env == null) {
      env = BuildEnvironment.STAGING;
    }
    return env;
  }

  public NrgsClient getNrgsClient() {
    // Built once, with the user model read at build time; it reads the component registry, so
    // loadConfigs must have run.
    if (nrgsClient == null) {

      UserComponent userComponent = (UserComponent) getScreenProvider().getComponent(UserComponent.COMPONENT_KEY);
      UserModel userModel = userComponent.getModelsProvider().getUserModel();

      nrgsClient = new NrgsClientImpl(createEnvironmentInfo(), onGameReady(), getSettingsStore(), userModel);
      nrgsClient.setListener(createLoginProvider(nrgsClient));
      // The same ClassInfo(3, {10, 503}) value is also given to the CRM and CMS clients below.
      nrgsClient.setDefaultResolver(new ClassInfo(3, new Vector<Integer>() {
        {
          add(10);
          add(503);
        }
      }));

      final ApiConfigModel.NrgsConfig nrgs = getApiConfig().getNrgsConfig(getEnvironment());

      // Only categories with a configured module URL get a base URL; a null URL leaves that
      // category untouched.
      for (ApiCategory category : ApiCategory.values()) {
        String url = nrgs.getModuleUrl(category.toString());
        if (url != null) {
          nrgsClient.setBaseUrl(category, url);
        }
      }
      nrgsClient.setDebug(false);
    }
    return nrgsClient;
  }

  public WebSocketClient getNrgsSocket() {
    if (nrgsSocket == null) {
      String nrgsSocketUrl = getApiConfig().getNrgsConfig(getEnvironment()).websocketUrl;
      WebSocketConnector provider = openCampaignEventOverview();
      // Events from this socket reach the event bus tagged with SOCKET_NRGS.
      WebSocketMessageHandler socketListener = new WebSocketMessageHandler(new NrgsMessageFactory(), onStep(SOCKET_NRGS));
      nrgsSocket = new WebSocketClient(nrgsSocketUrl, provider, socketListener, SOCKET_RECONNECTION_DELAY_IN_SECONDS, false);
    }
    return nrgsSocket;
  }

  /**
   * Bridges one socket's callbacks onto the shared event bus: open, error and close become
   * ValidIntHolderOne, Three and Two carrying the socket type, so subscribers can tell the two
   * sockets apart; incoming messages are emitted unchanged.
   */
  private WebSocketListener onStep(final int socketType) {
    return new WebSocketListener() {

      @Override
      public void onOpen() {
        getEventBus().emit(new ValidIntHolderOne(socketType));
      }

      @Override
      public void onError(String message) {
        getEventBus().emit(new ValidIntHolderThree(socketType));
      }

      @Override
      public void onClose() {
        getEventBus().emit(new ValidIntHolderTwo(socketType));
      }

      @Override
      public void onMessage(Availability message) {
        getEventBus().emit(message);
      }
    };
  }

  public ValueObservable<Availability> getEventBus() {
    // Created lazily and kept, so every socket listener and every manager given getEventBus()
    // shares one bus.
    if (eventBus == null) {
      eventBus = new SimpleObservable<Availability>();
    }
    return eventBus;
  }

  public WebSocketClient getMobileCoreSocket() {
    if (mobileCoreSocket == null) {
      ApiConfigModel.MobileCoreConfig mobileCore = getApiConfig().getMobileCoreConfig(getEnvironment());

      WebSocketConnector loginProvider = loginProviderHolder;
      // The connector from openDailyBonus is used only when the feature state equals ON; any other
      // state keeps loginProviderHolder.
      if (AppConfig.FeatureState.ON.equals(getUserSettings().getMobilecoreWebsocketSupported())) {
        loginProvider = openDailyBonus();
      }
      // With cheat settings present and their mobile-core failure flag on, the host part of the
      // socket URL is rewritten by a string replace before the client is built.
      if (platformSettings != null && platformSettings.isFailMobilecoreWebsocket()) {
        mobileCore.websocketUrl = mobileCore.websocketUrl.replace(".gameportal.", ".failhost.");
      }
      // Unlike the NRGS socket, this one uses the shared mobile-core client as its message
      // listener.
      mobileCoreSocket = new WebSocketClient(mobileCore.websocketUrl, loginProvider, getMobileCoreClient(), SOCKET_RECONNECTION_DELAY_IN_SECONDS, true);
    }

    return mobileCoreSocket;
  }

  /**
   * @param openVideoLimitWarning
   *          either SOCKET_MOBILE_CORE or SOCKET_NRGS
   */
  public void openVideoLimitWarning(int openVideoLimitWarning) {

    // The cached socket for the given type is cleared before it is disconnected, so the next
    // getter call builds a new one; an unknown type, or a socket never built, does nothing.
    WebSocketClient socket = null;
    switch (openVideoLimitWarning) {
      case SOCKET_MOBILE_CORE:
        socket = mobileCoreSocket;
        mobileCoreSocket = null;
        break;
      case SOCKET_NRGS:
        socket = nrgsSocket;
        nrgsSocket = null;
        break;
      default:
        break;
    }

    if (socket != null) {
      socket.disconnect();
    }
  }

  public GameClient getViewFactory2() {
    if (viewFactory == null) {
      viewFactory = new GameClient(this);
    }
    return viewFactory;
  }

  public SocketConnection getMobileCoreClient() {
    if (mobileCoreClient == null) {
      // One instance serves both the mobile-core socket and the leaderboard manager, and its
      // events are tagged SOCKET_MOBILE_CORE.
      mobileCoreClient = new SocketConnection(new MessageFactory(), onStep(SOCKET_MOBILE_CORE));
    }
    return mobileCoreClient;
  }

  public GameIconSource getRequestClient() {

    if (mobileCoreRequests == null) {
      // Built once from the model, the locale provider, the image quality provider and the
      // requester.
      mobileCoreRequests = new GameIconManager(getModel(), isMuted(), getImageQualityProvider(), onGameReady());
    }
    return mobileCoreRequests;
  }

  public void fetchUrl(String url, final ResponseListener listener) {
    // Plain GET with a no-cache header, sent through the asynchronous requester; with a null
    // listener the response is dropped.
    final HttpRequest request = new HttpRequest(url, "GET");
    request.addHeader("Cache-Control", "no-cache");
    onGameReady().executeAsync(request, new ResponseListener() {
      @Override
      public void onResponse(String responseString, Hashtable responseHeaders, int responseCode) {
        if (listener != null) {
          listener.onResponse(responseString, responseHeaders, responseCode);
        }
      }
    });
  }

  public CrmRequestSender getCrmClient() {
    if (crmClient == null) {

      String crmServiceUrl = getApiConfig().getCrmServiceUrl(getEnvironment());

      // Language, platform name and country are read once here; setLanguage clears this client so
      // the next call rebuilds it with the new values.
      LocaleProvider localeProvider = isMuted();

      crmClient = new CrmRequestSender(crmServiceUrl, localeProvider.getLanguage(), localeProvider.getPlatform().name(), localeProvider.getCountry2(), onGameReady());
      crmClient.setDefaultPolicy(new ClassInfo(3, new Vector<Integer>() {
        {
          add(10);
          add(503);
        }
      }));
      // The client is built disabled.
      crmClient.setEnabled(false);
    }
    return crmClient;
  }

  public BalanceFormatter getBalanceFormatter() {
    // Built once from the number formatter, the locale provider and the string lookup from
    // getTimeline().
    if (balanceFormatter == null) {
      NumberFormatter contentProvider = getContentSource();
      LocaleProvider localeProvider = isMuted();
      StringLookup dateTimeFormatter = getTimeline();
      balanceFormatter = new BalanceFormatter(contentProvider, localeProvider, dateTimeFormatter);
    }
    return balanceFormatter;
  }

  public MobileCoreService getCmsClient() {
    if (cmsClient == null) {

      BuildEnvironment environment = getEnvironment();

      String directUrl = null;
      String cmsUrl = null;

      // If the mobile-core config is missing, both URLs stay null and the client is still built.
      ApiConfigModel.MobileCoreConfig mobileCore = getApiConfig().getMobileCoreConfig(environment);
      if (mobileCore != null) {
        directUrl = mobileCore.directUrl;
        cmsUrl = mobileCore.cdnUrl;
      }

      LocaleProvider localeProvider = isMuted();

      cmsClient = new MobileCoreServiceImpl(cmsUrl, directUrl, localeProvider.getLanguage(), localeProvider.getPlatform().name(), onGameReady(), getSettingsStore());
      cmsClient.setParser(new ClassInfo(3, new Vector<Integer>() {
        {
          add(10);
          add(503);
        }
      }));
      cmsClient.setCacheEnabled(false);

    }

    return cmsClient;
  }

  public StringResolver getPrimaryRequests() {
    // Each resolver is built once around the string lookup from getTimeline().
    if (primaryRequests == null) {
      primaryRequests = new PrimaryRequestResolver(getTimeline());
    }
    return primaryRequests;
  }

  public StringResolver getSecondaryRequests() {
    if (secondaryRequests == null) {
      secondaryRequests = new SecondaryRequestResolver(getTimeline());
    }
    return secondaryRequests;
  }

  public StringResolver getDirectRequests() {
    if (directRequests == null) {
      directRequests = new DirectRequestResolver(getTimeline());
    }
    return directRequests;
  }

  public LeaderboardManager getLobbyState() {
    // Needs LobbyNavigator and GameListComponent from the registry; on first call the manager is
    // built, started and then registered with the state machine.
    if (shopState == null) {
      LobbyNavigator lobbyNavigator = (LobbyNavigator) getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);

      GameListComponent gameListProvider = (GameListComponent) getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
      GameListModel gameListModel = gameListProvider.getFilterState();

      shopState = new LeaderboardManager(getViewFactory2(), getMobileCoreClient(), getEventBus(), getScheduler(), lobbyNavigator.isMuted().getRaceModel(), gameListModel, getUserSettings(), lobbyNavigator.getTimeline(),
          getPlatformSettings(), getTimeline());
      shopState.start();
      getStateMachine2().addObserver(shopState);
    }
    return shopState;
  }

  public ChallengeManager getSessionController() {
    // Casting this to AppMvcController requires the runtime object to be one; otherwise a
    // ClassCastException is thrown.
    if (sessionController == null) {
      sessionController = new ChallengeManager((AppMvcController) this);
      stateMachine2.addObserver(sessionController);
      sessionController.start();
    }
    return sessionController;
  }

  public BoosterManager getAccountState() {
    if (accountState == null) {
      LobbyNavigator lobbyNavigator = (LobbyNavigator) getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);

      // Building the booster manager also builds the NRGS client if it does not exist yet.
      accountState = new BoosterManager(lobbyNavigator.getTimeline(), getNrgsClient(), getScheduler(), getPrimaryRequests(), getTimeline(), getUserSettings());
      accountState.start();
      getStateMachine2().addObserver(accountState);
    }
    return accountState;
  }

  public TimedCoinpackManager getBonusState() {
    if (lobbyState == null) {

      CoinShopComponent coinshopProvider = (CoinShopComponent) getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY);

      // The coin shop model comes from CoinShopComponent's model provider; the manager is then
      // started and observed like the others.
      CoinShopModel coinShopModel = coinshopProvider.getModel3().getCoinShopModel();

      lobbyState = new TimedCoinpackManager(coinShopModel, getScheduler(), getTimeline());
      lobbyState.start();
      getStateMachine2().addObserver(lobbyState);
    }
    return lobbyState;
  }

  @Override
  public void onRefresh() {
    // Removes the same click forwarder instance that loadConfigs adds, since openConsentReminder
    // returns the cached one after its first call.
    EventDispatcher.removeListener(openConsentReminder());
  }

  protected void loadConfigs(Vector<String> resources) {
    // The setup below runs once, guarded by the registry being null; the listener added at the end
    // is added on every call.
    if (componentRegistry == null) {

      final StateStorage state = getStorageProvider().getStorage();
      final BaseRecord models = new BaseRecord("root", state);
      // The root record is published before models are added, since showMessage and MvcBootstrap
      // later find models through getRootModel.
      BaseRecord.setRootModel(models);

      apiConfig = new ApiConfigModel(state);
      userSettings = new AppConfig(state);
      platformSettings = null;

      models.addModel(userSettings);
      models.addModel(apiConfig);
      models.addModel(platformSettings);
      models.addModel(new PlatformSettings(state));

      mvcConfig = new RecentHistoryListener(getEventTracker());
      stateMachine2.setListener(mvcConfig);

      // The registry is created between the config loader's prepare and finish, and the loader is
      // built from the view factories of isConnected().
      configLoader = new ConfigLoader(this, isConnected().getViewFactories());
      configLoader.prepare();

      componentRegistry = new DefaultScreenProvider(configLoader, stateMachine2);

      configLoader.finish();

      // Each resource is looked up in up to three places and the first that parses wins: e.g.
      // "/api.json" is read as a resource, then as "/config/api.json", then as a file; if all give
      // null it is skipped.
      for (int i = 0; i < resources.size(); i++) {
        Hashtable initData = (Hashtable) JsonCodec.fromJson(getTimeline().readResource(resources.get(i)));

        if (initData == null) {
          final String m = "/config" + resources.get(i);
          initData = (Hashtable) JsonCodec.fromJson(getTimeline().readResource(m));
        }

        if (initData == null) {
          initData = (Hashtable) JsonCodec.fromJson(provide().readFile(resources.get(i)));
        }

        if (initData != null) {
          // Every parsed resource is merged into the root record; load() runs once after all of
          // them.
          models.initFromJson(initData, false);
        }
      }

      models.load();
    }

    EventDispatcher.addListener(openConsentReminder());
  }

  private ClickEventForwarder openConsentReminder() {
    if (logState == null) {
      // Cached so the add in loadConfigs and the remove in onRefresh act on one object.
      logState = new ClickEventForwarder(this);
    }
    return logState;
  }

  public IdRemapTable getLocalization() {
    if (localization == null) {
      localization = new IdRemapTable();
    }
    return localization;
  }

  @Override
  public ScreenProvider getScreenProvider() {
    // Null until loadConfigs has run; the lazy getters that read components fail before that.
    return componentRegistry;
  }

  public ConfigLoader getConfigLoader() {
    return configLoader;
  }

  public NumberFormatter getContentSource() {
    return contentSource;
  }

  public DownloadService getResourceSource() {
    return resourceSource;
  }

  public GameLaunchHandler getNavigationState() {
    if (navigationState == null) {
      // Like the session controller, this cast requires the runtime object to be an
      // AppMvcController.
      navigationState = new GameLaunchHandler((AppMvcController) this);
    }
    return navigationState;
  }

  public GameSlotManager getAssetState() {
    if (assetState == null) {
      // Built once around the FileAccess from provide().
      assetState = new GameSlotManager(provide());
    }
    return assetState;
  }

  public VipStatusManager getShopState() {
    if (bonusState == null) {

      // Reads the user model from UserComponent and the video ads model from LobbyNavigator, so
      // both must be registered.
      final UserModelsProvider purchaseModelsProvider = ((UserComponent) getScreenProvider().getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider();

      final VideoAdsModel videoAdsModel = ((LobbyNavigator) getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).isMuted().getVideoAdsModel();
      bonusState = new VipStatusManager(getScheduler(), videoAdsModel, purchaseModelsProvider.getUserModel(), getUserSettings(), getNrgsClient(), this);
      getStateMachine2().addObserver(bonusState);
    }
    return bonusState;
  }

  public PlayerStatusChecker getStatusChecker() {
    if (statusChecker == null) {
      // Built on first use; PlayerStatusChecker reads the registry at that point.
      statusChecker = new PlayerStatusChecker(this);
    }
    return statusChecker;
  }

  protected void initStartup() {

    // Runs once: the first call builds the controller, registers it and sends a button click
    // through the platform bridge; later calls do nothing.
    if (startupState == null) {
      startupState = new AudioSettingsController((AppMvcController) this, getPlatformBridge());
      getStateMachine2().addObserver(startupState);

      ButtonClickEvents.sendButtonClick(getPlatformBridge());
    }
  }

  public AppConfig getUserSettings() {
    return userSettings;
  }

  public ApiConfigModel getApiConfig() {
    return apiConfig;
  }

  public AppCheats getPlatformSettings() {
    return platformSettings;
  }

  public ApiResponseCache getSettingsStore() {
    // One cache instance, passed to both the NRGS and the CMS client.
    if (sessionState == null) {
      sessionState = new ApiResponseCache();
    }
    return sessionState;
  }

  // Default provider that never shows an ad: every request completes as skipped.
  protected VideoAdProvider createSkippingVideoAdProvider() {
    return new VideoAdProvider() {

      @Override
      public ResultTask<VideoAdProvider.ShowResult> play(PlacementType placement, VideoAdProvider.PlayOptions format) {
        // Lifecycle calls do nothing and isRequestBased is false; each play task succeeds with
        // SKIPPED whatever input process receives.
        return new ResultTask<VideoAdProvider.ShowResult>() {
          @Override
          public void process(Object input) {
            onSuccess(VideoAdProvider.ShowResult.SKIPPED);
          }
        };
      }

      @Override
      public void start() {
      }

      @Override
      public void pause() {
      }

      @Override
      public void resume() {
      }

      @Override
      public boolean isRequestBased() {
        return false;
      }
    };
  }

  protected DisplayContent createEnvironmentInfo() {

    // Values are read from the locale provider on each call, not stored: the body reads like
    // "M-1080x1920;3.0" (model, width x height, density), and the image URL and button text slots
    // carry the NRGS app id and the language.
    return new DisplayContent() {

      @Override
      public String getTitle() {
        return isMuted().getAppName();
      }

      @Override
      public String getBody() {
        LocaleProvider localeProvider = isMuted();
        return localeProvider.getDeviceModel() + "-" + localeProvider.getScreenWidth() + "x" + localeProvider.getScreenHeight() + ";" + localeProvider.getDensity();
      }

      @Override
      public String getImageUrl() {
        return apiConfig.getNrgsAppId();
      }

      @Override
      public String getButtonText() {
        return isMuted().getLanguage();
      }
    };
  }

  public PersistentSettings showMessage(String storageKey) {
    // Needs the root record from loadConfigs; each call attaches a new record under storageKey to
    // it and loads its stored values.
    final BaseRecord messages = new BaseRecord(storageKey, getStorageProvider().getStorage());
    BaseRecord.getRootModel().addModel(messages);
    final PersistentSettings settings = new PersistentSettings(messages);
    settings.load();
    return settings;
  }

  public abstract void showError(String message, String messageType);

  public abstract boolean initialize();

  public abstract LocaleProvider isMuted();

  public abstract UrlRequester onGameReady();

  public abstract ThrottledReporter restart();

  public abstract ViewBuilderFactory close();

  protected abstract ViewFactoryMapProvider isConnected();

  public abstract PurchaseInitiator reconnect();

  public abstract PurchaseVerifier openUpdateApp();

  public abstract PaymentType openWhatsNew();

  protected abstract WebSocketConnector openDailyBonus();

  protected abstract WebSocketConnector openCampaignEventOverview();

  public abstract RectFinder openUpdateAppForced();

  public abstract SessionStore openUpgradeAccountReminder();

  public abstract NamedVersion getSessionInfo();

  public abstract LocalizationConfig getMessageRouter();

  public abstract PairListener getShopManager();

  public abstract MessageCallback getPrepareLobbyTask();

  public abstract LocalNotificationScheduler getAnalytics();

  public abstract UserAttributeTracker getEventTracker();

  public abstract ResultObserver getBonusHandler();

  public abstract GameDataCleaner getTracker();

  public abstract AbstractScreenHook getLocalizer();

  public abstract FileAccess provide();

  public abstract IconDownloader getModel();

  public abstract ArgumentListener getStateMachine();

  public abstract EventListener getData();

  public abstract SessionTracker getSessionTracker();

  public abstract SoundPlayer getPlatformBridge();

  public abstract WidgetFactory getWidgetFactory();

  public abstract ConfigSource getConfigSource();

  public abstract ImageQualityProvider getImageQualityProvider();

  public abstract DimensionProvider getDimensionProvider();

  public abstract LinkFormatter getLinkFormatter();

  public abstract DownloadObserver getDownloadObserver();

  public abstract DeviceOrientationHandlerBase getOrientationHandler();

  public abstract VideoAdProvider createTrackerBase();

  public abstract SlotGameBase createScreen(GameClientListener outcomeListener, ScriptExecutor gameEngineProvider, ProductDetails textProvider);

  public void onSettingsChanged(ThemeConfigModel themeConfigModel) {
  }

  public abstract void setEnvironment(BuildEnvironment environment);

  /* The names callers use for the members above. */

  public NrgsClient getApiClient() {
    return getNrgsClient();
  }

  /**
   * All five scheduler names return the same getInput() object.
   */
  public TaskScheduler getScheduler() {
    return getInput();
  }

  public TaskScheduler getCallbackScheduler() {
    return getInput();
  }

  public TaskScheduler getWorkerExecutor() {
    return getInput();
  }

  public TaskScheduler getUiThread() {
    return getInput();
  }

  public TaskScheduler getPoster() {
    return getInput();
  }

  public BalanceFormatter getAmountFormatter() {
    return getBalanceFormatter();
  }

  public ScreenProvider getComponents() {
    return getScreenProvider();
  }

  public ScreenProvider getComponentProvider() {
    return getScreenProvider();
  }

  public ScreenProvider getComponentRegistry() {
    return getScreenProvider();
  }

  public ScreenProvider getComponentContainer() {
    return getScreenProvider();
  }

  public GameClient getSignalRClient() {
    return getViewFactory2();
  }

  /**
   * The cheats' language switch (its language and country already sit in the cheat settings that
   * isMuted() reads): the support chat gets the language, and the CMS and CRM clients, which take
   * the language when they are built, are built again on their next use.
   */
  public void setLanguage(String language, String country) {
    getMessageRouter().setLanguage(language);
    cmsClient = null;
    crmClient = null;
  }

  /** StateLobby's names for the hooks it runs on every lobby entry. */
  public MessageCallback getEntryHandler() {
    return getPrepareLobbyTask();
  }

  public AbstractScreenHook getEntryNotifier() {
    return getLocalizer();
  }

  /**
   * These seven names, eventBus() among them, all return getTimeline(); the socket event bus is
   * getEventBus().
   */
  public StringLookup getTextResolver() {
    return getTimeline();
  }

  public StringLookup getTextLocalizer() {
    return getTimeline();
  }

  public StringLookup getTextSource() {
    return getTimeline();
  }

  public StringLookup getStringLookup() {
    return getTimeline();
  }

  public StringLookup getStrings() {
    return getTimeline();
  }

  public StringLookup eventBus() {
    return getTimeline();
  }

  public StringLookup getTranslator() {
    return getTimeline();
  }

  /**
   * The three device names all return isMuted(), the locale provider.
   */
  public LocaleProvider getDeviceInfo() {
    return isMuted();
  }

  public LocaleProvider getPlatformInfo() {
    return isMuted();
  }

  public LocaleProvider getDevice() {
    return isMuted();
  }

  public DeviceOrientationHandlerBase getOrientationService() {
    return getOrientationHandler();
  }

  public DeviceOrientationHandlerBase createAbbService() {
    return getOrientationHandler();
  }

  public AppConfig getAppConfig() {
    return getUserSettings();
  }

  public NumberFormatter getNumberFormatter() {
    return getContentSource();
  }

  /**
   * loadConfigs and showMessage reach storage through this.
   */
  public StorageProvider getStorageProvider() {
    return getDocument();
  }

  /** The lobby's names for the video ad provider and the audio player. */
  public VideoAdProvider getVideoAdManager() {
    return createTrackerBase();
  }

  public SoundPlayer getAudioPlayer() {
    return getPlatformBridge();
  }

  public static class PlayerStatusChecker implements PlaybackPolicy {

    /**
     * Read once from LobbyNavigator at construction, so the registry must exist then; the checker
     * then follows this settings object.
     */
    private UserSettingsModel settings;

    public PlayerStatusChecker(GameContext context) {
      LobbyNavigator provider = (LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
      settings = provider.isMuted().getUserSettings();
    }

    @Override
    public boolean isAutoResumable() {
      // Auto-resume follows the sound setting, and playability the music setting.
      return settings.getSound();
    }

    @Override
    public boolean isPlayable() {
      return settings.getMusic();
    }
  }
}
