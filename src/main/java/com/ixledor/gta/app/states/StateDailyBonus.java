/*
 * Runs the daily bonus wheel popup. On entry both buttons are disabled, and a WheelScreen is
 * created only when the view is Animatable. After the entry transition the view plays the wheel,
 * whose step events enable Start and, once the wheel stops, lead to the confirmation state. Start
 * spins the wheel; Skip finishes the spin at once and marks the result as not confirmed. Returning
 * from the confirmation state starts the wheel's out transition, and the wheel's onFinished
 * callback closes the popup.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AnimationListener;
import unnamed.Animatable;
import unnamed.AppCheats;
import unnamed.AppMvcController;
import unnamed.ObservableSource;
import unnamed.ControllerFacade;
import unnamed.DailyBonusModel;
import unnamed.IdGenerator;
import unnamed.LobbyNavigator;
import unnamed.UserFunController;
import unnamed.VipBackendUseCases;
import unnamed.WheelScreen;

public class StateDailyBonus extends StatePopupBase<LobbyNavigator, AppMvcController> implements AnimationListener {
  public static final int BUTTON_START = IdGenerator.next();
  public static final int BUTTON_SKIP = IdGenerator.next();

  /**
   * Set true on each entry and false only by Skip; passed to the confirmation state as its success
   * value.
   */
  private boolean confirmed;
  private WheelScreen wheel;

  public StateDailyBonus(int customStateId, int allowedInstances, AppMvcController controller, boolean populateOnStart, LobbyNavigator parent) {
    super(customStateId, allowedInstances, controller, populateOnStart, parent);
  }

  @Override
  public void addView(ControllerFacade formatResult) {
    super.addView(formatResult);
    formatResult.addButton(BUTTON_START, null, "start");
    formatResult.addButton(BUTTON_SKIP, getString("loc_skip_animation").toUpperCase(), null);
  }

  @Override
  public void onEnter2(int previousState, Object ctx) {
    super.onEnter2(previousState, ctx);
    confirmed = true;

    getViewState().getViewBase().setEnabled(BUTTON_START, false);
    getViewState().getViewBase().setEnabled(BUTTON_SKIP, false);

    if (getViewState().getView() instanceof Animatable) {
      wheel = new WheelScreen(getController().getScheduler(), getController().getPlatformBridge());
      // The wheel's spin turns are set from the model's picked value index.
      wheel.setSpinTurns(getNavigator().getDailyBonusModel().getPickedValueIndex());
      wheel.addListener(this);
    }

    // The VIP level load is started on entry and not awaited here.
    VipBackendUseCases.createLoadVipLevels(getNavigator()).start();


  }

  @Override
  public void onPostCreateView(int previousState, Object ctx) {
    super.onPostCreateView(previousState, ctx);

    // Buttons are shown and enabled only when a wheel exists; without one they stay disabled.
    if (wheel != null) {
      ObservableSource componentObservable = getViewState().getViewBase();
      componentObservable.setVisible(BUTTON_START, true);
      componentObservable.setEnabled(BUTTON_START, true);

      componentObservable.setVisible(BUTTON_SKIP, true);
      componentObservable.setEnabled(BUTTON_SKIP, true);
    }
  }

  @Override
  public void openVideoLimitWarning(int layer) {
    super.openVideoLimitWarning(layer);
    // Resets the bonus model and detaches from the wheel, so its later events no longer reach this
    // state.
    getNavigator().getDailyBonusModel().resetValues();

    if (wheel != null) {
      wheel.removeListener(this);
      wheel = null;
    }
  }

  @Override
  public void onInTransitionComplete(int previousState, Object ctx) {
    super.onInTransitionComplete(previousState, ctx);
    if (wheel != null) {
      // Playing is scheduled with a delay of 30 instead of running at once. The cast inside holds
      // because the wheel is only created for Animatable views.
      getController().getScheduler().schedule(this, new Runnable() {
        @Override
        public void run() {
          Animatable view = (Animatable) getViewState().getView();
          view.play(wheel);
        }
      }, 30L);
    }
  }

  @Override
  public void onValueChanged(int controllerId) {
    if (controllerId == BUTTON_START) {
      wheel.spin();

      // Both buttons disappear once spinning starts, so neither can be pressed again.
      getViewState().getViewBase().setVisible(BUTTON_START,false);
      getViewState().getViewBase().setVisible(BUTTON_SKIP,false);
      getViewState().getViewBase().setEnabled(BUTTON_SKIP, false);


    } else if (controllerId == BUTTON_SKIP) {
      getViewState().getViewBase().setVisible(BUTTON_START,false);
      getViewState().getViewBase().setEnabled(BUTTON_SKIP, false);
      // Skip marks the outcome as not confirmed before forcing the wheel to its end.
      confirmed = false;
      wheel.finishSpin();
    }
  }

  @Override
  public void onResume2(int previousState, Object ctx) {
    super.onResume2(previousState, ctx);
    // Coming back from the confirmation state starts the wheel's out transition.
    if (previousState == LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION) {
      if (wheel != null) {
        wheel.startOutTransition();
      }
    }
  }

  @Override
  public void onFinished() {
    // close runs while holding the wheel's lock.
    synchronized (wheel.getLock()) {
      close();
    }
  }

  @Override
  public void onStep(int event) {
    if (WheelScreen.EVENT_IN_TRANSITION_COMPLETE == event) {
      // Start becomes usable only after the wheel's own in-transition ends.
      getViewState().getViewBase().setEnabled(BUTTON_START, true);
    }
    else if (WheelScreen.EVENT_WHEEL_STOPPED == event) {
      AppCheats cheats = getController().getPlatformSettings();

      // No need to fetch data
      if (cheats != null && (cheats.isShowDailyBonus() || cheats.isShowDailyBonusAfterNextLogin())) {
        showConfirmation(confirmed);
        cheats.setShowDailyBonus(false);
        cheats.setShowDailyBonusAfterNextLogin(false);
        return;
      }

      // Fetch new values
      final DailyBonusModel model = getNavigator().getDailyBonusModel();
      final UserFunController userFun = (UserFunController) getComponent(UserFunController.COMPONENT_KEY);

      // After the fetch, the first runnable shows the confirmation, while the second starts the
      // wheel's out transition directly.
      model.fetchValues(getNavigator(), userFun, getController(), new Runnable() {
        @Override
        public void run() {
          showConfirmation(confirmed);
        }

      }, new Runnable() {
        @Override
        public void run() {
          wheel.startOutTransition();
        }
      });
    }
  }


  private void showConfirmation(boolean success) {
    getStateMachine().pushState(LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION, success);
  }


}
