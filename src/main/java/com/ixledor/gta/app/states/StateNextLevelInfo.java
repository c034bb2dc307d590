/*
 * Shows a popup with the player's current level, XP progress, next-level bonus and next max bet,
 * plus an indicator for an active XP booster. addView writes the fixed texts, leaves the dynamic
 * labels empty and hides the booster labels. It also stores the profile in levelData and registers
 * this state to observe the account state, with the subscription tied to the enter/leave
 * lifecycle. onEnter2 starts loadData, which sends levelData in a request and, on success, fills
 * the labels through updateLabels. Booster events arrive through onChanged and switch the booster
 * labels and PROPERTY_BOOSTER_ACTIVE. updateLabels dereferences levelData, so it depends on
 * addView having run first.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;

import unnamed.Booster;
import unnamed.BoosterManager;
import unnamed.ControllerFacade;
import unnamed.DispatcherFactory;
import unnamed.ErrorDialogs;
import unnamed.EurRequestFactory;
import unnamed.GameContext;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.ObservableSubscription;
import unnamed.ValueObserver;
import unnamed.ResponseStatus;
import unnamed.ResultCallback;
import unnamed.ResultTask;
import unnamed.StringResolver;
import unnamed.UserProfile;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.VoidTask;
import unnamed.ViewEventListener;

public class StateNextLevelInfo extends StatePopupBase<LobbyNavigator, GameContext> implements ValueObserver {

	public static final int LABEL_TITLE = IdGenerator.nextId();
	public static final int LABEL_CURRENT_LEVEL = IdGenerator.nextId();
	public static final int LABEL_BOOSTER_TIME = IdGenerator.nextId();
	public static final int LABEL_BOOSTER_PERCENTAGE = IdGenerator.nextId();
	public static final int VALUESELECTOR_XP_PROGRESS = IdGenerator.nextId();
	public static final int LABEL_XP = IdGenerator.nextId();
	public static final int LABEL_LEVEL_PROGRESS_INFO = IdGenerator.nextId();
	public static final int LABEL_HOW_TO_LEVEL_UP_INFO = IdGenerator.nextId();
	public static final int LABEL_NEXT_LEVEL = IdGenerator.nextId();
	public static final int LABEL_NEXT_LEVEL_REWARD_INFO = IdGenerator.nextId();
	public static final int LABEL_INFO_NEXT_LEVEL_BONUS = IdGenerator.nextId();
	public static final int LABEL_NEXT_LEVEL_BONUS = IdGenerator.nextId();
	public static final int LABEL_NEXT_MAX_BET = IdGenerator.nextId();
	public static final int LABEL_INFO_NEXT_LEVEL_MAX_BET = IdGenerator.nextId();

	private static final String LABEL_BOOSTER_TIME_TEXT = "loc_booster_remaining";
	private static final String LABEL_NEXT_LEVEL_TEXT = "loc_next_level_info_next_level";
	private static final String LABEL_LEVEL_PROGRESS_INFO_TEXT = "loc_next_level_info_level_desc";

	public static final String PROPERTY_BOOSTER_ACTIVE = "property_booster_active";

	/**
	 * Profile read once in addView; buildRequest sends this object and updateLabels reads the
	 * level, bonus, max bet and XP from it after the request succeeds.
	 */
	private UserProfile levelData;

	public StateNextLevelInfo(final int id, final int componentId, final GameContext dataFacade, final boolean visibility, final LobbyNavigator eventListener) {
		super(id, componentId, dataFacade, visibility, eventListener);
	}

	@Override
	public void addView(final ControllerFacade ui) {
		super.addView(ui);

		levelData = openChallengesComplete().getTimeline();

		// Null labels stay empty until updateLabels publishes their values after a successful
		// load.
		ui.setPageTitle(LABEL_CURRENT_LEVEL, null);
		ui.setPageTitle(LABEL_NEXT_LEVEL, getString(LABEL_NEXT_LEVEL_TEXT));
		ui.setPageTitle(LABEL_XP, null);

		ui.setPageTitle(LABEL_TITLE, getString("loc_next_level_info_title").toUpperCase());
		ui.setPageTitle(LABEL_LEVEL_PROGRESS_INFO, getString(LABEL_LEVEL_PROGRESS_INFO_TEXT));
		ui.setPageTitle(LABEL_HOW_TO_LEVEL_UP_INFO, getString("loc_next_level_info_level_instruction"));
		ui.setPageTitle(LABEL_NEXT_LEVEL_REWARD_INFO, getString("loc_next_level_info_reward_info"));

		// Booster
		ui.setPageTitle(LABEL_BOOSTER_PERCENTAGE, null);
		ui.setPageTitle(LABEL_BOOSTER_TIME, getString(LABEL_BOOSTER_TIME_TEXT));

		// Both booster labels stay hidden until an Xp booster event reaches handleEvent.
		ui.getPresenter().setVisible(LABEL_BOOSTER_TIME, false);
		ui.getPresenter().setVisible(LABEL_BOOSTER_PERCENTAGE, false);

		ui.setPageTitle(LABEL_NEXT_LEVEL_BONUS, null);
		ui.setPageTitle(LABEL_NEXT_MAX_BET, null);
		ui.setPageTitle(LABEL_INFO_NEXT_LEVEL_BONUS, getString("loc_next_level_info_twist_bonus").toUpperCase());
		ui.setPageTitle(LABEL_INFO_NEXT_LEVEL_MAX_BET, getString("loc_next_level_info_max_bet").toUpperCase());

		ui.removePage(VALUESELECTOR_XP_PROGRESS);

		// Create ValueSelector for xp progress
		final ViewEventListener dr = ui.getSession();
		// The 0 and 100 bound the percentage that updateLabels later writes with setValue, and the
		// selector starts at 0.
		dr.onRectChanged(VALUESELECTOR_XP_PROGRESS, 0, 100, 1);
		dr.onSizeChanged(VALUESELECTOR_XP_PROGRESS, 0);

		// observe booster events while the state is entered
		DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave) //
				.register(new ObservableSubscription<>(getGameContext().getAccountState().getObservable(), this));
	}

	@Override
	public void onEnter2(final int transitionId, final Object data) {
		super.onEnter2(transitionId, data);

		// Only the exact string "mock" sets the flag; null or any other data gives false.
		final boolean mock = data instanceof String && data.equals("mock");
		loadData(mock);
	}

	@Override
	// Gets booster information from the AccountState Observer
	public void onChanged(final Object newValue) {
		// The cast requires every observed value to be a BoosterManager.Event.
		handleEvent((BoosterManager.Event) newValue);
	}

	/**
	 * Only Xp boosters matter: Added and Boosters events show the booster, Expired hides it again,
	 * RemainingTime updates the time text, and any other event type is ignored.
	 */
	public void handleEvent(final BoosterManager.Event event) {
		if (event instanceof BoosterManager.AddedEvent) {
			final BoosterManager.AddedEvent addedEvent = (BoosterManager.AddedEvent) event;
			if (addedEvent.booster.getType() == Booster.BoosterType.Xp)
				activateBooster(addedEvent.booster);
		} else if (event instanceof BoosterManager.BoostersEvent) {
			final BoosterManager.BoostersEvent boostersEvent = (BoosterManager.BoostersEvent) event;
			// BoostersEvent carries boosters keyed by type, and only the Xp entry is used.
			if (boostersEvent.boostersByType.containsKey(Booster.BoosterType.Xp)) {
				activateBooster(boostersEvent.boostersByType.get(Booster.BoosterType.Xp));
			}
		} else if (event instanceof BoosterManager.ExpiredEvent) {
			final Booster booster = ((BoosterManager.ExpiredEvent) event).booster;
			if (booster.getType() == Booster.BoosterType.Xp) {
				// Mirror of activateBooster: clears the property and hides both labels.
				getUi().getOptions().putOption(PROPERTY_BOOSTER_ACTIVE, false);
				getUi().getOptions().getPresenter().setVisible(LABEL_BOOSTER_TIME, false);
				getUi().getOptions().getPresenter().setVisible(LABEL_BOOSTER_PERCENTAGE, false);
			}
		} else if (event instanceof BoosterManager.RemainingTimeEvent) {
			final BoosterManager.RemainingTimeEvent remainingTimeEvent = (BoosterManager.RemainingTimeEvent) event;
			if (remainingTimeEvent.booster.getType() == Booster.BoosterType.Xp) {
				// If the key resolves to "Booster ends in" and the event text is "05:00", the
				// label reads "Booster ends in 05:00".
				final String boosterText = getString(LABEL_BOOSTER_TIME_TEXT) + " " + remainingTimeEvent.text;
				getUi().getOptions().getPresenter().setText(LABEL_BOOSTER_TIME, boosterText);
			}
		}
	}
	
	/**
	 * Sets the percentage text before making the labels visible, so they never show stale text.
	 */
	private void activateBooster(final Booster booster) {
		showBoosterPercentage(booster);
		getUi().getOptions().putOption(PROPERTY_BOOSTER_ACTIVE, true);
		getUi().getOptions().getPresenter().setVisible(LABEL_BOOSTER_TIME, true);
		getUi().getOptions().getPresenter().setVisible(LABEL_BOOSTER_PERCENTAGE, true);
	}

	private void loadData(final boolean mock) {
		// The finalizer of the task chain below clears the busy flag.
		setBusy(true);
		final VoidTask requestChain = buildRequest(mock);

		// Success publishes the loaded values; errors either show a dialog or close the popup.
		ResultTask.of(requestChain).setSuccessHandler(new ValueConsumer<Object>() {
			@Override
			public void accept(final Object value) {
				updateLabels();
			}
		}).setErrorHandler(new ValueCallback() {
			@Override
			public void onValue(final Object status, final String responseStatus) {
				// For a ResponseStatus, the dialog title is resolved from the status code. The
				// body is responseStatus, or the code resolved for this class when that is null.
				// Closing the dialog dismisses the popup, and any other error source dismisses it
				// at once.
				if(status instanceof ResponseStatus) {
					final ResponseStatus statusObj = (ResponseStatus) status;
					final StringResolver errorText = openChallengesComplete().getLocalizer();
					ErrorDialogs.showError(errorText.resolve(statusObj.getStatusCode()), responseStatus == null ? errorText.resolve(statusObj.getStatusCode(), getClass())
							: responseStatus, getGameContext().getTimeline(),
							new ResultCallback() {

								@Override
								public void onResult(final int result) {
									dismiss();
								}
							});
				} else {
					dismiss();
				}
			}
		}).setFinalizer(new Runnable() {
			@Override
			public void run() {
				setBusy(false);
			}
		}).start();
	}

	private void updateLabels() {
		final Integer level = levelData.getLevel();

		final ItemPublisher publisher = getUi().getPublisher();

		publisher.publish(LABEL_CURRENT_LEVEL, String.valueOf(level));
		// The resolver replaces the placeholder in the template; at level 7, $current_level
		// becomes "7" and, below, $next_level becomes "8".
		publisher.publish(LABEL_LEVEL_PROGRESS_INFO, getGameContext().getTimeline().resolve(LABEL_LEVEL_PROGRESS_INFO_TEXT, new Hashtable<String, String>() {

			{
				put("$current_level", String.valueOf(level));
			}
		}));

		publisher.publish(LABEL_NEXT_LEVEL, getGameContext().getTimeline().resolve(LABEL_NEXT_LEVEL_TEXT, new Hashtable<String, String>() {

			{
				put("$next_level", String.valueOf(level + 1));
			}
		}));

		// Published again below with the capped value, so the later write is what stays.
		publisher.publish(LABEL_NEXT_LEVEL_BONUS, getGameContext().getBalanceFormatter().format(levelData.getLevelUpBonus(), false));
		// A missing next max bet shows "-".
		if (levelData.getNextLevelMaxBetValue() != null) {
			publisher.publish(LABEL_NEXT_MAX_BET, getGameContext().getBalanceFormatter().format(levelData.getNextLevelMaxBetValue().intValue(), false));
		} else {
			publisher.publish(LABEL_NEXT_MAX_BET, "-");
		}

		// Cap the level-up bonus by a positive bet limit
		final int maxBetLimit = getGameContext().getUserSettings().getNextLevelBonusMax();
		long levelUpBonus = levelData.getLevelUpBonus();
		// With a bonus of 5000 and a limit of 2000, 2000 is shown; with a limit of 0 the 5000
		// stays.
		if (levelUpBonus > maxBetLimit && maxBetLimit > 0) {
			levelUpBonus = maxBetLimit;
		}

		publisher.publish(LABEL_NEXT_LEVEL_BONUS, getGameContext().getBalanceFormatter().format(levelUpBonus, false));

		// Percentage of the current level's XP, truncated toward zero: 450 XP of 1200 gives 1200 /
		// 100.0 = 12.0, then 450 / 12.0 = 37.5, then 37.
		final Integer xpProgress = (int) (levelData.getExperiencePoints() / (levelData.getCurrentLevelMaxXP() / 100.0));
		publisher.publish(LABEL_XP, xpProgress + "% ");
		// The same percentage drives the progress selector and the text label.
		getUi().getStyles().setValue(VALUESELECTOR_XP_PROGRESS, xpProgress.intValue());
	}

	private VoidTask buildRequest(final boolean mock) {
		// The request carries levelData over the LoginComponent's connection.
		return EurRequestFactory.newSubmitRequest(((LoginComponent) getComponent(LoginComponent.COMPONENT_KEY)).getConnection(), levelData);
	}

	private void showBoosterPercentage(final Booster booster) {
		// A booster of 50 shows "+50%".
		final int percentage = booster.getPercentage();
		getUi().getOptions().getPresenter().setText(LABEL_BOOSTER_PERCENTAGE, "+" + percentage + "%");
	}
}
