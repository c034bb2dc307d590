/*
 * Chooses the login request that fits the subclass's login type and starts it through a
 * LoginCallChain. Credentials come from the session, and each branch queues exactly one step with
 * the matching response factory. Without a session, an error result with code 2000 is returned and
 * nothing is sent.
 */
package unnamed;

import com.rennonex.app.core.network.NetworkCallContext;

import java.util.Vector;

/**
 * This class serves as a bridge to the multi-step login process.
 *
 */
public abstract class LoginFlow implements NetworkCallHandler {
    private NrgsClient session;

    public LoginFlow(NrgsClient session) {
        this.session = session;
    }

    @Override
    public HttpResult execute(NetworkCallContext context, ResponseListener callback) {
        LoginType loginType = getLoginType();
        if (session != null) {
            LoginCredentials credentials = session.getSession();
            Vector<LoginCallChain.RequestStep> pendingSteps
                    = new Vector<LoginCallChain.RequestStep>();
            // A null login type falls through to the user-name and password login.
            if (loginType == null) {
                loginType = LoginType.COMMON_LOGIN;
            }
            switch (loginType) {
                case ANONYMOUS_LOGIN:
                    // Login anonymously, with optional invitation code.
                    pendingSteps.add(
                            new LoginCallChain.RequestStep(
                                    new AnonymousLoginRequest(credentials.invitationCode),
                                    AnonymousLoginResponse.FACTORY));
                    break;
                case DEVICE_LOGIN:
                    // There should be a token we can re-use. Login.
                    pendingSteps.add(
                            new LoginCallChain.RequestStep(
                                    new DeviceTokenLoginRequest(
                                            credentials.userName,
                                            credentials.deviceToken),
                                    DeviceTokenLoginResponse.FACTORY));
                    break;
                default:
                    // Login using user name and password.
                    pendingSteps.add(
                            new LoginCallChain.RequestStep(
                                    new LoginRequest(
                                            credentials.userName,
                                            credentials.password,
                                            credentials.rememberMe),
                                    LoginResponse.FACTORY));
                    break;
            }
            // The chain sends the first queued step right away and returns its result; later steps
            // are driven by responses.
            return new LoginCallChain(context, callback, pendingSteps, session).startNextStep();
        }
        // Returned without any network call when no session client was given.
        return new HttpResult(new ErrorStatus(2000));
    }

    protected abstract LoginType getLoginType();

    public enum LoginType {
        COMMON_LOGIN, DEVICE_LOGIN, ANONYMOUS_LOGIN
    }
}
