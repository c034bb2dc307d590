/*
 * Shared base for race ranking rows. Each subclass builds its own widget tree in createView and
 * tags the children with the static ids, and bindView here finds them again by id to fill text,
 * images and visibility from a Race.RankEntry. Two pieces of instance state link these steps. A
 * subclass's createView sets rowHeight before calling the create helpers, and setScreen fills
 * rankConfig, which bindView, backgroundFor and diamondIconFor use to resolve an entry's race by
 * entryId. previewMode swaps real values for fixed placeholder numbers during binding.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

/**
 * Base row for race ranking lists. Subclasses choose which parts show through the bits of
 * layoutFlags(): 2 hides the player name and score, 4 hides the reward columns, 8 is the compact
 * view. Children are found again in bindView by the shared ids below.
 */
public abstract class AbstractRankItem extends ItemFactory<Race.RankEntry>
{
	/**
	 * Race lookup source, filled by setScreen and null until then.
	 */
	protected RaceModel rankConfig;
	/**
	 * Row height that every create helper sizes or centres against, so a subclass must assign it
	 * at the top of createView before calling any of them.
	 */
	protected double rowHeight;
	/**
	 * Each id is drawn once from IdGenerator when the class loads, so all constants differ and
	 * match between createView and bindView.
	 */
	protected static final int IMAGE_RANK = IdGenerator.nextId();
	protected static final int SEPARATOR = IdGenerator.nextId();
	protected static final int LABEL_PLAYER = IdGenerator.nextId();
	protected static final int LABEL_TWISTS = IdGenerator.nextId();
	protected static final int LABEL_VIP_POINTS = IdGenerator.nextId();
	protected static final int LABEL_FREE_SPINS = IdGenerator.nextId();
	protected static final int LABEL_SCORE = IdGenerator.nextId();
	protected static final int ICON_TWISTS = IdGenerator.nextId();
	protected static final int ICON_GEM = IdGenerator.nextId();
	protected static final int ICON_FREE_SPINS = IdGenerator.nextId();
	protected static final int ICON_VIP = IdGenerator.nextId();
	protected static final Integer ICON_BOOSTER = IdGenerator.nextId();
	protected static final int LABEL_BOOSTER = IdGenerator.nextId();
	protected static final int IMAGE_BACKGROUND = IdGenerator.nextId();
	protected static final int LABEL_RANK = IdGenerator.nextId();
	/**
	 * When true, bindView writes fixed placeholder numbers instead of entry values. It also shows
	 * the streak, VIP, free-spin and booster columns even when the entry's values are zero.
	 */
	public boolean previewMode = false;

	/**
	 * Tests only bit 0x2000 of the value passed in, not layoutFlags(). Subclasses pass
	 * createView's layoutFlags argument to choose the highlighted rank badge, e.g. 0x6000 gives
	 * true and 0x4000 gives false.
	 */
	protected boolean hasFlag(int flag)
	{
		return (flag & 0x2000) > 0;
	}
	
	/**
	 * Queried afresh on each call of hidesRewards, hidesPlayerName and isCompactView. Bits other
	 * than 2, 4 and 8 have no effect here, so a value of 1 leaves every part shown.
	 */
	protected abstract int layoutFlags();

	/**
	 * bindView, backgroundFor and diamondIconFor all read rankConfig, so the screen must be set
	 * before any entry is bound.
	 */
	@Override public void setScreen(AppMvcController screen) {
		super.setScreen(screen);

		LobbyNavigator nav = ((LobbyNavigator) getContext().getScreenProvider().get(LobbyNavigator.COMPONENT_KEY));
		// The race model is reached through the object returned by isMuted(), and is fetched once
		// per setScreen call rather than once per bind.
		rankConfig = nav.isMuted().getRaceModel();
	}
	
