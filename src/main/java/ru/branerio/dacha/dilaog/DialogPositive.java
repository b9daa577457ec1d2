/*
 * Abstract one-button dialog built the same way as DialogNegative but from its own layout, with a
 * footer view and the content frame exposed to subclasses. A subclass returns its content from
 * onCreateView, which runs inside onCreateDialog after the title, button and footer views are
 * found, so it can set titles or hide parts there. The positive button only calls
 * onPositiveClicked and leaves closing to the subclass. onDismiss calls onNegativeClicked, the
 * only hook reached when the dialog closes in some other way.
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

public abstract class DialogPositive extends DialogFragment implements DialogDachaListener {
    public TextView positive;
    private ImageView actionBg;
    public FrameLayout frame;
    private View rootView;
    private Dialog dialog;
    private Context context;
    private TextView title;
    public View footer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept here because getContext is overridden to return this field; it
        // stays null until this runs.
        context = getActivity();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = Inflater.inflate(context, R.layout.dialog_positive);
        frame = (FrameLayout) rootView.findViewById(R.id.frame);
        positive = (TextView) rootView.findViewById(R.id.positive);
        actionBg = (ImageView) rootView.findViewById(R.id.actionBg);
        title = (TextView) rootView.findViewById(R.id.alarmTime);
        footer = rootView.findViewById(R.id.footer);
        // DialogHoroscope hides the button and footer from within this call, and the theming below
        // still sets the button's background afterwards.
        frame.addView(onCreateView());
        dialog = DialogHelper.getDialogCenterScreen(rootView);
        dialog.setCancelable(true);

        initClickListeners();
        actionBg.setImageResource(ThemesHelper.headerResId);
        positive.setBackgroundResource(ThemesHelper.btnPositiveResId);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the theme values and reapplies the header, which otherwise would only have been
        // set in onCreateDialog.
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
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal, whether from dismiss() in a subclass or from a cancel, ends in
        // onNegativeClicked, which is empty unless a subclass overrides it.
        onNegativeClicked();
        super.onDismiss(dialog);
    }

    public View getPositive() {
        return positive;
    }

    @Override
    public Context getContext() {
        return context;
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
