/*
 * Lets the user type a message and sends it through ApiClient.sendMessageToRadio on a background
 * task, with a loading wheel shown while it runs. onCreate keeps the activity as context,
 * onCreateDialog builds the layout and window from it, and a tap on the send button starts
 * register. A 200 response closes the dialog with a toast; anything else keeps it open with an
 * error toast. onDestroy stops a send that is still in progress.
 */
package ru.branerio.dacha.dilaog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import by.soldeto.libold.helper.callback.Callback;
import by.soldeto.lib.helper.layout.Inflater;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import ru.branerio.dacha.R;
import ru.branerio.dacha.api.ApiClient;
import ru.branerio.dacha.data.UserInfo;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.views.app.LoadingWheel;

public class DialogMsg extends DialogFragment {
    public static final String TAG = "DialogMsg";
    private TextView send;
    private EditText msgEdit;
    private FrameLayout frame;
    private View rootView;
    private Dialog dialog;
    private Context context;
    private LoadingWheel loadingWheel;
    private Task registerTask;

    public static DialogMsg show(FragmentManager fm) {
        DialogMsg dialog = new DialogMsg();
        dialog.setCancelable(true);
        dialog.show(fm, TAG);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept here because onCreateDialog, which runs after onCreate, inflates the layout with
        // it.
        context = getActivity();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = Inflater.inflate(context, R.layout.dialog_msg);
        frame = (FrameLayout) rootView.findViewById(R.id.frame);
        msgEdit = (EditText) rootView.findViewById(R.id.msgEdit);
        send = (TextView) rootView.findViewById(R.id.send);

        dialog = DialogHelper.getDialogCenterScreen(rootView);
        dialog.setCancelable(true);

        loadingWheel = LoadingWheel.create(getActivity());
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        // This replaces the centred gravity DialogHelper set and pins the window to the top right
        // corner.
        dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        send.setBackgroundResource(ThemesHelper.btnPositiveResId);

        return dialog;
    }

    /**
     * The wheel is shown before the check and hidden again on an empty message; the text is read
     * once into a final local, so later edits don't change what is sent.
     */
    private void register() {
        loadingWheel.show();
        final String _msg = msgEdit.getText().toString();
        if (_msg == null || _msg.length() <= 0) {
            loadingWheel.hide();
            Callback.toast(getActivity(), "Текст сообщения пуст");
            return;
        }

        registerTask = Task.async(new AsyncInterface() {

            @Override
            public void asyncWork() {

            }

            @Override
            public Object asyncWorkWithResult() {
                try {
                    // Any exception is printed and turned into a null result, so a failed call is
                    // handled by the same branch as a non-200 code.
                    return ApiClient.sendMessageToRadio(UserInfo.create(context), _msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void afterAsync() {

            }

            @Override
            public void afterAsync(Object object) {
                // Only an Integer equal to 200 counts as sent and dismisses the dialog; null or,
                // for example, 500 shows the error toast and leaves the text in place for another
                // try.
                Integer response = (Integer) object;
                loadingWheel.hide();
                if (response != null && response == 200) {
                    Callback.toast(getActivity(), "Отправлено");
                    dismiss();
                } else {
                    Callback.toast(getActivity(), "Ошибка отправки!");
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // registerTask stays null until the first send, so the check lets a dialog that never sent
        // anything be destroyed.
        if (registerTask != null) {
            registerTask.stop();
        }
    }
}
