/*
 * Supplies device facts for Android: platform, OS version, brand, model, density, a size class,
 * and the screen size and aspect. Width and height are static, so every instance shares one
 * measurement, filled lazily by readScreenSize() on first read.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The Android device info and locale provider that GameContext.isMuted() hands out. The screen
 * size is read once and kept until resetNavigation() (called on a completed rotation) drops it.
 */
public class RootScreenImpl extends LocaleProvider {

    /**
     * -1 marks a size that has not been measured yet.
     */
    private static int screenWidth = -1;
    private static int screenHeight = -1;

    private final ActivityProvider config;
    private final Context context;

    public RootScreenImpl(ActivityProvider config, Context context, GameContext gameContext) {
        super(gameContext);
        this.config = config;
        this.context = context;
    }

    public static void resetNavigation() {
        screenWidth = -1;
        screenHeight = -1;
    }

    private void readScreenSize() {
        // Only the width is tested, so a measured width of 0 leads to measuring again on each
        // call.
        if (screenWidth > 0) {
            return;
        }
        // The activity's display size is preferred; without an activity, the context's display
        // metrics are used.
        Activity activity = config != null ? config.getActivity() : null;
        if (activity != null) {
            screenWidth = ViewHelper.getDisplayWidth(activity);
            screenHeight = ViewHelper.getDisplayHeight(activity);
        } else {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    @Override
    public Platform getPlatform() {
        return Platform.android;
    }

    @Override
    protected String getIdentifier() {
        // The device language code, which LocaleProvider.getLanguage maps to a supported one.
        return java.util.Locale.getDefault().getLanguage();
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getBrand() {
        return Build.BRAND;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public int getScreenWidth() {
        readScreenSize();
        return screenWidth;
    }

    @Override
    public int getScreenHeight() {
        readScreenSize();
        return screenHeight;
    }

    @Override
    public ScreenAspect getScreenAspect() {
        int width = getScreenWidth();
        int height = getScreenHeight();
        // Long side over short side, so rotation gives the same ratio: 1080x2340 and 2340x1080
        // both give 2340/1080, about 2.17. Math.max(1, ...) keeps a zero side from dividing by
        // zero.
        return classifyAspectRatio((double) Math.max(width, height) / Math.max(1, Math.min(width, height)));
    }

    @Override
    public int getDensity() {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public DeviceClass getDeviceClass() {
        // Android's own size classes: a smallest width of 600dp and more is a tablet.
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidth >= 600) {
            return DeviceClass.TABLET;
        }
        // Examples: 411 dp gives PHONE, 540 dp gives PHABLET and 800 dp gives TABLET.
        return smallestWidth >= 480 ? DeviceClass.PHABLET : DeviceClass.PHONE;
    }
}
