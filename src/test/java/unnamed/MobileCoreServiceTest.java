/*
 * Drives the mobile-core client over AndroidUrlRequester against the server that StandInClientTest
 * provides.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.rennonex.app.core.network.AndroidUrlRequester;

import java.util.Arrays;

import org.junit.Test;

/** The mobile-core client over AndroidUrlRequester against the stand-in server. */
public class MobileCoreServiceTest extends StandInClientTest {
    @Test
    public void settingsFetchTheCacheTokenFirstThenUseIt() throws Exception {
        cms.getSettings(1, results::add, null);
        SettingsResponse settings = (SettingsResponse) next();
        assertEquals(200, settings.getStatusCode());
        assertEquals("0", settings.settingsMap.get("min_app_version"));
        // The settings reply sets the client's cache token, which is then present before the games
        // request.
        assertEquals("standin-1", cms.getCacheToken());

        cms.getGames("GamesCommon", results::add, null);
        GamesResponse games = (GamesResponse) next();
        assertEquals(10, games.games.size());
        // The server logs two settings requests before the game collection request, and nothing
        // else.
        assertEquals(Arrays.asList("SettingsV1", "SettingsV1", "GameCollectionV2"), server.mobileCore.received);
    }

    @Test
    public void translationsComeAsLanguageKeyValueRows() throws Exception {
        // The filter string selects English. The reply is keyed by language code first, then by
        // translation key.
        cms.getTranslationsV2("Language_ShortCode eq 'en'", results::add, null);
        TranslationsResponse t = (TranslationsResponse) next();
        assertEquals("Error msg unknown", t.translations.get("en").get("loc_error_msg_unknown"));
    }
}
