package unnamed;

public class NicknameAvailabilityRequest extends GetRequest2 {
    public NicknameAvailabilityRequest(String nickname, int keyValuePairs) {
        super("nicknameavailable", "v1");
        // With a null nickname, the path gets neither a segment nor suggestAlternatives.
        if (nickname != null) {
            String baseUrl = getPath();
            baseUrl +=  "/" + nickname + "?suggestAlternatives=" + keyValuePairs;
            setPath(baseUrl);
        }
    }
}
