package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles race specific list operations to page through a list from the perspective of a specific player.
 * Will update the list fitting to the original paging expectations by truncating and reordering the list.
 *
 */
public class RaceModel extends DataModel {
    /**
     * Used as model key to identify the races model.
     */
    private static final String MODEL_KEY = "RacesModel";
    /**
     * Use to reference list of current races which fit into the processed list of races.
     */
    private static final String RACES = "races";
    /**
     * Unlike RACES, which is registered with add, this key is registered with addPersistent.
     */
    private static final String GAINED_POINTS = "gainedPoints";

    /**
     * Create a new races model.
     *
     * @param storage to use to persist data inside.
     */
    public RaceModel(StateStorage storage) {
        super(MODEL_KEY, storage);
        add(RACES, List.class);
        addPersistent(GAINED_POINTS, Long.class);
    }

    /**
     * Set the races available for the update.
     * The previously stored list of races is replaced.
     *
     * @param races to update the races with.
     */
    public synchronized void setRaces(List<Race> races) {
        beginTransaction().put(RACES, races).commit();
    }

    /**
     * Get all of the currently available races.
     *
     * @return the races which are available at the time.
     */
    public synchronized List<Race> getRaces() {
        // Falls back to a new empty list when no races were set, so an unset model reads as having
        // no races.
        return get(RACES, new ArrayList<Race>());
    }

    /**
     * Get the active race from the races list.
     * A race is active if the race start is before the current date and race end is after the current date.
     *
     * @return the race which is active and may be displayed.
     */
    public synchronized Race getActiveRace(Race.RaceType raceType) {
        return findActiveRace(raceType, System.currentTimeMillis());
    }

    /**
     * Takes the time as a parameter so the active check can run for any moment. A null type
     * matches nothing and returns null; it does not fall back to all types. If several races of
     * the type are active, the first in stored order wins.
     */
    Race findActiveRace(Race.RaceType raceType, final long nowDate) {
        if (raceType == null) {
            return null;
        }
        return Streams.fromCollection(getRaces())
                .filter(ofType(raceType))
                .filter(activeAt(nowDate))
                .first();
    }

    /**
     * Get all race which are active.
     *
     * Gets the active races based on the current time.
     *
     * @return list of races which have passed their start time and not passed their end time.
     */
    public synchronized List<Race> getActiveRaces() {
        return findActiveRaces(System.currentTimeMillis());
    }

    /**
     * Keeps races active at nowDate, then applies distinctBy on raceType so that races sharing a
     * type collapse into one entry per type.
     */
    List<Race> findActiveRaces(final long nowDate) {
        return Streams.fromCollection(getRaces())
                .filter(activeAt(nowDate))
                .distinctBy(new Function<Race.RaceType, Race>() {
                    @Override
                    public Race.RaceType apply(Race race) {
                        return race.raceType;
                    }
                })
                .toList();
    }

    /**
     * Get a race from the current races with the provided id.
     *
     * @param raceId used to get a race.
     * @return the race if the race exists, otherwise null.
     */
    public synchronized Race getRaceById(final int raceId) {
        return CollectionUtils.findFirst(getRaces(), new Function<Boolean, Race>() {
            @Override
            public Boolean apply(Race input) {
                // Compares ids only, so the first race in stored order with a matching id is
                // returned.
                return input.raceId == raceId;
            }
        });
    }

    /**
     * Get a list of races from a list of race ids.
     *
     * @param raceIds should define the ids of the races to get.
     * @return list of races which map to the ids.
     */
    public synchronized List<Race> getRacesById(List<Integer> raceIds) {
        // Duplicate ids are dropped before lookup and ids with no stored race are filtered out, so
        // the result can be shorter than raceIds. getRaceById re-enters this monitor, which Java
        // allows.
        return Streams.fromCollection(raceIds).distinct()
                .map(new Function<Race, Integer>() {
                    @Override
                    public Race apply(Integer raceId) {
                        return getRaceById(raceId);
                    }
                })
                .withoutNulls()
                .toList();
    }

