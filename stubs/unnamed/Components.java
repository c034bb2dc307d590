// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.internal.DeviceInfo;
import com.fyber.fairbid.internal.Utils;

/** The SDK's system components. */
public final class Components {
    public static final Components INSTANCE = new Components();

    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final Utils utils = new Utils();

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public Utils getUtils() {
        return utils;
    }
}
