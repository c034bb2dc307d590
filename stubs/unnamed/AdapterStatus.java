// Stand-in for a class of the FairBid ad mediation SDK (not served) that its in-tree Test Suite parts name: what the Test Suite shows of one network adapter.
package unnamed;

import com.fyber.fairbid.mediation.Network;

import java.util.Collections;
import java.util.List;

public class AdapterStatus {
    public final boolean onBoard;
    public final IntegrationStatus integrationStatus;
    public final Network network;
    public final String marketingName;
    public final Class<?> adapterClass;
    public final int iconResource;
    public final String sdkVersion;
    public final int instanceNameResource;
    public boolean testModeEnabled;
    public boolean emulator;
    public boolean configured;
    public boolean credentialsAvailable;
    public List<String> credentialsInfo = Collections.emptyList();
    public List<String> missingActivities = Collections.emptyList();
    public List<String> missingPermissions = Collections.emptyList();

    public AdapterStatus(boolean onBoard, IntegrationStatus integrationStatus, Network network, String marketingName,
                         Class<?> adapterClass, int iconResource, String sdkVersion, int instanceNameResource) {
        this.onBoard = onBoard;
        this.integrationStatus = integrationStatus;
        this.network = network;
        this.marketingName = marketingName;
        this.adapterClass = adapterClass;
        this.iconResource = iconResource;
        this.sdkVersion = sdkVersion;
        this.instanceNameResource = instanceNameResource;
    }

    public void setTestMode(boolean testMode) {
        testModeEnabled = testMode;
    }

    public void setEmulator(boolean emulator) {
        this.emulator = emulator;
    }

    /** Ready when integrated, configured, with credentials and nothing missing from the manifest. */
    public boolean isReady() {
        return onBoard && configured && credentialsAvailable && missingActivities.isEmpty() && missingPermissions.isEmpty();
    }
}
