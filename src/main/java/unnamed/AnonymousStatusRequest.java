package unnamed;

public class AnonymousStatusRequest extends GetRequest2 {
    /**
     * GET to anonymous/status-v1 with no body and no token header.
     */
    public AnonymousStatusRequest() {
        super("anonymous/status", "v1");
    }
}
