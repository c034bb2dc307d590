/*
 * Animation view that can draw its bitmaps from a set folder. When a folder is set, initContext
 * builds a ResourceDrawableCache over it, resets any cache it replaces, and wraps the new cache in
 * a RendererHolder as the animation context; with no folder it keeps the AnimationView default.
 * The folder is read only inside initContext, so it must be set before that call.
 */
package com.ixledor.gta.app.animations;

import android.content.Context;
import android.util.AttributeSet;

import com.rennonex.app.animation.AnimationView;

import unnamed.RendererHolder;
import unnamed.ResourceDrawableCache;

public class AssetAwareAnimationView extends AnimationView {
    private String bitmapFolder;

    public AssetAwareAnimationView(Context context) {
        super(context);
    }

    public AssetAwareAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssetAwareAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initContext() {
        if (bitmapFolder != null) {
            ResourceDrawableCache cache = new ResourceDrawableCache(getContext());
            cache.setResourceDirectory(bitmapFolder);

            if (drawContext != null) {
                if (drawContext instanceof ResourceDrawableCache) {
                    ((ResourceDrawableCache) drawContext).reset();
                }
            }
            drawContext = cache;
            animContext = new RendererHolder(drawContext);
        } else {
            super.initContext();
        }
    }

    /**
     * Takes effect on the next initContext; null selects the default context.
     */
    public void setBitmapFolder(String bitmapFolder) {
        this.bitmapFolder = bitmapFolder;
    }
}
