/*
 * Shows the news list from the local database in a RecyclerView and keeps it refreshed from the
 * loader service. onFragmentShow reads the cached cursor and shows a spinner when it is empty. It
 * then asks the service for the first batch. The "API_LOADER" Shout listener built in onCreate
 * refills the adapter when a load completes, or schedules a retry when it fails. Later batches are
 * requested when the adapter asks for more, with the batch number derived from the current row
 * count. The cursor field is shared by all these paths, and onFragmentHide sets it to null, which
 * stops later load requests.
 */
package ru.branerio.dacha.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.adapter.NewssAdapter;
import ru.branerio.dacha.adapter.OnItemClickListener;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.service.ApiLoaderService;

public class FragmentNews extends BaseFragment {

    public static final String TAG = "FragmentNews";
    public static final int POSITION = 1;

    public static void show(final Context context) {
        show(context, TAG);
    }

    private Context context;
    private View view;

    private MainActivity mainActivity;
    private DatabaseHelper db;
    /**
     * Current news rows, replaced on each show and after each completed load and set to null on
     * hide; its row count decides which batch is requested next.
     */
    private Cursor cursor;
    private NewssAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ProgressWheel loading;

    private Shout shout;
    /**
     * Holds the pending delayed retry; only one is ever kept because repeatAfterDelay stops the
     * previous one before scheduling another.
     */
    private Task repeatLoadTask;


    /**
     * Android runs this before onCreate, so context and mainActivity are set by the time the Shout
     * listener is built there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        mainActivity = MainActivity.get(context);
        db = new DatabaseHelper(context);
    }


    /**
     * Cancels the pending retry and the service's news loading, then clears the cursor both here
     * and in the adapter; while cursor is null, neither a delayed retry nor a load-more callback
     * sends a request.
     */
    @Override
    public void onFragmentHide() {
        if (repeatLoadTask != null)
            repeatLoadTask.stop();
        ApiLoaderService.stopLoadNews(context);

        cursor = null;
        adapter.setCursor(cursor);
    }

    /**
     * Waits 1000 ms once and then re-requests the batch that follows the rows already held,
     * skipping the request if the screen was hidden in the meantime.
     */
    private void repeatAfterDelay() {
        if (repeatLoadTask != null)
            repeatLoadTask.stop();

        repeatLoadTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                // Integer division turns the row count into a batch number: 25 rows give 25 / 10 +
                // 1 = 3, and exactly 30 rows give 4.
                if (cursor != null)
                    ApiLoaderService.loadNews(context, (cursor.getCount() / 10) + 1);
            }
        }, 1000);
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        Analytics.logScreenChange(TAG);
        setHasOptionsMenu(true);
        MainActivity.get(context)
                .setMenuItemSelected(POSITION)
                .setActionBarTitle(getString(R.string.news))
                .setActionBarTitleTextViewColor(R.color.white)
                .setMenuEnabled(true)
                .setHomeButtonImageResource(R.drawable.ic_drawer)
                .showActionBar();

        // Cached rows are shown at once, and the spinner appears only when there are none; the
        // network request at the end of this method runs in both cases.
        cursor = db.getNewsCursor();
        if (cursor == null || cursor.getCount() <= 0) {
            loadingVisible(true);

        } else {
            if (adapter != null) {
                adapter.setMaxVisibleItem(11);
                adapter.setCursor(cursor);
            }
            loadingVisible(false);
        }

        // Returns the list to the top each time the screen is shown again.
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);

        setFooterVisibility();

        // Always requests the first batch so that cached rows get refreshed; the outcome arrives
        // through the Shout listener, not as a return value.
        ApiLoaderService.loadNews(context, 1);
    }

    /**
     * Shows the adapter footer only while the mini radio player is visible; the adapter must
     * already exist, so call this only after onCreateView.
     */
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
                    // Broadcasts are ignored unless this fragment is the selected one, so loads
                    // that finish while another screen is shown leave this list untouched.
                    @Override
                    public void onReceiveInteger(int state, int type) {
                        // type 0 is the news loader; state 0 means loaded, 1 and 2 are retried
                        if (mainActivity.getNavigationProcessor().getSelectedFragmentTag().equals(TAG))
                            if (type == ApiLoaderService.NEWS)
                                switch (state) {
                                    // On success, the adapter is refilled from the database rather
                                    // than from the broadcast itself, and the spinner is hidden.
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
     * The query runs in asyncWork, and the adapter is touched only in afterAsync. A result of ten
     * or fewer rows resets the adapter's max visible item to 0. Larger results keep the earlier
     * setting, such as the 11 set in onFragmentShow.
     */
    private void fillAdapter() {
        Task.async(new AsyncInterface() {
            @Override
            public void asyncWork() {
                cursor = db.getNewsCursor();
            }

            @Override
            public void afterAsync() {
                if (adapter != null && cursor != null) {
                    if (cursor.getCount() <= 10) {
                        adapter.setMaxVisibleItem(0);
                    }
                    adapter.setCursor(cursor);
                }
            }
        });
    }

    /**
     * Releases the listener and any pending retry so that neither fires after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shout != null) shout.stop();
        if (repeatLoadTask != null)
            repeatLoadTask.stop();
    }


    /**
     * Shows exactly one of the list and the spinner; both views must already be bound by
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
        view = Inflater.inflate(context, R.layout.fragment_news);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loading = (ProgressWheel) view.findViewById(R.id.loading);

        initRecyclerView();

        return view;
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        // Builds a vertical list that is not reversed.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewssAdapter(recyclerView);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position, int id) {
                // Opens the tapped item by its id, not by its adapter position.
                ViewActivity.start(context, ViewActivity.ViewType.NEWS, id);
            }
        });
        // Requests the batch after the rows already held, using the same count / 10 + 1 formula as
        // repeatAfterDelay, and sends nothing once the screen has been hidden.
        adapter.setNeedLoadNextListener(9, new NewssAdapter.NeedLoadNextListener() {
            @Override
            public void now() {
                if (cursor != null)
                    ApiLoaderService.loadNews(context, (cursor.getCount() / 10) + 1);
            }
        });
        recyclerView.setAdapter(adapter);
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
