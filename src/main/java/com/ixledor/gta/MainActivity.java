/*
 * Entry activity that launches the app once the screen is landscape and feeds shortcuts and
 * incoming link data into the app-state model. It hands itself to BranchHelper on start and on new
 * intents, and forwards lifecycle calls to the GameActivityDelegate owned by AndroidApplication.
 * The launch task is built in onCreate and run at most once under launchLock by tryLaunch, from
 * whichever of onCreate, onResume or onConfigurationChanged first sees landscape. The launch
 * either prepares the existing game core and runs the launch sequence, or, when the Application is
 * not an ExecutorProvider, builds a fallback core to track an install error and shows a closing
 * error dialog. On later resumes, a stored shortcut or adjust link triggers a deep-link check.
 */
package com.ixledor.gta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.adjust.sdk.Adjust;
import com.ixledor.gta.app.usecases.CrmActionUseCases;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.Vector;
import java.util.concurrent.Executor;

import resources.R;

import unnamed.ActivityDrawableCache;
import unnamed.AppCommand;
import unnamed.AppMvcController;
import unnamed.AppStateModel;
import unnamed.ExecutorAdapter;
import unnamed.ExecutorProvider;
import unnamed.GameActivityDelegate;
import unnamed.GameContext;
import unnamed.GameListComponent;
import unnamed.KeyboardAdjuster;
import unnamed.LaunchChecks;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.MvcBootstrap;
import unnamed.PreferenceStore;
import unnamed.ProgressOverlayScreen;
import unnamed.ScreenOrigin;
import unnamed.StateAndHandlersEvent;
import unnamed.StateAndHandlersMessage;
import unnamed.TrackingEvent;
import unnamed.VersionInfoModel;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, 
    GoogleApiClient.OnConnectionFailedListener {

  /**
   * Holds the one-time launch task until tryLaunch runs it. tryLaunch sets it to null before
   * running it, so later calls skip it.
   */
  private Runnable pendingLaunch;
  private final Object launchLock = new Object();

  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    
    PreferenceStore.init(getApplicationContext());
    
    // An instance that is not the task root closes immediately and leaves the existing one in
    // charge.
    if (!isTaskRoot()) {
      finish();
      return;
    }
    
    setContentView(R.layout.activity_main);
    
    synchronized (launchLock) {
      pendingLaunch = createLaunchTask(this);
    }
    
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    tryLaunch();
    
    // Ads are enabled only while the window has focus.
    findViewById(android.R.id.content).getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
      @Override
      public void onWindowFocusChanged(boolean hasFocus) {
        GameActivityDelegate app = getGameStateMachine();
        if(app != null) {    
          app.setAdsEnabled(hasFocus);
        }
      }
    });
  }

  /**
   * Creates the launch task. It is run once the activity is in landscape orientation.
   */
  private Runnable createLaunchTask(final MainActivity owner){
    
    return new Runnable() {
      
      @Override
      public void run() {
        
        // Reads the app's manifest metadata; if the lookup fails, app stays null and the test-mode
        // check is skipped.
        ApplicationInfo app = null;
        try {
          app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }

        // The dialog does not stop the launch, which goes on below; the activity finishes only
        // when the button is pressed.
        if (app != null && app.metaData != null
            && Boolean.TRUE.equals(app.metaData.get("io.branch.sdk.TestMode"))) {
          new AlertDialog.Builder(owner).setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle("Closing App")
              .setMessage("Test-Mode for Branch.IO is enabled in Production. Please disable it!")
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  finish();
                }
              }).show();
        }
        // The branch depends on whether the Application implements ExecutorProvider.
        ExecutorProvider provider = MainActivity.this.getCastApplication();
        if (provider != null) {
          provider.reset();
          getGameStateMachine().prepareLaunch();
          // When LaunchChecks refuses, the rest of the launch is skipped, including the keyboard
          // adjuster at the end.
          if(!LaunchChecks.canLaunch(owner)) {
            return;
          }
          ActivityDrawableCache.initialize(owner);
          LaunchChecks.recordLaunch(owner);
          
          // handleIntentData must run before handlePendingUrl, which reads and then clears the
          // adjust link that handleIntentData stores.
          handleShortcut();
          handleIntentData(getIntent());
          handlePendingUrl();
          
          LobbyNavigator lobbyNavigator = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
          VersionInfoModel versionInfo = lobbyNavigator.getModelStore().getVersionInfoModel();
          // Only a first run with no previous version, that is a fresh install, finishes the bonus
          // handler.
          if(versionInfo.isRunFirstTime() && versionInfo.getPreviousVersion() == -1)
          {
            lobbyNavigator.getModel().getBonusHandler().finish(); //coin shop shortcut on first time app installation
          }
          MvcBootstrap.getInstance().runLaunchSequence();
        }
        else {
          // Any failure while building the fallback core is swallowed, so the error dialog below
          // is still shown.
          try {
            final AndroidApplication.ActivityTracker activityTracker = new AndroidApplication.ActivityTracker()
            {
              @Override
              public Activity getActivity(){
                return owner;
              }
            };
            // The fallback core gets an ExecutorProvider whose reset does nothing, which creates
            // GameActivityDelegate controllers and wraps each controller's worker executor.
            GameActivityDelegate gameCore = AndroidApplication.createGameCore(
                new ExecutorProvider() {
                  @Override
                  public void reset()
                  {
                   
                  }

                  @Override
                  public AppMvcController createRequest(Vector<String> params) {
                    return new GameActivityDelegate(owner, activityTracker, params);
                  }

                  @Override
                  public Executor getExecutor(AppMvcController context) {
                    return new ExecutorAdapter(context.getWorkerExecutor());
                  }},
                activityTracker);
            gameCore.onActivity(owner);
            gameCore.prepareLaunch();
            gameCore.onPause();
            gameCore.getEventTracker().track(new TrackingEvent("App", "Install Error", null, null, null));
          } catch (Throwable e) {
          }

          AlertDialog.Builder alert = new AlertDialog.Builder(owner);
          alert.setTitle(R.string.loc_error).setMessage(R.string.loc_android_application_cast_error)
                .setPositiveButton(R.string.loc_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      finish();
                    }
                }).show();
        }
        
        KeyboardAdjuster.attach(owner);
        
      }
      
    };
  }
  
  /**
   * Returns the Application as an ExecutorProvider, or null when it does not implement that
   * interface.
   */
  private ExecutorProvider getCastApplication(){
    Application app = this.getApplication();
    if ( app instanceof ExecutorProvider) {
      return (ExecutorProvider)app;
    }
    return null;
  }

  /**
   * Turns the stored shortcut into a deep link and reports whether one was set. The coin-shop and
   * news screens become OPEN actions. LAUNCH also needs a stored game id and marks the game list
   * as opened from a shortcut. Any other value, or LAUNCH without an id, sets nothing, yet both
   * keys are removed in every case.
   */
  private boolean handleShortcut() {
    boolean anyActionHandled = false;
    if(PreferenceStore.contains2("shortcut")) {
      String shortcut = PreferenceStore.getString3("shortcut", "");

      AppStateModel model = ((LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).getModelStore().getAppState();
      if(shortcut.equals(CrmActionUseCases.Screen.COINSHOP.toString()) || shortcut.equals(CrmActionUseCases.Screen.NEWS.toString())) {
         model.setDeepLink(CrmActionUseCases.ActionType.OPEN.toString(), shortcut);
         anyActionHandled = true;
      }
      else if(shortcut.equals(CrmActionUseCases.ActionType.LAUNCH.toString()) && PreferenceStore.contains2("shortcutGameId")) 
      {
        GameListComponent gamesList = 
            (GameListComponent) getGameStateMachine().getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
        gamesList.getFilterOptions().setTriggeredFrom(ScreenOrigin.Shortcut);
        model.setDeepLink(CrmActionUseCases.ActionType.LAUNCH.toString(),
                PreferenceStore.getString3("shortcutGameId", ""));
        anyActionHandled = true;
      }

      PreferenceStore.remove2("shortcut"); // consume shortcut
      PreferenceStore.remove2("shortcutGameId"); // consume shortcut
    }
    return anyActionHandled;
  }

  /**
   * Stores the intent's data URI string as the adjust link. Without a game core the data is
   * ignored.
   */
  private void handleIntentData(Intent intent) {
    if(intent != null && intent.getData() != null && getGameStateMachine() != null){
      AppStateModel model = ((LobbyNavigator) getGameStateMachine().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).getModelStore().getAppState();
      model.setAdjustLink(intent.getDataString());
    }
  }
  
  private boolean handlePendingUrl() {
    boolean anyActionHandled = false;
    AppStateModel model = ((LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY)).getModelStore().getAppState();
    String adjustLink = model.getAdjustLink();
    
    if(adjustLink != null && adjustLink.contains(CrmActionUseCases.Screen.COINSHOP.toString()))
    {
      anyActionHandled = true;
      model.setDeepLink(CrmActionUseCases.ActionType.OPEN.toString(), CrmActionUseCases.Screen.COINSHOP.toString());
      Adjust.appWillOpenUrl(Uri.parse(adjustLink), this.getApplicationContext());
    }
    
    if(adjustLink != null && adjustLink.contains("game"))
    {
      String[] urlToken =  adjustLink.split(":");
      if(urlToken.length > 1)
      {
        try {
          //just make sure the url is containing a valid gameId
          Integer.parseInt(urlToken[1]);
          anyActionHandled = true;
          model.setDeepLink(CrmActionUseCases.ActionType.LAUNCH.toString(), urlToken[1]);
        }
        catch (NumberFormatException X){}
      }
    }
    model.setAdjustLink(null); // always consume link
    
    return anyActionHandled;
  }
  
  

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The new intent is stored, so later getIntent() calls return it, and its link goes to the deep-link SDK now (a
    // running activity gets no onStart after it); its link is also stored as the adjust link that handlePendingUrl
    // reads in the onResume that follows.
    setIntent(intent);
    handleIntentData(intent);
    GameActivityDelegate app = getGameStateMachine();
    if(app!=null) {
      BranchHelper.handleDeepLink(app, this);
    }
  }
  

  @Override
  protected void onStart() {
    super.onStart();
    GameActivityDelegate app = getGameStateMachine();
    if(app!=null) {
      app.onPause();
      BranchHelper.handleDeepLink(app, this);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Each menu preparation sends the shared StateAndHandlersEvent instance to the current state.
    final StateMachine machine = MvcBootstrap.getInstance().getStateMachine();
    
    machine.getCurrentState().handleEvent(StateAndHandlersEvent.getInstance());

    return false; // prevent  options menu button from showing
  }
  
  @Override
  public void onBackPressed(){
    // The activity does not handle back itself; the state machine gets a StateAndHandlersMessage
    // on the UI thread. Nothing happens when the bootstrap or its machine is missing.
    runOnUiThread(new Runnable() {
      
      @Override
      public void run(){
        MvcBootstrap bootstrap = MvcBootstrap.getInstance();
        if(bootstrap!=null)
        {
          StateMachine machine = bootstrap.getStateMachine();
          if(machine!=null)
          {
            machine.dispatchEvent(StateAndHandlersMessage.getInstance());
          }
        }
      }
      
    });
    
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    int id = item.getItemId();

    //noinspection SimplifiableIfStatement
    if (id == R.id.action_settings) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Resuming retries a launch that was waiting for landscape.
    tryLaunch();
    
    GameActivityDelegate app = getGameStateMachine();
    if(app != null) {
      app.onStop();
      
      // Wakes every thread waiting on the progress overlay's lock.
      synchronized (ProgressOverlayScreen.getLock()) {
        ProgressOverlayScreen.getLock().notifyAll();
      }
      // The lobby's popups held while the game's activity finished show now.
      MvcBootstrap.getInstance().getStateMachine().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));
      
      // handleShortcut runs first. If it sets a link, the short-circuit skips handlePendingUrl,
      // and the adjust link stays stored until a later resume.
      if(handleShortcut() || handlePendingUrl()){
        MvcBootstrap.getInstance().getStateMachine().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_DEEP_LINKS));
      }

    }
  }
  
  /**
   * Runs the pending launch only when the current configuration is landscape; in any other
   * orientation the task is kept for the next call. The task runs while launchLock is held, so a
   * concurrent call waits and then finds null.
   */
  private void tryLaunch(){
    synchronized (launchLock) {
      if (pendingLaunch != null) {
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
          final Runnable launchTask = pendingLaunch;
          pendingLaunch = null;
          LogFacade.info("LAUNCH: proper screen mode detected. prepare for takeoff.....");
          launchTask.run();
        } else {
          LogFacade.info("LAUNCH: huston we have a problem: wrong screen orientation. launch delayed....");
        }
      }
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    tryLaunch();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    
    // The soft keyboard is hidden before the activity leaves the foreground.
    hideKeyboard();
    GameActivityDelegate app = getGameStateMachine();
    if(app != null) {      
      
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
   * Returns the game core only when the Application is an AndroidApplication, otherwise null; most
   * callers here test for null.
   */
  private GameActivityDelegate getGameStateMachine() {
    Application app = this.getApplication();
    return app instanceof AndroidApplication ?  ((AndroidApplication) app).getGameCore() : null;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    GameActivityDelegate app = getGameStateMachine();
    // Only the activity the core is bound to destroys it, so a finishing duplicate instance leaves
    // the core running.
    if(app != null && app.getActivity()==this) {
      app.onDestroy();
    }
  }
  
  @Override
  public void onConnectionSuspended(int i) {
    
  }

  @Override
  public void onConnected(Bundle bundle) {

  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {

  }
  
  private void hideKeyboard() {
    View view = this.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Directional-pad keys are consumed and never reach the views; all other keys take the normal
    // dispatch path.
    if(KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode() ||
      KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode() ||
      KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode() ||
      KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode() ) {
      return true;
    }
    else
    {
      return super.dispatchKeyEvent(event);
    }
  }
  
}