	/**
	 * Adds the text to root first, then gives it the full row height at x with the given width, so
	 * vertical centring spans the whole row. horizontalAlignment is passed through as the raw int
	 * each subclass chooses.
	 */
	protected TextWidget createText(BaseWidget root, int id, double x, double width, int horizontalAlignment)
	{
		TextWidget text = getWidgetFactory().createText();
		root.addChild(text);
		text.setSize(width, rowHeight);
		text.setX(x);
		text.setId(id);
		text.setHorizontalAlignment(horizontalAlignment);
		text.setLayoutFlags(Alignment.ALIGN_CENTER_VERTICAL);
		text.setFontStyle(CellStyles.style(CellStyles.FontWeight.BOLD), CellStyles.style(CellStyles.FontSize.NORMAL));
		text.setTextColor(CellStyles.style(CellStyles.TextRole.TEXT));
		return text;
	}
	
	/**
	 * Builds a filled bar 1 wide and 60% of the row tall, placed 20% down so equal gaps remain
	 * above and below. With rowHeight 80 it is 48 tall at y 16. TwistsRankItem uses it as the
	 * separator between the name and the reward columns.
	 */
	protected Widget createLabel(BaseWidget root, int id, double x)
	{
		ContainerWidget label = getWidgetFactory().createContainer(1.0, rowHeight * 0.6);
		root.addChild(label);
		label.setBackgroundColor(0xFF4F5164);
		label.setId(id);
		label.setPosition(x, rowHeight * 0.2);
		return label;
	}
	
	/**
	 * Width keeps the placeholder image's aspect ratio at the requested height, so a 40×20
	 * placeholder at height 30 becomes 60×30. The y offset centres the icon in the row, so with
	 * rowHeight 80 that icon moves down 25. A null id leaves the icon without an id.
	 */
	protected IImageViewWidget createIcon(BaseWidget root, Integer id, double x, double height, String image)
	{
		IImageViewWidget icon = getWidgetFactory().createImage(image);
		root.addChild(icon);
		DSize size = icon.getPlaceholderImage();
		icon.setSize(size.width / size.height * height, height);
		icon.setX(x);
		icon.offsetY((rowHeight - height) / 2.0);
		icon.setContentMode(2);
		if (id != null)
			icon.setId(id);
		return icon;
	}
	
	/**
	 * A highlighted badge is inset, and the inset depends on isHighlighted(): with rowHeight 100
	 * it spans y 20 to 102 when that returns true, or y 15 to 90 otherwise. A non-highlighted
	 * badge fills rankTextWidth by the full row. Either way it gets IMAGE_RANK so bindView can
	 * swap its image.
	 */
	protected Widget createRankBadge(ContainerWidget root, WidgetFactory factory, boolean highlighted, final double rankTextWidth)
	{
		IImageViewWidget imageRank = factory.createImage(!highlighted);
		root.addChild(imageRank);
		if (highlighted)
		{
			imageRank.setBounds(isHighlighted() ? new WidgetRect(0, rowHeight * 0.2, rankTextWidth, rowHeight * 0.82) : new WidgetRect(0, rowHeight * 0.15, rankTextWidth, rowHeight * 0.75));
			imageRank.setContentMode(1);
		}
		else
		{
			imageRank.setBounds(new WidgetRect(0, 0, rankTextWidth, rowHeight));
			imageRank.setContentMode(2);
		}
		imageRank.setId(IMAGE_RANK);
		return imageRank;
	}
	
