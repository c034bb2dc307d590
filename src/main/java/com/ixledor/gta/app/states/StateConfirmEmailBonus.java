/*
 * Popup for the confirm-email bonus that counts the bonus amount up in a label and then lets the
 * user claim it. onEnter stores a BonusInfo passed in, blanks the amount label and disables the
 * claim button. onEntered runs the count animation and re-enables the button when it finishes, or
 * at once when no bonus is held. Pressing claim closes directly when there is nothing valid to
 * claim; otherwise it runs a claim task that closes on success or shows a message box on failure.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.ixledor.gta.app.animations.AnimatableView;
import com.ixledor.gta.app.animations.LabelAnimations;
import com.ixledor.gta.app.animations.ScaleMode;
import com.ixledor.gta.app.bonus.BonusClaimRequest;
import com.rennonex.app.core.errors.RequestError;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.UiView;
import com.rennonex.app.mvc.animation.AnimationHandler;
import com.rennonex.app.mvc.components.errors.ErrorMessageProvider;
import com.rennonex.app.mvc.components.message_box.MessageBox;
import com.rennonex.app.mvc.components.nrgs_user_core.UserCoreHandler;
import com.rennonex.app.mvc.components.nrgs_user_fun.UserFunHandler;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.input.ButtonListener;
import com.rennonex.async.ErrorHandler;
import com.rennonex.async.Task;
import com.rennonex.callbacks.Callback;
import com.rennonex.network.nrgs.bonus.BonusInfo;

public class StateConfirmEmailBonus extends StatePopupBase<AppEvents, GameContext> implements ButtonListener
{
	
	public static final int ANIM_TWISTS = IdGenerator.next();
	public static final int LABEL_MAIN_TEXT = IdGenerator.next();
	public static final int LABEL_TWISTS = IdGenerator.next();
    public static final int BUTTON_CLAIM = IdGenerator.next();
    /**
     * Stays null until an onEnter receives a BonusInfo; an entry with any other object leaves the
     * previous value in place.
     */
    private BonusInfo bonusResponse;

	
	private final UserFunHandler userFunHandler;
	private final UserCoreHandler userCore;

	
	public StateConfirmEmailBonus(int _uiClassID, int _byUiClassID, GameContext _context, boolean _setPause, AppEvents _uiEvents,
	                              UserFunHandler _userFunHandler,
	                              UserCoreHandler _nrgsUserCoreHandler
	)
	{
		super(_uiClassID, _byUiClassID, _context, _setPause, _uiEvents);
        userFunHandler = _userFunHandler;
        userCore = _nrgsUserCoreHandler;
	}


	@Override
	public void onEnter(int _condition, Object _object)
	{
		super.onEnter(_condition, _object);

		if (_object instanceof BonusInfo)
		{
            bonusResponse = (BonusInfo) _object;
		}

        // Reset on every entry, so the label starts empty and the claim button cannot be pressed
        // until onEntered has done its work.
        getViewHandler().getLabels().setText(LABEL_TWISTS, "");
        getViewHandler().getButtons().setEnabled(BUTTON_CLAIM, false);
	}


	@Override
	protected void onCreateView(final UiView _ui)
	{
		super.onCreateView(_ui);

		_ui.setLabel(LABEL_MAIN_TEXT, localize("loc_claimable_bonus_confirm_email_text"));

		// The twists label starts empty and is filled only by the count animation in onEntered.
		_ui.setLabel(LABEL_TWISTS, "");
		_ui.setButton(BUTTON_CLAIM, localize("loc_claimable_bonus_welcome_button").toUpperCase(), null);

		// Registers this state for button presses, which arrive in onButtonPressed.
		_ui.getButtonEvents().addListener(this);
	}


    @Override
    public void onEntered(int _condition, Object _object)
    {
        super.onEntered(_condition, _object);

        final UiView ui = getViewHandler().getView();
        final AnimationHandler animHandler = ui.getAnimations();

        // The scale effect on the twists label is applied only when the view supports animation;
        // other views skip it.
        if (ui instanceof AnimatableView)
        {
            LabelAnimations.applyScale((AnimatableView) ui, new int[]{LABEL_TWISTS}, 0, ScaleMode.SCALE_TWO_TO_ONE);
        }

        // With no bonus there is nothing to count, so the button is enabled at once and a press
        // will just close.
        if (bonusResponse == null)
        {
            getViewHandler().getButtons().setEnabled(BUTTON_CLAIM, true);
            return;
        }

        // count up the twists label, then allow claiming
        BonusClaimRequest.createCountAnimation(getApp().getTimer(), getViewHandler().getLabels(), LABEL_TWISTS,
                bonusResponse.amount,
                getApp().getNumberFormatter()).setOnFinished(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs only after the count finishes, so the claim button stays disabled while the
                // amount is still counting.
                getViewHandler().getLabels().setVisible(LABEL_TWISTS, true);
                getViewHandler().getButtons().setEnabled(BUTTON_CLAIM, true);
                animHandler.play(ANIM_TWISTS, null);
            }
        }).start();
    }


    /**
     * Only the claim button is handled; presses with any other id are ignored and not passed to
     * the superclass.
     */
    public void onButtonPressed(int _id)
    {
        // claim bonus
        if (_id == BUTTON_CLAIM)
        {
            // A missing bonus or a negative id closes the popup without sending any request.
            if ((bonusResponse == null) || (bonusResponse.id < 0))
            {
                close();
            } else
            {
                // Each claim gets a loader with a fresh id from IdGenerator; success closes the
                // popup, and failure keeps it open behind a message box.
                Task.of(BonusClaimRequest.claim(bonusResponse, userCore, userFunHandler,
                        createLoader(Integer.valueOf(IdGenerator.next())),
                        getApp().getBonusTracker(),
                        true))
                        .then(new Callback<Object[]>()
                        {
                            @Override
                            public void onResult(Object[] _results)
                            {
                                close();
                            }
                        })
                        // handling claim failure
                        .fail(new ErrorHandler()
                        {
                            @Override
                            public void onError(Object cause, String _errorCode)
                            {
                                // These localization keys are the fallback; a RequestError
                                // replaces them with the provider's title and message for its
                                // code, with the message looked up for this class.
                                String title = "loc_error";
                                String message = "loc_cant_claim_bonus";
                                if (cause instanceof RequestError)
                                {
                                    ErrorMessageProvider errorProvider = getApp().getErrorMessages();
                                    RequestError reason = (RequestError) cause;
                                    title = errorProvider.getTitle(reason.getCode());
                                    message = errorProvider.getMessage(reason.getCode(), StateConfirmEmailBonus.this.getClass());
                                }
                                MessageBox.show(title, message, getApp().getMessageBoxHandler());
                            }
                        })
                        .execute();
            }
        }
    }
}
