package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import ie.nordavex.extremepush.api.model.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Wraps all the necessary components to launch a rich push notification and is
 * responsible for downloading icon/picture images if any and then launching the notification
 *
 * @see ie.nordavex.extremepush.api.model.Message
 */
public class PushNotification {
    public static final String TAG = "ehg";
    public Intent intent;
    public NotificationCompat.Builder builder;
    public Message message;
    public boolean trackOpen;

    public PushNotification(NotificationCompat.Builder  builder, Message message, Intent intent, boolean trackOpen) {
        this.builder = builder;
        this.message = message;
        this.intent = intent;
        this.trackOpen = trackOpen;
    }

    /**
     * Creates a {@link ImageLoadTask} with the given notification.
     *
     * @param notification the notification to download images for
     * @param context a valid context
     */
    public static void loadImagesAndShow(PushNotification notification, Context context) {
        // Images download off the main thread; the notification is shown from onPostExecute.
        new ImageLoadTask(notification, context).execute();
    }

    /**
     * Checks if a given notification is already shown within the notification tray.
     * Uses `NotificationManager.getActiveNotifications`, introduced in API 23.
     *
     * @param message The message we are checking for
     * @param context The Context required to access the NotificationManager from the System
     * @return true if the message is already displayed in the notification tray.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isAlreadyShown(Context context, Message message){
        try {

            // The Class overload of getSystemService needs API 23, as @TargetApi marks.
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
            for(StatusBarNotification notification : activeNotifications){
                // The tray id is compared with message.id parsed as an int. A non-numeric id
                // throws NumberFormatException out of this method.
                if(notification.getId() == Integer.parseInt(message.id)) return true;
            }
            return false;
        }catch(NullPointerException e){
            return false;
        }
    }

    public static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private NotificationCompat.Builder builder;
        private Message message;
        private Bitmap iconBitmap;
        private Bitmap pictureBitmap;
        private Bitmap wearBackgroundBitmap;
        private Intent intent;
        /**
         * The context is held weakly so a pending download does not keep it alive; get() may
         * return null by the time the task finishes.
         */
        private WeakReference<Context> contextRef;
        private boolean trackOpen;

        public ImageLoadTask(PushNotification notification, Context context) {
            this.builder = notification.builder;
            this.message = notification.message;
            this.contextRef = new WeakReference<Context>(context);
            this.intent = notification.intent;
            this.trackOpen = notification.trackOpen;
        }

        /**
         * Downloads image from a given URL
         * @param urlString a valid URL
         * @return  a Bitmap object from the downloaded image
         */
        private Bitmap downloadBitmap(String urlString) {
            Bitmap bitmap = null;

            // A null or empty URL skips the network and yields null.
            if (!TextUtils.isEmpty(urlString)) {
                HttpURLConnection connection = null;
                InputStream is = null;
                try {
                    // instrument wraps the connection for performance tracing and returns Object,
                    // hence the cast back.
                    connection = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL(urlString).openConnection());
                    connection.setDoInput(true);
                    connection.connect();
                    is = connection.getInputStream();
                    // Data that does not decode as an image gives null, handled like a failed
                    // download.
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException ex) {
                    LogEventsUtils.logException(TAG, ex);
                    bitmap = null;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            return bitmap;
        }

        /**
         * Downloads all images required for Rich Push Notifications in an AsyncTask
         * if any of the images are null when they are needed, they are not added to the notification.
         *
         * @param params  part of the AsyncTask contract
         * @return always null because the notification will be displayed on the onPostExecute method
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            // The three downloads run one after another. Each failure only drops that one image.
            this.iconBitmap = downloadBitmap(this.message.icon);
            this.pictureBitmap = downloadBitmap(this.message.picture);
            // message.data must be non-null. A missing "wearBackground" entry gives null, which
            // means no background.
            this.wearBackgroundBitmap = downloadBitmap(this.message.data.get("wearBackground"));

            return null;
        }

        /**
         * Adds icon, pic and wear background if any of them are present and shows the notification.
         *
         * On API 23 and above this only proceeds while the message is still displayed in the notification tray.
         *
         * @param result  part of the AsyncTask contract
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // On API 23 and above the images are applied only while the message is still in the
            // tray. A dismissed message, or a cleared context, ends the task without posting.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(contextRef == null || !isAlreadyShown(contextRef.get(), message)){
                    return;
                }
            }

            if (this.iconBitmap != null){
                this.builder.setLargeIcon(this.iconBitmap);
            }

            if (this.pictureBitmap != null) {
                // With a picture, the message text becomes its summary; without one, the text is
                // shown as big text.
                this.builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(this.pictureBitmap).setSummaryText(this.message.text));
            } else {
                this.builder.setStyle(new NotificationCompat.BigTextStyle().bigText(this.message.text));
            }

            if (this.wearBackgroundBitmap != null) {
                NotificationCompat.WearableExtender wearStyle = new NotificationCompat.WearableExtender().setBackground(this.wearBackgroundBitmap);
                this.builder.extend(wearStyle);
            }

            NotificationHelper.finishNotification(this.builder, this.message, this.contextRef.get(), this.intent, this.trackOpen);
        }

    }
}
