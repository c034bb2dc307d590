/*
 * Runs a UsernameRule registered in a ValidationStore against a field provider backed by a map.
 * Each validate reads the text last published for field 1. The listener stores the message handed
 * to onFieldValid and resets it to null in onFieldInvalid. The test expects a message while the
 * name is refused and null once it passes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

/** The nickname check the forgot-password and registration forms run through ValidationStore. */
public class ValidationStoreTest {

    /**
     * Field values live in a HashMap: publish stores one and getLabelValue reads it back, giving
     * null for an id never published. The other calls do nothing or answer true, so every field
     * counts as visible and enabled.
     */
    static class Fields implements FieldProvider {
        final HashMap<Integer, String> values = new HashMap<>();
        public String getLabelValue(int fieldId) { return values.get(fieldId); }
        public void addResultListener(TextChangeListener listener) { }
        public void publish(int key, String value) { values.put(key, value); }
        public void setFlag(int k, boolean enabled) { }
        public void setDefault(int k, boolean b) { }
        public boolean isVisible(int field) { return true; }
        public boolean isEnabled(int field) { return true; }
    }

    @Test
    public void shortNicknameShowsItsMessageUntilFixed() {
        Fields fields = new Fields();
        ValidationStore store = new ValidationStore();
        store.addRule(1, new UsernameRule(1, fields, new InputPatternValidator(), "too short", "bad characters"));
        final String[] shown = new String[1];
        store.addListener(new ValidationListener() {
            public boolean onFieldInvalid(int view) { shown[0] = null; return true; }
            public boolean onFieldValid(int view, String msg) { shown[0] = msg; return true; }
            public boolean onValidityChanged(boolean state) { return true; }
        });

        // Two characters draw "too short". A hyphen draws "bad characters" even at five
        // characters. Letters, a digit and an underscore pass.
        fields.publish(1, "ab");
        store.validate(1);
        assertFalse(store.isValid(1));
        assertEquals("too short", shown[0]);

        fields.publish(1, "ab-cd");
        store.validate(1);
        assertFalse(store.isValid(1));
        assertEquals("bad characters", shown[0]);

        fields.publish(1, "player_1");
        store.validate(1);
        assertTrue(store.isValid(1));
        assertEquals(null, shown[0]);
    }
}
