/*
 * Manages the lobby's promotion banners. It owns the promotion models, loads the banner campaign
 * from the server, filters the result, and turns a tapped promotion into a popup, a game start, a
 * screen or URL action, or the coin shop. setNetworkApi and setDependencies must run before
 * fetching or running actions, because those paths dereference the api, session, navigation and
 * shop fields. A fetch goes from FetchAction through sendGameTwistRequest to handleRequestResult
 * and filterPromotions, which change the shared PromotionsModel in place so that observing list
 * views reload. Locally made VIP, shop-bonus and upgrade banners sit beside the server campaigns.
 */
package unnamed;

import com.ixledor.gta.app.usecases.CrmActionUseCases;
import com.ixledor.gta.app.usecases.CrmActionUseCases.ActionType;
import com.rennonex.app.mvc.components.promotion.models.PromotionModelsProvider;
import com.rennonex.app.mvc.components.promotion.states.StatePopupPromotions;
import java.net.HttpURLConnection;

import java.util.Date;
import java.util.List;

public class PromotionComponent extends ScreenController<ScreenContext> implements ValueProvider {
	public static final int COMPONENT_KEY = IdGenerator.nextId();
	private CrmRequestSender networkApi;
	private StringResolver serverHelper;
	private UserAttributeTracker services;
	private LobbyNavigator session;
	private PromotionModelsProvider promotionModels;
	private CoinShopComponent shopLauncher;
	private GameListComponent navigation;
	private ArgumentListener choiceDialog;
	private String accessToken;
	/**
	 * These are fixed negative ids for the locally built shop-bonus and upgrade banners, so
	 * updateShopBonus and updateUpgradeBanner can remove those banners by id.
	 */
	private static final int SHOPBONUS_BANNER_ID = -1981516;
	private static final int UPGRADE_BANNER_ID = -2116718145;

	@Override
	public Object provide() {
		return getPromotionModels();
	}

	public void setAccessToken(String token) {this.accessToken = token;}

	public void showPopupPromotions(final PromotionModel promo) {
		getStateMachine().enterState(PopupIds.POPUP_PROMOTIONS, promo);
	}

	/**
	 * Picks what a tapped banner does, in priority order. A promotion with both a non-empty image
	 * URL and a non-empty title opens the promotions popup. Otherwise the runnable from
	 * resolveAction runs, with no state to notify. If that yields nothing, the coin shop opens
	 * with its promotion flag false. For example, a locally created banner has no image URL, so it
	 * always goes through resolveAction.
	 */
	public void runPromotionAction(final PromotionModel promotion) {
		String imageUrl = promotion.getImageUrl();
		String title = promotion.getTitle();
		Runnable runnable = null;
		if(imageUrl != null && !imageUrl.isEmpty() && title != null && !title.isEmpty()){
			// hook in the promotion image popup
			runnable = new Runnable() {
					@Override
					public void run() {
						showPopupPromotions(promotion);
					}
				};
		} else {
			ValuePair<String, Runnable> action = resolveAction(promotion, null);
			if (action != null)
				runnable = action.second;
		}
		if (runnable == null) {
			runnable = createCoinShopAction(false);
		}
		runnable.run();
	}

	public Runnable createCoinShopAction(final boolean promotion) {
		return new Runnable() {
			public void run() {
				LogFacade.info("[PROMO] open coin shop");
				shopLauncher.showShop(CoinShopComponent.ShopTabType.COINSHOP, promotion);
			}
		};
	}

	public ViewStateNode createListComponent(StateBase<AppMvcController> state, int dataId) {
		return new PromotionListComponent(state, dataId, this);
	}

	/**
	 * Only when PromotionFilter accepts the response are the promotions filtered, and only then if
	 * the app config is ready. The boolean result decides whether FetchAction completes or fails.
	 */
	private boolean handleRequestResult(ResponseStatus result){
		if(PromotionFilter.applyPromotions(result, this, session.getTimeline())){
			if (session.getModel().getAppConfig().isReady())
				filterPromotions();
			return true;
		}
		return false;
	}

	/**
	 * Throws IllegalStateException if setNetworkApi was never called. If the user id does not
	 * parse as an int, the error is logged and the listener is never invoked. FetchAction parses
	 * the same id first and fails on its own, so from there a request goes out only for a valid
	 * id.
	 */
	private void sendGameTwistRequest(ResponseStatusListener listener) {
		if (networkApi == null)
			throw new IllegalStateException(getClass().getSimpleName() + ": missing networking api");
		try {
			final int nrgsUserId = Integer.parseInt(session.getTimeline().getUserId());
			networkApi.loadBannerCampaign("gametwist", nrgsUserId, accessToken, listener, null);
		} catch (NumberFormatException e) {
			LogFacade.info("[PROMO] could not find valid NRGS user id");
			e.printStackTrace();
		}
	}

