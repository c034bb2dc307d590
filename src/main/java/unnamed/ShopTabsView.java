/*
 * Builds a popup with a tab slider, one page per tab listed in the controller's
 * propertyAvailableTabs option. During layout each tab label is measured and placed right after
 * the previous one, with a "tab_active" image beneath it. Each tab also gets a content container
 * tagged with the tab's id, so other views can find and fill it. Later property updates select a
 * tab or restyle the selection on the primary thread.
 */
package unnamed;

import com.rennonex.app.mvc.components.coin_shop.states.StateShop;
import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;

public class ShopTabsView extends AbstractPopupScreen {

	private static final boolean SHOW_BOUNDS = false;
	/**
	 * Shared by all instances and used later to find the slider again from the root.
	 */
	private static int tabsId = IdGenerator.nextId();

	ShopTabsView() {
		super(ViewOptions.builder()
				.style(CellStyles.PopupStyle.DEFAULT)
				.scaleMode(ScaleMode.ScaledOriginal)
				.mode(CellStyles.ColorMode.TABS_AS_TITLE)
				.build());
	}

	@Override
	public void play(ContainerWidget container, ControllerFacade controller, final StateBase state, AnimationSink sink, WidgetRect bounds) {
		final WidgetFactory f = getWidgetFactory();

		final List<StateShop.TabInfo> tabs = (List<StateShop.TabInfo>) controller.getOption("propertyAvailableTabs");
		// With no tabs, no slider is built, and later lookups by tabsId find nothing.
		if (tabs == null || tabs.size() == 0) {
			return;
		}

		SliderWidget sliderwidget = f.createSlider(tabs.size());
		container.addChild(sliderwidget);
		sliderwidget.setId(tabsId);
		sliderwidget.setSide(SliderWidget.Side.TOP);
		// Step is the container height times the default popup style's height ratio.
		sliderwidget.setStep(container.getHeight() * CellStyles.PopupStyle.DEFAULT.heightRatio);
		sliderwidget.setSize(container.getWidth(), container.getHeight());
		// The state must implement SliderWidget.SliderCallback, or this cast throws.
		sliderwidget.setCallback((SliderWidget.SliderCallback) state);

		// Holds running sums: entry i is the right edge of tab i, so tab i starts at entry i-1.
		final double[] tabWidths = new double[tabs.size()];

		final float iconSize = (float) CellStyles.getIconSize();
		// Horizontal margin added on each side of a tab's text: 3.3% of the icon size.
		final double mw = (double) iconSize * 0.033;
		final float paddingX = 0.0133f * iconSize;
		final float paddingY = iconSize * 0.02f;
		final FloatRect padding = new FloatRect(paddingX, paddingY, paddingX, paddingY);

		sliderwidget.setLayoutListener(new LayoutListener() {
			@Override
			public void onLayout(int i, ImageWidget tabLabelView, ContainerWidget tabView) {
				// The label's x is read from entry i-1, so tabs must be laid out in index order;
				// an entry that is not yet filled reads as 0.
				StateShop.TabInfo tabInfo = tabs.get(i);

				TextWidget measurer = f.createText();
				measurer.setText(getStrings().translate(tabInfo.getLabel()));
				measurer.setFont(CellStyles.measureFont(CellStyles.FontWeight.BOLD), CellStyles.measureFont(CellStyles.FontSize.LARGE));
				// A separate text widget measures the label with the same font as the real one,
				// giving its width before placement.
				double textWidth = measurer.measure(f).width;
				textWidth += mw * 2;
				// With iconSize 60 (mw 1.98) and text widths 100 and 80, tab 0 spans 0 to 103.96
				// and tab 1 spans 103.96 to 187.92.
				tabWidths[i] = i > 0 ? tabWidths[i - 1] + textWidth : textWidth;

				tabLabelView.setText(getStrings().translate(tabInfo.getLabel()));
				tabLabelView.setFont(CellStyles.measureFont(CellStyles.FontWeight.BOLD), CellStyles.measureFont(CellStyles.FontSize.LARGE));
				tabLabelView.setPadding(0, 0, 0, 0);
				tabLabelView.setX(i > 0 ? tabWidths[i - 1] : 0.0);
				tabLabelView.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
				tabLabelView.setWidth(textWidth);

				IImageViewWidget imageview = f.createImage("tab_active");
				tabView.addChild(imageview);
				imageview.setContentMode(2);
				// The image sits under the label and takes its x and width.
				imageview.setX(tabLabelView.getLeft());
				imageview.setWidth(textWidth);

				// Fills the rest of the tab below the image, inset by the padding on every side.
				ContainerWidget container = f.createContainer(
						tabView.getWidth() - padding.left - padding.right,
						tabView.getHeight() - imageview.getHeight() - padding.top - padding.bottom);
				tabView.addChild(container);
				container.setPosition(padding.left, imageview.getHeight() + padding.top);
				// Tagged with the tab id so content for that tab can be found in it.
				container.setId(tabInfo.getTabId());
			}
		});
	}

	@Override
	public void onPropertyUpdated(String propertyName, final Object value) {
		if ("propertyNavigateToTab".equals(propertyName) && value instanceof Integer) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					SliderWidget slider = (SliderWidget) WidgetUtils.getChild(getRootWidget(), tabsId);
					if (slider != null) {
						// Index bounds are left to the slider.
						slider.setSelectedIndex((Integer) value);
					}
				}
			});
		} else if ("propertySelectedTab".equals(propertyName) && value instanceof Integer) {
			ExecutorHelper.executeOnPrimary(new Runnable() {
				@Override
				public void run() {
					Widget slider = WidgetUtils.getChild(getRootWidget(), tabsId);
					ViewIdHelper.styleSelection(slider, (Integer) value);
				}
			});
		}
	}

	@Override
	protected LayoutMetrics getLayoutMetrics() {
		// Zero on all four sides.
		return new LayoutMetrics(0, 0, 0, 0);
	}

}
