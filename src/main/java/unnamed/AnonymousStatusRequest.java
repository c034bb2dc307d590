/*
 * Builds a parameterless GET to anonymous/status, version v1.
 */
package unnamed;

public class AnonymousStatusRequest extends NrgsGetRequest {
    public AnonymousStatusRequest() {
        super("anonymous/status", "v1");
    }
}
