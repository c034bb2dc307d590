/*
 * Routes JSON command messages sent by a game script to a GameClientListener and a ScriptExecutor.
 * onMessage parses each message into a Hashtable, reads its Command entry and matches it
 * case-insensitively. Some commands also carry a script string, which is kept in a field so that
 * updateBalance or closeShop can later hand it to the executor. removeSplash schedules delayed
 * work against a CallbackQueue, and onStateLeave calls runAll on that same queue. Subclasses
 * supply getName and openChat.
 */
package unnamed;

import java.util.Hashtable;

public abstract class AbstractGameBridge {
    public final static String EM_API_FILENAME = "emtapi.js";
    public final static String GAME_INIT = "GAME_INIT";
    public final static String CLOSE_GAME = "CLOSE_GAME";
    public final static String OPEN_SHOP = "OPEN_SHOP";
    public final static String BALANCE = "executeForBalanceUpdate";
    public final static String CLOSE_SHOP = "executeForCloseShop";
    public final static String RELOAD = "FORCE_RELOAD_WEBVIEW";

    public final static String OPEN_CHAT = "OPEN_CHAT";
    public final static String CLOSE_CHAT = "executeSendAndCloseChat";
    public final static String SAVED_CHAT = "Text";

    public final static String OPEN_HELP = "OPEN_HELP";

    public final static String COMMAND = "Command";

    protected String updateBalanceScript;
    protected String closeShopScript;
    protected String closeChatScript;


    protected TaskScheduler scheduler;
    protected GameClientListener game2StateCallback;
    protected ScriptExecutor gameState2ViewCallback;

    /**
     * Passed to the scheduler with each task removeSplash schedules, and drained through runAll in
     * onStateLeave.
     */
    private final CallbackQueue _autoCleanupScopeImpl;


    public AbstractGameBridge(TaskScheduler scheduler, GameClientListener game2StateCallback, ScriptExecutor gameState2ViewCallback) {
        this.scheduler = scheduler;
        this.game2StateCallback = game2StateCallback;
        this.gameState2ViewCallback = gameState2ViewCallback;

        _autoCleanupScopeImpl = new CallbackQueue();
    }

    public abstract String getName();

    /**
     * Does nothing when no listener was given; the other methods that use game2StateCallback have
     * no such check, so they need a non-null listener.
     */
    public void closeGame() {
        // the callback is invoked on a separate thread
        if(game2StateCallback != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    game2StateCallback.onGameReady();
                }
            }).start();
        }

    }

    public void updateBalance() {
        // Holds null until a GAME_INIT message supplies its executeForBalanceUpdate entry.
        executeScript(updateBalanceScript);
    }

    public void closeShop() {
        // Set from the executeForCloseShop entry of the latest OPEN_SHOP message; stays null
        // before one arrives.
        executeScript(closeShopScript);
    }

    public void openShop() {
        game2StateCallback.restart();
    }

    private void openHelp() {
        game2StateCallback.close();
    }

    public void removeSplash() {
        // The 500 delay is passed to the scheduler as-is, tied to the cleanup queue.
        scheduler.schedule(_autoCleanupScopeImpl, new Runnable() {
            @Override
            public void run() {
                game2StateCallback.setMuted(false);
            }
        }, 500);
    }

    public void reloadGame() {
        game2StateCallback.onGameReady();
    }

    // dispatches a command message sent by the game's script
    protected void onMessage(final String message) {
        // Anything that does not parse to a Hashtable, such as a JSON array or a bare string, only
        // reaches the log at the end.
        Object parsed = JsonCodec.fromJson(message);
        if(parsed instanceof Hashtable) {
            Hashtable table = (Hashtable) parsed;
            // The cast throws ClassCastException if Command holds a non-string value.
            final String command = (String) table.get(COMMAND);
            if(command == null) {
                return;
            }
            LogFacade.info("onMessage: found command " + command + " in message " + message);

            // The comparisons ignore case, so "game_init" and "Game_Init" both take this branch.
            if (command.equalsIgnoreCase(GAME_INIT)) {
                // The balance script is stored first, then the unmute is scheduled, then the
                // listener reconnects.
                updateBalanceScript = (String) table.get(BALANCE);
                removeSplash();
                game2StateCallback.reconnect();

            } else if (command.equalsIgnoreCase(CLOSE_GAME)) {
                closeGame();

            } else if (command.equalsIgnoreCase(OPEN_SHOP)) {
                closeShopScript = (String) table.get(CLOSE_SHOP);
                openShop();

            } else if (command.equalsIgnoreCase(OPEN_CHAT)) {
                closeChatScript = (String) table.get(CLOSE_CHAT);
                // A missing Text entry reaches openChat as null.
                openChat((String) table.get(SAVED_CHAT));

            } else if (command.equalsIgnoreCase(RELOAD)) {
                reloadGame();

            } else if (command.equalsIgnoreCase(OPEN_HELP)) {
                openHelp();
            } else {
                LogFacade.info("onMessage: found unsupported command " + command);
            }
        } else {
            LogFacade.info("onMessage: failed to extract message");
        }
    }

    public abstract void openChat(String lastSavedLine);

    public void executeScript(final String script) {
        gameState2ViewCallback.executeScript(script);
    }

    public void onStateLeave() {
        _autoCleanupScopeImpl.runAll();
    }
}
