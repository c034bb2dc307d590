package unnamed;

public class TimedCoinpacksRequest extends NrgsGetRequest {

    public TimedCoinpacksRequest(String token) {
        super("shop/timedCoinpacks", "v1");
        // Makes no setServer call, so it keeps whatever server NrgsGetRequest chose.
        addHeader("X-nrgs-token", token);
    }
}
