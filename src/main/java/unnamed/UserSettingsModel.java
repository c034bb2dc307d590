/*
 * Stores the user's audio and gameplay toggles as persistent booleans, each under its own key.
 * Each setter commits one key in its own transaction. Each getter falls back to true when the key
 * has never been set, so a new user starts with every setting on. The alias methods at the end
 * simply delegate to these getters and setters.
 */
package unnamed;

public class UserSettingsModel extends DataModel {
    public static final String MODEL_KEY = "UserSettingsModel";

    public static final String SETTINGS_MEGABIGWIN = "settingsMegaBigWin";
    public static final String SETTINGS_MAXBET = "settingsMaxBet";
    public static final String SETTINGS_MUSIC = "settingsMusic";
    public static final String SETTINGS_SOUND = "settingsSound";
    public static final String SETTINGS_PUSH_TIME = "settingsPushTime";

    public UserSettingsModel(StateStorage storage) {
        super(MODEL_KEY, storage);

        // These keys are registered with addPersistent rather than add, as other models here do
        // for values that must be kept in storage.
        addPersistent(SETTINGS_MEGABIGWIN, Boolean.class); // do not mark this transient
        addPersistent(SETTINGS_MAXBET, Boolean.class); // do not mark this transient
        addPersistent(SETTINGS_MUSIC, Boolean.class); // do not mark this transient
        addPersistent(SETTINGS_SOUND, Boolean.class); // do not mark this transient
        addPersistent(SETTINGS_PUSH_TIME, Boolean.class); // do not mark this transient
    }

    /**
     * The MegaBigWin and MaxBet setters take a boxed Boolean, so a null value is passed straight
     * to put. Music and sound take a primitive boolean.
     */
    public void setMegaBigWin(Boolean value) {
        beginTransaction().put(SETTINGS_MEGABIGWIN, value).commit();
    }

    public void setMaxBet(Boolean value) {
        beginTransaction().put(SETTINGS_MAXBET, value).commit();
    }

    public void setMusic(boolean value) {
        beginTransaction().put(SETTINGS_MUSIC, value).commit();
    }

    public void setSound(boolean value) {
        beginTransaction().put(SETTINGS_SOUND, value).commit();
    }

    /**
     * A Boolean.TRUE default means an unset key reads as true. The result is unboxed to a
     * primitive boolean.
     */
    public boolean getMegaBigWin() {
        return get(SETTINGS_MEGABIGWIN, Boolean.TRUE);
    }

    public boolean getMaxBet() {
        return get(SETTINGS_MAXBET, Boolean.TRUE);
    }

    public boolean getMusic() {
        return get(SETTINGS_MUSIC, Boolean.TRUE);
    }

    public boolean getSound() {
        return get(SETTINGS_SOUND, Boolean.TRUE);
    }

    /** The names the settings screen uses for the getters and setters above. */
    public boolean isMegaBigWinEnabled() { return getMegaBigWin(); }
    public boolean isMaxBetEnabled() { return getMaxBet(); }
    public boolean isMusicEnabled() { return getMusic(); }
    public boolean isSoundEnabled() { return getSound(); }
    public void setMegaBigWinEnabled(Boolean value) { setMegaBigWin(value); }
    public void setMaxBetEnabled(Boolean value) { setMaxBet(value); }
    public void setMusicEnabled(boolean value) { setMusic(value); }
    public void setSoundEnabled(boolean value) { setSound(value); }
}
