/*
 * Keeps the video-ad widget's display state in non-persistent keys: whether an ad is available,
 * and the current VideoAd. Availability reads as false until it has been set.
 */
package unnamed;

/**
 * Model to store display state info for Video Ads widget
 */
public class VideoAdsModel extends DataModel {

    public static final String MODEL_KEY = "VideoAds";

    public static final String VIDEO_AD_AVAILABLE = "videoAdAvailable";
    public static final String VIDEO_AD = "videoAd";

    public VideoAdsModel(StateStorage storage) {
        super(MODEL_KEY, storage);

        add(VIDEO_AD_AVAILABLE, Boolean.class);
        add(VIDEO_AD, VideoAd.class);
    }

    public void setVideoAdAvailable(boolean available) {
        beginTransaction().put(VIDEO_AD_AVAILABLE, available).commit();
    }

    public boolean isVideoAdAvailable() {
        return get(VIDEO_AD_AVAILABLE, false);
    }

    /**
     * The ad setter and getter are synchronized on the model; the availability methods are not.
     */
    public synchronized void setVideoAd(VideoAd videoAd) {
        beginTransaction().put(VIDEO_AD, videoAd).commit();
    }

    public synchronized VideoAd getVideoAd() {
        return get(VIDEO_AD);
    }
}
