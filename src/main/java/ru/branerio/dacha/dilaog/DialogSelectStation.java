/*
 * Lists the stations stored in the database and reports the tapped one to an optional listener
 * before closing. onCreate opens DatabaseHelper and Settings with the context DialogPositive
 * captured, and onCreateView, called later from onCreateDialog, inflates the list and loads it.
 * The positive button is relabelled as cancel and only dismisses.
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
import ru.branerio.dacha.adapter.StationsDialogAdapter;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;

public class DialogSelectStation extends DialogPositive {
    public static final String TAG = "DialogSelectStation";
    private ListView list;
    private View rootView;
    private Listener listener;
    private StationsDialogAdapter adapter;
    private List<StationModel> stations;
    private Context context;
    private Settings settings;
    private DatabaseHelper db;


    public static DialogSelectStation show(FragmentManager fm) {
        DialogSelectStation dialog = new DialogSelectStation();
        dialog.setCancelable(true);
        dialog.show(fm, TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This works only because super.onCreate has just stored the activity that getContext
        // returns.
        context = getContext();
        db = DatabaseHelper.get(context);
        settings = Settings.create(context);
    }

    @Override
    public View onCreateView() {
        setTitle(getString(R.string.select_station));
        setPositiveTitle(getString(R.string.cancel));
        rootView = Inflater.inflate(getContext(), R.layout.dialog_select_station);
        list = (ListView) rootView.findViewById(R.id.list);

        initList();
        return rootView;
    }

    private void initList() {
        // The adapter shows this same list, and a tap reads from it again, so a row position maps
        // straight to its station.
        stations = db.getStations();
        adapter = new StationsDialogAdapter(context, stations);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The listener is a plain field set through setListener after show; without
                    // it, a tap only closes the dialog.
                    listener.selected(stations.get(position), position);
                }
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained onto show, as in show(fm).setListener(...).
     */
    public DialogSelectStation setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onPositiveClicked() {
        dismiss();
    }

    public interface Listener {
        public void selected(StationModel station, int pos);
    }
}