	/**
	 * Posts one PROMOTION message to the lobby queue for each unwatched promotion, and nothing
	 * when the lobby navigator component is not registered.
	 */
	public void notifyLobbyPromotions() {

		final PromotionsModel promotions = getPromotionModels().getPromotionModel();
		LobbyNavigator bs = (LobbyNavigator) getModel().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
		if(bs!=null) {
			for(PromotionModel m: promotions.getUnwatchedPromotions())
				bs.isMuted().getAppStateModel()
						.postMessageTo(AppStateModel.MessageType.PROMOTION, AppStateModel.MessageQueueType.LOBBY);
		}
	}

	public LobbyNavigator getSession() {
		return session;
	}

	public PromotionComponent(ScreenContext ctx) {
		super(ctx);
	}

	@Override
	public void initialize() {
		promotionModels = new PromotionModelsProvider(model.getDocument(), getDefaultPromotion());
	}

	public void setNetworkApi(CrmRequestSender api, StringResolver sh) {
		networkApi = api;
		serverHelper = sh;
	}
	
	public void setDependencies(UserAttributeTracker s, LobbyNavigator sn, CoinShopComponent cl, GameListComponent nav, ArgumentListener choiceDialog) {
		services = s;
		session = sn;
		shopLauncher = cl;
		navigation = nav;
		this.choiceDialog = choiceDialog;
	}

	public PromotionModelsProvider getPromotionModels() {
		return promotionModels;
	}

	@Override
	public int getEvents() {
		return COMPONENT_KEY;
	}

	@Override
	public StateBase createView(int id, ScreenContext context) {

		// Only the promotions popup id yields a state; any other id gives null.
		if (PopupIds.POPUP_PROMOTIONS == id)
			return new StatePopupPromotions(id, -1002, context, true, this, ((AppMvcController)model).getPlatformBridge());

		return null;
	}

	public UserAttributeTracker getServices() {
		return services;
	}

	/**
	 * Maps a promotion's action URL to a pair of button label key and runnable, or returns null
	 * when nothing fits. A null parse becomes EMPTY with an empty target. EMPTY matches no branch,
	 * so such a promotion gets an action only when it lists exactly one game id. If a state is
	 * given and is active, it receives a reminder notification each time the runnable runs.
	 */
	public ValuePair<String, Runnable> resolveAction(final PromotionModel promotion, final StateBase state){
		LogFacade.info("[PROMO] PROMOTION: Action "+promotion.getActionUrl());
		final ValuePair<ActionType,String> parsed = CrmActionUseCases.parseAction(promotion.getActionUrl());
		final ValuePair<ActionType,String> parsedNonNull = parsed != null ? parsed : new ValuePair<ActionType,String>(ActionType.EMPTY, "");
		final AppMvcController gameContext = (AppMvcController) model;
		String label_normal = null;
		Runnable r_normal = null;
		// A LAUNCH action, or a promotion with exactly one game id, counts as a game start. For
		// example, an OPENURL action on a one-game promotion still launches the game. The
		// triggered-from origin is set here at resolve time, even if the runnable never runs.
		if(parsedNonNull.first == ActionType.LAUNCH ||
				!ListUtils.isEmpty(promotion.getGameIds()) && promotion.getGameIds().size()==1){
		    navigation.getFilterOptions().setTriggeredFrom(ScreenOrigin.GamePromotion);
			r_normal = new Runnable() {
				@Override
				public void run() {
					logPromotion(state, "[PROMO] starting game: "+parsedNonNull.first).run();
					// If the promotion game cannot be launched, the parsed action is executed
					// instead.
					if(!CrmActionUseCases.launchPromotionGame(promotion, navigation.getFilterState(), session.getModel()))
						CrmActionUseCases.executeAction(parsedNonNull, session.getModel());
				}
			};
			label_normal = "loc_game_play";
		}
		else if(parsedNonNull.first == ActionType.OPENURL){
			label_normal = "loc_open";
			r_normal = openPromotionAction(state, parsedNonNull, gameContext, "[PROMO] open url "+parsedNonNull.second);
		}
		else if(parsedNonNull.first == ActionType.OPEN){
			CrmActionUseCases.Screen openScreen = CrmActionUseCases.Screen.fromString(parsedNonNull.second);
			// An OPEN target that names no known screen gives no action at all.
			if(openScreen == null)
				return null;
			label_normal = openScreen.getLabelKey();
			r_normal = openPromotionAction(state, parsedNonNull, gameContext, "[PROMO] open screen "+parsedNonNull.second);
		}
		else if(parsedNonNull.first == ActionType.LIST){
			label_normal = "loc_crm_filter_action_default";
			r_normal = openPromotionAction(state, parsedNonNull, gameContext, "[PROMO] list games in filter "+parsedNonNull.second);
		}
		else if(parsedNonNull.first == ActionType.BONUS){
			label_normal = "loc_claimable_bonus_welcome_button";
			r_normal = openPromotionAction(state, parsedNonNull, gameContext, "[PROMO] open bonus link");
		}
		if(label_normal == null || r_normal == null)
			return null;
		return new ValuePair<String, Runnable>(label_normal, r_normal);
	}

