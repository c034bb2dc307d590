/*
 * Adapts an animation view to the widget interface by forwarding each call to the wrapped view;
 * the end callback of play is wrapped, together with this widget, in a CancelableTask.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixledor.gta.app.animations.AssetAwareAnimationView;

import resources.R;

public class AnimationViewWidget extends ViewWidget implements LabelWidget{

	AnimationViewWidget(View view) {
		super(view);
	}
	
	AnimationViewWidget(Context context) {
		super(LayoutInflater.from(context).inflate(
				R.layout.animationview_widget,
				null
			));
	}

	public AssetAwareAnimationView getAnimationView() {
		return (AssetAwareAnimationView)view;
	}

	@Override
	public void play(Animation animation) {
		getAnimationView().play(animation);
	}
	
	@Override
	public void play(Animation animation, Runnable atEnd) {
		getAnimationView().play(animation, new CancelableTask(this,atEnd));
	}

	@Override
	public void update() {
		getAnimationView().update();
	}

	@Override
	public Animation getActiveAnimation() {
		return getAnimationView().getActiveAnimation();
	}

	@Override
	public void setBitmapFolder(String absPath) {
		getAnimationView().setBitmapFolder(absPath);
		
	}

	/**
	 * Runs one last update on the view before the base class disposes of the widget.
	 */
	@Override
	public void dispose() {
		update();
		super.dispose();
	}
}