    /**
     * Get the upcoming races which are to be upcoming after the current date.
     *
     * @param filterType is used to determine whether to filter the list to that specific type.
     * @param count to limit the number of races returned.
     *
     * @return list of upcoming races.
     */
    public synchronized List<Race> getUpcomingRaces(Race.RaceType filterType, int count) {
        return findUpcomingRaces(filterType, count, System.currentTimeMillis());
    }

    /**
     * Allows child classes to change the current date when getting the upcoming race.
     *
     */
    protected List<Race> findUpcomingRaces(Race.RaceType filterType, int count, final long nowDate) {
        // ofType(null) returns null, and filterIf is given false in exactly that case, so a null
        // type means every type. startsAfter is strict, so a race starting exactly at nowDate is
        // not upcoming. Sorting by startTime ascending and then limiting keeps the soonest races.
        return Streams.fromCollection(getRaces())
                .filterIf(filterType != null, ofType(filterType))
                .filter(startsAfter(nowDate))
                .sortBy(new Function<Comparable, Race>() {
                    @Override
                    public Comparable apply(Race race) {
                        return race.startTime;
                    }
                })
                .take(count)
                .toList();
    }

    /**
     * Used to get a list of ended races.
     *
     * Gets a list of the most recently ended races of the provided type.
     * Only races with valid rankEntries will be provided.
     * The list will be ordered from the most recent race first to the oldest race last
     * where recency is the end date of the race.
     *
     * @param filterType used to filter the list
     * @param count limits the number of elements returned in the list
     *
     * @return list of races which have ended with rank entries
     */
    public synchronized List<Race> getEndedRaces(Race.RaceType filterType, int count) {
        return findEndedRaces(filterType, count, System.currentTimeMillis());
    }

    /**
     * Provides all ended races in a list sorted from most recent to least recent. There is no limit to the races.
     *
     * @see RaceModel#getEndedRaces(Race.RaceType, int)
     *
     * @return list of all the ended races returned.
     */
    public synchronized List<Race> getAllEndedRaces() {
        // Integer.MAX_VALUE stands for no limit, and a null type stands for every type.
        return findEndedRaces(null, Integer.MAX_VALUE, System.currentTimeMillis());
    }

    /**
     * Allows child classes to override the current date to get the ended races.
     *
     */
    protected List<Race> findEndedRaces(Race.RaceType filterType, int count, final long nowDate) {
        // Races are sorted by endTime ascending, and races without rank entries are removed before
        // takeLast, so empty races never use up the count. takeLast followed by reverse gives
        // newest first: end times 10, 20, 30 with count 2 give 30, 20. endsBefore is strict, so a
        // race ending exactly at nowDate still counts as active.
        return Streams.fromCollection(getRaces())
                .filterIf(filterType != null, ofType(filterType))
                .filter(endsBefore(nowDate))
                .sortBy(new Function<Comparable, Race>() {
                    @Override
                    public Comparable apply(Race race) {
                        return race.endTime;
                    }
                })
                .filter(new Condition<Race>() {
                    @Override
                    public boolean test(Race race) {
                        return !ListUtils.isEmpty(race.rankEntries);
                    }
                })
                .takeLast(count)
                .reverse()
                .toList();
    }

    /**
     * Determine whether a race is available for display based on the provided app config.
     *
     * @param raceType to check whether it is available.
     * @param appConfig to determine if races are available.
     * @return true if the race type is available.
     */
    public boolean isRaceAvailable(Race.RaceType raceType, AppConfig appConfig) {
        if(raceType == Race.RaceType.Daily) {
            return appConfig.isRaceDailyVisible();
        } else if(raceType == Race.RaceType.Flash) {
            return appConfig.isRaceFlashVisible();
        } else if(raceType == Race.RaceType.Weekly) {
            return appConfig.isRaceWeeklyVisible();
        } else if(raceType == Race.RaceType.Special) {
            return appConfig.isRaceSpecialVisible();
        } else {
            // Any other type, including null, is treated as unavailable.
            return false;
        }
    }

