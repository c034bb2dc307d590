/*
 * Builds a cacheable GET on coinpacks/vippoints, passing null for both remaining superclass
 * arguments.
 */
package unnamed;

public class VipPointsCoinpacksRequest extends GetRequest {

    public static final String METHOD_VIP_COINPACKS = "coinpacks/vippoints";

    public VipPointsCoinpacksRequest() {
        super(METHOD_VIP_COINPACKS, null, null);
        setCacheable(true);
    }

}
