/*
 * Builds a POST to anonymous/register v1 whose JSON body carries countryCode, with an optional
 * invitation cookie.
 */
package unnamed;

public class AnonymousRegisterRequest extends NrgsPostRequest {
    public AnonymousRegisterRequest(String countryCode, String catalogId) {
        super("anonymous/register", "v1", new Object[]{"countryCode", countryCode});
        if (catalogId != null) {
            addHeader("Cookie", "X-gt-invitation=" + catalogId);
        }
    }
}
