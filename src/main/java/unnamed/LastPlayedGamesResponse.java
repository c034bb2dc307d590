/*
 * Parses lastPlayedGames entries into LastPlayedGamesData holding a game id and a last start date.
 * With a valid status the list always exists. A missing key, or an entry that is not a table, sets
 * status state 2.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class LastPlayedGamesResponse extends BaseResponse {

    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new LastPlayedGamesResponse(data, headers, httpStatusCode);
        }
    };
    public Vector lastPlayedGames;

    public LastPlayedGamesResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);

            if (status.isValid()) {
                lastPlayedGames = new Vector();
                if (!isMissingIgnoreCase("lastPlayedGames")) {
                    Vector arr = getVector2("lastPlayedGames");
                    for (int i = 0; i < arr.size() && status.isValid(); i++) {
                        LastPlayedGamesData result = parseLastPlayedGame(arr.get(i));
                        if (result != null && status.isValid()) {
                            lastPlayedGames.add(result);
                        }
                    }
                } else {
                    // With the key missing, the list stays empty and the status state becomes 2.
                    status.setState(2);
                }
            }
    }

    private LastPlayedGamesData parseLastPlayedGame(Object data) {
        if (status.isValid() && data != null && data instanceof Hashtable) {
            // Repoints the shared lookup at the entry and leaves it there.
            initValues((Hashtable) data);
            // An entry without gameId returns null without touching the status, unlike a non-table
            // entry.
            if (!isMissingIgnoreCase("gameId")) {
                LastPlayedGamesData lastPlayed = new LastPlayedGamesData();
                lastPlayed.gameId = getInt2("gameId");
                lastPlayed.lastStartDate = getString2("lastStartDate", (String) null);
                return lastPlayed;
            }
        } else {
            status.setState(2);
        }
        return null;
    }
}