    /**
     * Handle the shortening of a list of elements by removing the elements between and including
     * the playerId in the list and the count of players which can be displayed.
     * The podium rows of the list include the new player position; race.podium is not changed.
     *
     * @param raceId to identify which race to filter the entries for
     * @param count of entries to return e.g. 20 means that the list should be 20 long
     * @param playerIdText is the id of the player which is used to get the list entries
     * @param nickname is the nickname to present for the player
     * @param withPodium is true when the list should include the neighbouring records when the player is the first in the list.
     * @return the updated list for the paging list.
     */
    public synchronized List<Race.RankEntry> getRaceEntries(int raceId, int count, String playerIdText, String nickname, boolean withPodium) {
        // A non-numeric id makes Integer.valueOf throw NumberFormatException. A null id becomes
        // -1, which is then compared against entry player ids.
        int playerId = playerIdText != null ? Integer.valueOf(playerIdText) : -1;

        Race race = getRaceById(raceId);
        if (race == null) {
            // An unknown race id yields a new empty list.
            return new ArrayList<>();
        }

        return buildEntries(count, nickname, playerId, race.rankEntries, race.podium, withPodium);
    }

    /**
     * An entry with a null nickname passes only when allowGuestEntries is true. The player's own
     * slot allows such entries; the neighbour slots do not.
     */
    static boolean isValidEntry(Race.RankEntry entry, boolean allowGuestEntries) {
        return entry != null && (allowGuestEntries || entry.nickname != null);
    }

