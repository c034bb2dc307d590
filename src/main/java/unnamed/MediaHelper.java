/*
 * Manages up to three layered children of a parent widget for one media slot: a main image, a
 * placeholder for an alternative image and a file widget that plays an animation, all sized to the
 * same local bounds. onShow sets the lock-guarded loaded flag and starts loading, either the
 * animation on a background executor when the file widget exists and the device tier is Normal, or
 * the alternative image directly. Completion callbacks recheck that flag, so results arriving
 * after onHide are stopped or cleared instead of shown; a shown result hides the main image, which
 * onHide restores.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.io.File;

/**
 * Utility for handling media widgets.
 */
public class MediaHelper {
	private final WidgetFactory factory;
	private final StringLookup handler;
	private BaseWidget parent;
	private IImageViewWidget imageWidget;
	private IImageViewWidget altImageWidget;
	private LabelWidget fileWidget;
	/**
	 * Holds the value last passed to setVisible; widgets created later receive it through
	 * setClickable2, and showImage reapplies it to the file widget.
	 */
	private boolean visible = true;
	/**
	 * Guarded by this object's lock; true between onShow and onHide, and read by callbacks that
	 * may run on other threads.
	 */
	private boolean loaded;
	private String filePath;
	private String altPath;
	/** Whether the animation file repeats; on unless a caller turns it off. */
	private boolean loop = true;
	/**
	 * Its origin is always 0,0; only width and height follow the owner.
	 */
	private WidgetRect bounds;

	/**
	 * Constructor.
	 * @param widgetFactory World widget factory.
	 * @param parent Parent node to add to.
	 * @param handler String lookup handler.
	 * @param size Initial root widget size.
	 */
	MediaHelper(WidgetFactory widgetFactory, BaseWidget parent, StringLookup handler, DSize size) {
		this.parent = parent;
		factory = widgetFactory;
		bounds = new WidgetRect(0, 0, size.width, size.height);
		this.handler = handler;
	}

	void setImage(String image) {
		try {
			imageWidget = factory.createImage(image);
			parent.addChild(imageWidget);
			imageWidget.setBounds(bounds);
			imageWidget.setContentMode(2);
			imageWidget.setClickable2(visible);
		} catch (IImageViewWidget.ImageNotFoundException e) {
			// ignore
		}
	}

	void setAltImage(String altImagePath) {
		try {
			altPath = altImagePath;
			// The placeholder is created empty; altPath is loaded into it later, from onShow or
			// from the background task when no animation is available.
			altImageWidget = factory.createPlaceholderImage(false);
			parent.addChild(altImageWidget);
			altImageWidget.setBounds(bounds);
			altImageWidget.setContentMode(2);
			altImageWidget.setClickable2(visible);
		} catch (IImageViewWidget.ImageNotFoundException e) {
			// ignore
		}
	}

	void setFile(String filePath) {
		this.filePath = filePath;
		fileWidget = factory.createFileWidget();
		// Only the directory of filePath goes to the widget here; the full path is kept for
		// loading in onShow.
		fileWidget.setDirectory(new File(filePath).getParent());
		parent.addChild(fileWidget);
		fileWidget.setBounds(bounds);
		fileWidget.setClickable2(visible);
	}

	void setLoop(boolean loop) {
		this.loop = loop;
	}

	boolean isLoaded() {
		synchronized (this) {
			return loaded;
		}
	}

	boolean isVisible() {
		return visible;
	}

	IImageViewWidget getAltImageWidget() {
		return altImageWidget;
	}

	IImageViewWidget getImageWidget() {
		return imageWidget;
	}

	LabelWidget getFileWidget() {
		return fileWidget;
	}

	WidgetRect getBounds() {
		return bounds;
	}

	void onShow() {
		synchronized (this) {
			loaded = true;

			// load the file on normal tier devices, otherwise the alt-image
			final IImageViewWidget altImage = altImageWidget;
			if ((fileWidget != null) && (DeviceTierClassifier.getCachedTier() == PerformanceTier.Normal)) {
				// load animation in background
				Runnable task = loadImage(handler, filePath, altPath, this);
				ExecutorHelper.executeOnSecondary(task);

			} else if (altImage != null) {
				// load image directly
				altImage.loadImage(altPath, bounds.getSize(), showAltImage(this));
			}
		}
	}

