/*
 * Tracks one game session from a stream of named string properties. onPropertyChanged matches each
 * name exactly and case-sensitively. Numbers go through parseDouble or parseInteger, which return
 * null for empty or malformed text, so bad values leave fields unchanged. The results land in
 * public counters, totals and bet limits that callers read directly. GAME_MODE values drive a
 * small win flag: READY clears winPending, WINS sets it, and the first gamble mode after a win
 * counts one gamble win and clears it again.
 */
package unnamed;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class GameSessionTracker {

    /**
     * matchesStateName compares against this case-insensitively; while it is null, no name
     * matches.
     */
    private String stateName;
    public int spinCount = 0;
    public int spinAutoPlayCount = 0;

    public boolean autoPlay = false;

    public double totalStake = 0;
    public double totalWin = 0;
    public int freeSpinCount = 0;
    private List<String> debugLog;

    public boolean winPending = false;

    public double winCount = 0;
    public double gambleWinCount = 0; // when we have win and winPending state and then gamble, that is considered as GambleWin

    /**
     * These start at -1.0 and keep that value until a matching property parses successfully.
     */
    public Double lastStake = -1.0;
    public Double bet = -1.0;
    public Double stakeAmount = -1.0;
    public Double minBet = -1.0;
    public Double maxBet = -1.0;
    public Double maxBetOnMaxLines = -1.0;
    public Double overrideMinBet = -1.0;
    public Double overrideMaxBet = -1.0;
    public Integer maxLines = 0;
    public Integer lines = 0;
    public GregorianCalendar lastReadyTime;
    /**
     * Whole seconds between the most recent READY and a later CLOSED.
     */
    public long lastClosedDuration;
    protected LaunchState launchState = LaunchState.LAUNCH_UNKNOWN;
    public boolean kickedFromServer = false;

    public boolean gambleEnabled = false;

    public boolean bonusActive = false;

    private final boolean debugEnabled;


    /**
     * With the flag set, every property update is also logged and kept in debugLog.
     */
    GameSessionTracker(boolean enableWrapperProperties) {
        this.debugEnabled = enableWrapperProperties;
    }

    public Double getStakeAmount() {
        return stakeAmount;
    }

    public Double getBet() {
        return bet;
    }

    public void setLaunchState(LaunchState launchState) {
        this.launchState = launchState;
    }

    public LaunchState getLaunchState() {
        return launchState;
    }

    public boolean matchesStateName(String stateName) {
        if (this.stateName != null)
            return this.stateName.equalsIgnoreCase(stateName);
        else
            return false;
    }

    public void setStateName(String newName) {
        this.stateName = newName;
    }

    /**
     * Builds a fresh map on each call. Counters and totals are autoboxed, overrideMaxBet is -1.0
     * if it was never received, and kickedFromServer is stored as a string.
     */
    public HashMap<String,Object> getStatistics() {
        HashMap<String, Object> params = new HashMap<String,Object>();
        params.put("spinCount", spinCount);
        params.put("spinAutoPlayCount", spinAutoPlayCount);
        params.put("totalStake", totalStake);
        params.put("totalWin", totalWin);
        params.put("overrideMaxBet", overrideMaxBet);
        params.put("freeSpinCount", freeSpinCount);

        params.put("kickedFromServer", toBoolString(kickedFromServer));

        return params;
    }

    /**
     * For example, "12" gives 12, while "1.5" logs an error and gives null; null or "" gives null
     * without logging.
     */
    public static Integer parseInteger(final String integer) {
        if (integer != null && !integer.isEmpty()) {
            try {
                return Integer.valueOf(integer);
            } catch (NumberFormatException e) {
                LogFacade.error("[WrapperPropertiesStateReflector] - could not parse Integer from '" + integer + "'");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * For example, "2.50" gives 2.5, while "abc" logs an error and gives null.
     */
    public static Double parseDouble(final String d) {
        if (d != null && !d.isEmpty()) {
            try {
                return Double.valueOf(d);
            } catch (NumberFormatException e) {
                LogFacade.error("[WrapperPropertiesStateReflector] - could not parse Double from '" + d + "'");
                return null;
            }
        } else {
            return null;
        }
    }

    public void onPropertyChanged(final String name, final String value) {
        if (debugEnabled) {
            // The list is created on the first update while debugging is on.
            if (debugLog == null) {
                debugLog = new Vector<>();
            }
            final String log = name + ": " + value;
            debugLog.add(log);
            Logging.log("[WP]" + log);
        }
        // name must not be null, and for GAME_MODE and AUTOPLAY value must not be null either,
        // since equals is called on both.
        if(name.equals("GAME_MODE")) {
            if(value.equals("SPINNING")) {
                spinCount++;
                // A spin counts toward spinAutoPlayCount only while the last AUTOPLAY value was
                // TRUE.
                if(autoPlay) spinAutoPlayCount++;
            } else if (value.equals("READY")) {
                lastReadyTime = new GregorianCalendar();

                winPending = false;
            } else if(value.equals("CLOSED")) {
                if(lastReadyTime != null) {
                    GregorianCalendar cal = new GregorianCalendar();
                    // Integer division truncates: READY at 10:00:00.000 and CLOSED at 10:00:05.900
                    // give 5900/1000 = 5. lastReadyTime is not cleared, so a second CLOSED
                    // measures from the same READY.
                    lastClosedDuration = (cal.getTimeInMillis() - lastReadyTime.getTimeInMillis())/1000;
                }
            }else if(value.equals("BONUS_GAME")) {
                freeSpinCount++;

            } else if(value.equals("WINS")) {
                winPending = true;
                // For example, READY, WINS, GAMBLE, GAMBLE_WIN gives winCount 1 and gambleWinCount
                // 1, because the first gamble clears winPending and the second is ignored.
                winCount += 1.0;
            } else if((value.equals("GAMBLE_WIN")
                    || value.equals("GAMBLE")||value.equals("GAMBLE_MOVEIN")||value.equals("GAMBLE_MOVEOUT")) && winPending) {
                // when we have win and winPending state and then gamble, that is considered as GambleWin
                gambleWinCount += 1.0;
                winPending = false;
            }
        } else if(name.equals("INCREASEWIN")) {
            final Double d = parseDouble(value);
            if (d != null) {
                // Values accumulate: "1.5" then "2" leave totalWin at 3.5, and an unparsable value
                // adds nothing.
                totalWin += d;
            }
        } else if(name.equals("INCREASESTAKE")) {
            final Double d = parseDouble(value);
            if (d != null) {
                totalStake += d;
            }
        } else if(name.equals("MAXLINES")) {
            final Integer i = parseInteger(value);
            if (i != null) {
                // A malformed value keeps the previous line count; the field starts at 0.
                this.maxLines = i;
            }
        } else if(name.equals("LINES")) {
            final Integer i = parseInteger(value);
            if (i != null) {
                this.lines = i;
            }
        } else if(name.equals("Gamble")) {
            // no state is kept for this property
        } else if(name.equals("KICK_REASON")) {
            // no state is kept for this property
        } else if (name.equals("MINBET")) {
            final Double d = parseDouble(value);
            if (d != null) {
                this.minBet = d;
            }
        } else if (name.equals("MAXBET")) {
            final Double d = parseDouble(value);
            if (d != null) {
                this.maxBet = d;
            }
        } else if (name.equals("MAXBET_ON_MAXLINES")) {
            final Double d = parseDouble(value);
            if (d != null) {
                this.maxBetOnMaxLines = d;
            }
        } else if(name.equals("BET")) {
            final Double d = parseDouble(value);
            if (d != null) {
                this.bet = d;
            }
        } else if(name.equals("AUTOPLAY")) {
            // Only the exact uppercase strings change the flag, so "true" leaves it as it was.
            if(value.equals("TRUE")) {
                autoPlay = true;
            } else if(value.equals("FALSE")) {
                autoPlay = false;
            }
        } else if (name.equals("!OVERRIDE_MINBET")) {
            // These names begin with "!" and are matched including that character.
            final Double d = parseDouble(value);
            if (d != null) {
                this.overrideMinBet = d;
            }
        } else if (name.equals("!OVERRIDE_MAXBET")) {
            final Double d = parseDouble(value);
            if (d != null) {
                this.overrideMaxBet = d;
            }
        }
    }

    /**
     * Gives kickedFromServer as "true" or "false" in the statistics map.
     */
    private String toBoolString(final boolean b) {
        return b ? "true" : "false";
    }
}
