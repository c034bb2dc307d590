/*
 * Fades a screen component's root widget in on post and out on remove, over 0.3 seconds. At the
 * same time the child at a fixed index animates its alpha between 0.5 and 1. The component is held
 * only weakly. Once it has been collected, neither call animates anything or runs the runnable.
 * When the root widget is missing, the runnable runs at once instead.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class FadeViewVisibility implements UiPoster {

    private static final float ANIM_DURATION_IN_SECONDS = 0.3f;
    private final WeakReference<ScreenComponent> viewBuilderRef;
    private final int childIndex;

    public FadeViewVisibility(ScreenComponent controller, int childIndex) {
        // A null component is rejected here, so the later calls only need to check whether the
        // weak reference is still alive.
        if(controller == null) {
            throw new NullPointerException("view builder MUST not be null");
        }
        this.viewBuilderRef = new WeakReference<>(controller);
        this.childIndex = childIndex;
    }

    @Override
    public void post(Runnable runnable) {
        if(WeakReferences.isAlive(this.viewBuilderRef)) {
            Widget root = this.viewBuilderRef.get().getRootWidget();
	        if(root != null) {
                Widget animationWidget = root.getChild(this.childIndex);
                if(animationWidget != null) {
                    animationWidget.animateAlpha(ANIM_DURATION_IN_SECONDS, 0.5f, 1f, null);
                }
                // The runnable goes to fadeIn and is not run directly here.
                root.fadeIn(ANIM_DURATION_IN_SECONDS, runnable);
	        }
	        else if(runnable != null) {
	        	runnable.run();
	        }
        }
    }

    @Override
    public void remove(Runnable runnable) {
        if(WeakReferences.isAlive(this.viewBuilderRef)) {
            Widget root = this.viewBuilderRef.get().getRootWidget();
	        if(root != null) {
                Widget animationWidget = root.getChild(this.childIndex);
                if(animationWidget != null) {
                    // This mirrors post, with the child going from full alpha down to half.
                    animationWidget.animateAlpha(ANIM_DURATION_IN_SECONDS, 1f, 0.5f, null);
                }
                root.fadeOut(ANIM_DURATION_IN_SECONDS, runnable);
	        }
	        else if(runnable != null) {
	        	runnable.run();
	        }
        }
    }
}
