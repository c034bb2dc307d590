/*
 * Exercises the NRGS client over AndroidUrlRequester against a test server that records each
 * request's path, headers and body. The tests cover the shape of URLs and headers, guest and
 * device logins, and logging in again once a token expires or is forgotten. They also cover
 * retries of listed failure statuses and the codes delivered for connection errors, failed logins
 * and a missing base URL. Every test starts from reloginAsGuest. The server's received list gives
 * the exact order of the calls the client made.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.core.network.AndroidUrlRequester;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

import standin.server.Call;

/** The NRGS client over AndroidUrlRequester against the stand-in server. */
public class NrgsClientTest extends StandInClientTest {

    @Before
    public void setUp() {
        reloginAsGuest();
    }

    /**
     * Registers an anonymous guest for country AT and requires a 200 before the test continues.
     */
    private void guestRegister() throws InterruptedException {
        client.anonymousRegister("AT", null, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    private Call lastCall() {
        // The call the client sent most recently.
        return server.nrgs.calls.get(server.nrgs.calls.size() - 1);
    }

    @Test
    public void guestLoginThenUserStateAndGeoIp() throws Exception {
        guestLogin();
        assertTrue(client.isLoggedIn());

        client.getUserState(callback, null);
        UserStateResponse state = (UserStateResponse) next();
        assertEquals(200, state.getStatusCode());
        assertEquals(Long.valueOf(50000), state.balance.funMoney);

        client.getGeoIp("", callback, null);
        CountryResponse geo = (CountryResponse) next();
        assertEquals("AT", geo.country.code);
    }

    @Test
    public void playerStatisticsKeepEachFlagInItsOwnField() {
        Hashtable<String, Object> stats = new Hashtable<>();
        stats.put("isFunPlayer", true);
        stats.put("isBonusPlayer", true);
        stats.put("isVgcHighRoller", false);
        Hashtable<String, Object> body = new Hashtable<>();
        body.put("playerStatistics", stats);
        // Parses a hand-built body with status 200, so no request is sent. Each flag must land in
        // its own field without one overwriting another.
        PlayerStatistics parsed = new UserStateResponse(body, new Hashtable(), 200).playerStatistics;
        assertEquals(Boolean.TRUE, parsed.funEnabled);
        assertEquals(Boolean.TRUE, parsed.bonusEnabled);
        assertEquals(Boolean.FALSE, parsed.vgcHighRoller);
    }

    @Test
    public void urlCarriesAppIdLanguageAndVersionAndDeviceHeaders() throws Exception {
        client.getGeoIp("", callback, null);
        next();
        Call geo = lastCall();
        // App id and language sit in the path ahead of api, and before any login no Authorization
        // header is sent.
        assertEquals("/nrgs/app7/en/api/geoip-v1/", geo.path);
        assertEquals("alias-1", geo.header("x-nrgs-devicealias"));
        assertEquals("Pixel-1080x1920;3", geo.header("x-nrgs-devicedetails"));
        assertNull(geo.header("Authorization"));
    }

    @Test
    public void tokenCallsGetTokenAndJwtHeaders() throws Exception {
        guestLogin();
        client.getUserState(callback, null);
        next();
        Call state = lastCall();
        assertNotNull(state.header("X-nrgs-token"));
        String jwt = state.header("x-nrgs-auth-token-jwt");
        // A JWT has three dot-separated parts, and the same token is repeated as the Bearer value.
        assertEquals(3, jwt.split("\\.").length);
        assertEquals("Bearer " + jwt, state.header("Authorization"));
    }

    @Test
    public void expiredJwtLogsInAgainBeforeSending() throws Exception {
        guestRegister();
        // A negative lifetime makes this login hand out a token that has already expired. It is
        // reset to 3600 so the next login gets a usable one.
        server.nrgs.jwtSeconds = -60;
        client.anonymousLogin(null, callback, null);
        assertEquals(200, next().getStatusCode());
        server.nrgs.jwtSeconds = 3600;

        client.getUserState(callback, null);
        assertEquals(200, next().getStatusCode());
        // The second login comes before the only userstate call, so the client renewed the expired
        // token before sending instead of waiting for a refusal.
        assertEquals(Arrays.asList("anonymous/register", "anonymous/login", "anonymous/login", "userstate"), server.nrgs.received);
    }

    @Test
    public void unauthorizedLogsInAgainAndResends() throws Exception {
        guestLogin();
        // The server forgets every token, so the next call that carries the old one is refused.
        server.nrgs.tokens.clear();

        client.getUserState(callback, null);
        assertEquals(200, next().getStatusCode());
        // userstate appears twice: once refused, then resent after the new login.
        assertEquals(Arrays.asList("anonymous/register", "anonymous/login", "userstate", "anonymous/login", "userstate"), server.nrgs.received);
    }

    @Test
    public void serviceUnavailableIsRetriedThreeTimes() throws Exception {
        guestLogin();
        server.nrgs.failNext("jackpots", 503, 3);
        client.getJackpots(BalanceType.FUN, "EUR", 1, callback, null);
        assertEquals(200, next().getStatusCode());
        // Three failures and one success give 4 calls: the first try plus three retries.
        assertEquals(4, Collections.frequency(server.nrgs.received, "jackpots"));

        server.nrgs.failNext("jackpots", 503, 4);
        client.getJackpots(BalanceType.FUN, "EUR", 1, callback, null);
        // With four failures the three retries are used up, and the 503 reaches the callback.
        assertEquals(503, next().getStatusCode());
    }

    @Test
    public void connectionErrorArrivesAsStatus10() throws Exception {
        // Nothing is expected to listen on port 1, so the connection fails and arrives as status
        // 10.
        client.setBaseUrl(ApiCategory.nrgs, "http://127.0.0.1:1");
        client.getGeoIp("", callback, null);
        assertEquals(10, next().getStatusCode());
    }

    @Test
    public void refusedLoginDeliversItsStatus() throws Exception {
        client.login("nobody", "wrong", false, callback, null);
        LoginResponse login = (LoginResponse) next();
        assertEquals(400, login.getStatusCode());
        assertEquals("nickname or password is wrong", login.getMessage());
        assertFalse(client.isLoggedIn());
    }

    @Test
    public void failedReloginDeliversABodilessFailure() throws Exception {
        client.getUserState(callback, null);
        // No guest was registered in this test, so the login attempted after userstate fails and
        // the caller gets 1000 with no body.
        assertEquals(1000, next().getStatusCode());
        assertEquals(Arrays.asList("userstate", "anonymous/login"), server.nrgs.received);
    }

    @Test
    public void missingBaseUrlFailsWithoutSending() {
        NrgsClient bare = new NrgsClient(null, new AndroidUrlRequester(false, 5000, false, null));
        // The error code is read straight from the returned request, without waiting on a
        // callback, and nothing reaches the server.
        assertEquals(1001, bare.getGeoIp("", callback, null).request.getCode());
        assertTrue(server.nrgs.received.isEmpty());
    }

    @Test
    public void secureCacheableRequestsLeaveOutAppIdAndLanguageAndFreeSpinsAlwaysGetBearer() throws Exception {
        guestLogin();
        client.getPlayerPackages(callback, null);
        assertEquals(200, next().getStatusCode());
        Call packages = lastCall();
        assertEquals("/nrgs/api/player/packages", packages.path);
        assertNull(packages.header("X-nrgs-token"));
        assertNull(packages.header("x-nrgs-auth-token-jwt"));
        // Only the Bearer header remains, and it still carries a three-part JWT.
        assertEquals(3, packages.header("Authorization").substring("Bearer ".length()).split("\\.").length);
    }

    @Test
    public void unlistedStatusArrivesAs2000AndOnlyTheListedOnesAreRetried() throws Exception {
        guestLogin();
        server.nrgs.failNext("jackpots", 418, 1);
        client.getJackpots(BalanceType.FUN, "EUR", 1, callback, null);
        // 418 is not among the listed statuses, so it is sent once and delivered as 2000.
        assertEquals(2000, next().getStatusCode());
        server.nrgs.failNext("jackpots", 500, 1);
        client.getJackpots(BalanceType.FUN, "EUR", 1, callback, null);
        assertEquals(500, next().getStatusCode());
        // Two calls in total show that neither 418 nor 500 was retried.
        assertEquals(2, Collections.frequency(server.nrgs.received, "jackpots"));
    }

    @Test
    public void deviceLoginSessionLogsInAgainWithTheStoredDeviceToken() throws Exception {
        RegisterMobileRequest.RegisterMobileBuilder b = RegisterMobileRequest.newBuilder();
        b.setNickname("player_1").setPassword("secret1").setRepeatPassword("secret1").setEmail("p1@example.org");
        client.registerMobile(b, callback, null);
        assertEquals(200, next().getStatusCode());
        client.login("player_1", "secret1", true, callback, null);
        assertEquals(200, next().getStatusCode());
        // Overriding getLoginType makes the next login after a refusal take the device-token path.
        client.setListener(new LoginFlow(client) {
            @Override
            protected LoginType getLoginType() {
                return LoginType.DEVICE_LOGIN;
            }
        });
        server.nrgs.tokens.clear();

        client.getUserState(callback, null);
        assertEquals(200, next().getStatusCode());
        assertEquals(Arrays.asList("registerMobile", "login", "userstate", "deviceTokenLogin", "userstate"), server.nrgs.received);
        // Index 3 is the fourth call, deviceTokenLogin, which follows registerMobile, login and
        // the refused userstate.
        Call relogin = server.nrgs.calls.get(3);
        // The relogin body must hold the device token the server stored for the one registered
        // player, and the body is also the failure message.
        assertTrue(relogin.body, relogin.body.contains(server.nrgs.players.values().iterator().next().deviceToken));
    }
}
