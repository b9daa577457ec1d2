/*
 * Offers a list of times from TimeSelectAdapter with one row marked as selected, and reports the
 * tapped row and its time to an optional listener before closing. It reuses the station list
 * layout, relabels the positive button as cancel, and that button closes the dialog without
 * reporting anything.
 */
package ru.branerio.dacha.dilaog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import by.soldeto.lib.helper.layout.Inflater;

import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.adapter.TimeSelectAdapter;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.StationModel;

public class DialogSelectTime extends DialogPositive {
    public static final String TAG = "DialogSelectTime";
    private ListView list;
    private View rootView;
    private Listener listener;
    private TimeSelectAdapter adapter;
    private List<StationModel> stations;
    private Context context;
    private Settings settings;
    private int selected;


    public static DialogSelectTime show(FragmentManager fm, int selected) {
        DialogSelectTime dialog = new DialogSelectTime();
        // The selection is stored in a field rather than in the arguments, so a dialog the system
        // recreates starts with 0.
        dialog.selected = selected;
        dialog.setCancelable(true);
        dialog.show(fm, TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        settings = Settings.create(context);
    }

    @Override
    public View onCreateView() {
        setTitle(getString(R.string.dialog_select_timebefore));
        setPositiveTitle(getString(R.string.cancel));
        rootView = Inflater.inflate(getContext(), R.layout.dialog_select_station);
        list = (ListView) rootView.findViewById(R.id.list);

        initList();
        return rootView;
    }

    private void initList() {
        adapter = new TimeSelectAdapter(context);
        adapter.setSelected(selected);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // pos is the row index and time is the adapter's value at that index; tapping
                    // row 2, for example, reports (2, getItems()[2]).
                    listener.selected(position, adapter.getItems()[position]);
                }
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained onto show; the listener lives only in a field, so it
     * is not restored after recreation either.
     */
    public DialogSelectTime setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onPositiveClicked() {
        dismiss();
    }

    public interface Listener {
        public void selected(int pos, int time);
    }
}
