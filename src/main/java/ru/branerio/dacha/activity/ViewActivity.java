/*
 * Hosts one detail fragment (DJ, news or program) chosen from intent extras, draws the selected
 * station's blurred background, and shows a mini player bar while the bound radio service is
 * playing. onCreate binds the service, wires the bar's buttons, adds or restores the fragment and
 * starts the background load. Once connected, the binder fills the bar, and two Shout listeners
 * keep it in sync with status and track changes. A "KILL" shout finishes the activity, and
 * onDestroy stops every listener, cancels the background retry and unbinds. binder stays null
 * until the connection arrives, so code that reads it either checks for null or runs only after
 * connection.
 */
package ru.branerio.dacha.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.lib.helper.fonts.FontsHelper;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.BooleanListener;
import by.soldeto.lib.shout.listeners.ShoutListener;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.poloniumarts.social.User;

import ru.branerio.dacha.R;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.fragments.BaseViewFragment;
import ru.branerio.dacha.fragments.FragmentViewDj;
import ru.branerio.dacha.fragments.FragmentViewNews;
import ru.branerio.dacha.fragments.FragmentViewProgram;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.service.RadioService;
import ru.branerio.dacha.views.font.FontsHolder;

public class ViewActivity extends AppCompatActivity {
    /**
     * Always this activity; it is used as the context for Shout, service binding and image
     * loading.
     */
    private Context context = this;
    /**
     * Written both by initBg from the database and by the binder on connection or status change,
     * so it holds whichever source ran last.
     */
    public StationModel stationModel;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private DatabaseHelper db;
    private Settings settings;
    private ImageView bgImage;
    private Task repeatLoadBgTask;
    private View miniRadio;
    private TextView bandName, songName;
    private ImageView play, up;
    private BaseViewFragment fragment;
    /**
     * Each handle keeps a receiver alive until stop() is called, which happens in onDestroy or
     * before a handle is replaced.
     */
    private Shout killListener, onRadioStatusChangedListener, onRadioTrackChangedListener;
    /**
     * Null until onServiceConnected runs; it keeps its last value after a disconnect because
     * onServiceDisconnected does nothing.
     */
    private RadioService.MyBinder binder;
    private ServiceConnection serivceConnection;
    private Intent intent;
    private User user;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the User given through setUser, so setUser must run before any result
        // comes back to this activity.
        user.onActivityResult(requestCode, resultCode, data);
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The enum goes in as a Serializable extra and the id as an int, under the same TYPE and ID
     * keys that onCreateFragment reads back.
     */
    public static void start(Context context, ViewType viewType, int id) {
        Intent intent = new Intent(context, ViewActivity.class);
        intent.putExtra(TYPE, viewType);
        intent.putExtra(ID, id);
        context.startActivity(intent);
    }

    /**
     * A plain cast, so it only works for a context that really is this activity, such as a hosted
     * fragment's activity.
     */
    public static ViewActivity get(Context context) {
        return (ViewActivity) context;
    }

    /**
     * Stopping the old handle first keeps repeated calls from stacking receivers. Each boolean
     * "STATUS_CHANGED" shout refreshes stationModel from the binder, then shows or hides the bar
     * and tells the fragment so it can adjust.
     */
    private void initOnRadioStatusChangedListener() {
        if (onRadioStatusChangedListener != null) {
            onRadioStatusChangedListener.stop();
        }
        onRadioStatusChangedListener = Shout.create(context, "STATUS_CHANGED", new BooleanListener() {
            @Override
            public void onReceiveBoolean(int what, boolean b) {
                stationModel = binder.getStation();
                setMiniRadioVisible(b);
                if (fragment != null) {
                    fragment.onMiniRadioVisivilityChanged(b);
                }
            }
        });
    }

    /**
     * Also replaces any earlier handle. A "TRACK_CHANGED" shout re-reads playback state, so new
     * band and song names reach the bar.
     */
    private void initOnRadioTrackChangedListener() {
        if (onRadioTrackChangedListener != null) {
            onRadioTrackChangedListener.stop();
        }
        onRadioTrackChangedListener = Shout.create(context, "TRACK_CHANGED", new ShoutListener() {
            @Override
            public void onReceiveShout() {
                showMiniRadioIfNeed();
            }
        });
    }

