/*
 * Abstract two-button dialog: a layout with a themed header, a title and positive and negative
 * buttons, with a subclass's own view placed in its middle frame. Subclasses supply that view
 * through onCreateView and react through onPositiveClicked and onNegativeClicked from
 * DialogDachaListener. The positive button only calls its hook and leaves closing to the subclass,
 * while the negative button calls its hook and then dismisses. onDismiss calls onNegativeClicked
 * as well, so a subclass also sees it on each dismissal, including one after a positive action or
 * a cancel.
 */
package ru.branerio.dacha.dilaog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.lib.helper.layout.Inflater;

import ru.branerio.dacha.R;
import ru.branerio.dacha.helper.ThemesHelper;

public abstract class DialogNegative extends DialogFragment implements DialogDachaListener {
    public TextView positive;
    public TextView negative;
    private ImageView actionBg;
    private FrameLayout frame;
    private View rootView;
    private Dialog dialog;
    private Context context;
    private TextView title;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once; getContext below returns this field, so a subclass that reads it in its
        // own onCreate has to call super.onCreate first.
        context = getActivity();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = Inflater.inflate(context, R.layout.dialog_negative);
        frame = (FrameLayout) rootView.findViewById(R.id.frame);
        positive = (TextView) rootView.findViewById(R.id.positive);
        negative = (TextView) rootView.findViewById(R.id.negative);
        actionBg = (ImageView) rootView.findViewById(R.id.actionBg);
        // The title and button views are found before onCreateView runs, so subclasses may call
        // setTitle and the button title setters from inside it.
        title = (TextView) rootView.findViewById(R.id.alarmTime);
        // The returned view becomes the frame's child, so it must not already have a parent.
        frame.addView(onCreateView());
        dialog = DialogHelper.getDialogCenterScreen(rootView);
        dialog.setCancelable(true);

        positive.setBackgroundResource(ThemesHelper.btnPositiveResId);
        initClickListeners();
        actionBg.setImageResource(ThemesHelper.headerResId);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes ThemesHelper before the header image is set again, so on return the header
        // follows the current theme values.
        ThemesHelper.fillViesContentLinks();
        actionBg.setImageResource(ThemesHelper.headerResId);
    }

    private void initClickListeners() {
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveClicked();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeClicked();
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onNegativeClicked();
        // Both buttons are disabled once dismissal starts, so a late tap can't call the hooks
        // again.
        positive.setEnabled(false);
        negative.setEnabled(false);
        super.onDismiss(dialog);
    }

    public View getPositive() {
        return positive;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public View getNegative() {
        return negative;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setPositiveTitle(String title) {
        positive.setText(title);
    }

    public void setNegativeTitle(String title) {
        negative.setText(title);
    }

    public View onCreateView() {
        return null;
    }

    @Override
    public void onPositiveClicked() {
    }

    @Override
    public void onNegativeClicked() {
    }
}
