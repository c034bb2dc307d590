/*
 * Animation view whose bitmap folder is the current theme directory from ThemeBitmapLoader. The
 * folder is set at the end of every constructor, so later initContext calls draw theme bitmaps; a
 * null directory keeps the default context.
 */
package com.ixledor.gta.app.animations;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ThemeBitmapLoader;

public class ThemedAnimationView extends AssetAwareAnimationView {

    public ThemedAnimationView(Context context) {
        super(context);
        applyBitmapFolder();
    }

    public ThemedAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBitmapFolder();
    }

    public ThemedAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBitmapFolder();
    }

    private void applyBitmapFolder() {
        setBitmapFolder(ThemeBitmapLoader.getThemeDirectory());
    }
}
