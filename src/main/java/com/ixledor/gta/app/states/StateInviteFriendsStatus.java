/*
 * Shows a popup that lists the friends the user invited and whether each one earned an incentive.
 * onEnter puts the popup in the busy state, and onEntered then starts a task chain. The chain
 * fetches the invitation status from the network, converts the response in the background into
 * user model entries and counts the incentives received, then updates the view on the main thread:
 * the badge counter, the empty-list flag and the list items. A failure in any step shows an error
 * dialog. The finally runnable clears the busy state set on entry.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.ixledor.gta.app.models.UserModel;
import com.rennonex.app.core.network.Response;
import com.rennonex.app.core.network.ResponseListener;
import com.rennonex.app.mvc.ContentManager;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.components.popups.dialog.DialogBuilder;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.controller.ButtonListener;
import com.rennonex.async.ErrorListener;
import com.rennonex.async.Task;
import com.rennonex.async.TaskChain;
import com.rennonex.async.ThreadMode;
import com.rennonex.common.Callback;
import com.rennonex.network.nrgs.models.InvitedFriend;
import com.rennonex.network.nrgs.responses.InvitationStatusResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StateInviteFriendsStatus extends StatePopupBase<AppEvents, GameContext> implements ButtonListener {

	//POPUP
	public static final String PROPERTY_BADGE_COUNTER = "property_badge_counter";
    public static final String PROPERTY_EMPTY_LIST_INFO = "property_empty_list_info";

	/**
	 * Ids for the labels and the list that initContent registers with the content manager, each
	 * taken from IdGenerator.
	 */
	public static final int
	LABEL_TITLE = IdGenerator.nextId(),
	LABEL_INCENTIVE = IdGenerator.nextId(),
	LABEL_HEADER_DATE = IdGenerator.nextId(),
	LABEL_HEADER_NAME = IdGenerator.nextId(),
	LABEL_HEADER_RECEIVED = IdGenerator.nextId(),
    LABEL_NO_INVITATIONS_INFO = IdGenerator.nextId(),
	LIST_FRIENDS_STATUS = IdGenerator.nextId();

	//==============================================================================================
	public StateInviteFriendsStatus(int zTransitionIn, int pTransitionOut, GameContext pContext, boolean pRunOnce, AppEvents pEventType) {
		super(zTransitionIn, pTransitionOut, pContext, pRunOnce, pEventType);
	}

	//==============================================================================================
	private Task createFetchListener() {
		// Fetch step. The task completes with the response only when its code is not 10 and the
		// response is an InvitationStatusResponse. In any other case it fails with the response
		// code and the localized network error text, which the error listener then shows.
		return new Task() {
			@Override
			public void run(Object... pArgs) {
				// The task is kept in a local variable because inside the anonymous
				// ResponseListener, this refers to the listener and not to the task.
				final Task task = this;
				getApp().getNetwork().getInvitationStatus(new ResponseListener() {
					@Override
					public void onResponse(Response pResult) {
						if (pResult.getCode() != 10 && pResult instanceof InvitationStatusResponse) {
							task.complete(pResult);
						} else {
							task.fail(pResult.getCode(), localize("loc_network_error"));
						}
					}
				}, null);
			}
		};
	}

	//==============================================================================================
	private ErrorListener createErrorListener() {
		// Shows the message passed in by a failed step in a dialog with a localized error title
		// and a single upper-cased OK button.
		return new ErrorListener() {
			@Override
			public void onError(Object pResult, String pErrorMessage) {
				DialogBuilder.create()
					.message(pErrorMessage)
					.title(localize("loc_error"))
					.button(localize("loc_ok").toUpperCase(), -1)
					.show();
			}
		};
	}

	//==============================================================================================
	private Callback<Object[]> createLoadedListener() {
		// Main-thread step run after the background conversion. result[0] is the invitations
		// vector and result[1] is the received-incentive count, in the order passed to complete.
		return new Callback<Object[]>() {
			@Override
			public void onResult(Object[] result) {
				Vector invitations = (Vector)result[0];
				UserModel userModel = getController().getModels().getUserModel();
				// When the response carried no invitations vector, the count is null and the badge
				// counter keeps whatever value it had before.
				if (result[1] != null) {
					getView().getContent().setProperty(PROPERTY_BADGE_COUNTER, result[1]);
				}
				// The empty-list notice is shown for a null or an empty vector.
				getView().getContent().setProperty(PROPERTY_EMPTY_LIST_INFO, invitations == null || invitations.isEmpty());
				// The list is fed the user model's unique id for "invitation_status" rather than
				// the entries, so it relies on the background step having already stored them with
				// setInvitations.
				getView().getContent().getLists().setItems(LIST_FRIENDS_STATUS, userModel.getUniqueId("invitation_status"));
			}
		};
	}

	//==============================================================================================
	private Task createInvitationsListener() {
		// Background step that turns the response's InvitedFriend vector into
		// UserModel.InvitationEntry records and counts how many friends received an incentive.
		return new Task() {
			@Override
			public void run(Object... pArgs) {
				if (pArgs[0] instanceof InvitationStatusResponse) {
					InvitationStatusResponse response = (InvitationStatusResponse)pArgs[0];
					UserModel userModel = getController().getModels().getUserModel();

					Vector<InvitedFriend> inviteFriends = response.invitations;
					Integer receivedCount = null;
					if (inviteFriends != null) {
						List<UserModel.InvitationEntry> invitations = new ArrayList<UserModel.InvitationEntry>();
						int receivedIncentives = 0;
						String[] parts;

						// Walks the vector from last to first, so the stored entries are in
						// reverse server order; friends A, B, C arrive and are stored as C, B, A.
						for (int i = inviteFriends.size()-1; i >= 0; i--) {
							InvitedFriend entry = inviteFriends.get(i);

							// Only the part before the first "T" is kept as the date, so
							// "dayTtime" becomes "day"; a date string without a "T" is kept whole.
							parts = entry.date.split("T");
							invitations.add(
								new UserModel.InvitationEntry(
									entry.nickname,
									parts[0],
									entry.incentiveReceived
								)
							);

							// Counts rewarded friends; three invited friends of whom two have
							// incentiveReceived set give a count of 2.
							if (entry.incentiveReceived) {
								receivedIncentives += 1;
							}
						}

						receivedCount = receivedIncentives;
						// Stores the entries on the user model before completing, so the
						// main-thread step can bind the list to them.
						userModel.setInvitations(invitations.toArray(new UserModel.InvitationEntry[invitations.size()]));
					}

					// Passes on the raw vector, which may be null. The loaded callback reads it as
					// result[0] and the badge count, which may be null, as result[1].
					this.complete(inviteFriends, receivedCount);
				}
			}
		};
	}

	@Override
	public void onEnter(int pContextID, Object pArgsTransition) {
		super.onEnter(pContextID, pArgsTransition);
		// The busy state stays on until the finally runnable in onEntered clears it.
		setBusy(true);
	}

	//==============================================================================================
    @Override
    protected void initContent(ContentManager pContentManager) {
    	super.initContent(pContentManager);

		pContentManager.addList(LIST_FRIENDS_STATUS, false, "friends stati");

		pContentManager.addLabel(LABEL_TITLE, localize("loc_invite_friends_status_title"));
		pContentManager.addLabel(LABEL_INCENTIVE, localize("loc_invite_friends_status_incentive"));
		pContentManager.addLabel(LABEL_HEADER_DATE, localize("loc_invite_friends_status_date"));
		pContentManager.addLabel(LABEL_HEADER_NAME, localize("loc_invite_friends_status_nickname"));
		pContentManager.addLabel(LABEL_HEADER_RECEIVED, localize("loc_invite_friends_status_received"));
		pContentManager.addLabel(LABEL_NO_INVITATIONS_INFO, localize("loc_invite_friends_status_empty_result"));

		// Registering with the dispatcher routes button presses on this content to this state.
		pContentManager.getButtonDispatcher().register(this);
    }

	//==============================================================================================
	@Override
	public void onEntered(int pContextID, Object pArgsTransition) {
		super.onEntered(pContextID, pArgsTransition);

		final Runnable loadCompleteListener = new Runnable() {
			@Override
			public void run() {
				setBusy(false);
			}
		};
		// The order of the chain matters: the fetch result feeds the background conversion, and
		// only the MAIN step touches the view.
		TaskChain.start(createFetchListener())
			.thenRun(ThreadMode.BACKGROUND, createInvitationsListener())
			.thenDeliver(ThreadMode.MAIN, createLoadedListener())
			.onError(createErrorListener())
			.onFinally(loadCompleteListener)
			.execute();
	}
}
