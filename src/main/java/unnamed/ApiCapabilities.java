/*
 * Answers image-quality questions. HD display is decided by the API level given at construction,
 * and WebP support by the SDK level of the running device.
 */
package unnamed;

import android.os.Build;

public class ApiCapabilities implements ImageQualityProvider {
    private final int apiLevel;

    public ApiCapabilities(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    @Override
    public boolean isHdDisplay() {
        return apiLevel >= 1000;
    }

    @Override
    public boolean isWebpSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
