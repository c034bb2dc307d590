/*
 * Parses a package-progress reply into nullable boxed fields, filled only when the status is
 * valid. The constructor is private, so instances come only from the static factory.
 */
package unnamed;

import java.util.Hashtable;

public class PackageProgress extends BaseResponse {
    private PackageProgress(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        if (status.isValid()) {
            // Each read passes null as its fallback, which the boxed field types can hold.
            this.roundsPlayed = this.getInt2("roundsPlayed", null);
            this.roundsTotal = this.getInt2("roundsTotal", null);
            this.wonAmount = this.getDouble("wonAmount", null);
            this.currencyCode = this.getString2("currencyCode", null);
            this.currencySymbol = this.getString2("currencySymbol", null);
        }
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new PackageProgress(values, headers, statusCode);
        }
    };

    public Integer roundsPlayed;
    public Integer roundsTotal;
    public Double wonAmount;
    public String currencyCode;
    public String currencySymbol;
}
