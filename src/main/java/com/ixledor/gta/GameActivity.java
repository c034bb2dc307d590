/*
 * Hosts the game screen on the shared MvcBootstrap. On creation it checks the bootstrap and
 * attaches its state machine, either directly or through an XWalk delegate when the current slot
 * needs the web-view workaround. Lifecycle calls are forwarded to the GameActivityDelegate held by
 * the bootstrap. On resume, a change of locale or screen density since creation either closes the
 * game, when a consent reminder is open, or ends the activity. A stored "shop" shortcut is turned
 * into an open deep link and a deep-link check.
 */
package com.ixledor.gta;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixledor.gta.app.states.game.StateGameBase;
import com.ixledor.gta.app.usecases.CrmActionUseCases;
import com.rennonex.app.mvc.states.StateMachine;
import com.rennonex.app.mvc.stateviews.ActivityStateViewBase;

import java.util.Locale;

import org.xwalk.core.XWalkActivityDelegate;

import resources.R;

import unnamed.AppCommand;
import unnamed.GameActivityDelegate;
import unnamed.KeyboardAdjuster;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.MvcBootstrap;
import unnamed.PreferenceStore;
import unnamed.StateBase;
import unnamed.WebViewHelper;

public class GameActivity extends ActivityStateViewBase {

  public static int getGameContainerId() {
    return R.id.game_container;
  }
  
  public static int getStateContainerId() {
    return R.id.state_container;
  }

  private Locale lastLocale;
  private int lastDensityDpi;

  @Override
  protected void onCreate(
      final Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    
    PreferenceStore.init(getApplicationContext());
    
    final MvcBootstrap bootstrap = MvcBootstrap.getInstance();
    // Without the bootstrap, its controller or its state machine, nothing can be attached, so the
    // activity closes at once.
    if (bootstrap == null || bootstrap.getAppController() == null || bootstrap.getStateMachine() == null) {
      LogFacade.info("app or statemachine is null. this is very bad");
      finish();
      return;
    }
    
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    
    setContentView(R.layout.activity_game);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // The current game's slot info decides whether attaching must wait for the XWalk delegate.
    if(WebViewHelper.needsWebViewWorkaround(
            ((LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY))
            .getModelStore().getCurrentGameModel().getSlotInfo())) {
      initDelegate(bootstrap.getStateMachine());
    }
    else {
      attachStateMachine(bootstrap.getStateMachine());
    }

    // The locale and density recorded here are the baseline that handleConfigChange compares
    // against on every resume.
    lastLocale = getResources().getConfiguration().locale;
    lastDensityDpi = getDensityDpi();
    
    KeyboardAdjuster.attach(this);

  }

  private int getDensityDpi() {
    return getResources().getConfiguration().densityDpi;
  }

  /**
   * The delegate runs initTask to attach the state machine when it is ready, or finishTask to
   * close the activity.
   */
  private void initDelegate(final StateMachine stateMachine){
    final Runnable initTask = new Runnable() {
      
      @Override
      public void run() {
        attachStateMachine(stateMachine);
      }
    };
    final Runnable finishTask = new Runnable() {
      @Override
      public void run() {
        finish();
      }
    };

    webDelegate = new XWalkActivityDelegate(this, finishTask, initTask);
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    GameActivityDelegate app = getGameStateMachine();
    // With no reachable delegate the activity finishes.
    if(app!=null) {
      app.onPause();
      BranchHelper.handleDeepLink(app, this);
    }
    else {
      finish();
    }
  }

  /**
   * Set only when the web-view workaround is needed; onResume forwards to it when it is present.
   */
  private XWalkActivityDelegate webDelegate;
  
  @Override
  public void onResume(){
    super.onResume();

    // When handleConfigChange has closed the game or the activity, the rest of resume is skipped,
    // including the delegate's resume and the shortcut.
    if(handleConfigChange()){
      return;
    }
    
    if(webDelegate!=null){
      webDelegate.onResume();
    }
    GameActivityDelegate app = getGameStateMachine();
    if(app!=null) {
      app.onStop();

      // Only the "shop" shortcut sets a deep link and triggers a check here; any other value is
      // dropped. Both keys are removed either way, so a shortcut fires once.
      if(PreferenceStore.contains2("shortcut")) {
        String shortcut = PreferenceStore.getString3("shortcut", "");

        LobbyNavigator lobbyNavigator = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
        if(shortcut.equals("shop")) {
          lobbyNavigator.getModelStore().getAppState().setDeepLink(CrmActionUseCases.ActionType.OPEN.toString(), shortcut);
          MvcBootstrap.getInstance().getStateMachine().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_DEEP_LINKS));
        }

        PreferenceStore.remove2("shortcut"); // consume shortcut
        PreferenceStore.remove2("shortcutGameId"); // consume shortcut

      }

    }
  }

  /**
   * Returns false only when both locale and density are unchanged. Otherwise, when the game state
   * is a StateGameBase whose openConsentReminder returns non-null, the game is closed and the
   * activity stays. In every other case the activity finishes, and true tells onResume to stop.
   */
  private boolean handleConfigChange() {
    if(getResources().getConfiguration().locale.equals(lastLocale)){
      int densityDpi = getDensityDpi();
      if(densityDpi == lastDensityDpi){
        return false;
      }
    }
    StateMachine stateMachine = MvcBootstrap.getInstance().getStateMachine();
    StateBase currentState = stateMachine.findStateById(LobbyNavigator.StateKeys.GAME);
    if(currentState instanceof StateGameBase){
      if(((StateGameBase)currentState).openConsentReminder() != null){
        ((StateGameBase)currentState).closeGame(null, true);
        return true;
      }
    }
    finish();
    return true;
  }
  
  @Override
  public void onPause() {
    super.onPause();
    GameActivityDelegate app = getGameStateMachine();
    if(app!=null) {
      app.onStart();
    }
  }
  
  @Override
  protected void onStop(){
    super.onStop();
    GameActivityDelegate app = getGameStateMachine();
    if(app!=null) {
      app.onReset();
    }
  }
  
  /**
   * Returns null when there is no bootstrap instance. The controller is cast to
   * GameActivityDelegate, so a controller of another type throws ClassCastException.
   */
  private GameActivityDelegate getGameStateMachine() {
    MvcBootstrap app = MvcBootstrap.getInstance();
    return app != null ? (GameActivityDelegate)app.getAppController() : null;
  }
  
  @Override
  public StateMachine getStateMachine() {
    GameActivityDelegate gameCore = getGameStateMachine();
    return gameCore != null ? gameCore.getStateMachine2() : null;
  }
}
