/*
 * GET of notifications for the session named by the token parameter.
 */
package unnamed;

public class NotificationsRequest extends NrgsGetRequest {
    public NotificationsRequest(String sessionToken) {
        super("notifications", "v1");
        addParam("X-nrgs-token", sessionToken);
    }
}
