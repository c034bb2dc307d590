/*
 * Tests the account requests on a server: registration, login, password change and reset, nickname
 * availability, email change with confirmation, and security questions. Each test sends one
 * request through the inherited client with the shared callback, then reads one response with
 * next() before sending the next request, so requests and reads stay paired in order. Tests that
 * need a signed-in user begin with register(). Success is checked as status 200, a wrong password
 * or key as 400, and a nickname paired with an email that is not its own as 404.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The account requests of the register, profile and login-help screens against the stand-in server. */
public class AccountRequestsTest extends StandInClientTest {

    private void register() throws InterruptedException {
        RegisterMobileRequest.RegisterMobileBuilder b = RegisterMobileRequest.newBuilder();
        b.setNickname("player_1").setPassword("secret1").setRepeatPassword("secret1").setEmail("p1@example.org");
        client.registerMobile(b, callback, null);
        assertEquals(200, next().getStatusCode());
        client.login("player_1", "secret1", false, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        register();
        // A wrong old password must be refused with 400 before the valid change is made, so the
        // change is tied to the current password.
        client.changePassword("wrong", "secret2", callback, null);
        assertEquals(400, next().getStatusCode());
        client.changePassword("secret1", "secret2", callback, null);
        assertEquals(200, next().getStatusCode());

        // After the change the old password fails with 400 and the new one succeeds.
        client.login("player_1", "secret1", false, callback, null);
        assertEquals(400, next().getStatusCode());
        client.login("player_1", "secret2", false, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    @Test
    public void forgotPasswordAnswersWithTheServerMessage() throws Exception {
        register();
        // The body is cast to ForgotPasswordResponse, and its message must name the email that was
        // registered in register().
        client.forgotPassword("player_1", "p1@example.org", "https://portal/reset", callback, null);
        ForgotPasswordResponse ok = (ForgotPasswordResponse) next();
        assertEquals(200, ok.getStatusCode());
        assertEquals("We have sent a link to reset your password to p1@example.org.", ok.getMessage());

        // The same nickname with an email it was not registered with answers 404.
        client.forgotPassword("player_1", "other@example.org", "https://portal/reset", callback, null);
        assertEquals(404, next().getStatusCode());
    }

    @Test
    public void registeredUserTakesTheNicknameAndCanLogInAgain() throws Exception {
        // Before registration the nickname is reported free, and afterwards it is reported taken.
        client.checkNicknameAvailable("player_1", 0, callback, null);
        assertEquals(true, ((NicknameAvailabilityResponse) next()).isAvailable);
        register();
        client.checkNicknameAvailable("player_1", 0, callback, null);
        assertEquals(false, ((NicknameAvailabilityResponse) next()).isAvailable);
        // A wrong password for the registered user is refused with 400.
        client.login("player_1", "wrong", false, callback, null);
        assertEquals(400, next().getStatusCode());
    }

    @Test
    public void changedEmailIsStoredAndConfirmedByItsKey() throws Exception {
        register();
        // The change is answered as an ErrorsResponse with 200, and getChangeEmail then reports
        // the new address.
        client.setChangeEmail("new@example.org", "https://portal/confirm", callback, null);
        ErrorsResponse sent = (ErrorsResponse) next();
        assertEquals(200, sent.getStatusCode());
        client.getChangeEmail(callback, null);
        assertEquals("new@example.org", ((ProfileSyncResponse) next()).email);

        // Reads the key straight from the server's static confirmKeys map; iterator().next()
        // throws NoSuchElementException if the map is empty.
        String key = standin.server.AccountApi.confirmKeys.keySet().iterator().next();
        client.confirmEmail("wrong", callback, null);
        assertEquals(400, next().getStatusCode());
        client.confirmEmail(key, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    @Test
    public void securityQuestionChangeNeedsThePassword() throws Exception {
        register();
        client.getSecurityQuestions(callback, null);
        assertEquals(3, ((SecurityQuestionsResponse) next()).securityQuestions.size());
        // A wrong password blocks the question update with 400, and the correct one lets the same
        // update through.
        client.updateSecurityQuestion("wrong", "PET", "Rex", callback, null);
        assertEquals(400, next().getStatusCode());
        client.updateSecurityQuestion("secret1", "PET", "Rex", callback, null);
        assertEquals(200, next().getStatusCode());
    }
}
