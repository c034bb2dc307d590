/*
 * Holds one game's lobby data: identity, names, tags, bet limits, jackpot ranges, icon settings
 * and a weight table used to pick a value from a score. Tags are stored as strings and checked
 * through the GameTag enum, so feature checks such as fixed lines or big-win animation come down
 * to hasTag. setWeights turns id and percentage pairs into Weight buckets, which pickValue walks
 * as a running total. Equality and hashing use only defaultValue, so two instances with the same
 * defaultValue are equal whatever their other fields hold.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class GameInfo implements LobbyListItem {
    /**
     * Acts as the identity for equals and hashCode, and as pickValue's fallback result.
     */
    private int defaultValue;
    private String name;
    private String displayName;
    private DownloadState downloadState;
    /**
     * Starts empty, so hasTag is false for every tag until setTags is called.
     */
    private List<String> tags = new ArrayList();
    private boolean enabled = true;
    private List<Range> ranges;
    private List<Weight> weights;
    private int pickCount;
    private boolean featured;
    private boolean mobile;
    private String id;
    private String icon;
    private AppCheats.IconViewMode iconSize;
    private Hashtable extras = null;

    private final String slug;
    private final String url;

    private String category;
    private boolean visible;
    private boolean locked;
    private boolean active;
    private double minBet;
    private double maxBet;
    private double multiplier;

    /**
     * Builds an otherwise blank game with an empty id, name and display name. Extras, icon, url
     * and slug are null, and the game is not featured, mobile and enabled.
     */
    public GameInfo(int defaultValue) {
        this("", defaultValue, "", "", null, null, null, null, false, true, true);
    }

    public GameInfo(String id, int defaultValue, String name, String displayName, Hashtable extras, String icon, String url, String slug, boolean isFeatured, boolean isMobile, boolean enabled) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.name = name;
        // A null or empty display name falls back to name, so getIconPath then uses the internal
        // name.
        this.displayName = (displayName == null || displayName.isEmpty()) ? this.name : displayName;
        this.extras = extras;
        this.icon = icon;
        this.featured = isFeatured;
        this.mobile = isMobile;
        this.enabled = enabled;
        // Stays null until setRanges is called, and findRange returns null meanwhile.
        this.ranges = null;
        this.url = url;
        this.slug = slug;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isFeatured() {
        return this.featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isMobile() {
        return this.mobile;
    }

    public double getMinBet() {
        return minBet;
    }

    public void setMinBet(double minBet) {
        this.minBet = minBet;
    }

    public double getMaxBet() {
        return maxBet;
    }

    public void setMaxBet(double maxBet) {
        this.maxBet = maxBet;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getName() {
        return this.name;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDefaultValue() {
        return this.defaultValue;
    }

    // Picks a weighted value using the last two digits of the score; falls back to the default value.
    public int pickValue(String scoreString) {
        int score = 0;

        // A null or non-numeric score leaves score at 0, which draws bucket position 0.
        try {
            score = Integer.valueOf(scoreString).intValue();
        } catch (NumberFormatException e) {
        }

        // Java's % keeps the sign, so 12345 gives 45 while -12345 gives -45.
        int drawnNumber = score % 100;
        if (this.weights == null) {
            return this.defaultValue;
        }

        // Buckets are cumulative. With weights (7:30, 9:50, 4:20) and a drawn number of 45, the
        // total reaches 30 (not above 45) and then 80 (above 45), so the result is 9. Null entries
        // are skipped. If the weights sum to no more than the drawn number, the default value is
        // returned.
        int runningTotal = 0;

        Iterator iterator = this.weights.iterator();
        while (iterator.hasNext()) {
            Weight w = (Weight) iterator.next();

            if (w != null) {
                runningTotal += w.weight;

                if (runningTotal > drawnNumber) {
                    return w.value;
                }
            }
        }

        return this.defaultValue;
    }

    public String getIcon() {
        return this.icon;
    }

    public Hashtable getExtras() {
        return this.extras;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public DownloadState getDownloadState() {
        return this.downloadState;
    }

    public void setTags(String[] t) {
        // Replaces every existing tag. The array must be non-null.
        this.tags.clear();
        this.tags.addAll(Arrays.asList(t));
    }

    public boolean hasTag(GameTag gameTag) {
        // Matches the exact tag string, case-sensitively, unlike GameTag.fromName. A null tag
        // gives false.
        return (gameTag == null || this.tags == null || !this.tags.contains(gameTag.getTagName())) ? false : true;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public void setRanges(List<Range> ranges) {
        this.ranges = ranges;
    }

    /**
     * Returns the first range whose inclusive bounds contain the id, so overlaps resolve to the
     * earlier one. For example, ranges 1 to 10 and 5 to 20 with id 7 give the first range. Gives
     * null when no ranges are set or none match.
     */
    public Range findRange(long notifId) {
        if (this.ranges == null) {
            return null;
        }

        for (Range range : this.ranges) {
            if (range.from <= notifId && range.to >= notifId) {
                return range;
            }
        }

        return null;
    }

    public boolean hasFixedLines() {
        return hasTag(GameTag.FixedLines);
    }

    public boolean hasBigWinAnimation() {
        return hasTag(GameTag.BigWinAnimation);
    }

    /** The game plays its own big-win animation, so the lobby's mega big win setting does not apply. */
    public boolean hasFixedMegaBigWin() {
        return hasBigWinAnimation();
    }

    /** The max bet button is not the user's: fixed-line games get none, high-roller games always have it. */
    public boolean hasFixedMaxBet() {
        return hasFixedLines() || hasTag(GameTag.HighRoller);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A game (or jackpot bet line) whose jackpot ticker runs.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * True for a game in a linked jackpot: the category holds that jackpot's key.
     */
    public boolean isJackpot() {
        return category != null;
    }

    /**
     * Compares only defaultValue, matching hashCode. Name, id and tags play no part.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof GameInfo)) {
            return false;
        }

        return ((GameInfo) obj).getDefaultValue() == getDefaultValue();
    }

    public int hashCode() {
        return getDefaultValue();
    }

    // An explicit non-standard icon size wins over the visibility flag and the BigIcon tag.
    public boolean isBigIcon() {
        // An explicit STANDARD size falls through to the later checks as if no size were set. With
        // no explicit size, a visible game is always big; otherwise the BigIcon tag decides.
        if (this.iconSize != null && this.iconSize != AppCheats.IconViewMode.STANDARD) {
            return this.iconSize == AppCheats.IconViewMode.BIG;
        } else if (isVisible()) {
            return true;
        } else {
            return hasTag(GameTag.BigIcon);
        }
    }

    public void setIconSize(AppCheats.IconViewMode iconSize) {
        this.iconSize = iconSize;
    }

    public String getIconPath(boolean useExtension) {
        StringBuilder iconPath = new StringBuilder();
        iconPath.append("game_icons/");
        iconPath.append(getDisplayName());
        iconPath.append("@");
        iconPath.append(isBigIcon() ? "hero" : "small");
        iconPath.append(useExtension ? "@thumbnail" : "");
        return iconPath.toString();
    }

    public void setPickCount(int pickCount) {
        this.pickCount = pickCount;
    }

    public void resetPickCount() {
        pickCount = 0;
    }

    public int getPickCount() {
        return this.pickCount;
    }

    public String getUrl() {
        return this.url;
    }

    public String getSlug() {
        return this.slug;
    }

    public void setWeights(Collection<GameEntry.IntPair> value) {
        // Each pair becomes one Weight bucket for pickValue.
        this.weights = CollectionUtils.map(value, new Function<Weight, GameEntry.IntPair>() {
            @Override
            public Weight apply(GameEntry.IntPair intPair) {
                // A null pair becomes a null Weight, which pickValue skips.
                if (intPair == null) {
                    return null;
                }
                // nrgsId becomes the picked value and distributionPercentage becomes the bucket width.
                return new Weight(intPair.nrgsId, intPair.distributionPercentage);
            }
        });
    }

    /**
     * Tag names are the strings kept in tags. Their case differs between constants, so hasTag
     * needs the exact spelling stored here.
     */
    public enum GameTag {
        FixedLines("FixedLines"),
        BigWinAnimation("hasbigwinanime"),
        Slots("slots"),
        Casino("casino"),
        Poker("poker"),
        New("new"),
        Top("top-vertical"),
        Bingo("bingo"),
        SkillGames("skillgames"),
        BigIcon("BigIcon"),
        HighRoller("highroller"),
        TableGames("tablegames"),
        Challenges("challenges"),
        Match3("match3"),

        OrientationMixed("OrientationMixed"),
        OrientationLandscape("OrientationLandscape"),
        OrientationPortrait("OrientationPortrait"),

        InTest("InTest");

        private final String tagName;

        private GameTag(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return this.tagName;
        }

        /**
         * Looks up a tag by name ignoring case. A null or unknown name gives null.
         */
        public static GameTag fromName(String name) {
            if (name != null) {
                GameTag[] gameTagArr = values();
                for (GameTag gameTag : gameTagArr) {
                    if (name.equalsIgnoreCase(gameTag.getTagName())) {
                        return gameTag;
                    }
                }
            }
            return null;
        }

        /**
         * Maps only the filter types that have a tag of their own; any other type gives null. A
         * null filterType throws, as any switch on an enum does.
         */
        public static GameTag fromFilterType(FilterRegistry.FilterType filterType) {
            switch (filterType) {
                case Slots:
                    return Slots;
                case Casino:
                    return Casino;
                case Challenges:
                    return Challenges;
                case Match3:
                    return Match3;
                case HighRoller:
                    return HighRoller;
                case SkillGames:
                    return SkillGames;
                case Bingo:
                    return Bingo;

                default:
                    return null;
            }
        }
    }

    /**
     * Both bounds are inclusive, as findRange tests them.
     */
    public static class Range {
        public long from;
        public int level;
        public long to;
        public int bonus;

        public Range(long from, long to, int level, int bonus) {
            this.from = from;
            this.to = to;
            this.level = level;
            this.bonus = bonus;
        }
    }

    public enum DownloadState {
        READY,
        NEEDS_DOWNLOAD,
        NEEDS_UPDATE,
        DOWNLOADING,
        WAITING_FOR_DOWNLOAD
    }

    /**
     * value is what pickValue returns, and weight is the width of its bucket in the draw from the
     * score's last two digits.
     */
    static class Weight {
        public int value;
        public int weight;

        public Weight(int value, int weight) {
            this.value = value;
            this.weight = weight;
        }
    }
}
