/*
 * Shows an out-of-credits popup that offers a single recommended coin pack. When the in-transition
 * completes, it chains requests for free-spins state, shop data, VIP points and status, and VIP
 * levels. Its finalizer applies VIP rewards, picks a pack with findBestCoinPack and publishes that
 * pack's credits, bonuses and price. The buy button and pack info stay hidden and disabled until a
 * pack is chosen. Between onEnter2 and onRemove the state listens to the shop manager for purchase
 * results. Success refreshes the profile, cancel re-enables buying, and an error is passed to
 * PurchaseFlow.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import unnamed.BonusResponse;
import unnamed.CoinPack;
import unnamed.CoinShopModel;
import unnamed.CollectionUtils;
import unnamed.ControllerFacade;
import unnamed.EurRequestFactory;
import unnamed.ErrorDialogs;
import unnamed.ErrorStatus;
import unnamed.FreeSpinsRequests;
import unnamed.GameContext;
import unnamed.GameInfo;
import unnamed.GameListComponent;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.ListUtils;
import unnamed.LogFacade;
import unnamed.LobbyNavigator;
import unnamed.PurchaseData;
import unnamed.PurchaseFlow;
import unnamed.PurchaseListener;
import unnamed.Reducer;
import unnamed.ResponseStatus;
import unnamed.ResultTask;
import unnamed.StringResolver;
import unnamed.ChainableTask;
import unnamed.TrackingEvent;
import unnamed.Function;
import unnamed.UserComponent;
import unnamed.ValueCallback;
import unnamed.VipBackendUseCases;
import unnamed.VipBadges;
import unnamed.VipLoginResponse;
import unnamed.VipMessageBoxState;
import unnamed.VipPointsResponse;

public class StateOutOfCredits extends StatePopupBase<LobbyNavigator, GameContext> implements PurchaseListener {

	private static final String LOG_TAG = "OUT OF CREDITS - ";

	public static final int LABEL_TITLE = IdGenerator.nextId();
	public static final int LABEL_INCENTIVE = IdGenerator.nextId();
	public static final int LABEL_TWISTS_BASE = IdGenerator.nextId();
	public static final int LABEL_PROMO_PERCENTAGE = IdGenerator.nextId();
	public static final int LABEL_STAMP = IdGenerator.nextId();
	public static final int LABEL_VIP_PERCENTAGE = IdGenerator.nextId();
	public static final int LABEL_VIP_POINTS = IdGenerator.nextId();
	public static final int LABEL_TWISTS_FINAL = IdGenerator.nextId();
	public static final int LABEL_PRICE = IdGenerator.nextId();
	public static final int BUTTON_BUY = IdGenerator.nextId();

	/**
	 * Busy ids: the fetch id is cleared by the error handler and the finalizer, and the purchase
	 * id is handed to purchaseItem as a busy token.
	 */
	private static final int OPERATION_FETCH_INFO = IdGenerator.nextId();
	private static final int OPERATION_TRIGGER_PURCHASE = IdGenerator.nextId();

	public static final String PROPERTY_COINPACK_INFO_VISIBLE = "propertyCoinpackInfoVisible";

	private static final String TRACKER_ERROR_NO_COINPACK = "coinPackNotRetrieved";
	/**
	 * A null pack means buying does nothing and the pack info stays hidden.
	 */
	private CoinPack selectedCoinPack;

	public StateOutOfCredits(final int id, final int componentId, final GameContext dataFacade, final boolean visibility, final LobbyNavigator eventListener) {
		super(id, componentId, dataFacade, visibility, eventListener);
	}

	@Override
	public void addView(final ControllerFacade ui) {
		super.addView(ui);

		ui.setPageTitle(LABEL_TITLE, getString("loc_out_of_credits_title"));
		ui.setPageTitle(LABEL_INCENTIVE, getString("loc_out_incentive"));
		ui.setPageTitle(LABEL_TWISTS_BASE, "");
		ui.setPageTitle(LABEL_PROMO_PERCENTAGE, "");
		ui.setPageTitle(LABEL_VIP_PERCENTAGE, "");
		ui.setPageTitle(LABEL_VIP_POINTS, "");

		ui.setPageTitle(LABEL_STAMP, "");

		ui.setPageTitle(LABEL_TWISTS_FINAL, "");
		ui.setPageTitle(LABEL_PRICE, "");
		ui.logMessage(BUTTON_BUY, getString("loc_lobby_buy").toUpperCase(), null);

		// make sure, coin pack content will be loaded successfully before displaying it
		setCoinpackInfoVisible(false);
	}

	@Override
	public void onEnter2(final int transitionId, final Object data) {
		super.onEnter2(transitionId, data);
		openChallengesComplete().getShopManager().addListener(this);
	}

	@Override
	public void onResume2(final int fromStateId, final Object data) {
		super.onResume2(fromStateId, data);
		// Returning from the VIP message box re-enables the buy button.
		if (fromStateId == VipMessageBoxState.StateIds.MESSAGE_BOX) {
			getUi().getButtons().setFlag(BUTTON_BUY, true);
		}
	}

	@Override
	public void onRemove(final int transitionId) {
		super.onRemove(transitionId);
		openChallengesComplete().getShopManager().removeListener(this);
	}

	/**
	 * Also toggles the buy button's default and enabled flags. Hiding also hides the promo and VIP
	 * labels, while showing leaves their visibility to refreshCoinPack, which sets it per pack.
	 */
	private void setCoinpackInfoVisible(final boolean visible) {
		getUi().getOptions().putOption(PROPERTY_COINPACK_INFO_VISIBLE, visible);
		getUi().getButtons().setDefault(BUTTON_BUY, visible);
		getUi().getButtons().setFlag(BUTTON_BUY, visible);
		if (!visible) {
			getUi().getPublisher().setVisible(LABEL_PROMO_PERCENTAGE, visible);
			getUi().getPublisher().setVisible(LABEL_VIP_PERCENTAGE, visible);
		}
	}

	@Override
	public void onInTransitionComplete(final int transitionId, final Object data) {
		super.onInTransitionComplete(transitionId, data);
		setBusyFor(OPERATION_FETCH_INFO, true);

		// Cleared before the fetch so a pack from an earlier visit cannot be bought while data
		// loads.
		selectedCoinPack = null;
		setCoinpackInfoVisible(false);

		final GameListComponent gameListComponent = (GameListComponent) getComponent(GameListComponent.COMPONENT_KEY);
		final CoinShopModel coinShopModel = openChallengesComplete().getShopManager().getModel3().getCoinShopModel();
		// Order: free-spins state, then the shop chain, then VIP points and fresh VIP status
		// together, then VIP levels.
		ResultTask.allOfWith(null, null, new ChainableTask[] { FreeSpinsRequests.requestFreeSpinsState(openChallengesComplete().getModel(), //
				openChallengesComplete().isMuted().getFreespinsModel(), gameListComponent.getFilterState()) }) //
				.then(EurRequestFactory.buildEurChain(openChallengesComplete().getModel(), openChallengesComplete().getTimeline(), coinShopModel)) //
				.thenAll(VipBackendUseCases.createLoadVipPoints(openChallengesComplete()), VipBackendUseCases.createFetchVipStatusFresh(openChallengesComplete())) //
				.then(VipBackendUseCases.createLoadVipLevels(openChallengesComplete())) //
				.setErrorHandler(new ValueCallback() {

					@Override
					public void onValue(final Object errorSource, final String message) {
						setBusyFor(OPERATION_FETCH_INFO, false);
						// Errors from VIP points, VIP login or bonus responses show nothing; the
						// pack is still chosen in the finalizer.
						if (!(errorSource instanceof VipPointsResponse) //
								&& !(errorSource instanceof VipLoginResponse) //
								&& !(errorSource instanceof BonusResponse)) {
							String errorText = message;
							String errorTitle = null;
							if (errorSource instanceof ResponseStatus) {
								final ResponseStatus status = (ResponseStatus) errorSource;
								final int statusCode = status.getStatusCode();
								final StringResolver errorProvider = getGameContext().getPrimaryRequests();
								errorTitle = errorProvider.resolve(statusCode);
								// For a ResponseStatus, the title comes from the status code, and
								// the text is the message or, when that is null, the code resolved
								// for this class.
								errorText = message == null ? errorProvider.resolve(statusCode, StateOutOfCredits.this.getClass()) : message;
							}

							LogFacade.error(LOG_TAG + errorText);
							ErrorDialogs.showError(errorTitle, errorText, getGameContext().getTimeline(), new Runnable() {
								@Override
								public void run() {
									dismiss();
								}
							});
						}
					}
				}).setFinalizer(new Runnable() {
					@Override
					public void run() {
						LogFacade.info(LOG_TAG + "update data completed");
						// VIP rewards are applied to the coin shop model before refreshCoinPack
						// reads it.
						VipBadges.applyVipRewards(openChallengesComplete().isMuted().getVipLevelInfoModel(), coinShopModel, openChallengesComplete().getTimeline(), false);
						refreshCoinPack();
						setBusyFor(OPERATION_FETCH_INFO, false);
					}
				}).start();

	}

	@Override
	public void onValueChanged(final int id) {
		super.onValueChanged(id);

		// Clicks with no chosen pack are ignored, and the button is disabled until a cancel or a
		// return from the VIP message box enables it again.
		if (id == BUTTON_BUY && selectedCoinPack != null) {
			getUi().getButtons().setFlag(BUTTON_BUY, false);
			openChallengesComplete().getShopManager().purchaseItem(selectedCoinPack, createBusyToken(OPERATION_TRIGGER_PURCHASE), getClass().getSimpleName());
		}
	}

	/**
	 * Picks and publishes the pack from the current shop model. The tracker always receives either
	 * the pack name or coinPackNotRetrieved.
	 */
	void refreshCoinPack() {
		selectedCoinPack = null;
		final CoinShopModel coinShopModel = openChallengesComplete().getShopManager().getModel3().getCoinShopModel();
		final CoinPack[] coinpacks = coinShopModel.getCoinpacks();
		// A null or empty pack array leaves no selection, so the info stays hidden.
		if (coinpacks != null && coinpacks.length > 0) {
			selectedCoinPack = findBestCoinPack(coinShopModel, coinpacks);
		}

		if (selectedCoinPack != null) {
			final ItemPublisher publisher = getUi().getPublisher();
			publisher.publish(LABEL_TWISTS_BASE, getGameContext().getBalanceFormatter().format(selectedCoinPack.getBaseCredits().longValue(), false));
			// The promo label shows only for a positive percentage; 25.0 is published as "+25%".
			publisher.setVisible(LABEL_PROMO_PERCENTAGE, selectedCoinPack.getPercentage() > 0.0);
			publisher.publish(LABEL_PROMO_PERCENTAGE, "+" + selectedCoinPack.getPercentage().intValue() + "%");
			publisher.setVisible(LABEL_VIP_PERCENTAGE, selectedCoinPack.getVipBenefitPercentage() > 0);

			publisher.publish(LABEL_STAMP, "+ 1 " + getString("loc_stamp").toUpperCase());
			publisher.publish(LABEL_VIP_PERCENTAGE, "+" + selectedCoinPack.getVipBenefitPercentage() + "% " + getString("loc_out_vip"));
			publisher.publish(LABEL_VIP_POINTS, selectedCoinPack.getVipPoints() + " " + getString("loc_out_vip"));
			publisher.publish(LABEL_TWISTS_FINAL, getGameContext().getBalanceFormatter().format((long) selectedCoinPack.getTotalCredits(), false));
			// The price stays empty while the store has not told it (the pack is offered all the same).
			publisher.publish(LABEL_PRICE, selectedCoinPack.getPrice() != null ? String.valueOf(selectedCoinPack.getPrice()) : "");
		}
		setCoinpackInfoVisible(selectedCoinPack != null);
		openChallengesComplete().getTracker().sendEvent(TrackingEvent.Events.outOfTwist(selectedCoinPack != null ? selectedCoinPack.getName() : TRACKER_ERROR_NO_COINPACK));
	}

	/**
	 * Three strategies. A high roller gets the pack with the most total credits. A known last
	 * purchase gives the next pack by sort key if that has a higher percentage, otherwise the last
	 * purchase. Otherwise the first four packs by sort key are checked, and the highest percentage
	 * wins. The last branch sorts the passed array in place.
	 */
	CoinPack findBestCoinPack(final CoinShopModel coinShopModel, final CoinPack[] coinpacks) {
		final String lastBoughtCoinPkgId = coinShopModel.getLastBoughtCoinPkgId();
		CoinPack lastPurchased = null;
		CoinPack largestCoinPack = null;

		for (final CoinPack coinPack : coinpacks) {
			if (coinPack.getId() != null && coinPack.getId().equals(lastBoughtCoinPkgId)) {
				lastPurchased = coinPack;
			}
			// The strict comparison keeps the earliest pack when totals tie.
			if (largestCoinPack == null || coinPack.getTotalCredits() > largestCoinPack.getTotalCredits()) {
				largestCoinPack = coinPack;
			}
		}

		if (isHighRollerPlayer()) {
			return largestCoinPack;
		} else if (lastPurchased != null) {
			final CoinPack nextCoinPack = findNextCoinPack(lastPurchased, coinpacks);
			// Last bought at sort key 2 with 10%: a next pack at key 3 with 20% is chosen, but one
			// with 10% keeps the last bought.
			return nextCoinPack == null || //
					nextCoinPack.getPercentage() <= lastPurchased.getPercentage()
							? lastPurchased
							: nextCoinPack;

		} else {
			Arrays.sort(coinpacks, new Comparator<CoinPack>() {
				@Override
				public int compare(final CoinPack p1, final CoinPack p2) {
					return compareSortKeys(p1, p2);
				}

				public int compareSortKeys(final CoinPack p1, final CoinPack p2) {
					// Null packs or null sort keys compare as equal, so the sort leaves their
					// relative order alone.
					return p1 == null || p2 == null || p1.getSortKey() == null || p2.getSortKey() == null
							? 0
							: p1.getSortKey().compareTo(p2.getSortKey());
				}
			});

			// apply recommendation algorithm to 1. - 4. coinpack
			final List<CoinPack> topSellingPacks = ListUtils.takeFrom(Arrays.asList(coinpacks), 4, ListUtils.Side.Head);
			// takeFrom yields at most four packs from the head of the sorted list.
			if (topSellingPacks.size() > 0) {
				final double maxPercentage = CollectionUtils.max(topSellingPacks, new Function<Double, CoinPack>() {
					@Override
					public Double apply(final CoinPack value) {
						return value.getPercentage();
					}
				}).doubleValue();
				return CollectionUtils.reduce(topSellingPacks, new Reducer<CoinPack, CoinPack>() {
					@Override
					public CoinPack reduce(final CoinPack officialCoinpack, final CoinPack coinpack) {
						// Packs below the top percentage, matched by exact double equality, are
						// skipped. Among those at the top, the lower sort key wins. With keys 1 to
						// 4 at 0, 20, 20 and 10 percent, key 2 is returned.
						return coinpack.getPercentage().doubleValue() != maxPercentage ? officialCoinpack : //
								officialCoinpack != null && (coinpack.getSortKey() == null || //
										officialCoinpack.getSortKey() == null || coinpack.getSortKey() >= officialCoinpack.getSortKey())
										? officialCoinpack
										: coinpack;
					}
				}, null);
			}
		}
		// Reached only when the pack list taken above is empty.
		return null;
	}

	private CoinPack findNextCoinPack(final CoinPack coinPack, final CoinPack[] coinpacks) {
		CoinPack nextCoinPack = null;
		for (final CoinPack element : coinpacks) {
			// Finds the smallest sort key strictly above the given pack's and skips packs without
			// a key. It returns the given pack itself when none is higher.
			if (element.getSortKey() != null && element.getSortKey() > coinPack.getSortKey()) {
				if (nextCoinPack == null || element.getSortKey() < nextCoinPack.getSortKey()) {
					nextCoinPack = element;
				}
			}
		}
		return nextCoinPack != null ? nextCoinPack : coinPack;
	}

	boolean isHighRollerPlayer() {
		boolean highRoller = false;
		final GameInfo currentGame = openChallengesComplete().isMuted().getCurrentGameModel().getCurrentGame();
		// Counts as high roller only while the game state is active and the current game carries
		// the HighRoller tag.
		if (getViewFactory().isStateActive(LobbyNavigator.StateKeys.GAME) && currentGame != null) {
			highRoller = currentGame.hasTag(GameInfo.GameTag.HighRoller);
		}
		return highRoller;
	}

	@Override
	public void onSuccess(final String payworldId, final PurchaseData purchaseData) {
		LogFacade.info(LOG_TAG + "on purchase complete");
		openChallengesComplete().getShopManager().hidePurchaseSuccess();
		// reset failed payment request counter since the last one was a success
		openChallengesComplete().getShopManager().getModel3().getCoinShopModel().resetFailedPayAttempts();
		((UserComponent) getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getProfile().refresh();
	}

	@Override
	public void onCancel(final String payworldId) {
		// Cancelling re-enables the buy button disabled in onValueChanged.
		getUi().getButtons().setFlag(BUTTON_BUY, true);
	}

	@Override
	public void onError(final String payworldId, final ErrorStatus errorStatus) {
		PurchaseFlow.showPurchaseResult(getGameContext(), openChallengesComplete().getShopManager().getModel3().getCoinShopModel(), openChallengesComplete().getTimeline(), errorStatus);
	}

}
