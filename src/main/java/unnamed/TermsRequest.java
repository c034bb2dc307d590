/*
 * GET of the gtc resource at version v1, with no parameters.
 */
package unnamed;

public class TermsRequest extends NrgsGetRequest {

    public TermsRequest() {
        super("gtc", "v1");
    }

}
