/*
 * Asks the user for profiling consent in a popup. Entering marks the reminder as no longer
 * available and hides the reward label. Once the entry transition finishes, the bonus amount for
 * the user's level is requested and, if a response arrives, shown in that label. The consent
 * button sets the marketing flag, then claims the Consent campaign bonus after a one-second delay,
 * enables the profile's consent entry and closes; the later button just closes.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import unnamed.AppMvcController;
import unnamed.BonusUtils;
import unnamed.CampaignMessage;
import unnamed.ConfigEntry;
import unnamed.ConsentRequests;
import unnamed.ConsentReminderModel;
import unnamed.ControllerFacade;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.MobileCoreService;
import unnamed.ValueListener;
import unnamed.UserProfile;
import unnamed.ValueConsumer;
import unnamed.AmountResponse;

public class StateConsentReminder extends StatePopupBase<LobbyNavigator, AppMvcController> implements ValueListener {
  public static final int LABEL_TITLE = IdGenerator.next();
  public static final int LABEL_DESC = IdGenerator.next();
  public static final int ANIMATED_TEXT_EVENTS = IdGenerator.next();
  public static final int ANIMATED_TEXT_BONI = IdGenerator.next();
  public static final int ANIMATED_TEXT_OFFERS = IdGenerator.next();
  public static final int BUTTON_CONSENT = IdGenerator.next();
  public static final int BUTTON_CONSENT_LATER = IdGenerator.next();
  public static final int LABEL_REWARD = IdGenerator.next();
  /**
   * Busy keys: CLAIM_BONUS covers the consent-and-claim chain and EVENT_BONUS the amount request.
   * Each is set true before its request and false in whenDone.
   */
  public static final String CLAIM_BONUS = "claimConsentBonus";
  public static final String EVENT_BONUS = "fetchConsentBonus";
  public static final String PROPERTY_LINK_HANDLER = "link_handler";

  private MobileCoreService storage;
  private UserProfile consentController;
  /**
   * Read once in the constructor from the navigator.
   */
  private ConsentReminderModel consentSettings;

  public StateConsentReminder(int customStateId, int allowedInstances, AppMvcController controller, boolean populateOnStart, LobbyNavigator parent) {
    super(customStateId, allowedInstances, controller, populateOnStart, parent);
    storage = controller.getCmsClient();
    consentController = parent.getUserProfile();
    consentSettings = parent.isMuted().getConsentReminderModel();
  }

  @Override
  public void addView(ControllerFacade formatResult) {
    super.addView(formatResult);

    formatResult.setText(LABEL_TITLE, getString("loc_profiling_title"));
    formatResult.setText(LABEL_DESC, getString("loc_profiling_grant_consent"));
    formatResult.setText(ANIMATED_TEXT_EVENTS, getString("loc_profiling_special_events"));
    formatResult.setText(ANIMATED_TEXT_BONI, getString("loc_profiling_extra_bonuses"));
    formatResult.setText(ANIMATED_TEXT_OFFERS, getString("loc_profiling_tailored_deals"));
    formatResult.addButton(BUTTON_CONSENT, getString("loc_profiling_consent").toUpperCase(), null);
    formatResult.addButton(BUTTON_CONSENT_LATER, getString("loc_profiling_later").toUpperCase(), null);
    formatResult.getEventDispatcher().addListener(this);

    formatResult.setText(LABEL_REWARD, getString("loc_profiling_receive_twists"));

    // Links in the popup text are routed here; only the value "profiling" has an effect, opening
    // the profiling screen through the navigator component.
    formatResult.putOption(PROPERTY_LINK_HANDLER, new ValueConsumer<String>() {
      @Override
      public void accept(String value) {
        if("profiling".equals(value)) {
          ((LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY)).showProfiling();
        }
      }
    });
  }

  @Override
  public void onEnter2(int previousState, Object ctx) {
    super.onEnter2(previousState, ctx);
    // The flag is cleared as soon as the popup is entered, before the user picks either button.
    consentSettings.setConsentReminderAvailable(false);
    // Stays hidden until the amount request returns a non-null response.
    getViewState().getViewContainer().setVisible(LABEL_REWARD, false);
  }

  @Override
  public void onInTransitionComplete(int previousState, Object ctx) {
    super.onInTransitionComplete(previousState, ctx);
    // The amount request starts only after the entry transition ends.
    requestConsentBonus();
  }

  private void requestConsentBonus() {
    setBusyFor(EVENT_BONUS, true);

    // The amount is requested for the user's level; a null response leaves the reward label
    // hidden.
    ConsentRequests.requestItem(storage, consentController.getLevel())
        .setSuccessHandler(new ValueConsumer<AmountResponse>() {
          @Override
          public void accept(final AmountResponse response) {
            if (response != null) {
              // The localized text receives the formatted amount under the placeholder name
              // consentingAmount.
              getViewState().getViewContainer().updateText(LABEL_REWARD, getController().getStringLookup().format("loc_profiling_receive_twists", new Hashtable<String, String>() {{
                put("consentingAmount", getController().getNumberFormatter().format(response.amount));
              }}));
              getViewState().getViewContainer().setVisible(LABEL_REWARD, true);
            }

          }
        })
        .whenDone(new Runnable() {
          @Override
          public void run() {
            // Clears the busy flag set before the request.
            setBusyFor(EVENT_BONUS, false);
          }
        })
        .start();
  }

  @Override
  public void onValueChanged(int controllerId) {
    // Other controller ids are ignored, and no super handler is called.
    if (controllerId == BUTTON_CONSENT) {
      claimConsentBonus();
    } else if (controllerId == BUTTON_CONSENT_LATER) {
      close();
    }
  }

  private void claimConsentBonus() {
    setBusyFor(CLAIM_BONUS, true);

    // The bonus claim is chained after the marketing-flag request and delayed by one second.
    ConsentRequests.requestMarketingFlag(getController().getNrgsClient(), true)
        .then(BonusUtils.claimBonusType(CampaignMessage.CampaignType.Consent, getNavigator(), null).delay(1L, TimeUnit.SECONDS))
        .setSuccessHandler(new ValueConsumer<Object>() {
      @Override
      public void accept(Object value) {
        // On success, the stored consent entry, if present, is enabled and written back to the
        // profile.
        ConfigEntry consent = consentController.getMpConsent();
        if (consent != null) {
          consent.setEnabled(true);
          consentController.setMpConsent(consent);
        }
      }
    }).whenDone(new Runnable() {
      @Override
      public void run() {
        // The busy flag is cleared first, then the popup closes.
        setBusyFor(CLAIM_BONUS, false);
        close();
      }
    }).start();
  }
}
