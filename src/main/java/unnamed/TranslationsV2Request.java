/*
 * Builds a cacheable Translations V2 GET whose query pairs are v and $filter.
 */
package unnamed;

public class TranslationsV2Request extends GetRequest {

    public TranslationsV2Request(String url, String filter) {
        super("Translations", "V2", buildQuery(new Object[]{"v", url, "$filter", filter}));
        setCacheable(true);
    }


}
