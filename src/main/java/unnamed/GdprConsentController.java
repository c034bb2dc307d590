/*
 * Runs a consent screen with three sections: terms, where one checkbox covers two entries, plus
 * newsletter and profiling, each with an accept and a decline checkbox. A ConsentState held in
 * options decides which sections exist and how each one behaves. A GdprModel holds the choices the
 * user has not yet saved. The call order is: initialize sets texts and registers listeners,
 * onEnter2 may replace the options, and syncConsentState copies the profile into the model and
 * posts a UI refresh. Checkbox callbacks then edit the model, and buildPersistChain sends the
 * model to the server and writes it back into the user profile.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import unnamed.ConsentState.AcceptMode;
import unnamed.ConsentState.ConsentAction;
import unnamed.ConsentState.ConsentCategory;
import unnamed.ConsentState.ConsentResponse;

/**
 * Receives checkbox changes through onFlagChanged as a FlagListener and button clicks through
 * onValueChanged as a ValueListener; initialize registers both.
 */
public class GdprConsentController 
extends ViewStateContainer<AppMvcController> 
implements ValueListener, FlagListener {
    /**
     * The String constants are localization keys passed to getString or to the timeline's
     * translate; they are not shown text.
     */
    public static final String BUTTON_CHANGE_TEXT = "loc_change_button";
    public static final String BUTTON_READ_NOW_TEXT = "loc_read_gtc";
    public static final String BUTTON_RESPONSIBLE_TEXT = "loc_read_gtc";
    public static final String CHECKBOX_NEWSLETTER_ACCEPT_TEXT = "loc_checkbox_newsletter_agree";
    public static final String CHECKBOX_NEWSLETTER_DECLINE_TEXT = "loc_checkbox_newsletter_disagree";
    public static final String CHECKBOX_PROFILING_ACCEPT_TEXT = "loc_checkbox_marketingconsent_agree";
    public static final String CHECKBOX_PROFILING_DECLINE_TEXT = "loc_checkbox_marketingconsent_disagree";
    public static final String CHECKBOX_TERMS_ACCEPT_TEXT = "loc_gtc_pp_checkboxtext";
    public static final String LABEL_ACCEPTED_ON_DATE_TEXT = "loc_accepted_on_date";
    public static final String LABEL_ACCEPTED_TEXT = "loc_accepted";
    public static final String LABEL_DECLINED_ON_DATE_TEXT = "loc_declined_on_date";
    public static final String LABEL_DECLINED_TEXT = "loc_declined";
    public static final String LABEL_MP_HEADER_TEXT = "loc_marketingconsent_policy";
    public static final String LABEL_NEWSLETTER_HEADER_TEXT = "loc_offers_title";
    public static final String LABEL_PROFILING_HEADER_TEXT = "loc_consent_title";
    public static final String LABEL_RESONSIBLE_TEXT = "loc_responsible_gaming";
    public static final String LABEL_TERMS_DPP_HEADER_TEXT = "loc_gdpr_dpp";
    public static final String LABEL_TERMS_GTC_HEADER_TEXT = "loc_gdpr_gtc";
    public static final String LABEL_TERMS_HEADER_TEXT = "loc_gdpr_terms_title";
    public static final String LABEL_VALIDATION_ERROR_TEXT = "loc_checkbox_validation_error";
    /**
     * Prefix for every LogFacade.info message this class writes, so its log lines can be grouped.
     */
    private static final String LOG_TAG = "GDPR - ";
    private static final String OPERATION_FETCH_DATA = "fetch_data";

/**
 * options may be null, and every hasXOption check returns false in that case; the model starts
 * empty until syncConsentState fills it.
 */
public GdprConsentController(StateBase s, int viewId, ConsentState options, LobbyNavigator session) {
	super(s, viewId);
	this.options = options;
	this.session = session;
	this.consentState = new GdprModel();
}

@Override
public void initialize() {
    super.initialize();

    // Static texts are set once here. Containers and date labels get null, and their visibility
    // and date text are set later by refreshOnUiThread.
    ControllerFacade view = this.getView();
    view.setPageTitle(CONTAINER_TERMS, null);
    view.setPageTitle(GdprConsentController.LABEL_TERMS_HEADER, this.getString(GdprConsentController.LABEL_TERMS_HEADER_TEXT));
    view.setPageTitle(GdprConsentController.LABEL_TERMS_GTC_HEADER, this.getString(GdprConsentController.LABEL_TERMS_GTC_HEADER_TEXT));
    view.setPageTitle(GdprConsentController.LABEL_TERMS_DPP_HEADER, this.getString(GdprConsentController.LABEL_TERMS_DPP_HEADER_TEXT));
    // The checkbox starts unchecked; its real state is applied by updateTermsSection.
    view.logMessageWithFlag(CHECKBOX_TERMS_ACCEPT, this.getString(GdprConsentController.CHECKBOX_TERMS_ACCEPT_TEXT), "hint: accept the terms", false);
    view.setPageTitle(GdprConsentController.LABEL_TERMS_GTC_DATE, null);
    view.setPageTitle(GdprConsentController.LABEL_TERMS_DPP_DATE, null);
    // Button captions are upper-cased after lookup.
    view.logMessage(GdprConsentController.BUTTON_GTC, this.getString(GdprConsentController.BUTTON_READ_NOW_TEXT).toUpperCase(), "hint: read gtc");
    view.logMessage(BUTTON_DPP, this.getString(BUTTON_READ_NOW_TEXT).toUpperCase(), "hint: read dpp");
    view.setPageTitle(LABEL_RESPONSIBLE, this.getString(LABEL_RESONSIBLE_TEXT));
    view.logMessage(BUTTON_RESPONSBLE, this.getString(BUTTON_RESPONSIBLE_TEXT).toUpperCase(), "hint: read");
    view.setPageTitle(CONTAINER_NEWSLETTER, null);
    view.setPageTitle(LABEL_NEWSLETTER_HEADER, this.getString(LABEL_NEWSLETTER_HEADER_TEXT));
    view.logMessageWithFlag(CHECKBOX_NEWSLETTER_ACCEPT, this.getString(CHECKBOX_NEWSLETTER_ACCEPT_TEXT), "hint: accept the offers", false);
    view.logMessageWithFlag(CHECKBOX_NEWSLETTER_DECLINE, this.getString(CHECKBOX_NEWSLETTER_DECLINE_TEXT), "hint: decline the offers", false);
    view.setPageTitle(LABEL_NEWSLETTER_DATE, null);
    view.setPageTitle(CONTAINER_NEWSLETTER_BENEFITS, null);
    // Fills the three newsletter benefit labels from newsletterAdvantages, matched by index.
    this.setBenefitTexts(newsletterBenefitIds, newsletterAdvantages);
    view.logMessage(BUTTON_NEWSLETTER_CHANGE, this.getString(BUTTON_CHANGE_TEXT).toUpperCase(), "hint: change");
    view.setPageTitle(LABEL_MP_HEADER, this.getString(LABEL_MP_HEADER_TEXT));
    view.logMessage(BUTTON_MP, this.getString(BUTTON_READ_NOW_TEXT).toUpperCase(), "hint: read now");
    view.setPageTitle(CONTAINER_PROFILING, null);
    view.setPageTitle(LABEL_PROFILING_HEADER, this.getString(LABEL_PROFILING_HEADER_TEXT));
    view.logMessageWithFlag(CHECKBOX_PROFILING_ACCEPT, this.getString(CHECKBOX_PROFILING_ACCEPT_TEXT), "hint: accept the consent", false);
    view.logMessageWithFlag(CHECKBOX_PROFILING_DECLINE, this.getString(CHECKBOX_PROFILING_DECLINE_TEXT), "hint: decline the consent", false);
    view.setPageTitle(LABEL_PROFILING_DATE, null);
    this.setBenefitTexts(profilingBenefitIds, marketingAdvantages);
    view.logMessage(BUTTON_PROFILING_CHANGE, this.getString(BUTTON_CHANGE_TEXT).toUpperCase(), "hint: change");
    view.setPageTitle(CONTAINER_PROFILING_BENEFITS, null);
    view.setPageTitle(LABEL_VALIDATION_ERROR, this.getString(LABEL_VALIDATION_ERROR_TEXT));
    // Without these two registrations onFlagChanged and onValueChanged would never run for this
    // screen.
    this.getViewLayout().addFlagListener(this);
    this.getViewBase().addListener(this);
}

@Override
public void onEnter2(int fromState, Object data) {
    super.onEnter2(fromState, data);
    // data may be the options themselves or an array that holds them; any other data keeps the
    // options from the constructor or an earlier entry.
    if(data instanceof ConsentState) {
        options = ((ConsentState)data);
    }
    else if(data instanceof Object[]) {
        // the first consent options found among the transition data win
        for(Object item : (Object[])data) {
            if(item instanceof ConsentState) {
                options = ((ConsentState)item);
                return;
            }
        }
    }
}

/**
 * Pairs ids.get(i) with benefitIdList[i], so the array must be at least as long as the vector or
 * indexing throws; a null key gives an empty label. Both vector and array pairs here have three
 * entries each.
 */
private void setBenefitTexts(Vector<Integer> ids, String[] benefitIdList) {
    int index = 0;
    while(index < ids.size()) {
        this.getView().setPageTitle(ids.get(index).intValue(), benefitIdList[index] == null ? "" : this.getString(benefitIdList[index]));
        ++index;
    }
}

/**
 * Key arrays that line up index by index with newsletterBenefitIds and profilingBenefitIds.
 */
public static final String[] newsletterAdvantages = new String[]{"loc_newsletter_advantage_one", "loc_newsletter_advantage_two", "loc_newsletter_advantage_three"};public static final String[] marketingAdvantages = new String[]{"loc_marketing_advantage_one", "loc_marketing_advantage_two", "loc_marketing_advantage_three"};
/**
 * View ids are drawn from IdGenerator.nextId as the class loads, in declaration order, because
 * static initializers run top to bottom; onFlagChanged and onValueChanged match events against
 * these values.
 */
public static final int CONTAINER_TERMS = IdGenerator.nextId();
public static final int LABEL_TERMS_HEADER = IdGenerator.nextId();
public static final int LABEL_TERMS_GTC_HEADER = IdGenerator.nextId();
public static final int LABEL_TERMS_DPP_HEADER = IdGenerator.nextId();
public static final int CHECKBOX_TERMS_ACCEPT = IdGenerator.nextId();
public static final int LABEL_TERMS_GTC_DATE = IdGenerator.nextId();
public static final int LABEL_TERMS_DPP_DATE = IdGenerator.nextId();
public static final int BUTTON_GTC = IdGenerator.nextId();
public static final int BUTTON_DPP = IdGenerator.nextId();
public static final int LABEL_RESPONSIBLE = IdGenerator.nextId();
public static final int BUTTON_RESPONSBLE = IdGenerator.nextId();
public static final int CONTAINER_NEWSLETTER = IdGenerator.nextId();
public static final int LABEL_NEWSLETTER_HEADER = IdGenerator.nextId();
public static final int CHECKBOX_NEWSLETTER_ACCEPT = IdGenerator.nextId();
public static final int CHECKBOX_NEWSLETTER_DECLINE = IdGenerator.nextId();
public static final int LABEL_NEWSLETTER_DATE = IdGenerator.nextId();
public static final int CONTAINER_NEWSLETTER_BENEFITS = IdGenerator.nextId();
/**
 * An anonymous Vector subclass whose instance initializer draws three ids, between
 * CONTAINER_NEWSLETTER_BENEFITS and BUTTON_NEWSLETTER_CHANGE.
 */
public static final Vector<Integer> newsletterBenefitIds = new Vector<Integer>() {
    {
        add(Integer.valueOf(IdGenerator.nextId()));
        add(Integer.valueOf(IdGenerator.nextId()));
        add(Integer.valueOf(IdGenerator.nextId()));
    }
};
public static final int BUTTON_NEWSLETTER_CHANGE = IdGenerator.nextId();
public static final int CONTAINER_PROFILING = IdGenerator.nextId();
public static final int LABEL_PROFILING_HEADER = IdGenerator.nextId();
public static final int CHECKBOX_PROFILING_ACCEPT = IdGenerator.nextId();
public static final int CHECKBOX_PROFILING_DECLINE = IdGenerator.nextId();
public static final int LABEL_PROFILING_DATE = IdGenerator.nextId();
public static final int CONTAINER_PROFILING_BENEFITS = IdGenerator.nextId();
public static final Vector<Integer> profilingBenefitIds = new Vector<Integer>() {
    {
        add(Integer.valueOf(IdGenerator.nextId()));
        add(Integer.valueOf(IdGenerator.nextId()));
        add(Integer.valueOf(IdGenerator.nextId()));
    }
};
public static final int BUTTON_PROFILING_CHANGE = IdGenerator.nextId();
public static final int LABEL_MP_HEADER = IdGenerator.nextId();
public static final int BUTTON_MP = IdGenerator.nextId();
public static final int LABEL_VALIDATION_ERROR = IdGenerator.nextId();

/**
 * Decides which sections show and how they behave; onEnter2 can replace it.
 */
private ConsentState options;
private final LobbyNavigator session;


/**
 * Pending consent choices for this controller: written by syncConsentState and the checkbox
 * handlers, read by the refresh and persist code.
 */
private final GdprModel consentState;

/**
 * Adds one task for each section the options enable and runs them together through
 * ResultTask.allOf. For example, terms and profiling give two tasks. If no section is enabled, a
 * VoidTask that completes at once is added so allOf always gets at least one task.
 */
public VoidTask buildSubmitChain() {
    List<ChainableTask> chain = new Vector<ChainableTask>();

    if(this.hasTermsOption()) {
        chain.add(ConsentRequests.requestAllConsents(this.getController().getNrgsClient(), this.session.getUserProfile()).asCallback());
    }

    if(this.hasNewsletterOption()) {
        chain.add(ConsentRequests.requestConsentChain(this.getController().getNrgsClient(), this.session.getUserProfile()));
    }

    if(this.hasProfilingOption()) {
        chain.add(ConsentRequests.requestMarketingUpdate(this.getController().getNrgsClient(), this.session.getUserProfile()));
    }

    if(chain.isEmpty()) {
        chain.add(new VoidTask() {
            @Override
            public void process(Object ignore) {
                this.complete();
            }
        });
    }
    

    // Passing an empty array lets toArray allocate one of the right size.
    return ResultTask.allOf(chain.toArray(new ChainableTask[0])).asCallback();
}

/**
 * Builds a sequential chain that starts from an already resolved task, and each enabled section
 * appends a request and then a write-back step. Terms is always sent when its option exists;
 * newsletter is skipped while marketing is null; profiling is skipped while its enabled value is
 * null. With no options at all, the resolved starting task is returned as is.
 */
public ChainableTask<Object, ResponseStatus> buildPersistChain() {
	final UserProfile profile = this.session.getUserProfile();
	ChainableTask persist = ChainableTask.resolved(null);
	if (hasTermsOption()) {
		final ConfigEntry gtcConsent = consentState.getGtcData();
		final ConfigEntry offersConsent = consentState.getOffersData();
		// Null-safe reads: a missing entry or a null enabled value counts as false.
		final boolean gtcValue = ((gtcConsent != null) && (gtcConsent.getEnabled() != null) && gtcConsent.getEnabled().booleanValue());
		final boolean offersValue = ((offersConsent != null) && (offersConsent.getEnabled() != null) && offersConsent.getEnabled().booleanValue());
		// The server gets one flag for both terms entries. For example, gtc true and offers null
		// give false.
		final boolean flag = (gtcValue && offersValue);
		persist = persist.then(ConsentRequests.requestConsentFlag(getController().getNrgsClient(), flag)).then(new ChainableTask<AcknowledgeResponse, ResponseStatus>() {
			@Override
			public void process(AcknowledgeResponse response) {
				// The profile is updated only after the request step. An existing profile entry
				// has its enabled value changed in place; otherwise the model's entry, which may
				// be null, is stored.
				ConfigEntry gtcModel = profile.getGtcConsent();
				if (gtcModel != null) {
					gtcModel.setEnabled(gtcValue);
				}
				else {
					gtcModel = gtcConsent;
				}
				profile.setGtcConsent(gtcModel);
				ConfigEntry dppModel = profile.getDppConsent();
				if (dppModel != null) {
					dppModel.setEnabled(offersValue);
				}
				else {
					dppModel = offersConsent;
				}
				profile.setDppConsent(dppModel);
				// The profile is updated before onSuccess is called with the response.
				onSuccess(response);
			}
		});
	}
	if (hasNewsletterOption()) {
		// A newsletter choice that was never made (null) sends no request.
		final Boolean marketing = consentState.getMarketing();
		if (marketing != null) {
			persist = persist.then(ConsentRequests.requestConsentStatus(getController().getNrgsClient(), marketing.booleanValue())).then(new ChainableTask<PlainResponse, ResponseStatus>() {
				@Override
				public void process(PlainResponse response) {
					profile.setReceivingNewsletter(marketing);
					onSuccess(response);
				}
			});
		}
	}
	if (hasProfilingOption()) {
		final ConfigEntry profilingConsent = consentState.getConsentData();
		// A null entry or a null enabled value leaves profiling out of the chain.
		Boolean profilingValue = (profilingConsent != null) ? profilingConsent.getEnabled() : null;
		if (profilingValue != null) {
			final Boolean profiling = profilingValue;
			persist = persist.then(ConsentRequests.requestMarketingFlag(getController().getNrgsClient(), profilingValue.booleanValue())).then(new ChainableTask<AcknowledgeResponse, ResponseStatus>() {
				@Override
				public void process(AcknowledgeResponse response) {
					ConfigEntry profilingModel = profile.getMpConsent();
					if (profilingModel != null) {
						profilingModel.setEnabled(profiling);
					}
					else {
						profilingModel = profilingConsent;
					}
					profile.setMpConsent(profilingModel);
					onSuccess(response);
				}
			});
		}
	}
	return persist;
}
/**
 * Loads all four model values from the user profile, then schedules a redraw so the checkboxes and
 * dates match what was loaded.
 */
public void syncConsentState() {
	UserProfile profile = session.getUserProfile();
	consentState.setGtcData(profile.getGtcConsent());
	consentState.setOffersData(profile.getDppConsent());
	consentState.setConsentData(profile.getMpConsent());
	consentState.setMarketing(profile.getReceivingNewsletter());
	refreshOnUiThread();
}

public void refreshOnUiThread() {
	// The redraw is posted to the controller's scheduler instead of running on the caller's
	// thread; the checkboxes are refreshed before the date labels.
	getController().getScheduler().post(new Runnable() {
		@Override
		public void run() {
			// the view may already be gone when this runs
			if (getState() == null) {
				return;
			}
			refreshCheckboxes();
			refreshDateLabels();
		}
	});
}

public GdprModel getConsentState() {
    return consentState;
}

/**
 * Runs the sections in a fixed order; the profiling step ends by updating the validation label.
 */
private void refreshCheckboxes() {
	updateTermsSection();
	updateNewsletterSection();
	updateProfilingSection();
}
/**
 * Each date label shows accepted or declined text, with a date only when the entry has consent
 * data and the formatted date is not empty. For example, accepted gtc data with a date gives the
 * accepted-on-date key translated with DATE; without a date it gives the plain accepted key.
 */
private void refreshDateLabels() {
	Hashtable<String, String> gtcDateParam = new Hashtable<String, String>();
	Hashtable<String, String> dppDateParam = new Hashtable<String, String>();
	final ConfigEntry gtcData = consentState.getGtcData();
	final ConfigEntry ppData = consentState.getOffersData();
	// The date is taken from the entry's label and formatted with DateUtils.formatMedium, but only
	// when hasConsentData holds.
	String gtcDate = (ConsentRequests.hasConsentData(gtcData)) ? DateUtils.formatMedium(gtcData.getLabel()) : null;
	String dppDate = (ConsentRequests.hasConsentData(ppData)) ? DateUtils.formatMedium(ppData.getLabel()) : null;
	if ((gtcDate != null) && !gtcDate.isEmpty()) {
		gtcDateParam.put("DATE", gtcDate);
	}
	if ((dppDate != null) && !dppDate.isEmpty()) {
		dppDateParam.put("DATE", dppDate);
	}
	// Both terms labels use the combined acceptance of gtc and offers, each with its own date.
	boolean terms = (ConsentRequests.isConsentAccepted(gtcData) && ConsentRequests.isConsentAccepted(ppData));
	getViewContainer().publish(GdprConsentController.LABEL_TERMS_GTC_DATE, formatDateLabel(terms, ((gtcDate != null) && !gtcDate.isEmpty()) ? gtcDateParam : null));
	getViewContainer().publish(LABEL_TERMS_DPP_DATE, formatDateLabel(terms, ((dppDate != null) && !dppDate.isEmpty()) ? dppDateParam : null));
	boolean newsletter = ((consentState.getMarketing() != null) && consentState.getMarketing().booleanValue());
	// The newsletter label never gets a date parameter, so it always shows plain accepted or
	// declined text.
	getViewContainer().publish(LABEL_NEWSLETTER_DATE, formatDateLabel(newsletter, null));
	final ConfigEntry profilingData = consentState.getConsentData();
	// When a profiling date exists, it replaces the DATE entry in the map before the profiling
	// label is published, so that label shows the profiling date.
	String profilingDate = (ConsentRequests.hasConsentData(profilingData)) ? DateUtils.formatMedium(profilingData.getLabel()) : null;
	if ((profilingDate != null) && !profilingDate.isEmpty()) {
		gtcDateParam.put("DATE", profilingDate);
	}
	boolean consent = (ConsentRequests.isConsentAccepted(profilingData));
	getViewContainer().publish(GdprConsentController.LABEL_PROFILING_DATE, formatDateLabel(consent, ((profilingDate != null) && !profilingDate.isEmpty()) ? gtcDateParam : null));
}
/**
 * Gives four possible texts: accepted or declined, each with or without a date. A non-null map
 * selects the translate path with parameters.
 */
private String formatDateLabel(boolean accepted, Hashtable<String, String> dateParam) {
	return (dateParam != null) ? getController().getTimeline().translate((accepted) ? LABEL_ACCEPTED_ON_DATE_TEXT : LABEL_DECLINED_ON_DATE_TEXT, dateParam) : getString((accepted) ? LABEL_ACCEPTED_TEXT : LABEL_DECLINED_TEXT);
}
/**
 * One checkbox stands for both terms entries and is checked only when both are accepted. The
 * header shows only in HEADER_AND_ACCEPT mode, and the checkbox shows in HEADER_AND_ACCEPT or
 * ACCEPT_ONLY mode. In ACCEPT_AND_DATE mode the checkbox is disabled.
 */
private void updateTermsSection() {
	final ConfigEntry gtcData = consentState.getGtcData();
	final ConfigEntry ppData = consentState.getOffersData();
	ItemPublisher learner = getViewContainer();
	FlagSource layout = getViewLayout();
	learner.setVisible(CONTAINER_TERMS, hasTermsOption());
	learner.setVisible(LABEL_TERMS_HEADER, isSectionVisible(ConsentCategory.TERMS));
	layout.setVisible(CHECKBOX_TERMS_ACCEPT, isCheckboxVisible(ConsentCategory.TERMS));
	layout.setFlag2(CHECKBOX_TERMS_ACCEPT, (ConsentRequests.isConsentAccepted(gtcData) && ConsentRequests.isConsentAccepted(ppData)));
	boolean dateShown = isAcceptDateShown(ConsentCategory.TERMS);
	layout.setEnabled(CHECKBOX_TERMS_ACCEPT, !dateShown);
}
/**
 * A stored choice takes precedence over the defaults from the options. For example, with marketing
 * null and response YES, accept is checked and decline unchecked; with marketing FALSE, decline is
 * checked whatever the response is.
 */
private void updateNewsletterSection() {
	final Boolean marketing = consentState.getMarketing();
	ItemPublisher learner = getViewContainer();
	FlagSource layout = getViewLayout();
	learner.setVisible(CONTAINER_NEWSLETTER, hasNewsletterOption());
	layout.setVisible(CHECKBOX_NEWSLETTER_ACCEPT, isCheckboxVisible(ConsentCategory.NEWSLETTER));
	layout.setVisible(CHECKBOX_NEWSLETTER_DECLINE, isCheckboxVisible(ConsentCategory.NEWSLETTER));
	layout.setFlag2(CHECKBOX_NEWSLETTER_ACCEPT, (marketing != null) ? marketing.booleanValue() : isAcceptedByDefault(ConsentCategory.NEWSLETTER));
	layout.setFlag2(CHECKBOX_NEWSLETTER_DECLINE, (marketing != null) ? !marketing.booleanValue() : isDeclinedByDefault(ConsentCategory.NEWSLETTER));
	// Each box is enabled only while unchecked, so a checked box can't be cleared directly and
	// only its partner can change the choice.
	layout.setEnabled(CHECKBOX_NEWSLETTER_ACCEPT, !layout.getFlag(CHECKBOX_NEWSLETTER_ACCEPT));
	layout.setEnabled(CHECKBOX_NEWSLETTER_DECLINE, !layout.getFlag(CHECKBOX_NEWSLETTER_DECLINE));
	// Benefits are shown only while decline is checked.
	learner.setVisible(CONTAINER_NEWSLETTER_BENEFITS, layout.getFlag(CHECKBOX_NEWSLETTER_DECLINE));
	getViewBase().setVisible(BUTTON_NEWSLETTER_CHANGE, isChangeButtonVisible(ConsentCategory.NEWSLETTER));
}
private void updateProfilingSection() {
	final ConfigEntry profilingData = consentState.getConsentData();
	// Stops when the view state is gone, so nothing is drawn for a view that has already closed.
	final StateBase state = getState();
	if (state == null) {
		return;
	}
	ItemPublisher learner = getViewContainer();
	FlagSource layout = getViewLayout();
	// inside the policy update modal the defaults of the options apply instead of the stored consent
	boolean terms = (state.getStyles() == LobbyNavigator.StateKeys.POLICY_UPDATE_MODAL);
	learner.setVisible(CONTAINER_PROFILING, hasProfilingOption());
	layout.setVisible(CHECKBOX_PROFILING_ACCEPT, isCheckboxVisible(ConsentCategory.PROFILING));
	layout.setVisible(CHECKBOX_PROFILING_DECLINE, isCheckboxVisible(ConsentCategory.PROFILING));
	// Outside the modal, a profiling entry without an enabled value leaves both boxes
	// unchecked.
	boolean accepted = terms ? isAcceptedByDefault(ConsentCategory.PROFILING) : ((profilingData != null) && Boolean.TRUE.equals(profilingData.getEnabled()));
	// Inside the modal both profiling defaults are false, so both boxes start unchecked and
	// updateValidationError then shows the error label.
	layout.setFlag2(CHECKBOX_PROFILING_ACCEPT, accepted);
	boolean declined = terms ? isDeclinedByDefault(ConsentCategory.PROFILING) : ((profilingData != null) && Boolean.FALSE.equals(profilingData.getEnabled()));
	layout.setFlag2(CHECKBOX_PROFILING_DECLINE, declined);
	layout.setEnabled(CHECKBOX_PROFILING_ACCEPT, !layout.getFlag(CHECKBOX_PROFILING_ACCEPT));
	layout.setEnabled(CHECKBOX_PROFILING_DECLINE, !layout.getFlag(CHECKBOX_PROFILING_DECLINE));
	learner.setVisible(CONTAINER_PROFILING_BENEFITS, layout.getFlag(CHECKBOX_PROFILING_DECLINE));
	getViewBase().setVisible(BUTTON_PROFILING_CHANGE, isChangeButtonVisible(ConsentCategory.PROFILING));
	updateValidationError();
}
/**
 * Routes each checkbox to its handler by view id; ids of other views are ignored.
 */
@Override
public void onFlagChanged(int view, boolean checked) {
	if (view == CHECKBOX_TERMS_ACCEPT) {
		setTermsAccepted(checked);
	}
	else if ((view == CHECKBOX_NEWSLETTER_ACCEPT) || (view == CHECKBOX_NEWSLETTER_DECLINE)) {
		onNewsletterChecked(view, checked);
	}
	else if ((view == CHECKBOX_PROFILING_ACCEPT) || (view == CHECKBOX_PROFILING_DECLINE)) {
		onProfilingChecked(view, checked);
	}
}

/**
 * The error shows only while neither profiling box is checked; accepting or declining hides it.
 */
private void updateValidationError() {
	boolean validationError = (!getViewLayout().getFlag(CHECKBOX_PROFILING_ACCEPT) && !getViewLayout().getFlag(CHECKBOX_PROFILING_DECLINE));
	getViewContainer().setVisible(LABEL_VALIDATION_ERROR, validationError);
}
/**
 * Makes the two boxes act like radio buttons. After any event, the box that fired is checked and
 * disabled and its partner is unchecked and enabled, even for an uncheck event. The model changes
 * only when checked is true. For example, clicking decline sets enabled false and shows the
 * benefits. synchronized shares the instance monitor with onNewsletterChecked.
 */
private synchronized void onProfilingChecked(int checkboxId, boolean checked) {
	FlagSource layout = getViewLayout();
	boolean accept = (checkboxId == CHECKBOX_PROFILING_ACCEPT);
	boolean decline = (checkboxId == CHECKBOX_PROFILING_DECLINE);
	if (checked) {
		LogFacade.info(LOG_TAG + "onChecked - profiling accept: " + String.valueOf(accept));
		ConfigEntry model = consentState.getConsentData();
		if (model == null) {
			// When no profiling entry exists yet, one is created that holds only the enabled
			// value.
			model = new ConfigEntry(accept, null, null, null, null);
		}
		else {
			model.setEnabled(accept);
		}
		// The error is recomputed only when the label is already showing, so a check here can hide
		// it but never show it.
		if (getViewContainer().isVisible(LABEL_VALIDATION_ERROR)) {
			updateValidationError();
		}
		getViewContainer().setVisible(CONTAINER_PROFILING_BENEFITS, decline);
		// The entry is stored back so that a newly created one reaches the model.
		consentState.setConsentData(model);
	}
	layout.setFlag2(CHECKBOX_PROFILING_ACCEPT, accept);
	layout.setEnabled(CHECKBOX_PROFILING_ACCEPT, !accept);
	layout.setFlag2(CHECKBOX_PROFILING_DECLINE, decline);
	layout.setEnabled(CHECKBOX_PROFILING_DECLINE, !decline);
}
/**
 * Same radio-like handling as the profiling pair, but the model stores a single Boolean: true for
 * accept and false for decline.
 */
private synchronized void onNewsletterChecked(int checkboxId, boolean checked) {
	FlagSource layout = getViewLayout();
	boolean accept = (checkboxId == CHECKBOX_NEWSLETTER_ACCEPT);
	boolean decline = (checkboxId == CHECKBOX_NEWSLETTER_DECLINE);
	if (checked) {
		LogFacade.info(LOG_TAG + "onChecked - newsletter accept: " + String.valueOf(accept));
		getViewContainer().setVisible(CONTAINER_NEWSLETTER_BENEFITS, decline);
		consentState.setMarketing(accept);
	}
	layout.setFlag2(CHECKBOX_NEWSLETTER_ACCEPT, accept);
	layout.setEnabled(CHECKBOX_NEWSLETTER_ACCEPT, !accept);
	layout.setFlag2(CHECKBOX_NEWSLETTER_DECLINE, decline);
	layout.setEnabled(CHECKBOX_NEWSLETTER_DECLINE, !decline);
}
/**
 * The single terms checkbox sets both the gtc entry and the offers entry to the same value,
 * creating either entry if it is missing. The checkbox itself is not changed here.
 */
private void setTermsAccepted(boolean accept) {
	LogFacade.info(LOG_TAG + "onChecked - terms accept: " + accept);
	ConfigEntry model = consentState.getGtcData();
	if (model == null) {
		model = new ConfigEntry(accept, null, null, null, null);
	}
	else {
		model.setEnabled(accept);
	}
	consentState.setGtcData(model);
	ConfigEntry pp = consentState.getOffersData();
	if (pp == null) {
		pp = new ConfigEntry(accept, null, null, null, null);
	}
	else {
		pp.setEnabled(accept);
	}
	consentState.setOffersData(pp);
}
/**
 * Routes button clicks by view id; the four read buttons log before acting on session. The two
 * change buttons call showPolicyUpdate and differ only in whether the second or the third argument
 * is true.
 */
@Override
public void onValueChanged(int view) {
	if (view == BUTTON_GTC) {
		LogFacade.info(LOG_TAG + "onClick: button gtc");
		session.openGeneralTerms();
	}
	else if (view == BUTTON_DPP) {
		LogFacade.info(LOG_TAG + "onClick: button dpp");
		session.getStyles();
	}
	else if (view == BUTTON_RESPONSBLE) {
		LogFacade.info(LOG_TAG + "onClick: responsible gaming");
		session.getViewFactory();
	}
	else if (view == BUTTON_MP) {
		LogFacade.info(LOG_TAG + "onClick: button mp");
		session.getLayout();
	}
	else if (view == BUTTON_NEWSLETTER_CHANGE) {
		session.showPolicyUpdate(false, true, false, null, false);
	}
	else if (view == BUTTON_PROFILING_CHANGE) {
		session.showPolicyUpdate(false, false, true, null, false);
	}
}

/**
 * A non-null response means the options include a newsletter section.
 */
public boolean hasNewsletterOption() {
	return ((options != null) && (options.getResponse() != null));
}
/**
 * Terms never has a change button. Newsletter needs response CHANGE and profiling needs action
 * CHANGE; a null category gives false.
 */
public boolean isChangeButtonVisible(ConsentCategory category) {
	if (category == null) {
		return false;
	}
	switch (category) {
		case TERMS: {
			return false;
		}
		case NEWSLETTER: {
			return (hasNewsletterOption() && (options.getResponse() == ConsentResponse.CHANGE));
		}
		case PROFILING: {
			return (hasProfilingOption() && (options.getAction() == ConsentAction.CHANGE));
		}
		default: {
			return false;
		}
	}
}
/**
 * A non-null action means the options include a profiling section.
 */
public boolean hasProfilingOption() {
	return ((options != null) && (options.getAction() != null));
}
/**
 * Only newsletter with response NO starts with decline checked; all other categories give false.
 */
private boolean isDeclinedByDefault(ConsentCategory category) {
	switch (category) {
		case TERMS: {
			return false;
		}
		case NEWSLETTER: {
			return (hasNewsletterOption() && (options.getResponse() == ConsentResponse.NO));
		}
		case PROFILING: {
			return false;
		}
		default: {
			return false;
		}
	}
}
/**
 * Terms returns true whatever the options say; newsletter is true only for response YES, and
 * profiling is always false.
 */
private boolean isAcceptedByDefault(ConsentCategory category) {
	switch (category) {
		case TERMS: {
			return true;
		}
		case NEWSLETTER: {
			return (hasNewsletterOption() && (options.getResponse() == ConsentResponse.YES));
		}
		case PROFILING: {
			return false;
		}
		default: {
			return false;
		}
	}
}
/**
 * A non-null accept mode means the options include a terms section.
 */
public boolean hasTermsOption() {
	return ((options != null) && (options.getAcceptMode() != null));
}
/**
 * Only the terms header depends on options, and it needs HEADER_AND_ACCEPT; the newsletter and
 * profiling sections return true.
 */
public boolean isSectionVisible(ConsentCategory category) {
	switch (category) {
		case TERMS: {
			return (hasTermsOption() && (options.getAcceptMode() == AcceptMode.HEADER_AND_ACCEPT));
		}
		case NEWSLETTER: {
			return true;
		}
		case PROFILING: {
			return true;
		}
		default: {
			return false;
		}
	}
}
/**
 * Terms checkboxes show in HEADER_AND_ACCEPT or ACCEPT_ONLY mode, newsletter boxes for response
 * YES or NO, and profiling boxes for action CHECK. A null category gives false.
 */
public boolean isCheckboxVisible(ConsentCategory category) {
	if (category == null) {
		return false;
	}
	switch (category) {
		case TERMS: {
			return (hasTermsOption() && (options.getAcceptMode() == AcceptMode.HEADER_AND_ACCEPT || options.getAcceptMode() == AcceptMode.ACCEPT_ONLY));
		}
		case NEWSLETTER: {
			return (hasNewsletterOption() && (options.getResponse() == ConsentResponse.YES || options.getResponse() == ConsentResponse.NO));
		}
		case PROFILING: {
			return (hasProfilingOption() && (options.getAction() == ConsentAction.CHECK));
		}
		default: {
			return false;
		}
	}
}
/**
 * Terms shows a date in ACCEPT_AND_DATE mode. For newsletter and profiling this check uses the
 * same CHANGE conditions as isChangeButtonVisible.
 */
public boolean isAcceptDateShown(ConsentCategory category) {
	if (category == null) {
		return false;
	}
	switch (category) {
		case TERMS: {
			return (hasTermsOption() && (options.getAcceptMode() == AcceptMode.ACCEPT_AND_DATE));
		}
		case NEWSLETTER: {
			return (hasNewsletterOption() && (options.getResponse() == ConsentResponse.CHANGE));
		}
		case PROFILING: {
			return (hasProfilingOption() && (options.getAction() == ConsentAction.CHANGE));
		}
		default: {
			return false;
		}
	}
}
/**
 * Reads acceptance from the model, not from the checkboxes. Terms needs both entries accepted, and
 * newsletter needs marketing to be non-null and true.
 */
public boolean isAccepted(ConsentCategory category) {
	if (category == null) {
		return false;
	}
	switch (category) {
		case TERMS: {
			return (ConsentRequests.isConsentAccepted(consentState.getGtcData())
					&& ConsentRequests.isConsentAccepted(consentState.getOffersData()));
		}
		case NEWSLETTER: {
			return ((consentState.getMarketing() != null) && consentState.getMarketing().booleanValue());
		}
		case PROFILING: {
			return ConsentRequests.isConsentAccepted(consentState.getConsentData());
		}
		default: {
			return false;
		}
	}
}
/**
 * Reads the checkbox flags. For the paired sections it returns true when either box is checked,
 * meaning a choice was made; for example, a checked decline box gives true.
 */
public boolean isCheckboxSelected(ConsentCategory category) {
	if (category == null) {
		return false;
	}
	switch (category) {
		case TERMS: {
			return getViewLayout().getFlag(CHECKBOX_TERMS_ACCEPT);
		}
		case NEWSLETTER: {
			return (getViewLayout().getFlag(CHECKBOX_NEWSLETTER_ACCEPT)
					|| getViewLayout().getFlag(CHECKBOX_NEWSLETTER_DECLINE));
		}
		case PROFILING: {
			return (getViewLayout().getFlag(CHECKBOX_PROFILING_ACCEPT)
					|| getViewLayout().getFlag(CHECKBOX_PROFILING_DECLINE));
		}
		default: {
			return false;
		}
	}
}
}
