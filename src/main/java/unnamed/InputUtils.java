/*
 * Static helpers that focus a view and show the soft keyboard for it, validate email text and test
 * strings for content.
 */
package unnamed;

import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class InputUtils {

    public static void showKeyboard(Context context, View view) {
        // Focus comes first so the input method attaches to this view.
        view.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isValidEmail(CharSequence target) {
        // The whole sequence must match Android's email pattern; a null target throws.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
