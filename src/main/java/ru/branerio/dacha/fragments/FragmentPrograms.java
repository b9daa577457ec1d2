/*
 * Shows programs from the local database as a list and refreshes them from the loader service.
 * onFragmentShow loads the cached program models and shows a spinner when there are none. It also
 * sets the adapter's stub image from the current station and requests a reload. The "API_LOADER"
 * Shout listener built in onCreate refills the list from the database when a load completes, and
 * schedules a one-second retry when it fails. Unlike the news screen, the listener does not check
 * which fragment is selected, and requests carry no batch number.
 */
package ru.branerio.dacha.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import by.soldeto.lib.helper.layout.Inflater;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.IntegerListener;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.adapter.OnItemClickListener;
import ru.branerio.dacha.adapter.ProgramsAdapter;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.service.ApiLoaderService;
import ru.branerio.dacha.service.RadioService;

public class FragmentPrograms extends BaseFragment {

    public static final String TAG = "FragmentPrograms";
    public static final int POSITION = 2;

    public static void show(final Context context) {
        show(context, TAG);
    }

    private Context context;
    private View view;

    private MainActivity mainActivity;
    private DatabaseHelper db;
    /**
     * Program rows from the database, replaced on each show and after each completed load.
     */
    private List<ProgramModel> models;
    private ProgramsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ProgressWheel loading;

    private RadioService.MyBinder binder;
    /**
     * Assigned only when the binder is present, so it keeps its value from an earlier show when
     * the binder is unavailable.
     */
    private StationModel station;
    private String stubUri;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        mainActivity = MainActivity.get(context);
        // Takes the helper from DatabaseHelper.get instead of constructing a new one as the news
        // screen does.
        db = DatabaseHelper.get(context);
    }


    private Shout shout;


    /**
     * Cancels the pending retry and the service's program loading; the models stay in the adapter,
     * whereas the news screen clears its cursor.
     */
    @Override
    public void onFragmentHide() {
        if (repeatLoadTask != null)
            repeatLoadTask.stop();
        ApiLoaderService.stopLoadPrograms(context);
    }

    private Task repeatLoadTask;

    /**
     * Stops the previous retry first so that only one is pending; the delayed call reloads all
     * programs after 1000 ms.
     */
    private void repeatAfterDelay() {
        if (repeatLoadTask != null)
            repeatLoadTask.stop();

        repeatLoadTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                ApiLoaderService.loadPrograms(context);
            }
        }, 1000);
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        Analytics.logScreenChange(TAG);
        setHasOptionsMenu(true);
        mainActivity
                .setMenuItemSelected(POSITION)
                .setActionBarTitle(getString(R.string.programs))
                .setActionBarTitleTextViewColor(R.color.white)
                .setMenuEnabled(true)
                .setHomeButtonImageResource(R.drawable.ic_drawer)
                .showActionBar();


        // Cached models are shown at once, and the spinner appears only when the list is null or
        // empty; the reload at the end of this method runs in both cases.
        models = db.getPrograms();
        if (models == null || models.size() <= 0) {
            loadingVisible(true);

        } else {
            if (adapter != null)
                adapter.setModels(models);
            loadingVisible(false);
        }

        if (recyclerView != null)
            recyclerView.scrollToPosition(0);


        binder = mainActivity.getBinder();
        if (binder != null)
            station = binder.getStation();
        String bgLink = "drawable://" + R.drawable.program_placeholder;
        if (station != null)
            bgLink = station.getBgLink(context, ThemesHelper.bgFolder);
        // The adapter must exist here, so onCreateView has to run before the first show.
        adapter.setStubUri(bgLink);

        setFooterVisibility();

        // The result comes back through the Shout listener.
        ApiLoaderService.loadPrograms(context);
    }

    public void setFooterVisibility() {
        adapter.setFooterVisible(mainActivity.isMiniRadioVisible());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops any earlier listener so that a repeated onCreate does not leave two receivers.
        if (shout != null)
            shout.stop();

        shout = Shout.create(context, "API_LOADER")
                .setListener(new IntegerListener() {
                    // Reacts to every program broadcast, whichever screen is selected. Success
                    // refills the list from the database and hides the spinner, and both failure
                    // kinds retry after one second.
                    @Override
                    public void onReceiveInteger(int state, int type) {
                        // type 2 is the programs loader; state 0 means loaded, 1 and 2 are retried
                        if (type == ApiLoaderService.PROGRAMS)
                            switch (state) {
                                case ApiLoaderService.COMPLETE:
                                    fillAdapter();
                                    loadingVisible(false);
                                    break;

                                case ApiLoaderService.FAIL:
                                    repeatAfterDelay();
                                    break;

                                case ApiLoaderService.INTERNET_FAIL:
                                    repeatAfterDelay();
                                    break;
                            }
                    }
                });
    }


    /**
     * Queries in asyncWork and hands the list to the adapter in afterAsync; an empty list is still
     * passed on, and only a null result is skipped.
     */
    private void fillAdapter() {
        Task.async(new AsyncInterface() {
            @Override
            public void asyncWork() {
                models = db.getPrograms();
            }

            @Override
            public void afterAsync() {
                if (adapter != null && models != null)
                    adapter.setModels(models);
            }
        });
    }

    /**
     * Stops the listener and any pending retry so that neither fires after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shout != null) shout.stop();
        if (repeatLoadTask != null)
            repeatLoadTask.stop();
    }


    /**
     * Shows exactly one of the list and the spinner; the views must already be bound by
     * onCreateView.
     */
    private void loadingVisible(boolean visible) {
        if (visible) {
            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout through the library helper with the stored context; the inflater and
        // container passed in are not used.
        view = Inflater.inflate(context, R.layout.fragment_programs);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loading = (ProgressWheel) view.findViewById(R.id.loading);

        initRecyclerView();

        return view;
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        // The default LinearLayoutManager gives a vertical list that is not reversed.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ProgramsAdapter(recyclerView);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, int id) {
                // Opens the tapped program by its id, not by its adapter position.
                ViewActivity.start(context, ViewActivity.ViewType.PROGRAM, id);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Redraws the existing rows on resume without querying the database again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Runs because onFragmentShow calls setHasOptionsMenu; clearing the menu leaves this screen
     * with no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }
}
