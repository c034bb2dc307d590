/*
 * Builds and runs the settings screen. It labels every text, checkbox and button in initialize,
 * fills in current values each time the in-transition completes, and writes user changes back to
 * the user settings model, the local notification scheduler and the push flags. Button presses
 * arrive in onValueChanged and checkbox changes in onFlagChanged, and each change is tracked as an
 * event. An optional icon-download row is set up in onActivate, and requestDownloadId fetches its
 * size on resume; the button is enabled only when that result is nonzero. Bonus checkboxes are
 * refreshed through updateBonusCheckbox, and a broadcast signal also reschedules them.
 */
package unnamed;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

/**
 * Receives button values, checkbox flags, state messages and game client callbacks; only the first
 * three do any work here.
 */
public class SettingsScreen extends ViewStateContainer<GameContext> implements ValueListener,
                                                                               FlagListener,
                                                                               StateMessageListener,
                                                                               GameClientListener
{
   public static final String PROPERTY_ICON_DOWNLOAD_VISIBLE = "propertyIconDownloadVisible";

   /**
    * Each element pairs a localization key, resolved with getString in initialize, with a view id
    * from IdGenerator.nextId().
    */
   private static final String LABEL_TITLE_TEXT = "loc_settings";
   public static final int LABEL_TITLE = IdGenerator.nextId();

   private static final String LABEL_GAME_TEXT = "loc_settings_game";
   public static final int LABEL_GAME = IdGenerator.nextId();

   private static final String LABEL_AUDIO_TEXT = "loc_settings_audio";
   public static final int LABEL_AUDIO = IdGenerator.nextId();

   private static final String LABEL_NOTIFICATIONS_TEXT = "loc_settings_notifications";
   public static final int LABEL_NOTIFICATIONS = IdGenerator.nextId();

   private static final String LABEL_ABOUT_TEXT = "loc_settings_about";
   public static final int LABEL_ABOUT = IdGenerator.nextId();

   private static final String LABEL_FEEDBACK_TEXT = "loc_settings_feedback";
   public static final int LABEL_FEEDBACK = IdGenerator.nextId();

   private static final String LABEL_VERSION_TEXT = "loc_settings_version";
   public static final int LABEL_VERSION = IdGenerator.nextId();

   public static final int LABEL_VERSION_NR = IdGenerator.nextId();
   public static final int LABEL_IXLEDOR = IdGenerator.nextId();
   private static final String LABEL_IXLEDOR_TEXT = "loc_settings_ixledor_year";

   // guest-id
   private static final String LABEL_GUEST_ID_INFO_TEXT = "loc_guest_id";
   public static final int LABEL_GUEST_ID_INFO = IdGenerator.nextId();
   public static final int LABEL_GUEST_ID = IdGenerator.nextId();

   private static final String CHECKBOX_MEGABIGWIN_TEXT = "loc_settings_megabigwin";
   public static final int CHECKBOX_MEGABIGWIN = IdGenerator.nextId();

   private static final String CHECKBOX_MAXBET_TEXT = "loc_settings_maxbet";
   public static final int CHECKBOX_MAXBET = IdGenerator.nextId();

   private static final String CHECKBOX_SOUND_TEXT = "loc_settings_sound";
   public static final int CHECKBOX_SOUND = IdGenerator.nextId();

   private static final String CHECKBOX_MUSIC_TEXT = "loc_settings_music";
   public static final int CHECKBOX_MUSIC = IdGenerator.nextId();

   private static final String CHECKBOX_TIMED_TEXT = "loc_settings_timed";
   public static final int CHECKBOX_TIMED = IdGenerator.nextId();

   private static final String CHECKBOX_SHOP_TEXT = "loc_shop_bonus";
   public static final int CHECKBOX_SHOP = IdGenerator.nextId();

   private static final String CHECKBOX_PROMOTIONS_AND_NEWS_TEXT = "loc_settings_promotions_and_news";
   public static final int CHECKBOX_PROMOTIONS_AND_NEWS = IdGenerator.nextId();

   private static final String BUTTON_LIKE_TEXT = "loc_settings_like";
   public static final int BUTTON_LIKE = IdGenerator.nextId();

   private static final String BUTTON_RATE_TEXT = "loc_settings_rate";
   public static final int BUTTON_RATE = IdGenerator.nextId();

   private static final String LABEL_REPORT_ERROR_TEXT = "loc_settings_report_error";
   public static final int LABEL_REPORT_ERROR = IdGenerator.nextId();

   private static final String BUTTON_DOWNLOAD_TEXT = "loc_game_download";
   public static final int BUTTON_DOWNLOAD = IdGenerator.nextId();

   private static final String LABEL_GAME_ICONS_TEXT = "loc_settings_game_icons";
   public static final int LABEL_GAME_ICONS = IdGenerator.nextId();

   private static final String BUTTON_REPORT_ERROR_TEXT = "loc_write";
   public static final int BUTTON_REPORT_ERROR = IdGenerator.nextId();

   private static final String BUTTON_SUPPORT_CHAT_TEXT = "loc_settings_support_chat";
   public static final int BUTTON_SUPPORT_CHAT = IdGenerator.nextId();

   private static final String BUTTON_HELP_TEXT = "loc_settings_help";
   public static final int BUTTON_HELP = IdGenerator.nextId();

   /**
    * Name and id passed together to the event tracker when the like button is pressed.
    */
   private static final String FACEBOOK_ID = "YOUR_FACEBOOK_PAGE_ID";
   private static final String FACEBOOK_NAME = "ExamplePage";

   /**
    * Created in onInTransitionComplete and cleared in onLeave. The max-bet handler asks it whether
    * the game may be closed, and the answer decides which buttons the confirmation box offers.
    */
   private SlotGameBase mayCloseGameChecker;
   /**
    * Built in onActivate only when the icon-download option is on, and set to null in onLeave;
    * while it is null, requestDownloadId does nothing.
    */
   private IconDownloadManager downloadRequest;
   /**
    * Result of the download size request. 0 means not known yet: the download button stays
    * disabled and the next resume asks again.
    */
   private long downloadId;
   private final TimedBonusComponent bonusProvider;
   private final LobbyNavigator gameContext;
   private final AppConfig session;
   private final GameListModel downloadExecutor;

   public SettingsScreen(StateBase state, int contextKey, LobbyNavigator gameContext,
                         TimedBonusComponent bonusProvider,
                         GameListComponent gameListComponent)
   {
      super(state, contextKey);
      this.gameContext = gameContext;
      this.bonusProvider = bonusProvider;
      this.session = gameContext.getModel().getAppConfig();
      // The download manager is built on this list model in onActivate.
      this.downloadExecutor = gameListComponent.getModels().getListModel();
   }

   @Override
   public void initialize()
   {
      super.initialize();
      ControllerFacade view = getView();
      view.setPageTitle(LABEL_TITLE, getString(LABEL_TITLE_TEXT));
      view.setPageTitle(LABEL_GAME, getString(LABEL_GAME_TEXT));
      view.setPageTitle(LABEL_AUDIO, getString(LABEL_AUDIO_TEXT));
      view.setPageTitle(LABEL_NOTIFICATIONS, getString(LABEL_NOTIFICATIONS_TEXT));
      view.setPageTitle(LABEL_ABOUT, getString(LABEL_ABOUT_TEXT));
      view.setPageTitle(LABEL_FEEDBACK, getString(LABEL_FEEDBACK_TEXT));
      view.setPageTitle(LABEL_VERSION, getString(LABEL_VERSION_TEXT));
      // Version, year and guest-id texts depend on the session and the current year, so they start
      // empty here and are published each time the in-transition completes.
      view.setPageTitle(LABEL_VERSION_NR, null);
      view.setItemName(LABEL_IXLEDOR, null);
      view.setPageTitle(LABEL_GUEST_ID_INFO, getString(LABEL_GUEST_ID_INFO_TEXT));
      view.setPageTitle(LABEL_GUEST_ID, null);
      view.setPageTitle(LABEL_GAME_ICONS, getString(LABEL_GAME_ICONS_TEXT));

      view.logMessage(BUTTON_DOWNLOAD, getString(BUTTON_DOWNLOAD_TEXT), "download");
      view.logMessageWithFlag(CHECKBOX_MEGABIGWIN, getString(CHECKBOX_MEGABIGWIN_TEXT), null, true);

      view.logMessageWithFlag(CHECKBOX_MAXBET, getString(CHECKBOX_MAXBET_TEXT), null, true);

      view.logMessageWithFlag(CHECKBOX_MUSIC, getString(CHECKBOX_MUSIC_TEXT), null, false);
      view.logMessageWithFlag(CHECKBOX_SOUND, getString(CHECKBOX_SOUND_TEXT), null, false);

      view.logMessageWithFlag(CHECKBOX_TIMED, getString(CHECKBOX_TIMED_TEXT), null, false);
      view.logMessageWithFlag(CHECKBOX_SHOP, getString(CHECKBOX_SHOP_TEXT), null, false);
      view.logMessageWithFlag(CHECKBOX_PROMOTIONS_AND_NEWS, getString(CHECKBOX_PROMOTIONS_AND_NEWS_TEXT), null, false);

      view.logMessage(BUTTON_LIKE, getString(BUTTON_LIKE_TEXT), "like");
      view.logMessage(BUTTON_RATE, getString(BUTTON_RATE_TEXT), "rate");

      view.setPageTitle(LABEL_REPORT_ERROR, getString(LABEL_REPORT_ERROR_TEXT));
      view.logMessage(BUTTON_REPORT_ERROR, getString(BUTTON_REPORT_ERROR_TEXT).toUpperCase(), "report error");
      view.logMessage(BUTTON_SUPPORT_CHAT, getString(BUTTON_SUPPORT_CHAT_TEXT), "support chat");
      view.logMessage(BUTTON_HELP, getString(BUTTON_HELP_TEXT), "help");

      view.getNavigation().addListener(this);
      view.getCache().addListener(this);
   }

   /**
    * On entry, before the app settings panel is built (it lays out the download row only when the
    * option is set) and before the first resume asks for the download size.
    */
   @Override
   public void onActivate(int fromKey, Object data)
   {
      super.onActivate(fromKey, data);
      boolean downloadEnabled = session.isIconDownloadConfirmationDialog();
      // Without the option no manager is built here, so the row stays hidden and requestDownloadId
      // sends nothing.
      if (downloadEnabled) {
         this.downloadRequest = new IconDownloadManager(downloadExecutor, session.getAssetUrl());
      }
      // Reset on every entry so that onResume2 fetches a fresh size; the button stays disabled
      // until that fetch returns a nonzero result.
      this.downloadId = 0L;
      getViewContainer().setEnabled(BUTTON_DOWNLOAD, false);
      getItemPublisher().setVisible(LABEL_GAME_ICONS, downloadEnabled);
      getViewContainer().setVisible(BUTTON_DOWNLOAD, downloadEnabled);
      getView().putOption(PROPERTY_ICON_DOWNLOAD_VISIBLE, downloadEnabled);
   }

   @Override
   public void onInTransitionComplete(int fromKey, Object data)
   {
      super.onInTransitionComplete(fromKey, data);
      // The settings model is reached through isMuted() on the navigator, and its values seed the
      // checkboxes below.
      UserSettingsModel settingsModel = gameContext.isMuted().getUserSettings();

      ObservableSource buttons = getViewContainer();
      ItemPublisher publisher = getItemPublisher();

      final String versionNr = this.gameContext.getModel().getSessionInfo().getName();
      publisher.publish(LABEL_VERSION_NR, versionNr);

      // The year shown never drops below the literal floor. A device clock set to an earlier year
      // shows the floor, and any later year shows itself.
      final int year = Calendar.getInstance().get(Calendar.YEAR);
      final boolean youngerThanLastYear = (year < 2011);
      final String yearText = youngerThanLastYear ? "2011" : String.valueOf(year);
      // The anonymous Hashtable supplies the current_year placeholder for the formatted text.
      publisher.publish(LABEL_IXLEDOR, getContext().getTimeline().format(LABEL_IXLEDOR_TEXT, new Hashtable() {
         {
            put("current_year", yearText);
         }
      }));

      // Both guest-id rows are hidden first, so a non-guest never sees an id published on an
      // earlier visit; only guest users get them shown again.
      publisher.setVisible(LABEL_GUEST_ID_INFO, false);
      publisher.setVisible(LABEL_GUEST_ID, false);
      if (gameContext.getUserProfile().isGuestUser())
      {
         publisher.setVisible(LABEL_GUEST_ID_INFO, true);
         publisher.setVisible(LABEL_GUEST_ID, true);
         publisher.publish(LABEL_GUEST_ID, gameContext.getUserProfile().getUserId());
      }

      // false only refreshes the bonus checkboxes; nothing is rescheduled or cancelled on entry.
      updateBonusCheckboxes(false);

      LocalNotificationScheduler bonusHandler = getContext().getAnalytics();
      FlagSource facade = getViewLayout();
      facade.setEnabled(CHECKBOX_MEGABIGWIN, true);
      facade.setChecked(CHECKBOX_MEGABIGWIN, settingsModel.isMegaBigWinEnabled());

      facade.setChecked(CHECKBOX_MAXBET, settingsModel.isMaxBetEnabled());
      facade.setEnabled(CHECKBOX_MAXBET, true);

      facade.setChecked(CHECKBOX_MUSIC, settingsModel.isMusicEnabled());
      facade.setChecked(CHECKBOX_SOUND, settingsModel.isSoundEnabled());
      facade.setChecked(CHECKBOX_TIMED, bonusHandler.isNotificationEnabled(LocalNotificationScheduler.NotificationType.TIMED_BONUS));
      facade.setChecked(CHECKBOX_SHOP, bonusHandler.isNotificationEnabled(LocalNotificationScheduler.NotificationType.SHOP_BONUS));

      // When coming from a running game, a setting that the game fixes stays visible but cannot be
      // toggled. With no current game model or no game info, both checkboxes stay enabled, as set
      // just above.
      if (fromKey == LobbyNavigator.StateKeys.GAME) {
         final CurrentGameModel currentGameModel = gameContext.isMuted().getCurrentGameModel();
         final GameInfo gameInfo = currentGameModel != null ? currentGameModel.getGameInfo() : null;
         final boolean megaBigWinFixed = gameInfo != null && gameInfo.hasFixedMegaBigWin();
         facade.setEnabled(CHECKBOX_MEGABIGWIN, !megaBigWinFixed);

         final boolean maxBetFixed = gameInfo != null && gameInfo.hasFixedMaxBet();
         facade.setEnabled(CHECKBOX_MAXBET, !maxBetFixed);
      }

      mayCloseGameChecker = getContext().createScreen(this, null, null);
      // show support chat
      boolean chatEnabled = getContext().getUserSettings().isSupportChatEnabled();
      buttons.setVisible(BUTTON_SUPPORT_CHAT, chatEnabled);

      // Balanced by the unregister call in onLeave.
      getState().getViewFactory().register(this);
   }

   @Override
   public void onResume2(int fromKey, Object data)
   {
      super.onResume2(fromKey, data);
      // Returning from the confirmation with Boolean.TRUE disables the button; any other result
      // leaves it as it was.
      if (fromKey == LobbyNavigator.StateKeys.ICON_DOWNLOAD_CONFIRMATION) {
         if (Boolean.TRUE.equals(data)) {
            getViewContainer().setEnabled(BUTTON_DOWNLOAD, false);
         }
      }
      // Fetches the size on the first resume after onActivate. It fetches again on later resumes
      // while the result is still 0, for example after a failed request or a zero result.
      if (downloadId == 0L) {
         requestDownloadId();
      }
   }

   @Override
   public void onLeave(int toStateId)
   {
      super.onLeave(toStateId);
      // Undoes the register call from onInTransitionComplete and drops the per-visit checker and
      // download manager.
      this.getState().getViewFactory().unregister(this);
      this.mayCloseGameChecker = null;
      this.downloadRequest = null;
   }

   /**
    * Shows the promotions checkbox, checked when the session tracker holds the channel.promotions
    * key. Then it runs updateBonusCheckbox for every notification type and passes withUpdate
    * through.
    */
   private void updateBonusCheckboxes(boolean withUpdate)
   {
      FlagSource facade = getViewLayout();
      SessionTracker pushService = getContext().getSessionTracker();
      facade.setVisible(CHECKBOX_PROMOTIONS_AND_NEWS, true);
      facade.setChecked(CHECKBOX_PROMOTIONS_AND_NEWS, pushService.hasKey("channel.promotions"));
      for (LocalNotificationScheduler.NotificationType type : LocalNotificationScheduler.NotificationType.values())
      {
         updateBonusCheckbox(type, withUpdate);
      }
   }

   /**
    * Maps a notification type to its checkbox and to the end time of the matching bonus, taken
    * from the timed bonus model or the coin shop inventory. The checkbox mirrors the scheduler's
    * enabled state. When withUpdate is true, an enabled type is scheduled at that end time and a
    * disabled one is cancelled.
    */
   private void updateBonusCheckbox(LocalNotificationScheduler.NotificationType type, boolean withUpdate)
   {
      FlagSource facade = getViewLayout();
      LocalNotificationScheduler bonusHandler = getContext().getAnalytics();
      int flagId;
      long nextScheduledTime;
      switch (type)
      {
         case TIMED_BONUS:
            flagId = CHECKBOX_TIMED;
            TimedBonusModelSource timedBonusModels = bonusProvider.getTimedBonusModelsProvider();
            nextScheduledTime = timedBonusModels.getModel().getEndTime();
            break;
         case SHOP_BONUS:
            flagId = CHECKBOX_SHOP;
            CoinShopComponent coinShopComponent =
                    (CoinShopComponent) getContext().getComponents().get(CoinShopComponent.COMPONENT_KEY);
            nextScheduledTime = coinShopComponent.getModel3().getInventory().getEndTime();
            break;
         default:
            // Other types get -1, which fails the flagId > 0 test below, so they change neither
            // the view nor the schedule.
            flagId = -1;
            nextScheduledTime = 0;
      }
      if (flagId > 0)
      {
         final boolean enabled = bonusHandler.isNotificationEnabled(type);
         facade.setVisible(flagId, true);
         facade.setChecked(flagId, enabled);

         if (withUpdate)
         {
            if (enabled)
            {
               bonusHandler.schedule(type, nextScheduledTime);
            }
            else
            {
               bonusHandler.cancel(type);
            }
         }
      }
   }

   @Override
   public void onEvent(StateMessage message)
   {
      // Any broadcast signal refreshes the bonus checkboxes and also reschedules or cancels each
      // notification to match.
      if (message instanceof BroadcastSignal)
      {
         updateBonusCheckboxes(true);
      }
   }

   @Override
   public void onValueChanged(int id)
   {
      // Dispatches a button press by id. Every branch except rate and download tracks an event
      // before acting.
      if (id == BUTTON_RATE)
      {
         gameContext.close();
      }
      else if (id == BUTTON_LIKE)
      {
         gameContext.getTracker().track(TrackingEvent.Events.likeUs);
         gameContext.getEventTracker().handlePair(FACEBOOK_NAME, FACEBOOK_ID);
      }
      else if (id == BUTTON_REPORT_ERROR)
      {
         gameContext.getTracker().track(TrackingEvent.Events.reportError);
         gameContext.trackUserData();
      }
      else if (id == BUTTON_SUPPORT_CHAT)
      {
         gameContext.getTracker().track(TrackingEvent.Events.supportChat);
         getContext().getMessageRouter().openSupportChat(gameContext.getUserProfile().getUserId());
      }
      else if (id == BUTTON_HELP)
      {
         gameContext.getTracker().track(TrackingEvent.Events.help);
         gameContext.getAnalytics().refresh();
      }
      else if (id == BUTTON_DOWNLOAD)
      {
         // The button is enabled only after a nonzero size arrives, so the prompt normally gets
         // that size and the manager built in onActivate.
         gameContext.openIconDownloadPrompt(downloadId, downloadRequest);
      }
   }

   @Override
   public void onFlagChanged(final int id, final boolean checked)
   {
      // Each branch tracks the change. Every branch except max-bet-while-in-game writes its
      // setting at once.
      final UserSettingsModel settings = gameContext.isMuted().getUserSettings();
      if (id == CHECKBOX_MEGABIGWIN)
      {
         settings.setMegaBigWinEnabled(Boolean.valueOf(checked));
         gameContext.getTracker().track(TrackingEvent.Events.megaBigWinAnimation(checked));
      }
      else if (id == CHECKBOX_MAXBET)
      {
         // while a game is open, the change is confirmed in a message box
         final boolean isInGame = getState().getViewFactory().containsCategory(-1003);
         if (isInGame)
         {
            // Both result codes store the new max-bet value. Any code other than 0 also pops the
            // state machine to one of the listed categories and dispatches CLOSE_GAME.
            ResultCallback result = new ResultCallback()
            {

               @Override
               public void onResult(int resultCode)
               {
                  if (resultCode == 0)
                  {
                     settings.setMaxBetEnabled(Boolean.valueOf(checked));
                  }
                  else
                  {
                     settings.setMaxBetEnabled(Boolean.valueOf(checked));
                     SettingsScreen.this.getContext().getStateMachine2().popStateToAnyCategory(new int[] {-1003, -1001},
                             1212,
                             null);
                     SettingsScreen.this.getContext().getStateMachine2().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CLOSE_GAME));
                  }
               }
            };
            // When the game may be closed, the box offers a second, lobby button; otherwise it
            // shows only the OK button. In both cases the value is written only in the callback.
            if (mayCloseGameChecker.mayCloseGame())
            {
               MessageBoxService.builder()
                       .setTitle(getString("loc_maxbet_msgbox_title"))
                       .setText(getString("loc_maxbet_msgbox_text"))
                       .addButton(getString("loc_maxbet_msgbox_okbtn").toUpperCase(), -1)
                       .addButton(getString("loc_maxbet_msgbox_lobbybtn").toUpperCase(), -1)
                       .setCallback(result)
                       .show();
            }
            else
            {
               MessageBoxService.builder()
                       .setTitle(getString("loc_maxbet_msgbox_title"))
                       .setText(getString("loc_maxbet_msgbox_text"))
                       .addButton(getString("loc_maxbet_msgbox_okbtn").toUpperCase(), -1)
                       .setCallback(result)
                       .show();
            }
         }
         else
         {
            settings.setMaxBetEnabled(Boolean.valueOf(checked));
         }
         // Tracked as soon as the checkbox changes, before any confirmation is answered.
         gameContext.getTracker().track(TrackingEvent.Events.maxBet(checked));
      }
      else if (id == CHECKBOX_MUSIC)
      {
         settings.setMusicEnabled(checked);
         gameContext.getTracker().track(TrackingEvent.Events.music(checked));
      }
      else if (id == CHECKBOX_SOUND)
      {
         settings.setSoundEnabled(checked);
         gameContext.getTracker().track(TrackingEvent.Events.sound(checked));
      }
      else if (id == CHECKBOX_TIMED)
      {
         gameContext.getTracker().track(TrackingEvent.Events.localNotification(
                 checked,
                 LocalNotificationScheduler.NotificationType.TIMED_BONUS));
         // The scheduler's enabled flag is changed first, so updateBonusCheckbox reads the new
         // value. It reschedules or cancels only when the scheduler's isEnabled() is true.
         getContext().getAnalytics().setNotificationEnabled(
                 LocalNotificationScheduler.NotificationType.TIMED_BONUS,
                 checked,
                 true);
         updateBonusCheckbox(
                 LocalNotificationScheduler.NotificationType.TIMED_BONUS,
                 getContext().getAnalytics().isEnabled());
      }
      else if (id == CHECKBOX_SHOP)
      {
         gameContext.getTracker().track(TrackingEvent.Events.localNotification(
                 checked,
                 LocalNotificationScheduler.NotificationType.SHOP_BONUS));
         // Same order as the timed bonus branch, applied to the shop bonus.
         getContext().getAnalytics().setNotificationEnabled(
                 LocalNotificationScheduler.NotificationType.SHOP_BONUS,
                 checked,
                 true);
         updateBonusCheckbox(
                 LocalNotificationScheduler.NotificationType.SHOP_BONUS,
                 getContext().getAnalytics().isEnabled());
      }
      else if (id == CHECKBOX_PROMOTIONS_AND_NEWS)
      {
         gameContext.getTracker().track(TrackingEvent.Events.pushNotification(checked));
         // Promotions are written through the bonus handler's flags, under the same
         // channel.promotions key that updateBonusCheckboxes reads back.
         gameContext.getBonusHandler().setFlags("channel.promotions", checked, true);
      }
   }

   /**
    * The GameClientListener callbacks are empty, and isMuted and isConnected always answer false.
    */
   @Override
   public void setVolume(float volume) {
   }
   @Override
   public void showError(String title, String error) {
   }
   @Override
   public void showMessage(String message) {
   }
   @Override
   public void setFullscreen(boolean fullscreen) {
   }
   @Override
   public void setBalance(long balance) {
   }
   @Override
   public void showKickDialog(String title) {
   }
   @Override
   public void setMuted(boolean muted) {
   }

   @Override
   public boolean isMuted() {
      return false;
   }

   @Override
   public void onGameReady() {
   }

   @Override
   public void onKicked(String message) {
   }

   @Override
   public void restart() {
   }

   @Override
   public boolean isConnected() {
      return false;
   }

   @Override
   public void reconnect() {
   }

   @Override
   public void close() {
   }

   /**
    * Runs the download manager's request chain with the context. Without a manager nothing is
    * sent, and the button stays disabled as onActivate left it.
    */
   private void requestDownloadId()
   {
      IconDownloadManager request = this.downloadRequest;
      if (request != null)
      {
         // the download button is only enabled when the result is not zero
         request.buildDownloadChain(getContext())
                 .setSuccessHandler(new SuccessCallback<Object>()
                 {
                    @Override
                    public void accept(Object o)
                    {
                       // Only a Map result is used; any other success value leaves downloadId and
                       // the button unchanged.
                       if (o instanceof Map)
                       {
                          Map map = (Map) o;
                          // The result is stored before the button is updated, so a later
                          // onResume2 asks again only when it was 0.
                          downloadId = GameIconManager.sumSizes(map);
                          getViewContainer().setEnabled(BUTTON_DOWNLOAD, downloadId != 0L);
                       }
                    }
                 })
                 .onError(new ValueCallback()
                 {
                    @Override
                    public void onValue(Object id, String error)
                    {
                       // A failed request disables the button and leaves downloadId untouched, so
                       // while it is 0 the next resume retries.
                       getViewContainer().setEnabled(BUTTON_DOWNLOAD, false);
                    }
                 })
                 .execute();
      }
   }
}
