package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches drawables per activity, keyed by resource name or file path. It also records, per name,
 * whether the theme directory or the file fallback held a bitmap. Both are cleared when the
 * activity passed to initialize is destroyed.
 */
public class ActivityDrawableCache {
    public final static String DYNAMIC_THEME = "dynamic_theme/";
    public final static String FORMAT_9PATCH = ".9.png";

    private static ActivityDrawableCache instance;

    private final Map<String, Boolean> missingResources = new HashMap<>();
    private final Map<String, CachedDrawable> drawableCache = new HashMap<>();

    // prevent direct instantiation
    private ActivityDrawableCache(Activity activity) {

    // register activity lifecycle callback to clear cache when activity is destroyed
        Application.ActivityLifecycleCallbacks callbacks = createLifecycleCallbacks(activity, this);
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public static void initialize(Activity activity) {
        // Each call replaces the instance. A previous cache stays registered for lifecycle
        // callbacks until its own activity is destroyed.
        instance = new ActivityDrawableCache(activity);
    }

    public static ActivityDrawableCache getInstance() {
        // Null until initialize has been called.
        return instance;
    }

    private static Application.ActivityLifecycleCallbacks createLifecycleCallbacks (Activity target, ActivityDrawableCache cache) {
         return new Application.ActivityLifecycleCallbacks() {

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the activity given to initialize clears this cache. Other activities being
                // destroyed are ignored.
                if (activity.equals(target)) {
                    // Unregistering here stops this callback from running again for a cache that
                    // is already cleared.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    cache.clearCache();
                }
            }
        };
    }

