/*
 * Parses the __content__ array of a reply into Reward objects. parseGame points the inherited
 * value table at each element, reads the id, the gameIds, the round counts, the state, the
 * expiration date and the stake money type, then restores the saved table. Elements that are not
 * Hashtables, or that have no id key, give null and are skipped.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PlayerGamePackagesResponse extends BaseResponse {
    private PlayerGamePackagesResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        if (status.isValid()) {
            String arrayName = "__content__";
            Vector array = this.getVector2(arrayName, (Vector) null);
            if (array != null) {
                int N = array.size();
                this.games = new Vector<Reward>();
                for (int i = 0; i < N; ++i) {
                    Reward item = this.parseGame(array.get(i));
                    // status is checked again for each element, so items are added only while it
                    // stays valid.
                    if (item != null && status.isValid()) {
                        this.games.add(item);
                    }
                }
            }
        }
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new PlayerGamePackagesResponse(values, headers, statusCode);
        }
    };

    private Reward parseGame(Object o) {
        if (o instanceof Hashtable) {
            Reward result = null;
            Hashtable saved = this.getValues();
            this.initValues((Hashtable) o);
            // An element without an id key (the check ignores case) gives null, but the saved
            // table is still restored below.
            if (!this.isMissingIgnoreCase("id")) {
                result = new Reward();
                result.id = this.getInt2("id", (Integer) null);
                String arrayName = "gameIds";
                Vector array = this.getVector2(arrayName, (Vector) null);
                if (array != null) {
                    result.gameIds = new Vector<Integer>();
                    for (Object item : array) {
                        // Only Number entries are kept, narrowed with intValue, so 12.0 becomes
                        // 12. Entries of other types are dropped.
                        if (item instanceof Number) {
                            result.gameIds.add(((Number)item).intValue());
                        }
                    }
                }
                result.roundsLeft = this.getInt2("roundsLeft", null);
                result.roundsTotal = this.getInt2("roundsTotal", null);
                // The state string goes through GamePackageState.fromString and is stored in the
                // status field.
                result.status = GamePackageState.fromString(this.getString2("state", (String) null));
                result.expirationDate = this.getString2("expirationDate", null);
                result.moneyType = MoneyType.fromString(this.getString2("stakeMoneyType", null));
            }
            this.initValues(saved);
            return result;
        }
        return null;
    }

    public List<Reward> games;
}
