package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import resources.R;

/**
 * Widget which arranges children either horizontally or vertically.
 * It's similar to a linear layout container in android.
 */
public class BoxWidget extends ViewGroupWidget implements AnchoredWidget {
	private final BoxLayout layout;

	/**
	 * Constructor.
	 *
	 * @param context Context.
	 * @param orientation Orientation for the layout.
	 */
	public BoxWidget(Context context, Orientation orientation) {
		super(LayoutInflater.from(context).inflate(R.layout.framelayout_widget, null));
		layout = new BoxLayout(orientation);
		// Children placed past the box frame are clipped.
		setClipChildren2(true);
	}

	/**
	 * This runs the box layout; the flag says whether the box may resize to fit. ListPopulator calls
	 * it with true after adding all items.
	 */
	@Override
	public void setChildrenEnabled(boolean resize) {
		layout.layout(this, resize);
	}

	@Override
	public void setAnchorPoint(AnchoredWidget.AnchorPoint alignment) {
		layout.setAlignment(alignment);
	}

	@Override
	public void setSpacing(double value) {
		layout.setSpacing(value);
	}

	@Override
	public void setPadding(double offset, double padding) {
		layout.setOffsetAndPadding(offset, padding);
	}

	@Override
	public void setSkipHidden(boolean skipHidden) {
		layout.setSkipHidden(skipHidden);
	}
}
