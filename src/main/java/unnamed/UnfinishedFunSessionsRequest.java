/*
 * GET of unfinished fun game sessions for a token, sent to the game sessions server.
 */
package unnamed;

public class UnfinishedFunSessionsRequest extends NrgsGetRequest {
    public UnfinishedFunSessionsRequest(String token) {
        super("gameSessions/unfinished/fun", "v1");
        addParam("X-nrgs-token", token);
        setServer(ApiCategory.game_sessions);
    }
}
