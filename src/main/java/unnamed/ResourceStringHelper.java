package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * Helper class to get android resource strings by name.
 *
 */
public class ResourceStringHelper {

    /**
     * Get the android app resource string identified by the given name, or null.
     *
     * @param context
     *            a context to get the resources from and to identify the right
     *            app package for
     * @param resourceName
     *            the unique name of the resource string to look for
     * @return the requested string or null, if not found
     */
    public static String getStringByName(final Context context, final String resourceName) {

        String resourceString = null;

        // getIdentifier returns 0 when this package has no string with that name.
        final int resourceId = context.getResources().getIdentifier(resourceName,
                "string", context.getPackageName());

        if (resourceId != 0) {
            try {
                // Callers only ever see null for a missing string, never the exception.
                resourceString = context.getString(resourceId);
            } catch (Resources.NotFoundException e) {
                // ignore, return null;
            }
        }

        return resourceString;
    }
}
