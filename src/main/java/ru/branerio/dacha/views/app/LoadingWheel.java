/*
 * Wraps a dialog that shows a spinner centered in a layout filling the window, with no title and a
 * transparent background. create builds the whole dialog once; show, hide and dismiss only forward
 * to it.
 */
package ru.branerio.dacha.views.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingWheel {

    private Context context;
    private Dialog dialog;

    private LoadingWheel(Context context) {
        super();
        this.context = context;
        init();
    }

    public static LoadingWheel create(Context context) {
        return new LoadingWheel(context);
    }

    private void init() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(context);
        relativeLayout.addView(progressBar);

        // Returning true consumes every touch on the full-size layout, so taps behind the spinner
        // are not handled while it shows.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.dialog = new Dialog(context);
        // The user cannot cancel the dialog; only a call to hide or dismiss closes it.
        this.dialog.setCancelable(false);
        // Android needs window features to be requested before setContentView, so this order must
        // be kept.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(relativeLayout);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {
        if (dialog != null)
            dialog.show();
    }

    /**
     * hide keeps the dialog so show can bring it back; dismiss is meant for when it is no longer
     * needed.
     */
    public void hide() {
        if (dialog != null)
            dialog.hide();
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
