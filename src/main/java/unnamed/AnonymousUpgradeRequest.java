/*
 * Registration request sent to anonymous/upgrade, built through a builder that also collects the
 * session token. The token is added as the X-nrgs-token header when the request is constructed, so
 * withToken must be called before build.
 */
package unnamed;

public class AnonymousUpgradeRequest extends RegistrationRequest {
    public static class UpgradeRequestBuilder extends RegistrationRequestBuilder {
        private String token;

        public UpgradeRequestBuilder withToken(String token) {
            this.token = token;
            return this;
        }

        public BaseRequest build() {
            return new AnonymousUpgradeRequest(this, token);
        }
    }

    public static UpgradeRequestBuilder newBuilder() {
        return new UpgradeRequestBuilder();
    }

    private AnonymousUpgradeRequest(UpgradeRequestBuilder builder, String token) {
        super("anonymous/upgrade", builder);
        addHeader("X-nrgs-token", token);
    }
}
