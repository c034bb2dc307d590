/*
 * Reads the default display and the device identity once, in the constructor, and stores them in
 * public fields: pixel size, density as raw dpi and as a resource-qualifier string, physical x/y
 * dpi, screen-size class, and build model, product and manufacturer. The density and size
 * qualifiers are mapped from platform constants and stay null for any value the switches do not
 * list. Nothing is refreshed afterwards, so a new instance is needed to see later configuration
 * changes.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfo {
    public float densityDpi;
    public String densityQualifier;
    public int width;
    public int height;
    public String sizeQualifier;
    public float xDpi;
    public float yDpi;
    public String deviceModel;
    public String deviceProduct;
    public String deviceManufacturer;

    public DisplayInfo(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.width = display.getWidth();
        this.height = display.getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Some densities share a qualifier: 400 and 480 dpi both give xxhdpi, and 560 and 640 both
        // give xxxhdpi. Any other density leaves densityQualifier null, while densityDpi below
        // still holds the raw number.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                this.densityQualifier = "ldpi"; // 120dpi
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                this.densityQualifier = "mdpi"; // 160dpi
                break;
            case DisplayMetrics.DENSITY_TV:
                this.densityQualifier = "tvdpi"; // 213dpi
                break;
            case DisplayMetrics.DENSITY_HIGH:
                this.densityQualifier = "hdpi"; // 240dpi
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                this.densityQualifier = "xhdpi"; // 320dpi
                break;
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_XXHIGH:
                this.densityQualifier = "xxhdpi"; // 400dpi and 480dpi
                break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                this.densityQualifier = "xxxhdpi"; // 560dpi and 640dpi
                break;
            default:
                // No default, leave null
        }
        this.densityDpi = displayMetrics.densityDpi;
        this.xDpi = displayMetrics.xdpi;
        this.yDpi = displayMetrics.ydpi;

        // The mask keeps only the size bits of screenLayout and drops the other layout flags
        // packed into the same int, so the switch can match the size constants directly.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                this.sizeQualifier = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                this.sizeQualifier = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                this.sizeQualifier = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                this.sizeQualifier = "xlarge";
                break;
            default:
                // No default, leave null
        }

        // These come from the static Build fields, so they describe the device rather than the
        // display passed in through the Context.
        this.deviceModel = Build.MODEL;
        this.deviceProduct = Build.PRODUCT;
        this.deviceManufacturer = Build.MANUFACTURER;
    }
}
