/*
 * Static helpers for the lobby. They read time-windowed config strings, decide after a remote
 * config fetch whether to show a maintenance box or an update dialog, reset lobby models after a
 * user switch, build image URLs, format countdown labels, schedule promotion expiry refreshes and
 * build the free-spin text. The create methods each wrap an NrgsClient request in a new task: the
 * task's process sends the request, and a matching callback ends the task with onSuccess or
 * onFailure. refreshUserState chains the config fetch into isMaintenanceMode and then
 * updateLevelProgress, in that order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class AdvantageHelper {

    /**
     * Category key prefix; it ends with a dot, so callers append the rest of the key directly.
     */
    public static final String LINKED_JACKPOT_CATEGORY_PATH = "game.icon.preview.overlay.linked.jackpot.";

    /**
     * Image name and localization key for the free-spin info, returned by getFreeSpinInfoImageName
     * and used by getFreeSpinText.
     */
    private static final String FREE_SPIN_INFO_IMAGE_NAME  = "account_advantage_freespins";
    private static final String FREE_SPIN_INFO_TEXT_KEY    = "loc_upgrade_free_spins";

    /**
     * Localization keys that isMaintenanceMode resolves through the timeline lookup.
     */
    private static final String MAINTENANCE_TITLE_TEXT     = "loc_maintenance_title";
    private static final String MAINTENANCE_MESSAGE_TEXT   = "loc_maintenance_message";

    /**
     * Message box style id, fixed once when the class loads and passed to setStyle for the
     * maintenance box.
     */
    public static final int MAINTENANCE_MODE = IdGenerator.nextId();

    public static final String SUPERCORE_WEB_IMAGE_NAME_tile_7x4 = "tile_7x4";

    /**
     * buildGraphicsUrl strips the var_ prefix from the constant name to get the variation query
     * value, so var_912x147 becomes 912x147 and DEFAULT stays DEFAULT.
     */
    public enum GraphicsVariant {
        DEFAULT,
        var_912x147,
        var_912x122,
        var_224x129
    }

    /**
     * A day is 86,400,000 ms, which still fits in int; the formatters write 2L * so the two-day
     * bound is computed as a long.
     */
    public static final int MILLI_SECONDS_PER_SEC  = 1000;
    public static final int MILLI_SECONDS_PER_MIN  = MILLI_SECONDS_PER_SEC * 60;
    public static final int MILLI_SECONDS_PER_HOUR = MILLI_SECONDS_PER_MIN * 60;
    public static final int MILLI_SECONDS_PER_DAY  = MILLI_SECONDS_PER_HOUR * 24;

    public static final int SECONDS_PER_MINUTE     = 60;
    public static final int SECONDS_PER_HOUR       = SECONDS_PER_MINUTE * 60;
    public static final int SECONDS_PER_DAY        = SECONDS_PER_HOUR * 24;

    public static final int MINUTES_PER_HOUR       = 60;
    public static final int HOURS_PER_DAY          = 24;

    /**
     * Reads comma-separated triples of start time, end time and value, and returns the values
     * whose window contains the current local time. Returns null for null or empty input, for a
     * piece count that is not a multiple of three, or when no window is active.
     */
    static ArrayList<String> extractTimeStampedStrings(String rawPart) {

        if (rawPart != null && rawPart.length() >= 1) {

            // A comma inside a value also splits it, which shifts every later triple and usually
            // breaks the count check below.
            String[] parts = rawPart.split(",");
            // For example, six pieces give two triples, while five pieces give null with a log
            // line.
            if (parts.length % 3 != 0) {
                LogFacade.info("extractTimeStampedStrings - Number of arguments is wrong. Check the seperators!");
                return null;
            }

            ArrayList<String> activeParts = new ArrayList();

            // Triple layout: parts[p] is the start, parts[p+1] the end, and parts[p+2] the value
            // returned.
            for (int p=0; p<parts.length; p+=3) {
                GregorianCalendar startTime = DateUtils.parseCalendar(parts[p],   "dd.MM.yyyy HH:mm:ss");
                GregorianCalendar endTime   = DateUtils.parseCalendar(parts[p+1], "dd.MM.yyyy HH:mm:ss");

                // A triple whose start or end fails to parse is skipped silently; the other
                // triples are still checked.
                if (startTime != null && endTime != null) {
                    GregorianCalendar now = new GregorianCalendar(TimeZone.getDefault());

                    // compareTo(endTime) < 1 is the same as <= 0, so both the start and the end
                    // instant count as active.
                    if (now.compareTo(startTime) >= 0 && now.compareTo(endTime) < 1) {
                        activeParts.add(parts[p + 2]);
                    }
                }
            }

            // Callers get null rather than an empty list when nothing matched.
            if (activeParts.isEmpty()) {
                return null;
            }

            return activeParts;
        }

        return null;
    }

    /**
     * Compares the session's version code with the configured bounds. Below the minimum it opens
     * the forced update. Below the maximum it opens the optional update, unless the stored checked
     * version equals this one. Returns true only when a dialog was opened.
     */
    public static boolean updateLevelProgress(LobbyNavigator lobbyNavigator) {

        AppConfig settings = lobbyNavigator.getModel().getUserSettings();

        int level        = lobbyNavigator.getModel().getSessionInfo().getVersionCode();
        int minimalLevel = settings.getMinVersionRequired();
        int maximalLevel = settings.getMaxVersionAvailable();

        if (level < minimalLevel) {
            lobbyNavigator.openUpdateAppForced();
            return true;
        }
        else if (level < maximalLevel) {
            if (level == settings.getAppVersionChecked()) {
                return false;
            }

            lobbyNavigator.openUpdateApp();
            return true;
        }

        return false;
    }

    /**
     * Returns whether maintenance mode is on. As a side effect it shows the maintenance message
     * box on every call that finds it on.
     */
    public static boolean isMaintenanceMode(GameContext context) {
        // Only the value 1 counts as maintenance; any other value is treated as off.
        boolean isMaintenanceMode = context.getUserSettings().getMaintenanceMode() == 1;
        if (isMaintenanceMode) {
            StringLookup tl = context.getTimeline();
            MessageBoxService.builder()
                    .setStyle(MAINTENANCE_MODE)
                    .setTitle(tl.lookupInContext(MAINTENANCE_TITLE_TEXT))
                    .setMessage(tl.lookupInContext(MAINTENANCE_MESSAGE_TEXT))
                    .show();
        }

        return isMaintenanceMode;
    }

    /**
     * Fetches remote config and, on success, runs the maintenance check first and the update check
     * only when maintenance is off, so both dialogs never appear together. The callback is given
     * to setFinalizer, not to the success handler.
     */
    public static void refreshUserState(final LobbyNavigator navigator, final Runnable callback) {

        ResultTask.unwrap(RemoteConfigApi.createConfigFetchAction(navigator))
                .setSuccessHandler(new ValueConsumer<Object>(){
                    @Override
                    public void accept(Object o) {
                        if (isMaintenanceMode((GameContext)navigator.getModel())) {
                            return;
                        }
                        if (AdvantageHelper.updateLevelProgress(navigator)) {
                            return;
                        }
                    }})
                .setFinalizer(callback)
                .start();
    }

    public static void resetUserAfterSwitch(final GameContext context) {
        // All states are popped before any models are read, and the refresh callback later
        // replaces the state with UPDATE_USER_AFTER_USER_SWITCH.
        context.getStateMachine2().popAllStates();

        ScreenProvider screenProvider = context.getScreenProvider();
        LoginComponent loginScreen = (LoginComponent) screenProvider.getScreen(LoginComponent.COMPONENT_KEY);
        UserFunController userFun = (UserFunController) screenProvider.getScreen(UserFunController.COMPONENT_KEY);
        PromotionComponent promotionComponent = (PromotionComponent) screenProvider.getScreen(PromotionComponent.COMPONENT_KEY);
        LobbyNavigator navigator = (LobbyNavigator) screenProvider.getScreen(LobbyNavigator.COMPONENT_KEY);
        CoinShopComponent coinShop = (CoinShopComponent) screenProvider.getScreen(CoinShopComponent.COMPONENT_KEY);

        // These models are captured as finals now, so the callback resets the instances that exist
        // at this moment.
        final UserProfile userData = loginScreen.getUserSession();

        final CoinShopModel coinShopModel = navigator.getShopManager().getModel3().getCoinShopModel();
        com.rennonex.app.mvc.components.promotion.models.PromotionModelsProvider promotionModels = promotionComponent.getPromotionModels();
        final PromotionsModel promotionsModel = promotionModels.getPromotionModel();
        // appState is taken before clear() is called on the same object, and challengesModel is
        // taken after it.
        final AppStateModel appState = navigator.isMuted().getAppState();
        navigator.isMuted().clear();
        final ChallengesModel challengesModel = navigator.isMuted().getChallenges();

        final ShopBonusModel shopBonusModel =  coinShop.getModel3().getShopBonusModel();
        final DailyBonusModel dailyBonusModel = userFun.getModelsProvider().getInfoModel();

        // The reset runs inside the refreshSettings callback, which also receives the logout
        // tracking event.
        loginScreen.refreshSettings(new ActionCallback() {
            @Override
            public void onAction() {
                // Clears the user first, then each lobby model, and changes the state last, so the
                // next state starts from emptied models.
                userData.resetUser(true);

                appState.clearQueue(AppStateModel.MessageQueueType.LOBBY);
                appState.clearQueue(AppStateModel.MessageQueueType.GAME);
                promotionsModel.clearPromotions();
                coinShopModel.setLastBoughtXpBoosterId(null);
                coinShopModel.setLastBoughtTimebonusBoosterId(null);
                challengesModel.resetCompletedMilestoneCount();
                challengesModel.setChallengesList(Collections.<Challenge>emptyList());
                shopBonusModel.clear();
                dailyBonusModel.setTimestamp(null);

                context.getStateMachine2().replaceState(LobbyNavigator.StateKeys.UPDATE_USER_AFTER_USER_SWITCH, true);

            }
        }, TrackingEvent.Events.logout);
    }

    /**
     * Each create method builds a new task; its request is sent only when the task's process runs.
     */
    public static ResultTask<List<String>> createLoadListTask(NrgsClient nrgsClient, SecurityQuestionsModel securityQuestionsModel) {
        return new SecurityQuestionsTask(nrgsClient, securityQuestionsModel);
    }

    public static VoidTask createSubmitTask(NrgsClient nrgsClient, String securityQuestionkey, String answer, String password) {
        return new UpdateSecurityQuestionStep(nrgsClient, securityQuestionkey, answer, password);
    }

    /**
     * The task sends the unfinished-game-sessions request and succeeds only with a
     * ValidatedResponse and HTTP 200.
     */
    public static ResultTask<ValidatedResponse> createFreeSpinInfoLoader(NrgsClient nrgsClient) {
        return new ValidatedResponseTask(nrgsClient);
    }

    /**
     * The task requests the ten last played games and passes the response, with these models, to
     * RequestDispatcher.dispatchParams.
     */
    public static VoidTask createFreeSpinAwardTask(NrgsClient nrgsClient, UserProfile userData, GameListModel gameListModel, AppConfig appConfig, ResultObserver freeSpinListener) {
        return new LastPlayedGamesStep(nrgsClient, userData, gameListModel, appConfig, freeSpinListener);
    }

    /**
     * The task fetches notifications, applies them to userData and yields userData's notification
     * array.
     */
    public static ResultTask<VipNotification[]> createGameListLoader(NrgsClient nrgsClient, UserProfile userData, Lifecycle lifecycle) {
        return new VipNotificationsTask(nrgsClient, userData, lifecycle);
    }

    /**
     * The task sends setNotifications for id and unregisters that VipNotification on HTTP 200.
     */
    public static VoidTask createGraphicsRequestTask(NrgsClient nrgsClient, int id) {
        return new SetNotificationsStep(nrgsClient, id);
    }

    /**
     * The task yields the lobby video bonus as a VideoAd.
     */
    public static ResultTask<VideoAd> createVideoBonusLoader(NrgsClient nrgsClient) {
        return new VideoAdTask(nrgsClient);
    }

    /**
     * Builds the getgraphicsv2 image URL for the context's own environment; the nrgsid query value
     * is the literal text null.
     */
    public static String buildGraphicsUrl(GameContext context, String category, GraphicsVariant variant) {
        BuildEnvironment env = context.getEnvironment();
        String baseUrl = context.getApiConfig().getPlatformImagesDownloadUrl(env);
        String variation = variant.toString().replace("var_", "");
        // The CMS cache token is sent as v, so the URL changes whenever the token changes.
        String version = context.getCmsClient().getCacheToken();

        return String.format("%s/api/getgraphicsv2?nrgsid=null&category=%s&variation=%s&v=%s", baseUrl, category, variation, version);
    }

    /**
     * Same URL as buildGraphicsUrl, but nrgsid carries info_id and the base URL always comes from
     * the PRODUCTION environment, whatever the context's environment is.
     */
    public static String buildGraphicsUrlWithId(GameContext context, String category, int info_id, GraphicsVariant variant) {
        BuildEnvironment env = BuildEnvironment.PRODUCTION;
        String baseUrl = context.getApiConfig().getPlatformImagesDownloadUrl(env);
        String variation = variant.toString().replace("var_", "");
        String version = context.getCmsClient().getCacheToken();

        return String.format("%s/api/getgraphicsv2?nrgsid=%s&category=%s&variation=%s&v=%s", baseUrl, String.valueOf(info_id), category, variation, version);
    }

    /**
     * Formats milliseconds as a clock string. Null or negative input counts as zero. For example,
     * 3,725,000 ms gives 3725 s, 62 min and 1 h, which becomes 01:02:05, or 01:02 when
     * withoutSeconds is set.
     */
    public static String formatDuration(Long timeInMilliseconds, boolean withoutSeconds) {

        long duration           = timeInMilliseconds != null ? Math.max(timeInMilliseconds, 0) : 0;

        // Hours are not reduced modulo 24, so 30 hours gives 30:00:00.
        long remainingSeconds   = duration / 1000;
        long remainingMinutes   = remainingSeconds / 60;
        long remainingHours     = remainingMinutes / 60;

        remainingMinutes        = remainingMinutes % 60;
        remainingSeconds        = remainingSeconds % 60;

        // Without seconds, a span under an hour keeps minutes and seconds, so 125,000 ms gives
        // 02:05 rather than 00:02.
        if (withoutSeconds) {
            if (remainingHours == 0) {
                return String.format("%02d:%02d", remainingMinutes, remainingSeconds);
            }

            return String.format("%02d:%02d", remainingHours, remainingMinutes);
        }
        
        return String.format("%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds);
    }

    /**
     * Spans of a day or more become a whole day count plus a label; shorter spans go to
     * formatDuration. timeInMilliseconds is unboxed here, so it must not be null.
     */
    public static String formatRemainingTime(Long timeInMilliseconds, String singularDay, String pluralDay, boolean withoutSeconds) {
        // A null label gives no text, and a given label gets a leading space, so 3 with "days"
        // becomes "3 days".
        String sday = singularDay != null ? " " + singularDay : "";
        String pday = pluralDay != null ? " " + pluralDay : "";

        // 2 days or more takes the plural label, and 1 day up to 2 days takes the singular label:
        // 129,600,000 ms (1.5 days) gives "1" plus the singular label.
        if (timeInMilliseconds >= 2L * MILLI_SECONDS_PER_DAY) {
            return (timeInMilliseconds / MILLI_SECONDS_PER_DAY) + pday;
        }
        else if (timeInMilliseconds >= MILLI_SECONDS_PER_DAY) {
            return (timeInMilliseconds / MILLI_SECONDS_PER_DAY) + sday;
        }

        return formatDuration(timeInMilliseconds, withoutSeconds);
    }

    /**
     * Like formatRemainingTime, with one more band for whole hours between one hour and one day:
     * 12,600,000 ms (3.5 h) gives "3" plus the plural hour label.
     */
    public static String formatRemainingTimeDetailed(Long timeInMilliseconds, String singularDay, String pluralDay,
                                                                                String singularHour, String pluralHour, boolean withoutSeconds) {
        String sday = singularDay != null ? " " + singularDay : "";
        String pday = pluralDay != null ? " " + pluralDay : "";
        String shrs = singularHour != null ? " " + singularHour : "";
        String phrs = pluralHour != null ? " " + pluralHour : "";

        if (timeInMilliseconds >= 2L * MILLI_SECONDS_PER_DAY) {
            return (timeInMilliseconds / MILLI_SECONDS_PER_DAY) + pday;
        }
        else if (timeInMilliseconds >= MILLI_SECONDS_PER_DAY) {
            return (timeInMilliseconds / MILLI_SECONDS_PER_DAY) + sday;
        }
        else if (timeInMilliseconds >= 2L * MILLI_SECONDS_PER_HOUR) {
            return (timeInMilliseconds / MILLI_SECONDS_PER_HOUR) + phrs;
        } else if (timeInMilliseconds >= MILLI_SECONDS_PER_HOUR) {
            return (timeInMilliseconds / MILLI_SECONDS_PER_HOUR) + shrs;
        }

        return formatDuration(timeInMilliseconds, withoutSeconds);
    }

    /**
     * A day or more gives "days hours", for example 91,800,000 ms gives "1" plus the singular day
     * label, then "1" plus the singular hour label. Shorter spans go to formatDuration.
     */
    public static String formatRemainingTimeWithLimit(Long timeInMilliseconds, String singularDay, String pluralDay,
            String singularHour, String pluralHour, int dayUpperLimit, boolean withoutSeconds) {
        String sday = singularDay != null ? " " + singularDay : "";
        String pday = pluralDay != null ? " " + pluralDay : "";

        String shour = singularHour != null ? " " + singularHour : "";
        String phour = pluralHour != null ? " " + pluralHour : "";

        if (timeInMilliseconds >= MILLI_SECONDS_PER_DAY) {
            // With a positive limit, for example 7, a 10-day span gives "7" plus the plural day
            // label and " +". A limit of 0 or less turns the cap off.
            if (dayUpperLimit > 0 && timeInMilliseconds / MILLI_SECONDS_PER_DAY > dayUpperLimit) {
                return dayUpperLimit + pday + " +";
            }

            String days;
            if (timeInMilliseconds >= 2L * MILLI_SECONDS_PER_DAY) {
                days = (timeInMilliseconds / MILLI_SECONDS_PER_DAY) + pday;
            } else {
                days = (timeInMilliseconds / MILLI_SECONDS_PER_DAY) + sday;
            }

            // The remainder after whole days is still in milliseconds; it is divided into whole
            // hours below.
            long hours = timeInMilliseconds % MILLI_SECONDS_PER_DAY;

            String hoursString;
            // Only a remainder of 1 hour takes the singular label; 0 and 2 to 23 hours take the
            // plural label.
            if (hours >= MILLI_SECONDS_PER_HOUR && hours < 2L * MILLI_SECONDS_PER_HOUR) {
                hoursString = (hours / MILLI_SECONDS_PER_HOUR) + shour;
            } else {
                hoursString = (hours / MILLI_SECONDS_PER_HOUR) + phour;
            }

            return days + " " + hoursString;
        }

        return formatDuration(timeInMilliseconds, withoutSeconds);
    }

    /**
     * The input is in seconds, and multiplying by 1000 converts it to milliseconds for
     * formatRemainingTime.
     */
    public static String formatTimestampSeconds(Long timestamp, String singularDay, String pluralDay, boolean withoutSeconds) {
        return formatRemainingTime(timestamp * 1000, singularDay, pluralDay, withoutSeconds);
    }

    public static String formatTimestampSecondsDetailed(Long timestamp, String singularDay, String pluralDay,
            String singularHours, String pluralHours, boolean withoutSeconds) {
        return formatRemainingTimeDetailed(timestamp * 1000, singularDay, pluralDay, singularHours, pluralHours, withoutSeconds);
    }

    /**
     * Formats seconds into at most two units, choosing the largest non-zero one, and returns a
     * single unit when the second is zero and secondsFormat is off. A count takes the plural label
     * only when it is greater than 1, so 0 and 1 take the singular label.
     */
    public static String formatLongDuration(Long durationSeconds,
            String dayPlural, String daySingular, String hoursPlural, String hourSingular,
            String minutesPlural, String minutesSingular, String secondsPlural, String secondsSingular,
            boolean secondsFormat, boolean isLobby, boolean withZeros) {
        String dayPluralString = dayPlural != null ? (" " + dayPlural) : "";
        String hoursPluralString = hoursPlural != null ? (" " + hoursPlural) : "";
        String dayString = daySingular != null ? (" " + daySingular) : "";
        String hourString = hourSingular != null ? (" " + hourSingular) : "";

        String minutes = minutesSingular != null ? (" " + minutesSingular) : "";
        String minutesPluralString = minutesPlural != null ? (" " + minutesPlural) : "";
        String secondsString = secondsSingular != null ? (" " + secondsSingular) : "";
        String secondsPluralString = secondsPlural != null ? (" " + secondsPlural) : "";

        // days are only shown when both day labels are given
        boolean withDays = dayPlural != null && daySingular != null;

        // For example, 90,061 s gives 1 day, 1501 total minutes, 25 total hours, 1 hour within the
        // day, 1 minute and 1 second.
        long remainingTimeSecs = durationSeconds != null ? Math.max(durationSeconds, 0) : 0;
        long remainingDays = remainingTimeSecs / 86400;

        long remainingMin = remainingTimeSecs / 60;

        // remainingHours is the total hour count, not hours within a day, so without days 90,061 s
        // is shown as 25 hours and 1 minute.
        long remainingHours = remainingMin / 60;

        long remainingHourHours = remainingHours % 24;

        long remainingMinutes = remainingMin % 60;

        long remainingSeconds = remainingTimeSecs % 60;
        // %2d pads a single digit with a space and %02d pads it with a zero, so 1 hour shows as "
        // 1" or "01".
        String formatter = "%d%s %2d%s";
        if (withZeros) {
            formatter = "%d%s %02d%s";
        }


        // Days show only when both day labels are set. The hours after the day count appear only
        // in the lobby and only when they are non-zero; otherwise the day count stands alone.
        if (remainingDays > 0 && withDays) {
            if (remainingHourHours > 0 && isLobby) {
                return String.format(formatter,
                        remainingDays, remainingDays > 1 ? dayPluralString : dayString,
                        remainingHourHours, remainingHourHours > 1 ? hoursPluralString : hourString);
            }
            return remainingDays + (remainingDays > 1 ? dayPluralString : dayString);
        } else if (remainingHours > 0) {
            //add remaining minutes if any
            if (remainingMinutes > 0 || secondsFormat) {
                return String.format(formatter,
                        remainingHours, remainingHours > 1 ? hoursPluralString : hourString,
                        remainingMinutes, remainingMinutes > 1 ? minutesPluralString : minutes);
            } else {
                return String.format("%d%s", remainingHours, remainingHours > 1 ? hoursPluralString : hourString);
            }
        } else if (remainingMin > 0) {
            if (remainingSeconds > 0 || secondsFormat) {
                return String.format(formatter,
                        remainingMin, remainingMin > 1 ? minutesPluralString : minutes,
                        remainingSeconds, remainingSeconds > 1 ? secondsPluralString : secondsString);
            } else {
                return String.format("%d%s", remainingMin, remainingMin > 1 ? minutesPluralString : minutes);
            }
        } else {
            // Under a minute, only the seconds are shown, including zero seconds.
            return String.format("%d%s", remainingTimeSecs, remainingTimeSecs > 1 ? secondsPluralString : secondsString);
        }
    }

    /**
     * Builds a task that schedules one promotions.filterPromotions run at each available
     * promotion's end time. It succeeds with the cancelable handles, or with null when nothing was
     * scheduled.
     */
    public static ResultTask<List<Cancelable>> createScheduledTasks(CallbackSink sink, final TaskScheduler taskScheduler,
                                                                    final PromotionComponent promotions) {
        return new ResultTask<List<Cancelable>>() {
            @Override
            public void process(Object data) {
                Vector<Cancelable> tasks = new Vector<Cancelable>();

                PromotionsModel promotionsModel = promotions.getPromotionModels().getPromotionModel();

                // now is read once, so every delay is measured from the same instant.
                long now = new Date().getTime();

                for (PromotionModel promotion : promotionsModel.getAvailablePromotions()) {
                    // A promotion whose end date fails to parse is skipped and gets no refresh.
                    Date endDate = DateUtils.tryParseDate(promotion.getEndDate(), "yyyy-MM-dd'T'HH:mm:ss");

                    if (endDate != null) {
                        long duration = endDate.getTime() - now;
                        tasks.add(taskScheduler.schedule(sink, new Runnable() {
                            @Override
                            public void run() {
                                promotions.filterPromotions();
                            }

                        }, Math.max(0, duration)));
                    }
                }

                onSuccess(tasks.isEmpty() ? null : tasks);
            }
        };
    }

    /**
     * Lookup parameters for the free-spin text: a fixed amount of "15" and the game name from
     * getFreeSpinGameName.
     */
    private static Hashtable buildFreeSpinParams(AppConfig.AppType app, GameListModel gameListModel) {
        return new Hashtable<String, String>() {{
            put("freeSpinAmount", "15");
            put("freeSpinGame", getFreeSpinGameName(app, gameListModel));
        }};
    }

    /**
     * Only MARKENAPP with a non-empty game list uses the first game's id. Any other app, a null
     * model or an empty list falls back to a fixed game title.
     */
    public static String getFreeSpinGameName(AppConfig.AppType app, GameListModel gameListModel) {
        GameInfo[] gameInfos = gameListModel != null ? gameListModel.getGames() : null;

        if (app == AppConfig.AppType.MARKENAPP && gameInfos != null && gameInfos.length > 0) {
            return gameInfos[0].getId();
        }

        return "Book of Ra Deluxe\u2122";
    }

    public static String getFreeSpinInfoImageName() {
        return FREE_SPIN_INFO_IMAGE_NAME;
    }

    /**
     * Looks up the text with the free-spin parameters, then wraps each <b>…</b> in a <highlight>
     * tag.
     */
    public static String getFreeSpinText(StringLookup timeline, AppConfig.AppType app, GameListModel gameListModel) {
        return timeline.lookup(FREE_SPIN_INFO_TEXT_KEY, buildFreeSpinParams(app, gameListModel))
                        .replace("<b>", "<highlight><b>")
                        .replace("</b>", "</b></highlight>");

    }

    /**
     * Uses one color for both internal colors and for the stroke, with a stroke width of 0.
     */
    public static void applyDefaultColors(TextTags textView) {
        textView.setInternalColors(0xffe6c660, 0xffe6c660);
        textView.setStrokeStyle(0.0f, 0xffe6c660);
    }

    /**
     * True when the session tracker has the promotions channel key or any notification type is
     * active on the scheduler.
     */
    public static boolean hasPromotions(SessionTracker sessionTracker, LocalNotificationScheduler scheduler) {
        boolean hasScheduler = false;

        // The non-short-circuit |= calls isActive for every type, even after one has returned
        // true.
        for (LocalNotificationScheduler.NotificationType type : LocalNotificationScheduler.NotificationType.values()) {
            hasScheduler |= scheduler.isActive(type);
        }

        return sessionTracker.hasKey("channel.promotions") | hasScheduler;
    }

    /**
     * A null config gives false; otherwise the result is the config's show-game flag alone.
     */
    public static boolean isAdvantageEnabled(AppConfig appConfig, AppCheats appCheats) {
        return appConfig != null && appConfig.isShowGameInMainActivity();
    }

    /**
     * Null when no state is current, which gives false; otherwise the state's getStyles value is
     * compared to the LOBBY key.
     */
    public static boolean isLobbyState(GameContext context) {
        StateBase currentState = context.getStateMachine2().getCurrentState();
        return currentState != null && currentState.getStyles() == LobbyNavigator.StateKeys.LOBBY;
    }
}
