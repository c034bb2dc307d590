/*
 * Bridges a web game page and a native chat dialog under the script name "androidApp". Page
 * scripts call postMessage, which hands the text to the base bridge's onMessage. openChat shows a
 * retained MessageDialog prefilled with text, and the dialog's send or cancel calls back here,
 * which runs the page's closeChatScript function with the escaped text and true or false.
 */
package com.rennonex.gameslibrary.html5;

import android.webkit.JavascriptInterface;

import unnamed.ActivityProvider;
import unnamed.AbstractGameBridge;
import unnamed.GameClientListener;
import unnamed.LogFacade;
import unnamed.MessageDialog;
import unnamed.MessageListener;
import unnamed.TaskScheduler;
import unnamed.ScriptExecutor;

public class AndroidEmApiHandler extends AbstractGameBridge implements MessageListener {

    /**
     * Publishes the bridge object on window under the same name getName returns.
     */
    public static final String SCRIPT_WINDOW_ANDROID_APP = "window.androidApp = androidApp;";

    private MessageDialog _messageInputDialogFragment;
    private ActivityProvider _activityProvider;

    public AndroidEmApiHandler(
            ActivityProvider activityProvider,
            TaskScheduler scheduler,
            String messageInputDialogTitle,
            String messageInputDialogBody,
            GameClientListener listener,
            ScriptExecutor executor) {

        super(scheduler, listener, executor);

        this._activityProvider = activityProvider;
        _messageInputDialogFragment = new MessageDialog();
        _messageInputDialogFragment.setButtonLabels(messageInputDialogTitle, messageInputDialogBody);
        _messageInputDialogFragment.setListener(this);
        // Kept across recreation (e.g. a configuration change), so the listener, text and labels stay.
        _messageInputDialogFragment.setRetainInstance(true);
    }

    @Override
    public void openChat(final String message) {

        // Does nothing when the dialog or activity provider is missing; getActivity must return an
        // activity whose FragmentManager can show the dialog.
        if (_messageInputDialogFragment != null && _activityProvider != null) {
            _messageInputDialogFragment.show(
                    _activityProvider.getActivity().getFragmentManager(),
                    getClass().getSimpleName());

            _messageInputDialogFragment.setInitialText(message);
        }
    }

    /**
     * Carries both the platform WebView annotation and the org.xwalk.core one, so either kind of
     * web view may call it from script.
     */
    @org.xwalk.core.JavascriptInterface
    @JavascriptInterface
    public void postMessage(String message) {
        onMessage(message);
    }

    @Override
    public void onMessageSend(String message) {
        LogFacade.info("postMessage/SEND:" + message);
        if (closeChatScript != null) {
            String slashed = escapeForScript(message);
            // The message is placed inside a single-quoted string literal, which is why it is
            // escaped first; true marks a send and false a cancel.
            executeScript(closeChatScript + "('" + slashed + "',true);");
        }
    }

    @Override
    public void onMessageCanceled(String message) {
        LogFacade.info("postMessage/CANCEL:" + message);
        if (closeChatScript != null) {
            String slashed = escapeForScript(message);
            executeScript(closeChatScript + "('" + slashed + "',false);");
        }
    }

    // escapes text for use inside a single-quoted script string
    private static String escapeForScript(String message) {
        if (message == null) {
            return null;
        }
        // Backslashes are doubled first so those added for quotes and line breaks are not doubled
        // again; e.g. a\b'c becomes a\\b\'c.
        return message.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public String getName() {
        return "androidApp";
    }
}
