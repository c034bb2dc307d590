/*
 * Callbacks for the host screen around a game client: balance, volume and mute, messages and
 * errors, fullscreen, kicks, restart, close and reconnection.
 */
package unnamed;

public interface GameClientListener {

    /**
     * Kick message texts; the general one ends with a space so a reason can be appended.
     */
    final String KICK_REASON_GENERAL ="Kicked from server, reason: ";
    final String KICK_REASON_TOO_LITTLE_MONEY ="Kicked: Not enough money";


    void setVolume(float savedVolume);

    void setBalance(long balance);

    void showMessage(String resourceId);

    void showError(String resourceId, String error);

    void setFullscreen(boolean fullscreen);

    void showKickDialog(String reason);

    void setMuted(boolean mute);

    boolean isMuted();

    void onGameReady();

    void onKicked(String reason);

    void restart();

    void close();

    boolean isConnected();

    void reconnect();

}
