package unnamed;

public class VipLoginRequest extends PostRequest2
{

    /**
     * Sends no token header and no version, and targets the vip server.
     */
    public VipLoginRequest()
    {
        super("Vip/Login", null);
        this.setServer(ApiCategory.vip);
    }

}
