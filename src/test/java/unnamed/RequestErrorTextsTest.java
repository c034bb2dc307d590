package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The texts of the error dialogs for failed requests: a connection error reads apart from any other failure. */
@RunWith(RobolectricTestRunner.class)
public class RequestErrorTextsTest {

    @Test
    public void connectionErrorHasItsOwnMessageAndOtherCodesTheGenericOne() {
        StringLookup strings = new ContextStringLookup(RuntimeEnvironment.getApplication());
        StringResolver nrgs = new PrimaryRequestResolver(strings);

        assertEquals(strings.lookupInContext("loc_network_error"), nrgs.getString(10, RequestErrorTextsTest.class));
        assertEquals(strings.lookupInContext("loc_error_msg_unknown"), nrgs.getString(503, RequestErrorTextsTest.class));
        assertEquals(strings.lookupInContext("loc_error"), nrgs.getString(10));
    }
}
