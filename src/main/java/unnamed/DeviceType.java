/*
 * Device categories with hyphenated lowercase strings returned by toString.
 */
package unnamed;

public enum DeviceType
{
    DESKTOP("desktop"),
    MOBILE_DEVICE("mobile-device"),
    APPLICATION_EMBEDDED("application-embedded");
    
    private final String value;
    
    DeviceType(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.value;
    }
}
