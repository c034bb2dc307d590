package unnamed;

/**
 * Performs a GET request to a specified backend service instance.
 */
class NrgsGetRequest extends BaseRequest {
    protected NrgsGetRequest(String path, String apiVersion) {
        super(path, apiVersion, "GET");
        // Only the response format is declared. GET requests here are built without a body.
        addHeader("Accept", "application/json; charset=utf-8");
    }
}
