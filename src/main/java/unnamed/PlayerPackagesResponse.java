/*
 * Parses the __content__ array of a player-packages reply into ActionPrompt objects. parsePackage
 * points the inherited value table at each element, and then at its nested wageringCap table, to
 * read the package id, the action, the round count, the expiry, and the cap's amount and currency.
 * The saved outer table is restored before returning. Non-Hashtable elements and elements without
 * packageId are skipped.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PlayerPackagesResponse extends BaseResponse {
    private PlayerPackagesResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        if (status.isValid()) {
            String arrayName = "__content__";
            Vector array = this.getVector2(arrayName, (Vector) null);
            if (array != null) {
                int N = array.size();
                this.packages = new Vector<ActionPrompt>();
                for (int i = 0; i < N; ++i) {
                    ActionPrompt pack = this.parsePackage(array.get(i));
                    // status is checked again for each element, so items are kept only while it
                    // remains valid.
                    if (pack != null && status.isValid()) {
                        this.packages.add(pack);
                    }
                }
            }
        }
    }

    private ActionPrompt parsePackage(Object o) {
        if (o instanceof Hashtable) {
            ActionPrompt result = null;
            Hashtable saved = this.getValues();
            this.initValues((Hashtable) o);
            if (!this.isMissingIgnoreCase("packageId")) {
                result = new ActionPrompt();
                result.packageId = this.getInt2("packageId", (Integer) null);
                result.action = ClientAction.fromString(this.getString2("action", (String) null));
                result.roundsAmount = this.getInt2("roundsAmount", null);
                result.expirationDate = this.getString2("expirationDate", null);
                Hashtable wagering = this.getHashtable("wageringCap", null);
                if (wagering != null) {
                    // From here on, reads come from wageringCap, so any field of the element
                    // itself must be read above this switch.
                    this.initValues(wagering);
                    result.amount = this.getDouble("amount", null);
                    result.currency = this.getString2("currencyCode", null);
                    result.currencySymbol = this.getString2("currencySymbol", null);
                }
            }
            // One restore covers both the element and the nested wagering table, because saved
            // holds the outer values.
            this.initValues(saved);
            return  result;
        }
        return null;
    }

    public static final ResponseFactory factory = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new PlayerPackagesResponse(values, headers, statusCode);
        }
    };

    public List<ActionPrompt> packages;
}
