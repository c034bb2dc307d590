/*
 * Shows a popup that asks the user to confirm a game's icon download, with name, size and an
 * optional message. It either reports the choice back or runs the download itself. onEnter2 reads
 * DownloadParams. Without a task, any value change closes the popup with the choice. With a task,
 * the download button starts it, and the progress, completion and failure callbacks on this state
 * drive the progress label and selector. On completion the popup closes, and a filter event
 * follows 200 ms later when no game state exists.
 */
package com.ixledor.gta.app.states;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import unnamed.AbortableEventListener;
import unnamed.AgeGroupValue;
import unnamed.AppMvcController;
import unnamed.ErrorDialogs;
import unnamed.ExecutorHelper;
import unnamed.GameActions;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.IconDownloadListener;
import unnamed.IconDownloadManager;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LogFacade;
import unnamed.ControllerFacade;
import unnamed.LobbyNavigator;

/**
 * Generic state for confirming icon downloads. Shows game name with
 * size, downloads it and finally pushes game state.
 * 
 * If the parameters has a {@link IconDownloadManager} instance, this is not handled external.
 * Otherwise the state expects other code to handle the download process.
 */
public class StateIconDownloadConfirmation
    extends StatePopupBase<LobbyNavigator, AppMvcController>
    implements IconDownloadListener, AbortableEventListener {

  /**
   * Busy key set in onCompleted while the task finishes, and cleared in onComplete or when an
   * error restores the controls.
   */
  private static final String DOWNLOAD_TASK = "downloadTask";

  /**
   * Option key on the screen facade; onEnter2 stores true here when DownloadParams has no task, so
   * the download is left to other code.
   */
  public static final String PROPERTY_EXTERNAL_HANDLED_DOWNLOAD = "property_ext_download";

  public static final int LABEL_TITLE = IdGenerator.nextId();
  public static final int LABEL_MSG = IdGenerator.nextId();
  public static final int BUTTON_DOWNLOAD = IdGenerator.nextId();
  public static final int LABEL_DOWNLOAD_PROGRESS = IdGenerator.nextId();
  public static final int LABEL_DOWNLOAD_SIZE = IdGenerator.nextId();
  public static final int VALUE_SELECTOR_PROGRESS = IdGenerator.nextId();
  
  private DownloadParams downloadParams;

  public StateIconDownloadConfirmation(final int stateId, final int flags, final AppMvcController ctx, boolean modal,
      LobbyNavigator navigationAdapter) {
    super(stateId, flags, ctx, modal, navigationAdapter);
  }

  @Override
  public void addView(final ControllerFacade screen) {
    super.addView(screen);

    screen.setPageTitle(LABEL_TITLE, getString("loc_game_icon_prompt_title"));
    screen.setPageTitle(LABEL_MSG, null);
    screen.logMessage(BUTTON_DOWNLOAD, getString("loc_game_download"), null);
    screen.setPageTitle(LABEL_DOWNLOAD_PROGRESS, null);
    screen.setPageTitle(LABEL_DOWNLOAD_SIZE, null);
    screen.removePage(VALUE_SELECTOR_PROGRESS);
  }

  /**
   * Only DownloadParams set up the popup; any other value is logged and the popup closes. Controls
   * are reset first, so a re-entered popup starts with its buttons shown and progress at 0%.
   */
  @Override
  public void onEnter2(int previousStateId, Object params) {
    super.onEnter2(previousStateId, params);
    setControlsEnabled(true);

    if (params instanceof DownloadParams) {
      downloadParams = (DownloadParams) params;
      // flag telling whether the download is handled by other code
      getScreen().getFacade().putOption(PROPERTY_EXTERNAL_HANDLED_DOWNLOAD, downloadParams.task == null);

      // The message is the formatted size-and-name line, plus the localised messageKey text on a
      // new line when a key is given.
      final StringBuilder buffer = new StringBuilder(GameActions.formatWithSize(downloadParams.size, downloadParams.name,
          getController().getStringLookup()));
      if (downloadParams.messageKey != null) {
        buffer.append("\n");
        buffer.append(getString(downloadParams.messageKey));
      }

      final ItemPublisher publisher = getScreen().getPublisher();
      publisher.publish(LABEL_MSG, buffer.toString());
      publisher.publish(LABEL_DOWNLOAD_SIZE, GameActions.formatSize(downloadParams.size));
      
      getScreen().getValueSelector().setRange(VALUE_SELECTOR_PROGRESS, 0, 100, 5);
    } else {
      LogFacade.error("[IconDownloadConfirmation] - invalid state transition params");
      closePopup();
    }
  }

  @Override
  public void onResume2(int stateId, Object params) {
    super.onResume2(stateId, params);
    setControlsEnabled(true);
  }
  
  /**
   * Without a task, any id closes the popup: TRUE for the download button, FALSE for others such
   * as close. With a task, the download button hides the controls and locks the view before
   * startDownload, so a second press cannot reach it. Every id, download included, then goes to
   * the base handler.
   */
  @Override
  public void onValueChanged(int id) {
    if (downloadParams.task == null) {
      closeWithResult(Boolean.valueOf(id == BUTTON_DOWNLOAD));
    } else {
      if (id == BUTTON_DOWNLOAD) {
        setControlsEnabled(false);
        getStateMachine().getCurrentState().getStateView().setLocked(true);
        
        downloadParams.task.startDownload(getController(), this, this);
      }
      super.onValueChanged(id);
    }
  }

  /**
   * true shows the close and download buttons and hides the progress selector; false does the
   * reverse. Both reset the value to 0 and the label to 0%, so a retry after an error starts
   * clean.
   */
  private void setControlsEnabled(boolean enabled) {
    getScreen().getButtons().setEnabled(BUTTON_CLOSE, enabled);
    getScreen().getButtons().setVisible(BUTTON_CLOSE, enabled);
    getScreen().getButtons().setVisible(BUTTON_DOWNLOAD, enabled);
    getScreen().getValueSelector().setVisible(VALUE_SELECTOR_PROGRESS, !enabled);
    getScreen().getValueSelector().setValue(VALUE_SELECTOR_PROGRESS, 0);
    getScreen().getPublisher().publish(LABEL_DOWNLOAD_PROGRESS, "0%");
  }

  private void showNetworkError() {
    setBusyFor(DOWNLOAD_TASK, false);
    getStateMachine().getCurrentState().getStateView().setLocked(false);
    setControlsEnabled(true);
    ErrorDialogs.showError(null, getString("loc_network_error"), getController().getStringLookup());
  }

  /**
   * Launch the game directly with the settings made
   */
  private void launchGame() {

    final GameListComponent listComponent = (GameListComponent) getComponent(GameListComponent.COMPONENT_KEY);
    final GameListModel model = listComponent.getFilterState();

    // The model is looked up now, but its current filter is read when the delayed task runs, 200
    // ms after closeWithResult.
    ExecutorHelper.scheduleDelayedDirect(null, 200L, new Runnable() {
      @Override
      public void run() {
        getStateMachine().dispatchEvent(AgeGroupValue.of(model.getCurrentFilter()));
      }
    });
  }
  
  /**
   * Final step of a task download: clears the busy key set in onCompleted and closes with TRUE. It
   * launches the game only when the state machine holds no game state.
   */
  @Override
  public void onComplete(int taskId, Object result) {
    setBusyFor(DOWNLOAD_TASK, false);
    closeWithResult(Boolean.TRUE);
    if (!getStateMachine().hasState(LobbyNavigator.StateKeys.GAME)) {
      launchGame();
    }
  }

  @Override
  public void onError(int taskId, int errorCode, String errorDescription) {
    showNetworkError();
  }

  /**
   * Percent is progress divided by target/100.0, truncated to int. For example, 2500 of 10000
   * gives 2500 / 100.0 = 25, shown as 25%. A target of 0 or less leaves it at 0, so no division by
   * zero occurs.
   */
  @Override
  public void onProgress(String downloadFile, long progress, long target) {
    int progressPercent = 0;
    if (target > 0) {
      progressPercent = (int) (progress / (target / 100.0));
    }
    getScreen().getPublisher().publish(LABEL_DOWNLOAD_PROGRESS, progressPercent + "%");
    getScreen().getValueSelector().setValue(VALUE_SELECTOR_PROGRESS, progressPercent);
  }

  /**
   * The file has arrived but the task has not reported completion, so the selector is hidden and
   * the popup is marked busy until onComplete or an error.
   */
  @Override
  public void onCompleted(String downloadFile) {
    getScreen().getValueSelector().setVisible(VALUE_SELECTOR_PROGRESS, false);
    setBusyFor(DOWNLOAD_TASK, true);
  }

  @Override
  public void onFailed(String downloadFile, int responseCode, String headers, String responseBody,
      String failJsonResponse) {
    showNetworkError();
  }

  /**
   * Parameters for the state.
   */
  public static class DownloadParams {
    public final long size;
    public final String name;
    public final String messageKey;
    /**
     * When null, the popup only asks and returns the choice; when set, the popup runs this
     * manager's download itself.
     */
    public final IconDownloadManager task;

    public DownloadParams(long size, String name, String messageKey, IconDownloadManager task) {
      this.size = size;
      this.name = name;
      this.messageKey = messageKey;
      this.task = task;
    }
  }

}
