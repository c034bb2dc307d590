package unnamed;

import com.rennonex.app.mvc.components.user.models.UserModelsProvider;

import java.util.HashMap;

/**
 * Builds the app's components and wires them together. The controller's loadConfigs runs
 * prepare() (components made, view factories handed out), builds the screen provider, runs
 * finish() (component models set up, so the config JSON read next reaches them), and the
 * bootstrap runs load() once the controller is built: only then do the network clients, which
 * read the loaded config, and the controller's trackers exist.
 */
public class ConfigLoader extends ScreenHost<AppMvcController> implements StorageProvider {

    public ConfigLoader(GameContext context, HashMap<Integer, ComponentViewFactory> viewFactories) {
        super((AppMvcController) context, viewFactories);
    }

    public void prepare() {
        setUp();
    }

    /**
     * Each component's models provider creates its models under the root model.
     */
    public void finish() {
        for (ScreenController controller : screens.values()) {
            Object models = null;
            if (controller instanceof ValueProvider) {
                models = ((ValueProvider) controller).provide();
            } else if (controller instanceof ModelProviderSource) {
                models = ((ModelProviderSource) controller).getModelProvider();
            }
            if (models instanceof ComponentModel) {
                ((ComponentModel) models).init();
            }
        }
    }

    /**
     * Hands every component the other components, models and services it works with.
     */
    public void load() {
        final AppMvcController app = getContext();

        LobbyNavigator lobby = (LobbyNavigator) screens.get(LobbyNavigator.COMPONENT_KEY);
        UserComponent user = (UserComponent) screens.get(UserComponent.COMPONENT_KEY);
        GameListComponent gameList = (GameListComponent) screens.get(GameListComponent.COMPONENT_KEY);
        CoinShopComponent coinShop = (CoinShopComponent) screens.get(CoinShopComponent.COMPONENT_KEY);
        LoginComponent login = (LoginComponent) screens.get(LoginComponent.COMPONENT_KEY);
        UserFunController userFun = (UserFunController) screens.get(UserFunController.COMPONENT_KEY);
        PromotionComponent promotion = (PromotionComponent) screens.get(PromotionComponent.COMPONENT_KEY);
        UserBarComponent userBar = (UserBarComponent) screens.get(UserBarComponent.COMPONENT_KEY);
        TimedBonusComponent timedBonus = (TimedBonusComponent) screens.get(TimedBonusComponent.COMPONENT_KEY);

        UserModelsProvider userModels = user.getModelsProvider();
        UserProfile userModel = userModels.getUserModel();
        ClaimableBonusModel claimableBonusModel = userModels.getProfile();
        DailyBonusModel dailyBonusModel = userFun.getModelsProvider().getInfoModel();

        // The controller's payment services, under the names the lobby and the shop ask for them.
        GameDataProvider payments = new GameDataProvider() {
            @Override
            public PaymentType getConfig() {
                return app.openWhatsNew();
            }

            @Override
            public PurchaseVerifier getState() {
                return app.openUpdateApp();
            }

            @Override
            public PurchaseInitiator getResources() {
                return app.reconnect();
            }
        };

        lobby.setDependencies(gameList, userBar, login, userFun, promotion, timedBonus, coinShop,
                app.getMessageRouter(), app.getShopManager(), app.getSessionTracker(), app.isMuted(), payments,
                app.getEventTracker(), app.getData());
        lobby.setUserModels(userModel, timedBonus.getTimedBonusModelsProvider().getModel(), dailyBonusModel, claimableBonusModel);

        login.setDependencies(userFun, app.getEventTracker(), app.getMessageRouter(), gameList, lobby);
        login.setUserSession(userModel);
        login.setConnectionAndNavigator(app.getNrgsClient(), app.getPrimaryRequests());

        userFun.setDataSources(userModel, app.getUserSettings(), claimableBonusModel, dailyBonusModel);
        userFun.setApiAndMessages(app.getNrgsClient(), app.getPrimaryRequests());
        userFun.setParentAndPopups(app.getBalanceFormatter(), app.getEventTracker());

        // The download dispatcher made by setScrollController takes the download service given here.
        gameList.initDependencies(app.getResourceSource(), app.getNavigationState(), app.getEventTracker(), app.getBalanceFormatter());
        gameList.setService(app.getCmsClient(), app.getSecondaryRequests());
        gameList.setScrollController(userModel);

        coinShop.init(payments, app.getBalanceFormatter(), lobby, login, app.getEventTracker());
        coinShop.initBonus(app.getNrgsClient(), app.getPrimaryRequests());

        promotion.setNetworkApi(app.getCrmClient(), app.getDirectRequests());
        promotion.setDependencies(app.getEventTracker(), lobby, coinShop, gameList, app.getStateMachine());

        userBar.init(coinShop, gameList, app.getBalanceFormatter(), app.getEventTracker(), app.getSessionTracker());
        userBar.setBar(userModel);

        timedBonus.setTimedBonusActionHandler(userModel);
        timedBonus.setServices(app.getNrgsClient(), app.getPrimaryRequests());
        timedBonus.setNotificationDependencies(app.getAnalytics(), app.getEventTracker());
    }

    @Override
    protected void createScreens() {
        AppMvcController app = getContext();
        add(new UserComponent(app));
        add(new LobbyNavigator(app));
        add(new LoginComponent(app));
        add(new UserFunController(app));
        add(new GameListComponent(app));
        add(new CoinShopComponent(app));
        add(new PromotionComponent(app));
        add(new UserBarComponent(app));
        add(new TimedBonusComponent(app));
        add(new VipMessageBoxState(app));
    }

    private void add(ScreenController controller) {
        screens.put(controller.getEvents(), controller);
    }

    @Override
    public StateStorage getStorage() {
        return getContext().getStorageProvider().getStorage();
    }

    @Override
    protected void onExit() {
        // The components keep no running work of their own to stop.
    }

    @Override
    protected void releaseModel() {
        // The models belong to the root model, which outlives the loader.
    }

    @Override
    protected void clearScreens() {
        screens.clear();
    }
}
