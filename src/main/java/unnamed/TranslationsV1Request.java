/*
 * Builds a Translations V1 GET whose query pairs are v, ID and lang.
 */
package unnamed;

public class TranslationsV1Request extends GetRequest {

    public TranslationsV1Request(String url, String accessToken, String language) {
        super("Translations", "V1", buildQuery(new Object[]{"v", url, "ID", accessToken, "lang", language}));
    }


}
