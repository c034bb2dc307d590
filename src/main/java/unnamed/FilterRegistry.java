/*
 * Defines the lobby game filters and decides when each filter is shown or enabled. A static map
 * holds one FilterEntry for each FilterType except Default, in declaration order. labelKey is the
 * single table that turns a type and LabelKind into a localisation key, an image base name or a
 * game tag name. FilterEntry reads the image name when it is built, and gameTagFor reads the tag
 * name. applyStates and findEntry work on the shared entries by their generated ids, while
 * isVisible and isEnabled query screen components and the game list each time they are called.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FilterRegistry {

    enum LabelKind {
        image,
        text,
        gameTag;
    }

    public enum FilterType {
        Default,
        FreeSpins,
        Challenges,
        Favourites,
        Recent,
        Featured,
        Slots,
        Match3,
        HighRoller,
        Jackpot,
        Casino,
        SkillGames,
        Bingo,
        Recommended;

        /**
         * Compares case-insensitively against the constant names, so "freespins" gives FreeSpins.
         * Null or unknown text falls back to Default instead of throwing.
         */
        public static FilterType parse(String value){
            if(value != null){
                for (FilterType type : values()){
                    if(type.toString().equalsIgnoreCase(value))
                        return type;
                }
            }
            return Default;
        }
    }

    /**
     * Built once when the class loads and shared by every caller. LinkedHashMap keeps enum order
     * when iterating, so FreeSpins comes first and Recommended last. Default is skipped, so no
     * entry exists for it.
     */
    public final static Map<FilterType,FilterEntry> entries = new LinkedHashMap<FilterType, FilterEntry>(){

        {
            for (FilterType filterType : FilterType.values()){
                if(!filterType.equals(FilterType.Default))
                    put(filterType, new FilterEntry(filterType));
            }
        }
    };

    /**
     * Holds the image names, id and selected flag of one filter. The constructor is private, so
     * entries are created only by the map initializer above.
     */
    public static class FilterEntry{
        private final String imageBaseName;
        private final int id;

        /**
         * Starts false until applyStates or setSelected writes it.
         */
        private boolean selected;

        private FilterEntry(FilterType type) {
            // Comes from the image case of labelKey. For example, Recent gives
            // "filter_lastplayed", so getSelectedImageName returns "filter_lastplayed_selected".
            this.imageBaseName = labelKey(type, LabelKind.image);
            // Each entry takes the next IdGenerator id in map-building order, and applyStates and
            // findEntry key on these ids. The -1 branch is never taken here, because the map never
            // builds a Default entry.
            this.id = type.equals(FilterType.Default) ? -1 : IdGenerator.nextId();
        }

        public int getId() {
            return id;
        }

        public String getSelectedImageName(){
            return imageBaseName + "_selected";
        }

        public String getDefaultImageName(){
            return imageBaseName + "_default";
        }

        public void setSelected(boolean selected){
            this.selected = selected;
        }

        public boolean isSelected(){
            return selected;
        }
    }

    /**
     * Replaces the selected flag of every entry with flagSource.getFlag(id), so after the call the
     * source alone defines the selection.
     */
    public static void applyStates(FlagSource flagSource) {
        for (FilterEntry entry : entries.values()) {
            final int id = entry.getId();
            entry.setSelected(flagSource.getFlag(id));
        }
    }

    /**
     * Scans the entries in order and returns null when no entry has the id.
     */
    public static FilterEntry findEntry(int id) {
        for (final FilterEntry entry : entries.values()) {
            if (entry.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The text kind gives a localisation key and the image kind gives an image base name. The
     * gameTag kind reaches the default branches, which return a GameInfo tag name for Slots,
     * Match3, HighRoller, Casino, SkillGames, Bingo and Challenges, and null for the other types.
     * Default returns "" for text and null otherwise, and a null type returns null.
     */
    private static String labelKey(FilterType type, LabelKind labelKind) {
        if(type == null)
            return null;

        switch (type){
            case Default:
                switch (labelKind) {
                    case text: return "";
                    default: return null;
                }

            case Favourites:
                switch (labelKind) {
                    case text: return "loc_filter_favs";
                    case image: return "filter_favs";
                    default: return null;
                }

            case Recent:
                switch (labelKind) {
                    case text: return "loc_filter_last";
                    case image: return "filter_lastplayed";
                    default: return null;
                }

            case Featured:
                switch (labelKind) {
                    case text: return "loc_filter_featured";
                    case image: return "filter_featured";
                    default: return null;
                }

            case SkillGames:
                switch (labelKind) {
                    case text: return "loc_filter_skill";
                    case image: return "filter_skill";
                    default: return GameInfo.GameTag.SkillGames.getTagName();
                }

            case Bingo:
                switch (labelKind) {
                    case text: return "loc_filter_bingo";
                    case image: return "filter_bingo";
                    default: return GameInfo.GameTag.Bingo.getTagName();
                }
            case Casino:
                switch (labelKind) {
                    case text: return "loc_filter_casino";
                    case image: return "filter_casino";
                    default: return GameInfo.GameTag.Casino.getTagName();
                }

            case Jackpot:
                switch (labelKind) {
                    case text: return "loc_filter_jackpot";
                    case image: return "filter_jackpot";
                    default: return null;
                }

            case HighRoller:
                switch (labelKind) {
                    case text: return "loc_filter_highroller";
                    case image: return "filter_highroller";
                    default: return GameInfo.GameTag.HighRoller.getTagName();
                }

            case Match3:
                switch (labelKind) {
                    case text: return "loc_filter_match3";
                    case image: return "filter_match3";
                    default: return GameInfo.GameTag.Match3.getTagName();
                }

            case Slots:
                switch (labelKind) {
                    case text: return "loc_filter_slots";
                    case image: return "filter_slots";
                    default: return GameInfo.GameTag.Slots.getTagName();
                }

            case FreeSpins:
                switch (labelKind) {
                    case text: return "loc_filter_freespins";
                    case image: return "filter_freespins";
                    default: return null;
                }

            case Challenges:
                switch (labelKind) {
                    case text: return "loc_filter_challenge";
                    case image: return "filter_challenge";
                    default: return GameInfo.GameTag.Challenges.getTagName();
                }

            case Recommended:
                switch (labelKind) {
                    case text: return "loc_filter_recommended";
                    case image: return "filter_recom";
                    default: return null;
                }

        }

        // cannot reach
        return null;
    }

    /**
     * Only FreeSpins can be disabled. It is enabled when the lobby's free-spins model lists at
     * least one game id, and a null or empty list disables it. Every other type is enabled. For
     * FreeSpins the LobbyNavigator component must be present, because it is dereferenced without a
     * check.
     */
    public static boolean isEnabled(FilterType filterType, GameContext context) {
        boolean enable = true;
        switch (filterType){
            case FreeSpins:{
                LobbyNavigator lobby = (LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
                List<Integer> ids = lobby.isMuted().getFreespinsModel().getFreeSpinGameIds();
                return ids != null && !ids.isEmpty();
            }
        }
        return enable;
    }

    /**
     * Types without a case, such as Slots, Casino or Favourites, are always visible.
     */
    public static boolean isVisible(final FilterType filterType, GameContext context)
    {
        switch (filterType){
            // Recommended is visible only when the game list model returns a non-null, non-empty
            // free-spin game id list.
            case Recommended:{

                GameListComponent gameListComponent = (GameListComponent) context.getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
                List<Integer> ids = gameListComponent.getModels().getListModel().getFreeSpinGameIds();
                return ids != null && !ids.isEmpty();
            }

            case Recent:{
                AppConfig settings = context.getUserSettings();
                // Settings of null give false, settings with rooms supported give false, and
                // settings with rooms unsupported give true.
                return !(settings == null || settings.isRoomsSupported());
            }

            case Featured:{
                // The time is captured once, so every game is checked against the same instant.
                // Featured is visible when findRange returns non-null for at least one game.
                final long now = System.currentTimeMillis();
                return GameListUseCases.anyGameMatches(context, new Function<Boolean, GameInfo>() {
                    @Override
                    public Boolean apply(GameInfo gameInfo) {
                        return gameInfo.findRange(now) != null;
                    }
                });
            }

            // These three types share one check: whether any game carries the tag that labelKey
            // maps the filter to. For example, Match3 maps to the name of GameTag.Match3, which
            // fromName turns back into the tag.
            case Challenges:
            case Match3:
            case HighRoller:
                return GameListUseCases.anyGameMatches(context, new Function<Boolean, GameInfo>() {
                    @Override
                    public Boolean apply(GameInfo gameInfo) {
                        return gameInfo.hasTag(gameTagFor(filterType));
                    }
                });

            default:
                return true;
        }
    }

    /**
     * Round-trips through the tag name. For a type whose gameTag case returns null, fromName
     * receives null.
     */
    private static GameInfo.GameTag gameTagFor(FilterType filterType) {
        return GameInfo.GameTag.fromName(labelKey(filterType, LabelKind.gameTag));
    }
}
