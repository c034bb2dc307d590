package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Launches the Google Play market page of a given package.
 *
 */
public class MarketLauncher {

    protected static final String DIRECT_MARKET_URL = "http://play.google.com/store/apps/details?id=";

    protected static final String TRACKING_MARKET_URL = "http://wap.gamevendor.example/slots/market_forward.php?edition=";


    /**
     * Constructs the URL string to open a given package's page in the Google Play market.
     *
     * @param targetPackageId Google Play market application package id
     * @return URL string to open the Google Play Market for given package id
     */
    public static String buildMarketUrl(final String targetPackageId) {

        // The package id is appended as given, so it must already be valid in a URL.
        return DIRECT_MARKET_URL + targetPackageId;
    }

    /**
     * Opens the store page of this app's own package.
     */
    public static void openMarket(final Context context, final boolean handleExceptions) {

        openMarketPage(context, context.getPackageName(), handleExceptions);
    }

    /**
     * Opens android market for a particular application.
     *
     * @param context the context to start the intent with.
     * @param targetPackageN the android package name of the foreign application.
     * @param handleExceptions finish the given context, if it is an activity, after the market was started.
     */
    public static void openMarketPage(final Context context, final String targetPackageN, final boolean handleExceptions) {

        launchUrl(context, buildMarketUrl(targetPackageN), handleExceptions);
    }

    
    private static void launchUrl(final Context context, final String url, final boolean handleExceptions) {

        // NEW_TASK lets this start from a non-Activity context, which the platform requires.
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // start the market in a new task
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
        	context.startActivity(i);

            // The activity is finished only after startActivity returns normally. When no app can
            // view the URL, a toast is shown instead and the context stays open.
            if (handleExceptions && context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(context, "Unkown Error", Toast.LENGTH_LONG).show();
        }

    }
}
