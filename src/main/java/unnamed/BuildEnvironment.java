/*
 * Maps a name to one of five environment constants, matching case-insensitively; when nothing
 * matches, including a null name, it returns null.
 */
package unnamed;

public enum BuildEnvironment {
    DEV,
    STAGING,
    ALPHA,
    BETA,
    PRODUCTION;

    public static BuildEnvironment fromName(String environment) {
        for (BuildEnvironment operatingMode : BuildEnvironment.values()) {
            if (operatingMode.name().equalsIgnoreCase(environment)) {
                return operatingMode;
            }
        }

        return null;
    }
}
