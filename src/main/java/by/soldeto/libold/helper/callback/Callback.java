/*
 * Wraps Android toasts and a progress dialog, both as static helpers taking a Context and as
 * chainable instance methods that reuse the Context given to the constructor. An instance keeps
 * the dialog it last opened in spinner, so spinner(String) followed by stopSpinner() opens and
 * closes it. The dialog is not cancelable, so only stopSpinner dismisses it.
 */
package by.soldeto.libold.helper.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class Callback {
    /**
     * Only the latest dialog opened by spinner(String) is held; a second call replaces the
     * reference to the first.
     */
    ProgressDialog spinner = null;
    Context ctx;

    public Callback(Context context) {
        ctx = context;
    }

    /**
     * Skips a null context silently; toastLong does no such check.
     */
    public static void toast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    public static void stopSpinner(ProgressDialog spinner) {
        spinner.dismiss();
    }

    public static void toastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static ProgressDialog spinner(Context context, String message) {
        ProgressDialog spinner = new ProgressDialog(context);
        spinner.setMessage(message);
        spinner.setCancelable(false);
        spinner.show();
        return spinner;
    }

    public Callback spinner(String message) {
        spinner = spinner(ctx, message);
        return this;
    }

    /**
     * Clearing the field makes a repeat call a no-op instead of dismissing twice.
     */
    public Callback stopSpinner() {
        if (spinner != null) {
            spinner.dismiss();
            spinner = null;
        }
        return this;
    }

    /**
     * Uses LENGTH_LONG like toastLong, so the two show for the same time.
     */
    public Callback toast(String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
        return this;
    }

    public Callback toastLong(String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
        return this;
    }

}
