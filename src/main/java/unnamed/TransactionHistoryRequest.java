/*
 * GET request for transaction history. It builds a query string from an optional start date, a
 * result limit and any number of categories, then adds the token header.
 */
package unnamed;

public class TransactionHistoryRequest extends NrgsGetRequest
{
    /**
     * Upper bound on the max parameter; larger values are clamped down to it.
     */
    public static final int MAX_TRANSACTIONS = 1000;

    protected TransactionHistoryRequest(String baseUrl, String token, String startDate, int maxTransactions, final TransactionSource[] source)
    {
        // The query string below is appended to the URL that this super call sets up.
        super(baseUrl, "v1");

        // add start date, max transactions and categories if specified
        if (startDate != null || source != null || maxTransactions > 0)
        {
            // separator starts as "?" and becomes "&" after the first parameter. For example, no
            // date, a limit of 50 and one category give "?max=50&category=X".
            String url = super.getUrl();
            String separator = "?";

            if (startDate != null)
            {
                // The date is always the first parameter when present, so it can use "?" directly.
                url += "?date=" + startDate;
                separator = "&";
            }

            if (maxTransactions > 0)
            {
                // Only positive values get here and are capped at MAX_TRANSACTIONS, so 5000
                // becomes 1000 and 50 stays 50. Zero or negative values add no max parameter.
                maxTransactions = Math.max(1, Math.min(maxTransactions, MAX_TRANSACTIONS));
                url += separator + "max=" + maxTransactions;
                separator = "&";
            }

            // Each non-null category adds its own repeated category parameter; null entries are
            // skipped without changing the separator.
            if(source != null && source.length > 0) {
                for(final TransactionSource category: source) {
                    if (category != null) {
                        url += separator + "category=" + category;
                        separator = "&";
                    }
                }
            }

            super.setUrl(url);
        }

        // The header is added whether or not any query parameters were set.
        super.addHeader("X-nrgs-token", token);
    }

}
