/*
 * Challenge states whose constant names are lower-case words.
 */
package unnamed;

public enum ChallengeStatus {
    active, upcoming, completed;

    private ChallengeStatus() {}
}