    /**
     * Three outcomes: a playing binder fills the bar and shows it, while a stopped binder clears
     * the text and hides it. With no binder yet, the bar is only hidden.
     */
    private void showMiniRadioIfNeed() {
        if (binder != null) {
            if (binder.isPlaying()) {
                bandName.setText(Html.fromHtml(binder.getBandName()));
                songName.setText(Html.fromHtml(binder.getSongName()));
                bandName.setSelected(true);
                songName.setSelected(true);
                setMiniRadioVisible(true);
            } else {
                bandName.setText("");
                songName.setText("");
                setMiniRadioVisible(false);
            }
        } else {
            setMiniRadioVisible(false);
        }
    }

    /**
     * Any "KILL" shout closes this screen; the handle is stopped in onDestroy.
     */
    private void setupKillListener() {
        killListener = Shout.create(context, "KILL", new ShoutListener() {
            @Override
            public void onReceiveShout() {
                finish();
            }
        });
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. On connection the bar text and
     * visibility are taken from the binder and the fragment is told. The two listeners are
     * registered only then because their callbacks read binder.
     */
    private void bindRadioService() {
        serivceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                System.out.println("---------------Service Conection Started---------------");
                binder = (RadioService.MyBinder) service;
                if (binder != null) {
                    bandName.setText(Html.fromHtml(binder.getBandName()));
                    songName.setText(Html.fromHtml(binder.getSongName()));
                    setMiniRadioVisible(binder.isPlaying());
                    if (fragment != null) {
                        fragment.onMiniRadioVisivilityChanged(binder.isPlaying());
                    }
                    stationModel = binder.getStation();
                    initOnRadioStatusChangedListener();
                    initOnRadioTrackChangedListener();
                } else {
                    setMiniRadioVisible(false);
                    if (fragment != null) {
                        fragment.onMiniRadioVisivilityChanged(false);
                    }
                }
            }

            // Left empty: binder and the listeners stay as they were after a disconnect.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        intent = new Intent(context, RadioService.class);
        intent.setAction("ru.branerio.dacha.service.RadioService");
        context.bindService(intent, serivceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Every resource set up in onCreate or on connection is released here. The null checks cover a
     * connection that never arrived or a retry that was never scheduled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (killListener != null) {
            killListener.stop();
        }
        if (repeatLoadBgTask != null) {
            repeatLoadBgTask.stop();
        }
        if (serivceConnection != null) {
            context.unbindService(serivceConnection);
        }
        if (onRadioStatusChangedListener != null) {
            onRadioStatusChangedListener.stop();
        }
        if (onRadioTrackChangedListener != null) {
            onRadioTrackChangedListener.stop();
        }
    }

    public enum ViewType {
        DJ, NEWS, PROGRAM
    }

    /**
     * Setting the title to two spaces gives a placeholder the font scan can match.
     * actionBarTitleTextView is assigned only if that view is found.
     */
    private void initActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back_white);
        }
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(ThemesHelper.headerResId));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("  ");
        // the title view is found by its placeholder text so its font can be set
        FontsHelper.scanForTextViewWithText(ViewActivity.this, "  ", new FontsHelper.SearchTextViewInterface() {
            @Override
            public void found(TextView textView) {
                actionBarTitleTextView = textView;
                actionBarTitleTextView.setTypeface(FontsHolder.getFontRobotoReg(context));
                actionBarTitleTextView.setTextSize(18);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(Color.BLACK);
        super.onCreate(savedInstanceState);
        db = DatabaseHelper.get(context);
        settings = Settings.create(context);
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.activity_view);
        // The connection callback arrives later on the main thread, so the views looked up below
        // are ready before it touches them.
        bindRadioService();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        miniRadio = findViewById(R.id.miniRadio);
        bgImage = (ImageView) findViewById(R.id.bgImage);
        bandName = (TextView) miniRadio.findViewById(R.id.bandName);
        songName = (TextView) miniRadio.findViewById(R.id.songName);
        play = (ImageView) miniRadio.findViewById(R.id.play);
        up = (ImageView) miniRadio.findViewById(R.id.up);

        // Stops playback and re-reads state; after a stop, isPlaying is expected to be false, so
        // the bar hides.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (binder != null) {
                    binder.stop();
                }
                showMiniRadioIfNeed();
            }
        });

        // The activity finishes at once. "BACK_TO_MAIN" is sent 50 ms later from a Handler on the
        // main looper.
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Shout.sendShout(context, "BACK_TO_MAIN");
                    }
                }, 50);
                finish();
            }
        });
        initActionBar();
        // After recreation the fragment manager has already restored the fragment, so it is found
        // by tag rather than added again, which would duplicate it.
        if (savedInstanceState == null) {
            fragment = onCreateFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, FRAGMENT_TAG).commit();
        } else {
            fragment = (BaseViewFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        }
        initBg();
        setupKillListener();
    }

    /**
     * Looks up the station at the saved selected position. The blurred link is loaded only when
     * the station has a background link. It is cached in memory and on disk, and a failed load
     * schedules a retry.
     */
    private void initBg() {
        stationModel = db.getStationsByPositon(settings.getSelectedStation());
        if (stationModel != null) {
            if (stationModel.getBgLink(context, ThemesHelper.bgFolder) != null) {
                ImageLoader.getInstance().displayImage(stationModel.getBlurLink(context, ThemesHelper.bgFolder), bgImage, UilHelper.getOptions().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).build(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        repeatLoadBg();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }

    /**
     * Null until the font scan in initActionBar finds the title view.
     */
    private TextView actionBarTitleTextView;

    /**
     * color is a color resource id, not a color value, and the title view must already have been
     * found.
     */
    public void setActionBarTitleTextViewColor(int color) {
        actionBarTitleTextView.setTextColor(getResources().getColor(color));
    }

    /**
     * Only works when the layout has a toolbar; otherwise it does nothing.
     */
    public void setHomeButtonIcon(int resId) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(resId);
        }
    }

    /**
     * Only one retry is pending at a time. Each failed load cancels the old task and schedules
     * initBg again after 1000 ms, so retries repeat every second until a load succeeds or
     * onDestroy stops the task.
     */
    private void repeatLoadBg() {
        if (repeatLoadBgTask != null) {
            repeatLoadBgTask.stop();
        }
        repeatLoadBgTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                initBg();
            }
        }, 1000);
    }

    /**
     * Keys shared by start and onCreateFragment, plus the tag used to find the restored fragment.
     */
    private static final String FRAGMENT_TAG = "TAG", TYPE = "TYPE", ID = "ID";

    /**
     * Example: start(ctx, ViewType.PROGRAM, 7) yields a FragmentViewProgram with id 7. A missing
     * id becomes 0. A missing type or intent falls back to a FragmentViewNews with no id set.
     */
    public BaseViewFragment onCreateFragment() {
        Intent intent = getIntent();
        if (intent != null) {
            ViewType viewType = (ViewType) intent.getSerializableExtra(TYPE);
            int id = intent.getIntExtra(ID, 0);
            if (viewType != null) {
                switch (viewType) {
                    case DJ:
                        return new FragmentViewDj().setId(id);
                    case NEWS:
                        return new FragmentViewNews().setId(id);
                    case PROGRAM:
                        return new FragmentViewProgram().setId(id);
                }
            }
            return new FragmentViewNews();
        } else {
            return new FragmentViewNews();
        }
    }

    /**
     * May be null before onCreate has run initActionBar.
     */
    public ActionBar getAB() {
        return actionBar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Restores the theme header drawable, which a fragment may have replaced through getAB.
     */
    @Override
    protected void onPause() {
        super.onPause();
        actionBar.setBackgroundDrawable(getResources().getDrawable(ThemesHelper.headerResId));
    }

    /**
     * Refreshes theme content links and reloads the background so a station or theme changed
     * elsewhere shows on return. Bar visibility is re-synced because status shouts may have been
     * missed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ThemesHelper.fillViesContentLinks();
        initBg();
        actionBar.setBackgroundDrawable(getResources().getDrawable(ThemesHelper.headerResId));
        if (binder != null) {
            setMiniRadioVisible(binder.isPlaying());
        } else {
            setMiniRadioVisible(false);
        }
    }

    /**
     * Reads the view's current state rather than a stored flag.
     */
    public boolean isMiniRadioVisible() {
        return miniRadio.getVisibility() == View.VISIBLE;
    }

    /**
     * Showing the bar reads binder, so passing true requires a connected service.
     * setSelected(true) lets marquee-ellipsized text scroll.
     */
    public void setMiniRadioVisible(boolean miniRadioVisible) {
        if (miniRadioVisible) {
            bandName.setText(Html.fromHtml(binder.getBandName()));
            songName.setText(Html.fromHtml(binder.getSongName()));
            bandName.setSelected(true);
            songName.setSelected(true);
            miniRadio.setVisibility(View.VISIBLE);
        } else {
            miniRadio.setVisibility(View.GONE);
        }
    }
}
