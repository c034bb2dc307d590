// Stand-in for the Verizon Media ads SDK (not served): its configuration store holds no values, so the default comes back.
package com.verizon.ads;

public final class Configuration {
    public static String getString(String domain, String key, String defaultValue) {
        return defaultValue;
    }
}
