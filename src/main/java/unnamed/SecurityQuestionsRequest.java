/*
 * GET for securityQuestions (v1); the JWT goes in X-nrgs-token.
 */
package unnamed;

public class SecurityQuestionsRequest extends NrgsGetRequest {

		public SecurityQuestionsRequest(String jwtToken) {
			super("securityQuestions", "v1");
			addHeader("X-nrgs-token", jwtToken);
		}
    
}