	@Override public void bindView(Object owner, Race.RankEntry data, int position, int flags)
	{
		Widget root = getRootWidget();
		
		// race is null when entryId matches no race in rankConfig. rankIconFor then receives a
		// null type and, for ranks above 3, falls back to the generic icon.
		Race race = rankConfig.getRaceById(data.entryId);
		NumberFormatter nf = getContext().getNumberFormatter();

		// rank image and text
		WidgetUtils.setImageChild(root, IMAGE_RANK, rankIconFor(data.rank, race != null ? race.raceType : null), null, true);
		// Ranks 1 to 3 are shown by their icons. The number text is written only above 3 and cleared otherwise.
		if (data.rank > 3)
			WidgetUtils.setChildText(root, LABEL_RANK, nf.format(previewMode ? 999999L : data.rank));
		else
			WidgetUtils.setChildText(root, LABEL_RANK, "");

		// background color
		if (hidesScoreArea())
			WidgetUtils.setChildFlag(root, IMAGE_BACKGROUND, data.isSelf);
		// backgroundFor picks a race-coloured background only when bit 0x1000 is set in the bind
		// flags and the race is known. Otherwise it uses the transparent blue box.
		WidgetUtils.setImageChild(root, IMAGE_BACKGROUND, backgroundFor(data, flags), null, true);
		
		// Compact view skips separator, player name, score and gem icon
		if (!isCompactView())
		{
			// separator visibility (depends on upcoming elements)
			boolean separatorVisible = !(data.bestStreak <= 0 && data.streak <= 0 && data.level <= 0 && data.country == null && !previewMode) && !(data.nickname == null && !data.isSelf);
			// Hidden in two cases. The first is outside preview when the entry has nothing for the
			// reward columns: bestStreak, streak and level all at most 0 and no country. The
			// second is when the entry has no nickname and is not the own entry. For example, all
			// three values 0 with country null and previewMode false hides it even for the own
			// entry.
			WidgetUtils.setChildFlag(root, SEPARATOR, separatorVisible);
			
			// player name
			if (!hidesPlayerName())
			{
				// Bit 0x1000 of the bind flags, which also enables the race background, shows the
				// name in upper case. displayNickname is shown here, while nickname only feeds the
				// separator check.
				String playerName = (flags & 0x1000) > 0 ? data.displayNickname.toUpperCase() : data.displayNickname;
				WidgetUtils.setChildText(root, LABEL_PLAYER, playerName);
				
				// score
				WidgetUtils.setChildText(root, LABEL_SCORE, nf.format(previewMode ? 9999999L : data.points));
			}
			
			// icons
			WidgetUtils.setImageChild(root, ICON_GEM, diamondIconFor(data), null, true);
		}
		
		// Some views do not contain the reward rows
		if (!hidesRewards())
		{
			if (data.bestStreak > 0 || previewMode)
			{
				// highest streak
				long bestStreak = data.bestStreak;
				// The shown best streak is scaled by the logged-in session's reward factor when
				// both exist, so 40 with a factor of 3 shows 120. The compound assignment casts
				// the product back to long. Without a login component or a factor, the raw value
				// is shown.
				LoginComponent lc = ((LoginComponent) getContext().getScreenProvider().get(LoginComponent.COMPONENT_KEY));
				UserProfile session = lc != null ? lc.getUserSession() : null;
				if ((session != null) && (session.getRewardFactor() != null)) {
					bestStreak *= session.getRewardFactor();
				}
				// In preview the scaled value is still computed but replaced by the placeholder.
				WidgetUtils.setChildText(root, LABEL_TWISTS, nf.format(previewMode ? 999999999999L : bestStreak));
				WidgetUtils.setChildFlag(root, LABEL_TWISTS, true);
				WidgetUtils.setChildFlag(root, ICON_TWISTS, true);
			}
			else
			{
				WidgetUtils.setChildFlag(root, LABEL_TWISTS, false);
				WidgetUtils.setChildFlag(root, ICON_TWISTS, false);
			}

			if (data.streak > 0 || previewMode)
			{
				// vip
				WidgetUtils.setChildText(root, LABEL_VIP_POINTS, nf.format(previewMode ? 9999L : data.streak));
				WidgetUtils.setChildFlag(root, ICON_VIP, true);
				WidgetUtils.setChildFlag(root, LABEL_VIP_POINTS, true);
			}
			else
			{
				WidgetUtils.setChildFlag(root, ICON_VIP, false);
				WidgetUtils.setChildFlag(root, LABEL_VIP_POINTS, false);
			}
			
			if (data.level > 0 || previewMode)
			{
				// free spins
				WidgetUtils.setChildText(root, LABEL_FREE_SPINS, nf.format(previewMode ? 999L : data.level));
				WidgetUtils.setChildFlag(root, ICON_FREE_SPINS, true);
				WidgetUtils.setChildFlag(root, LABEL_FREE_SPINS, true);
			}
			else
			{
				WidgetUtils.setChildFlag(root, ICON_FREE_SPINS, false);
				WidgetUtils.setChildFlag(root, LABEL_FREE_SPINS, false);
			}
			
			// The booster column needs both a type key and a positive updatedAt. Preview forces
			// the column on and formats a duration of 99 * 60 = 5940 instead.
			if ((data.avatarUrl != null && data.updatedAt > 0) || previewMode)
			{
				// type & time
				final String durationText = BoosterRewards.formatBoosterDuration(getContext().getTimeline(), previewMode ? 99 * 60 : data.updatedAt);
				WidgetUtils.setChildText(root, LABEL_BOOSTER, durationText);
				WidgetUtils.setChildFlag(root, ICON_BOOSTER, true);
				WidgetUtils.setChildFlag(root, LABEL_BOOSTER, true);
				
				// In preview without a type key, the icon keeps whatever image it already had,
				// such as the one set in createView or by an earlier bind.
				if (data.avatarUrl != null)
				{
					// Any key other than the TimeBonus key, including unknown ones, gets the XP
					// booster icon.
					boolean isTimeBooster = data.avatarUrl.equals(Race.BoosterType.TimeBonus.getKey());
					String boosterIcon = isTimeBooster ? "timebooster_icon" : "xpbooster_icon";
					WidgetUtils.setImageChild(root, ICON_BOOSTER, boosterIcon, null, true);
				}
			}
			else
			{
				WidgetUtils.setChildFlag(root, ICON_BOOSTER, false);
				WidgetUtils.setChildFlag(root, LABEL_BOOSTER, false);
			}
		}
	}

