/*
 * Builds a plain framework Dialog around a given view, sized and placed for the app's custom
 * dialog layouts.
 */
package ru.branerio.dacha.dilaog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import by.soldeto.lib.helper.convertation.DP;

public class DialogHelper {

    /**
     * Возвращает диалог для показа в центре экрана
     */
    public static Dialog getDialogCenterScreen(View rootView) {
        Dialog dialog = new Dialog(rootView.getContext());
        // The title feature has to be removed before setContentView, because Android rejects
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        // With no dimming and a transparent window background, only the inflated layout's own
        // drawing shows.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is 75% of the screen width, truncated to an int, so a 1080 px wide screen
        // gives an 810 px window; the height follows the content.
        dialog.getWindow().setLayout((int) (DP.getMetrix(rootView.getContext()).widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

}
