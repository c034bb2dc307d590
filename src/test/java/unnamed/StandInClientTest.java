/*
 * Gives each request test a fresh StandInServer and an NrgsClient and MobileCoreService pointed at
 * it over AndroidUrlRequester. Every answer goes to the callback, which adds it to a queue bounded
 * at 10; add throws once 10 answers are left unread. Tests therefore send one request and take its
 * answer with next() before sending the next one. guestLogin registers and logs in anonymously,
 * with a LoginFlow that logs in as a guest again when the session runs out.
 */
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
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The request tests' common ground: the app's NrgsClient and MobileCoreService over AndroidUrlRequester against a fresh stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public abstract class StandInClientTest {
    protected StandInServer server;
    protected NrgsClient client;
    protected MobileCoreService cms;
    protected final BlockingQueue<ResponseStatus> results = new ArrayBlockingQueue<>(10);
    protected final ResponseStatusListener callback = results::add;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        client = new NrgsClient(new DisplayContent() {
            public String getTitle() { return "alias-1"; }
            public String getBody() { return "Pixel-1080x1920;3"; }
            public String getImageUrl() { return "app7"; }
            public String getButtonText() { return "en"; }
        }, new AndroidUrlRequester(false, 5000, true, null));
        // Every API category goes to the same server under /nrgs, so all client requests reach
        // this test's server.
        for (ApiCategory c : ApiCategory.values()) client.setBaseUrl(c, server.baseUrl() + "/nrgs");
        client.setDefaultResolver(new ClassInfo(3, new Vector<>(Arrays.asList(10, 503))));
        // The service gets its own requester and its own /cdn and /direct paths on the same
        // server.
        cms = new MobileCoreService(server.baseUrl() + "/cdn", server.baseUrl() + "/direct", "en", "android",
                new AndroidUrlRequester(false, 5000, true, null));
        cms.setParser(new ClassInfo(3, new Vector<>(Arrays.asList(10, 503))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    protected ResponseStatus next() throws InterruptedException {
        // Waits up to 10 seconds for an answer and fails with "no answer" instead of hanging.
        ResponseStatus r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }

    /** Re-logs in as a guest when the session runs out, as LoginFlow does with no stored nickname. */
    protected void reloginAsGuest() {
        // getLoginType is overridden to always ask for an anonymous login.
        client.setListener(new LoginFlow(client) {
            @Override
            protected LoginType getLoginType() {
                return LoginType.ANONYMOUS_LOGIN;
            }
        });
    }

    /**
     * The listener is set first, so a session that runs out during the test is renewed as a guest.
     * Registration must answer 200 before the login is sent.
     */
    protected void guestLogin() throws InterruptedException {
        reloginAsGuest();
        client.anonymousRegister("AT", null, callback, null);
        assertEquals(200, next().getStatusCode());
        client.anonymousLogin(null, callback, null);
        assertEquals(200, next().getStatusCode());
    }
}
