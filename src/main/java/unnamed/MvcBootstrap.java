/*
 * Starts the app: start builds the single instance, whose constructor gets the controller from the
 * executor provider, installs that provider's executor for it, wires components and settings, and
 * counts the launch. runLaunchSequence then sets logging, classifies the device, tracks an app
 * start, installs the message box factory and moves the state machine to PREPARE_LOBBY, so it must
 * come after start. getInstance returns null before start.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

import java.util.Vector;

public class MvcBootstrap {

  protected static MvcBootstrap instance;

  private AppMvcController appController;

  public static void start(ExecutorProvider executor, Vector<String> path) {
    // Each call replaces the stored instance and runs the whole constructor again, including the
    // launch count increment.
    instance = new MvcBootstrap(executor, path);
  }

  public static MvcBootstrap getInstance() {
    return instance;
  }

  public MvcBootstrap(ExecutorProvider provider, Vector<String> namespace) {
    // The controller must exist before getExecutor can be asked for its executor, and before the
    // services below read its registry.
    appController = provider.createRequest(namespace);
    ExecutorHolder.setCustomExecutor(provider.getExecutor(appController));
    initServices(appController);
    incrementLaunchCount();
  }

  public GameContext getAppController() {
    return appController;
  }

  public StateMachine getStateMachine() {
    return appController.getStateMachine2();
  }

  public void runLaunchSequence() {

    Logging.setLevel("MVC", 3, false);

    DeviceTierClassifier.classify(getAppController().isMuted());

    LobbyNavigator lobbyNavigator = (LobbyNavigator) getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
    getAppController().setEnvironment(getAppController().getEnvironment());

    getAppController().getEventTracker().sendEvent(TrackingEvent.Events.app("Started"));

    VipMessageBoxState customMessageProvider = (VipMessageBoxState) appController.getScreenProvider().getComponent(VipMessageBoxState.COMPONENT_KEY);
    MessageBoxService.setFactory(customMessageProvider);

    getAppController().getUserSettings().setAppVersionChecked(-1);

    // The lobby preparation state is entered last, after the tracker, message box factory and
    // settings are set.
    getStateMachine().changeState(LobbyNavigator.StateKeys.PREPARE_LOBBY, null);
  }

  private void incrementLaunchCount() {
    LobbyNavigator componentsProvider = (LobbyNavigator) getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
    AppStateModel model = componentsProvider.isMuted().getAppState();
    // Adds one to the stored startup count for each bootstrap construction, e.g. 4 becomes 5.
    model.setStartupCount(model.getStartupCount() + 1);
  }

  private void initServices(GameContext appController) {
    // getConfigLoader() is null until loadConfigs has run on the controller, so the controller
    // from createRequest must already have loaded its configs.
    appController.getConfigLoader().load();
    initShopComponents();
    initLobbyComponents();
    initPlatformSettings();

    LobbyNavigator shopProvider = (LobbyNavigator) getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
    // Version code and name come from the controller's session info; the rate-app model gets the
    // name and platform with the last flag false.
    shopProvider.isMuted().getVersionInfoModel().updateVersion(appController.getSessionInfo().getVersionCode());

    shopProvider.isMuted().getRateAppModel().checkAppVersion(getAppController().getSessionInfo().getName(), getAppController().isMuted().getPlatform(), false);
  }

  private void initLobbyComponents() {
    LobbyNavigator products = (LobbyNavigator) getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
    UserComponent userRepository = (UserComponent) getAppController().getScreenProvider().getComponent(UserComponent.COMPONENT_KEY);
    // The level-up model is set to observe the user model, and the rate-app model gets the app
    // config.
    products.isMuted().getLevelUpModel().observeBetModel(userRepository.getModelsProvider().getUserModel());
    products.isMuted().getRateAppModel().setConfig(getAppController().getUserSettings());
  }

  private void initPlatformSettings() {

    UserFunController packetTransport = (UserFunController) appController.getScreenProvider().getComponent(UserFunController.COMPONENT_KEY);
    PlatformSettings settings = (PlatformSettings) BaseRecord.getRootModel().getModel("PlatformSettings");
    // PlatformSettings is found by name in the root record that loadConfigs added it to.
    packetTransport.setChangingData(settings.isRegisterEmailOptional());

    PromotionComponent promotionProvider = (PromotionComponent) appController.getScreenProvider().getComponent(PromotionComponent.COMPONENT_KEY);
    String accessToken = null;

    // Each listed app type maps to a promotion token, e.g. SGA gives "app,sga"; any other type
    // leaves it null and null is passed on.
    switch (getAppController().getUserSettings().getAppType()) {
    case GTA:
      accessToken = "app,gta";
      break;
    case SGA:
      accessToken = "app,sga";
      break;
    case MARKENAPP:
      accessToken = "app,ma";
      break;
    default:
      break;
    }

    promotionProvider.setAccessToken(accessToken);
  }

  private void initShopComponents() {

    // Called for its side effect as well as for the registry it returns.
    ScreenProvider cmpProvider = getPlatformHandle();

    LobbyNavigator lobbyNavigator = (LobbyNavigator) getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
    lobbyNavigator.isMuted().getAppState().setAppVersion(getAppController().getSessionInfo().getName());

    UserProfile sessionModel = ((LoginComponent) cmpProvider.getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
    sessionModel.setCountryCode(getAppController().isMuted().getCountry2());
  }

  private ScreenProvider getPlatformHandle() {

    ScreenProvider cmpProvider = getAppController().getScreenProvider();
    LobbyNavigator activationProvider = (LobbyNavigator) getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);

    AppCheats platformSettings = getAppController().getPlatformSettings();
    // The default race config is applied only when cheat settings exist and their daily bonus flag
    // is set.
    if (platformSettings != null && platformSettings.isShowDailyBonus()) {
      AppCheats.applyDefaultRaceConfig(activationProvider.getNotifier());
    }

    return cmpProvider;
  }

}
