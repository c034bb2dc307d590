/*
 * PUT to personalSettings/securityQuestion (v1) sending password, securityQuestionTag and
 * securityAnswer, authorised by the X-nrgs-token header.
 */
package unnamed;

public class ChangeSecurityQuestionRequest extends PutRequest {

		public ChangeSecurityQuestionRequest(String password, String securityQuestion, String secuirtyAnswer, String token) {
			super("personalSettings/securityQuestion", "v1", new Object[]{"password", password, "securityQuestionTag", securityQuestion, "securityAnswer", secuirtyAnswer});
			addHeader("X-nrgs-token", token);
		}
    
}