    /**
     * Builds a full entry list without filtering out the player and incorporates the player position into the podium
     * if the player is shown within the list.
     *
     * @param entryCount is the number of entries to be shown in the final list.
     * @param nickname is the nickname to present for the player
     * @param playerId is the id of the player to filter on
     *
     * @param entries is the list of entries to create the list from
     * @param podium is the optional podium information which may be provided (e.g. 1st position to 3rd position entries which are currently
     *               not being shown in the list but are to be shown to the user)
     *
     * @param includePositionNeighbours is true when the neighbours around the player position should be shown if they are not shown already
     *                                  in the list
     *
     *
     * @return list of the filtered results
     */
    List<Race.RankEntry> buildEntries(int entryCount, String nickname, final int playerId, List<Race.RankEntry> entries, Race.Podium podium, boolean includePositionNeighbours) {
        // Run though to determine the visible elements in the list.
        // Should update the list when the next element in the list is beyond the visible list limit (one lookahead).
        int presentedElements = Math.min(entryCount, entries != null ? entries.size() : 0);

        // Allow a place holder for the user when they are not going to be shown in the list.
        boolean hasUserInList = CollectionUtils.anyMatch(entries, new Function<Boolean, Race.RankEntry>() {
            @Override
            public Boolean apply(Race.RankEntry rankEntry) {
                return rankEntry.playerId == playerId;
            }
        });

        // Ends as the last index holding playerId, or 0 when the player is absent, which is why
        // hasUserInList is checked alongside it.
        int playerPosition = 0;
        if (entries != null) {
            for (int index = 0; index < entries.size(); index++) {
                if (entries.get(index).playerId == playerId) {
                    playerPosition = index;
                }
            }
        }

        // True only when the player is in entries at an index past the top slice that gets copied,
        // so the player would not otherwise appear.
        boolean isPlayerVisibleInList = hasUserInList &&
                playerPosition >= presentedElements &&
                playerPosition < entries.size();

        // Determine when it is allowed to inject the player entry into the podium.
        boolean isPlayerInPodiumWithoutList = podium != null && podium.first != null &&
                podium.first.playerId == playerId;

        // When the user is in the list or is not already in the podium then rebuild the podium.
        if (hasUserInList || !isPlayerInPodiumWithoutList) {
            // The user is present with additional neighbouring players
            if (isPlayerVisibleInList) {
                // playerIndex is the row above the player and nextPlayerIndex the row below; they
                // fill podium.second and podium.third.
                int playerIndex = playerPosition - 1;
                int nextPlayerIndex = playerPosition + 1;

                // Update the player entry into the podium when the next position does exist
                // otherwise set the podium to null because the positions are going to be shown in the list.
                // The podium is filled on a copy, so race.podium stays as given. Slots whose entry
                // is missing or invalid keep the given podium's entry.
                Race.Podium given = podium != null ? podium : new Race.Podium();
                podium = new Race.Podium();
                podium.first = given.first;
                podium.second = given.second;
                podium.third = given.third;

                if (includePositionNeighbours && playerIndex < entries.size() && isValidEntry(entries.get(playerIndex), false)) {
                    podium.second = entries.get(playerIndex);
                }

                if (playerPosition < entries.size() && isValidEntry(entries.get(playerPosition), true)) {
                    podium.first = entries.get(playerPosition);
                }

                if (includePositionNeighbours && nextPlayerIndex < entries.size() && isValidEntry(entries.get(nextPlayerIndex), false)) {
                    podium.third = entries.get(nextPlayerIndex);
                }
            } else {
                // When the player is inside the top slice, or is not listed and not already
                // podium.first, no podium is shown. A podium whose first entry is the player, for
                // a player absent from entries, is kept as given.
                podium = null;
            }
        }

        List<Race.RankEntry> finalEntries = new ArrayList<>();

        // Determine the number of entries in the podium.
        int numberOfPodiumPositions = 0;
        if (podium != null) {
            // Counts the slots that will be emitted. Neighbour slots count only when
            // includePositionNeighbours is set and the entry has a nickname.
            numberOfPodiumPositions = (isValidEntry(podium.first, true) ? 1 : 0) +
                    (includePositionNeighbours && isValidEntry(podium.second, false) ? 1 : 0) +
                    (includePositionNeighbours && isValidEntry(podium.third, false) ? 1 : 0);
        }

        // When there are any number of entries in the podium then determine the rank position of the player.
        int playerRank = 0;
        // playerRank becomes the rank of the topmost podium row: second when neighbours are shown,
        // otherwise first.
        if (numberOfPodiumPositions > 0) {
            if (podium.second != null && includePositionNeighbours) {
                playerRank = podium.second.rank;
            } else if (podium.first == null) {
                playerRank = 0;
            } else {
                playerRank = podium.first.rank;
            }
        }

        // When the number of spaces in the list is greater than or one less than the player position
        // then display the player and their neighbours (provided they are in the configuration).
        int podiumElements = 0;
        boolean isUserInPodium = false;
        // The podium is appended only when playerRank exceeds the list slots left for it plus one.
        // Example: entryCount 20 and podium ranks 30, 31, 32 give 3 positions and playerRank 30;
        // since 20 - 3 + 1 = 18 < 30, the result is 17 list entries plus 3 podium rows, 20 in
        // total.
        if (presentedElements - numberOfPodiumPositions + 1 < playerRank) {
            isUserInPodium = true;
            podiumElements = numberOfPodiumPositions;
        } else {
            podiumElements = 0;
            isUserInPodium = false;
        }

        // Copy the elements from the list into the present elements in the list.
        int selectedCount = Math.min(entries != null ? entries.size() : 0, presentedElements - podiumElements);
        // The list part is shortened by the podium size, so the total stays at presentedElements.
        for (int entryIndex = 0; entryIndex < selectedCount; entryIndex++) {
            finalEntries.add(copyEntry(entries.get(entryIndex), playerId, nickname, false));
        }

        // Populate the podium when the user is visible in the podium.
        if (isUserInPodium && podium != null) {
            boolean populated = false;

            if (includePositionNeighbours && isValidEntry(podium.second, false)) {
                // Neighbours are copied with -1 as the player id, so they get isSelf only if an
                // entry carries id -1. The first podium row that follows a list entry is
                // highlighted.
                finalEntries.add(copyEntry(podium.second, -1, null, finalEntries.size() > 0));
                populated = true;
            }

            if (isValidEntry(podium.first, true)) {
                // The player row is highlighted only when no upper neighbour was added and list
                // entries precede it. The lower neighbour is never highlighted.
                finalEntries.add(copyEntry(podium.first, playerId, nickname, populated || finalEntries.size() <= 0 ? false : true));
            }

            if (includePositionNeighbours && isValidEntry(podium.third, false)) {
                finalEntries.add(copyEntry(podium.third, -1, null, false));
            }
        }

        return finalEntries;
    }

