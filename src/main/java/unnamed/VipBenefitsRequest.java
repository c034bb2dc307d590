/*
 * Builds a cacheable GET on vip/benefits, passing null for both remaining arguments.
 */
package unnamed;

public class VipBenefitsRequest extends GetRequest {

    private static final String METHOD_VIP_BENEFITS = "vip/benefits";

    public VipBenefitsRequest() {
        super(METHOD_VIP_BENEFITS, null, null);
        setCacheable(true);
    }

}
