/*
 * GET of jackpots filtered by optional play mode, currency code and max bet. Each non-null filter
 * is appended with a separator chosen from the path so far; for example, a currency alone gives a
 * single parameter.
 */
package unnamed;

public class JackpotsRequest extends NrgsGetRequest {
    public JackpotsRequest(BalanceType playMode, String currencyCode, Integer maxBet) {
        super("jackpots", "v1");
        String path = getPath();
        if (playMode != null) {
            path += UrlSeparators.separatorFor(path) + "playMode=" + playMode.toString();
        }

        if (currencyCode != null) {
            path += UrlSeparators.separatorFor(path) + "currencyCode=" + currencyCode;
        }

        if (maxBet != null) {
            path += UrlSeparators.separatorFor(path) + "maxBet=" + maxBet.toString();
        }
        setPath(path);
    }
}
