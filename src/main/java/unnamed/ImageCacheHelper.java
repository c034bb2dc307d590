/*
 * Prefetches images into Universal Image Loader's disk cache. createLoadTask returns a task that,
 * when processed, reports success straight away if the URL already has a file in the disk cache,
 * and otherwise loads it with disk caching on and memory caching off, turning the loader's
 * callbacks into onSuccess or onFailure on the task. The bitmap is never passed on, so success
 * only means the file is now cached.
 */
package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;

public class ImageCacheHelper extends ImageCache {

    @Override
    protected VoidTask createLoadTask(final String url) {
        return new VoidTask() {
            @Override
            public void process(Object param) {
                // A cached image completes at once without starting a load.
                if (isImageCached(url)) {
                    onSuccess(null);
                } else {
                    // Only the disk copy is kept; the decoded bitmap is dropped in
                    // onLoadingComplete.
                    final DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .cacheOnDisk(true)
                            .cacheInMemory(false)
                            .build();
                    ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                            if (failReason != null) {
                                FailReason.FailType failType = failReason.getType();

                                LoadCallback.ErrorType errorType;
                                // A null type is mapped to UNKNOWN first, since switching on a
                                // null enum throws.
                                if (failType == null) {
                                    failType = FailReason.FailType.UNKNOWN;
                                }

                                switch (failType) {
                                    case IO_ERROR:
                                        errorType = LoadCallback.ErrorType.IO_ERROR;
                                        break;
                                    case NETWORK_DENIED:
                                        errorType = LoadCallback.ErrorType.NETWORK_DENIED;
                                        break;
                                    // Fail types without their own case, such as decoding or
                                    // out-of-memory errors, are reported as UNKNOWN.
                                    case UNKNOWN:
                                    default:
                                        errorType = LoadCallback.ErrorType.UNKNOWN;
                                        break;
                                }

                                onFailure(errorType, null);
                            } else {
                                onFailure(LoadCallback.ErrorType.UNKNOWN, null);
                            }

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            onSuccess(null);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            // A cancelled load is reported as a failure with a null error type.
                            onFailure(null, null);
                        }
                    });
                }
            }
        };
    }

    public boolean isImageCached(String url) {
        if (url != null) {
            // The disk cache maps the URL to a file that may be absent or already deleted, so both
            // are checked; a null URL counts as not cached.
            File file = ImageLoader.getInstance().getDiskCache().get(url);
            return file != null && file.exists();
        }
        return false;
    }
}
