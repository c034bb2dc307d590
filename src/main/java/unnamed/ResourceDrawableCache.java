/*
 * Extends the CanvasRenderer image lookup with an id-keyed cache of bitmaps found outside the
 * superclass's own resources. getImageIndex asks ActivityDrawableCache first, then a file in the
 * configured resource directory, and only if neither yields a bitmap does it defer to the
 * superclass. getDrawable and getSize ask the superclass first and fall back to the cache. The map
 * is guarded by synchronizing on itself, and reset empties it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;

public class ResourceDrawableCache extends CanvasRenderer {


    /**
     * Cache entry holding the bitmap, its intrinsic size at load time, the requested name, and
     * whether it came from the resource directory.
     */
    static class CachedDrawable {

        private CachedDrawable() {
        }
        public BitmapDrawable drawable;
        public Size size;
        public String resourceName;
        public boolean decodedFromFile;
    }


    HashMap<Integer, CachedDrawable> cachedDrawables = new HashMap<Integer, CachedDrawable>();
    private File resourceDir;


    public ResourceDrawableCache(Context context) {
        super(context);
    }


    @Override
    public int getImageIndex(String name) {

        // look up the drawable, else load it from the resource directory
        boolean fromFile = false;
        Context context = getContext();
        BitmapDrawable drawable = null;
        // A non-bitmap drawable from ActivityDrawableCache is not cached and also skips the file
        // lookup, so the name goes straight to the superclass.
        Drawable normalDrawable = ActivityDrawableCache.getInstance().loadDrawable(context, name, false);
        if (normalDrawable != null) {
            if (normalDrawable instanceof BitmapDrawable) {
                drawable = (BitmapDrawable) normalDrawable;
            }
        }
        else {
            // Reached only when ActivityDrawableCache has nothing; setResourceDirectory decides
            // where the file is looked up.
            Bitmap b = BitmapLoader.loadFromDirectory(name, resourceDir);
            if (b != null) {
                drawable = new BitmapDrawable(getContext().getResources(), b);
                fromFile = true;
            }
        }

        // store drawable
        if (drawable != null) {
            // Each successful call stores a new entry under a fresh id, even for a name loaded
            // before.
            int id = IdGenerator.nextId();
            Size size = new Size();
            size.width = drawable.getIntrinsicWidth();
            size.height = drawable.getIntrinsicHeight();

            CachedDrawable cachedDrawable = new CachedDrawable();
            cachedDrawable.drawable = drawable;
            cachedDrawable.size = size;
            cachedDrawable.resourceName = name;
            cachedDrawable.decodedFromFile = fromFile;

            synchronized (cachedDrawables) {
                cachedDrawables.put(id, cachedDrawable);
            }
            return id;
        }

        // use image from possible resource
        try {
            // A superclass failure is rethrown as a NotFoundException whose message names the
            // requested resource.
            return super.getImageIndex(name);
        }
        catch (Resources.NotFoundException ex) {
            Resources.NotFoundException e = new Resources.NotFoundException("Resource not found: " + name);
            throw e;
        }
    }


    @Override
    protected BitmapDrawable getDrawable(int imageIndex) {
        BitmapDrawable drawable = super.getDrawable(imageIndex);

        // Superclass ids take precedence; the cache is checked only when the superclass has no
        // drawable for this index.
        if (drawable == null) {
            synchronized (cachedDrawables) {
                if (cachedDrawables.containsKey(imageIndex)) {
                    return cachedDrawables.get(imageIndex).drawable;
                }
            }
        }
        return drawable;
    }


    @Override
    public Size getSize(int imageIndex) {
        Size size = super.getSize(imageIndex);

        if (size == null) {
            synchronized (cachedDrawables) {
                if (cachedDrawables.containsKey(imageIndex)) {
                    size = cachedDrawables.get(imageIndex).size;
                }
            }
        }
        return size;
    }


    public void setResourceDirectory(String path) {
        resourceDir = new File(path);
    }


    private void clearDrawables() {
        // Drops each entry's drawable reference; reset calls this while holding the map's lock.
        for (CachedDrawable cachedDrawable : cachedDrawables.values()) {
            if (cachedDrawable != null && cachedDrawable.drawable != null) {
                boolean decodedFromFile = cachedDrawable.decodedFromFile;
                cachedDrawable.drawable = null;
            }
        }
    }


    @Override
    public void reset() {
        if (cachedDrawables != null) {
            synchronized (cachedDrawables) {
                clearDrawables();
                // Once cleared, no id handed out earlier resolves from this cache.
                cachedDrawables.clear();
                System.gc();
            }
        }
    }
}
