package ru.branerio.dacha.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import by.soldeto.lib.helper.fonts.FontsHelper;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.BooleanListener;
import by.soldeto.lib.shout.listeners.ShoutListener;

import com.poloniumarts.social.User;

import ru.branerio.dacha.R;
import ru.branerio.dacha.TrackerHelper;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.fragments.FragmentRadio;
import ru.branerio.dacha.fragments.MenuFragment;
import ru.branerio.dacha.helper.ConnectionHelper;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.navigation.NavigationProcessor;
import ru.branerio.dacha.service.RadioService;
import ru.branerio.dacha.views.font.FontsHolder;

/**
 * The launcher: a drawer with MenuFragment beside the container that NavigationProcessor fills.
 * A menu choice is queued in the processor and shown by next() once the drawer has closed.
 */
public class MainActivity extends AppCompatActivity implements MenuFragment.NavigationDrawerCallbacks {
    private Context context = this;
    public StationModel stationModel;
    public User user;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private TextView actionBarTitleTextView;
    private DrawerLayout drawerLayout;
    private View navigationDrawer;
    private MenuFragment menuFragment;
    private NavigationProcessor navigationProcessor;
    private TrackerHelper trackerHelper;
    private Settings settings;
    private Shout killListener, backToMainListener, onRadioStatusChangedListener, onRadioTrackChangedListener;
    private RadioService.MyBinder binder;
    private ServiceConnection serivceConnection;
    /**
     * Auto-play is tried only on the first connection after a fresh launch.
     */
    private boolean autoPlayPending;

    public static MainActivity get(Context context) {
        return (MainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(Color.BLACK);
        super.onCreate(savedInstanceState);
        settings = Settings.create(context);
        // The theme's resource ids are read from here on.
        ThemesHelper.fillViesContentLinks();
        getWindow().setBackgroundDrawableResource(R.color.white);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer = findViewById(R.id.navigation_drawer);
        initActionBar();
        initDrawer();

        autoPlayPending = savedInstanceState == null && settings.getAutoPlay();
        bindRadioService();

        // The six screens go into the container first, then the menu; the menu reports position
        // 0 from its onCreate, by which time the radio screen's views exist.
        navigationProcessor = NavigationProcessor.init(context);
        menuFragment = new MenuFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.navigation_drawer, menuFragment).commit();

        trackerHelper = new TrackerHelper(this);
        setupKillListener();
        setupBackToMainListener();
        initOnRadioStatusChangedListener();
        initOnRadioTrackChangedListener();
    }

