package unnamed;

/**
 * NRGS status codes used by the fixtures.
 */
public interface Nrgs {
    int HTTP_STATUS_SUCCESS_200 = 200;
    int HTTP_STATUS_CREATED_201 = 201;
}
