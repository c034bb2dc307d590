/*
 * Shows the user's VIP level, points, progress toward the next level and expiry in a popup.
 * initController builds the labels, progress selector and two buttons and captures the user, and
 * onPrepare hides the status labels. onEnter either renders at once, when passed Boolean true, or
 * first sends an API request and renders in its success callback. Every render reads the user's
 * VipInfo and sets the shown flag on the view. A failed request shows an error dialog whose OK
 * button closes the popup, and the loading state set before the request is cleared in onComplete.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.TwistFormatter;
import com.ixledor.gta.app.AppEvents;
import com.ixledor.gta.app.helpers.ApiHelper;
import com.ixledor.gta.app.helpers.VipHelper;
import com.ixledor.gta.app.VipLevel;
import com.ixledor.gta.app.VipInfo;
import com.ixledor.gta.GameContext;
import com.rennonex.app.core.diagnostics.logging.Log;
import com.rennonex.app.mvc.click.ClickListener;
import com.rennonex.app.mvc.components.popups.dialog.DialogBuilder;
import com.rennonex.app.mvc.components.popups.dialog.DialogListener;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.components.user.models.User;
import com.rennonex.app.mvc.Controller;
import com.rennonex.app.mvc.labels.Labels;
import com.rennonex.app.mvc.ComponentId;
import com.rennonex.app.mvc.valueselector.ValueSelectors;
import com.rennonex.callbacks.Callback;
import com.rennonex.requests.ErrorListener;
import com.rennonex.requests.Request;
import com.rennonex.requests.ResponseType;

import java.util.Hashtable;

public class StateVIPStatus extends StatePopupBase<AppEvents, GameContext> implements ClickListener {

	/**
	 * Localization keys, resolved through localize or through Localization.format with placeholder
	 * replacements.
	 */
	private static final String HIGHEST_TEXT = "loc_vip_status_highest";
	private static final String LABEL_TITLE_TEXT = "loc_vip_status_title";
	private static final String LABEL_YOUR_STATUS_HEADER_TEXT = "loc_vip_status_your";
	private static final String LABEL_NEXT_STATUS_HEADER_TEXT = "loc_vip_status_next";
	private static final String LABEL_NEXT_POINTS_TEXT = "loc_vip_status_next_points";
	private static final String LABEL_EXPIRE_TEXT = "loc_vip_status_expire";
	private static final String LABEL_CURRENT_POINTS_TEXT = "loc_vip_status_current_points";
	private static final String BUTTON_BENEFITS_TEXT = "loc_vip_status_benefits";
	
	/**
	 * View property keys; updateUI and onEnter set these so the view can react to visibility and
	 * to the current and next VipLevel.
	 */
	public final static String PROPERTY_VIP_INFO_VISIBLE = "property_vip_info_visible";
	public final static String PROPERTY_VIP_LEVEL_CURRENT = "property_vip_level_current";
	public final static String PROPERTY_VIP_LEVEL_NEXT = "property_vip_level_next";

	/**
	 * Each id is drawn from ComponentId.next() once, when the class loads, so the ids are fixed
	 * for the life of the class.
	 */
	public static final int LABEL_TITLE = ComponentId.next();
	public static final int LABEL_YOUR_STATUS_HEADER = ComponentId.next();
	public static final int LABEL_YOUR_STATUS = ComponentId.next();
	public static final int LABEL_NEXT_STATUS_HEADER = ComponentId.next();
	public static final int LABEL_NEXT_STATUS = ComponentId.next();
	public static final int LABEL_YOUR_STATUS_THRESHOLD = ComponentId.next();
	public static final int LABEL_NEXT_STATUS_THRESHOLD = ComponentId.next();
	public static final int VALUESELECTOR_VIP_PROGRESS = ComponentId.next();
	public static final int LABEL_CURRENT_POINTS = ComponentId.next();
	public static final int LABEL_VIP_POINTS_UNTIL_NEXT_RANK = ComponentId.next();
	public static final int LABEL_EXPIRE = ComponentId.next();

	public static final int BUTTON_INFO = ComponentId.next();
	public static final int BUTTON_BENEFITS = ComponentId.next();

	/**
	 * Set at the end of initController; updateUI dereferences it, so it must be set before any
	 * render.
	 */
	private User user;
	private TwistFormatter pointsFormatter;
	
	public StateVIPStatus(int id, int flags, GameContext context, boolean modal,
			AppEvents events) {
		super(id, flags, context, modal, events);
		pointsFormatter = context.getFormatter();
	}


	/**
	 * The three next-status labels need both visibilityValue and a level below BLACK, so at BLACK
	 * only the three your-status labels can show; onPrepare passes false to hide them all before
	 * data arrives.
	 */
	private void updateStatusVisibility(VipLevel vipLevel, boolean visibilityValue){
		final Labels labels = getView().getLabels();
		labels.setVisible(LABEL_NEXT_STATUS, VipLevel.BLACK.isHigherThan(vipLevel) && visibilityValue);
		labels.setVisible(LABEL_NEXT_STATUS_HEADER, VipLevel.BLACK.isHigherThan(vipLevel) && visibilityValue);
		labels.setVisible(LABEL_NEXT_STATUS_THRESHOLD, VipLevel.BLACK.isHigherThan(vipLevel) && visibilityValue);
		
		labels.setVisible(LABEL_YOUR_STATUS, visibilityValue);
		labels.setVisible(LABEL_YOUR_STATUS_HEADER, visibilityValue);
		labels.setVisible(LABEL_YOUR_STATUS_THRESHOLD, visibilityValue);		
	}
	/**
	 * Example: with 1200 points, 200 points in level and 300 to next, the progress range is 1000
	 * to 1500 at value 1200, the next threshold reads 1500, the until-next text carries 300 and
	 * the current threshold reads 1000.
	 */
	private void updateUI() {
		Log.debug(StateVIPStatus.class.getSimpleName() + " - updateUI");
		final VipInfo vipInfo = user.getVipInfo();
		final VipLevel currentStatus = vipInfo.getLevel();
		final int currentPoints = vipInfo.getPoints();
		final Labels labels = getView().getLabels();
		//update next status UI (bottom)
		if(currentStatus.isLowerThan(VipLevel.BLACK)) {
			// Total points at which the next level starts.
			final int nextThreshold = vipInfo.getPoints() + vipInfo.getPointsToNextLevel();
			final Hashtable<String, String> replacements = new Hashtable<String, String>();
			replacements.put("$next_vip_rank", VipHelper.getRankName(currentStatus.next()));
			replacements.put("$next_vip_points", pointsFormatter.format(vipInfo.getPointsToNextLevel(), false));
			//display current status progress on ValueSelector
			final ValueSelectors progressBar = getView().getValueSelectors();
			// The lower bound is the point total at which the current level began, so the bar
			// fills only across the current level.
			progressBar.setRange(VALUESELECTOR_VIP_PROGRESS, vipInfo.getPoints() - vipInfo.getPointsInLevel(), vipInfo.getPoints() + vipInfo.getPointsToNextLevel(), 1);
			progressBar.setValue(VALUESELECTOR_VIP_PROGRESS, currentPoints);
			progressBar.setVisible(VALUESELECTOR_VIP_PROGRESS, true);
			labels.setText(LABEL_NEXT_STATUS, VipHelper.getRankName(currentStatus.next()));
			labels.setText(LABEL_NEXT_STATUS_THRESHOLD, pointsFormatter.format(nextThreshold, false));
			labels.setText(LABEL_VIP_POINTS_UNTIL_NEXT_RANK, getApp().getLocalization().format(LABEL_NEXT_POINTS_TEXT, replacements)); 

			getView().getProperties().set(PROPERTY_VIP_LEVEL_NEXT, currentStatus.next());
		}else{
			// BLACK or above has no next level, so the bar is hidden and the highest-rank text
			// replaces the points-until-next text.
			getView().getValueSelectors().setVisible(VALUESELECTOR_VIP_PROGRESS, false);
			labels.setText(LABEL_VIP_POINTS_UNTIL_NEXT_RANK, localize(HIGHEST_TEXT));
		}
		// Runs after the next-status texts are set, so the labels appear already filled.
		updateStatusVisibility(currentStatus, true);
		//update centre status
		{
			final String thresholdText;
			// NONE gets an empty threshold; levels below BLACK show the points at which they
			// began.
			if(currentStatus.isHigherThan(VipLevel.NONE)) {
				// the highest rank shows its name instead of a points threshold
				thresholdText = currentStatus == VipLevel.BLACK ? VipHelper.getRankName(currentStatus) : pointsFormatter.format(vipInfo.getPoints() - vipInfo.getPointsInLevel(), false);
			}else{
				thresholdText = "";
			}
			labels.setText(LABEL_YOUR_STATUS_THRESHOLD, thresholdText);
			labels.setText(LABEL_YOUR_STATUS, VipHelper.getRankName(currentStatus));
			
			// The anonymous Hashtable subclass fills its single placeholder in an instance
			// initializer, which is why currentPoints is final.
			final String currentPointsText = getApp().getLocalization().format(LABEL_CURRENT_POINTS_TEXT, new Hashtable<String, String>() {
				{
					put("$current_vip_points", pointsFormatter.format(currentPoints, false));
				}
			});
			labels.setText(LABEL_CURRENT_POINTS, currentPointsText);
		}
		//update expiry date
		{
			final String text;
			// NONE has no expiry, so the label is cleared instead of asking VipHelper for a date.
			if(currentStatus==VipLevel.NONE) {
				text="";
			}else{
				final String date = VipHelper.getExpiryDate(vipInfo);
				text = getApp().getLocalization().format(LABEL_EXPIRE_TEXT, new Hashtable<String, String>() {
					{
						put("$vip_date", date);
					}
				});
			}
			labels.setText(LABEL_EXPIRE, text);
		}

		// Published after all labels are set; PROPERTY_VIP_LEVEL_NEXT is only updated for levels
		// below BLACK.
		getView().getProperties().set(PROPERTY_VIP_LEVEL_CURRENT, currentStatus);
	}
	
	@Override
	public void onPrepare(int componentId, Object value) {
		super.onPrepare(componentId, value);
		// Hides the status labels until onEnter renders; the progress selector is already hidden
		// by initController.
		updateStatusVisibility(null, false);
	}
	
	@Override
	protected void initController(Controller controller) {
		super.initController(controller);
		Log.debug(StateVIPStatus.class.getSimpleName() + " - initController");
		// Only the title and the two headers get text here; all the other labels start empty and
		// are filled by updateUI.
		controller.addLabel(LABEL_TITLE, localize(LABEL_TITLE_TEXT));
		controller.addLabel(LABEL_YOUR_STATUS_HEADER, localize(LABEL_YOUR_STATUS_HEADER_TEXT));
		controller.addLabel(LABEL_YOUR_STATUS, "");
		controller.addLabel(LABEL_YOUR_STATUS_THRESHOLD, "");
		
		controller.addLabel(LABEL_CURRENT_POINTS, "");
		controller.addLabel(LABEL_VIP_POINTS_UNTIL_NEXT_RANK, "");
		controller.addLabel(LABEL_EXPIRE, "");
		
		controller.addLabel(LABEL_NEXT_STATUS_HEADER, localize(LABEL_NEXT_STATUS_HEADER_TEXT));
		controller.addLabel(LABEL_NEXT_STATUS, "");
		controller.addLabel(LABEL_NEXT_STATUS_THRESHOLD, "");
		controller.addValueSelector(VALUESELECTOR_VIP_PROGRESS);
		controller.getValueSelectors().setVisible(VALUESELECTOR_VIP_PROGRESS, false);
		controller.addButton(BUTTON_INFO, "?","?");
		
		controller.addButton(BUTTON_BENEFITS, localize(BUTTON_BENEFITS_TEXT).toUpperCase() ,"check out benefits");
		
		controller.getClicks().addListener(this);
		// Captured here rather than in the constructor, so updateUI works only once this has run.
		user = getContext().getUser();
	}
	
	@Override
	public void onClick(int componentId) {
		super.onClick(componentId);
		Log.debug(StateVIPStatus.class.getSimpleName() + " - onClick");
		// The info button passes its own id with INFO_BUBBLE, while benefits dispatches
		// VIP_ADVANTAGES with no payload.
		if (componentId == BUTTON_INFO) {
			getContext().getEvents().trigger(AppEvents.Type.INFO_BUBBLE, BUTTON_INFO);
		}else if (componentId == BUTTON_BENEFITS) {
			getContext().getEvents().dispatch(AppEvents.Type.VIP_ADVANTAGES,null);
		}
	}
	
	@Override
	public void onEnter(int componentId, Object value) {
		super.onEnter(componentId, value);
		
		// Only a Boolean true skips the fetch; null, false or any other type sends the request.
		final boolean upToDate = (value instanceof Boolean)  && (Boolean) value;
		if(upToDate) {
				updateUI();
				//show the status
				getView().getProperties().set(PROPERTY_VIP_INFO_VISIBLE, true);
		}
		else{
			// Cleared by the onComplete handler below.
			setLoading(true);
			
			Request.create(ApiHelper.getEndpoint(getContext()))
			.with(ApiHelper.getRequestData(getContext()))
			.on(ResponseType.DEFAULT,
				new Callback<Object[]>() {
					@Override
					public void call(Object[] data) {
						// The response array is not read; the UI is built from the user's VipInfo.
						updateUI();
						//show the status
						getView().getProperties().set(PROPERTY_VIP_INFO_VISIBLE, true);
					}
				}
			)
			.onError(
					new ErrorListener()
				{
					@Override
					public void onFailure(Object sender, String message)
					{
						// The dialog's only button closes this popup, so a failed fetch never
						// leaves the status view open with empty labels.
						DialogBuilder.create()
							.setTitle(localize("loc_error"))
							.setMessage(localize("loc_support_error_api"))
							.addButton(localize("loc_ok").toUpperCase(), -1)
							.setListener(
									new DialogListener()
									{
										@Override
										public void onButtonClicked(int buttonId)
										{
											close();
										}
									}
								)
							.show();
					}

				}
			)
			.onComplete(
				new Runnable()
				{
					@Override
					public void run()
					{
						// Clears the loading state set before the request was sent.
						setLoading(false);
					}
				}
			)
			.send();
		}
	}
}