	private static Runnable logPromotion(final StateBase s, final String log) {
		return new Runnable() {public void run() {
			if(s != null && s.isActive())
				s.openNotificationReminder(Integer.valueOf(ActionIds.NEWS_PROMOTION_REQUESTED));
		}};
	}

	/**
	 * The state is notified first, and then the parsed action runs against the app controller.
	 */
	private static Runnable openPromotionAction(final StateBase state, final ValuePair<ActionType, String> parsedNonNull, final AppMvcController gameContext, final String log) {
		return new Runnable() {
			@Override
			public void run() {
				logPromotion(state, log).run();
				CrmActionUseCases.executeAction(parsedNonNull, gameContext);
			}
		};
	}

	/**
	 * The purchase count is read once, before the predicate runs. The predicate answers true for a
	 * null entry. It answers false for a first-purchase promotion once the user has any purchase,
	 * and for one whose end date has passed. In every other case isPromotionVisible decides
	 * against the game filter state. An end date that fails to parse gives null and so never
	 * counts as passed.
	 */
	public void filterPromotions() {
		final boolean noPurchases = session.getTimeline().getNumPurchases()==0;
		getPromotionModels().getPromotionModel().removePromotionsMatching(new Function<Boolean, PromotionModel>() {
			@Override
			public Boolean apply(PromotionModel promotionModel) {
				if (promotionModel == null)
					return true;

				if (promotionModel.isFirstPurchase() && !noPurchases)
					return false;

				long nowTime = new Date().getTime();
				Date promotionEndDate = DateUtils.tryParseDate(promotionModel.getEndDate(), "yyyy-MM-dd'T'HH:mm:ss");

				if (promotionEndDate != null && promotionEndDate.getTime() < nowTime)
					return false;

				return CrmActionUseCases.isPromotionVisible(promotionModel, navigation.getFilterState());
			}
		});
	}

	public StringResolver getNetworkHelper() {
		return serverHelper;
	}

	/**
	 * A fetch notifies the lobby after a successful load unless this is the user's first session;
	 * a reload never does.
	 */
	public VoidTask createFetchAction() {
		return new FetchAction(true);
	}

	public VoidTask createReloadAction() {
		return new FetchAction(false);
	}

	public VoidTask createChoiceAction() {
		return new ChoiceAction();
	}

	public VoidTask createActionChoice() {
		return new ActionChoiceAction();
	}

	public PromotionModel getDefaultPromotion() {
		return createVipBanner();
	}

	/**
	 * Acts only while the shop inventory holds a valid bonus. It compares the bonus end time with
	 * the current clock in milliseconds and, based on that, adds the shop-bonus banner or removes
	 * it by id.
	 */
	public void updateShopBonus(){
		ShopBonusModel model = shopLauncher.getModel3().getInventory();
		if(model.hasValidBonus()){
			boolean isExpired = model.getEndTime() - System.currentTimeMillis() <= 0;
			PromotionsModel models = getPromotionModels().getPromotionModel();
			if(isExpired){
				models.addPromotion(createShopBonusBanner());
			} else {
				models.removePromotionById(SHOPBONUS_BANNER_ID);
			}
		}
	}

	/**
	 * Guest users get the upgrade banner; for any other user the banner is removed by its id.
	 */
	public void updateUpgradeBanner(){
		UserModel timeline = session.getTimeline();
		PromotionsModel models = getPromotionModels().getPromotionModel();
		if(timeline.isGuestUser()) {
			models.addPromotion(createUpgradeBanner());
		} else {
			models.removePromotionById(UPGRADE_BANNER_ID);
		}
	}

	private PromotionModel createShopBonusBanner(){
		// The action is the OPEN type and the coin shop screen joined by a colon, stored as an
		// action URL for resolveAction. The button text is a resource: reference, which
		// ActionChoiceAction leaves out.
		String action = ActionType.OPEN + ":" + CrmActionUseCases.Screen.COINSHOP;
		PromotionModel model = PromotionModel.create(SHOPBONUS_BANNER_ID, "resource:shop_bonus_banner",
				getModel().getTimeline().getString("loc_shopbonus_collect"), action);
		return model;
	}

