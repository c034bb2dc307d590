/*
 * Tests RaceModel's list queries and LeaderboardManager's handling of a race-started socket
 * message. Races are built from RaceDetails: race adds one top score only when ranked, and
 * rankedRace gives race 9 with players 1 to 6 ranked in order and player 4 as the own score.
 * NO_STORAGE lets RaceModel run without saving or loading anything. The "now" time is passed in,
 * so the time filters can be traced with small numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/** Races: socket messages reach the leaderboard manager's listeners, and the race model's list rules. */
public class RacesTest {
    /**
     * A StateStorage whose save and load do nothing; every RaceModel here uses it.
     */
    private static final StateStorage NO_STORAGE = new StateStorage() {
        public void save(DataModel model) { }
        public void load(DataModel model) { }
    };

    private static Race race(int id, String type, long start, long end, boolean ranked) {
        RaceDetails details = new RaceDetails();
        details.raceId = id;
        details.leaderBoardTypeCode = type;
        // Only a ranked race gets a top-score entry; findEndedRaces skips races without one.
        if (ranked) {
            Hashtable<String, Object> entry = new Hashtable<>();
            entry.put("PlayerId", 7);
            entry.put("Score", 120L);
            details.topScores = Collections.singletonList(new LeaderBoardEntry(new ConfigReader(entry)));
        }
        return new Race(details, start, end);
    }

    private static LeaderBoardEntry entry(int player) {
        Hashtable<String, Object> entry = new Hashtable<>();
        entry.put("PlayerId", player);
        // Rank equals the player number, so the ranks read back also say which players were
        // returned.
        entry.put("Rank", player);
        entry.put("MaskedNickname", "n" + player);
        return new LeaderBoardEntry(new ConfigReader(entry));
    }

    private static RaceModel rankedRace() {
        RaceDetails details = new RaceDetails();
        details.raceId = 9;
        details.leaderBoardTypeCode = "Daily";
        details.topScores = new ArrayList<>();
        for (int player = 1; player <= 6; player++) {
            details.topScores.add(entry(player));
        }
        details.myScore = entry(4);
        RaceModel races = new RaceModel(NO_STORAGE);
        // The race runs from 0 to Long.MAX_VALUE, so it counts as running at any time.
        races.setRaces(Collections.singletonList(new Race(details, 0, Long.MAX_VALUE)));
        return races;
    }

    private static List<Integer> ranks(List<Race.RankEntry> rows) {
        List<Integer> ranks = new ArrayList<>();
        for (Race.RankEntry row : rows) {
            ranks.add(row.rank);
        }
        return ranks;
    }

    private static Hashtable<String, Object> socketMessage(Object content) {
        Hashtable<String, Object> table = new Hashtable<>();
        table.put("message", content);
        return table;
    }

    @Test
    public void startedRaceMessageReachesTheListeners() {
        RaceModel races = new RaceModel(NO_STORAGE);
        races.setRaces(Arrays.asList(race(7, "Daily", 0, Long.MAX_VALUE, false), race(8, "Weekly", 0, Long.MAX_VALUE, false)));
        LeaderboardManager manager = new LeaderboardManager(null, null, null, null, races, null, null, null, null, null);
        final List<Object> events = new ArrayList<>();
        manager.getEventPublisher().subscribe(new ValueObserver<Object>() {
            public void onChanged(Object event) { events.add(event); }
        });

        // The race id arrives as the double 7.0 inside the message table, and the manager must
        // still match it to race 7.
        manager.handleUpdate(new LeaderBoardStartedMessage(socketMessage(7.0)));

        // Two events in order: a RacesUpdateEvent holding only the started race 7 and not race 8,
        // then a RacesChangedEvent.
        assertEquals(2, events.size());
        LeaderboardManager.RacesUpdateEvent update = (LeaderboardManager.RacesUpdateEvent) events.get(0);
        assertEquals(1, update.races.size());
        assertEquals(7, update.races.get(0).raceId);
        assertTrue(events.get(1) instanceof LeaderboardManager.RacesChangedEvent);
    }

    @Test
    public void podiumRowsShowOnlyTheAskedPlayersNeighbours() {
        RaceModel races = rankedRace();

        // With 2 and player "4", the rows are ranks 3, 4 and 5: the player with one neighbour on
        // each side, not all six rows.
        assertEquals(Arrays.asList(3, 4, 5), ranks(races.getRaceEntries(9, 2, "4", null, true)));
        // Player 6 is last, so no row follows it.
        assertEquals(Arrays.asList(5, 6), ranks(races.getRaceEntries(9, 2, "6", null, true)));
    }

    @Test
    public void rankRowsInAListSourceComeBackAsRankEntries() {
        // As the rank list builds its source from getRaceEntries.
        Race.RankEntry[] rows = ArrayDataSource.fromCollection(rankedRace().getRaceEntries(9, 6, "4", null, true)).toArray();
        assertEquals(6, rows.length);
        assertEquals(4, rows[3].playerId);
    }

    @Test
    public void endedRacesComeNewestFirstAndOnlyWithRanks() {
        RaceModel races = new RaceModel(NO_STORAGE);
        races.setRaces(Arrays.asList(
                race(1, "Daily", 0, 10, true),
                race(2, "Daily", 0, 30, true),
                race(3, "Daily", 0, 20, false),
                race(4, "Daily", 0, 25, true),
                race(5, "Daily", 0, 100, true)));

        // Race 5 ends after "now" (50), race 3 has no ranks; the count keeps the two newest.
        List<Race> ended = races.findEndedRaces(null, 2, 50);

        assertEquals(2, ended.size());
        assertEquals(2, ended.get(0).raceId);
        assertEquals(4, ended.get(1).raceId);
    }

    @Test
    public void upcomingRacesAreTheSoonestOfTheirType() {
        RaceModel races = new RaceModel(NO_STORAGE);
        races.setRaces(Arrays.asList(
                race(1, "Daily", 300, 400, false),
                race(2, "Weekly", 200, 400, false),
                race(3, "Daily", 100, 400, false),
                race(4, "Daily", 50, 400, false)));

        // Race 4 has started at "now" (60); only Daily races count.
        List<Race> upcoming = races.findUpcomingRaces(Race.RaceType.Daily, 5, 60);

        assertEquals(2, upcoming.size());
        assertEquals(3, upcoming.get(0).raceId);
        assertEquals(1, upcoming.get(1).raceId);
    }
}
