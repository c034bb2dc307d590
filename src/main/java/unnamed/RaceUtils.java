/*
 * Race and leaderboard helpers that request and parse leaderboard data, build localization and
 * image keys from race enum names, lay out background and progress-grid widgets, and check a
 * user's level and VIP rank against a race. All methods are static and take their models and
 * widget factories as arguments.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class RaceUtils {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        RaceUtils.enabled = enabled;
    }

    public static void showLeaderboard(final GameClient view, final String username, AppCheats cheats, List<TournamentStatus> filters) {
        // A null filter list falls back to the active, completed and upcoming statuses; a list
        // that is passed in is used unchanged, even if empty.
        final List<TournamentStatus> validFilters = filters == null ? Arrays.asList(TournamentStatus.active, TournamentStatus.completed, TournamentStatus.upcoming) : filters;

        view.load(
            Collections.singletonList(
                ChallengeEndpoint.LeaderBoard
            ),
            username,
            0,
            null,
            validFilters,
            getLeaderboardFilter(cheats, username)
        );
    }

    private static String getLeaderboardFilter(AppCheats cheats, String username) {
        return null;
    }

    /**
     * Maps each leaderboard entry to a Race, with start and end times in epoch millis. Returns
     * null, not an empty list, when the response has no leaderboard entry.
     */
    public static List<Race> parseLeaderboard(Hashtable<ChallengeEndpoint, ResponseStatus> response) {
        // The LeaderBoard entry must be a LeaderBoardsResponse or the cast throws; a start or end
        // time that is missing or cannot be parsed becomes 0 rather than null.
        if (response.containsKey(ChallengeEndpoint.LeaderBoard)) {
            return CollectionUtils.map(((LeaderBoardsResponse) response.get(ChallengeEndpoint.LeaderBoard)).leaderboards, new Function<Race, RaceDetails>() {
                @Override
                public Race apply(RaceDetails source) {
                    Date startDate = DateUtils.parseIsoDateTime(source.startTime);
                    final long startMillis = startDate != null ? startDate.getTime() : 0;

                    Date endDate = DateUtils.parseIsoDateTime(source.endTime);
                    final long endMillis = endDate != null ? endDate.getTime() : 0L;

                    return new Race(source, startMillis, endMillis);
                }
            });
        }
        return null;
    }

    // --------------------------------------------------------------------------------

    public static String getDiamondKey(Race.RaceType type) {
        // Locale.ROOT keeps the lowercasing independent of the device locale; for example, a
        // constant named DAILY yields "diamond_daily".
        return "diamond_" + type.name().toLowerCase(Locale.ROOT);
    }

    public static String getLocalizedRaceType(StringLookup localizer, Race.RaceType raceType) {
        return localizer.lookupInContext("loc_leaderboards_race_type_" + raceType.name().toLowerCase(Locale.ROOT));
    }

    public static String getLocalizedEventType(StringLookup localizer, Race.EventType eventType) {
        return localizer.lookupInContext("loc_leaderboards_event_type_" + eventType.name().toLowerCase(Locale.ROOT));
    }

    private static String getRaceInfoBackgroundName(Race.RaceType raceType) {
        return "race_info_bg_" + raceType.name().toLowerCase(Locale.ROOT);
    }

    private static String getRaceOverlayName(Race.RaceType raceType) {
        return "race_overlay_" + raceType.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Adds two image views: a background at full row width whose height follows the placeholder
     * image's height-to-width ratio, shown at 30% opacity, and an overlay at full width and 60% of
     * the row height, shown at 70% opacity. For example, a 50-unit-high row gets a 30-unit-high
     * overlay.
     */
    public static void layoutRaceBackground(WidgetFactory factory, BaseWidget parent, Race.RaceType raceType) {
        final double rowWidth = parent.getWidth();
        final double rowHeight = parent.getHeight();

        IImageViewWidget backgroundImage = factory.createImageView(
            getRaceInfoBackgroundName(raceType)
        );
        parent.addChild(backgroundImage);
        backgroundImage.setContentMode(2);

        DSize bgImageSize = backgroundImage.getPlaceholderImage();
        backgroundImage.setSize(
            rowWidth,
            rowWidth * (bgImageSize.height / bgImageSize.width)
        );
        backgroundImage.setAlpha(0.3f);

        IImageViewWidget overlayImage = factory.createImageView(
            getRaceOverlayName(raceType)
        );
        parent.addChild(overlayImage);
        overlayImage.setContentMode(2);
        overlayImage.setSize(rowWidth, rowHeight * 0.6d);
        overlayImage.setAlpha(0.7f);
    }

    public static void showRacesNotAvailable(StringLookup localizationProvider) {
        MessageBoxService
            .builder()
            .setTitle(localizationProvider.lookupInContext("loc_races_title").toUpperCase())
            .setMessage(localizationProvider.lookupInContext("loc_races_not_available"))
            .addButton(localizationProvider.lookupInContext("loc_ok"), -1)
            .show();
    }

    public static boolean meetsLevelRequirement(Race raceInfo, UserProfile userProfile) {
        // Returns false for a null race; the user's level must be at least the race's priority
        // value, so equal values pass.
        return raceInfo != null && userProfile.getLevel() >= raceInfo.priority;
    }

    /**
     * A race with no status requirement is open to everyone; otherwise the required tier must not
     * be above the user's rank, and a user without VIP status counts as NONE.
     */
    public static boolean isRaceAvailable(Race raceInfo, UserProfile userProfile) {
        if (raceInfo == null) {
            return false;
        }

        final VipStatus vipStatus = userProfile.getVipStatus();

        RankTier rank = vipStatus != null ? vipStatus.getRank() : RankTier.NONE;
        return raceInfo.status == null || !raceInfo.status.isAbove(rank);
    }

    /**
     * Adds the points the user still needs to reach the next tier to the points of all tiers from
     * that next tier up to the required one. The result is 0 for a null race, a user without VIP
     * status, or a rank that is not below the requirement.
     */
    public static long getRaceProgress(Race raceInfo, UserProfile userProfile, VipLevelInfoModel levels) {
        int points = 0;
        if (raceInfo != null) {
            RankTier minRequiredLevel = raceInfo.status;

            final VipStatus vipStatus = userProfile.getVipStatus();
            RankTier rank = vipStatus != null ? vipStatus.getRank() : null;

            if (rank != null && rank.isBelow(minRequiredLevel)) {
                points += vipStatus.getPointsToNext();
                points += VipBadges.sumPointsBetween(rank.next(), minRequiredLevel, levels);
            }
        }
        return points;
    }

    public static void buildProgressGrid(WidgetFactory factory, ContainerWidget parent, int progress, int squares) {
        // 1. create progress bar
        ButtonStyleWidget progressBar = factory.createProgressBar();
        parent.addChild(progressBar);
        progressBar.setId(progress);
        progressBar.setSize(parent.getWidth(), parent.getHeight());
        progressBar.setPosition(0, 0);
        progressBar.setValueDisplay(ButtonStyleWidget.ValueDisplay.NONE);
        progressBar.setStyle(ButtonStyleWidget.ButtonShape.ROUNDED_BLUE, ButtonStyleWidget.ButtonColor.GREEN);
        progressBar.setEnabled(true);
        progressBar.setShowValue(false);

        // 2.1 create left grid overlay (fixed-size)
        IImageViewWidget overlayLeft = factory.createImageView("progress_grid_left");
        parent.addChild(overlayLeft);
        // The aspect ratio comes from the image view's size before setSize, and the scaled width
        // is rounded up with ceil.
        double leftAspect = (overlayLeft.getWidth() / overlayLeft.getHeight());
        double leftHeight = parent.getHeight();
        overlayLeft.setSize(Math.ceil(leftAspect * leftHeight), leftHeight);
        overlayLeft.setContentMode(2);
        overlayLeft.setPosition(0, (parent.getHeight() * 0.5d), 33);

        // 2.2 create right grid overlay (fixed-size)
        IImageViewWidget overlayRight = factory.createImageView("progress_grid_right");
        parent.addChild(overlayRight);
        double rightAspect = (overlayRight.getWidth() / overlayRight.getHeight());
        double rightHeight = parent.getHeight();
        overlayRight.setSize(Math.ceil(rightAspect * rightHeight), rightHeight);
        overlayRight.setPosition(parent.getWidth(), (parent.getHeight() * 0.5d), 34);

        // 2.3 create center element (flexible width)
        double middleWidth = parent.getWidth() - overlayLeft.getWidth() - overlayRight.getWidth() + 2;
        if (middleWidth > 0) {
            IImageViewWidget overlayMiddle = factory.createImageView("progress_grid_center");
            parent.addChild(overlayMiddle);
            overlayMiddle.setSize(middleWidth, parent.getHeight());
            overlayMiddle.setContentMode(2);
            overlayMiddle.setPosition(parent.getWidth() / 2, parent.getHeight() / 2, 35);
        }

        // 3. Create column elements (fixed-width)
        double areaAvailableForYHelpers = parent.getWidth();
        // Dividers are placed at the inner section boundaries only: a width of 200 and 4 squares
        // gives columns at x = 50, 100 and 150. With 1 square, or 0 squares (which divides by
        // zero), the loop adds no columns.
        double sectionWidth = areaAvailableForYHelpers / (double) squares;

        for (int index = 1; index < squares; index++) {
            // 4.1 represent each column by a vertical downward line
            IImageViewWidget intermediate = factory.createImageView("progress_grid_column");
            parent.addChild(intermediate);

            double lineAspect = (intermediate.getWidth() / intermediate.getHeight());
            double lineHeight = parent.getHeight();
            // Column widths are rounded down with floor, unlike the end caps, which are rounded
            // up.
            intermediate.setSize(Math.floor(lineAspect * lineHeight), lineHeight);
            intermediate.setContentMode(2);

            // 4.2 place column at the end of its section
            double xOffset = index * sectionWidth;
            intermediate.setPosition(xOffset, (parent.getHeight() * 0.5d), 35);
        }
    }
}
