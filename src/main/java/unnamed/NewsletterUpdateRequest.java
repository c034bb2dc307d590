/*
 * POST to marketingSettings that sets the newsletter flag, with the session token as a parameter.
 */
package unnamed;

public class NewsletterUpdateRequest extends NrgsPostRequest {
    public NewsletterUpdateRequest(boolean newsletter, String sessionToken) {
        super("marketingSettings", "v1", new Object[] {
            "newsletter", newsletter
        });
        addParam("X-nrgs-token", sessionToken);
    }
}
