package unnamed;

public class TimedCoinpacksRequest extends GetRequest2 {

    public TimedCoinpacksRequest(String token) {
        super("shop/timedCoinpacks", "v1");
        // Makes no setServer call, so it keeps whatever server GetRequest2 chose.
        addHeader("X-nrgs-token", token);
    }
}
