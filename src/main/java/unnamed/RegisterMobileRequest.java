/*
 * A registration request for the registerMobile method, created only through newBuilder, whose
 * build passes the builder to the private constructor.
 */
package unnamed;

public class RegisterMobileRequest extends RegistrationRequest {
    private RegisterMobileRequest(RegisterMobileBuilder builder) {
        super("registerMobile", builder);
    }

    public static RegisterMobileBuilder newBuilder() {
        return new RegisterMobileBuilder();
    }

    public static class RegisterMobileBuilder extends RegistrationRequestBuilder {
        public BaseRequest build() {
            return new RegisterMobileRequest(this);
        }
    }
}
