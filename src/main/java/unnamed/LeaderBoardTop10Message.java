/*
 * Parses a list of leaderboards, each with its top ranks, into a map from board id to its entries
 * in list order. Rows that are not tables are skipped, both for boards and for rank entries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LeaderBoardTop10Message extends GenericMessage {
    public Map<Integer, List<LeaderBoardEntry>> topRanksByBoard;

    public LeaderBoardTop10Message(Hashtable table) {
        super(table);
        // Created before parsing, so the map is empty rather than null when there is no payload.
        topRanksByBoard = new HashMap();

        // The table read here is passed back to initValues once parsing is done.
        Hashtable base = getValues();

        if (payload != null) {
            Vector l = payload.getVector("__content__", (Vector) null);

            if (l != null) {
                for (Object o : l) {
                    if (!(o instanceof Hashtable)) {
                        continue;
                    }

                    ConfigReader reader = new ConfigReader((Hashtable) o);

                    int boardId = reader.getInt("LeaderBoardId", -1);
                    Vector top = reader.getVector("TopRanks", (Vector) null);

                    // Drops boards with no LeaderBoardId (read as -1), a negative id, or no
                    // TopRanks list; a repeated id replaces the earlier board.
                    if ((boardId < 0) || (top == null)) {
                        continue;
                    }

                    List<LeaderBoardEntry> entries = new ArrayList();

                    for (Object v : top) {
                        if (!(v instanceof Hashtable)) {
                            continue;
                        }

                        Hashtable st = (Hashtable) v;
                        entries.add(new LeaderBoardEntry(new ConfigReader(st)));
                    }

                    topRanksByBoard.put(Integer.valueOf(boardId), entries);
                }
            }

            initValues(base);
        }
    }

    public String toString() {
        return "TopScores";
    }
}