    /**
     * Works on a new RankEntry built from entry, so display fields are set on the copy, not on the
     * input. For the matching player, the shown nickname falls back to the entry's own nickname
     * and then to "-". A null entry gives null.
     */
    private Race.RankEntry copyEntry(Race.RankEntry entry, int filterPlayerId, String nickname, boolean highlighted) {
        if (entry != null) {
            Race.RankEntry finalEntry = new Race.RankEntry(entry);

            if (finalEntry.playerId == filterPlayerId) {
                if (nickname == null){
                    if (finalEntry.nickname != null){
                        nickname = finalEntry.nickname;
                    } else {
                        nickname = "-";
                    }
                }

                finalEntry.displayNickname = nickname;
                finalEntry.isSelf = true;
            } else {
                finalEntry.displayNickname = finalEntry.nickname;
            }

            finalEntry.highlighted = highlighted;
            return finalEntry;
        }
        return null;
    }


    /**
     * Strict comparison: a race starting exactly at date does not count as starting after it.
     */
    static Condition<Race> startsAfter(final long date) {
        return new Condition<Race>() {
            @Override
            public boolean test(Race race) {
                return race != null && race.startTime > date;
            }
        };
    }

    /**
     * Strict comparison: a race ending exactly at date has not ended yet.
     */
    static Condition<Race> endsBefore(final long date) {
        return new Condition<Race>() {
            @Override
            public boolean test(Race race) {
                return race != null && race.endTime < date;
            }
        };
    }

    /**
     * Inclusive at both ends, so the start and end instants count as active. Null races never
     * match.
     */
    static Condition<Race> activeAt(final long date) {
        return new Condition<Race>() {
            @Override
            public boolean test(Race race) {
                return race != null && race.startTime <= date && race.endTime >= date;
            }
        };
    }

    /**
     * Returns null for a null type, so callers must not apply the result unguarded.
     */
    static Condition<Race> ofType(final Race.RaceType filterType) {
        if (filterType == null) {
            return null;
        }

        return new Condition<Race>() {
            @Override
            public boolean test(Race race) {
                return race != null && filterType.equals(race.raceType);
            }
        };
    }

    /**
     * Gets the race types which are available based on the app config provided.
     *
     * @param appConfig to determine which race types to include.
     * @return list of available race types.
     */
    public List<Race.RaceType> getAvailableRaceTypes(final AppConfig appConfig) {
        // The result follows the declaration order of Race.RaceType.
        return Streams.fromArray(Race.RaceType.values())
                .filter(new Condition<Race.RaceType>() {
                    @Override
                    public boolean test(Race.RaceType raceType) {
                        return RaceModel.this.isRaceAvailable(raceType, appConfig);
                    }
                })
                .toList();
    }

    /**
     * Retrieve the total number of points earned during the user session.
     */
    public long getGainedPoints() {
        return get(GAINED_POINTS, 0L);
    }

    /**
     * Accumulate the points earned during the user session.
     */
    public void addGainedPoints(int amount) {
        // The int amount is widened to long before adding; negative amounts lower the total.
        long currentPoints = getGainedPoints();
        beginTransaction().put(GAINED_POINTS, currentPoints + amount).commit();
    }

    public void resetGainedPoints() {
        beginTransaction().put(GAINED_POINTS, 0L).commit();
    }
}
