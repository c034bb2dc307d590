/*
 * Checks ConsentRequests.buildConsentState over three consents set on a UserModel: terms (gtc),
 * privacy policy (dpp) and profiling (mp). A null result means nothing is asked. An unaccepted
 * privacy policy yields an accept mode with no action. A profiling consent that was never
 * answered, or was answered for an older version, yields the CHECK action with no accept mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the policy update asks for, from the consents the server reported (ConsentRequests.buildConsentState). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConsentStateRulesTest {
    /**
     * UserModel needs a StateStorage, and these empty methods keep the model in memory only.
     */
    private static final StateStorage NO_STORAGE = new StateStorage() {
        public void save(DataModel model) { }
        public void load(DataModel model) { }
    };

    /** A consent as onConsentResult stores it: accepted latest version, latest version, was accepted, its version, its date. */
    private static ConfigEntry consent(boolean acceptedLatest, String latest, Boolean wasAccepted, String version) {
        // A date is set only when wasAccepted is non-null, so an unanswered consent has neither an
        // answer nor a date.
        return new ConfigEntry(acceptedLatest, latest, wasAccepted, version, wasAccepted == null ? null : "2026-12-01T10:00:00Z");
    }

    private static UserModel user(ConfigEntry gtc, ConfigEntry dpp, ConfigEntry mp) {
        UserModel u = new UserModel(NO_STORAGE);
        u.setGtcConsent(gtc);
        u.setDppConsent(dpp);
        u.setMpConsent(mp);
        return u;
    }

    @Test
    public void nothingIsAskedWhenTermsAreAcceptedAndProfilingWasAnswered() {
        // Profiling was declined (false) at the latest version, and this still counts as answered,
        // so nothing is asked.
        assertNull(ConsentRequests.buildConsentState(user(consent(true, "1.0", true, "1.0"), consent(true, "1.0", true, "1.0"),
                consent(false, "1.0", false, "1.0"))));
    }

    @Test
    public void unacceptedPrivacyPolicyAsksForTheTermsOnly() {
        ConsentState s = ConsentRequests.buildConsentState(user(consent(true, "1.0", true, "1.0"), consent(false, "2.0", true, "1.0"),
                consent(true, "1.0", true, "1.0")));
        assertEquals(ConsentState.AcceptMode.HEADER_AND_ACCEPT, s.getAcceptMode());
        assertNull(s.getAction());
    }

    @Test
    public void profilingNeverAnsweredOrOfAnOlderVersionIsAskedAgain() {
        ConfigEntry terms = consent(true, "1.0", true, "1.0");
        // Unanswered profiling, with wasAccepted and version both null.
        assertEquals(ConsentState.ConsentAction.CHECK, ConsentRequests.buildConsentState(user(terms, terms, consent(false, "1.0", null, null))).getAction());
        // Profiling answered at 1.0 while 2.0 is the latest version.
        ConsentState changed = ConsentRequests.buildConsentState(user(terms, terms, consent(false, "2.0", true, "1.0")));
        assertEquals(ConsentState.ConsentAction.CHECK, changed.getAction());
        assertNull(changed.getAcceptMode());
    }
}
