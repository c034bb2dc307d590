/*
 * GET that checks whether a nickname is free and asks for suggested alternatives.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NicknameAvailabilityRequest extends NrgsGetRequest {
    public NicknameAvailabilityRequest(String nickname, int keyValuePairs) {
        super("nicknameavailable", "v1");
        if (nickname != null) {
            String baseUrl = getPath();
            // The count goes into the suggestAlternatives query; a null nickname leaves the bare
            // path.
            baseUrl +=  "/" + encodePathSegment(nickname) + "?suggestAlternatives=" + keyValuePairs;
            setPath(baseUrl);
        }
    }

    private static String encodePathSegment(String value) {
        try {
            // URLEncoder writes spaces as plus signs, so they are swapped for %20, which a path
            // segment needs; for example, a b becomes a%20b.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
