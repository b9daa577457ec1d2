/*
 * Shows a progress dialog and long toasts, either through static methods given a Context or
 * through an instance that holds one Context and one dialog reference. Instance methods return
 * this so calls chain, as in new Callback(ctx).spinner(text) followed later by stopSpinner().
 */
package by.soldeto.lib.helper.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class Callback
{
    Context ctx;
    ProgressDialog spinner = null;

    public Callback(Context context)
    {
        ctx = context;
    }

    public static ProgressDialog spinner(Context ctx, String text) {

        ProgressDialog spinner = null;
        spinner = new ProgressDialog(ctx);
        spinner.setMessage(text);
        // The user cannot cancel the dialog, so it stays until stopSpinner dismisses it.
        spinner.setCancelable(false);
        spinner.show();

        return spinner;

    }

    public static void stopSpinner(ProgressDialog spinner) {

        spinner.dismiss();

    }

    public static void toast(Context ctx, String text) {

        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();

    }

    public static void toastLong(Context ctx, String text) {

        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();

    }

    public Callback spinner(String text) {

        spinner = spinner(ctx, text);

        return this;

    }

    public Callback stopSpinner() {

        if (spinner != null) {

            spinner.dismiss();
            // Clearing the field makes a second stopSpinner call a no-op.
            spinner = null;

        }

        return this;

    }

    public Callback toast(String text) {

        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();

        return this;

    }

    public Callback toastLong(String text) {

        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();

        return this;

    }

}
