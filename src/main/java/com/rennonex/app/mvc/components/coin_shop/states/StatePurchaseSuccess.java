/*
 * Shows the purchase-success popup of the coin shop. The constructor starts the success sound.
 * addView fills in the fixed texts and listens for button presses, and onEnter2 fills in the
 * gained twist and VIP points from the wallet model. Pressing the confirm button may queue a
 * consent reminder and a stamp-collected message before the state closes.
 */
package com.rennonex.app.mvc.components.coin_shop.states;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import unnamed.AppStateModel;
import unnamed.ChallengesModel;
import unnamed.ConsentRequests;
import unnamed.ControllerFacade;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.SoundPlayer;
import unnamed.GameContext;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.BalanceFormatter;
import unnamed.UserProfile;
import unnamed.RaceModel;
import unnamed.StampCardModel;
import unnamed.ValueListener;
import unnamed.VipStatus;

public class StatePurchaseSuccess extends BusyComponentState<CoinShopComponent, GameContext> implements ValueListener {
	
	/**
	 * These ids are assigned once by IdGenerator, when the class is loaded.
	 */
	public static final int ANIM_POPUP = IdGenerator.nextId();

	public static final int LABEL_TITLE = IdGenerator.nextId();
	public static final int LABEL_SUB_TITLE = IdGenerator.nextId();
	public static final int LABEL_TEXT = IdGenerator.nextId();
	public static final int LABEL_TWIST_GAIN = IdGenerator.nextId();
	public static final int LABEL_VIP_POINTS_GAIN = IdGenerator.nextId();
	public static final int BUTTON_AWESOME = IdGenerator.nextId();
	
	public static class StateConstants {
		public static final int PURCHASE_SUCCESS = IdGenerator.nextId();
	}
	
	private int successState;
	private UserProfile player;
	private ChallengesModel flowController;
	private RaceModel rewardCalculator;
	private SoundPlayer popupController;
	private AppStateModel navigator;
	
	public StatePurchaseSuccess(int stateId, int parentStateId, GameContext context, boolean enabled, CoinShopComponent c, UserProfile player, AppStateModel navigator, ChallengesModel queue, RaceModel r) {
		super(stateId, parentStateId, context, enabled, c);
		this.player = player;
		this.navigator = navigator;
		this.flowController = queue;
		this.rewardCalculator = r;
		
		// The same id is played here and passed to setVolume again in onEnter2.
		successState = StateConstants.PURCHASE_SUCCESS;
		popupController = context.getPlatformBridge();
		popupController.play(successState);
	}
	
	@Override
	public void addView(ControllerFacade view) {
		super.addView(view);
		view.setPageTitle(LABEL_TITLE, getString("loc_purchase_success_title"));
		view.setPageTitle(LABEL_SUB_TITLE, getString("loc_purchase_success_sub_title"));
		view.setPageTitle(LABEL_TEXT, getString("loc_purchase_success_text"));
		// Both gain labels start empty; onEnter2 fills them once the wallet values are known.
		view.setPageTitle(LABEL_TWIST_GAIN, null);
		view.setPageTitle(LABEL_VIP_POINTS_GAIN, null);
		view.logMessage(BUTTON_AWESOME, getString("loc_purchase_success_button").toUpperCase(), null);
		
		// Registers this state so that a press of the confirm button reaches onValueChanged.
		view.getNavigation().addValueListener(this);
	}
	
	@Override
	public void onEnter2(int transitionId, Object message) {
		super.onEnter2(transitionId, message);
		CoinShopModel walletModel = getOwnerComponent().getModel3().getWallet();
		BalanceFormatter moneyFormatter = getOwnerComponent().getUserSession();
		// define text data for view
		Long twist = walletModel.getTwistGain();
		VipStatus vipStat = ((LobbyNavigator)getComponent(LobbyNavigator.COMPONENT_KEY)).getTimeline().getVipStatus();
		int vipPointsGain = walletModel.getVipPointsGainValue();
		// Without a VIP status the label shows "-" instead of the points text.
		String vipPointsGainText = vipStat != null ? (walletModel.getVipPointsGain() + " " + getString("loc_vip_points_abbrev")) : "-";
		// The after-purchase value is stored only when points were gained and a VIP status exists.
		if (vipPointsGain > 0 && vipStat != null) {
			walletModel.setVipPointsAfterPurchase(vipStat.getLevel() + vipPointsGain);
		}
		// With no twist gain, the twist label keeps the null text set in addView.
		if (twist != null) {
			getViewController().getLabels().setText(LABEL_TWIST_GAIN, moneyFormatter.formatBalance(twist, false));
		}
		getViewController().getLabels().setText(LABEL_VIP_POINTS_GAIN, vipPointsGainText);
		popupController.setVolume(successState, 1.0d, 0d);
	}
	
	@Override
	public void onPostCreateView(int transitionId, Object message) {
		super.onPostCreateView(transitionId, message);
		// The popup animation id is posted only once the view has been created.
		getViewController().getProperties().getSettings().post(ANIM_POPUP, null);
	}
	
	@Override
	public void onValueChanged(int viewId) {
		if (viewId == BUTTON_AWESOME) {
			// The consent check is decided first, then the stamp message, and only then does the
			// state close.
			LobbyNavigator shopManager = (LobbyNavigator)getGameContext().getComponentRegistry().findComponent(LobbyNavigator.COMPONENT_KEY);
			// intValue() throws a NullPointerException if no last played game id is stored.
			if (ConsentRequests.needsConsentPrompt(player, flowController, rewardCalculator, player.getLastPlayedGameId().intValue(), getGameContext().getUserSettings(), shopManager.isMuted().getConsentReminderModel(), navigator))
				navigator.postMessageTo(AppStateModel.MessageType.CONSENT_REMINDER, AppStateModel.MessageQueueType.LOBBY);
			
			StampCardModel storeModel = getOwnerComponent().getModel3().getStore();
			// Posted unless the card lacked exactly one stamp, the one this purchase adds: a
			// completed card is not shown as a collected stamp.
			if (storeModel.getRequiredStamps()-storeModel.getCollectedStamps() != 1) {
				navigator.postMessage(AppStateModel.MessageType.STAMP_COLLECTED);
			}
			
			// Runs on every confirm press, whatever was posted.
			closeState();
		}
	}
	
}
