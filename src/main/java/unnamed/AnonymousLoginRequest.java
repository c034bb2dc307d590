/*
 * Builds a POST to anonymous/login v1, adding the invitation cookie only when a catalog id is
 * given.
 */
package unnamed;

public class AnonymousLoginRequest extends NrgsPostRequest {
    public AnonymousLoginRequest(String catalogId) {
        super("anonymous/login", "v1");
        if (catalogId != null) {
            addHeader("Cookie", "X-gt-invitation=" + catalogId);
        }
    }
}
