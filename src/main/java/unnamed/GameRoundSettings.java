/*
 * One participant's outcome in a game round, including win and disconnect flags, team, points and
 * strength change.
 */
package unnamed;

public class GameRoundSettings
{
    public Boolean isWinner;
    public Boolean isDisconnected;
    public Integer teamIndex;
    public Double totalPoints;
    public Integer strengthChange;
    public User user;
}
