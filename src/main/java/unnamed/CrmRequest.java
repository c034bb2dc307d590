/*
 * GET request whose path is service, version and query joined with no separator, e.g.
 * "BannerCampaignV1?playerID=7".
 */
package unnamed;

public class CrmRequest extends HttpRequest {

    protected CrmRequest(String service, String version, String query) {
        super(String.format("%s%s%s", new Object[]{service, version, query}), "GET");
    }

    /**
     * Takes alternating keys and values, skips any pair with a null side, and drops the trailing
     * "&"; e.g. {"a",1,"b",null} gives "?a=1". An empty or all-null array gives "" because the
     * lone "?" is cut, and a null array gives "".
     */
    public static String buildQueryString(Object[] params) {
        String query = "";
        if (params != null) {
            query = "?";
            for (int i = 0; i < params.length; i += 2) {
                if (!(params[i] == null || params[i + 1] == null)) {
                    query = new StringBuilder(String.valueOf(query)).append(params[i].toString()).toString();
                    query = new StringBuilder(String.valueOf(query)).append("=").toString();
                    query = new StringBuilder(String.valueOf(query)).append(params[i + 1].toString()).toString();
                    query = new StringBuilder(String.valueOf(query)).append("&").toString();
                }
            }
        }
        return query.isEmpty() ? query : query.substring(0, query.length() - 1);
    }
}
