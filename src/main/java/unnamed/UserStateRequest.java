/*
 * GET request to "userstate" on v1 that carries the user's token in the X-nrgs-token header.
 */
package unnamed;

public class UserStateRequest extends NrgsGetRequest
{

    public UserStateRequest(String token)
    {
        super("userstate", "v1");
        super.addHeader("X-nrgs-token", token);
    }

}
