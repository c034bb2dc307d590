/*
 * Sends analytics events to the Adjust SDK, mapping each tracker callback to an event token read
 * from the supplied config. The constructor starts the SDK in the production environment with a
 * deeplink listener and an attribution listener that keeps the latest tracker token.
 * trackBaseEvent stores a user string that attachUserId adds as a "userid" callback parameter to
 * every event built later; events sent before that call carry no such parameter. Inputs that match
 * no case, such as an unlisted level or VIP status, send nothing.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.ixledor.gta.app.models.ApiConfigModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AdjustTracker extends AnalyticsTracker implements ActivityCallback {

  /**
   * Held weakly, so this tracker does not keep the activity reachable; each onActivity call
   * replaces it.
   */
  private WeakReference<Activity> activityRef;

  /**
   * Null until trackBaseEvent runs, and while null, attachUserId adds no parameter.
   */
  private String userId;

  /**
   * Only a non-null token from a later attribution replaces this value, so a null token keeps the
   * previous one.
   */
  private String trackerToken;

  private final ApiConfigModel.AdjustConfig adjustConfig;

  /**
   * onActivity runs first so the reference is set before SDK setup, which reads the activity's
   * application context and its launching intent.
   */
  AdjustTracker(Activity activity, ApiConfigModel.AdjustConfig adjustConfig) {
    onActivity(activity);
    this.adjustConfig = adjustConfig;
    String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

    // The app token comes from the supplied config, and the environment is fixed to production.
    AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), this.adjustConfig.token, environment);

    config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
      @Override
      public boolean launchReceivedDeeplink(Uri deeplink) {
        // Returning true lets the SDK open each received deeplink itself.
        return true;
      }
    });

    config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
      @Override public void onAttributionChanged(AdjustAttribution attribution) {
        if (attribution.trackerToken != null) {
          trackerToken = attribution.trackerToken;
        }
      }
    });

    config.setLogLevel(LogLevel.ERROR);

    // Each part is parsed with Long.valueOf, so a missing or non-numeric field throws
    // NumberFormatException and the constructor fails before Adjust.onCreate is reached.
    config.setAppSecret(
        Long.valueOf(this.adjustConfig.secretId),
        Long.valueOf(this.adjustConfig.info1),
        Long.valueOf(this.adjustConfig.info2),
        Long.valueOf(this.adjustConfig.info3),
        Long.valueOf(this.adjustConfig.info4));

    // The SDK must be created before appWillOpenUrl. The intent data passed next can be null when
    // the activity was not opened from a link.
    Adjust.onCreate(config);
    Adjust.appWillOpenUrl(activity.getIntent().getData(), activity.getApplicationContext());
  }

  /**
   * Mapped onto the SDK's resume call, while startSession below maps onto its pause call; callers
   * decide when each runs.
   */
  @Override
  public void flush() {
    Adjust.onResume();
  }

  @Override
  public void startSession() {
    Adjust.onPause();
  }

  @Override
  public void onActivity(Activity activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  protected void trackBaseEvent(String userType) {
    userId = userType;
  }

  /*
    Deposit Flow Tracking
  */
  @Override
  protected void trackEcommercePurchase(String amount, String currency, String sessionId)
      throws NumberFormatException {
    // The amount is parsed with Double.valueOf, so "12.50" with "EUR" records revenue 12.5 EUR. A
    // non-numeric amount throws NumberFormatException before anything is sent, as the throws
    // clause declares.
    AdjustEvent event = new AdjustEvent(adjustConfig.eventPurchase);
    event.setRevenue(Double.valueOf(amount), currency);
    attachUserId(event);
    Adjust.trackEvent(event);
  }

  @Override
  protected void trackFirstPurchase(String amount, String currency) {
    // The first, second, third and large purchase methods parse the amount the same way and differ
    // only in the event token.
    AdjustEvent event = new AdjustEvent(adjustConfig.eventFirstPurchase);
    event.setRevenue(Double.valueOf(amount), currency);
    attachUserId(event);
    Adjust.trackEvent(event);
  }

  @Override
  protected void trackSecondPurchase(String amount, String currency) {
    AdjustEvent event = new AdjustEvent(adjustConfig.eventSecondPurchase);
    event.setRevenue(Double.valueOf(amount), currency);
    attachUserId(event);
    Adjust.trackEvent(event);
  }

  @Override
  protected void trackThirdPurchase(String amount, String currency) {
    AdjustEvent event = new AdjustEvent(adjustConfig.eventThirdPurchase);
    event.setRevenue(Double.valueOf(amount), currency);
    attachUserId(event);
    Adjust.trackEvent(event);
  }

  @Override
  protected void trackLargePurchase(String amount, String currency) {
    AdjustEvent event = new AdjustEvent(adjustConfig.eventLargePurchase);
    event.setRevenue(Double.valueOf(amount), currency);
    attachUserId(event);
    Adjust.trackEvent(event);
  }

  /*
    Bonuses Barometer
  */
  @Override
  protected void trackSoiBonus() {
    // Sent without revenue, only with the userid parameter when one is set.
    AdjustEvent event = new AdjustEvent(adjustConfig.eventFullRegistration);
    attachUserId(event);
    Adjust.trackEvent(event);
  }

  @Override
  protected void trackDailyBonus(String dayInSequence) {
    // Matches the exact strings "1" to "5", so "6" or "01" sends nothing. A null argument throws
    // NullPointerException, because a String switch calls hashCode.
    switch (dayInSequence) {
      case "1":
        AdjustEvent event1 = new AdjustEvent(adjustConfig.eventBonusDailyDay1);
        attachUserId(event1);
        Adjust.trackEvent(event1);
        break;
      case "2":
        AdjustEvent event2 = new AdjustEvent(adjustConfig.eventBonusDailyDay2);
        attachUserId(event2);
        Adjust.trackEvent(event2);
        break;
      case "3":
        AdjustEvent event3 = new AdjustEvent(adjustConfig.eventBonusDailyDay3);
        attachUserId(event3);
        Adjust.trackEvent(event3);
        break;
      case "4":
        AdjustEvent event4 = new AdjustEvent(adjustConfig.eventBonusDailyDay4);
        attachUserId(event4);
        Adjust.trackEvent(event4);
        break;
      case "5":
        AdjustEvent event5 = new AdjustEvent(adjustConfig.eventBonusDailyDay5);
        attachUserId(event5);
        Adjust.trackEvent(event5);
        break;
      default:
        break;
    }
  }

  /**
   * This method and trackGameSession send nothing.
   */
  @Override
  protected void trackGameDownload(String gameId) {
  }

  @Override
  protected void trackGameSession(String gameId) {
  }

  /*
    Level Barometer
  */
  @Override
  protected void trackLevelUp(String levelId) {
    // Only the milestone levels 2, 10, 15, 40, 60 and 90 map to events; for example, "3" sends
    // nothing.
    switch (levelId) {
      case "2":
        AdjustEvent event2 = new AdjustEvent(adjustConfig.eventLevel2);
        attachUserId(event2);
        Adjust.trackEvent(event2);
        break;
      case "10":
        AdjustEvent event10 = new AdjustEvent(adjustConfig.eventLevel10);
        attachUserId(event10);
        Adjust.trackEvent(event10);
        break;
      case "15":
        AdjustEvent event15 = new AdjustEvent(adjustConfig.eventLevel15);
        attachUserId(event15);
        Adjust.trackEvent(event15);
        break;
      case "40":
        AdjustEvent event40 = new AdjustEvent(adjustConfig.eventLevel40);
        attachUserId(event40);
        Adjust.trackEvent(event40);
        break;
      case "60":
        AdjustEvent event60 = new AdjustEvent(adjustConfig.eventLevel60);
        attachUserId(event60);
        Adjust.trackEvent(event60);
        break;
      case "90":
        AdjustEvent event90 = new AdjustEvent(adjustConfig.eventLevel90);
        attachUserId(event90);
        Adjust.trackEvent(event90);
        break;
      default:
        break;
    }
  }

  /*
    VIP progression
   */

  @Override
  protected void trackVipLevelUp(String newStatus) {
    // The match is case-sensitive, so "gold" sends nothing.
    switch (newStatus) {
      case "BRONZE":
        AdjustEvent eventBronze = new AdjustEvent(adjustConfig.eventVipBronze);
        attachUserId(eventBronze);
        Adjust.trackEvent(eventBronze);
        break;
      case "SILVER":
        AdjustEvent eventSilver = new AdjustEvent(adjustConfig.eventVipSilver);
        attachUserId(eventSilver);
        Adjust.trackEvent(eventSilver);
        break;
      case "GOLD":
        AdjustEvent eventGold = new AdjustEvent(adjustConfig.eventVipGold);
        attachUserId(eventGold);
        Adjust.trackEvent(eventGold);
        break;
      case "DIAMOND":
        AdjustEvent eventDiamond = new AdjustEvent(adjustConfig.eventVipDiamond);
        attachUserId(eventDiamond);
        Adjust.trackEvent(eventDiamond);
        break;
      case "PLATINUM":
        AdjustEvent eventPlatinum = new AdjustEvent(adjustConfig.eventVipPlatinum);
        attachUserId(eventPlatinum);
        Adjust.trackEvent(eventPlatinum);
        break;
      case "RUBY":
        AdjustEvent eventRuby = new AdjustEvent(adjustConfig.eventVipRuby);
        attachUserId(eventRuby);
        Adjust.trackEvent(eventRuby);
        break;
      case "BLACK":
        AdjustEvent eventBlack = new AdjustEvent(adjustConfig.eventVipBlack);
        attachUserId(eventBlack);
        Adjust.trackEvent(eventBlack);
        break;
      default:
        break;
    }
  }

  /**
   * Properties passed here and to setDeviceProperties are ignored.
   */
  @Override
  public void setUserProperties(HashMap<String, String> properties) {
  }

  @Override
  public void setDeviceProperties(HashMap<String, String> properties) {
  }

  /**
   * Shared by every event method so that the userid parameter is added in one place.
   */
  private void attachUserId(AdjustEvent event) {
    if (userId != null) {
      event.addCallbackParameter("userid", userId);
    }
  }
}
