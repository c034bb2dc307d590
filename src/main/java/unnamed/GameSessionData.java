package unnamed;

import java.util.List;

/**
 * Times are kept as raw strings and nothing is parsed here.
 */
public class GameSessionData
{
    public String sessionId;
    public Long sessionNumber;
    public NrgsGame game;
    public String status;
    public String type;
    public String mode;
    public String currency;
    public String startTime;
    public String endTime;
    public String roomName;
    public String tableName;
    public Integer playerCount;
    public Double totalBet;
    public Double totalWin;
    public List<GameRoundSettings> rounds;
    public String lastUpdate;
    public String locale;

    @Override
    public String toString()
    {
        // Falls back to "unknown" when game is null.
        return "GameSessionData - id: " + this.sessionNumber + " / gameId: " + (this.game != null ? this.game.gameId : "unknown");
    }

}
