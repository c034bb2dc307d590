/*
 * Shows a popup asking the player to turn on notifications, where the player either subscribes or
 * declines. onEnter2 keeps the ReminderInfo passed in and exposes it to the view under
 * PROPERTY_REMINDER_TYPE. onValueChanged tracks the choice. On subscribe, it turns on the
 * promotions channel and activates and schedules each local notification type, then dismisses the
 * popup. Every other id goes to the base handler.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.ControllerFacade;
import unnamed.GameContext;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.LocalNotificationScheduler;
import unnamed.TimedBonusComponent;
import unnamed.CoinShopComponent;
import unnamed.TrackingEvent;

public class StateNotificationReminder extends StatePopupBase<LobbyNavigator, GameContext> {

	public static final String PROPERTY_REMINDER_TYPE = "propertyReminderType";

	public static final int LABEL_TITLE = IdGenerator.nextId();
	public static final int LABEL_DESC = IdGenerator.nextId();
	public static final int REMINDER_IMAGE = IdGenerator.nextId();
	public static final int LABEL_CHANGE_INFO = IdGenerator.nextId();
	public static final int BUTTON_SUBSCRIBE = IdGenerator.nextId();

	private ReminderInfo reminder;

	private ControllerFacade popupLabels;

	/**
	 * Carries the reminder type and a value; a value of 1 adds a first-start tracking event in
	 * onValueChanged.
	 */
	public static class ReminderInfo {
		public ReminderType type;
		public int value;

		public ReminderInfo(final ReminderType type, final int value) {
			this.type = type;
			this.value = value;
		}

		public enum ReminderType {
			TimeBonusReminder, ShopBonusReminder
		}

	}

	public StateNotificationReminder(final int id, final int componentId, final GameContext dataFacade, final boolean visibility, final LobbyNavigator eventListener) {
		super(id, componentId, dataFacade, visibility, eventListener);

	}

	@Override
	public void addView(final ControllerFacade ui) {
		super.addView(ui);

		// Kept so onEnter2 can publish the reminder, which relies on addView having run first.
		popupLabels = ui;
		popupLabels.setItemName(LABEL_TITLE, getString(""));
		popupLabels.setItemName(LABEL_DESC, getString(""));
		popupLabels.setPageTitle(LABEL_CHANGE_INFO, getString("loc_timebonus_reminder_change_info"));
		popupLabels.logMessage(BUTTON_SUBSCRIBE, getString("loc_checkbox_newsletter_agree").toUpperCase(), null);

	}

	@Override
	public void onEnter2(final int transitionId, final Object data) {
		super.onEnter2(transitionId, data);
		// Data that is not a ReminderInfo leaves reminder null, and no option is written.
		reminder = data instanceof ReminderInfo ? (ReminderInfo) data : null;

		if (reminder != null) {
			popupLabels.putOption(PROPERTY_REMINDER_TYPE, reminder);
		}
	}

	@Override
	public void onValueChanged(final int id) {
		final boolean subscribe = id == BUTTON_SUBSCRIBE;
		// The tracking decision uses the pending data, not the reminder field set in onEnter2.
		final Object data = getPendingData();
		final ReminderInfo reminderInfo = data instanceof ReminderInfo ? (ReminderInfo) data : null;

		// The first-start event is sent only when the reminder value is 1, in addition to the
		// general event below.
		if (reminderInfo != null && reminderInfo.value == 1) {
			openChallengesComplete().getTracker().sendEvent(TrackingEvent.Events.pushNotificationFirstStart(subscribe));
		}

		openChallengesComplete().getTracker().sendEvent(TrackingEvent.Events.localNotification(subscribe, null));
		if (subscribe) {
			// subscribe to promotions and activate every local notification type
			getGameContext().getSessionTracker().setFlags("channel.promotions", true, false);

			// Each enum value is handled in turn.
			final LocalNotificationScheduler notifier = getGameContext().getAnalytics();
			final LocalNotificationScheduler.NotificationType[] values = LocalNotificationScheduler.NotificationType.values();
			for (final LocalNotificationScheduler.NotificationType n : values) {
				// Types other than TIMED_BONUS and SHOP_BONUS are scheduled with time 0.
				long notificationTime = 0;
				switch (n) {
				case TIMED_BONUS:
					notificationTime = ((TimedBonusComponent) getComponent(TimedBonusComponent.COMPONENT_KEY)).getTimedBonusModelsProvider().getModel().getEndTime();
					break;
				case SHOP_BONUS:
					notificationTime = ((CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY)).getModel3().getBonus().getExpiry();
					break;
				default:
					break;
				}
				// Every type is activated and scheduled, including those left at time 0.
				notifier.setActive(n, true, false);
				notifier.scheduleNotification(n, notificationTime);
			}

			dismiss();
		} else {
			// Any other id, tracked above with subscribe false, goes to the base handling.
			super.onValueChanged(id);
		}
	}

}
