/*
 * Parses a games array into NrgsGame entries, each built from a table with an id and an optional
 * url. games stays null unless at least one entry parses, so an empty list, or one where no entry
 * parses, leaves it null.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class GameListResponse extends ErrorResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int httpStatusCode) {
            return new GameListResponse(data, headers, httpStatusCode);
        }
    };
    public Vector<NrgsGame> games;

    private GameListResponse(Hashtable data, Hashtable headers, int httpStatusCode) {
        super(data, headers, httpStatusCode);
        if (status.isValid() && !isMissingIgnoreCase("games")) {
            Vector arr = getVector2("games", (Vector) null);
        if (arr != null) {
            for (Object entry : arr) {
                NrgsGame result = parseGame(entry);
                if (result != null && status.isValid()) {
                    // The vector is created on the first parsed game.
                    if (this.games == null) {
                        this.games = new Vector<NrgsGame>();
                    }
                    this.games.add(result);
                }
            }
        }
    }
    }

    /**
     * Points the lookup at the entry for reading, then restores the previous table, so the
     * constructor still sees the top level. Non-table entries and entries without an id give null.
     */
    private NrgsGame parseGame(Object data) {
        NrgsGame game = null;
        if (status.isValid() && data instanceof Hashtable) {
            Hashtable old = getValues();
            initValues((Hashtable) data);
            if (!isMissingIgnoreCase("id")) {
                game = new NrgsGame();
                game.gameId = getInt2("id");
                game.url = getString2("url", (String) null);
            }
            initValues(old);
        }
        return game;
    }
}
