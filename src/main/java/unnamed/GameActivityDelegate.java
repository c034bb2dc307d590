/*
 * Supplies the platform services that the inherited controller asks for, such as networking,
 * payments, tracking, audio, views and video ads. A few are built in the constructor; most are
 * created on first request and then reused, and some helpers call each other's getters, so one
 * request can create several objects. The constructor order matters: the image loader is
 * initialized before the download controller, and loadConfigs runs before lifecycleManager is set.
 * prepareLaunch, onPause, onStart, onStop and onDestroy forward lifecycle steps to the payment
 * controller, the tracker manager and the download controller, but only to those already created.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.app.Activity;
import android.content.Context;

import com.ixledor.gta.app.models.ApiConfigModel;
import com.rennonex.app.core.network.AndroidUrlRequester;
import com.rennonex.app.game.html5.AndroidHTML5GameInterface;
import com.rennonex.app.util.AndroidScheduler;
import com.rennonex.gameslibrary.html5.AndroidEmApiHandler;

import java.util.Vector;

import resources.R;

public class GameActivityDelegate extends AppMvcController implements ActivityCallback {

  /**
   * Preference key under which setEnvironment stores the chosen environment's toString value.
   */
  public static final String NETWORK_MODE_OVERRIDE = "___network_mode_override";

  private final Context context;
  private final AndroidScheduler scheduler;
  private final DoubleBackExitHandler doubleBackToast;
  /**
   * Built in the constructor from config and returned by openUpdateAppForced.
   */
  private RectFinder session;
  /**
   * One object serves as the result of close, getStyles, getViewFactory and getLayout.
   */
  private final ChainedComponentViewFactory<ActivityProvider> dispatcher;
  private final AppVersionProvider contextHolder;
  private LocalizationConfig cacheStore;
  private TrackerManager storeFlow;
  private LocaleProvider networkMode;
  private LinkFormatter fontManager;
  private AdIdCache appState;
  private LocalNotificationScheduler shareHandler;
  private SoundPlayer installRegistry;
  private StorageProvider clipboardManager;
  private ConfigSource metaRequestFactory;
  private AbstractScreenHook notifier;
  private ThrottledReporter imageLoader;
  private ImageQualityProvider localizer;
  private IconDownloader pushHandler;
  private ViewWidgetFactory soundManager;
  private final StoreReviewHelper activityTracker;
  private FileAccess inputHandler;
  private FacebookPageOpener facebookPageOpener;
  private VideoAdProvider videoAdProvider;
  private UrlRequester timeTracker;
  private ResultObserver urlRequester;
  private ArgumentListener settingsLoader;
  private ActivityProvider config;
  private DimensionProvider safeInsetProvider;
  private StringLookup deviceInfo;
  private DeviceOrientationHandlerBase commandHub;
  private PurchaseController paymentProvider;
  private DownloadObserver storeLauncher;
  private PurchaseVerifier translator;
  private MessageCallback dataStore;
  private GameDataCleaner cacheProvider;
  private EngagementTracker lifecycleManager;
  private PlatformAdapter platformAdapter;

  public GameActivityDelegate(Context context, ActivityProvider config, Vector<String> adviceParameters) {
    this.context = context;
    this.config = config;
    doubleBackToast = new DoubleBackExitHandler(R.string.double_back_message);
    scheduler = new AndroidScheduler(this.context);
    deviceInfo = new ContextStringLookup(this.context);
    contentSource = new CommaGroupNumberFormat();
    session = new ViewBoundsLocator(config);
    activityTracker = new StoreReviewHelper(config.getActivity());
    contextHolder = new AppVersionProvider(this.context);
    cacheProvider = new SettingsMigration(this.context);
    // isMuted creates networkMode the first time, so this line builds it with context and config
    // already set.
    notifier = new DrawablePathProvider(this.context, isMuted());

    ImageLoaderConfiguration adsConfig = new ImageLoaderConfiguration.Builder(this.context)
        .imageDownloader(new SecureImageDownloader(this.context))
        .build();

    // The shared ImageLoader is initialized here with SecureImageDownloader, before the download
    // controller on the next lines is created.
    ImageLoader.getInstance().init(adsConfig);

    // resourceSource and logger are inherited fields. provide() creates the FileManager here, so
    // inputHandler is set by this line.
    resourceSource = new DownloadController(this.context, config, getSharedState(), provide());
    // Created eagerly, so reconnect returns this same instance unless the field is cleared.
    paymentProvider = new PurchaseController(config);
    shareHandler = new AndroidLocalNotifications(this.context);

    // Both the chain and the ViewFactory it wraps get this delegate and the config.
    dispatcher = new ChainedComponentViewFactory<>(this, config, new ViewFactory(this, config));
    loadConfigs(adviceParameters);

    // getSessionTracker returns null until this line runs, so code reached from loadConfigs cannot
    // rely on it.
    lifecycleManager = new EngagementTracker(config, this);
    // Runs last, after lifecycleManager is set, so startup code can reach it through
    // getSessionTracker.
    initStartup();
  }

  @Override
  public boolean initialize() {
    // True only when both the config and its activity are present.
    return config != null && config.getActivity() != null;
  }

  @Override
  public LocaleProvider isMuted() {
    // The first caller creates it and later callers share it, which is the same pattern most
    // getters below use.
    if (networkMode == null) {
      networkMode = new RootScreenImpl(config, context, this);
    }
    return networkMode;
  }

  @Override
  public void setEnvironment(BuildEnvironment mode) {
    PreferenceStore.putString(NETWORK_MODE_OVERRIDE, mode.toString());
  }

  @Override
  public UrlRequester onGameReady() {
    if (timeTracker == null) {
      // restart() supplies the reporter and creates it when it is absent, so building the
      // requester can also create the event tracker.
      timeTracker = new AndroidUrlRequester(false, 20000, true, restart());
    }
    return timeTracker;
  }

  @Override
  public void showError(String title, String message) {
  }

  @Override
  public ThrottledReporter restart() {
    if (imageLoader == null) {
      // getEventTracker creates the TrackerManager if needed, so the first call here also creates
      // storeFlow.
      imageLoader = new ContextBoundProvider(getEventTracker(), context);
    }
    return imageLoader;
  }

  @Override
  public ViewBuilderFactory close() {
    return dispatcher;
  }

  @Override
  protected ViewFactoryMapProvider isConnected() {
    if (platformAdapter == null) {
      platformAdapter = new PlatformAdapter(this, config);
    }
    return platformAdapter;
  }

  @Override
  public PurchaseInitiator reconnect() {
    if (paymentProvider == null) {
      paymentProvider = new PurchaseController(config);
    }
    return paymentProvider;
  }

  @Override
  public PurchaseVerifier openUpdateApp() {
    if (translator == null) {
      // Built once from the coin shop component's model. The cast throws ClassCastException if the
      // component under that key is of another type.
      CoinShopComponent coinShopComponent = (CoinShopComponent) getScreenProvider().getComponent(CoinShopComponent.COMPONENT_KEY);
      CoinShopModel coinShopModel = coinShopComponent.getModel3().getCoinShopModel();
      translator = new PlayStoreSubmitter(getNrgsClient(), coinShopModel);
    }
    return translator;
  }

  @Override
  public PaymentType openWhatsNew() {
    return PaymentType.ANDROIDPLAYSTORE;
  }

  @Override
  protected WebSocketConnector openDailyBonus() {
    // The transport comes from user settings, while openCampaignEventOverview below always uses
    // WEBSOCKET. Both methods return a new connector on each call.
    TransportType transportType = getUserSettings().getMobileCoreSignalrConnectionType();
    return new SignalRConnector(false, transportType, 1, 3);
  }

  @Override
  protected WebSocketConnector openCampaignEventOverview() {
    TransportType transportType = TransportType.WEBSOCKET;
    return new SignalRConnector(false, transportType, 1, 3);
  }

  @Override
  public RectFinder openUpdateAppForced() {
    return session;
  }

  @Override
  public SessionStore openUpgradeAccountReminder() {
    return activityTracker;
  }

  @Override
  public StorageProvider getDocument() {
    if (clipboardManager == null) {
      clipboardManager = new ContextStorageProvider(context);
    }
    return clipboardManager;
  }

  //
  // App Lifecycle
  //

  public void prepareLaunch() {
    // lifecycleManager is non-null by now, because the constructor sets it before returning.
    Activity activity = config.getActivity();
    doubleBackToast.attach(activity);
    if (paymentProvider != null) {
      paymentProvider.onCreate(activity);
    }

    if (resourceSource instanceof DownloadController) {
      ((DownloadController) resourceSource).startSync();
    }

    lifecycleManager.logUserInfo();
    shareHandler.initialize(this);
    // The device alias the startup sequence waits for is the advertising id: read off the main
    // thread and cached through getData().
    ExecutorHolder.threadPool.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Runs on the thread pool, and any exception is logged and swallowed, so a failed fetch
          // leaves nothing sent to getData().
          com.fyber.fairbid.internal.Utils.a_2 advertisingId = (com.fyber.fairbid.internal.Utils.a_2) new AdvertisingIdFetcher(context).call();
          if (advertisingId != null && advertisingId.a != null) {
            // getData() creates the AdIdCache lazily, here from the pool thread if nothing created
            // it earlier.
            getData().onEvent(advertisingId.a);
          }
        } catch (Exception e) {
          LogFacade.error("advertising id: " + e.getMessage());
        }
      }
    });
    // installRegistry is only ever assigned an AndroidAudioPlayer in this class, so the cast
    // holds.
    AndroidAudioPlayer sm = (AndroidAudioPlayer) getPlatformBridge();
    sm.initFocus();
  }

  public void onPause() {
    // Rebinds the back handler to the current activity. The tracker manager is stopped only if
    // getEventTracker has created it.
    Activity activity = config.getActivity();
    doubleBackToast.setActivity(activity);
    if (storeFlow != null) {
      storeFlow.onStop();
    }
  }

  public void onStart() {
    // Pauses the tracker manager if it exists and stops the download sync when the resource source
    // is a DownloadController.
    if (storeFlow != null) {
      storeFlow.onPause();
    }
    if (resourceSource instanceof DownloadController) {
      ((DownloadController) resourceSource).stopSync();
    }
  }

  public void onStop() {
    Activity activity = config.getActivity();
    // Hands the current activity to the payment controller's resume step, then resumes the tracker
    // manager and restarts the download sync.
    if (paymentProvider != null) {
      paymentProvider.onResume(activity);
    }
    if (storeFlow != null) {
      storeFlow.onResume();
    }
    if (resourceSource instanceof DownloadController) {
      ((DownloadController) resourceSource).restartSync();
    }
  }

  public void onReset() {
  }

  public void onDestroy() {
    // Releases the payment controller and the trackers, lets a RefreshListener resource source
    // refresh, and detaches the back handler last.
    if (paymentProvider != null) {
      paymentProvider.onDestroy();
    }
    if (storeFlow != null) {
      storeFlow.releaseTrackers();
    }

    if (resourceSource instanceof RefreshListener) {
      ((RefreshListener) resourceSource).onRefresh();
    }
    this.logger.isRefreshEnabled();
    doubleBackToast.detach();
  }

  public Activity getActivity() {
    // Returns null instead of throwing when no config is set.
    return config != null ? config.getActivity() : null;
  }

  @Override
  public void onActivity(Activity activity) {
    // Only helpers that already exist are updated; a FacebookPageOpener created later takes the
    // config's activity at creation.
    if (facebookPageOpener != null) {
      facebookPageOpener.setActivity(activity);
    }
    if (storeFlow != null) {
      storeFlow.onActivity(activity);
    }
  }

  @Override
  public StateViewCreator getStyles() {
    return dispatcher;
  }

  @Override
  public SessionEvents getViewFactory() {
    return dispatcher;
  }

  @Override
  public ListViewFactory getLayout() {
    return dispatcher;
  }

  @Override
  public TaskScheduler getInput() {
    return scheduler;
  }

  @Override
  public BackPressHandler getEvents() {
    return doubleBackToast;
  }

  @Override
  public StringLookup getTimeline() {
    return deviceInfo;
  }

  public RefreshController getSharedState() {
    return logger;
  }

  @Override
  public NamedVersion getSessionInfo() {
    return contextHolder;
  }

  @Override
  public LocalizationConfig getMessageRouter() {
    if (cacheStore == null) {
      // The language comes from the object isMuted creates, so this may create it first.
      cacheStore = new SupportChatLauncher(context, isMuted().getLanguage());
    }
    return cacheStore;
  }

  @Override
  public PairListener getShopManager() {
    if (facebookPageOpener == null) {
      facebookPageOpener = new FacebookPageOpener(config.getActivity());
    }
    return facebookPageOpener;
  }

  @Override
  public MessageCallback getPrepareLobbyTask() {
    if (dataStore == null) {
      dataStore = new PreferenceStoreImpl(context);
    }
    return dataStore;
  }

  @Override
  public LocalNotificationScheduler getAnalytics() {
    return shareHandler;
  }

  /**
   * Returns GameTracker instance for tracking game events
   *
   * @return game tracker instance
   */
  @Override
  public UserAttributeTracker getEventTracker() {
    if (storeFlow == null) {
      // Created on first request with this delegate; the lifecycle methods skip it until then.
      storeFlow = new TrackerManager(this);
    }
    return storeFlow;
  }

  @Override
  public ResultObserver getBonusHandler() {
    if (urlRequester == null) {
      urlRequester = new DynamicShortcuts(config);
    }
    return urlRequester;
  }

  @Override
  public GameDataCleaner getTracker() {
    return cacheProvider;
  }

  @Override
  public AbstractScreenHook getLocalizer() {
    return notifier;
  }

  @Override
  public FileAccess provide() {
    if (inputHandler == null) {
      inputHandler = new FileManager();
    }
    return inputHandler;
  }

  @Override
  public IconDownloader getModel() {
    if (pushHandler == null) {
      pushHandler = new HttpIconDownloader();
    }
    return pushHandler;
  }

  @Override
  public ArgumentListener getStateMachine() {
    if (settingsLoader == null) {
      settingsLoader = new ImageCacheHelper();
    }
    return settingsLoader;
  }

  @Override
  public EventListener getData() {
    if (appState == null) {
      appState = new AdIdCache();
    }
    return appState;
  }

  @Override
  public PushSettingsBase getSessionTracker() {
    return lifecycleManager;
  }

  @Override
  public SoundPlayer getPlatformBridge() {
    if (installRegistry == null) {
      installRegistry = new AndroidAudioPlayer(context, new SoundResourceLoader(context), getStatusChecker());
    }
    return installRegistry;
  }

  @Override
  public WidgetFactory getWidgetFactory() {
    if (soundManager == null) {
      // The cast throws ClassCastException if the component under that key is not a
      // LobbyNavigator.
      LobbyNavigator component = (LobbyNavigator) getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
      soundManager = new ViewWidgetFactory(component.isMuted().getThemeConfigModel(), getTimeline(), getPlatformSettings());
    }
    // The factory is created once, but the static activity is set on every call so it follows the
    // current activity.
    ViewWidgetFactory.setActivity(config.getActivity());
    return soundManager;
  }

  @Override
  public void onSettingsChanged(ThemeConfigModel settings) {
    super.onSettingsChanged(settings);
    ThemeConfigModel.FontSpec[] fontSpecs = settings.getFonts();
    // Fonts may be absent; each one present is only logged here after the base class handles the
    // settings.
    if (fontSpecs != null) {
      for (ThemeConfigModel.FontSpec info : fontSpecs) {
        AppLog.info("Custom font: " + info.path + "," + info.name);
      }
    }
  }

  @Override
  public ConfigSource getConfigSource() {
    if (metaRequestFactory == null) {
      metaRequestFactory = new RemoteConfigProvider();
    }
    return metaRequestFactory;
  }

  @Override
  public ImageQualityProvider getImageQualityProvider() {
    if (localizer == null) {
      localizer = new ApiCapabilities(isMuted().getScreenMetrics());
    }
    return localizer;
  }

  @Override
  public DimensionProvider getDimensionProvider() {
    if (safeInsetProvider == null) {
      safeInsetProvider = new SafeInsetProvider(config, isMuted());
    }
    return safeInsetProvider;
  }

  @Override
  public LinkFormatter getLinkFormatter() {
    if (fontManager == null) {
      fontManager = new ClickableLinkFormatter(getUserSettings(), isMuted(), getTimeline(), context);
    }
    return fontManager;
  }

  @Override
  public DownloadObserver getDownloadObserver() {
    if (storeLauncher == null) {
      storeLauncher = new PerformanceTraceTracker();
    }
    return storeLauncher;
  }

  @Override
  public DeviceOrientationHandlerBase getOrientationHandler() {
    if (commandHub == null) {
      commandHub = new DeviceOrientationHandler(config);
    }
    return commandHub;
  }

  public void setAdsEnabled(boolean enabled) {
    // Does nothing when no provider exists yet or when it does not implement
    // BooleanChangeListener.
    if (videoAdProvider instanceof BooleanChangeListener) {
      ((BooleanChangeListener) videoAdProvider).onStateChanged(enabled);
    }
  }

  /**
   * Creates the video ad provider chosen by the app configuration on first use.
   */
  @Override
  public VideoAdProvider createTrackerBase() {
    if (videoAdProvider == null) {
      // The provider choice is read only once, so a later settings change does not replace the
      // cached provider.
      AppConfig.VideoAdProvider provider = getUserSettings().getVideoAdProvider();

      if (provider == AppConfig.VideoAdProvider.UNITY) {
        String unityGameId = getApiConfig().getUnityGameId(getEnvironment());
        videoAdProvider = new UnityVideoAds(unityGameId, this, config);
      } else if (provider == AppConfig.VideoAdProvider.FYBER) {
        ApiConfigModel.FyberConfig fyberConfig = getApiConfig().getFyberConfig(getEnvironment());
        videoAdProvider = new FyberVideoAds(fyberConfig, this, config);
      } else {
        // Any other network, including null, gets the provider from createSkippingVideoAdProvider.
        videoAdProvider = this.createSkippingVideoAdProvider();
      }
    }
    return videoAdProvider;
  }

  public AbstractGameBridge createEmApiHandler(GameClientListener returnHandler, ScriptExecutor srv) {
    // The two button labels are looked up by the "loc_submit" and "loc_cancel" keys through
    // getTimeline.
    AbstractGameBridge gameBridgeInterface = new AndroidEmApiHandler(config, getInput(),
        getTimeline().lookupInContext("loc_submit"), getTimeline().lookupInContext("loc_cancel"),
        returnHandler, srv);
    return gameBridgeInterface;
  }

  @Override
  public SlotGameBase createScreen(GameClientListener returnHandler, ScriptExecutor srv, ProductDetails details) {

    AbstractGameBridge gameBridgeInterface = null;
    // A bridge is built only for details whose kind uses the EmApi; otherwise the game interface
    // receives a null bridge.
    if (details != null && details.kind.usesEmApi()) {
      gameBridgeInterface = createEmApiHandler(returnHandler, srv);
    }
    return new AndroidHTML5GameInterface(config, getInput(),
        returnHandler, srv, details, gameBridgeInterface);
  }
}
