/*
 * Builds and updates the coin shop's pack list screen. The screen has a scroll panel holding an
 * optional timed-pack row above a vertical pack list, a bottom bar with three slots, and two
 * shading images over the list's top and bottom edges. createView builds the widget tree once and
 * tags widgets with generated ids, so later updates can find them again through findChild on the
 * root. Most property updates are posted to the primary thread, where updateCoinpackLayout places
 * the list from the stored pack count and the timed row's visibility, then calls updateShading.
 * Scroll events also reach updateShading, which fades the two shading images by scroll position.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Vector;

/**
 * The view to show the list of coinpacks.
 *
 */
public class CoinpackListView extends ViewBuilderHelper implements ScrollListener {

	private static final boolean SHOW_BOUNDS = false;

	/**
	 * Ids are drawn once when the class loads, so every instance uses the same values for its
	 * lookups.
	 */
	private static final int CONTAINER_BOTTOM = IdGenerator.nextId();
	private static final int SCROLLVIEW_ALL_COINPACKS = IdGenerator.nextId();
	private static final int CONTAINER_TIMED_COINPACK = IdGenerator.nextId();
	private static final int LIST_COIN_PACKAGES_LAYOUT = IdGenerator.nextId();
	private static final int IMAGE_LIST_SHADING_TOP = IdGenerator.nextId();
	private static final int IMAGE_LIST_SHADING_BOTTOM = IdGenerator.nextId();

	/**
	 * Written only on the primary thread; it chooses between animated and immediate relayout and
	 * gates the timed-switch effect.
	 */
	private boolean animationsEnabled;
	/**
	 * Pack count from the last size update; it stays 0 until one arrives, so the list height is 0
	 * until then.
	 */
	private int coinpackListSize;

	@Override
	public Widget createView(Object container, ControllerFacade controller, final StateBase state, AnimationSink sink, WidgetRect bounds) {

		WidgetFactory f = getWidgetFactory();

		ContainerWidget root = f.createContainer(container);

		// Gap unit is 2% of the root height; a root 1000 high gives 20.
		double padding = root.getHeight() * 0.02;

		// Bottom bar
		double containerBottomHeight = root.getHeight() * 0.2;
		ContainerWidget containerBottom = f.createContainer(root.getWidth(), containerBottomHeight);
		root.addChild(containerBottom);
		// For a root 1000 high the bar is 200 high and sits at y 790, half a padding above the
		// bottom edge.
		containerBottom.setY(root.getHeight() - containerBottomHeight - padding / 2);
		containerBottom.setId(CONTAINER_BOTTOM);

		ContainerWidget vipContainer = f.createContainer(root.getWidth() * 0.3, containerBottomHeight);
		containerBottom.addChild(vipContainer);
		vipContainer.setId(CoinShopComponent.ShopViewTypes.VIP_INFORMATION);

		ContainerWidget stampBarContainer = f.createContainer(root.getWidth() * 0.37, containerBottomHeight);
		containerBottom.addChild(stampBarContainer);
		stampBarContainer.setId(CoinShopComponent.ShopViewTypes.STAMP_CARD_BAR);
		stampBarContainer.pack();
		// Centred between the VIP box on the left and the shop bonus on the right, which it would cover at x 0.
		stampBarContainer.centerHorizontally();

		double shopBonusWidth = root.getWidth() * 0.3;
		final ContainerWidget shopBonusContainer = f.createContainer(shopBonusWidth, containerBottomHeight);
		containerBottom.addChild(shopBonusContainer);
		// Right-aligned, while the VIP slot keeps x 0 at the left.
		shopBonusContainer.setX(root.getWidth() - shopBonusWidth);
		shopBonusContainer.setId(CoinShopComponent.ShopViewTypes.SHOP_BONUS);

		// List of coin packs
		final ScrollPanelWidget scrollView = f.createScrollPanel(false);
		root.addChild(scrollView);
		scrollView.setId(SCROLLVIEW_ALL_COINPACKS);
		// Subtracts the bar and 1.5 paddings; for height 1000 this gives 770, leaving a 20 gap
		// above the bar at 790.
		double scrollViewHeight = root.getHeight() - containerBottomHeight - 1.5 * padding;
		scrollView.setBounds(new WidgetRect(0, 0, root.getWidth(), scrollViewHeight));
		// Scroll events drive the shading fade; onDetach removes this listener again.
		scrollView.addScrollListener(this);

		// Timed coinpack
		for (Object event : state.getEvents()) {
			if (event instanceof CoinShop) {
				Vector<ContainerWidget> buttons = ((CoinShop) event).getCoinPackViews();
				ContainerWidget timedRow = CoinPackRowWidget.buildColumns(f, root.getWidth(), buttons,
						CoinShop.BUTTON_TIMED_COINPACK_BUY, CoinShop.LABEL_TIMED_COINPACK_DURATION);
				scrollView.addChild(timedRow);
				timedRow.setId(CONTAINER_TIMED_COINPACK);
				// Starts hidden; propertyTimedCoinpackVisible shows it and triggers a relayout.
				timedRow.setVisible(false);
				break;
			}
		}

		AnchoredWidget coinPackListLayout = f.createAnchored(Orientation.VERTICAL);
		scrollView.addChild(coinPackListLayout);
		coinPackListLayout.setId(LIST_COIN_PACKAGES_LAYOUT);
		coinPackListLayout.setWidth(scrollView.getWidth());

		ListWidget coinPackList = f.createList(CoinShop.LIST_COIN_PACKAGES,
				Orientation.VERTICAL, CoinPackRowWidget.class);
		coinPackListLayout.addChild(coinPackList);
		// Returns 0 for every value and position.
		coinPackList.setValueMapper(new ValueMapper() {
			@Override
			public int map(Object value, int position) {
				return 0;
			}
		});

		// Each shading strip is 4% of the root height.
		double shadingalphaimagesizeathigh = root.getHeight() * 0.04;

		IImageViewWidget shadingtop = f.createImage("filter_blending_layer_top");
		root.addChild(shadingtop);
		shadingtop.setId(IMAGE_LIST_SHADING_TOP);
		shadingtop.setPosition(0, scrollView.getTop());
		shadingtop.setContentMode(2);
		shadingtop.setSize(root.getWidth(), shadingalphaimagesizeathigh);
		shadingtop.setAlpha(0.0f);

		IImageViewWidget shadingbottom = f.createImage("filter_blending_layer_bottom");
		root.addChild(shadingbottom);
		shadingbottom.setId(IMAGE_LIST_SHADING_BOTTOM);
		// The bottom strip starts one unit lower than flush with the panel's bottom edge, so it
		// overlaps that edge.
		shadingbottom.setPosition(0, scrollView.getBottom() - shadingalphaimagesizeathigh + 1);
		shadingbottom.setContentMode(2);
		shadingbottom.setSize(root.getWidth(), shadingalphaimagesizeathigh);
		// Both strips start transparent; updateShading sets their alpha after layout or scroll.
		shadingbottom.setAlpha(0.0f);

		TextWidget labelView = f.createText();
		root.addChild(labelView);
		CellStyles.applyStyle(labelView, CellStyles.FontSize.NORMAL);
		labelView.setId(CoinShop.LABEL_UNAVAILABLE);
		labelView.setColor(CellStyles.getDefaultColor());
		labelView.setWidth(root.getWidth());
		labelView.setPosition(root.getX(), root.getY(), 35);
		labelView.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		labelView.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);

