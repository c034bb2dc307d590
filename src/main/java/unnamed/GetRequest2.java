package unnamed;

/**
 * Performs a GET request to a specified backend service instance.
 */
class GetRequest2 extends BaseRequest {
    protected GetRequest2(String path, String apiVersion) {
        super(path, apiVersion, "GET");
        // Only the response format is declared. GET requests here are built without a body.
        addHeader("Accept", "application/json; charset=utf-8");
    }
}
