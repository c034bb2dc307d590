/*
 * Summary of one game session: the game, status, timing, bet and win totals, and the participants'
 * per-round results.
 */
package unnamed;

import java.util.List;

public class GameSessionData
{
    public String currencySign;
    public Long id;
    public NrgsGame game;
    public String status;
    public String type;
    public String reviewType;
    public String currency;
    public String startTime;
    public String endTime;
    public String reviewTarget;
    public String sessionDetailsType;
    public Integer countPlayed;
    public Double totalBet;
    public Double totalWin;
    public List<GameRoundSettings> participants;
    public String sessionDetailsTarget;
    public String result;

    @Override
    public String toString()
    {
        // Prints "unknown" for the game id when no game is attached, so toString does not fail on
        // a session without a game.
        return "GameSessionData - id: " + this.id + " / gameId: " + (this.game != null ? this.game.gameId : "unknown");
    }

}
