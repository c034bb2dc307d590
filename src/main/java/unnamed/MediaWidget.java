package unnamed;

import android.content.Context;

/**
 * Shows media from an image, an alternative image or an animation file.
 */
public class MediaWidget extends FrameLayoutWidget implements AnimatedWidget {
	private final MediaHelper mediaHelper;

	/**
	 * Constructor.
	 *
	 *  @param context Context.
	 *  @param widgetFactory Widget factory.
	 *  @param handler String lookup handler.
	 *  @param bounds  Initial size.
	 */
	MediaWidget(Context context, WidgetFactory widgetFactory, StringLookup handler, WidgetRect bounds) {
		super(context);

		// The helper must exist before setBounds, because the bounds change is forwarded to it.
		mediaHelper = new MediaHelper(widgetFactory, this, handler, bounds.getSize());
		setBounds(bounds);
	}

	@Override
	protected void onBoundsChanged(WidgetRect bounds) {
		super.onBoundsChanged(bounds);
		mediaHelper.setBounds(bounds);
	}

	public void setImagePath(String path) {
		mediaHelper.setImage(path);
	}

	public void setAltImagePath(String path) {
		mediaHelper.setAltImage(path);
	}

	public void setFilePath(String path) {
		mediaHelper.setFile(path);
	}

	/** Callers' names: the thumbnail is the alternative image, the animation the file. */
	public void setThumbnail(String path) {
		setAltImagePath(path);
	}

	public void setImage(String path) {
		setImagePath(path);
	}

	public void setAnimation(String path) {
		setFilePath(path);
	}

	public void setLoop(boolean loop) {
		mediaHelper.setLoop(loop);
	}

	@Override
	public void onShow() {
		mediaHelper.onShow();
	}

	@Override
	public void onHide() {
		mediaHelper.onHide();
	}

	@Override
	public void dispose() {
		// The helper is released first; it stops any running animation before the widget is torn
		// down.
		mediaHelper.release();
		super.dispose();
	}

	/**
	 * Clickable state also controls whether the media children are clickable, through
	 * MediaHelper.setVisible.
	 */
	@Override
	public void setClickable2(boolean clickable) {
		super.setClickable2(clickable);
		mediaHelper.setVisible(clickable);
	}
}
