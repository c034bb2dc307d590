/*
 * Builds a list of game thumbnails: a clipping root, an optional scroll panel, a flow or grid
 * panel chosen from the component key, and a list widget that fills that panel with
 * GameThumbnailView cells. A value mapper turns each item and the list orientation into the preset
 * bits that GameThumbnailView reads. With the internal scroll panel, two shading images at the
 * start and end fade with the scroll position. Property updates and list data dispatches run on
 * the primary executor. They reset scrolling, refresh the shading or move it to a new container
 * size, and report the panel height through an optional callback.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import unnamed.GameInfo.GameTag;
import unnamed.GameListController.GameListEntry;
import unnamed.ScrollListener.ScrollState;

public class ParticipatingGamesPanel extends ViewBuilderHelper implements ScrollListener
{
	private static final int IMAGE_GAMES_SHADING_START = IdGenerator.nextId();
	private static final int IMAGE_GAMES_SHADING_END = IdGenerator.nextId();
	static final int PARTICIPATING_GAMES_LIST_SCROLLVIEW = IdGenerator.nextId();
	static final int PARTICIPATING_GAMES_LIST_LAYOUT = IdGenerator.nextId();

	public static final String PROPERTY_CONTAINER_SIZE_CHANGED_TO = "propertyContainerSizeChangedTo";

	public static final boolean SHOW_BOUNDS = false;

	private Orientation orientation;
	private boolean gridLayout;
	private boolean useInternalScrollview;
	private ValueConsumer<Double> sizeChangedCallback;
	private String shadingImageName = "game_thumb_list_dark_gradient";

	/**
	 * Only GAME_THUMBS_HORIZONTAL gives a horizontal list. A grid key yields a vertical grid, and
	 * any other key a vertical flow panel.
	 */
	ParticipatingGamesPanel(int componentKey) {
		// retrieve parameters from component keys
		if(componentKey == LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL) {
			this.orientation = Orientation.HORIZONTAL;
		}else {
			this.orientation = Orientation.VERTICAL;
		}
		if(componentKey == LobbyNavigator.ComponentKeys.GAME_THUMBS_GRID) {
			this.gridLayout = true;
		}
	}

	@Override
	public Widget createView(Object owner, ControllerFacade controller, StateBase state, AnimationSink sink, WidgetRect bounds) {
		WidgetFactory factory = getWidgetFactory();

		// root widget
		ContainerWidget root = factory.createContainer(owner);

		Object propertyUseInternalScrollview = controller.getOption("propertyUseInternalScrollview");
		// If the option is missing or not a Boolean, an internal scroll panel is built.
		useInternalScrollview = propertyUseInternalScrollview instanceof Boolean ? (Boolean)propertyUseInternalScrollview : true;
		// The callback is optional; when it is null, dispatchWidgetEvent just skips reporting the
		// size.
		sizeChangedCallback = (ValueConsumer<Double>) controller.getOption("propertyOnListSizechangedCallback");

		buildLayout(factory, root, controller);

		return root;
	}

	private String getShadingImageName() {
		return shadingImageName;
	}

	/**
	 * If the view is already built, both shading images are laid out again with the new name.
	 * Without an internal scroll view there are no shading images, so nothing else happens.
	 */
	void setShadingImageName(String value) {
		this.shadingImageName = value;

		Widget root = getRootWidget();
		if(root != null) {
			IImageViewWidget shadingStart = (IImageViewWidget)root.findChild(IMAGE_GAMES_SHADING_START);
			IImageViewWidget shadingEnd = (IImageViewWidget)root.findChild(IMAGE_GAMES_SHADING_END);
			ScrollPanelWidget scrollWidget = (ScrollPanelWidget)root.findChild(PARTICIPATING_GAMES_LIST_SCROLLVIEW);
			if(shadingStart != null && shadingEnd != null) {
				layoutShading(scrollWidget, shadingStart, shadingEnd);
			}
		}
	}

	private void buildLayout(WidgetFactory factory, final ContainerWidget root, final ControllerFacade controller) {

		root.setClipChildren(true);

		// Without an internal scroll panel, the layout panel goes straight into the root and takes
		// the root's size, and no shading is created.
		Widget scrollWidget = root;

		if (useInternalScrollview) {
			ScrollPanelWidget scrollPanel = factory.createScrollPanel(orientation == Orientation.HORIZONTAL);
			scrollWidget = scrollPanel;
			root.addChild(scrollWidget);
			scrollPanel.setId(PARTICIPATING_GAMES_LIST_SCROLLVIEW);
			scrollPanel.setBounds(new WidgetRect(0, 0, root.getWidth(), root.getHeight()));
			scrollPanel.addListener(this);
		}

		// panel for flow layout
		BaseWidget panel;
		if(gridLayout) {
			panel = factory.createGridPanel(orientation);
			addChild(scrollWidget, panel);
			panel.setId(PARTICIPATING_GAMES_LIST_LAYOUT);

			// The grid offset is half the width less half the item spacing, and its second value
			// is scaled by the placeholder's aspect ratio. A width of 400, a spacing of 20 and a
			// 300×200 placeholder give 190 by about 126.7.
			double iconOffset = scrollWidget.getWidth() * 0.5 - (CellStyles.getItemSpacing() * 0.5);
			DSize iconSize = factory.createImage("game_preview_icon_placeholder").getPlaceholderImage();
			double ratio = iconSize.height / iconSize.width;

			((FlowLayoutApi)panel).setOffset(iconOffset, iconOffset * ratio);
			panel.setSize(scrollWidget.getWidth(), scrollWidget.getHeight());
			((FlowLayoutApi)panel).setSpacing(CellStyles.getItemSpacing());
			((FlowLayoutApi)panel).setRowSpacing(CellStyles.getItemSpacing());

			((FlowLayoutApi)panel).setAlignment(Alignment.ALIGN_CENTER_HORIZONTAL_VERTICAL);

		}else {
			// The flow panel fills the scroll area. Vertical lists use the item spacing and
			// horizontal lists the horizontal item spacing.
			panel = factory.createPanel(orientation);
			addChild(scrollWidget, panel);
			panel.setId(PARTICIPATING_GAMES_LIST_LAYOUT);
			panel.setSize(scrollWidget.getWidth(), scrollWidget.getHeight());
			((AnchoredWidget)panel).setSpacing(orientation == Orientation.VERTICAL ? CellStyles.getItemSpacing() : CellStyles.getHorizontalItemSpacing());
		}

		// The list binds the LIST_GAME_THUMBS data to the layout panel through the panel's id and
		// creates a GameThumbnailView for each item, passing it the preset from the mapper below.
		ListWidget gamesListWidget = factory.createList(GameListController.LIST_GAME_THUMBS, panel.getId(), GameThumbnailView.class);
		root.addChild(gamesListWidget);

		// The option is read once at build time, so changing it later does not change the presets.
		final boolean jackpotValuesVisible = Boolean.TRUE.equals(controller.getOption("propertyShowJackpotValues"));

		gamesListWidget.setValueMapper(new ValueMapper() {
			@Override
			public int map(Object item, int position) {

				// Flags are OR-ed together as masks from flagBit. A horizontal list showing a
				// jackpot game with values visible gets 2 | 1 | 4 = 7.
				int preset = 0;

				if (orientation == Orientation.HORIZONTAL) {
					preset |= GameThumbnailView.flagBit(GameThumbnailView.FIT_HORIZONTAL_LIST);
				}
				if (item instanceof GameListEntry) {
					GameInfo game = ((GameListEntry) item).game;
					if (game.hasTag(GameTag.HighRoller) || game.isJackpot()) {
						preset |= GameThumbnailView.flagBit(GameThumbnailView.GAME_ICON_WITH_OVERLAY);
					}
				}
				if (jackpotValuesVisible) {
					preset |= GameThumbnailView.flagBit(GameThumbnailView.SHOW_JACKPOT_VALUES);
				}

				return preset;
			}
		});

		// scrolling list shadings
		if(useInternalScrollview) {
			IImageViewWidget imgShadingStart = factory.createImage(getShadingImageName());
			root.addChild(imgShadingStart);
			imgShadingStart.setId(IMAGE_GAMES_SHADING_START);

			IImageViewWidget imgShadingEnd = factory.createImage(getShadingImageName());
			root.addChild(imgShadingEnd);
			imgShadingEnd.setId(IMAGE_GAMES_SHADING_END);

			layoutShading(scrollWidget, imgShadingStart, imgShadingEnd);
		}
	}

	/**
	 * Parents of any other type get nothing added, and no error is raised.
	 */
	private void addChild(Widget parent, Widget child){
		if(parent instanceof ScrollPanelWidget)
			((ScrollPanelWidget)parent).addChild(child);
		else if(parent instanceof BaseWidget)
			((BaseWidget)parent).addChild(child);
	}

	private void layoutShading(Widget parent, IImageViewWidget shadingStart, IImageViewWidget shadingEnd) {
		double shading_scale = 0.1;
		// The shading spans the cross axis plus 4 and is 10% of the base size thick. A base size
		// of 100 gives a thickness of 10 and an offset of round(5) − 1 = 4, which sets the shades'
		// distance from the ends in horizontal lists.
		double width = (orientation == Orientation.VERTICAL) ? parent.getWidth() : parent.getHeight();
		width += 4;

		double height = (float)CellStyles.getBaseSize() * shading_scale;
		double offset = Math.round(height * 0.5) - 1;

		shadingStart.setRotation(0);
		shadingStart.loadImage(getShadingImageName(), new DSize(width, height));
		shadingStart.setContentMode(2);
		// Both shades start transparent; updateShading sets their alpha from the scroll position.
		shadingStart.setAlpha(0.0f);

		// In horizontal lists, the start shade is turned −90° at the left end and the end shade
		// −270° at the right end. In vertical lists, the end shade is turned −180° at the bottom.
		if (orientation == Orientation.HORIZONTAL) {
			shadingStart.alignTo(offset, Math.round(parent.getHeight() * 0.5), 35);
			shadingStart.setRotation(-90.0f);
		} else {
			shadingStart.alignTo(parent.getWidth() * 0.5 - 1, 0, 19);
		}

		shadingEnd.setRotation(0);
		shadingEnd.loadImage(getShadingImageName(), new DSize(width, height));
		shadingEnd.setContentMode(2);
		shadingEnd.setAlpha(0.0f);
		if (orientation == Orientation.HORIZONTAL) {
			shadingEnd.alignTo(parent.getWidth() - offset, Math.round(parent.getHeight() * 0.5), 35);
			shadingEnd.setRotation(-270.0f);
		} else {
			shadingEnd.alignTo(parent.getWidth() * 0.5 - 1, parent.getHeight(), 51);
			shadingEnd.setRotation(-180.0f);
		}
	}

	@Override
	public void onDetach(){
		// The callback is cleared first, so a dispatch runnable still queued on the primary
		// executor finds nothing to call.
		sizeChangedCallback = null;

		// check if the widget is already binded
		Widget root = getRootWidget();
		if(root != null){
			Widget parent = root.findChild(PARTICIPATING_GAMES_LIST_SCROLLVIEW);
			if(parent instanceof ScrollPanelWidget)
				((ScrollPanelWidget)parent).removeListener(this);
		}

		super.onDetach();
	}

	@Override
	public void onPropertyUpdated(String propertyName, Object propertyValue){
		super.onPropertyUpdated(propertyName, propertyValue);

		final Widget root = getRootWidget();
		if(root == null)
			return;

		if("propertyGamesListUpdated".equals(propertyName)) {
			ExecutorHelper.executeOnPrimary(new Runnable(){
				@Override
				public void run(){
					BaseWidget panel = (BaseWidget)WidgetUtils.getChild(root, PARTICIPATING_GAMES_LIST_LAYOUT);
					if (panel != null) {
						// The panel is marked dirty and the scroll is reset before updateShading,
						// which then sees position 0 together with the panel's size along the main
						// axis.
						panel.setDirty(true);
						// reset scrolling position
						ScrollPanelWidget scrollPanel = (ScrollPanelWidget)WidgetUtils.getChild(root, PARTICIPATING_GAMES_LIST_SCROLLVIEW);
						if (useInternalScrollview && scrollPanel != null) {
							scrollPanel.resetScroll();
							updateShading(scrollPanel, orientation == Orientation.VERTICAL ? panel.getHeight() : panel.getWidth());
						}
					}
				}
			});
		}else if(PROPERTY_CONTAINER_SIZE_CHANGED_TO.equals(propertyName)) {
			if(propertyValue instanceof Double) {
				ExecutorHelper.executeOnPrimary(new Runnable(){
					@Override
					public void run(){
						ScrollPanelWidget scrollPanel = (ScrollPanelWidget)root.findChild(PARTICIPATING_GAMES_LIST_SCROLLVIEW);
						Widget shadingEnd = root.findChild(IMAGE_GAMES_SHADING_END);
						if (useInternalScrollview && scrollPanel != null && shadingEnd != null) {
							// The new size becomes the content extent along the main axis, and the
							// end shade moves to that far edge. A size of 900 with a 40-wide shade
							// puts it at x 860.
							Double available_size = (Double) propertyValue;
							if (orientation == Orientation.HORIZONTAL) {
								scrollPanel.setContentWidth(available_size);
								shadingEnd.setX(available_size - shadingEnd.getWidth());
							} else {
								scrollPanel.setContentHeight(available_size);
								shadingEnd.setY(available_size - shadingEnd.getHeight());
							}
						}
					}
				});
			}
		}
	}

	private void updateShading(ScrollPanelWidget scrollPanelWidget, double contentSize) {
		Widget root = getRootWidget();
		if(root != null){
			Widget shadingStart = root.findChild(IMAGE_GAMES_SHADING_START);
			Widget shadingEnd = root.findChild(IMAGE_GAMES_SHADING_END);
			if(shadingStart != null && shadingEnd != null){
				// maxOffset is the content size less the visible size, and each alpha is twice its
				// share of the scroll, capped at 1. Content of 1000 in a 600 view, scrolled to
				// 100, gives a start alpha of 0.5 and an end alpha of 1.5, capped to 1. Content
				// that fits hides both shades.
				double maxOffset = orientation == Orientation.VERTICAL ? contentSize - scrollPanelWidget.getHeight() : contentSize - scrollPanelWidget.getWidth();
				float shadingStartAlpha = maxOffset <= 0 ? 0 : (float) (scrollPanelWidget.getScrollPosition() / maxOffset);
				shadingStart.setAlpha(MathUtils.clampFloat(shadingStartAlpha * 2, 0, 1));
				float shadingEndAlpha = maxOffset <= 0 ? 0 : 1 - shadingStartAlpha;
				shadingEnd.setAlpha(MathUtils.clampFloat(shadingEndAlpha * 2, 0, 1));
			}

			// This runs even when the shading images are missing, so a layout pass still follows.
			root.onLayoutDone();
		}
	}

	@Override
	public void onScrolled(ScrollPanelWidget scrollPanelWidget, double scrollPositionX, double scrollPositionY) {
		updateShading(scrollPanelWidget, scrollPanelWidget.getContentHeight());
	}

	@Override
	public void onScrollEnd(ScrollPanelWidget scrollPanelWidget, ScrollState state) {
		// NOP
	}

	@Override
	public void dispatchWidgetEvent(int dataList, DataSource dataSource, ItemRegistry itemRegistry) {
		super.dispatchWidgetEvent(dataList, dataSource, itemRegistry);

		ExecutorHelper.executeOnPrimary(new Runnable(){
			@Override
			public void run() {

				final Widget root = getRootWidget();

				// This runs on the primary executor after the base class has dispatched the list
				// data.
				BaseWidget panel = (BaseWidget) WidgetUtils.getChild(root, PARTICIPATING_GAMES_LIST_LAYOUT);
				if (root == null || panel == null) {
					return;
				}

				// The panel's height is the value reported to the callback, in either orientation.
				double contentSize = panel.getHeight();

				// reset scrolling position
				if (useInternalScrollview) {
					ScrollPanelWidget scrollPanel = (ScrollPanelWidget) WidgetUtils.getChild(root, PARTICIPATING_GAMES_LIST_SCROLLVIEW);
					if (scrollPanel != null) {
						scrollPanel.resetScroll();
					}
				}

				// set container size
				if(sizeChangedCallback != null){
					// Hands the measured list height to whoever supplied the callback option.
					sizeChangedCallback.accept(contentSize);
				}

				root.onLayoutDone();
			}
		});

	}
}
