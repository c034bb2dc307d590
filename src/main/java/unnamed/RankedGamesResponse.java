/*
 * Parses the rankedGameIds array of a reply into a Vector of Integers, read only when the status
 * is valid.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class RankedGamesResponse extends BaseResponse {
    private RankedGamesResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);

        if (status.isValid()) {
            String rankedGameIdsArrayName = "rankedGameIds";
            Vector gameIds = this.getVector2(rankedGameIdsArrayName, (Vector)null);
            // A null or empty array leaves rankedGameIds null instead of an empty Vector.
            if (gameIds != null && gameIds.size() > 0) {
                this.rankedGameIds = new Vector<Integer>();
                for (Object item : gameIds) {
                    // Non-Number items are dropped and numbers are narrowed with intValue, so [3,
                    // 1.9, "x"] gives [3, 1].
                    if (item instanceof Number) {
                        this.rankedGameIds.add(((Number)item).intValue());
                    }
                }
            }
        }
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new RankedGamesResponse(values, headers, statusCode);
        }
    };

    public Vector<Integer> rankedGameIds;
}
