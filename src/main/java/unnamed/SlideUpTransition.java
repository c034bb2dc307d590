/*
 * Slides the panel's view up from one parent-height below its place over 400 ms when shown, and
 * back down when hidden. onShown or onHidden is called when the animation ends, and both
 * directions are always allowed.
 */
package unnamed;

import android.animation.Animator;
import android.view.ViewGroup;

public class SlideUpTransition extends AnimatedPanel {

	public SlideUpTransition(ActivityProvider activityProvider, StateBase state, int id, int type, boolean add) {
		super(activityProvider, state, id, type, add);
	}

	@Override
	protected void animateIn() {
		int height = ((ViewGroup)view.getParent()).getHeight();
		view.setTranslationY(height);
		view.animate().
		setDuration(400).
		translationY(0).
		setListener(new ViewHelper.SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onShown();
			}
		}).start();
	}

	@Override
	protected void animateOut(final int requestCode, final boolean popping) {
		int height = ((ViewGroup)view.getParent()).getHeight();
		view.setTranslationY(0);
		view.animate().
		setDuration(400).
		translationY(height).
		setListener(new ViewHelper.SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				onHidden(requestCode, popping);
			}
		}).start();
	}

	@Override
	public boolean canAnimateIn(int requestCode){
		return true;
	}

	@Override
	public boolean canAnimateOut(int requestCode) {
		return true;
	}
}
