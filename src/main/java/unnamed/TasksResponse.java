/*
 * Turns the "__content__" list of a response into one BonusInfo per table. tasks stays null when
 * that list is absent, and it is left empty when the status is not ok, although every item is
 * still parsed.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TasksResponse extends ApiResponse {

    public static final ResponseFactory<Hashtable> FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int code) {
            return new TasksResponse(data, headers, code);
        }
    };

    public List<BonusInfo> tasks;

    private TasksResponse(Hashtable data, Hashtable headers, int code) {

        super(data, headers, code);

        Vector source = getVector(ApiParams.CONTENT, (Vector) null);
        if (source != null) {
            tasks = new Vector<BonusInfo>();
            for (Object item : source) {
                BonusInfo bonus = parseTask(item);
                if (status.isOk() && bonus != null) {
                    tasks.add(bonus);
                }
            }
        }
    }

    private BonusInfo parseTask(Object item) {
        if (item instanceof Hashtable) {
            Hashtable parent = getValues();
            // Points the reader at the item so the getters read its fields; the parent values are
            // put back afterwards so later lookups see the whole body again.
            initValues((Hashtable)item);

            BonusInfo result = new BonusInfo();
            // Fields map as read: gameId to amount, challengeId to multiplier, taskType to label
            // and counter to expiresAt.
            result.amount = this.getInt(ApiParams.GAME_ID, 0);
            result.multiplier = this.getInt(ApiParams.CHALLENGE_ID, 0);
            result.label = getString(ApiParams.TASK_TYPE, (String) null);
            result.expiresAt = getLong(ApiParams.COUNTER, 0L);

            initValues(parent);
            return result;
        }
        return null;
    }
}
