/*
 * Lists share targets from ShareAdapter and passes the tapped row's position to an optional
 * listener, then closes. It reuses the station list layout and relabels the positive button as
 * cancel, which only dismisses.
 */
package ru.branerio.dacha.dilaog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import by.soldeto.lib.helper.layout.Inflater;

import ru.branerio.dacha.R;
import ru.branerio.dacha.adapter.ShareAdapter;

public class DialogSocial extends DialogPositive {
    public static final String TAG = "DialogSelectStation";
    private ListView list;
    private View rootView;
    private Listener listener;
    private Context context;


    public static DialogSocial show(FragmentManager fm) {
        DialogSocial dialog = new DialogSocial();
        dialog.setCancelable(true);
        dialog.show(fm, TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the activity DialogPositive stored in its onCreate; the adapter below is built
        // from getActivity instead.
        context = getContext();
    }

    @Override
    public View onCreateView() {
        setTitle(getString(R.string.select_social));
        setPositiveTitle(getString(R.string.cancel));
        rootView = Inflater.inflate(getContext(), R.layout.dialog_select_station);
        list = (ListView) rootView.findViewById(R.id.list);

        initList();
        return rootView;
    }

    private void initList() {
        list.setAdapter(new ShareAdapter(getActivity()));
        // The divider height is set after the drawable, which resets it to its own height.
        list.setDivider(getResources().getDrawable(R.color.app_dark_gray));
        list.setDividerHeight(1);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Only the position is reported, so the listener has to map it using the same
                    // row order ShareAdapter uses.
                    listener.selected(position);
                }
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained after show; the listener is kept only in a field.
     */
    public DialogSocial setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onPositiveClicked() {
        dismiss();
    }

    public interface Listener {
        public void selected(int pos);
    }
}
