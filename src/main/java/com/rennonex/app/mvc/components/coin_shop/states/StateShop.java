/*
 * Runs the shop popup, with a coin pack tab and, when boosters are switched on in the user
 * settings, a booster tab. prepare adds the child components. onEnter2 publishes the tab list and
 * jumps to a tab requested by the entry message. Once the in-transition completes, the state
 * starts loading coin pack and VIP data, and a timer stands by to refresh the view if loading is
 * slow. When the loading chain ends, the timer is cancelled, shopLoaded is set, the active tab is
 * refreshed on the state's runner, and free-spin and profile data are requested in the background.
 * Booster data is fetched only the first time the booster tab is refreshed.
 */
package com.rennonex.app.mvc.components.coin_shop.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.BoosterCard;
import unnamed.BoosterShop;
import unnamed.Cancelable;
import unnamed.CancelableTask;
import unnamed.CoinShop;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.CoinpackFlow;
import unnamed.ControllerFacade;
import unnamed.EurRequestFactory;
import unnamed.ExecutorHolder;
import unnamed.FreeSpinsRequests;
import unnamed.FreespinsModel;
import unnamed.GameContext;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.Lifecycle;
import unnamed.SliderWidget;
import unnamed.StateMessage;
import unnamed.NrgsClient;
import unnamed.UserProfile;
import unnamed.ResultTask;
import unnamed.ShopBonusComponent;
import unnamed.StampCardComponent;
import unnamed.TaskRunner;
import unnamed.VipBackendUseCases;
import unnamed.VipStatusComponent;

public class StateShop extends StatePopupBase<CoinShopComponent, GameContext> implements SliderWidget.SliderCallback {

    public static final int LABEL_TITLE = IdGenerator.nextId();
    private static final String LABEL_TITLE_TEXT = "loc_shop_title";
    private static final String TAB_COIN_TEXT = "loc_vc";
    private static final String TAB_BOOSTER_TEXT = "loc_booster_title";

    private CoinShop coinShopView;
    /**
     * These stay null unless boosters are enabled, because prepare creates them only then; each
     * use checks for null.
     */
    private BoosterCard boosterTimeTab;
    private BoosterCard boosterXpTab;
    
    public static final String PROPERTY_SELECTED_TAB = "propertySelectedTab";
    public static final String PROPERTY_AVAILABLE_TABS = "propertyAvailableTabs";
    public static final String PROPERTY_NAVIGATE_TO_TAB = "propertyNavigateToTab";

    public static final int OPERATION_FETCH_COINPACK_INFO = IdGenerator.nextId();
    private static final int OPERATION_FETCH_BOOSTER_INFO = IdGenerator.nextId();

    private LobbyNavigator shopComponent;
    /**
     * Index into the tab list built in onEnter2: 0 for coin packs, 1 for boosters.
     */
    private int selectedTab;
    /**
     * Set before the booster fetch starts, so a second refresh while that fetch runs does not
     * start another.
     */
    private boolean boosterInfoLoaded;
    /**
     * Becomes true only in the finalizer of the loading chain; until then, selecting a tab does
     * not refresh content.
     */
    private boolean shopLoaded;
    /**
     * Tab requested by the entry message or by a TabSelectedEvent; applyPendingTab consumes it.
     */
    private CoinShopComponent.ShopTabType pendingTab;
	/**
	 * Fallback refresh timer, cleared by the loading finalizer.
	 */
	private Cancelable timeoutTask;

    public StateShop(int id, int level, GameContext context, boolean enabled, CoinShopComponent c, LobbyNavigator mgr) {
        super(id, level, context, enabled, c);
        shopComponent = mgr;
    }

    @Override
    public void prepare() {
        super.prepare();

        coinShopView = new CoinShop(this, CoinShopComponent.ShopViewTypes.COIN_SHOP, getOwnerComponent(), (LoginComponent) getComponent(LoginComponent.COMPONENT_KEY), (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY));
        addChild(coinShopView);
        VipStatusComponent vipStatusView = new VipStatusComponent(this, shopComponent, CoinShopComponent.ShopViewTypes.VIP_INFORMATION);
        addChild(vipStatusView);
        // The coin shop view reports to the VIP status view through this listener.
        coinShopView.setListener(vipStatusView);
        ShopBonusComponent bonusShop = new ShopBonusComponent(this, CoinShopComponent.ShopViewTypes.SHOP_BONUS, getOwnerComponent(), shopComponent.getTimeline(), shopComponent);
        addChild(bonusShop);
        StampCardComponent stampCard = new StampCardComponent(this, CoinShopComponent.ShopViewTypes.STAMP_CARD_BAR, getOwnerComponent(), shopComponent);
        addChild(stampCard);
        // Uses the same feature check as the booster tab in onEnter2, so the booster views and the
        // booster tab exist together.
        if(AppConfig.FeatureState.ON.equals(getGameContext().getUserSettings().getBoostersSupported())) {
            BoosterShop boosterShop = new BoosterShop(this, CoinShopComponent.ShopViewTypes.BOOSTER_SHOP, getOwnerComponent(), shopComponent, shopComponent.getTimeline(), getGameContext().getUserSettings());
            boosterTimeTab = new BoosterCard(this, CoinShopComponent.ShopViewTypes.BOOSTER_TIME, getOwnerComponent(), shopComponent, BoosterCard.BoosterType.Time);
            boosterXpTab = new BoosterCard(this, CoinShopComponent.ShopViewTypes.BOOSTER_XP, getOwnerComponent(), shopComponent, BoosterCard.BoosterType.Xp);
            addChild(boosterShop);
            addChild(boosterTimeTab);
            addChild(boosterXpTab);
        }
    }
    
