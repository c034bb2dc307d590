/*
 * Parses per-player leaderboard updates. Each content row gives a board id plus optional tables
 * for the player's score and the players ahead and behind, each turned into a LeaderBoardEntry,
 * and results are keyed by board id.
 */
package unnamed;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class LeaderBoardUserUpdateMessage extends GenericMessage {
    public Map<Integer, LeaderBoardUpdate> leaderBoardUpdates;

    public LeaderBoardUserUpdateMessage(Hashtable table) {
        super(table);

        if (payload != null) {
            // The map is created only when there is a payload, so without one leaderBoardUpdates
            // stays null and toString prints null.
            leaderBoardUpdates = new HashMap();

            Vector l = payload.getVector("__content__", (Vector) null);

            if (l != null) {
                for (Object row : l) {
                    if (!(row instanceof Hashtable)) {
                        continue;
                    }

                    ConfigReader c = new ConfigReader((Hashtable) row);
                    LeaderBoardUpdate update = new LeaderBoardUpdate();

                    // A missing id reads as 0, so rows without ids all land on key 0 and the last
                    // such row wins.
                    update.leaderBoardId = c.getInteger("LeaderBoardID", Integer.valueOf(0));

                    // The same variable is reused for the three nested tables; a missing table
                    // leaves that entry null.
                    Hashtable t = c.getHashtable("MyScore", (Hashtable) null);

                    if (t != null) {
                        update.myScore = new LeaderBoardEntry(new ConfigReader(t));
                    }

                    t = c.getHashtable("PlayerAhead", (Hashtable) null);

                    if (t != null) {
                        update.playerAhead = new LeaderBoardEntry(new ConfigReader(t));
                    }

                    t = c.getHashtable("PlayerBehind", (Hashtable) null);

                    if (t != null) {
                        update.playerBehind = new LeaderBoardEntry(new ConfigReader(t));
                    }

                    leaderBoardUpdates.put(update.leaderBoardId, update);
                }
            }
        }
    }

    public String toString() {
        return "LeaderboardPlayerUpdate{" + "aheadBehind=" + (leaderBoardUpdates == null ? "null" : leaderBoardUpdates) + '}';
    }
}
