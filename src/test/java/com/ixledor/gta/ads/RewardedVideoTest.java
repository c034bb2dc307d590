package com.ixledor.gta.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ixledor.gta.bonus.BonusTestBase.drawsAmount;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.user.UserInfo;
import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateVideoWatched;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;
import unnamed.VideoAdsModel;

/**
 * The lobby's video button (a finger on its label) plays a rewarded video through the app's FairBid mediation; the ad network
 * credits the view to the server, and the lobby claims the video bonus when it is back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardedVideoTest extends AppTestBase {

    @Test
    public void watchedVideoIsCreditedAndClaimed() {
        Rewarded.serverSideRewardUrl = server.baseUrl() + "/nrgs/api/videoReward";
        // The host's part: the install-time permissions the manifest declares, as a device grants them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        enterLobby();
        NrgsApi.Player player = server.nrgs.players.values().iterator().next();
        LobbyNavigator lobby = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY);
        VideoAdsModel ads = lobby.getModels().getVideoAdsModel();
        waitUntil("a video ad is available", ads::isVideoAdAvailable);
        long balance = player.funMoney;

        tapAt(shownTextView("WATCH VIDEO"));
        waitUntil("the ad is shown and rewarded", () -> server.nrgs.received.contains("videoReward"));
        waitForState(LobbyNavigator.StateKeys.VIDEO_WATCHED);
        assertEquals("pid=" + player.id + "&bt=1", UserInfo.getRawUserId());
        assertEquals(1, player.videosRewarded.size());

        // The claim button shows once the bonus has counted up.
        waitUntil("the claim button shown", () -> shownView(StateVideoWatched.BUTTON_CLAIM) != null);
        // the popup draws the video's coins, "2,000" (not "0")
        waitUntil("2,000 drawn", () -> drawsAmount("2,000"));
        tap(StateVideoWatched.BUTTON_CLAIM);
        // Back in the lobby, it fetches the claimable bonuses and claims the video's; popups of other bonuses are closed as a user does.
        waitUntil("the video bonus is claimed", () -> {
            if (server.nrgs.bonus.claimable(player).stream().noneMatch(b -> "VideoAdLobby".equals(b.get("bonusType").getAsString()))) return true;
            if (machine().getCurrentState().getStateId() != LobbyNavigator.StateKeys.LOBBY && machine().getCurrentState().openVideoAd()) closeLobbyPopups();
            return false;
        });
        assertTrue("the video's coins are paid", player.funMoney >= balance + 2000);
    }
}
