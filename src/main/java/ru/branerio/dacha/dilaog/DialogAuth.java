/*
 * Dialog fragment that reads name, e-mail and phone, checks that each is non-empty after trimming,
 * and then saves them to UserInfo. Once saved, it calls the optional listener and closes. Callers
 * use show() and chain setListener on the instance it returns.
 */
package ru.branerio.dacha.dilaog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import by.soldeto.libold.helper.callback.Callback;
import by.soldeto.lib.helper.layout.Inflater;

import ru.branerio.dacha.R;
import ru.branerio.dacha.data.UserInfo;
import ru.branerio.dacha.helper.ThemesHelper;

/**
 * Logs the user in: name, e-mail and phone go into UserInfo, which is then marked logged in.
 */
public class DialogAuth extends DialogFragment {
    public static final String TAG = "DialogAuth";
    private EditText nameEdit, emailEdit, phoneEdit;
    private TextView send;
    private View rootView;
    private Dialog dialog;
    private Context context;
    private AuthListener listener;

    public interface AuthListener {
        void complete();
    }

    /**
     * The instance is returned so the caller can attach a listener after show(); the listener is
     * only read when Send is pressed.
     */
    public static DialogAuth show(FragmentManager fm) {
        DialogAuth dialog = new DialogAuth();
        dialog.setCancelable(true);
        dialog.show(fm, TAG);
        return dialog;
    }

    public DialogAuth setListener(AuthListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept here because onCreateDialog runs after onCreate and inflates the
        // layout with it.
        context = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = Inflater.inflate(context, R.layout.dialog_auth);
        nameEdit = (EditText) rootView.findViewById(R.id.nameEdit);
        emailEdit = (EditText) rootView.findViewById(R.id.emailEdit);
        phoneEdit = (EditText) rootView.findViewById(R.id.phoneEdit);
        send = (TextView) rootView.findViewById(R.id.send);

        dialog = DialogHelper.getDialogCenterScreen(rootView);
        dialog.setCancelable(true);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });
        // The Send button takes the positive-button background of the theme that ThemesHelper
        // currently holds.
        send.setBackgroundResource(ThemesHelper.btnPositiveResId);

        return dialog;
    }

    private void auth() {
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // An empty field keeps the dialog open with a toast.
        if (name.length() <= 0 || email.length() <= 0 || phone.length() <= 0) {
            Callback.toast(getActivity(), getString(R.string.auth_empty_field));
            return;
        }
        // Saving happens before the listener runs, so complete() already sees the new data in
        // UserInfo.
        UserInfo.create(context).setName(name).setEmail(email).setPhone(phone).setLoggedIn(true);
        if (listener != null) {
            listener.complete();
        }
        // The dialog closes only on success; the empty-field branch returns before this line.
        dismiss();
    }
}
