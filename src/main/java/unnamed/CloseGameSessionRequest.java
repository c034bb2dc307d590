/*
 * POST that closes an unfinished fun session for one game, on the game sessions server.
 */
package unnamed;

public class CloseGameSessionRequest extends NrgsPostRequest {
    public CloseGameSessionRequest(long gameId, String token) {
        super("gameSessions/unfinished/" + gameId + "/closeFun", "v1");
        addParam("X-nrgs-token", token);
        setServer(ApiCategory.game_sessions);
    }
}
