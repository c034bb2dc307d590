package unnamed;

import java.util.Hashtable;

public class DeviceTokenResponse2 extends ErrorResponse {
    public static final HttpRequestListener FACTORY44 = new HttpRequestListener<Hashtable>() {
        @Override
        public HttpResponse create(Hashtable response, Hashtable headers, int statusCode) {
            return new DeviceTokenResponse2(response, headers, statusCode);
        }
    };

    public String deviceToken;
    
    public DeviceTokenResponse2(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        // deviceToken is read only on an ok status. Otherwise, or when the key is absent, it stays
        // null.
        if (status.isOk()) {
            deviceToken = getString2("deviceToken", (String) null);
        }
    }
    
}
