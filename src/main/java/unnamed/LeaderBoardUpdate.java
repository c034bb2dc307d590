/*
 * Pairs a leaderboard id with the player's own row and the rows just ahead and behind; any of the
 * rows may be null.
 */
package unnamed;

public class LeaderBoardUpdate {
    public Integer leaderBoardId;
    public LeaderBoardEntry myScore;
    public LeaderBoardEntry playerAhead;
    public LeaderBoardEntry playerBehind;

    public String toString() {
        return "LeaderBoardUpdate{" + "leaderboardId=" + leaderBoardId + ", myScore=" + myScore + ", playerAhead=" + playerAhead + ", playerBehind=" + playerBehind + '}';
    }
}
