package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rennonex.app.core.network.AndroidUrlRequester;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The account requests of the register, profile and login-help screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountRequestsTest {
    private StandInServer server;
    private NrgsClient client;
    private final BlockingQueue<ResponseStatus> results = new ArrayBlockingQueue<>(10);
    private final ResultListener2 callback = results::add;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        client = new NrgsClient(new DisplayContent() {
            public String getTitle() { return "alias-1"; }
            public String getBody() { return "Pixel-1080x1920;3"; }
            public String getImageUrl() { return "app7"; }
            public String getButtonText() { return "en"; }
        }, new AndroidUrlRequester(false, 5000, true, null));
        for (ApiCategory c : ApiCategory.values()) client.setBaseUrl(c, server.baseUrl() + "/nrgs");
        client.setDefaultResolver(new ClassInfo(3, new Vector<>(Arrays.asList(10, 503))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResponseStatus next() throws InterruptedException {
        ResponseStatus r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }

    private void register() throws InterruptedException {
        RegisterMobileRequest.RegisterMobileBuilder b = RegisterMobileRequest.newBuilder();
        b.setNickname("player_1").setPassword("secret1").setRepeatPassword("secret1").setEmail("p1@example.org");
        client.registerMobile(b, callback, null);
        assertEquals(200, next().getStatusCode());
        client.login("player_1", "secret1", false, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        register();
        client.changePassword("wrong", "secret2", callback, null);
        assertEquals(400, next().getStatusCode());
        client.changePassword("secret1", "secret2", callback, null);
        assertEquals(200, next().getStatusCode());

        client.login("player_1", "secret1", false, callback, null);
        assertEquals(400, next().getStatusCode());
        client.login("player_1", "secret2", false, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    @Test
    public void forgotPasswordAnswersWithTheServerMessage() throws Exception {
        register();
        client.forgotPassword("player_1", "p1@example.org", "https://portal/reset", callback, null);
        ForgotPasswordResponse ok = (ForgotPasswordResponse) next();
        assertEquals(200, ok.getStatusCode());
        assertEquals("We have sent a link to reset your password to p1@example.org.", ok.getMessage());

        client.forgotPassword("player_1", "other@example.org", "https://portal/reset", callback, null);
        assertEquals(404, next().getStatusCode());
    }

    @Test
    public void registeredUserTakesTheNicknameAndCanLogInAgain() throws Exception {
        client.checkNicknameAvailable("player_1", 0, callback, null);
        assertEquals(true, ((NicknameAvailabilityResponse) next()).isAvailable);
        register();
        client.checkNicknameAvailable("player_1", 0, callback, null);
        assertEquals(false, ((NicknameAvailabilityResponse) next()).isAvailable);
        client.login("player_1", "wrong", false, callback, null);
        assertEquals(400, next().getStatusCode());
    }

    @Test
    public void changedEmailIsStoredAndConfirmedByItsKey() throws Exception {
        register();
        client.setChangeEmail("new@example.org", "https://portal/confirm", callback, null);
        ErrorsResponse sent = (ErrorsResponse) next();
        assertEquals(200, sent.getStatusCode());
        client.getChangeEmail(callback, null);
        assertEquals("new@example.org", ((ProfileSyncResponse) next()).email);

        String key = standin.server.AccountApi.confirmKeys.keySet().iterator().next();
        client.confirmEmail("wrong", callback, null);
        assertEquals(400, next().getStatusCode());
        client.confirmEmail(key, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    @Test
    public void securityQuestionChangeNeedsThePassword() throws Exception {
        register();
        client.getSecurityQuestions(callback, null);
        assertEquals(3, ((SecurityQuestionsResponse) next()).securityQuestions.size());
        client.updateSecurityQuestion("wrong", "PET", "Rex", callback, null);
        assertEquals(400, next().getStatusCode());
        client.updateSecurityQuestion("secret1", "PET", "Rex", callback, null);
        assertEquals(200, next().getStatusCode());
    }
}
