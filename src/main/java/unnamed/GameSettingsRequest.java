/*
 * GET of one game's settings on the social server; Locale.US keeps the id in plain ASCII digits.
 */
package unnamed;

import java.util.Locale;

public class GameSettingsRequest extends NrgsGetRequest {

    public GameSettingsRequest(int gameId, String sessionToken) {
        super(String.format(Locale.US, "games/%d/settings", gameId), null);
        addParam("X-nrgs-token", sessionToken);
        setServer(ApiCategory.social);
    }

}
