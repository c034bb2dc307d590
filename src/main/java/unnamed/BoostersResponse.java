package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BoostersResponse extends BaseResponse {
    // Identify a factory that knows how to create an instance of this class.
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable values, Hashtable headers, int statusCode) {
            return new BoostersResponse(values, headers, statusCode);
        }
    };

    public List<ProductInfo> boosters;

    /*
     * The constructor is private, so other code can only retrieve a factory,
     * thus constructing an instance in a properly defined context.
     */
    private BoostersResponse(Hashtable values, Hashtable headers, int statusCode) {
        super(values, headers, statusCode);
        Vector products;
        // boosters stays null on failure or when the list is missing. It is empty when no entry is
        // usable.
        if (status.isOk()) {
            products = getVector2("boosters", (Vector) null);
            if (products != null) {
                boosters = new Vector<ProductInfo>();
                for (Object pObj : products) {
                    ProductInfo product = parseBooster(pObj);
                    // Entries that are not objects come back null and are skipped.
                    if (status.isOk() && product != null) {
                        boosters.add(product);
                    }
                }
            }
        }
    }

    private ProductInfo parseBooster(Object pObj) {
        if (pObj instanceof Hashtable) {
            ProductInfo product = new ProductInfo();
            // Read the booster entry, then restore the previous values.
            Hashtable prev = getValues();
            // The reader points at the entry until prev is restored, so nothing else may be read
            // in between.
            initValues((Hashtable) pObj);
            product.id = getString2("id");
            product.price = getDouble("price", (Double) null);
            // A missing typeId, percentage or durationInMinutes gives 0, while price may stay null.
            product.typeId = getInt2("typeId", Integer.valueOf(0));
            product.percentage = getInt2("percentage", Integer.valueOf(0));
            product.durationInMinutes = getInt2("durationInMinutes", Integer.valueOf(0));
            initValues(prev);
            return product;
        }
        return null;
    }
}
