/*
 * Shows the DJ list inside MainActivity, driven by BaseFragment show and hide hooks. onCreate
 * registers an "API_LOADER" listener that re-reads DJs from the database when the DJ load
 * completes and retries one second after a failure. onCreateView builds the RecyclerView and
 * adapter, which later steps require. Each onFragmentShow sets up the action bar, reads cached DJs
 * off the main thread, sets the footer and starts a network load. onFragmentHide stops loading and
 * empties the list.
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
import ru.branerio.dacha.adapter.DjsAdapter;
import ru.branerio.dacha.adapter.OnItemClickListener;
import ru.branerio.dacha.db.entity.DjModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.service.ApiLoaderService;
import android.support.v7.widget.DividerItemDecoration;

public class FragmentDjs extends BaseFragment {
    public static final String TAG = "FragmentDjs";
    public static final int POSITION = 3;
    private View view;

    private MainActivity mainActivity;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private DjsAdapter adapter;
    private ProgressWheel loading;
    private Context context;
    private Task repeatLoadTask;
    private Shout shout;

    private DatabaseHelper db;
    private List<DjModel> models;

    /**
     * Delegates to the two-argument show, keyed by this fragment's TAG.
     */
    public static void show(Context context) {
        FragmentDjs.show(context, TAG);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        mainActivity = MainActivity.get(this.context);
        db = DatabaseHelper.get(this.context);
    }

    /**
     * Stops the retry and the request, then empties the list so the next show starts blank until
     * data is read again. Before the first read has ended there is no list to empty.
     */
    @Override
    public void onFragmentHide() {
        if (repeatLoadTask != null) repeatLoadTask.stop();
        ApiLoaderService.stopLoadDJs(context);
        if (models != null) {
            models.clear();
            adapter.setModels(models);
        }
    }

    @Override
    public void onFragmentShow() {
        // Also requires onCreateView to have run, because setFooterVisibility uses the adapter and
        // loadingVisible uses the views.
        super.onFragmentShow();
        Analytics.logScreenChange(TAG);
        setHasOptionsMenu(true);

        mainActivity.setMenuItemSelected(POSITION)
                .setActionBarTitle(getString(R.string.djs))
                .setActionBarTitleTextViewColor(R.color.white)
                .setMenuEnabled(true)
                .setHomeButtonImageResource(R.drawable.ic_drawer)
                .showActionBar();

        // The database read runs in asyncWork; afterAsync then shows the rows, or leaves the wheel
        // up when none are cached, and jumps back to the top.
        Task.async(new AsyncInterface() {
            @Override
            public void asyncWork() {
                models = db.getDjs();
            }

            @Override
            public void afterAsync() {
                if (models != null && models.size() > 0) {
                    if (adapter != null) adapter.setModels(models);
                    loadingVisible(false);
                } else loadingVisible(true);
                if (recyclerView != null) recyclerView.scrollToPosition(0);
            }
        });
        setFooterVisibility();
        // Requests fresh data even when cached rows exist, so the list is replaced again on
        // COMPLETE.
        ApiLoaderService.loadDJs(context);
    }

    public void setFooterVisibility() {
        // Shows the list footer only while the mini radio player is visible in MainActivity.
        adapter.setFooterVisible(mainActivity.isMiniRadioVisible());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the listener and retry are stopped here; the DJ request itself is stopped in
        // onFragmentHide.
        if (shout != null) shout.stop();
        if (repeatLoadTask != null) repeatLoadTask.stop();
    }

    /**
     * Keeps one pending retry and calls loadDJs after 1000 ms; repeated failures retry once per
     * second.
     */
    private void repeatAfterDelay() {
        if (repeatLoadTask != null) repeatLoadTask.stop();
        repeatLoadTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                ApiLoaderService.loadDJs(context);
            }
        }, 1000);
    }

    private void loadingVisible(boolean visible) {
        if (visible) {
            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shout != null) shout.stop();
        // Registered in onCreate, after onAttach has set context and db, and stays active while
        // the fragment is hidden until onDestroy stops it.
        shout = Shout.create(context, "API_LOADER").setListener(new IntegerListener() {
            @Override
            public void onReceiveInteger(int integer, int type) {
                // type 1: DJs loader
                if (type == ApiLoaderService.DJS) {
                    switch (integer) {
                        case ApiLoaderService.COMPLETE: {
                            models = db.getDjs();
                            if (adapter != null && models != null) adapter.setModels(models);
                            // Hides the wheel whether or not the re-read returned any rows.
                            loadingVisible(false);
                            break;
                        }
                        case ApiLoaderService.FAIL: {
                            repeatAfterDelay();
                            break;
                        }
                        case ApiLoaderService.INTERNET_FAIL: {
                            repeatAfterDelay();
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = Inflater.inflate(context, R.layout.fragment_djs);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loading = (ProgressWheel) view.findViewById(R.id.loading);

        initRecyclerView();
        return view;
    }

    private void initRecyclerView() {
        // Vertical linear list with a divider between rows.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        adapter = new DjsAdapter(recyclerView);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, int id) {
                // Opens the DJ detail screen using the item id from the adapter; the position is
                // not used.
                ViewActivity.start(FragmentDjs.this.context, ViewActivity.ViewType.DJ, id);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every menu item, leaving the action bar with only the drawer button.
        menu.clear();
    }
}
