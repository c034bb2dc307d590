/*
 * Builds the full ranking row: rank badge, player name and separator bar, then the twist, VIP,
 * free-spin and booster columns. Each column is placed at the previous widget's getBottom() plus a
 * gap or column spacing. The gem icon is pinned near the right edge, and the score text fills the
 * space between the booster label and the gem. layoutFlags() returns 1, which sets none of bits 2,
 * 4 or 8, so bindView fills every part.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class TwistsRankItem extends AbstractRankItem
{
	public static final boolean SHOW_BOUNDS = false;

	@Override protected int layoutFlags()
	{
		return 1;
	}

	@Override public Widget createView(DSize size, int layoutFlags)
	{
		final double w = size.width;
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
		Widget imageRank = createRankBadge(rx, wf, hasFlag(layoutFlags), w * 0.093);
		createText(rx, LABEL_RANK, imageRank.getX(), imageRank.getWidth(), 3);
		
		// Calculate some stuff...
		final double colLabelSizeShort = CellStyles.getWidthUnit() * 0.6;
		final double colLabelSizeLong = CellStyles.getWidthUnit() * 0.37; 
		final double colLabelGap = CellStyles.getWidthUnit() * 0.17;
		final double iconHeight = rowHeight * 0.5;

		// Player name
		TextWidget labelPlayer = createText(rx, LABEL_PLAYER, imageRank.getWidth() + 2 * colLabelGap, w * 0.123, 1);
		labelPlayer.setMaxLines(1);
		labelPlayer.setLinePosition(TextWidget.LinePosition.End);
		
		// Separator
		final double xSepar = labelPlayer.getBottom() + colLabelGap;
		Widget labelSepar = createLabel(rx, SEPARATOR, xSepar);
		
		// Twist
		TextWidget labelTwist = createText(rx, LABEL_TWISTS, labelSepar.getBottom() + colLabelGap, w * 0.195, 2);
		IImageViewWidget iconTwist  = createIcon(rx, ICON_TWISTS, labelTwist.getBottom() + colLabelGap, rowHeight * 0.45, "lobby_icon_balance_twist");
		
		// VIP
		IImageViewWidget iconVip = createIcon(rx, ICON_VIP, iconTwist.getBottom() + colLabelSizeShort, iconHeight, "vip");
		TextWidget labelVipPoints = createText(rx, LABEL_VIP_POINTS, iconVip.getBottom() + colLabelGap, w * 0.065, 1);
		
		// Free spins
		IImageViewWidget iconFreespins = createIcon(rx, ICON_FREE_SPINS, labelVipPoints.getBottom() + colLabelSizeLong, iconHeight, "free_spins");
		TextWidget labelFreeSpins = createText(rx, LABEL_FREE_SPINS, iconFreespins.getBottom() + colLabelGap, w * 0.043, 1);
		
		// Booster icon
		IImageViewWidget iconBooster  = createIcon(rx, ICON_BOOSTER, labelFreeSpins.getBottom() + colLabelSizeLong, rowHeight * 0.4, "timebooster_icon");
		TextWidget labelBooster = createText(rx, LABEL_BOOSTER, iconBooster.getBottom() + colLabelGap, w * 0.105, 1);
		
		// Score label and icon
		final double labelScoreWidth = w - (w - createIcon(rx, ICON_GEM, w - iconHeight - colLabelGap, iconHeight, "diamond_flash").getX()) - labelBooster.getBottom() - 2 * colLabelGap;
		createText(rx, LABEL_SCORE, labelBooster.getBottom() + colLabelGap, labelScoreWidth, 2);
		
		// Bit 0x4000 wraps the row with the tiled strip and lineAtTop true, leaving an extra
		// strip-height gap above the row. Otherwise the row is returned with no separator line.
		if ((layoutFlags & 0x4000) > 0)
			return wrapWithSeparators(rx, size, true);

		return rx;
	}
	
	
}
