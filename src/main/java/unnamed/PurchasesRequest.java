package unnamed;

public class PurchasesRequest extends NrgsGetRequest {

    private final static int MAX_TRANSACTIONS = 1000;
    public PurchasesRequest(String token, String date, int max, ProductType[] transactionTypes) {
        super("transactions/purchases", "v1");
        addParam((Object)"date", (Object)date);
        // Clamped to 1..1000: 0 gives 1, 5000 gives 1000, and 250 stays 250.
        addParam("max", Integer.valueOf(Math.max(1, Math.min(max, MAX_TRANSACTIONS))));

        // Add each transaction type as a param
        if (transactionTypes != null && transactionTypes.length > 0) {
            // "type" is repeated once per entry, and a null entry would throw on toString. A null
            // or empty array adds no type.
            for (ProductType transactionType : transactionTypes) {
                addParam((Object)"type", (Object)transactionType.toString());
            }
        }

        addHeader("X-nrgs-token", token);
        setServer(ApiCategory.payments);
    }
    
}