	private static Runnable loadImage(final StringLookup lookup, final String filePath, final String altPath, final MediaHelper media) {
		return new Runnable() {
			@Override
			public void run() {
				// load data, use current thread (off UI)
				TimelinePlayer config = AnimationLoader.loadAnimation(lookup, filePath, media.loop);

				if (config != null) {
					// we succeeded, play it
					if (!media.isLoaded()) {
						// we don't need to load the real config any more
						return;
					}

					// Widgets are read through getters at run time, so a release during the load
					// leaves null here and the result is dropped.
					LabelWidget fileView = media.getFileWidget();
					if (fileView != null) {
						fileView.play(config, showImage(media));
					}
				} else {
					// none? load image instead
					IImageViewWidget imageView = media.getAltImageWidget();
					if (imageView != null) {
						// load alt image
						imageView.loadImage(altPath, media.getBounds().getSize(), showAltImage(media));
					}
				}
			}
		};
	}

	private static Runnable showImage(final MediaHelper media) {
		return new Runnable() {
			@Override
			public void run() {
				LabelWidget fileView = media.getFileWidget();
				// The play callback can finish after onHide; in that case the animation is stopped
				// rather than shown.
				if (!media.isLoaded()) {
					if (fileView != null) {
						fileView.stop();
					}
					return;
				}

				if (fileView != null) {
					fileView.setShown(true);
					fileView.setClickable2(media.isVisible());
				}
				IImageViewWidget imageView = media.getImageWidget();
				if (imageView != null) {
					imageView.setShown(false);
				}
			}
		};
	}

	private static Runnable showAltImage(final MediaHelper media) {
		return new Runnable() {
			@Override
			public void run() {
				IImageViewWidget imageView = media.getAltImageWidget();
				// Same guard for the alternative image: a late result is cleared if the slot was
				// hidden meanwhile.
				if (!media.isLoaded()) {
					if (imageView != null) {
						imageView.clearImage();
					}
					return;
				}

				if (imageView != null) {
					imageView.setShown(true);
				}
				IImageViewWidget mainImageView = media.getImageWidget();
				if (mainImageView != null) {
					mainImageView.setShown(false);
				}
			}
		};
	}

	void onHide() {
		synchronized (this) {
			loaded = false;
			// Hiding restores the resting state: main image shown, placeholder hidden and emptied,
			// animation stopped, so the next onShow starts from the beginning.
			if (imageWidget != null) {
				imageWidget.setShown(true);
			}
			if (altImageWidget != null) {
				altImageWidget.setShown(false);
				altImageWidget.clearImage();
			}
			if (fileWidget != null) {
				fileWidget.stop();
			}
		}
	}

	public void release() {
		synchronized (this) {
			imageWidget = null;
			altImageWidget = null;
			if (fileWidget != null) {
				fileWidget.stop();
			}
			fileWidget = null;
			parent = null;
		}
	}

	void setVisible(boolean visible) {
		if (imageWidget != null) {
			imageWidget.setClickable2(visible);
		}
		if (altImageWidget != null) {
			altImageWidget.setClickable2(visible);
		}
		if (fileWidget != null) {
			fileWidget.setClickable2(visible);
		}
		this.visible = visible;
	}

	public void setBounds(WidgetRect bounds) {
		// Only the size is taken; for example bounds (10, 20, 300, 200) become (0, 0, 300, 200),
		// so each child fills the parent from its local origin.
		this.bounds = new WidgetRect(0, 0, bounds.width, bounds.height);
		if (imageWidget != null) {
			imageWidget.setBounds(this.bounds);
		}
		if (altImageWidget != null) {
			altImageWidget.setBounds(this.bounds);
		}
		if (fileWidget != null) {
			fileWidget.setBounds(this.bounds);
		}
	}
}
