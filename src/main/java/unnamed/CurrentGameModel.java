/*
 * Holds data on the game being played: product details, game info, leaderboard status, transition
 * parameters, session id, a start-without-twists flag and a persistent id of the last started
 * game. Each setter commits one key on its own, and each getter either casts the raw value or
 * reads it with a default. Several methods are second names that forward to setGame, getGame or
 * setSlotInfo, so they share one stored value.
 */
package unnamed;

public class CurrentGameModel extends DataModel {

    // the model's scope key
    public static final String MODEL_KEY = "CurrentGameModel";

    private static final String SLOT_INFO = "slot_info";
    private static final String GAME = "game";
    public static final String LEADERBOARD_STATUS = "leaderboardStatus";
    /**
     * Values 0, 1 and 2 for the LEADERBOARD_STATUS key, which this class registers but has no
     * getter or setter for.
     */
    public static final int LEADERBOARD_STATUS_NONE = 0;
    public static final int LEADERBOARD_STATUS_CURRENT = 1;
    public static final int LEADERBOARD_STATUS_UPCOMING = 2;
    private static final String STARTED_GAME_ID = "started_game_id";
    public static final String TRANSITION_PARAMS = "transition_params";
    private static final String STARTED_SESSION_ID = "started_session_id";
    public static final String START_WITHOUT_TWISTS = "startWithoutTwists";

    public CurrentGameModel(StateStorage ds) {
        super(MODEL_KEY, ds);
        add(SLOT_INFO, ProductDetails.class);
        add(GAME, GameInfo.class);
        add(LEADERBOARD_STATUS, Integer.class);
        // Only the started game id is persistent; every other key here uses add.
        addPersistent(STARTED_GAME_ID, Integer.class);
        add(TRANSITION_PARAMS, Object.class);
        add(STARTED_SESSION_ID, Long.class);
        add(START_WITHOUT_TWISTS, Boolean.class);
    }

    public void setSlotInfo(ProductDetails productDetails) {
        beginTransaction().put(SLOT_INFO, productDetails).commit();
    }

    public ProductDetails getSlotInfo() {
        return (ProductDetails) get(SLOT_INFO);
    }

    public void setGame(GameInfo game) {
        beginTransaction().put(GAME, game).commit();
    }

    public GameInfo getGame() {
        return (GameInfo) get(GAME);
    }

    /** The names the game screens use for the game played now. */
    public GameInfo getCurrentGame() {
        return getGame();
    }

    public GameInfo getGameInfo() {
        return getGame();
    }

    public void setCurrentGame(GameInfo game) {
        setGame(game);
    }

    public void setGameInfo(GameInfo game) {
        setGame(game);
    }

    /** The name the lobby uses for {@link #setSlotInfo}. */
    public void setProductDetails(ProductDetails productDetails) {
        setSlotInfo(productDetails);
    }

    public void setStartedGameId(int gameId) {
        beginTransaction().put(STARTED_GAME_ID, gameId).commit();
    }

    public int getStartedGameId() {
        // Returns -1 when no id has been stored.
        return get(STARTED_GAME_ID, -1);
    }

    public void setTransitionParams(Object transitionParams) {
        // Stored as Object, so callers must know which type they stored and cast it when reading.
        beginTransaction().put(TRANSITION_PARAMS, transitionParams).commit();
    }

    public Object getTransitionParams() {
        return get(TRANSITION_PARAMS, null);
    }

    /** @return the stored started session id, or null if none is set */
    public Long getStartedSessionId() {
        return get(STARTED_SESSION_ID, null);
    }

    public void setStartedSessionId(Long sessionId) {
        beginTransaction().put(STARTED_SESSION_ID, sessionId).commit();
    }

    public void setStartWithoutTwists(boolean startWithoutTwists) {
        beginTransaction().put(START_WITHOUT_TWISTS, startWithoutTwists).commit();
    }

    public boolean getStartWithoutTwists() {
        // Reads false unless the flag was set to true.
        return get(START_WITHOUT_TWISTS, false);
    }
}
