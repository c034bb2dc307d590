/*
 * Contract supplying a notification factory, a reset action and per-URL providers.
 */
package unnamed;

public interface DownloadHost {

    DownloadNotificationTypes.NotificationFactory getNotificationFactory();

    void reset();

    UrlProvider createProvider(String url);

}
