/*
 * Abstract description of the running device: platform, OS version, brand, model, screen size,
 * density, aspect and device class. Subclasses supply every value, and classifyAspectRatio maps a
 * ratio to a ScreenAspect.
 */
package unnamed;

public abstract class DeviceInfo {
    public enum DeviceClass { PHONE, PHABLET, TABLET }
    public enum ScreenAspect { STANDARD, WIDESCREEN, ULTRAWIDESCREEN }

    public abstract Platform getPlatform();
    protected abstract String getIdentifier();
    public abstract String getOsVersion();
    public abstract String getBrand();
    public abstract String getModel();
    public abstract int getScreenWidth();
    public abstract int getScreenHeight();
    public abstract ScreenAspect getScreenAspect();
    public abstract int getDensity();
    public abstract DeviceClass getDeviceClass();
    protected abstract ScreenAspect classifyAspectRatio(double ratio);
}
