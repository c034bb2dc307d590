/*
 * Lists screen origins, several with separate in-game variants, plus Undefined.
 */
package unnamed;

public enum ScreenOrigin {
    Lobby,
    Leaderboards,
    LeaderboardsIngame,
    Challenges,
    ChallengesIngame,
    ChallengesMilestoneReached,
    ChallengesMilestoneReachedIngame,
    GamePromotion,
    Shortcut,
    Cheat,
    Undefined,
}
