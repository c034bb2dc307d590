/*
 * Maps VIP tiers to drawable names, labels and color pairs, formats the expiry date, and draws
 * badge and progress widgets. It also derives point totals for the backend use cases:
 * recalculateVipTotals runs after VIP levels are fetched to make their points cumulative, and
 * applyVipRewards and sumPointsBetween read the level info built from them. Most helpers fall back
 * to a no-VIP or missing value for a null tier.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VipBadges {

	public static String getBadgeName(RankTier tier) {
		return getBadgeName(tier, true);
	}

	/**
	 * colored=false inserts "blank_", so GOLD gives "vip_badge_blank_gold"; null, NONE and
	 * unlisted tiers share the no_vip name.
	 */
	public static String getBadgeName(RankTier tier, boolean colored) {
		if (tier == null)
			return "vip_badge_" + (colored? "" : "blank_") + "no_vip";

		switch (tier) {
			case BRONZE: return "vip_badge_" + (colored? "" : "blank_") + "bronze";
			case SILVER: return "vip_badge_" + (colored? "" : "blank_") + "silver";
			case GOLD: return "vip_badge_" + (colored? "" : "blank_") + "gold";
			case PLATINUM: return "vip_badge_" + (colored? "" : "blank_") + "platinum";
			case RUBY: return "vip_badge_" + (colored? "" : "blank_") + "ruby";
			case DIAMOND: return "vip_badge_" + (colored? "" : "blank_") + "diamond";
			case BLACK: return "vip_badge_" + (colored? "" : "blank_") + "black";
			case NONE: return "vip_badge_" + (colored? "" : "blank_") + "no_vip";
			default: return "vip_badge_" + (colored? "" : "blank_") + "no_vip";
		}
	}

	/**
	 * Returns null for null, NONE and unlisted tiers, so callers must handle a missing small
	 * badge.
	 */
	public static String getSmallBadgeName(RankTier tier) {
		if (tier == null)
			return null;

		switch (tier) {
			case BRONZE: return "vip_small_bronze";
			case SILVER: return "vip_small_silver";
			case GOLD: return "vip_small_gold";
			case PLATINUM: return "vip_small_platinum";
			case RUBY: return "vip_small_ruby";
			case DIAMOND: return "vip_small_diamond";
			case BLACK: return "vip_small_black";
			case NONE: return null;
			default: return null;
		}
	}

	/**
	 * A null tier and NONE get different bars, and an unlisted tier gets null.
	 */
	public static String getBarName(RankTier tier) {
		if (tier == null)
			return "vipnotavailable_bar";
		switch (tier) {
			case BRONZE: return "bronze_bar";
			case SILVER: return "silver_bar";
			case GOLD: return "gold_bar";
			case PLATINUM: return "platinum_bar";
			case RUBY: return "ruby_bar";
			case DIAMOND: return "diamond_bar";
			case BLACK: return "black_bar";
			case NONE: return "novip_bar";
			default: return null;
		}
	}

	/**
	 * A null tier gives "Missing", unlike NONE; listed tiers use the enum's own toString.
	 */
	public static String getVipLabel(RankTier tier) {
		if (tier == null)
			return "Missing";

		if (tier == RankTier.NONE)
			return "NO VIP";

		return tier.toString();
	}

	/**
	 * Returns a pair whose entries drawVipBadge passes in order to the progress arc; an unlisted
	 * tier gets two zero values.
	 */
	public static int[] getVipColors(RankTier tier) {
		if (tier == null)
			return new int[] {0xffffffff, 0xffffffff}; // white

		switch (tier) {
			case BRONZE: return new int[] {0xffad3d18, 0xfffdd29f};
			case SILVER: return new int[] {0xff5c6b6e, 0xffcffcfe};
			case GOLD: return new int[] {0xffe17c05, 0xfffdde4b};
			case PLATINUM: return new int[] {0xff3567b5, 0xffdbfdff};
			case RUBY: return new int[] {0xff750012, 0xfff9555e};
			case DIAMOND: return new int[] {0xff6d40c0, 0xffeff5ff};
			case BLACK: return new int[] {0xfffdd29f, 0xffef9aff};
			case NONE: return new int[] {0xff6da5ff, 0xffeff5ff};
			default: return new int[] {0x0, 0x0};
		}
	}

	/**
	 * Parses the status's title string as the expiry timestamp. If the day is not the month's
	 * last, it steps back that many days to the last day of the previous month: day 15 of a 30-day
	 * month lands on the prior month's end, while day 30 stays. A null status, a missing string or
	 * a failed parse give "".
	 */
	public static String formatVipDate(VipStatus vs) {
		String expireDate = vs != null ? vs.getTitle() : null;
		if (expireDate != null) {
			GregorianCalendar calendar = DateUtils.parseCalendar(expireDate, "yyyy-MM-dd'T'HH:mm:ss");
			if (calendar != null) {
				int d = calendar.get(Calendar.DAY_OF_MONTH);
				int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (d != max) {
					calendar.add(Calendar.DAY_OF_MONTH, -d);
				}
				return DateUtils.formatDate(calendar.getTime(), DateFormatting.DateStyle.MEDIUM);
			}
		}
		return "";
	}

	/**
	 * Both widgets get 91% of the container's size, and their z-orders come from the caller; the
	 * badge always uses the uncolored name. A null status draws the no-VIP badge with white arc
	 * colors.
	 */
	public static void drawVipBadge(WidgetFactory wf, ContainerWidget container, VipStatus vs, int badgeZOrder, int progressZOrder) {
        IImageViewWidget image = wf.createImageWidget(getBadgeName(vs != null ? vs.getRank() : null, false));
        container.addChild(image);
        image.setSize(container.getWidth() * 0.91, container.getHeight() * 0.91);
        image.setZOrder(badgeZOrder);
        image.attach();
        image.layout();

        int[] colors = getVipColors(vs != null ? vs.getRank() : null);
        ProgressWidget progress = wf.createAnimWidget();
        container.addChild(progress);
        progress.setSize(container.getWidth() * 0.91, container.getHeight() * 0.91);
        progress.setArcSize(180, 180);
        progress.setThickness(0.2);
        progress.setColors(colors[0], colors[1]);
        progress.setZOrder(progressZOrder);
        progress.setAnimated(false);
        progress.attach();
        progress.layout();
	}

	/**
	 * Example: level 500, bonus 200 and 300 to next give the range 300 to 800 and a step of 5.
	 * Integer division makes the step 0 for any range under 100; a null status sends no update.
	 */
	public static void setVipProgressBar(ViewEventListener listener, int index, VipStatus vipStatus) {
		if (vipStatus != null) {
			int min = vipStatus.getLevel() - vipStatus.getBonusAmount();
			int max = vipStatus.getLevel() + vipStatus.getPointsToNext();
			listener.onRectChanged(index, min, max, (max - min) / 100);
			listener.onSizeChanged(index, vipStatus.getLevel());
		}
	}

	/** custom setup of vip levels info */
	static void recalculateVipTotals(Map<RankTier, VipLevel> levels) {
		// calculate total points to first level
		Set<Map.Entry<RankTier, VipLevel>> entrySet = levels.entrySet();
		// Original points are captured first because setPoints changes the same level objects that
		// the loop reads. Each tier's total adds the original points of every tier that isBelow
		// reports as below it. If isBelow orders BRONZE 100, SILVER 200, GOLD 300 as listed, they
		// become 100, 300 and 600.
		Map<RankTier, Integer> original = new HashMap<RankTier, Integer>();
		for (Map.Entry<RankTier, VipLevel> entry : entrySet)
			original.put(entry.getKey(), entry.getValue().getPoints());
		for (Map.Entry<RankTier, VipLevel> entry1 : entrySet) {
			int total = original.get(entry1.getKey());
			for (Map.Entry<RankTier, VipLevel> entry2 : entrySet) {
				if (entry2.getKey().isBelow(entry1.getKey()))
					 total += original.get(entry2.getKey());
			}
			entry1.getValue().setPoints(total);
		}
	}

	/**
	 * Returns early when the level info, the chosen packs or the user's status are missing. Each
	 * pack's reward is the tier reached at its bonus plus the user's points, so a level of 400 and
	 * a bonus of 150 look up 550. The timed list is written back with only its
	 * TimedCoinpackShopItem entries.
	 */
	public static void applyVipRewards(VipLevelInfoModel vipLevelInfo, CoinShopModel coinShopModel, UserProfile user, boolean timed) {
		CoinPack[] modelCoinpacks = timed ? coinShopModel.getTimedCoinpacks() : coinShopModel.getCoinpacks();
		VipStatus vipStatus = user.getVipStatus();
		if (vipLevelInfo == null || vipLevelInfo.getLevels() == null || vipLevelInfo.getLevels().isEmpty()
				|| modelCoinpacks == null || vipStatus == null)
			return;

		int userVipLevel = vipStatus.getLevel();
		for (CoinPack coinPack : modelCoinpacks)
			coinPack.setReward(vipLevelInfo.getVipTier(coinPack.getBonus() + userVipLevel));
		if (timed) {
			coinShopModel.setTimedCoinpacks((TimedCoinpackShopItem[]) ListUtils.filterInstances(modelCoinpacks, new ArrayList(), TimedCoinpackShopItem.class).toArray(new TimedCoinpackShopItem[0]));
		} else {
			coinShopModel.setCoinpacks(modelCoinpacks);
		}
    }

	/**
	 * Sums the stored points of the tiers after fromTier up to and including toTier, by enum
	 * index; tiers without level info add 0. If toTier is not above fromTier the loop never runs
	 * and 0 is returned.
	 */
	static int sumPointsBetween(RankTier fromTier, RankTier toTier, VipLevelInfoModel vipLevelInfo) {
		int points = 0;
		if (fromTier == null || toTier == null)
			return points;
		int first = fromTier.next().getIndex();
		int last = toTier.getIndex();
		for (int index = first; index <= last; index++) {
			VipLevel vipLevel = vipLevelInfo.getLevelInfo(RankTier.values()[index]);
			if (vipLevel != null)
				points += vipLevel.getPoints();
		}
		return points;
	}
}
