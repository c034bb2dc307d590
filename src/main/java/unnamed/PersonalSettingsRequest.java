/*
 * GET of personal settings from personalSettingsGT for the session token.
 */
package unnamed;

public class PersonalSettingsRequest extends NrgsGetRequest {
    public PersonalSettingsRequest(String sessionToken) {
        super("personalSettingsGT", "v1");
        addParam("X-nrgs-token", sessionToken);
    }
}
