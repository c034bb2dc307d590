/*
 * Keeps the current and previous app version numbers persistently, plus a transient flag that
 * marks the first run of a newer version.
 */
package unnamed;

public class VersionInfoModel extends DataModel {
    public static final String MODEL_KEY = "VersionInformationModel";

    public static final String CURRENT_APP_VERSION = "CurrentAppVersion";
    public static final String PREVIOUS_APP_VERSION = "PreviousAppVersion";
    public static final String CURRENT_APP_VERSION_RUN_FIRST_TIME = "CurrentAppVersionRunFirstTime";

    public VersionInfoModel(StateStorage storage) {
        super(MODEL_KEY, storage);

        addPersistent(CURRENT_APP_VERSION, Integer.class);
        addPersistent(PREVIOUS_APP_VERSION, Integer.class);
        add(CURRENT_APP_VERSION_RUN_FIRST_TIME, Boolean.class);
    }

    /**
     * With 41 stored, updateVersion(42) sets previous to 41 and the flag to true. Calling it again
     * with 42 sets previous to 42 and the flag to false. With nothing stored, old is -1, so any
     * version from 0 up counts as a first run.
     */
    public void updateVersion(int version) {
        int old = getCurrentVersion();
        beginTransaction()
            .put(PREVIOUS_APP_VERSION, old)
            .put(CURRENT_APP_VERSION_RUN_FIRST_TIME, old < version)
            .put(CURRENT_APP_VERSION, version)
            .commit();
    }

    public boolean isRunFirstTime() {
        // Unset after the models are cleared (log out): not a first run then.
        return get(CURRENT_APP_VERSION_RUN_FIRST_TIME, false);
    }
    public int getCurrentVersion() {
        return get(CURRENT_APP_VERSION, -1);
    }
    public int getPreviousVersion() {
        return get(PREVIOUS_APP_VERSION, -1);
    }

}
