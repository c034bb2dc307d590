/*
 * Stores one persistent flag saying whether a consent reminder is available; it reads back as
 * false when it was never set.
 */
package unnamed;

public class ConsentReminderModel extends DataModel {
    public static final String MODEL_KEY = "ConsentReminder";
    public static final String AVAILABLE = "consentReminderAvailable";

    public ConsentReminderModel(StateStorage ds) {
        super(MODEL_KEY, ds);
        addPersistent(AVAILABLE, Boolean.class);
    }

    public void setConsentReminderAvailable(boolean available) {
        beginTransaction().put(AVAILABLE, available).commit();
    }

    public boolean getConsentReminderAvailable() {
        return get(AVAILABLE, false);
    }
}
