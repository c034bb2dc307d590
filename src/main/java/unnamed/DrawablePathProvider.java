/*
 * Builds the path of the drawable archive to load for this device,
 * "android/drawable-<bucket>.zip", where the bucket comes from the device class and density in the
 * LocaleProvider and, for non-phones, the screen size from the resources configuration. For
 * example a phone at DENSITY_XXHIGH gets "android/drawable-xxhdpi.zip".
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DrawablePathProvider extends AbstractScreenHook {
    private final Context context;
    private final LocaleProvider config;

    public DrawablePathProvider(Context context, LocaleProvider config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public String getScreenName() {
        return "android/drawable-" + getDensityBucket() + ".zip";
    }

    // Picks the drawable archive from the device class, screen size and density
    private String getDensityBucket() {
        int density = config.getDensity();
        // Phones use density only: low, medium, TV and high map to hdpi, xhigh to xhdpi, and every
        // other value, including unlisted densities such as 420, falls through to xxhdpi.
        if (config.getDeviceClass() == DeviceInfo.DeviceClass.PHONE) {
            if (density == DisplayMetrics.DENSITY_LOW || density == DisplayMetrics.DENSITY_MEDIUM
                    || density == DisplayMetrics.DENSITY_TV || density == DisplayMetrics.DENSITY_HIGH) {
                return "hdpi";
            } else if (density == DisplayMetrics.DENSITY_XHIGH) {
                return "xhdpi";
            } else if (density == DisplayMetrics.DENSITY_400 || density == DisplayMetrics.DENSITY_XXHIGH
                    || density == DisplayMetrics.DENSITY_560 || density == DisplayMetrics.DENSITY_XXXHIGH) {
                return "xxhdpi";
            }
            return "xxhdpi";
        }

        // Other device classes choose by screen size first; only large or undefined sizes reach
        // the density check in default.
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                // Small and normal screens get the mdpi set regardless of density.
                return "large-mdpi";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "sw720dp-xhdpi";
            default:
                // Low and medium density give large-mdpi, the listed higher densities large-xhdpi,
                // and any unlisted density the sw720dp-xhdpi set; e.g. a large tablet at
                // DENSITY_XHIGH returns "large-xhdpi".
                if (density == DisplayMetrics.DENSITY_LOW || density == DisplayMetrics.DENSITY_MEDIUM) {
                    return "large-mdpi";
                } else if (density == DisplayMetrics.DENSITY_TV || density == DisplayMetrics.DENSITY_HIGH
                        || density == DisplayMetrics.DENSITY_XHIGH || density == DisplayMetrics.DENSITY_400
                        || density == DisplayMetrics.DENSITY_XXHIGH || density == DisplayMetrics.DENSITY_560
                        || density == DisplayMetrics.DENSITY_XXXHIGH) {
                    return "large-xhdpi";
                }
                return "sw720dp-xhdpi";
        }
    }
}
