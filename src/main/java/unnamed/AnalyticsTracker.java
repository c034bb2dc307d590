/*
 * Turns one TrackingEvent into calls on abstract hooks that each concrete tracker implements.
 * trackEvent records the event, always calls trackBaseEvent, then tests each rule on its own
 * against the action, label, category and custom dimensions, so one event can fire several hooks.
 * It logs after each hook that runs. Purchase hooks may throw NumberFormatException, which is
 * caught for each hook separately, so one malformed price does not stop the remaining checks.
 */
package unnamed;

import java.util.Arrays;

public abstract class AnalyticsTracker implements EventTracker {

  /**
   * Last event passed to trackEvent; logTracked reads its action label, so it must be assigned
   * before any hook runs.
   */
  TrackingEvent event;
  /**
   * Level Up labels that are tracked: a label of "10" reaches trackLevelUp, "11" does not.
   */
  static final String[] levelMilestones = {"2", "10", "15", "40", "60", "90"};
  public static final String largePurchaseStart = "m";

  @Override
  public final void trackEvent(TrackingEvent event, String customUsername) {
    // Events without an action are dropped before the event field or any hook is touched.
    if (event.getAction() == null) {
      LogFacade.info("No tracking without action!");
      return;
    }

    this.event = event;

    // Runs for every event that has an action, before any specific rule, and receives
    // customUsername as its argument.
    trackBaseEvent(customUsername);

    // An ecommerce purchase expects the custom dimensions Price, CurrencyCode, GameID,
    // LargePurchase and NumberOfPurchase; each is read with toString, so a missing key throws out
    // of trackEvent instead of being logged.
    if (event.getAction().equalsIgnoreCase("ecommerce_purchase")) {
      try {
        trackEcommercePurchase(event.getCustomDimensions().get("Price").toString(),
          event.getCustomDimensions().get("CurrencyCode").toString(),
          event.getCustomDimensions().get("GameID").toString()
        );

        logTracked();
      } catch (NumberFormatException e) {
        LogFacade.info(getClass().getSimpleName() + " - Purchase price is malformed and couldn't be tracked!");
      }

      // Runs in addition to the generic purchase hook, and only when LargePurchase reads exactly
      // "true", compared case-sensitively.
      if (event.getCustomDimensions().get("LargePurchase").toString().equals("true")) {
        try {
          trackLargePurchase(event.getCustomDimensions().get("Price").toString(), event.getCustomDimensions().get("CurrencyCode").toString());

          logTracked();
        } catch (NumberFormatException e) {
          LogFacade.info(getClass().getSimpleName() + " - Purchase price is malformed and couldn't be tracked!");
        }
      }

      // Only counts "1", "2" and "3" get their own hook; any other count, such as "4", skips this
      // step.
      switch (event.getCustomDimensions().get("NumberOfPurchase").toString()) {
        case "1":
          try {
            trackFirstPurchase(event.getCustomDimensions().get("Price").toString(),
              event.getCustomDimensions().get("CurrencyCode").toString()
            );
            logTracked();
          } catch (NumberFormatException e) {
            LogFacade.info(getClass().getSimpleName() + " - Purchase price is malformed and couldn't be tracked!");
          }
          break;
        case "2":
          try {
            trackSecondPurchase(event.getCustomDimensions().get("Price").toString(),
              event.getCustomDimensions().get("CurrencyCode").toString()
            );
            logTracked();
          } catch (NumberFormatException e) {
            LogFacade.info(getClass().getSimpleName() + " - Purchase price is malformed and couldn't be tracked!");
          }
          break;
        case "3":
          try {
            trackThirdPurchase(event.getCustomDimensions().get("Price").toString(),
              event.getCustomDimensions().get("CurrencyCode").toString()
            );
            logTracked();
          } catch (NumberFormatException e) {
            LogFacade.info(getClass().getSimpleName() + " - Purchase price is malformed and couldn't be tracked!");
          }
          break;
      }
    }

    // Needs both category Bonus and action SOI Bonus, each compared ignoring case.
    if (event.getCategory().equalsIgnoreCase("Bonus") && event.getAction().equalsIgnoreCase("SOI Bonus")) {
      trackSoiBonus();

      logTracked();
    }

    if (event.getAction().equalsIgnoreCase("Level Up") && Arrays.asList(levelMilestones).contains(event.getLabel())) {
      trackLevelUp(event.getLabel());

      logTracked();
    }

    if (event.getAction().equalsIgnoreCase("Daily Bonus")) {
      trackDailyBonus(event.getCustomDimensions().get("DayStreak").toString());

      logTracked();
    }

    if (event.getAction().equalsIgnoreCase("Vip Level Up")) {
      trackVipLevelUp(event.getLabel());

      logTracked();
    }

    // Download and session rules fire only for the label Started; any other label is ignored here.
    if (event.getAction().equalsIgnoreCase("Game Download") && event.getLabel().equalsIgnoreCase("Started")) {
      trackGameDownload(event.getCustomDimensions().get("GameID").toString());
      
      logTracked();
    }

    if (event.getAction().equalsIgnoreCase("Game Session") && event.getLabel().equalsIgnoreCase("Started")) {
      trackGameSession(event.getCustomDimensions().get("GameID").toString());

      logTracked();
    }
  }

  /**
   * Logs the current event's action label with the concrete tracker's class name, once for each
   * hook that ran.
   */
  private void logTracked() {
    LogFacade.info(getClass().getSimpleName() + " - Tracking Event: " + event.getActionLabel());
  }

  protected abstract void trackBaseEvent(String eventName);

  protected abstract void trackLevelUp(String level);

  protected abstract void trackSoiBonus();

  protected abstract void trackFirstPurchase(String price, String currency) throws NumberFormatException;

  protected abstract void trackSecondPurchase(String price, String currency) throws NumberFormatException;

  protected abstract void trackThirdPurchase(String price, String currency) throws NumberFormatException;

  protected abstract void trackLargePurchase(String price, String currency) throws NumberFormatException;

  protected abstract void trackEcommercePurchase(String price, String currency, String gameId) throws NumberFormatException;

  protected abstract void trackDailyBonus(String dayStreak);

  protected abstract void trackVipLevelUp(String level);

  protected abstract void trackGameDownload(String gameId);

  protected abstract void trackGameSession(String gameId);

}
