/*
 * Turns game commands into JavaScript calls on the client bridge object and hands them to a
 * ScriptExecutor. Until the subclass reports itself initialized, setProperty stores commands
 * instead, keeping only the latest value per key and no order. applyPreCachedProperties replays
 * them once initialization is done. Most public commands are thin setProperty calls with fixed
 * keys.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Locale;

public abstract class GameBridge {

    public static final String GAME_CLIENT_BRIDGE_INTERFACE = "clientBridge";
    public static final String GAME_HOST_BRIDGE_INTERFACE = "stateBridge";
    public static final String JS_BRIDGE_METHOD = "setProperty";
    protected ScriptExecutor _gameState2ViewCallback;
    protected int _minBet;
    private Hashtable<String, String> _preCachedMessages;

    protected GameBridge(ScriptExecutor gameState2ViewCallback) {
        this._gameState2ViewCallback = gameState2ViewCallback;
        _preCachedMessages = new Hashtable<String, String>();
    }

    protected void execGameClient(String methodName, String key, String value) {
        // The log line joins key and value with " : " only when both are non-empty, e.g. key SOUND
        // and value TRUE give SOUND : TRUE.
        LogFacade.info(String.format(Locale.US, "[GCC - setProperty] %s%s%s",(key != null && !key.isEmpty()) ? key : ""
        , (key != null && !key.isEmpty() && value != null && !value.isEmpty()) ? " : " : ""
        , (value != null && !value.isEmpty()) ? value : ""));

        // For example setBet(3) produces clientBridge.setProperty("BET","3,SILENT").
        String executeString = String.format("%s.%s(\"%s\",\"%s\")", GAME_CLIENT_BRIDGE_INTERFACE, methodName, key, value);
        _gameState2ViewCallback.executeScript(executeString);
    }

    public void overrideMinBet(int minBet) {
    }

    public void setProperty(String command, String value) {
        if (isInitialized()) {
            execGameClient(JS_BRIDGE_METHOD, command, value);
        } else {
            _preCachedMessages.put(command, value);
        }
    }

    /**
     * Bypasses the initialization check and the cache: the command is posted to the page with
     * postMessage after the given delay, e.g. refreshUser waits 1200 ms.
     */
    public void setPropertyDelayed(String command, int delayInMilliSeconds) {
        String executeString = String.format("setTimeout(() => " +
                "postMessage('%s','*'),%d);", command, delayInMilliSeconds);
        Logging.log("Script: " + executeString);
        _gameState2ViewCallback.executeScript(executeString);
    }

    protected abstract boolean isInitialized();

    /**
     * Does nothing until initialized. After that each setProperty call goes straight to
     * execGameClient, so the table is not changed while it is iterated, and it is cleared
     * afterwards.
     */
    protected void applyPreCachedProperties() {
        if (isInitialized()) {
            for (String key : _preCachedMessages.keySet()) {
                this.setProperty(key, _preCachedMessages.get(key));
            }
            _preCachedMessages.clear();
        }
    }

    public void stopAutoplay() {
        setProperty("AUTOPLAYOFF", "");
    }

    public void collect() {
        setProperty("COLLECT", "");
    }

    public void spin() {
        setProperty("START_SPIN", "");
    }

    public void startAutoplay() {
        setProperty("AUTOPLAYTOGGLE", "");
    }

    /**
     * Only stores the value; nothing is sent to the client.
     */
    public void setMinBet(int minBet) {
        _minBet = minBet;
    }

    public void setBetToMaxBet() {
        setProperty("MAXBET", "");
    }

    public void setBet(int betIndex) {
        setProperty("BET", String.valueOf(betIndex) + ",SILENT");
    }

    public void overrideMaxBet(int newMaxBet) {
        setProperty("OVERRIDE_MAXBET", String.valueOf(newMaxBet));
    }

    public void setPlatform(String platformName) {
        setProperty("platform", platformName);
    }

    public void refreshUser() {
        setPropertyDelayed("!INPUTPATTERN:REFRESHUSER", 1200);
    }

    public void reconnect() {
        setProperty("BUTTON_CLICK", "RECONNECT");
    }

    public void setInputPattern(String pattern) {
        setProperty("INPUTPATTERN", pattern);
    }

    public void leaveGame() {
        setProperty("LEAVE_GAME", "");
    }

    public void enableSound(boolean useSound) {
        setProperty("SOUND", useSound ? "TRUE" : "FALSE");
    }

    public void enableMusic(boolean useSound) {
        setProperty("MUSIC", useSound ? "TRUE" : "FALSE");
    }

    public abstract GameAnalytics getGameAnalytics();
}
