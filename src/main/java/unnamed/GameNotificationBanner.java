/*
 * Shows stacked in-game notification banners inside one container sized for count banners.
 * showNotification must run first: it creates that container and computes the banner size. show
 * adds a banner at the top, slides older ones down and fades the new one in. After the delay it
 * fades the banner out and removes it. The widgets list is newest first and is shared by show,
 * clear and the dismiss actions under its own lock. The tweens queue ties pending delayed actions
 * together, and clear runs it before dropping every banner.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGTAGame;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;
import java.util.Vector;

public class GameNotificationBanner {
	private static final boolean SHOW_BOUNDS = false;

	private final List<Widget> widgets;
	private CallbackQueue tweens;
	/**
	 * The number of banner slots the container height is sized for.
	 */
	private int count;
	private int delay;
	/**
	 * Computed in showNotification. Both show and setWidgetWidth need it, so they must run after
	 * it.
	 */
	private DSize bounds; // size of one banner
	private DSize background;
	/**
	 * A quarter of the banner height, fixed when showNotification runs.
	 */
	private double spacing;

	/**
	 * The id used to find the container again under any root widget.
	 */
	private static final int TOP_CONTAINER = IdGenerator.nextId();

	private static final String NOTIFICATION_BG = "game_standard_fade_in";

	public GameNotificationBanner(int count, int delay) {
		widgets = new Vector<>();
		this.count = count;
		this.delay = delay;
		tweens = new CallbackQueue();
	}

	public void showNotification(WidgetFactory widgetFactory, BaseWidget rootWidget,
			final double maxWidth) {
		background = widgetFactory.getImageSize(NOTIFICATION_BG);
		// Banner height keeps the background image's aspect ratio. For example, a 400x100 image
		// with maxWidth 800 gives a 200 high banner and a spacing of 50. With count 3 the
		// container is 3*(200+50)-50 = 700 high.
		bounds = new DSize(maxWidth, maxWidth / background.width * background.height);
		spacing = (bounds.height / 4);
		ContainerWidget container = widgetFactory.createContainer(
				maxWidth, count * (bounds.height + spacing) - spacing);
		rootWidget.addChild(container);
		container.setId(TOP_CONTAINER);
		container.setClickable(true);
		container.setClipping(false);
	}

	public void clear() {
		tweens.runAll();
		synchronized (widgets) {
			for (Widget widget : widgets) {
				dismissWidget(widget);
			}
			widgets.clear();
		}
	}

	private void dismissWidget(Widget widget) {
		if (widget != null) {
			widget.setVisible(false);
			widget.onAttach();
			widget.onDetach();
		}
	}

	public void setWidgetBounds(Widget rootWidget, double newWidth, double newHeight, int anim) {
		final Widget topContainer = WidgetUtils.getChild(rootWidget, TOP_CONTAINER);
		if (topContainer != null) {
			topContainer.setPosition(newWidth, newHeight, anim);
		}
	}

	/**
	 * Banner size is recomputed with the same ratio, but spacing keeps its old value. This does
	 * nothing before showNotification has set background.
	 */
	public void setWidgetWidth(Widget rootWidget, double newWidth) {
		final Widget topContainer = WidgetUtils.getChild(rootWidget, TOP_CONTAINER);
		if (topContainer != null && background != null) {
			bounds = new DSize(newWidth, newWidth / background.width * background.height);
			topContainer.setSize(newWidth, count * (bounds.height + spacing) - spacing);
		}
	}

	public void show(WidgetFactory widgetFactory, BaseWidget rootWidget, final GameNotification data) {
		final BaseWidget topContainer = (BaseWidget)WidgetUtils.getChild(rootWidget, TOP_CONTAINER);
		// Returns silently when the container is missing, the data is missing or the data has no
		// text.
		if (topContainer == null || data == null || data.getText() == null) {
			return;
		}

		synchronized (widgets) {
			// The distance between slots. With a height of 200 and a spacing of 50, the banner at
			// index 1 slides from y 250 to y 500.
			float spacing0 = (float)(bounds.height + spacing);

			// shift existing notifications down
			for (int i = 0; i < widgets.size(); i++) {
				Widget widget = widgets.get(i);
				if (widget != null) {
					widget.animateTranslationY(0.4f, i * spacing0, (i + 1) * spacing0, null);
					widget.onLayoutDone();
				}
			}

			final ContainerWidget container = widgetFactory.createContainer(
					bounds.width, bounds.height);
			topContainer.addChild(container);
			// Kept hidden while its children are built, then shown at alpha 0 so that the fade-in
			// starts from transparent.
			container.setVisible(false);

			IImageViewWidget imageView = widgetFactory.createImage(data.getImage());
			container.addChild(imageView);
			imageView.setSize(container.getWidth(), container.getHeight());
			imageView.setContentMode(1);

			// The text starts after an inset of 2% of the background image width. Inside drawIcon
			// the name background refers to the image view instead.
			double start = drawIcon(widgetFactory, container, imageView, data, background.width * 0.02);
			drawText(widgetFactory, container, imageView, data, start);

			container.setAlpha(0);
			container.setVisible(true);
			container.animateScale(0.5f, 0.5f, 1f, null);
			container.fadeIn(0.5f, null);

			// After delay, fadeOut runs with the dismiss action. That action is tied to
			// tweens through CancelableTask.
			ExecutorHelper.scheduleDelayed(tweens, delay, new Runnable() {
				public void run() {
					container.fadeOut(1.0f, createDismissAction(container));
				}
			});

			// Inserting at index 0 keeps the list newest first, which matches the index-based
			// offsets in the loop above.
			widgets.add(0, container);
		}
	}

	/**
	 * Returns the x offset after the icon. When there is no badge image, or the image is not
	 * found, it returns start unchanged.
	 */
	private double drawIcon(WidgetFactory widgetFactory, final ContainerWidget container, IImageViewWidget background,
			final GameNotification data, double start) {
		IImageViewWidget badge = null;
		try {
			String badgeImage = data.getBadgeImage();
			if (badgeImage != null) {
				badge = widgetFactory.createImage(badgeImage);
			}
		} catch (IImageViewWidget.ImageNotFoundException ex) {
			// don't create an image view
		}

		if (badge != null) {
			badge.setContentMode(1);

			final double scaleToAvailableHeight = 0.8, scaleToAvailableWidth = 0.4;
			// The icon is a square 80% of the banner height. A wide icon is widened by its
			// placeholder's aspect ratio and capped at 40% of the banner width, with height scaled
			// to match. For example, a height of 100 gives 80x80. A 3:1 placeholder gives 240
			// wide, and a cap of 200 shrinks the height to about 66.7.
			double iconWidth = background.getHeight() * scaleToAvailableHeight;
			double iconHeight = background.getHeight() * scaleToAvailableHeight;
			if(data.isWideIcon()) {
				DSize placeholder = badge.getPlaceholderImage();
				iconWidth *= placeholder.width / placeholder.height;
				double desiredWidth = background.getWidth() * scaleToAvailableWidth;
				if(iconWidth > desiredWidth) {
					iconHeight *= desiredWidth / iconWidth;
					iconWidth = desiredWidth;
				}
			}
			final ContainerWidget iconContainer = widgetFactory.createContainer(iconWidth, iconHeight);
			container.addChild(iconContainer);

			final WidgetRect bounds = WidgetRect.fitInside(iconContainer.getBounds(),
					iconContainer.getWidth(), iconContainer.getHeight());
			badge.setBounds(bounds);
			iconContainer.addChild(badge);

			iconContainer.setX(background.getX() + start);
			// Centres the icon vertically using the badge height.
			iconContainer.setY(background.getCenterY() - badge.getHeight() / 2);
			start += iconContainer.getWidth();

			String text = data.getBadgeText();
			if(text != null) {
				TextWidget badgeText = widgetFactory.createText();
				iconContainer.addChild(badgeText);
				badgeText.setPosition(badge.getX(), badge.getY());
				badgeText.setSize(badge.getWidth(), badge.getHeight());
				CellStyles.applyStyle(badgeText, CellStyles.FontSize.SMALL, CellStyles.FontWeight.BOLD);
				badgeText.setText(text);
				badgeText.setMaxLines(0);
				badgeText.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
				badgeText.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
				badgeText.setFontSize(20.0f);
			}
		}
		return start;
	}

	/**
	 * The text width is what remains after start and margins of 3% and 5% of the banner width. The
	 * returned text height is not used by show.
	 */
	private double drawText(WidgetFactory widgetFactory, ContainerWidget container, IImageViewWidget background,
			final GameNotification data, double start) {
		String text = data.getText();
		if(text != null) {
			double marginLeft = background.getWidth() * 0.03;
			double marginRight = background.getWidth() * 0.05;
			TextTags textTags = widgetFactory.createTextTags();
			container.addChild(textTags);
			textTags.setSize(background.getWidth() - start - marginLeft - marginRight, background.getHeight());
			textTags.setPosition(start+marginLeft, background.getCenterY() - textTags.getHeight() / 2);
			textTags.setMaxLines(3);

			CellStyles.applyStyle(textTags, CellStyles.FontSize.NORMAL, CellStyles.FontWeight.BOLD);
			textTags.setHorizontalAlignment(Alignment.ALIGN_LEFT);
			textTags.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
			textTags.setText(text);
			textTags.layout();

			return textTags.getTextHeight();
		}
		return start;
	}

	private Runnable createDismissAction(final Widget widget) {
		// The dismiss action is wrapped in a CancelableTask tied to tweens, so clear's runAll on
		// that queue acts on it.
		return new CancelableTask(tweens, new Runnable() {
			public void run() {
				synchronized (widgets) {
					dismissWidget(widget);
					widgets.remove(widget);
				}
			}
		});
	}

	/**
	 * Dumb version of builder
	 *
	 */
	public static GameNotification forType(StringLookup lookup, StateGTAGame.FeatureType type,
			GameInfo game, GameInfo.Range range) {
		// Only the featured cases read range, and only LinkedJackpot reads game and asks for a
		// wide icon. For example, FeaturedXP with a bonus of 25 replaces [percentage] with 25%.
		switch (type) {
		case Highroller:
			return new GameNotification(lookup.lookupInContext("loc_high_roller_game_info"),
					"filter_highroller_default", null, NOTIFICATION_BG, false);

		case Match3:
			return new GameNotification(lookup.lookupInContext("loc_match3_game_info"),
					"filter_match3_default", null, "game_match3_fade_in", false);
			
		case LinkedJackpot:
		    return new GameNotification(lookup.lookupInContext("loc_linked_jackpot_game_info"),
                    LinkedJackpotLayout.buildIconPath(game.getCategory(), "title", null),
                    null, NOTIFICATION_BG, true);

		case FeaturedMaxbet:
			return new GameNotification(lookup.lookupInContext("loc_featured_game_maxbet_ingame_notification")
					.replace("[percentage]", range.level + "%"),
					"feature_badge_blue", lookup.lookupInContext("loc_badge_featured_maxbet_game").toUpperCase(), NOTIFICATION_BG, false);

		case FeaturedXP:
			return new GameNotification(lookup.lookupInContext("loc_featured_game_xp_ingame_notification")
					.replace("[percentage]", range.bonus + "%"),
					"feature_badge_green", lookup.lookupInContext("loc_badge_featured_xp_game").toUpperCase(), NOTIFICATION_BG, false);

		case FeaturedMaxbetExpired:
			return new GameNotification(lookup.lookupInContext("loc_featured_game_maxbet_expired_ingame_notification"),
					"feature_badge_blue", lookup.lookupInContext("loc_badge_featured_maxbet_game").toUpperCase(), NOTIFICATION_BG, false);

		case FeaturedXPExpired:
			return new GameNotification(lookup.lookupInContext("loc_featured_game_xp_expired_ingame_notification"),
					"feature_badge_green", lookup.lookupInContext("loc_badge_featured_xp_game").toUpperCase(), NOTIFICATION_BG, false);
		}

		// Any other type yields null, and show ignores null data.
		return null;
	}
}