    public void clearCache() {
        // Lock order is drawableCache, then missingResources. Any new code that holds both locks
        // must take them in this order to avoid a deadlock with this method.
        synchronized (drawableCache) {
            synchronized (missingResources) {
                missingResources.clear();
            }
            for (CachedDrawable value : drawableCache.values()) {
                if (value != null && value.drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) value.drawable).getBitmap();
                    if (bitmap != null) {
                        // A recycled bitmap cannot be drawn again, so nothing may still display
                        // these drawables after the cache is cleared.
                        bitmap.recycle();
                    }
                    value.drawable = null;
                }
            }
            drawableCache.clear();
        }
    }

    /**
     * Obtain drawable from resource id, while caching it for future usage without additional I/O.
     */
    public BitmapDrawable getBitmapDrawable(Context context, int resId) {
        Drawable drawable = getDrawable(context, resId);
        return drawable instanceof BitmapDrawable ? (BitmapDrawable)drawable : null;
    }

    /**
     * Obtain drawable from resource id, while caching it for future usage without additional I/O.
     */
    public Drawable getDrawable(Context context, int resId) {
        try {
            String resourceName = context.getResources().getResourceEntryName(resId);
            synchronized (missingResources) {
                // A stored false means the theme directory and the file fallback had no bitmap for
                // this name. The packaged resource is then loaded directly and is not cached.
                boolean isMissing = Boolean.FALSE.equals(missingResources.get(resourceName));
                if (missingResources.containsKey(resourceName) && isMissing) {
                    return getDrawableCompat(context, resId);
                }
            }

            return getDrawableByName(context, resourceName);

        } catch (Resources.NotFoundException e) {
            // getResourceEntryName throws this for an id the app does not know. The caller gets
            // null.
            AppLog.error("Resource not found: " + resId);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads drawable from resources or from custom theme directory
     */
    public Drawable loadDrawable(Context context, String resourceName, boolean tryGetDefaultResource) {
        // A name with '/' is loaded as a file path and bypasses the missing-name record. A plain
        // name is looked up in the theme directory first.
        boolean tryThemeDirectory = !resourceName.contains("/"); // consider resourceName as relative path
        Bitmap bitmap;

        if (tryThemeDirectory) {
            synchronized (missingResources) {
                boolean isMissing = Boolean.FALSE.equals(missingResources.get(resourceName));
                if (missingResources.containsKey(resourceName) && isMissing) {
                    // The theme directory and the file fallback are already known to lack this name.
                    // Return the packaged drawable uncached, or null when the default is not wanted.
                    return tryGetDefaultResource ? findDrawableResource(context, resourceName) : null;
                }
            }

            BitmapDrawable cached = getCachedBitmapDrawable(resourceName);
            if (cached != null) {
                return cached;
            }

            // load and override internal resources first
            Drawable defaultDrawable = findDrawableResource(context, resourceName);

            BitmapDrawable defaultBitmap = defaultDrawable instanceof BitmapDrawable ? (BitmapDrawable) defaultDrawable : null;
            bitmap = ThemeBitmapLoader.loadThemeBitmap(context, resourceName, defaultBitmap);

            if (bitmap == null) {
                bitmap = loadBitmap(resourceName);
            }

            synchronized (missingResources) {
                // Record whether the theme lookup or the file fallback succeeded. A false entry makes
                // later calls skip both.
                missingResources.put(resourceName, bitmap != null);
            }

            if (bitmap == null) {
                // The packaged default drawable is returned without being cached.
                return defaultDrawable != null && tryGetDefaultResource ? defaultDrawable : null;
            }

        } else {
            BitmapDrawable cached = getCachedBitmapDrawable(resourceName);
            if (cached != null) return cached;

            bitmap = loadBitmap(resourceName);
            if (bitmap == null) {
                return null;
            }
        }

        BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        // Only bitmaps loaded from the theme directory or from a file are cached. Packaged
        // resources come from Resources on every call.
        cacheDrawable(resourceName, bitmapDrawable);
        return bitmapDrawable;
    }

    private static Bitmap loadBitmap(String resourceName) {
        return FileFactory.exists(resourceName) ? BitmapLoader.loadBitmap(resourceName) : BitmapLoader.loadFromDirectory(resourceName, null);
    }

    /**
     * Obtain drawable using drawable filename, loading from asset if required, while caching it for future usages.
     */
    public Drawable getDrawableByName(Context context, String resourceName) {
        return loadDrawable(context, resourceName, true);
    }

    private static Drawable findDrawableResource(Context context, String resourceName) {
        int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        // getIdentifier returns 0 when the package has no drawable of that name.
        return resourceId > 0 ? getDrawableCompat(context, resourceId) : null;
    }

    private static Drawable getDrawableCompat(Context context, int resId) {
        // The two-argument getDrawable exists only from Lollipop on. Passing null means no theme
        // is applied.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getResources().getDrawable(resId, null) : context.getResources().getDrawable(resId);
    }

    private void cacheDrawable(String resourceName, Drawable drawable) {
        synchronized (drawableCache) {
            drawableCache.put(resourceName, new CachedDrawable(drawable));
        }
    }

    private Drawable getCachedDrawable(String resourceName) {
        synchronized (drawableCache) {
            CachedDrawable cached = drawableCache.get(resourceName);

            return cached != null ? cached.drawable : null;
        }
    }

    private BitmapDrawable getCachedBitmapDrawable(String resourceName) {
        Drawable drawable = getCachedDrawable(resourceName);
        // A cached entry that is not a BitmapDrawable counts as a miss.
        return drawable instanceof BitmapDrawable ? (BitmapDrawable) drawable : null;
    }

    /**
     * Unlike clearCache, this does not recycle the bitmap, so a drawable still on screen stays
     * drawable. The missing-name record is left as it is.
     */
    public void evictDrawable(String resourcePath) {
        synchronized (drawableCache) {
            CachedDrawable cached = drawableCache.remove(resourcePath);

            if (cached != null) {
                cached.drawable = null;
            }
        }
    }

    /**
     * Holder for a cached drawable.
     */
    static class CachedDrawable {
        /**
         * Set to null on eviction, and also on clear when it held a BitmapDrawable.
         */
        public Drawable drawable;

        private CachedDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }
}
