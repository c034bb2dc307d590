/*
 * Builds the booster ranking row, with background and rank badge on the left. The twist, VIP and
 * free-spin columns follow, each placed at the previous widget's getBottom() plus a gap. The
 * booster duration text is anchored to the right edge with its icon just left of it. No name,
 * score, separator or gem widgets are created here.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class BoosterRankItem extends AbstractRankItem
{
	public static final boolean SHOW_BOUNDS = false;

	@Override protected int layoutFlags()
	{
		// Bit 2 also skips the score text in bindView, and this layout creates neither widget.
		return 2;	// hides player name
	}
	
	@Override public Widget createView(DSize size, int layoutFlags)
	{
		final double w = size.width;
		// Floored to 8% of the height unit, so 1000 gives 80. It is set first because every create
		// helper below reads it.
		rowHeight = Math.floor(CellStyles.getHeightUnit() * 0.08);
		final WidgetFactory wf = getWidgetFactory();
				
		// Container and background
		ContainerWidget rx = wf.createContainer(w, rowHeight);
		IImageViewWidget bg = wf.createImage("text_background_box_transparent_blue");
		rx.addChild(bg);
		bg.setSize(w, rowHeight);
		bg.setId(IMAGE_BACKGROUND);
		bg.setContentMode(2);
		
		// Rank badge
		Widget imageRank = createRankBadge(rx, wf, hasFlag(layoutFlags), w * 0.1);
		createText(rx, LABEL_RANK, imageRank.getX(), imageRank.getWidth(), 3);
		
		// Calculate some stuff...
		final double colLabelSize = w * 0.07; 
		final double colLabelGap = CellStyles.getWidthUnit() * 0.17;
		final double iconHeight = rowHeight * 0.5;

		// Twist
		TextWidget labelTwist = createText(rx, LABEL_TWISTS, w * 0.11, w * 0.19, 2);
		IImageViewWidget iconTwist  = createIcon(rx, ICON_TWISTS, labelTwist.getBottom() + colLabelGap, rowHeight * 0.45, "lobby_icon_balance_twist");
		
		// VIP
		IImageViewWidget iconVip = createIcon(rx, ICON_VIP, iconTwist.getBottom() + colLabelSize, iconHeight, "vip");
		TextWidget labelVipPoints = createText(rx, LABEL_VIP_POINTS, iconVip.getBottom() + colLabelGap, w * 0.085, 1);
		
		// Free spins
		IImageViewWidget iconFreespins = createIcon(rx, ICON_FREE_SPINS, labelVipPoints.getBottom() + colLabelSize, iconHeight, "free_spins");
		createText(rx, LABEL_FREE_SPINS, iconFreespins.getBottom() + colLabelGap, w * 0.042, 1);
		
		// Booster remaining (time or amount)
		TextWidget textRemaining = createText(rx, LABEL_BOOSTER, w - w * 0.15 - colLabelGap, w * 0.15, 1);
		
		// Booster icon left of the remaining text
		IImageViewWidget iconBooster  = createIcon(rx, ICON_BOOSTER, textRemaining.getX() - colLabelGap - rowHeight * 0.45, rowHeight * 0.45, "timebooster_icon");
		// The first x assumed a width of rowHeight × 0.45, but createIcon derives the width from
		// the image's aspect ratio. The icon is moved again using its real width so the gap to the
		// text is exact.
		iconBooster.setPosition(textRemaining.getX() - colLabelGap - iconBooster.getWidth(), iconBooster.getY());
		
		return rx;
	}
}
