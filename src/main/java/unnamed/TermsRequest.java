package unnamed;

public class TermsRequest extends GetRequest2 {

    /**
     * No session token or other parameter is attached.
     */
    public TermsRequest() {
        super("gtc", "v1");
    }

}
