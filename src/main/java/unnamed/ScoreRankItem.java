/*
 * Builds a two-line score row: rank badge on the left 35%, player name in the upper half, and
 * score with gem icon in the lower half. bindView binds through the base class first. It then
 * refreshes the score text, attaches the gem to it, and can animate the own entry.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

public class ScoreRankItem extends AbstractRankItem
{
	public static final boolean SHOW_BOUNDS = false;

	@Override protected int layoutFlags()
	{
		return 4;	// hides rewards
	}
	
	@Override public Widget createView(DSize size, int layoutFlags)
	{
		final double w = size.width;
		// Taller than the other rows at 9% of the height unit, so 1000 gives 90.
		rowHeight = Math.floor(CellStyles.getHeightUnit() * 0.09);
		final WidgetFactory wf = getWidgetFactory();
		final boolean lineAtTop = (layoutFlags & 0x4000) > 0;
		
		// Container and background
		ContainerWidget rx = wf.createContainer(w, rowHeight);
		IImageViewWidget bg = wf.createImage(true);
		rx.addChild(bg);
		bg.setSize(w, rowHeight);
		bg.setId(IMAGE_BACKGROUND);
		bg.setContentMode(2);
		
		// Rank badge
		boolean isHighlighted = hasFlag(layoutFlags);
		final double rankTextWidth = w * 0.35;
		Widget imageRank = createRankBadge(rx, wf, isHighlighted, rankTextWidth);
		// Highlighted badges shrink by half this border per side, others by the full border.
		final double border = CellStyles.getWidthUnit() * 0.4; 
		if (hasFlag(layoutFlags))
		{
			imageRank.setBounds(imageRank.getBounds().inflate(-(border / 2), -(border / 2)));
			imageRank.updateLayout();
		}
		else
		{
			imageRank.setBounds(imageRank.getBounds().inflate(-border, -border));
			imageRank.updateLayout();
		}		
		createText(rx, LABEL_RANK, imageRank.getX(), imageRank.getWidth(), 3);

		// Name and score each take 43% of the row: the name is shifted so it ends at the middle,
		// and the score starts there. With rowHeight 90 both are 38.7 tall, the name from 6.3 to
		// 45 and the score from 45 to 83.7.
		final double textOffset = rowHeight * 0.43;

		// Player name
		TextWidget textPlayer = createText(rx, LABEL_PLAYER, rankTextWidth, w * 0.52, 1);
		textPlayer.setHeight(textOffset);
		textPlayer.offsetY(rowHeight / 2 - textPlayer.getHeight());
		textPlayer.setMaxLines(1);
		textPlayer.setLinePosition(TextWidget.LinePosition.End);
		
		// Score label 
		TextWidget textScore = createText(rx, LABEL_SCORE, rankTextWidth, w * 0.46, 1);
		textScore.setHeight(textOffset);
		textScore.offsetY(rowHeight / 2);

		// Score icon
		IImageViewWidget iconScore = createIcon(rx, ICON_GEM, textScore.getBottom(), textOffset, "diamond_flash");
		// createIcon already centred the icon for its own height, and this adds half the row on
		// top. bindView later attaches it to the score text.
		iconScore.offsetY(rowHeight / 2);

		if (lineAtTop)
			return wrapWithSeparators(rx, size, false);
		
		return wrapWithSeparatorsEnd(rx);
	}

	@Override public void bindView(Object view, Race.RankEntry data, int position, int flags)
	{
		super.bindView(view, data, position, flags);
		
		TextWidget labelScore = (TextWidget) WidgetUtils.getChild(getRootWidget(), LABEL_SCORE);
		IImageViewWidget iconScore = (IImageViewWidget) WidgetUtils.getChild(getRootWidget(), ICON_GEM);
		
		// Either child may be absent, and then the refresh, the gem attachment and the animation
		// are all skipped.
		if (!(labelScore != null && iconScore != null))
			return;
		
		labelScore.refresh();
		// The score text is refreshed before the gem is attached to it, with half a width unit
		// passed as the offset.
		iconScore.attachTo(labelScore, CellStyles.getWidthUnit() / 2, true);

		// small scale animation on the own entry when the flag is set
		if (data.isSelf && (flags & 0x8000) > 0)
			labelScore.animateScale(0.3f, 2.0f, 1.0f, null);
	}
	
	@Override protected String rankIconFor(int rank, Race.RaceType type)
	{	
		if (rank <= 3)
			return super.rankIconFor(rank, type);
		
		return "white_round_box_with_outline";
	}
	
	@Override protected boolean isHighlighted()
	{
		return true;
	}
}
