/*
 * Shows the terms text and the newsletter and marketing-profiling choices for a registration step,
 * and fetches a reward amount to display. The constructor takes the register profile from the
 * controller, and initComponent derives two flags from it: upgrade (the user is a guest) and
 * marketing profiling already set. The marketing choice is enforced through a ConstantRule whose
 * outcome starts false and becomes true once either marketing button is pressed. Pressing register
 * validates that rule and posts the MarketingConsent step. onActivate pushes the flags and current
 * choices back into the view options. Other code reads the results through isNewsletterAccepted
 * and getMarketingAccepted.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;

import java.util.Hashtable;

public class ProfilingConsentComponent extends ComponentWidget<UserFunController, AppMvcController> implements ValueListener {

	/**
	 * Key under which the state is marked busy while the reward fetch runs; the fetch's finally
	 * handler clears it.
	 */
	public static final String EVENT_BONUS = "fetchEventBonus";
	/**
	 * Option keys given to the view through putOption; the string values are the option names, so
	 * changing one changes which option is set.
	 */
	public static final String PROPERTY_IS_UPGRADE = "isUpgrade";
	public static final String PROPERTY_IS_MARKETING_PROFILING_SET = "isMarketingProgilingSet";
	public static final String PROPERTY_POSITION_ADAPTION = "positionAdaption";
	public static final String PROPERTY_NEWSLETTER_ACCEPT_CLICKED = "newsletterAcceptClicked";
	public static final String PROPERTY_NEWSLETTER_DECLINE_CLICKED = "newsletterDeclineClicked";
	public static final String PROPERTY_MARKETING_ACCEPT_CLICKED = "marketingAcceptClicked";
	public static final String PROPERTY_MARKETING_DECLINE_CLICKED = "marketingDeclineClicked";
	public static final String PROPERTY_LINK_HANDLER = "linkHandler";
	
	public static final int BUTTON_REGISTER = IdGenerator.nextId();
	public static final int LABEL_REWARD = IdGenerator.nextId();
	public static final int LABEL_GTC_DPP_CONSENT = IdGenerator.nextId();
	public static final int LABEL_BENEFIT_FREESPINS = IdGenerator.nextId();
	public static final int LABEL_MARKETING_CONSENT_DESC = IdGenerator.nextId();
	public static final int LABEL_RADIO_NEWSLETTER_ACCEPT = IdGenerator.nextId();
	public static final int LABEL_RADIO_NEWSLETTER_DECLINE = IdGenerator.nextId();
	public static final int LABEL_RADIO_MARKETING_ACCEPT = IdGenerator.nextId();
	public static final int LABEL_RADIO_MARKETING_DECLINE = IdGenerator.nextId();
	public static final int LABEL_NEWSLETTER_CONSENT_DESC = IdGenerator.nextId();
	public static final int BUTTON_MARKETING_ACCEPT = IdGenerator.nextId();
	public static final int BUTTON_MARKETING_DECLINE = IdGenerator.nextId();
	public static final int BUTTON_NEWSLETTER_ACCEPT = IdGenerator.nextId();
	public static final int BUTTON_NEWSLETTER_DECLINE =IdGenerator.nextId();
	public static final int RADIO_GROUP_MARKETING_PROFILING =IdGenerator.nextId();

	private UserProfile playerProfile;

	private ValidationStore validationGroup;
	private ConstantRule profilingRadioGroup;

	private boolean isUpgrade = false;
	private boolean isMarketingProfilingSet = false;
	/**
	 * Newsletter counts as accepted unless decline is pressed. Marketing counts as declined until
	 * accept is pressed or the upgrade case in initComponent applies.
	 */
	private boolean newsletterAccepted = true;
	private boolean marketingAccepted = Boolean.FALSE;
	/**
	 * Set by either marketing button; onActivate restores the marketing highlight only after one
	 * of them has been pressed.
	 */
	private boolean marketingClicked = false;

	/**
	 * Field initializers run after the superclass constructor returns and before the constructor
	 * body, so getContext is already usable here while playerProfile is still null.
	 */
	private MobileCoreService bonusSource = getContext().getCmsClient();

	public ProfilingConsentComponent(StateBase parent, int id, UserFunController controller) {
		super(parent, id, controller);
		// The profile may be null; initComponent then leaves both derived flags false.
		this.playerProfile = controller.getRegisterData();
	}

	@Override
	public void initComponent() {
		super.initComponent();
		ControllerFacade controllerFacade = this.getView();
		
		if(playerProfile != null) {
			this.isUpgrade = playerProfile.isGuestUser();
			
			ConfigEntry mpConsent = playerProfile.getMpConsent();
			
			if (mpConsent != null) {
				// Without a consent entry the flag keeps its false default.
				this.isMarketingProfilingSet = mpConsent.getEnabled();
			}
		}

		// Android gets its own terms text key; every other platform uses the ios key.
		String gtcLabel = getContext().getPlatformInfo().getPlatform() == Platform.android ? "loc_full_register_accept_terms_android" : "loc_full_register_accept_terms_ios";
		controllerFacade.setPageTitle(LABEL_GTC_DPP_CONSENT, this.getString(gtcLabel));

		GameListModel filterState = ((GameListComponent) this.getChildAt(GameListComponent.COMPONENT_KEY)).getFilterState();
		controllerFacade.setItemName(LABEL_BENEFIT_FREESPINS, AdvantageHelper.getFreeSpinText(getContext().getTextSource(), getContext().getUserSettings().getSettingsState(), filterState));
		
		controllerFacade.setPageTitle(LABEL_MARKETING_CONSENT_DESC, this.getString("loc_profiling_marketing"));
		controllerFacade.setPageTitle(LABEL_RADIO_MARKETING_ACCEPT, this.getString("loc_checkbox_newsletter_agree"));
		controllerFacade.setPageTitle(LABEL_RADIO_MARKETING_DECLINE, this.getString("loc_profiling_no"));
		controllerFacade.setPageTitle(LABEL_RADIO_NEWSLETTER_ACCEPT, this.getString("loc_checkbox_newsletter_agree"));
		controllerFacade.setPageTitle(LABEL_RADIO_NEWSLETTER_DECLINE, this.getString("loc_profiling_no"));
		controllerFacade.setPageTitle(LABEL_NEWSLETTER_CONSENT_DESC, this.getString("loc_profiling_newsletter"));
		
		// Only the register caption is upper-cased; the upgrade caption is used as the string
		// resource gives it.
		controllerFacade.logMessage(BUTTON_REGISTER, this.isUpgrade ? this.getString("loc_upgrade_button") : this.getString("loc_register").toUpperCase(), null);
		controllerFacade.logMessage(BUTTON_MARKETING_ACCEPT, null, null);
		controllerFacade.logMessage(BUTTON_MARKETING_DECLINE, null, null);
		controllerFacade.logMessage(BUTTON_NEWSLETTER_ACCEPT, null, null);
		controllerFacade.logMessage(BUTTON_NEWSLETTER_DECLINE, null, null);

		getNavigator().addListener(this);
		
		// The link handler compares the link value with "terms", "pp" and "profiling", and each
		// match fetches the LobbyNavigator child; any other value does nothing.
		controllerFacade.putOption(PROPERTY_LINK_HANDLER, new ValueConsumer<String>() {
			@Override
			public void accept(String value) {
				if ("terms".equals(value)) {
					((LobbyNavigator) getChildAt(LobbyNavigator.COMPONENT_KEY)).openGeneralTerms();
				} else if ("pp".equals(value)) {
					((LobbyNavigator) getChildAt(LobbyNavigator.COMPONENT_KEY)).getStyles();
				} else if ("profiling".equals(value)) {
					((LobbyNavigator) getChildAt(LobbyNavigator.COMPONENT_KEY)).getLayout();
				}
			}
		});
		
		this.getView().putOption(PROPERTY_IS_UPGRADE, this.isUpgrade);
		
		validationGroup = new ValidationStore();
		// The rule starts with outcome false, so validating before any marketing choice fails and
		// reports the profiling notice text.
		profilingRadioGroup = new ConstantRule(RADIO_GROUP_MARKETING_PROFILING, false, this.getString("loc_profiling_notice"));
		validationGroup.addRule(RADIO_GROUP_MARKETING_PROFILING, profilingRadioGroup);

		if (controllerFacade instanceof ValidationListener) {
			validationGroup.addListener((ValidationListener)controllerFacade);
		}
		
		// A guest upgrading who already has profiling set starts with the rule satisfied and
		// marketing accepted, so register passes without a marketing press.
		if (this.isUpgrade && this.isMarketingProfilingSet) {
			profilingRadioGroup.setOutcome(true);
			this.marketingAccepted = Boolean.TRUE;
		}
	}

	@Override
	public void onActivate(int id, Object data) {
		super.onActivate(id, data);
		// These options are pushed on every activation, not only the first one.
		this.getView().putOption(ProfilingConsentComponent.PROPERTY_POSITION_ADAPTION, this.isUpgrade);

		this.getView().putOption(ProfilingConsentComponent.PROPERTY_IS_MARKETING_PROFILING_SET, this.isMarketingProfilingSet);

		// On return from the web view popup, each accept/decline pair is set again with exactly
		// one TRUE and the other null. For example, newsletterAccepted false gives accept null and
		// decline TRUE. The marketing pair is restored only when register is enabled and a
		// marketing button was pressed.
		if (id == LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP) {
			this.getView().putOption(PROPERTY_NEWSLETTER_ACCEPT_CLICKED, this.newsletterAccepted ? Boolean.TRUE : null);
			this.getView().putOption(PROPERTY_NEWSLETTER_DECLINE_CLICKED, !this.newsletterAccepted ? Boolean.TRUE : null);
			if (getItemPublisher().isEnabled(BUTTON_REGISTER) && marketingClicked) {
				this.getView().putOption(PROPERTY_MARKETING_ACCEPT_CLICKED, this.marketingAccepted ? Boolean.TRUE : null);
				this.getView().putOption(PROPERTY_MARKETING_DECLINE_CLICKED, !this.marketingAccepted ? Boolean.TRUE : null);
			}
		}
	}

	@Override
	public void onInTransitionComplete(int id, Object data) {
		super.onInTransitionComplete(id, data);
		// The reward fetch runs after every completed in-transition, so it repeats each time the
		// page is shown.
		this.fetchEventBonus();
	}

	@Override
	public void onValueChanged(int id) {
		if (id == BUTTON_REGISTER) {
			// Only the marketing group is checked; the newsletter choice always holds a value
			// through its default, so it has no rule.
			validationGroup.validate(RADIO_GROUP_MARKETING_PROFILING);
			if (validationGroup.isValid(RADIO_GROUP_MARKETING_PROFILING)) {
				getState().post(new StateRegisterFun.StepChangedEvent(StateRegisterFun.RegisterStep.MarketingConsent));
			}
		}
		else if (id == BUTTON_NEWSLETTER_ACCEPT) {
			this.getView().putOption(PROPERTY_NEWSLETTER_ACCEPT_CLICKED, Boolean.TRUE);
			this.newsletterAccepted = true;
		}
		else if (id == BUTTON_NEWSLETTER_DECLINE) {
			this.getView().putOption(PROPERTY_NEWSLETTER_DECLINE_CLICKED, Boolean.TRUE);
			this.newsletterAccepted = false;
		}
		else if (id == BUTTON_MARKETING_ACCEPT) {
			this.getView().putOption(PROPERTY_MARKETING_ACCEPT_CLICKED, Boolean.TRUE);
			this.marketingAccepted = Boolean.TRUE;
			marketingClicked = true;
			
			// Both accept and decline set the outcome to true, so the rule checks that a choice
			// was made, not which one. The immediate validate updates any error shown by an
			// earlier failed register press.
			profilingRadioGroup.setOutcome(true);
			validationGroup.validate(RADIO_GROUP_MARKETING_PROFILING);
		}
		else if (id == BUTTON_MARKETING_DECLINE) {
			this.getView().putOption(PROPERTY_MARKETING_DECLINE_CLICKED, Boolean.TRUE);
			this.marketingAccepted = Boolean.FALSE;
			marketingClicked = true;
			
			profilingRadioGroup.setOutcome(true);
			validationGroup.validate(RADIO_GROUP_MARKETING_PROFILING);
		}
	}

	/**
	 * Marks the state busy, then requests the amount for the profile's level. A non-null success
	 * publishes the translated text with consentingAmount filled in and makes the label visible. A
	 * null success changes nothing. An error publishes the fallback text without calling
	 * setVisible. The finally handler clears the busy mark after either outcome.
	 */
	private void fetchEventBonus() {
		((StateRegisterFun)this.getState()).setBusyFor(EVENT_BONUS, true);
		ConsentRequests.requestItem(this.bonusSource, this.playerProfile.getLevel())
		.setSuccessHandler(new ValueConsumer<AmountResponse>() {
			@Override
			public void accept(final AmountResponse value) {
				if (value != null) {
					getPublisher().publish(LABEL_REWARD, getContext().getTextSource().translate("loc_profiling_receive_twists", new Hashtable<String, String>() {
						{
							// The anonymous Hashtable subclass fills the placeholder in its
							// instance initializer before translate receives it.
							this.put("consentingAmount", getContext().getBalanceFormatter().format(value.amount, false));					
						}
					}));
					getPublisher().setVisible(LABEL_REWARD, true);
				}
			}
		})
		.onError(new ValueCallback() {
			@Override
			public void onValue(Object param, String message) {
				getPublisher().publish(LABEL_REWARD, getContext().getTextSource().translate("loc_profiling_receive_step_fallback"));
			}
		})
		.onFinally(new Runnable() {
			@Override
			public void run() {
				((StateRegisterFun)getState()).setBusyFor(EVENT_BONUS, false);
			}
		})
		.execute();

	}

	public boolean isNewsletterAccepted() {
		return newsletterAccepted;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getMarketingAccepted() {
		return marketingAccepted;
	}
	
}
