/*
 * POST request to "Vip/Login" on the VIP server, with no version and no body or token set here.
 */
package unnamed;

public class VipLoginRequest extends NrgsPostRequest
{

    public VipLoginRequest()
    {
        super("Vip/Login", null);
        this.setServer(ApiCategory.vip);
    }

}
