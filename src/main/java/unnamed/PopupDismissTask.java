/*
 * Runnable that dismisses the popup tracked for the manager's current activity; manager must be
 * set before run.
 */
package unnamed;

import ie.nordavex.extremepush.ui.PopupDialog;

class PopupDismissTask implements Runnable {

    PopupManager manager;

    @Override
    public void run() {

        PopupDialog popupDialog = manager.findPopup(manager.activityRef.get());
        if (popupDialog != null) {
            popupDialog.dismiss();
            PopupManager.popupShowing = popupDialog.isShowing();
            // If the dialog still reports showing after dismiss, PopupDialog's current message is
            // shown again on the same activity.
            if (PopupManager.popupShowing) {
                manager.pendingMessage = PopupDialog.currentMessage;
                if (manager.pendingMessage != null) {
                    // if it's still pending show the popup
                    manager.createPopup(manager.activityRef.get(), manager.pendingMessage, false);
                }
            }
        }
    }
}
