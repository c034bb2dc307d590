/*
 * Reports display density and WebP support, which GameIconManager uses to pick the hd/sd folder
 * and the image extension.
 */
package unnamed;

public interface ImageQualityProvider {

    boolean isHdDisplay();

    boolean isWebpSupported();
}
