package com.ixledor.gta.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.impl.WorkManagerInitializer;

import com.ixledor.gta.PermissionsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.LocalNotificationScheduler.NotificationType;
import unnamed.MvcBootstrap;
import unnamed.ShopBonusComponent;
import unnamed.ShopBonusModel;
import unnamed.UserBar;

/**
 * A user who subscribed to the shop bonus reminder collects the shop bonus: the reminder is set for the next one, shows
 * when due, and its tap (the coin-shop shortcut) brings the running app to the coin shop.
 */
public class ShopBonusReminderTest extends PushTestBase {

    @Test
    public void shopBonusReminderTapOpensTheCoinShop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the system creates the manifest's providers at process start, WorkManager's among them.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // subscribed in an earlier run: the reminder's channel is on
        notifications.createNotificationChannel(new NotificationChannel(NotificationType.SHOP_BONUS.toString(), "shop bonus",
                NotificationManager.IMPORTANCE_DEFAULT));
        enterLobby();

        tap(UserBar.BUTTON_BUY_SMALL); // the buy button beside the stand-in's running deal
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        CoinShopComponent coinShop = (CoinShopComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(CoinShopComponent.COMPONENT_KEY);
        ShopBonusModel bonus = coinShop.getModel3().getShopBonusModel();
        waitUntil("the shop bonus values", () -> bonus.getWinningAmount() > 0);
        tap(ShopBonusComponent.BUTTON_COLLECT);

        String work = app.getString(resources.R.string.local_notification_intent) + "." + NotificationType.SHOP_BONUS;
        waitUntil("the reminder is set for the next shop bonus", () -> enqueuedWork(work) != null);
        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.LOBBY);

        // the system's job scheduler: the delay is over
        int id = NotificationType.SHOP_BONUS.getId();
        runReminder(work, id);
        Notification shown = shadowOf(notifications).getNotification(id);

        // The user taps it while the app runs: the launcher activity takes the shortcut and brings the app back.
        shadowOf(app).clearNextStartedActivities();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        shown.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), tapped.getComponent().getClassName());
        backThroughLauncher(tapped);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
