/*
 * Loads and clears the layered icon of a game list entry as its widget appears in or leaves the
 * list. onVisibilityChanged looks up the item behind the widget, sets a high-resolution image
 * layer, and starts frame and icon animations that load on a secondary executor. onWidgetHidden
 * disables and empties those layers and cancels any stored handle. The animations map, keyed by
 * list index, is shared between the two calls.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.io.File;
import java.util.Map;

public class ItemIconHelper {

	private static final boolean START_ANIM_WITH_RANDOM_FRAME = true;

	public static void onVisibilityChanged(
            Widget widget,
            boolean visible,
            final int index,
            boolean visibleChanged,
            ViewInfos.ListInfo listInfo,
            final Map<Integer, Cancelable> animations,
            final TaskScheduler scheduler,
            final StringLookup lookup,
            boolean attached) {

		// The load path runs when the widget is attached and either visible or its visibility flag
		// did not change; the hide path runs when it is detached and either visible or the flag
		// changed.
		if (attached && (visible || !visibleChanged)) {

			if (widget instanceof GameIconApi) {
				final GameIconApi gameIcon = (GameIconApi) widget;

				int slotIndex = gameIcon.getId();

				// The icon's id is its slot in the value provider; ids at or past its size are
				// skipped, and slot groups are only logged.
				if (slotIndex < listInfo.valueProvider.size()) {
					LobbyListItem item = (LobbyListItem) listInfo.valueProvider.get2(slotIndex);
					if (item instanceof SlotGroup) {
						LogFacade.info("visible: " + ((SlotGroup) item).getId());
					} else {
						if (item instanceof GameInfo) {
							GameInfo game = (GameInfo) item;
							LogFacade.info("visible: " + game.getName());
							Cancelable animation = loadHiresIcon(gameIcon, game, index, scheduler, lookup);
							// A null result stores nothing, so onWidgetHidden has nothing to
							// cancel for this index.
							if (animation != null)
								animations.put(index, animation);
						}
					}
				}
			}

			if (widget instanceof AnimatedWidget) {
				((AnimatedWidget) widget).onShow();
			}
		}

		if (!attached && (visible || visibleChanged)) {
			onWidgetHidden(widget, index, animations);
		}
	}

	private static Cancelable startFrameAnimation(final GameIconApi gameIcon, final GameInfo game, final int index, final TaskScheduler scheduler,
                                           final StringLookup lookup) {

        // Animations load only on devices classed at least Slow tier; the Runnable runs at once on
        // the calling thread, and only the loads inside it go to another thread.
        final boolean playAnim = DeviceTierClassifier.getCachedTier().isAtLeast(PerformanceTier.Slow);

        if (playAnim) {
			new Runnable() {
				@Override
				public void run() {

					if (START_ANIM_WITH_RANDOM_FRAME) {
                        // Only some icons get the frame animation, chosen by their index.
						if (index % 3 == 0 || index % 5 == 0 || game.isJackpot()) {
							String path = getAnimationFrameName(game);
							loadAnimationAsync(gameIcon, RoomTileRenderer.ANIMATION_FRAME, path, false, lookup);
						}
					}

					// setFolder is true here, so the layer also receives the parent folder of this
					// path.
					String path = game.getIconPath(false) + "@anim/anim.json";
					loadAnimationAsync(gameIcon, RoomTileRenderer.ANIMATION_ICON, path, true, lookup);

				}
			}.run();
		}
		return null;
	}

	/**
	 * The index is removed from the map before its handle is cancelled, so a second call for the
	 * same index cancels nothing.
	 */
	public static void onWidgetHidden(final Widget widget, final int index, final Map<Integer, Cancelable> animations) {

		if (widget instanceof GameIconApi) {
			clearAllLayers((GameIconApi) widget);

			Cancelable animation = animations.remove(index);
			if (animation != null)
				animation.cancel();
		}

		if (widget instanceof AnimatedWidget) {
			((AnimatedWidget) widget).onHide();
		}
	}

	private static void clearAllLayers(GameIconApi gameIcon) {
		clearHiresLayer(gameIcon, RoomTileRenderer.IMAGE_HIRES_ICON);
		resetLayer(gameIcon, RoomTileRenderer.ANIMATION_FRAME);
		resetLayer(gameIcon, RoomTileRenderer.ANIMATION_ICON);
	}

	private static void resetLayer(GameIconApi gameIcon, int layer) {
		gameIcon.setLayerEnabled(layer, false);
		gameIcon.removeIcon(layer);
	}

	/**
	 * Category takes precedence over jackpot, and jackpot over big icon; only big icons have a
	 * high-roller variant.
	 */
	public static String getNoThumbIconName(GameInfo game) {
		if (game.getCategory() != null) {
			return "jackpot_icon_nothumb";
		} else if (game.isJackpot()) {
            return "jackpot_icon_nothumb";
        } else if (game.isBigIcon()) {
            if (game.hasTag(GameInfo.GameTag.HighRoller)) {
                return "hero_icon_nothumb_highroller";
            } else {
                return "hero_icon_nothumb";
            }
		} else {
			return "small_icon_nothumb";
		}
	}

	/**
	 * Same precedence as getNoThumbIconName, except that a category builds a category-specific
	 * path.
	 */
	public static String getIconFrameName(GameInfo game) {

		String category = game.getCategory();
		if (category != null) {
			return LinkedJackpotLayout.buildIconPath(category, "icon_frame", null);
		}
		if (game.isJackpot()) {
			return "jackpot_icon_frame";
		} else if (game.isBigIcon()) {
            if (game.hasTag(GameInfo.GameTag.HighRoller)) {
                return "hero_icon_frame_highroller";
            } else {
                return "hero_icon_frame";
            }
		} else {
			return "small_icon_frame";
		}
	}

	private static String getAnimationFrameName(GameInfo game) {

		if (game.getCategory() != null) {
            return "";
        }

        if (game.isJackpot()) {
            return "jackpot_icon_frame_anim.json";
        } else if (game.isBigIcon()) {
            return "hero_icon_frame_anim.json";
		} else {
			return "small_icon_frame_anim.json";
		}
	}

	/**
	 * Loading runs on the secondary executor, and a null timeline leaves the layer as it is. The
	 * layer is enabled only in the callback passed to setLayerAnimation, after the timeline jumps
	 * to its end, so it stays hidden until the animation is in place.
	 */
	private static void loadAnimationAsync(final GameIconApi gameIcon, final int layer, final String path, final boolean setFolder, final StringLookup lookup) {
		ExecutorHelper.executeOnSecondary(new Runnable() {
			@Override
			public void run() {
                final TimelinePlayer timeline = AnimationLoader.loadAnimation(lookup, path, true);
                if (timeline != null) {
                    if (setFolder) {
                        String parentFolder = new File(path).getParent();
                        gameIcon.setLayerFolder(layer, parentFolder);
                    }
                    gameIcon.setLayerAnimation(layer, timeline, new Runnable() {
                        @Override
                        public void run() {
                            if (START_ANIM_WITH_RANDOM_FRAME) {
                                timeline.gotoEnd();
                            }
						    gameIcon.setLayerEnabled(layer, true);
                        }
                    });
                }
			}
		});
	}

	private static Cancelable loadHiresIcon(
            final GameIconApi gameIcon,
            final GameInfo game,
            final int index,
            final TaskScheduler scheduler,
            final StringLookup lookup
    ) {
		try {
			// Boolean.TRUE.equals treats null as failure. A loaded image is shown at half alpha, a
			// failed one disables the layer, and a missing image is ignored while the animations
			// still start.
			gameIcon.setLayerImage(RoomTileRenderer.IMAGE_HIRES_ICON, game.getIconPath(false), new ValueConsumer<Boolean>() {
				@Override
				public void accept(Boolean value) {
					if (Boolean.TRUE.equals(value)) {
						gameIcon.setLayerEnabled(RoomTileRenderer.IMAGE_HIRES_ICON, true);
						gameIcon.setLayerAlpha(RoomTileRenderer.IMAGE_HIRES_ICON, 0.5);
					} else {
						gameIcon.setLayerEnabled(RoomTileRenderer.IMAGE_HIRES_ICON, false);
					}
				}
			});
		} catch (IImageViewWidget.ImageNotFoundException e) {
		}
        return startFrameAnimation(gameIcon, game, index, scheduler, lookup);
	}

	/**
	 * Disables and empties the low-resolution layer, then the high-resolution image and both
	 * animation layers.
	 */
	public static void loadLoresIcon(GameIconApi gameIcon) {
		clearHiresLayer(gameIcon, RoomTileRenderer.IMAGE_LORES_ICON);
		clearAllLayers(gameIcon);
	}

	/**
	 * Works for any image layer: it disables the layer and then clears its image; the String cast
	 * selects the path overload for null.
	 */
	private static void clearHiresLayer(GameIconApi gameIcon, int layer) {
		gameIcon.setLayerEnabled(layer, false);
		gameIcon.setLayerImage(layer, (String)null, null);
	}
}
