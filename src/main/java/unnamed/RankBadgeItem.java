/*
 * Builds a badge-only row: the badge spans the whole width, is shrunk by a border and gets the
 * rank number laid over it. Bit 0x4000 then chooses between a tiled separator strip and a thin
 * line as the wrapping.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Compact badge only: the rank image and number span the full row width. bindView skips the name,
 * score and gem here.
 */
public class RankBadgeItem extends AbstractRankItem
{
	public static final boolean SHOW_BOUNDS = false;

	@Override protected int layoutFlags()
	{
		return 8;	// compact view
	}
	
	@Override public Widget createView(DSize size, int layoutFlags)
	{
		final double w = size.width;
		rowHeight = Math.floor(CellStyles.getHeightUnit() * 0.08);
		final WidgetFactory wf = getWidgetFactory();
				
		// Container and background
		ContainerWidget rx = wf.createContainer(w, rowHeight);
		IImageViewWidget bg = wf.createImage(true);
		rx.addChild(bg);
		bg.setSize(w, rowHeight);
		bg.setId(IMAGE_BACKGROUND);
		bg.setContentMode(2);
		
		// Rank badge
		boolean isHighlighted = hasFlag(layoutFlags);
		final double rankTextWidth = w;
		Widget imageRank = createRankBadge(rx, wf, isHighlighted, rankTextWidth);
		// Highlighted badges get a border of 5% of the row and others 10%, so rowHeight 80 gives 4
		// or 8 per side. updateLayout applies the new bounds before the rank text copies the
		// badge's x and width.
		if (isHighlighted) 
		{
			final double border = rowHeight * 0.05;
			imageRank.setBounds(imageRank.getBounds().inflate(-border, -border));
			imageRank.updateLayout();
		}
		else
		{
			final double border = rowHeight * 0.1;
			imageRank.setBounds(imageRank.getBounds().inflate(-border, -border));
			imageRank.updateLayout();
		}
		createText(rx, LABEL_RANK, imageRank.getX(), imageRank.getWidth(), 3);

		// Bit 0x4000 of createView's layoutFlags picks the tiled strip above the row, without the
		// extra gap that lineAtTop would add.
		if ((layoutFlags & 0x4000) > 0)
			return wrapWithSeparators(rx, size, false);

		return wrapWithSeparatorsEnd(rx);
	}

	@Override protected String rankIconFor(int rank, Race.RaceType type)
	{	
		// Ranks above 3 always use the outlined box, whether the race type is known, unknown or
		// null.
		if (rank <= 3)
			return super.rankIconFor(rank, type);
		
		return "white_round_box_with_outline";
	}
	
	@Override protected boolean isHighlighted()
	{
		return true;
	}
}