	private PromotionModel createVipBanner(){
		return PromotionModel.create(-22916, "resource:promo_banner",
				"VIP BENEFITS", ActionType.OPEN + ":" + CrmActionUseCases.Screen.VIP);
	}

	private PromotionModel createUpgradeBanner(){
		CrmActionUseCases.Screen location = CrmActionUseCases.Screen.UPGRADE;
		String action = ActionType.OPEN + ":" + location;
		PromotionModel model = PromotionModel.create(UPGRADE_BANNER_ID, "resource:promo_upgrade_banner",
				getModel().getTimeline().getString(location.getLabelKey()), action);
		return model;
	}

	public static class BannerIds {
		public static final int PROMOTIONS_BANNER = IdGenerator.nextId();
	}

	public static class PopupIds {
		public static final int POPUP_PROMOTIONS = IdGenerator.nextId();
	}
	
	public static class ActionIds {
		public static final int NEWS_PROMOTION_REQUESTED = IdGenerator.nextId();
	}

	/**
	 * Requests the promotion campaign and applies the result.
	 */
	class FetchAction extends VoidTask {

		private final boolean reloadLobby;
		
		FetchAction(boolean reload) {
			super();
			reloadLobby = reload;
		}

		@Override
		public void process(Object args) {
			// The id is checked up front, so an invalid id fails the task instead of leaving it
			// waiting on a listener that is never called.
			try {
				Integer.parseInt(session.getTimeline().getUserId());
			} catch (NumberFormatException e) {
				LogFacade.info("[PROMO] could not find valid NRGS user id");
				fail(null, null);
				return;
			}
			sendGameTwistRequest(new ResponseStatusListener() {
				@Override
				public void onResult(ResponseStatus result) {
					// Only HTTP 200 gets processed; any other status fails with no message. When
					// PromotionFilter rejects a 200 response, the task fails with the request tag
					// if the response is a BannerCampaignResponse, and otherwise with the helper's
					// error message for the status code.
					if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
						if(handleRequestResult(result)){
							if(reloadLobby && !session.getTimeline().getFirstSession())
								notifyLobbyPromotions();
							complete();
						} else {
							if(result instanceof BannerCampaignResponse) {	
								fail(result, ((BannerCampaignResponse)result).requestTag);
							} else {
								fail(result, getNetworkHelper().getErrorMessage(result.getStatusCode(), PromotionComponent.class));
							}
						}
					} else {
						fail(result, null);
					}
				}
			});
		}
	}

	/**
	 * Passes the titles of the unwatched promotions to the argument listener.
	 */
	class ChoiceAction extends VoidTask implements LoadCallback {

		@Override
		public void process(Object param) {
			// With no unwatched promotions the listener is not called. Either way the task
			// completes right away, and each listener callback completes it too.
			List<PromotionModel> promotions = getPromotionModels().getPromotionModel().getUnwatchedPromotions();
			if (promotions != null && promotions.size() > 0) {
				String[] promotionArgs = new String[promotions.size()];
				for (int i = 0; i < promotions.size(); i++)
					promotionArgs[i] = promotions.get(i).getTitle();
				choiceDialog.handleArgs(this, promotionArgs);
			}
			complete();
		}

		@Override
		public void onError(ErrorType err) {
			complete();
		}

		@Override
		public void onSuccess() {
			complete();
		}

		@Override
		public void onCancelled() {
			complete();
		}
	}

	/**
	 * Passes the button texts of the available promotions, except resource references, to the argument listener.
	 */
	class ActionChoiceAction extends VoidTask implements LoadCallback {

		@Override
		public void process(Object param) {
			// Slots whose button text starts with resource: stay null. The listener therefore gets
			// one entry per available promotion, with gaps for locally drawn banners.
			List<PromotionModel> promotions = getPromotionModels().getPromotionModel().getAvailablePromotions();
			if (promotions != null && promotions.size() > 0) {
				String[] promotionArgs = new String[promotions.size()];
				for (int i = 0; i < promotions.size(); i++){
					String text = promotions.get(i).getButtonText();
					if (!text.startsWith("resource:"))
						promotionArgs[i] = text;
				}

				choiceDialog.handleArgs(this, promotionArgs);
			}
			complete();
		}

		@Override
		public void onError(ErrorType err) {
			// Unlike ChoiceAction, an error fails this task rather than completing it.
			fail(null, null);
		}

		@Override
		public void onSuccess() {
			complete();
		}

		@Override
		public void onCancelled() {
			complete();
		}
	}


}
