/*
 * GET of the mp resource at version v1, with no parameters.
 */
package unnamed;

public class MpRequest extends NrgsGetRequest {
    public MpRequest() {
        super("mp", "v1");
    }
}
