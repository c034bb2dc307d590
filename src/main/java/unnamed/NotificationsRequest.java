package unnamed;

public class NotificationsRequest extends GetRequest2 {
    public NotificationsRequest(String sessionToken) {
        super("notifications", "v1");
        // The session token is the only parameter; no server override is set.
        addParam("X-nrgs-token", sessionToken);
    }
}
