package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.CallbackSink;
import unnamed.Cancelable;
import unnamed.CoinShopModel;
import unnamed.TaskScheduler;
import unnamed.StringLookup;
import unnamed.TimedCoinpackManager;
import unnamed.TimedCoinpackShopItem;

/**
 * The deal's stages as the deal popup hears them: a new subscriber is told the stage running now at
 * once (the popup has its pack before it shows), a stage after it is told as a new stage (the popup
 * makes way for it), and a list without a running stage ends the deal (the popup closes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimedDealStagesTest {

    @Test
    public void subscribersHearTheRunningStageTheNextOneAndTheEnd() {
        CoinShopModel shop = new CoinShopModel(null);
        TimedCoinpackManager deal = new TimedCoinpackManager(shop, new TaskScheduler() {
            public Cancelable schedule(CallbackSink sink, Runnable r, long delay) { return () -> { }; }
            public void execute(Runnable r) { r.run(); }
        }, new StringLookup() {
            public String lookup(String input) { return input; }
            public String lookupInContext(String name) { return name; }
            public String lookup(String input, Hashtable values) { return input; }
        });
        deal.start();
        long now = System.currentTimeMillis();
        shop.setTimedCoinpacks(new TimedCoinpackShopItem[]{stage("s1_1", 1, now - 1000, now + 3_600_000)});

        List<TimedCoinpackManager.CoinpackEvent> heard = new ArrayList<>();
        deal.getPurchaseEvents().subscribe(heard::add);
        assertTrue(heard.get(0) instanceof TimedCoinpackManager.CoinpackStageActiveEvent);
        assertEquals("s1_1", heard.get(0).coinpack.getId());

        shop.setTimedCoinpacks(new TimedCoinpackShopItem[]{stage("s2_2", 2, now - 1000, now + 3_600_000)});
        assertTrue(heard.get(heard.size() - 1) instanceof TimedCoinpackManager.CoinpackStageActivatedEvent);
        assertEquals("s2_2", heard.get(heard.size() - 1).coinpack.getId());

        shop.setTimedCoinpacks(new TimedCoinpackShopItem[]{stage("s2_2", 2, now - 7_200_000, now - 1000)});
        assertTrue(heard.get(heard.size() - 1) instanceof TimedCoinpackManager.CoinpackDeactivatedEvent);
        assertNull(deal.getActiveCoinpack());
    }

    private static TimedCoinpackShopItem stage(String id, int action, long start, long end) {
        return new TimedCoinpackShopItem(id, 2.99, "EUR", 60000.0, null, 60000, 1, 0, end - start, action, start, end);
    }
}
