/*
 * Turns a pushed Message into a tray notification, with an optional swipeable image carousel.
 * Carousel messages enter through prepareCarousel, which downloads the icon and then each carousel
 * image one at a time on background tasks. The images are stored base64-encoded in a JSON file in
 * app storage, keyed by message id and then image index, and showNotification runs only after the
 * last one. buildNotification sets the icon, colour, title, tap and action intents, then shows the
 * notification at once, schedules an image job recorded in pendingNotifications, or hands off to
 * image loading. finishNotification picks a channel, applies sound, the carousel view and a
 * dismiss broadcast, then posts under the message id.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import ie.nordavex.extremepush.NotificationOnClickHandlerService;
import resources.R;
import ie.nordavex.extremepush.api.model.Message;
import ie.nordavex.extremepush.api.model.MessageAction;
import ie.nordavex.extremepush.receivers.CoreBroadcastReceiver;
import ie.nordavex.extremepush.util.ImageHandlerJobService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Log tag passed to every LogEventsUtils call in this class.
     */
    private static final String TAG = "ehq";
    /**
     * Set as the action of the delete intent in finishNotification, so CoreBroadcastReceiver can
     * tell a dismissal apart from other broadcasts.
     */
    public static final String deleteIntentAction = "ie.nordavex.extremepush.NOTIFICATION_CLEARED";
    /**
     * Appended straight onto getFilesDir() with no separator; every reader and writer here builds
     * the path the same way, so they all hit the same file.
     */
    public static final String carouselImageFile = "ie.nordavex.extremepush.CAROUSEL_IMAGES.json";

    /**
     * Maps a JobScheduler job id taken from nextJobId to the notification waiting on its images.
     * It is created lazily in buildNotification, so it is null until the first job is scheduled.
     */
    public static HashMap<Integer, PushNotification> pendingNotifications;

    // Handle a URL open intent
    public static void openUrl(Context context, String url) {
        // Any failure to start the activity, such as no app handling the URI, is logged and
        // swallowed.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogEventsUtils.logDebug(TAG, "Unable to open URL");
        }
    }
    /**
     * Pass a deeplink on to the push connector
     * @param context message context
     * @param deepLink deep URL
     */
    public static void openDeeplink(final Context context, final String deepLink) {
        LogEventsUtils.logDebug(TAG,  "Handle as deeplink");
        // Needs PushConnector.instance to be set before this is called; the deep link is passed
        // through unchanged.
        PushConnector.instance.notifyReceive(deepLink);
    }

    /**
     * Message id to the carousel image currently shown. The value can drift out of range, so
     * applyCarouselView and updateDeeplink wrap it before use.
     */
    public static HashMap<String, Integer> carouselIndexes = new HashMap<>();
    /**
     * Message id to the base64 PNG of the carousel icon, filled by prepareCarousel and cleared by
     * removeCarouselData.
     */
    public static HashMap<String, String> carouselImageData = new HashMap<>();
    /**
     * Added to the content intent's request code and bumped on every build, so each build gets a
     * distinct PendingIntent. With message id 40 built twice from 0, the codes are 40 and then 41.
     */
    public static int requestCodeOffset = 0;

    public static boolean enabled = false;
    /**
     * Incremented for each scheduled image job, so no two pending jobs share an id or a
     * pendingNotifications key.
     */
    public static int nextJobId = 1;

    /**
     * Returns an empty JSONObject when the file is missing, unreadable or not valid JSON, so
     * callers can test keys without a null check.
     */
    public static JSONObject readJsonFile(String filePath){
        JSONObject output = new JSONObject();

        String jsonStr = "";

        File f = new File(filePath);

        if(f.exists() ) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(f);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String line;
                // Lines are joined without their newlines; this is harmless for JSON, where line
                // breaks are only whitespace.
                while((line = bufferedReader.readLine()) != null)
                {
                    jsonStr += line;
                }
            } catch (Exception e) {
                LogEventsUtils.logError(TAG, "error reading json from file");
            } finally {
                // Closing the underlying stream is enough; the reader wrappers hold no other
                // resource.
                if(is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        //Ignore
                    }

            }

            try{
                // An existing but empty file, or a read that failed early, leaves jsonStr empty.
                // The JSONException from that keeps the empty result.
                output = new JSONObject(jsonStr);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return output;
    }

    public static void prepareCarousel(final Message message, final Intent intent, final Context context) {

        // Messages without carouselImages skip every download and are shown directly.
        if(message.data.containsKey("carouselImages")) {

            if (!message.data.containsKey("carouselIndex")) {
                // The index is kept as a string, like all entries in message.data.
                message.data.put("carouselIndex", "0");
            }

            //download the icon first when there is one

            if(message.icon != null) {
                // The icon is fetched first so that carouselImageData already holds it when
                // applyCarouselView builds the expanded view.
                new ImageDownloadTask(message.icon) {
                    @Override
                    protected void onPostExecute(String base64ImageData) {
                        super.onPostExecute(base64ImageData);
                        // A failed icon download stores nothing here, and the carousel still goes
                        // ahead.
                        if (base64ImageData != null)
                            carouselImageData.put(message.id, base64ImageData);
                        downloadCarouselImages(message, intent, context, 0, null);
                    }
                }.execute();
            }else{
                downloadCarouselImages(message, intent, context, 0, null);
            }
        }else {
            showNotification(context, message, intent);
        }

    }

    /**
     * Downloads carousel image index, adds it to json and calls itself for the next index from the
     * task callback, so downloads run strictly one after another. The first call passes null so
     * the file is read and other messages' stored images are kept when it is rewritten.
     */
    private static void downloadCarouselImages(final Message message, final Intent intent, final Context context, int index, JSONObject json){

        try {
            JSONObject output;
            if(json == null)
                output = readJsonFile(context.getFilesDir().getPath().toString() + carouselImageFile);
            else
                output = json;


            // Created up front so the download chain starts with the file in place.
            final File outputFile = new File(context.getFilesDir().getPath().toString() + carouselImageFile);

            if(!outputFile.exists()){
                outputFile.createNewFile();
            }

            // carouselImages holds a JSON array string whose objects carry an "image" URL and, as
            // updateDeeplink reads it, a "deeplink".
            final JSONArray images = new JSONArray(message.data.get("carouselImages"));

            if(index < images.length()){
                final JSONObject image = images.getJSONObject(index);

                final int currentIndex = index;
                final JSONObject jsonOut = output;

                new ImageDownloadTask(image.getString("image")) {
                    @Override
                    protected void onPostExecute(String base64ImageData){
                        super.onPostExecute(base64ImageData);
                        // Resets the shown image to the first after each download, so the finished
                        // notification opens on index 0.
                        carouselIndexes.put(message.id, 0);

                        JSONObject carouselImagesObject = new JSONObject();
                        int next = currentIndex;

                        // Store the downloaded image under its index
                        try{
                            if(jsonOut.has(message.id)) {
                                carouselImagesObject = jsonOut.getJSONObject(message.id);
                            }
                            // A failed download is stored as an empty string, so the stored
                            // indexes stay continuous and still count toward the wraparound in
                            // applyCarouselView.
                            carouselImagesObject.put("" + currentIndex, base64ImageData != null ? base64ImageData : "");
                            jsonOut.put(message.id, carouselImagesObject);
                            next++;
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }



                        // With three images, the callbacks run for indexes 0, 1 and 2; after index
                        // 2, next is 3, which is not below 3, so the file is written and the
                        // notification shown.
                        if(next < images.length()){

                            downloadCarouselImages(message, intent, context, next, jsonOut);

                        }else{
                            try
                            {
                                // The whole object, holding every message's images, replaces the
                                // file contents.
                                FileOutputStream fos = new FileOutputStream(outputFile);
                                fos.write(jsonOut.toString().getBytes());
                                fos.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Sets the deeplink from the image at the current index, which was
                            // just reset to 0.
                            Message finalMessage = updateDeeplink(message);
                            showNotification(context, finalMessage, intent);
                        }
                    }
                }.execute();
            }else{
                // An empty array, or an index past its end, shows the notification with no
                // carousel.
                showNotification(context, message, intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed carouselImages string still shows a plain notification. An IOException
            // from creating the file shows nothing.
            showNotification(context, message, intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops a message's stored images from the file and its icon from memory. If the file holds no
     * entry for the id, the icon data is also left in place; carouselIndexes is not touched.
     */
    public static void removeCarouselData(Context context, Message message){

        JSONObject output = readJsonFile(context.getFilesDir().getPath().toString() + carouselImageFile);

        if(output.has(message.id)) {
            output.remove(message.id);
            try {

                if(carouselImageData.containsKey(message.id))
                    carouselImageData.remove(message.id);

                File f = new File(context.getFilesDir().getPath().toString() + carouselImageFile);
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(output.toString().getBytes());
                fos.close();
            } catch (FileNotFoundException e) {
                LogEventsUtils.logError(TAG, e.toString());
            } catch (IOException e) {
                LogEventsUtils.logError(TAG, e.toString());
            }
        }
    }

    /**
     * Create a notification object using the data sent on the Xpush message that is displayed
     * on a devices notification area.
     */
    public static void showNotification(Context context, Message message, Intent intent) {
        buildNotification(context, message, intent, false);
    }

    @SuppressWarnings("deprecation")
    public static void buildNotification(Context context, Message message, Intent intent, boolean logReceipt) {

        // A message with neither text nor title produces no notification at all.
        if (TextUtils.isEmpty(message.text) && TextUtils.isEmpty(message.title))
            return;

        int iconToBeDisplayed = context.getApplicationContext().getApplicationInfo().icon;
        int colorToBeDisplayed = Color.WHITE;

        Resources resources = context.getResources();

        if (PushPrefs.getIcon(context) != null) {
            // The icon name from prefs is tried first as a drawable, then as a mipmap, then falls
            // back to the app icon.
            iconToBeDisplayed = resources.getIdentifier(PushPrefs.getIcon(context), "drawable",
                    context.getPackageName());

            if (iconToBeDisplayed == 0) {
                iconToBeDisplayed = resources.getIdentifier(PushPrefs.getIcon(context), "mipmap",
                        context.getPackageName());
            }

            if (iconToBeDisplayed == 0) {
                iconToBeDisplayed = context.getApplicationContext().getApplicationInfo().icon;
            }
            // The same name is looked up as a colour resource. getColor(int) is the deprecated
            // form, which is why this method carries @SuppressWarnings.
            int color = resources.getIdentifier(PushPrefs.getIcon(context), "color",
                    context.getPackageName());

            if(color != 0)
                colorToBeDisplayed = resources.getColor(color);
        }

        CharSequence title = "";
        if (!TextUtils.isEmpty(message.title)) {
            title = message.title;
        } else {
            try {
                // With no title, the app_name string is used. If it is missing, getText throws a
                // RuntimeException, which is logged, and the title stays empty.
                int id = resources.getIdentifier("app_name", "string",
                        context.getPackageName());
                title = resources.getText(id);
            } catch (RuntimeException e) {
                LogEventsUtils.logException(TAG, e);
            }
        }


        //build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconToBeDisplayed)
                .setContentTitle(title)
                .setContentText(message.text)
                .setAutoCancel(true)
        ;
        // White doubles as the "no colour" marker, so a configured colour that is exactly white is
        // not applied.
        if(colorToBeDisplayed != Color.WHITE)
            builder.setColor(colorToBeDisplayed);

        Intent gcmIntent = new Intent(context, NotificationOnClickHandlerService.class);
        gcmIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);

        // message.id must parse as an int; otherwise NumberFormatException ends building and
        // nothing is shown.
        PendingIntent pintent = PendingIntent.getService(
                context,
                Integer.parseInt(message.id) + requestCodeOffset,
                gcmIntent,
                0);
        requestCodeOffset++;

        builder.setContentIntent(pintent);

        if (message.actions != null && !message.actions.isEmpty()) {
            for (MessageAction action : message.actions) {
                Intent actionIntent = new Intent(context, NotificationOnClickHandlerService.class);
                // PendingIntent matching ignores extras, so a distinct action per button keeps
                // buttons that share the message id's request code apart. FLAG_CANCEL_CURRENT
                // makes each carry the current extras.
                actionIntent.setAction(message.id + action.id);
                actionIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
                actionIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_clicked", action.id);
                PendingIntent actionPIntent = PendingIntent.getService(context, Integer.parseInt(message.id), actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                builder.addAction(R.drawable.xpush_no_image, action.title, actionPIntent);
            }
        }

        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (message.data.containsKey("priority")) {
                try {
                    // The value goes to setPriority unchecked; NotificationCompat priorities run
                    // from -2 to 2.
                    builder.setPriority(Integer.parseInt(message.data.get("priority")));
                } catch (NumberFormatException e) {
                    LogEventsUtils.logDebug(TAG, "Error parsing notification priority level");
                }
            }


            // If there's no icon or image, use a big text style
            if (message.icon == null && message.picture == null && !message.data.containsKey("wearBackground")) {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message.text));

                // A configured wear background resolved as drawable, then mipmap, replaces the big
                // text style with a big picture, but only when it decodes to a bitmap.
                if (PushPrefs.getWearNotificationBackground(context) != null) {
                    int bkImageForWear = resources.getIdentifier(PushPrefs.getWearNotificationBackground(context), "drawable",
                            context.getPackageName());

                    if (bkImageForWear == 0) {
                        bkImageForWear = resources.getIdentifier(PushPrefs.getWearNotificationBackground(context), "mipmap",
                                context.getPackageName());
                    }

                    if(bkImageForWear != 0) {

                        Bitmap backgroundImageDisplay = BitmapFactory.decodeResource(resources, bkImageForWear);

                        if(backgroundImageDisplay != null) {
                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(backgroundImageDisplay));
                        }
                    }
                }

                finishNotification(builder, message, context, intent, logReceipt);

            } else {

                //Images have to be downloaded: on Marshmallow+ schedule a job for it,
                //otherwise enqueue the pending notification directly.

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                    // The same id keys pendingNotifications and the JobInfo; the job can run once
                    // any network is available.
                    final int jobId = nextJobId;
                    nextJobId++;

                    if(pendingNotifications == null) pendingNotifications = new HashMap<>();

                    pendingNotifications.put(jobId, new PushNotification(builder, message, intent, logReceipt));

                    JobScheduler jobScheduler =
                            (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                    ComponentName jobComponentName = new ComponentName(context, ImageHandlerJobService.class);

                    JobInfo info = new JobInfo.Builder(jobId, jobComponentName)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build();

                    jobScheduler.schedule(info);

                    // The notification is posted immediately as well, before the scheduled job has
                    // run.
                    finishNotification(builder,message,context,intent,logReceipt);
                }else{
                    // Below Marshmallow, image loading and display are handed straight to
                    // PushNotification.loadImagesAndShow.
                    PushNotification job = new PushNotification(builder,message,intent, logReceipt);
                    PushNotification.loadImagesAndShow(job, context);
                }

            }
        } else {
            // Below Jelly Bean, priority, styles and image loading are all skipped.
            finishNotification(builder, message, context, intent, logReceipt);
        }

    }

    /**
     * Sets bigContentView on the given notification and returns that same object. Any failure,
     * such as no stored images or no current index for the id, leaves the notification as built.
     */
    public static Notification applyCarouselView(final Message message, Notification notification, final Context context){
        Notification finishedBuilding = notification;

        //Get the stored images and the currently shown index
        try {
            JSONObject carouselData = readJsonFile(context.getFilesDir().getPath().toString() + carouselImageFile);

            // Unboxing a missing index throws a NullPointerException, caught below, so nothing is
            // changed.
            int index = carouselIndexes.get(message.id);

            JSONObject carouselObject  = carouselData.getJSONObject(message.id);

            // Wraparound for the arrows: with three stored images, -1 becomes 2 and 3 becomes 0.
            // The wrapped value is stored back for later calls.
            if(index < 0)
                index = carouselObject.names().length() - 1;

            else if(index >= carouselObject.names().length())
                index = 0;

            carouselIndexes.put(message.id, index);

            //get the carousel image
            byte[] decodedByte = Base64.decode(carouselObject.getString("" + index).getBytes(), 0);

            //Check device is Jellybean or newer
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RemoteViews rv;
                // Custom expanded layout: a title, text, icon, the big picture and the left and
                // right carousel buttons.
                rv = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.xpush_sample_notification_layout);
                setupCarouselButtons(context,rv,message);
                setBitmapView(rv, R.id.bigPicImage, decodedByte);
                rv.setTextViewText(R.id.notificationTitle, message.title);
                rv.setTextViewText(R.id.notificationText, message.text);

                if (carouselImageData.containsKey(message.id)) {
                    // Uses the icon downloaded in prepareCarousel when present, otherwise the
                    // app's own icon.
                    byte[] decodedIconByte = Base64.decode(carouselImageData.get(message.id), Base64.NO_WRAP);
                    Bitmap iconBitmap = BitmapFactory.decodeByteArray(decodedIconByte, 0, decodedIconByte.length);
                    rv.setImageViewBitmap(R.id.iconview, iconBitmap);
                } else {
                    rv.setImageViewResource(R.id.iconview, context.getApplicationContext().getApplicationInfo().icon);
                }

                finishedBuilding.bigContentView = rv;
            }
        } catch (Exception e) {
            //Return default (unmodified) view
        }

        return finishedBuilding;
    }

    /**
     * Channel selection runs only on Oreo and later, where a channel decides sound and importance.
     */
    public static void finishNotification(NotificationCompat.Builder builder, Message message, Context context, Intent intent, boolean logReceipt){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Left empty when no channel applies; applyChannel receives it as is.
            String channel = "";
            //Set priority no matter what
            int importance = 0;
            if(message.data.containsKey("priority")) {
                try {
                    importance = Integer.parseInt(message.data.get("priority"));
                } catch (NumberFormatException e) {
                    LogEventsUtils.logDebug(TAG, "Error parsing notification priority level");
                }
            }

            if(PushPrefs.isUsingOwnNotificationChannel(context)){
                // Any nonzero importance, negative ones included, selects the app's priority
                // channel.
                channel = importance != 0 ? PushPrefs.getOwnPriorityChannel(context) : PushPrefs.getOwnDefaultChannel(context);
            }else if(message.sound != null) {
                //proceed without throwing
                try{
                    String notifSoundData = PushPrefs.getNotificationSounds(context);

                    if (notifSoundData != null) {
                        JSONObject notifSounds = new JSONObject(PushPrefs.getNotificationSounds(context));

                        // Strips the extension, so "chime.mp3" gives "chime", or "chimepriority"
                        // when importance is nonzero. A name with no dot makes lastIndexOf return
                        // -1, and the substring exception is caught.
                        String soundName = message.sound.substring(0, message.sound.lastIndexOf('.'));

                        if(notifSounds.has(soundName)) {
                            channel = importance != 0 ? soundName + "priority" : soundName;
                        }
                    }
                }catch (JSONException | StringIndexOutOfBoundsException e) {
                    //Keep the empty channel
                }
            }

            builder = NotificationChannels.applyChannel(context,builder,channel,importance);
        }

        builder.setShowWhen(true);

        // Built before the carousel view, sound and delete intent are set, because those are
        // written straight onto Notification fields.
        Notification finishedBuilding = builder.build();

        if (message.data.containsKey("carouselImages")) {
            applyCarouselView(message, finishedBuilding, context);
        }

        // With logReceipt true, the sound fields are left as the builder set them.
        if(!logReceipt) {
            if (message.sound != null && !message.sound.equals("") && !message.sound.equals("default")) {
                if (!message.sound.equals("silent")) {
                    String unchangedSound = message.sound.lastIndexOf('.') < 0 ? message.sound
                            : message.sound.substring(0, message.sound.lastIndexOf('.'));
                    finishedBuilding.sound = Uri.parse("android.resource://"
                            + context.getPackageName() + "/raw/" + unchangedSound);
                }
            } else {
                finishedBuilding.defaults |= Notification.DEFAULT_SOUND;
            }
        }

        // Broadcast when the notification is dismissed
        Intent deleteIntent = new Intent(context, CoreBroadcastReceiver.class);
        deleteIntent.setAction(NotificationHelper.deleteIntentAction);
        deleteIntent.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);
        // Uses the bare message id as the request code, without requestCodeOffset.
        finishedBuilding.deleteIntent = PendingIntent.getBroadcast(context, Integer.parseInt(message.id),
                deleteIntent, 0);

        // Display notification in tray
        NotificationManagerCompat nc = NotificationManagerCompat.from(context);
        // The notification id is the message id, so posting the same message again replaces the
        // one already shown.
        nc.notify(Integer.parseInt(message.id),finishedBuilding);
    }


    /**
     * Mutates the message in place and returns it. The index wraps as in applyCarouselView, here
     * over the length of the image array. A missing "deeplink" key throws, is caught, and the old
     * deeplink remains.
     */
    public static Message updateDeeplink(Message message){
        try {

            JSONArray carouselImages = new JSONArray(message.data.get("carouselImages"));

            if(carouselIndexes.containsKey(message.id)){

                int index = carouselIndexes.get(message.id);

                if(index < 0)
                    index = carouselImages.length() - 1;
                else if(index >= carouselImages.length())
                    index = 0;

                JSONObject curImage = carouselImages.getJSONObject(index);

                message.deeplink = curImage.getString("deeplink");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    public static void setupCarouselButtons(Context context, RemoteViews rv, Message message){

        // The left and right intents differ only in extras, which PendingIntent matching ignores,
        // so their request codes must differ.
        Intent gcmIntentLeft = new Intent(context, NotificationOnClickHandlerService.class);
        gcmIntentLeft.putExtra("carouselButton", "leftButton");
        gcmIntentLeft.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);

        PendingIntent pintentLeft = PendingIntent.getService(
                context,
                Integer.parseInt(message.id) + R.id.carouselLeft + 100,
                gcmIntentLeft,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        rv.setOnClickPendingIntent(R.id.carouselLeft, pintentLeft);

        Intent gcmIntentRight = new Intent(context, NotificationOnClickHandlerService.class);
        gcmIntentRight.putExtra("carouselButton", "rightButton");
        gcmIntentRight.putExtra("ie.nordavex.extremepush.GCMIntenService.extras_push_message", message);


        PendingIntent pintentRight = PendingIntent.getService(
                context,
                Integer.parseInt(message.id) + R.id.carouselRight,
                gcmIntentRight,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        rv.setOnClickPendingIntent(R.id.carouselRight, pintentRight);
    }

    /**
     * Decodes the bytes at full size; bytes that fail to decode give a null bitmap.
     */
    private static void setBitmapView(RemoteViews rv, int reources, byte[] decodedByte) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;

        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        rv.setImageViewBitmap(reources, bitmap);
    }

    /**
     * Fetches one image in the background and delivers it as a base64 PNG string, or null, to
     * onPostExecute, which callers override to continue their chain.
     */
    public static class ImageDownloadTask extends AsyncTask<Void, Void, String> {

        private String imageUrl;

        public ImageDownloadTask(String url) {
            this.imageUrl = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            return  downloadImage(params);
        }

        protected String downloadImage(Void... voids) {

            // A null or empty URL returns null without touching the network.
            if (!TextUtils.isEmpty(imageUrl)) {
                InputStream is = null;
                HttpURLConnection conn = null;
                try {
                    final URL url = new URL(imageUrl);
                    // The connection is wrapped by Firebase Performance monitoring before use.
                    conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();

                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;

                    // The image is decoded from the stream as is and re-encoded as PNG, so the
                    // stored string is PNG whatever the source format. A response that is not an
                    // image gives null.
                    final Bitmap imgBitmap = BitmapFactory.decodeStream(is);
                    if (imgBitmap == null)
                        return null;
                    imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                    return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                } catch (IOException e) {
                    // A malformed URL is an IOException too, so it also ends here and yields null.
                    LogEventsUtils.logError(TAG, e.getMessage());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            //Ignore
                        }
                    }
                    // Runs on every path, the early null return included, so the stream and
                    // connection are always released.
                    if (conn != null)
                        conn.disconnect();
                }
            }
            return null;
        }

    }
}
