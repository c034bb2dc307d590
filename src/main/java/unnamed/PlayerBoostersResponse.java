/*
 * Parses a boosters reply by walking the playerBoosters array and turning each Hashtable element
 * into a ProgressInfo. parseBooster points the inherited value table at the element so the shared
 * getters read it, then restores the outer table.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PlayerBoostersResponse extends BaseResponse {
    private PlayerBoostersResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        if (status.isValid()) {

            String name = "playerBoosters";
            Vector list = this.getVector2(name, (Vector) null);
            // When getVector2 yields null, boosters stays null. A present array, even an empty
            // one, gives a list.
            if (list != null) {
                this.boosters = new Vector<ProgressInfo>();
                for (Object booster : list) {

                    // Elements that are not Hashtables come back as null and are skipped.
                    ProgressInfo parsedBooster = this.parseBooster(booster);
                    if (status.isValid() && parsedBooster != null) {
                        this.boosters.add(parsedBooster);
                    }
                }
            }
        }
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new PlayerBoostersResponse(values, headers, statusCode);
        }
    };

    public List<ProgressInfo> boosters;

    private ProgressInfo parseBooster(Object booster) {
        if (booster instanceof Hashtable) {

            Hashtable saved = this.getValues();
            this.initValues((Hashtable) booster);

            ProgressInfo info = new ProgressInfo();
            info.boosterTypeId = this.getInt2("boosterTypeId", 0);
            info.percentage = this.getInt2("percentage", 0);
            info.timeRemainingInSeconds = this.getInt2("timeRemainingInSeconds", 0);
            info.startDateUtc = this.getString2("startDateUtc", (String) null);
            info.expireDateUtc = this.getString2("expireDateUtc", (String) null);

            // The restore is required: without it, the object would keep this element as its
            // values for every later read, including the next iteration's save.
            this.initValues(saved);
            return info;
        }
        return null;
    }
}
