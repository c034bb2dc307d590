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

/** The mobile-core client over AndroidUrlRequester against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MobileCoreServiceTest {
    private StandInServer server;
    private MobileCoreService cms;
    private final BlockingQueue<ResponseStatus> results = new ArrayBlockingQueue<>(10);

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        cms = new MobileCoreService(server.baseUrl() + "/cdn", server.baseUrl() + "/direct", "en", "android",
                new AndroidUrlRequester(false, 5000, true, null));
        cms.setParser(new ClassInfo(3, new Vector<>(Arrays.asList(10, 503))));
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

    @Test
    public void settingsFetchTheCacheTokenFirstThenUseIt() throws Exception {
        cms.getSettings(1, results::add, null);
        SettingsResponse settings = (SettingsResponse) next();
        assertEquals(200, settings.getStatusCode());
        assertEquals("0", settings.settingsMap.get("min_app_version"));
        assertEquals("standin-1", cms.getCacheToken());

        cms.getGames("GamesCommon", results::add, null);
        GamesResponse games = (GamesResponse) next();
        assertEquals(10, games.games.size());
        assertEquals(Arrays.asList("SettingsV1", "SettingsV1", "GameCollectionV2"), server.mobileCore.received);
    }

    @Test
    public void translationsComeAsLanguageKeyValueRows() throws Exception {
        cms.getTranslationsV2("Language_ShortCode eq 'en'", results::add, null);
        TranslationsResponse t = (TranslationsResponse) next();
        assertEquals("Error msg unknown", t.translations.get("en").get("loc_error_msg_unknown"));
    }
}