    private void initActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(ThemesHelper.headerResId));
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        actionBar.setTitle("  ");
        // the title view is found by its placeholder text so its font and colour can be set
        FontsHelper.scanForTextViewWithText(this, "  ", new FontsHelper.SearchTextViewInterface() {
            @Override
            public void found(TextView textView) {
                actionBarTitleTextView = textView;
                actionBarTitleTextView.setTypeface(FontsHolder.getFontRobotoReg(context));
                actionBarTitleTextView.setTextSize(18);
            }
        });
    }

    private void initDrawer() {
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                navigationProcessor.notifyCurrentFragmntOnDrawerStateChanged(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                navigationProcessor.notifyCurrentFragmntOnDrawerStateChanged(false);
                navigationProcessor.next();
            }
        });
    }

    private void bindRadioService() {
        serivceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (RadioService.MyBinder) service;
                if (binder != null) {
                    stationModel = binder.getStation();
                    if (autoPlayPending) {
                        autoPlayPending = false;
                        // As the play button: with Wi-Fi only on, only over Wi-Fi.
                        if (!binder.isPlaying() && (!settings.getWiFiOnly() || ConnectionHelper.isWiFiConnected(context))) {
                            binder.play(true);
                        }
                    }
                    updateFragmentRadio();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
            }
        };
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction("ru.branerio.dacha.service.RadioService");
        context.bindService(intent, serivceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The radio screen's play button and titles follow the service; its views exist only after
     * its onCreateView.
     */
    private void updateFragmentRadio() {
        FragmentRadio fragmentRadio = navigationProcessor.getFragmentRadio();
        if (fragmentRadio.getView() != null) {
            fragmentRadio.setupTitle();
        }
    }

    private void initOnRadioStatusChangedListener() {
        onRadioStatusChangedListener = Shout.create(context, RadioService.STATUS_CHANGED, new BooleanListener() {
            @Override
            public void onReceiveBoolean(int what, boolean b) {
                if (binder != null) {
                    stationModel = binder.getStation();
                }
                updateFragmentRadio();
            }
        });
    }

    private void initOnRadioTrackChangedListener() {
        onRadioTrackChangedListener = Shout.create(context, RadioService.TRACK_CHANGED, new ShoutListener() {
            @Override
            public void onReceiveShout() {
                updateFragmentRadio();
            }
        });
    }

    private void setupKillListener() {
        killListener = Shout.create(context, RadioService.KILL, new ShoutListener() {
            @Override
            public void onReceiveShout() {
                finish();
            }
        });
    }

    /**
     * ViewActivity's up button finishes it and sends BACK_TO_MAIN: the history is cut back to the
     * radio screen, which is shown again.
     */
    private void setupBackToMainListener() {
        backToMainListener = Shout.create(context, "BACK_TO_MAIN", new ShoutListener() {
            @Override
            public void onReceiveShout() {
                closeDrawer();
                navigationProcessor.backToMain(true);
            }
        });
    }

    public NavigationProcessor getNavigationProcessor() {
        return navigationProcessor;
    }

    public RadioService.MyBinder getBinder() {
        return binder;
    }

    /**
     * True while the drawer is open.
     */
    public boolean getMenuState() {
        return drawerLayout.isDrawerOpen(navigationDrawer);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(navigationDrawer);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(navigationDrawer);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // A MenuFragment restored by super.onCreate reports before the processor exists.
        if (navigationProcessor == null) {
            return;
        }
        navigationProcessor.setNextSelectedFragment(position);
        if (getMenuState()) {
            closeDrawer();
        } else {
            navigationProcessor.next();
        }
    }

    public MainActivity setMenuItemSelected(int position) {
        // The menu adapter exists only after MenuFragment's onCreateView.
        if (menuFragment != null && menuFragment.getList() != null) {
            menuFragment.setMenuItemSelected(position);
        }
        return this;
    }

    public MainActivity setActionBarTitle(String title) {
        actionBar.setTitle(title);
        return this;
    }

    /**
     * color is a colour resource id.
     */
    public MainActivity setActionBarTitleTextViewColor(int color) {
        if (actionBarTitleTextView != null) {
            actionBarTitleTextView.setTextColor(getResources().getColor(color));
        }
        return this;
    }

    public MainActivity setMenuEnabled(boolean enabled) {
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        return this;
    }

    public MainActivity setHomeButtonImageResource(int resId) {
        toolbar.setNavigationIcon(resId);
        return this;
    }

    public MainActivity showActionBar() {
        actionBar.show();
        return this;
    }

    public void setAbBgRes(int resId) {
        actionBar.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    /**
     * This activity has no mini radio; the radio screen is part of it.
     */
    public boolean isMiniRadioVisible() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getMenuState()) {
                closeDrawer();
            } else {
                openDrawer();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back walks the processor's history; at its root the activity finishes. The fragment back
     * stack is left alone: popping it would remove the six screens NavigationProcessor added.
     */
    @Override
    public void onBackPressed() {
        if (getMenuState()) {
            closeDrawer();
        } else if (!navigationProcessor.back()) {
            finish();
        }
    }

    /**
     * The window changes the volume after a volume key goes down, so the radio screen reads it
     * back when the key comes up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            FragmentRadio fragmentRadio = navigationProcessor.getFragmentRadio();
            if (fragmentRadio.getView() != null) {
                fragmentRadio.onVolumeKey();
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // TrackerHelper asks with request code 1 and starts no tracker until the grant.
        if (requestCode == 1) {
            trackerHelper.initTracker(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (user != null) {
            user.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemesHelper.fillViesContentLinks();
        navigationProcessor.notifyCurrentFragmntOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        navigationProcessor.notifyCurrentFragmntOnPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        trackerHelper.stopListening();
        if (serivceConnection != null) {
            context.unbindService(serivceConnection);
        }
        killListener.stop();
        backToMainListener.stop();
        onRadioStatusChangedListener.stop();
        onRadioTrackChangedListener.stop();
    }
}
