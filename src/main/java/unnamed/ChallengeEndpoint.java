/*
 * Names challenge endpoints; each constant's endpoint name is its own constant name, except
 * LeaderBoard, which maps to "LeaderBoards".
 */
package unnamed;

public enum ChallengeEndpoint {
    Challenges,
    ChallengesV2,
    ChallengeTasksDetails,
    ChallengeGamesDetails,
    LeaderBoard("LeaderBoards");

    private final String endpointName;

    ChallengeEndpoint() {
        this.endpointName = this.toString();
    }

    ChallengeEndpoint(String pEndpointName) {
        this.endpointName = pEndpointName;
    }

    public String getEndpointName() {
        return endpointName;
    }
}
