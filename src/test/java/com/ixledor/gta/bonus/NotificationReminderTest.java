/*
 * Claims the first shop bonus on a reminder day, checks that the shop-bonus reminder is off, then
 * taps subscribe on the offer and checks that both the shop-bonus and the timed-bonus reminders
 * are on once the app is back in the shop.
 */
package com.ixledor.gta.bonus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.StateNotificationReminder;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LocalNotificationScheduler;
import unnamed.MvcBootstrap;

/** The first shop bonus collected (a reminder day in the server's settings) offers the reminders; subscribing turns them on. */
public class NotificationReminderTest extends BonusTestBase {

    @Test
    public void shopBonusClaimOffersTheReminder() {
        collectShopBonusOnReminderDay();
        // The same scheduler object is read before and after the tap, so the flag change is seen
        // on it.
        LocalNotificationScheduler reminders = MvcBootstrap.getInstance().getAppController().getAnalytics();
        // Off before the tap, so the later checks show that subscribing turned it on.
        assertFalse(reminders.isActive(LocalNotificationScheduler.NotificationType.SHOP_BONUS));

        tap(StateNotificationReminder.BUTTON_SUBSCRIBE);
        // The reminder flags are read only after the app is back in the shop state.
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        assertTrue(reminders.isActive(LocalNotificationScheduler.NotificationType.SHOP_BONUS));
        // The single subscribe tap also turns on the timed-bonus reminder.
        assertTrue(reminders.isActive(LocalNotificationScheduler.NotificationType.TIMED_BONUS));
    }
}
