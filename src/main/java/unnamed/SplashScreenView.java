/*
 * Builds a splash view with one image scaled to the root's full height, keeping its aspect ratio;
 * the constructor installs an ImmediateRunner as the view builder.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class SplashScreenView extends ViewBuilderHelper {

	@Override
	public Widget createView(Object rootWidget, ControllerFacade controller, StateBase stateBase, AnimationSink animationSink, WidgetRect expectedSize) {
		ContainerWidget root = getFactory().createContainer(rootWidget);

		IImageViewWidget logo = getFactory().createImage("splash_screen_background");
		root.addChild(logo);
		DSize logoSize = logo.getSize();
		// Width follows the image's own ratio: a 400x200 image in a 1000-high root becomes
		// 2000x1000.
		logo.setSize(root.getHeight() * logoSize.width / logoSize.height, root.getHeight());
		logo.applyLayout();

		return root;
	}

	public SplashScreenView() {
		setViewBuilder(new ImmediateRunner());
	}
}
