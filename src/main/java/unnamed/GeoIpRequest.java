/*
 * GET of geo IP data for one address, appended as a path segment after the versioned base path.
 */
package unnamed;

public class GeoIpRequest extends NrgsGetRequest {

    public GeoIpRequest(String ip, String version) {
        super("geoip", version);
        String result = String.format("%s/%s", getPath(), ip);
        setPath(result);
    }

}