	protected boolean hidesRewards()
	{
		return (layoutFlags() & 4) > 0;
	}
	
	protected boolean hidesPlayerName()
	{
		return (layoutFlags() & 2) > 0;
	}
	
	protected boolean isCompactView()
	{
		return (layoutFlags() & 8) > 0;
	}

	/**
	 * True for compact or reward-less layouts, e.g. 8 or 4, and for these bindView ties
	 * IMAGE_BACKGROUND's flag to isSelf before setting its image. A value of 2 alone gives false.
	 */
	protected boolean hidesScoreArea()
	{
		return isCompactView() || hidesRewards();
	}	

	/**
	 * Ranks 1 to 3 get their own icons whatever the race. Every other rank, including 0 or
	 * negative, goes to the type switch. There the four listed types share the outlined box, and a
	 * null or other type gets the generic icon.
	 */
	protected String rankIconFor(int rank, Race.RaceType type)
	{	
		switch (rank)
		{
			// The top three icons
			case 1:  return "race_rank_icon_1";
			case 2:  return "race_rank_icon_2";
			case 3:  return "race_rank_icon_3";
			
			// The not-so-special icons
			default: if (type == null) return "race_rank_icon_generic";
				 	 switch (type)
					 {
			            case Daily:	 
			            	return "white_round_box_with_outline";
			            case Weekly: 
			            	return "white_round_box_with_outline";
			            case Special:  	
			            	return "white_round_box_with_outline";
			            case Flash:  	
			            	return "white_round_box_with_outline";
			            default:  		
			            	return "race_rank_icon_generic";
					 }
		}
	}

