/*
 * Reads this app's own package info to get a display version name and a version number. If the
 * package lookup fails, it logs the stack trace and returns "?" or -1.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionProvider implements NamedVersion {
    private Context context;

    public AppVersionProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "?";
        }
    }

    @Override
    public int getVersionCode() {
        try {
            // Only the last three decimal digits of versionCode are kept. For example, 20517 gives
            // 517 and 1000 gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode % 1000;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
