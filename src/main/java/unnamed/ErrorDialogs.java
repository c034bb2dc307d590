package unnamed;

/**
 * Error dialog helpers.
 */
public class ErrorDialogs {
    /**
     * Shows the error message box.
     *
     * @param title               title of message box.
     * @param message             message to show.
     * @param stringLookupContext lookup to use for localized texts.
     */
    public static void showError(String title, String message, StringLookup stringLookupContext) {

        // The cast picks the ResultCallback overload. A bare null would be ambiguous between
        // Runnable and ResultCallback.
        showError(title, message, stringLookupContext, (ResultCallback) null);
    }

    /**
     * Shows the error message box.
     *
     * @param title               title of message box.
     * @param message             message to show.
     * @param stringLookupContext lookup to use for localized texts.
     * @param callback            runnable invoked when the result is 0.
     */
    public static void showError(String title, String message, StringLookup stringLookupContext, final Runnable callback) {

        showError(title, message, stringLookupContext, new ResultCallback() {
            @Override
            public void onResult(int result) {

                // Only result 0 runs the Runnable, and a null Runnable makes the callback do
                // nothing. Every other result is ignored.
                if (result == 0 && callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Shows the error message box.
     *
     * @param title               title of message box. Defaults to the "loc_error" text.
     * @param message             message to show. Defaults to the "loc_unknown_error" text.
     * @param stringLookupContext lookup to use for resolving key if null.
     * @param callback            callback to use for the messagebox.
     */
    public static void showError(String title, String message, StringLookup stringLookupContext, ResultCallback callback) {

        // The button label is resolved eagerly, so stringLookupContext must be non-null even when
        // title and message are given.
        showErrorWithButton(title, message, stringLookupContext.lookupInContext("loc_ok"), stringLookupContext, callback);
    }

    /**
     * Shows the error message box with a try again button.
     *
     * @param title               title of message box. Defaults to the "loc_error" text.
     * @param message             message to show. Defaults to the "loc_unknown_error" text.
     * @param stringLookupContext lookup to use for resolving key if null.
     * @param callback            runnable invoked when the result is 0.
     */
    public static void showRetry(String title, String message, StringLookup stringLookupContext, Runnable callback) {

        showRetry(title, message, stringLookupContext, new ResultCallback() {
            @Override
            public void onResult(int result) {

                if (result == 0 && callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Shows the error message box with a try again button.
     *
     * @param title               title of message box. Defaults to the "loc_error" text.
     * @param message             message to show. Defaults to the "loc_unknown_error" text.
     * @param stringLookupContext lookup to use for resolving key if null.
     * @param callback            callback to use for the messagebox.
     */
    public static void showRetry(String title, String message, StringLookup stringLookupContext, ResultCallback callback) {

        // Same as showError, except the button label is the loc_retry text.
        showErrorWithButton(title, message, stringLookupContext.lookupInContext("loc_retry"), stringLookupContext, callback);
    }

    /**
     * Shows the error message box.
     *
     * @param title               title of message box. Defaults to the "loc_error" text.
     * @param message             message to show. Defaults to the "loc_unknown_error" text.
     * @param button              label of button to show. Defaults to the "loc_ok" text.
     * @param stringLookupContext lookup to use for resolving key if null.
     * @param callback            callback to use for the messagebox.
     */
    public static void showErrorWithButton(String title, String message, String button, StringLookup stringLookupContext, ResultCallback callback) {
        // Requires MessageBoxService.setFactory to have run, or this throws NullPointerException.
        MessageBoxBuilder messageBoxBuilder = MessageBoxService.builder();
        // Null title, message or button fall back to the loc_error, loc_unknown_error and loc_ok
        // texts. Exactly one button is added, with value -1. The callback is passed through
        // unchanged, and show defers the actual display.
        messageBoxBuilder
                .setTitle(title != null ? title : stringLookupContext.lookupInContext("loc_error"))
                .setMessage(message != null ? message : stringLookupContext.lookupInContext("loc_unknown_error"))
                .addButton(button != null ? button : stringLookupContext.lookupInContext("loc_ok"), -1)
                .setCallback(callback).show();
    }
}