    @Override
	public void addView(ControllerFacade view) {
		super.addView(view);
		
		view.setPageTitle(LABEL_TITLE, getString(LABEL_TITLE_TEXT));
	}

    @Override
    public void onEnter2(int id, Object message) {
        super.onEnter2(id, message);
        List<StateShop.TabInfo> tabs = new ArrayList<StateShop.TabInfo>();
        // tab 0 coinpack
        tabs.add(new StateShop.TabInfo(TAB_COIN_TEXT, CoinShopComponent.ShopViewTypes.COIN_SHOP));
        // tab 1 booster
        if(AppConfig.FeatureState.ON.equals(getGameContext().getUserSettings().getBoostersSupported()))
            tabs.add(new StateShop.TabInfo(TAB_BOOSTER_TEXT, CoinShopComponent.ShopViewTypes.BOOSTER_SHOP));
        
        getViewController().getProperties().setProperty(StateShop.PROPERTY_AVAILABLE_TABS, tabs);

        // A message of any other type leaves an earlier pending tab in place.
        if(message instanceof CoinShopComponent.ShopTabType)
            pendingTab = (CoinShopComponent.ShopTabType) message;

        applyPendingTab();
    }

    private void applyPendingTab() {
    	if(pendingTab != null) {
        	// The indices follow the order of the tab list: coin packs first, boosters second.
        	if(pendingTab == CoinShopComponent.ShopTabType.COINSHOP) {
                getViewController().getProperties().setProperty(StateShop.PROPERTY_NAVIGATE_TO_TAB, 0);
            } else if( pendingTab == CoinShopComponent.ShopTabType.BOOSTERSHOP) {
                getViewController().getProperties().setProperty(StateShop.PROPERTY_NAVIGATE_TO_TAB, 1);
            }
        	
            // Cleared so that each request is applied only once.
            pendingTab = null;
        }
    }

    @Override
    public void onResume2(int id, Object message) {
        super.onResume2(id, message);
        
        // Re-enabled here because DeactivatedEvent disables the close button.
        getViewController().getButtons().setEnabled(BUTTON_CLOSE, true);
    }

    @Override
    public void onInTransitionComplete(int id, Object message) {
        super.onInTransitionComplete(id, message);
        
    	// If loading has not finished when this fires, the active tab is refreshed with the data
    	// already present. Otherwise the finalizer in fetchCoinpackInfo cancels it.
    	timeoutTask = getGameContext().getScheduler().schedule(this, new CancelableTask(this, new Runnable() {
			@Override
			public void run() {
				refreshActiveTab();
			}
		}), 20*1000);
    	
    	// Both start together; the coin pack chain runs asynchronously, so the booster refresh
    	// does not wait for it.
    	fetchCoinpackInfo();
    	runBoosterRefresh();
    }
    
    @Override
    public void onEvent(StateMessage iEvent) {
    	super.onEvent(iEvent);
    	
        // Shown and Deactivated events are passed on to the booster cards; Activated only toggles
        // the close button.
        if(iEvent instanceof ShownEvent) {
            if(boosterXpTab != null)
                boosterXpTab.onEvent(iEvent);
            if(boosterTimeTab != null)
                boosterTimeTab.onEvent(iEvent);
            
            getViewController().getButtons().setEnabled(BUTTON_CLOSE, true);
        } else if (iEvent instanceof DeactivatedEvent) {
        	// The close button is disabled before the cards see the event.
        	getViewController().getButtons().setEnabled(BUTTON_CLOSE, false);

            if(boosterXpTab != null)
                boosterXpTab.onEvent(iEvent);

            if(boosterTimeTab !=null)
                boosterTimeTab.onEvent(iEvent);
        } else if (iEvent instanceof ActivatedEvent) {
        	getViewController().getButtons().setEnabled(BUTTON_CLOSE, true);
        
        } else if (iEvent instanceof TabSelectedEvent) {
            // Lets other code switch tabs after entry, using the same mapping as the entry
            // message.
            pendingTab = ((TabSelectedEvent) iEvent).tab;
            applyPendingTab();
        }
    }

    private void runBoosterRefresh() {
        // Starts the flow without waiting for it or reading its result.
        CoinpackFlow.consumeCoins(getGameContext().getNrgsClient(), getOwnerComponent()).start();
    }