		return root;
	}

	@Override
	public void onPropertyUpdated(String propertyName, final Object value) {
		super.onPropertyUpdated(propertyName, value);
		final Widget root = getRootWidget();
		// No root means the view has not been built yet, so the update is dropped.
		if (root == null) return;

		if ("propertyTimedCoinpackVisible".equals(propertyName) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					Widget timedCoinpack = root.findChild(CONTAINER_TIMED_COINPACK);
					// Skips the relayout when the visibility is already the requested one.
					if (timedCoinpack != null && timedCoinpack.isVisible() != (Boolean) value) {
						timedCoinpack.setVisible((Boolean) value);
						updateCoinpackLayout();
					}
				}
			});
		}

		if ("propertyCoinpacksVisible".equals(propertyName) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					root.findChild(CoinShop.LIST_COIN_PACKAGES).setVisible((Boolean) value);
				}
			});
		}

		if ("propertyTimedCoinpackSwitch".equals(propertyName)) {
			if (value != null) {
				ExecutorHelper.executeOnPrimary(new Runnable() {
					@Override
					public void run() {
						// The switch effect is applied only when animations are on.
						if (!animationsEnabled) return;
						Widget timedCoinpack = root.findChild(CONTAINER_TIMED_COINPACK);
						if (timedCoinpack != null) {
							// The row's height is set to the cell width, the same size
							// updateCoinpackLayout gives it.
							timedCoinpack.setHeight(CoinPackRowWidget.getCellWidth());
							timedCoinpack.setScale(0.4f);
						}
						TextWidget timerWidget = (TextWidget) root.findChild(CoinShop.LABEL_TIMED_COINPACK_DURATION);
						if (timerWidget != null) {
							timerWidget.setAlpha(1.0f);
							timerWidget.setVisible(true);
						}
					}
				});
			}
		}

		if ("propertyAnimationsEnabled".equals(propertyName) && value instanceof Boolean) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					animationsEnabled = (Boolean) value;
				}
			});
		}

		if ("property_special_deal_fade_out".equals(propertyName)) {
			// Unlike the other branches, this one runs directly on the calling thread instead of
			// being posted.
			TextWidget timerWidget = (TextWidget) root.findChild(CoinShop.LABEL_TIMED_COINPACK_DURATION);
			if (timerWidget != null) {
				if (value instanceof Boolean) {
					// A Boolean value starts a 0.5 fade using its negation; any other value
					// restores full alpha and visibility.
					timerWidget.fade(0.5f, !((Boolean) value).booleanValue());
				} else {
					timerWidget.setAlpha(1.0f);
					timerWidget.setVisible(true);
				}
			}
		}

		if ("propertyCoinpackListSizeChanged".equals(propertyName) && value instanceof Integer) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					coinpackListSize = (Integer) value;
					updateCoinpackLayout();
				}
			});
		}
	}

	/**
	 * Places the list below the timed row and sizes it from the pack count, then refreshes the
	 * scroll extent and shading; it returns without changes if any of the four widgets is missing.
	 */
	private void updateCoinpackLayout() {
		final Widget root = getRootWidget();
		final ScrollPanelWidget scrollView = (ScrollPanelWidget) getRootWidget().findChild(SCROLLVIEW_ALL_COINPACKS);
		final Widget timedRow = getRootWidget().findChild(CONTAINER_TIMED_COINPACK);
		Widget coinApckListLayout = getRootWidget().findChild(LIST_COIN_PACKAGES_LAYOUT);
		if (root == null || scrollView == null || timedRow == null || coinApckListLayout == null) return;

		double listY = 0;
		double cellWidth = CoinPackRowWidget.getCellWidth();
		// Despite the name, this is the list's vertical extent: one cell-width step per pack.
		double listWidth = cellWidth * coinpackListSize;

		if (timedRow.isVisible()) {
			timedRow.setHeight(CoinPackRowWidget.getCellWidth());
			// Rounded up so the list starts below the row; a cell width of 120.5 gives listY 121,
			// and with 4 packs the list height is 482 and the total is 603.
			listY += Math.ceil(cellWidth);
		}

		if (animationsEnabled) {
			if (timedRow.isVisible()) {
				timedRow.animateY(0.4f, 0, (int) (cellWidth));
			}
			// The scroll extent is refreshed only in the completion callback, after the list
			// reaches its final size.
			coinApckListLayout.animateYAndHeight(0.4f, (float) listY, (int) (listWidth), new Runnable() {
				@Override
				public void run() {
					scrollView.updateContentSize();
					scrollView.resetScroll();
					root.onLayoutDone();
				}
			});
		} else {
			coinApckListLayout.setY(listY);
			coinApckListLayout.setHeight(listWidth);
			// The immediate path reports layout done on each widget it changed before refreshing
			// the scroll extent.
			timedRow.onLayoutDone();
			coinApckListLayout.onLayoutDone();
			scrollView.updateContentSize();
			scrollView.resetScroll();
			root.onLayoutDone();
		}
		double totalWidth = listY + listWidth;
		// Passes the computed total instead of the panel's content height, because in the animated
		// path the content size is not updated yet.
		updateShading(scrollView, totalWidth);
	}

	//Update shading of list of coinpacks. Makes Sure to show/hide the shading according to the coinpacks state.
	private void updateShading(ScrollPanelWidget scrollView, double totalWidth) {
		final Widget coinPacks = getRootWidget();
		if ( coinPacks != null ) {
			final Widget shadingtop = coinPacks.findChild(IMAGE_LIST_SHADING_TOP);
			final Widget shadingbottom = coinPacks.findChild(IMAGE_LIST_SHADING_BOTTOM);
			if ( shadingtop != null && shadingbottom != null ) {

				float alphatop = 0.0f;
				double additionPadding = 0;
				// Scrollable range: content height minus visible height; at 0 or below, the
				// content fits and both strips stay hidden.
				double liststuff = totalWidth + additionPadding - scrollView.getHeight();

				// Scroll progress scaled to 0.75; with total 1000, panel height 770 and offset
				// 115, the range is 230 and alphatop is 0.375.
				alphatop = (liststuff <= 0.0 ? 0.0f : (float) ( (double) scrollView.getScrollOffset() / liststuff ) ) * 0.75f;

				shadingtop.setAlpha(alphatop);
				// The bottom strip mirrors the top strip, so their alphas sum to 0.75: 0.75 at the
				// start of the list, 0 at the end.
				shadingbottom.setAlpha((liststuff <= 0.0 ? 0.0f : 0.75f - alphatop ));
			}
			coinPacks.onLayoutDone();
		}
	}

	@Override
	public void onScroll(ScrollPanelWidget scrollView, double x, double y) {
		// During scrolling the panel's own content height serves as the total.
		updateShading(scrollView, scrollView.getContentHeight());
	}

	@Override
	public void onScrollStateChanged(ScrollPanelWidget widget, ScrollState scrollState) {
	}

	@Override
	public void onDetach() {
		final Widget root = getRootWidget();
		if(root != null) {
			Widget scrollpanelw = root.findChild(SCROLLVIEW_ALL_COINPACKS);
			// The listener is removed before detaching so the panel stops calling into this view.
			if(scrollpanelw != null && scrollpanelw instanceof ScrollPanelWidget) {
				((ScrollPanelWidget) scrollpanelw).removeScrollListener(this);
			}
		}
		super.onDetach();
	}
}
