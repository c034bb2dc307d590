package unnamed;

/**
 * The screen's scale and side offset for the lobby's bars (action bar, timed bonus): the display's
 * density factor (1 at 160 dpi) and the side safe inset their outer content keeps clear of.
 */
public class ScreenScale {
    private final DeviceInfo device;
    private final DimensionProvider insets;

    public ScreenScale(DeviceInfo device, DimensionProvider insets) {
        this.device = device;
        this.insets = insets;
    }

    public double getScale() {
        return device.getDensity() / 160d;
    }

    public double getOffset() {
        return Math.max(insets.getLeft(), insets.getRight());
    }
}