    private void fetchCoinpackInfo() {
        // Marks the coin pack fetch as busy for this state.
        setBusyFor(OPERATION_FETCH_COINPACK_INFO, true);
        
        // Captured as finals before the chain starts, so the finalizer can pass them to
        // loadShopData.
        final NrgsClient client = getGameContext().getNrgsClient();
        final UserProfile player = shopComponent.getTimeline();
        final CoinShopModel model = shopComponent.getShopManager().getModel3().getWallet();
        
        final GameListModel gameHundler = ((GameListComponent)getComponent(GameListComponent.COMPONENT_KEY)).getFilterState();

        // The two coin pack loads and the two VIP loads start together; VIP points load after all
        // four.
        ResultTask.allOf(
                CoinpackFlow.purchaseTimedCoinpack(getGameContext(), model),
                CoinpackFlow.purchaseCoinpack(getGameContext(), model),
                VipBackendUseCases.createLoadVipLevels(shopComponent),
                VipBackendUseCases.createFetchVipStatus(shopComponent)
                )
            .then(VipBackendUseCases.createLoadVipPoints(shopComponent))
            .setFinalizer(new Runnable() {
            	
				@Override
				public void run() {
					// The UI part is handed to TaskRunner for this state, while loadShopData below
					// is started directly from the finalizer.
					TaskRunner.execute(StateShop.this, new Runnable() {
						
						@Override
						public void run() {
			            	// Cancelling keeps the fallback timer from running a second refresh
			            	// after this one.
			            	if (timeoutTask != null) {
								timeoutTask.cancel();
					    		timeoutTask = null;
							}
				            shopLoaded = true;
                            refreshActiveTab();
						}
					});
					
					loadShopData(gameHundler, client, player, getGameContext(), shopComponent.isMuted().getFreespinsModel());
				}
			})
            .start();
    }
    
    protected static void loadShopData(GameListModel gameHandler, NrgsClient client, UserProfile player, GameContext appProvider, FreespinsModel freespinsModel) {
    	// Both requests run at the same time on the shared thread pool, and the caller does not
    	// wait for them.
    	ResultTask.allOfOn(
    			ExecutorHolder.threadPool,
    			FreeSpinsRequests.requestFreeSpinsState((AppMvcController) appProvider, freespinsModel, gameHandler).toTask(),
				EurRequestFactory.newProfileRequest(client, player).toTask()
				).start();
    }

    private void fetchBoosterInfo() {
        setBusyFor(OPERATION_FETCH_BOOSTER_INFO, true);

        // Runs with no lifecycle; the completion handler is a CancelableTask tied to this state.
        getGameContext().getAccountState().fetchBoosters(
            (Lifecycle)null)
            .whenDone(new CancelableTask(this, new Runnable() {
                @Override
                public void run() {
                    // boosterInfoLoaded is already true here, so this refresh loads the cards
                    // instead of fetching again, provided the booster tab is still selected.
                    setBusyFor(OPERATION_FETCH_BOOSTER_INFO, false);
                    refreshActiveTab();
                }
            }))
        .startWith(null);
    }

    private void refreshActiveTab() {
        // Any index other than 0 or 1 refreshes nothing.
        if(selectedTab == 0) {
            if(coinShopView != null) {
                coinShopView.onDataUpdated();
            }
        } else if(selectedTab == 1) {
            // time boosters and xp boosters
            if (!boosterInfoLoaded) {
            	// Only the first call starts the fetch; its completion calls back here to fill the
            	// cards.
            	boosterInfoLoaded = true;
                fetchBoosterInfo();
            } else {
                if(boosterTimeTab!=null)
                    boosterTimeTab.loadBoosters();
                if(boosterXpTab!=null)
                    boosterXpTab.loadBoosters();

                setBusyFor(OPERATION_FETCH_COINPACK_INFO, false);
            }
        }
    }

    @Override
	public void onTabSelected(int selection) {
        selectedTab = selection;

        // Before the shop has loaded, only the selection and the property change; the finalizer
        // later refreshes the chosen tab.
        if(shopLoaded) {
            refreshActiveTab();
        }
        
        getViewController().getProperties().setProperty(StateShop.PROPERTY_SELECTED_TAB, selection);
    }

    /**
     * Describes one tab: the localization key of its label, such as "loc_vc", and the view id it
     * shows.
     */
    public static class TabInfo {
        TabInfo(String nText, int iId) {
            _nTabId = iId;
            _strText = nText;
        }
        private final int _nTabId;
        private final String _strText;

        public int getTabId() {
            return _nTabId;
        }

        public String getLabel() {
            return _strText;
        }
    }

    /**
     * Carries the tab to switch to; onEvent applies it through applyPendingTab.
     */
    public static class TabSelectedEvent extends StateMessage {

        public TabSelectedEvent(CoinShopComponent.ShopTabType selectedTab) {
            tab = selectedTab;
        }
        CoinShopComponent.ShopTabType tab;
    }

    /**
     * Marker events; onEvent reacts only to their type.
     */
    public static class ShownEvent extends StateMessage {}
    public static class ActivatedEvent extends StateMessage {}
    public static class DeactivatedEvent extends StateMessage {}
}
