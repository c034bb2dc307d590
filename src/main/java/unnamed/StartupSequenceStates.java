/*
 * Ids of the startup steps, which StartupSequence uses to register and re-enter the states of its
 * machine. Each value comes from IdGenerator.nextId() when the class is initialized, in
 * declaration order. Code must therefore use the constants by name and never rely on their
 * numbers.
 */
package unnamed;

public class StartupSequenceStates {
    public static final int CONFIGURE_UPDATE = IdGenerator.nextId();
    public static final int WAIT_FOR_DEVICE_ALIAS = IdGenerator.nextId();
    public static final int FETCH_GEO_IP = IdGenerator.nextId();
    public static final int FETCH_SETTINGS = IdGenerator.nextId();
    public static final int CHECK_MAINTENANCE = IdGenerator.nextId();
    public static final int DOWNLOAD_THEME_ASSETS = IdGenerator.nextId();
    public static final int FETCH_APP_NEWS = IdGenerator.nextId();
    public static final int INIT_DOWNLOADER = IdGenerator.nextId();
    public static final int FETCH_GAME_LIST = IdGenerator.nextId();
    public static final int LOGIN = IdGenerator.nextId();
    public static final int FETCH_LAST_PLAYED_GAMES = IdGenerator.nextId();
    public static final int FETCH_PROMOTIONS = IdGenerator.nextId();
    public static final int FETCH_DAILYBONUS = IdGenerator.nextId();
    public static final int RESUME_PURCHASE = IdGenerator.nextId();
    public static final int FETCH_TIMED_BONUS = IdGenerator.nextId();
    public static final int FETCH_JACKPOTSLOTS = IdGenerator.nextId();
    public static final int FETCH_GAME_ICON_DOWNLOAD_SIZE = IdGenerator.nextId();
    public static final int DOWNLOAD_GAME_ICONS = IdGenerator.nextId();
    public static final int UNFINISHED_SESSION = IdGenerator.nextId();
}
