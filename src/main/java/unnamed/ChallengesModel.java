/*
 * Stores the list of challenges and a persistent count of completed milestones. Reads and writes
 * of the list lock on the model, lookups scan the stored list in order, and removal edits that
 * list in place before storing it again. The count is read with a default of 0, and each increment
 * is a read followed by a put.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public class ChallengesModel extends DataModel {

    private static final String MODEL_KEY = "ChallengesModel";
    private static final String CHALLENGES_LIST = "challengesList";
    private static final String COMPLETED_MILESTONE_COUNT = "completedMilestoneCount";

    public ChallengesModel(StateStorage store) {
        super(MODEL_KEY, store);
        add(CHALLENGES_LIST, List.class);
        addPersistent(COMPLETED_MILESTONE_COUNT, Integer.class);
    }

    public synchronized void setChallengesList(List<Challenge> challengesList) {
        beginTransaction().put(CHALLENGES_LIST, challengesList).commit();
    }

    public synchronized List<Challenge> getChallengesList() {
        return get(CHALLENGES_LIST, null);
    }

    /**
     * @return the challenge active at the current time, or null if no such challenge exists
     */
    public Challenge getActiveChallenge() {
        synchronized (this) {
            List<Challenge> candidates = getChallengesList();
            if (candidates != null) {
                long utcNow = System.currentTimeMillis();

                for (Challenge candidate : candidates) {
                    // Start is inclusive and end exclusive: with start 1000 and end 2000, a time
                    // of 1000 matches and 2000 does not. The first match in list order wins.
                    if (utcNow >= candidate.startTime && utcNow < candidate.endTime) {
                        return candidate;
                    }
                }
            }

            return null;
        }
    }

    /**
     * @return the challenge which matches the given id, or null if no such challenge exists
     */
    public Challenge getChallengeById(int challengeId) {
        synchronized (this) {
            List<Challenge> candidates = getChallengesList();
            if (candidates != null) {
                for (Challenge candidate : candidates) {
                    if (candidate.challengeId == challengeId) {
                        return candidate;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Removes every challenge with the given id and returns the last one removed, or null; the
     * same list object, now shorter, is committed back.
     */
    public synchronized Challenge removeChallenge(int challengeId) {
        List<Challenge> candidates = getChallengesList();
        Challenge challenge = null;
        if (candidates != null) {
            Iterator<Challenge> iter = candidates.iterator();
            while (iter.hasNext()) {
                Challenge candidate = iter.next();
                if (candidate.challengeId == challengeId) {
                    iter.remove();
                    challenge = candidate;
                }
            }
            setChallengesList(candidates);
        }
        return challenge;
    }

    public int getCompletedMilestoneCount() {
        return get(COMPLETED_MILESTONE_COUNT, 0);
    }

    /**
     * Read and write happen under the model's lock, so two calls to this method cannot both write
     * the same count.
     */
    public synchronized void incrementCompletedMilestoneCount() {
        int count = getCompletedMilestoneCount();
        beginTransaction().put(COMPLETED_MILESTONE_COUNT, count + 1).commit();
    }

    public void resetCompletedMilestoneCount() {
        beginTransaction().put(COMPLETED_MILESTONE_COUNT, 0).commit();
    }
}
