/*
 * Closes the reminder offer that opens over the coin shop after the shop bonus is collected, then
 * checks each notification type and the promotions key in the session tracker.
 */
package com.ixledor.gta.bonus;

import static org.junit.Assert.assertFalse;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LocalNotificationScheduler;
import unnamed.MvcBootstrap;

/** Closing the reminder offer declines it: the popup goes and no reminder or promotion channel is turned on. */
public class NotificationReminderDeclineTest extends BonusTestBase {

    @Test
    public void closingTheOfferLeavesTheRemindersOff() {
        // The helper returns with the offer open and taking input.
        collectShopBonusOnReminderDay();
        tap(StatePopupBase.BUTTON_CLOSE);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);

        LocalNotificationScheduler reminders = MvcBootstrap.getInstance().getAppController().getAnalytics();
        // All NotificationType values are checked, so any added type is covered too.
        for (LocalNotificationScheduler.NotificationType type : LocalNotificationScheduler.NotificationType.values())
            assertFalse(reminders.isActive(type));
        assertFalse(MvcBootstrap.getInstance().getAppController().getSessionTracker().hasKey("channel.promotions"));
    }
}
