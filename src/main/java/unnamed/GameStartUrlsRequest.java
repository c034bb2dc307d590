/*
 * GET for the start URLs of several games. It appends one gameId parameter per id, then the
 * optional client tech and client type.
 */
package unnamed;

import java.util.List;

public class GameStartUrlsRequest extends NrgsGetRequest {
    public GameStartUrlsRequest(List<Integer> gameIds, ClientType clientTech, DeviceType clientType) {
        super("games/starturls", "v1");
        String path = getPath();
        if (gameIds != null && !gameIds.isEmpty()) {
            StringBuilder builder = new StringBuilder(path);
            for (int i = 0; i < gameIds.size(); i++){
                Integer gameId = gameIds.get(i);
                // Null ids are skipped, so [3, null, 7] yields gameId=3 and gameId=7.
                if (gameId == null) continue;
                // separatorFor receives the path built so far, so each parameter gets the
                // separator that fits its position.
                builder
                    .append(UrlSeparators.separatorFor(builder.toString()))
                    .append("gameId")
                    .append("=")
                    .append(gameId)
                ;
            }
            path = builder.toString();
        }
        if (clientTech != null) {
            path += UrlSeparators.separatorFor(path) + "clientTech=" + clientTech.toString();
        }
        if (clientType != null) {
            path += UrlSeparators.separatorFor(path) + "clientType=" + clientType.toString();
        }
        setPath(path);
    }
}
