/*
 * GET request to "Vip/Status" on the VIP server, with no version.
 */
package unnamed;

public class VipStatusRequest extends NrgsGetRequest
{

    public VipStatusRequest()
    {
        super("Vip/Status", null);
        this.setServer(ApiCategory.vip);
    }

}
