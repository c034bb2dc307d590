/*
 * Base container that keeps the widget child list and the Android view hierarchy in step: every
 * add, remove and clear updates both. Its size comes from WidgetMeasure, the farthest right and
 * bottom edges of its children, so children ending at right 50 and 80 and bottom 30 give 80 by 30.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for layout containers.
 */
abstract class ViewGroupWidget extends ViewWidget implements BaseWidget {
	/**
	 * Constructor.
	 * @param view   View that this widget wraps.
	 */
	public ViewGroupWidget(View view) {
		super(view);
	}

	@Override
	public void addChild(Widget child) {
		child.setParent(this);
		getContainerView().addView((View) child.getView());
		children.add(child);
	}

	private ViewGroup getContainerView() {
		return (ViewGroup)view;
	}

	@Override
	public void setClipChildren2(boolean value) {
		getContainerView().setClipChildren(value);
	}

	@Override
	public void setChildrenEnabled(boolean enabled) {
		// sub classes should override
	}

	@Override
	public void removeAllChildren() {
		// clone to avoid concurrent collection modification
		List<Widget> clones = new ArrayList<>(children);
		for (Widget child : clones) {
			// Nested containers are emptied first, so grandchildren are disposed and detached
			// before their parent is.
			if (child instanceof BaseWidget) {
				((BaseWidget) child).removeAllChildren();
			}
			detachChild(child);
		}
		children.clear();
		getContainerView().removeAllViews();
	}

	@Override
	public void removeChild(Widget child) {
		getChildren().remove(child);
		detachChild(child);
	}

	private void detachChild(Widget child) {
		// Detaching disposes the child as well as clearing its parent and removing its view.
		child.dispose();
		child.setParent(null);
		getContainerView().removeView((View) child.getView());
	}

	@Override
	public DSize getLayoutSize() {
		return getSize();
	}

	@Override
	public DSize getSize2() {
		return WidgetMeasure.measure(this);
	}
}
