/*
 * Tournament states named in lower case, matching ChallengeStatus's constants.
 */
package unnamed;

public enum TournamentStatus {
    active, upcoming, completed;

    private TournamentStatus() {}
}
