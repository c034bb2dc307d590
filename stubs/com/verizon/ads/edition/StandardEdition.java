// Stand-in for the Verizon Media ads SDK (not served): initialises for any site id given.
package com.verizon.ads.edition;

import android.app.Application;

public final class StandardEdition {
    public static boolean initialize(Application application, String siteId) {
        return application != null && siteId != null && !siteId.isEmpty();
    }
}