	/**
	 * Looks the race up again rather than receiving it from bindView. Without bit 0x1000, or with
	 * an unknown race or type, the result is the transparent blue box.
	 */
	protected String backgroundFor(Race.RankEntry data, int flags)
	{
        if ((flags & 0x1000) > 0)
        {
        	Race race = rankConfig.getRaceById(data.entryId);
        	if (race != null)
				switch (race.raceType)
				{
					case Daily: 	return "rank_player_position_daily_bg";
					case Weekly: 	return "rank_player_position_weekly_bg";
					case Special: 	return "rank_player_position_special_bg";
					case Flash: 	return "rank_player_position_flash_bg";
					
					default: break;
				}
        }
        
        return "text_background_box_transparent_blue";
	}

	/**
	 * Falls back to the flash diamond both for an unknown race and for a race type outside the
	 * four listed.
	 */
	protected String diamondIconFor(Race.RankEntry data)
	{
		Race race = rankConfig.getRaceById(data.entryId);
		if (race != null)
		{
			switch (race.raceType)
			{
				case Daily: 	return "diamond_daily";
				case Weekly: 	return "diamond_weekly";
				case Special: 	return "diamond_special";
				case Flash: 	return "diamond_flash";
				
				default: break;
			}
		}
		
		return "diamond_flash";
	}

	/**
	 * Chooses between the two inset sizes of a highlighted badge in createRankBadge. The base
	 * returns false, and RankBadgeItem and ScoreRankItem return true.
	 */
	protected boolean isHighlighted()
	{
		return false;
	}

	/**
	 * Tiles the separator image across size.width at 40% of the row unit, with the last tile
	 * clipped. With row unit 50 and a 100×10 image, the height is 20 and each tile is floor(20)×10
	 * = 200 wide. For a width of 700 the count is ceil(3.5) = 4 tiles, at x 0, 200, 400 and 600.
	 */
	protected Widget createSeparators(DSize size)
	{
		WidgetFactory wf = getWidgetFactory();
		DSize separator_size = wf.getImageSize("race_ranks_separator");
		double aspect_ratio = separator_size.width / separator_size.height;
		
		double separator_height = CellStyles.getRowUnit() * 0.4;
		double separator_width = Math.floor(separator_height) * aspect_ratio; 

		ContainerWidget rx = wf.createContainer(size.width, separator_height);
		rx.clipChildren();
		int count = (int) Math.ceil(size.width / separator_width);
		for (int i = 0; i < count; ++i) 
		{
			IImageViewWidget image = wf.createImage("race_ranks_separator");
			image.setSize(separator_width, separator_height);
			rx.addChild(image);
			image.setX(i * separator_width);
			image.setContentMode(2);
		}
		return rx;
	}

	/**
	 * Puts the tiled strip at y 0 and pushes the bar down by the offset. With lineAtTop the offset
	 * is twice the strip height, leaving an empty band between strip and bar. For a strip of 20,
	 * the bar sits at y 40 in a container 40 taller than the bar.
	 */
	protected Widget wrapWithSeparators(ContainerWidget bar, DSize size, boolean lineAtTop)
	{
		Widget separators = createSeparators(size);
		double offset = lineAtTop ? separators.getHeight() * 2 : separators.getHeight();
		ContainerWidget rx = getWidgetFactory().createContainer(bar.getWidth(), bar.getHeight() + offset);
		
		rx.addChild(separators);
		rx.addChild(bar);
		bar.offsetY(offset);
		
		return rx;
	}
	
	/**
	 * Same stacking as wrapWithSeparators, but with a single panel of height 1 across the bar's
	 * width instead of tiled images. The container is therefore exactly 1 taller than the bar.
	 */
	protected Widget wrapWithSeparatorsEnd(ContainerWidget bar)
	{
		Widget separator = getWidgetFactory().createPanel(0, 0);
		separator.setBackgroundColor(0x40FFFFFF);
		separator.setSize(bar.getWidth(), 1.0);
		double offset = separator.getHeight();
		ContainerWidget rx = getWidgetFactory().createContainer(bar.getWidth(), bar.getHeight() + offset);
		rx.addChild(separator);
		rx.addChild(bar);
		bar.offsetY(offset);
		
		return rx;
	}
}
