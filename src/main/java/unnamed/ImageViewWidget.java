/*
 * Image widget over an Android ImageView that resolves images by name, as app drawable resources
 * or through ActivityDrawableCache, and sizes itself to the image unless given a size. Its three
 * loadImage variants either load synchronously, or resolve on the thread pool and apply on the
 * custom executor, or wait for a listener's callback and then fetch a URI with Universal Image
 * Loader. A name loaded through the cache is remembered so clearImage can evict it.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.rennonex.app.widgets.IImageViewWidget;

public class ImageViewWidget extends ViewWidget implements IImageViewWidget {

    /**
     * Set only when resolveDrawable went through the cache; a later resource load leaves it
     * pointing at the earlier name until clearImage evicts and clears it.
     */
    private String cachedPath;

    public ImageViewWidget(Context context) {
        super(LayoutInflater.from(context).inflate(resources.R.layout.imageview_widget, null));
    }

    @Override
    public void setTintColor(int color) {
        getImageView().setColorFilter(color);
    }

    public ImageView getImageView() {
        return (ImageView)view;
    }

    /**
     * Codes 0 to 3 pick CENTER, FIT_CENTER, FIT_XY and CENTER_CROP; any other code leaves the
     * scale type unchanged.
     */
    @Override
    public void setContentMode(int contentMode) {
        ImageView imageView = (ImageView)view;
        switch (contentMode) {
            case 0:
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 1:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case 2:
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 3:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
        }
    }

    @Override
    public DSize getPlaceholderImage() {
        Drawable drawable = getImageView().getDrawable();
        if (drawable != null) {
            return new DSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            return null;
        }
    }

    @Override
    public void loadImage(String imageName, DSize size) {
        // A null or empty name does nothing, keeping the current image and size.
        if (imageName != null && imageName.length() > 0) {
            getImageView().setImageDrawable(resolveDrawable(imageName));
            // An unresolvable name with no size given throws ImageNotFoundException after the view
            // has already been set to no drawable.
            if (!applySize(size))
                throw new ImageNotFoundException(imageName);
        }
    }

    /**
     * A null size falls back to the intrinsic size; returns false only when neither exists, and
     * then the widget's size is left as it was.
     */
    protected boolean applySize(DSize size) {
        if (size == null) {
            size = getPlaceholderImage();
        }
        if (size != null) {
            setSize(size.width, size.height);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void loadImage(final String imageName, final DSize size, final Runnable runnable) {
        // Resolution runs on the thread pool. Unlike the synchronous variant, a null or empty name
        // is not skipped: it resolves to null, clears the view and, without a size, ends in the -1
        // failure.
        ResultTask.onExecutor(ExecutorHolder.threadPool, new ResultTask<Drawable>() {
            @Override
            public void process(Object arg) {
                onSuccess(resolveDrawable(imageName));
            }
        }).thenOn(ExecutorHolder.customExecutor, new ChainableTask<Drawable, Object>() {
            @Override
            public void process(Drawable value) {
                ImageViewWidget.this.getImageView().setImageDrawable(value);
                // On the custom executor the drawable is set and sized; a sizing failure reports
                // code -1 to the error handler.
                if (applySize(size)) {
                    onSuccess(null);
                } else {
                    onFailure(-1, null);
                }
            }
        }).setErrorHandler(new ValueCallback() {
            @Override
            public void onValue(Object value, String reason) {
                // Only the -1 code from sizing becomes ImageNotFoundException; any other error
                // value is not acted on here.
                if (Integer.valueOf(-1).equals(value)) {
                    throw new ImageNotFoundException(imageName);
                }
            }
        }).setSuccessHandler(new CancelableDelegate<Object>(this, new ValueConsumer<Object>() {
            @Override
            public void accept(Object value) {
                // The completion is optional; it arrives through the CancelableDelegate that pairs
                // this consumer with this widget.
                if (runnable != null) {
                    runnable.run();
                }
            }
        })).start();
    }

    @Override
    public void loadImage(final String imageName, ArgumentListener listener, final ValueConsumer<Boolean> consumer) {
        // Nothing loads until the listener reports through the LoadCallback, which it receives
        // together with the image name.
        listener.handleArgs(new LoadCallback() {
            @Override
            public void onError(LoadCallback.ErrorType err) {
                // An error is handled as a cancellation, so the consumer hears false.
                onCancelled();
            }

            @Override
            public void onSuccess() {
                // On success the display starts from the custom executor: Universal Image Loader
                // fetches imageName as a URI into the view and reports true on completion and
                // false on failure or cancellation, skipping a null consumer.
                ResultTask.onExecutor(ExecutorHolder.customExecutor, new VoidTask() {
                    @Override
                    public void process(Object value) {
                        ImageLoader.getInstance().displayImage(imageName, ImageViewWidget.this.getImageView(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingFailed(String uri, View target, FailReason reason) {
                                if (consumer != null) {
                                    consumer.accept(false);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String uri, View target, Bitmap bitmap) {
                                if (consumer != null) {
                                    consumer.accept(true);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String uri, View target) {
                                if (consumer != null) {
                                    consumer.accept(false);
                                }
                            }

                            @Override
                            public void onLoadingStarted(String uri, View target) {
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onCancelled() {
                // The cache reports these on its worker thread; like a load, the result reaches the view's thread.
                if (consumer != null) {
                    ExecutorHelper.executeOnPrimary(new Runnable() {
                        @Override
                        public void run() {
                            consumer.accept(false);
                        }
                    });
                }
            }
        }, imageName);
    }

    protected Drawable resolveDrawable(String imageName) {
        Drawable drawable = null;
        if (imageName != null && imageName.length() > 0) {
            // A positive resource id loads from the app's drawables through the application
            // context; otherwise the name goes through the cache, which is why cachedPath is set
            // only on this branch.
            int id = ViewWidgetFactory.getDrawableId(imageName);
            if (id > 0) {
                drawable = ActivityDrawableCache.getInstance().getDrawable(view.getContext().getApplicationContext(), id);
            } else {
                drawable = ActivityDrawableCache.getInstance().loadDrawable(view.getContext(), imageName, true);
                cachedPath = imageName;
            }
        }
        // Only nine-patch, bitmap and picture drawables are returned; any other type, or none,
        // gives null, though cachedPath has already been set for a cache load.
        if (!(drawable instanceof NinePatchDrawable) && !(drawable instanceof BitmapDrawable) && !(drawable instanceof PictureDrawable)) {
            return null;
        } else {
            return drawable;
        }
    }

    @Override
    public void clearImage() {
        getImageView().setImageDrawable(null);
        // Only names loaded through the cache are evicted; resource drawables are not touched.
        if (cachedPath != null) {
            ActivityDrawableCache.getInstance().evictDrawable(cachedPath);
            cachedPath = null;
        }
    }
}
