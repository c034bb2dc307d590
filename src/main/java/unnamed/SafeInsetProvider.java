/*
 * Supplies safe-area insets in pixels. On Android P and newer every side is 0. On older versions,
 * top and bottom come from the safe_inset dimension, or from safe_inset_wide when the locale
 * provider reports an ultra-wide screen aspect, and left and right stay 0.
 */
package unnamed;

import android.os.Build;

import resources.R;

public class SafeInsetProvider implements DimensionProvider {

    private ActivityProvider contextProvider;
    private LocaleProvider settings;

    public SafeInsetProvider(ActivityProvider context, LocaleProvider localeProvider) {
        this.contextProvider = context;
        this.settings = localeProvider;
    }

    @Override
    public float getTop() {
        // From P onward, 0 is returned before any resource lookup or aspect check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return 0;
        }
        boolean isUltraWide = settings.getScreenAspect() == DeviceInfo.ScreenAspect.ULTRAWIDESCREEN;
        // Both dimensions are read on each call, though only one is returned. getDimension scales
        // by display density, so a 24dp value on a 2.0-density screen gives 48.
        float top = contextProvider.getActivity().getResources().getDimension(R.dimen.safe_inset);
        float topWide = contextProvider.getActivity().getResources().getDimension(R.dimen.safe_inset_wide);
        return isUltraWide ? topWide : top;
    }

    @Override
    public float getBottom() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return 0;
        }
        boolean isUltraWide = settings.getScreenAspect() == DeviceInfo.ScreenAspect.ULTRAWIDESCREEN;
        float bottom = contextProvider.getActivity().getResources().getDimension(R.dimen.safe_inset);
        float bottomWide = contextProvider.getActivity().getResources().getDimension(R.dimen.safe_inset_wide);
        return isUltraWide ? bottomWide : bottom;
    }

    @Override
    public float getLeft() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return 0;
        }
        // Side insets are 0 on every API level.
        return 0;
    }

    @Override
    public float getRight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return 0;
        }
        return 0;
    }
}
