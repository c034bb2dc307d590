/*
 * POST that acknowledges one notification, with its id as a path segment and the session token as
 * a parameter.
 */
package unnamed;

public class NotificationAckRequest extends NrgsPostRequest {
    public NotificationAckRequest(int notificationId, String sessionToken) {
        super("notifications", "v1");
        String baseUrl = getPath();
        baseUrl +=  "/" + notificationId;
        setPath(baseUrl);
        addParam("X-nrgs-token", sessionToken);
    }
}
