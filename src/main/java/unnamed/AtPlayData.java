/*
 * Turns the raw at-play response table into a user id plus one parsed result per challenge
 * endpoint. A static table pairs endpoints with response factories. The constructor walks every
 * endpoint, looks up its raw value by endpoint name, turns that value into a Hashtable and hands
 * it to the endpoint's factory.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AtPlayData {
    /**
     * The constructor skips any endpoint with no entry here, so an endpoint is parsed only once it
     * is paired with a factory in this table.
     */
    private static final Hashtable<ChallengeEndpoint, ResponseFactory> handlersByType = new Hashtable<ChallengeEndpoint, ResponseFactory>() {{
        //@formatter:off
        put(ChallengeEndpoint.Challenges, ChallengesResponse.FACTORY);
        put(ChallengeEndpoint.ChallengesV2, ChallengeListResponse.FACTORY);
        put(ChallengeEndpoint.ChallengeTasksDetails, GroupsResponse.FACTORY);
        put(ChallengeEndpoint.ChallengeGamesDetails, TasksResponse.FACTORY);
        put(ChallengeEndpoint.LeaderBoard, LeaderBoardsResponse.LEADERBOARD_FACTORY);
        //@formatter:on
    }};
    public Integer userId;
    public Hashtable<ChallengeEndpoint, ResponseStatus> dataByType;

    public AtPlayData(Hashtable table) {
        ConfigReader config = new ConfigReader(table);

        // Stays null when the table has no userId key.
        userId = config.getInteger("userId", (Integer) null);
        dataByType = new Hashtable();

        for (ChallengeEndpoint t : ChallengeEndpoint.values()) {
            ResponseFactory f = handlersByType.get(t);
            String key = t.getEndpointName();

            // Skips endpoints that have no factory, and every endpoint when there is no table at
            // all.
            if (f == null || table == null) { continue; }

            Object map = table.get(key);

            if (map == null) { continue; }

            // lists are wrapped under the content key so every handler receives a table
            Hashtable source;
            // A map is copied into a new Hashtable before parsing; a value that is neither a map
            // nor a list, such as a string, leaves the endpoint without an entry.
            if (map instanceof Map) {
                source = new Hashtable((Map) map);
            } else if (map instanceof List) {
                source = new Hashtable();
                source.put("__content__", new Vector((List) map));
            } else { source = null; }

            if (source == null) { continue; }
            Hashtable headers = new Hashtable();

            // Every factory gets an empty header table and status 200, as if the data had arrived
            // in a successful reply of its own.
            ResponseStatus s = f.create(source, headers, 200);
            dataByType.put(t, s);
        }
    }
}
