/*
 * Process-wide list of named BitmapDrawables, where a list position serves as the texture index.
 * loadImage resolves a drawable resource by name only once and appends it, and putImage adds a
 * named entry or replaces one. getDrawable2 and getSize look entries up by index and return null
 * when it is out of range. Entries are never removed, so an index keeps pointing at the same name.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.util.Vector;

public class TextureCache {

    static class ImageEntry {
        public String name;
        public Size size;
        public BitmapDrawable drawable;

        private ImageEntry() {
        }
    }

    private static TextureCache instance;

    /**
     * The single instance is created on the first call.
     */
    public static TextureCache getInstance() {
        if(instance == null) {
            instance = new TextureCache();
        }

        return instance;
    }

    Vector<ImageEntry> entries = new Vector<ImageEntry>();

    public BitmapDrawable getDrawable2(int index) {
        if(index < 0 || index >= entries.size())
            return null;

        return entries.get(index).drawable;
    }

    /**
     * Linear scan that returns the first entry whose name matches, or -1.
     */
    private int indexOf(String name) {
        for(int i = 0; i < entries.size(); i++) {
            if(entries.get(i).name.equals(name))
                return i;
        }

        return -1;
    }

    public int loadImage(String name, Context context) {
        int index = indexOf(name);
        if(index >= 0)
            return index;

        // getIdentifier yields 0 for an unknown name; getDrawable then throws NotFoundException,
        // which is logged and rethrown, so nothing is cached.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

        BitmapDrawable drawable;
        try {
            drawable = (BitmapDrawable) context.getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            LogFacade.info("[ERROR] could not load image resource " + name);
            throw e;
        }

        Size bmpSize = new Size();
        bmpSize.width = CanvasRenderer.getBitmapWidth(drawable);
        bmpSize.height = CanvasRenderer.getBitmapHeight(drawable);

        ImageEntry e = new ImageEntry();
        e.name = name;
        e.size = bmpSize;
        e.drawable = drawable;

        entries.add(e);
        // The new entry's index is the last position in the list.
        return entries.size() - 1;
    }

    public void putImage(String name, BitmapDrawable bitmap) {
        int index = indexOf(name);
        Size bmpSize = new Size();
        // Uses the drawable's intrinsic size, while loadImage records the bitmap's pixel size.
        bmpSize.width = bitmap.getIntrinsicWidth();
        bmpSize.height = bitmap.getIntrinsicHeight();


        ImageEntry e = new ImageEntry();
        e.name = name;
        e.size = bmpSize;
        e.drawable = bitmap;

        // Replacing keeps the index, so existing ids now refer to the new bitmap.
        if(index >= 0)
            entries.set(index, e);
        else
            entries.add(e);
    }

    public Size getSize(int index) {
        if(index < 0 || index >= entries.size())
            return null;

        return entries.get(index).size;
    }
}
