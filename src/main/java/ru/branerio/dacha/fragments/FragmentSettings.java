/*
 * Drives the settings screen shown inside SettingsActivity: onAttach caches the host activity, its
 * toolbar and action bar, and the Settings and UserInfo stores, and onCreateView inflates the
 * layout, finds each row's views and runs the init methods that fill texts and attach listeners.
 * The three switches write straight to Settings, and the account row flips the login flag in
 * UserInfo or opens DialogAuth. The share row picks a station, shows DialogSocial and posts
 * through a SocialNetwork user kept on the activity, logging out and running tryPost again after
 * token-related failures. onAttach must run before onCreateView, because every view setup step
 * reads fields it assigns.
 */
package ru.branerio.dacha.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.libold.helper.callback.Callback;
import by.soldeto.lib.helper.layout.Inflater;
import by.soldeto.lib.helper.string.Strings;

import com.poloniumarts.social.OnUserLoggedInListener;
import com.poloniumarts.social.OnUserLoggedOutListener;
import com.poloniumarts.social.OnWallPostedListener;
import com.poloniumarts.social.SocialNetwork;

import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.SettingsActivity;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.data.UserInfo;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogAuth;
import ru.branerio.dacha.dilaog.DialogSocial;
import ru.branerio.dacha.gcm.GCMHelper;
import ru.branerio.dacha.helper.Analytics;

public class FragmentSettings extends Fragment {

    public static final int POSITION = 7;
    /**
     * Also passed to Analytics as the screen name when the view is created.
     */
    public static final String TAG = "FragmentSettings";

    /**
     * Holds the attached activity; it and the other non-view fields stay null until onAttach runs.
     */
    private Context context;
    private SettingsActivity mainActivity;
    private Toolbar toolBar;
    private ActionBar actionBar;

    private View rootView;

    private View accountView;
    private TextView accountViewTitle;
    private TextView accountViewSubTitle;

    private View pushSwitchView;
    private TextView pushSwitchViewTitle;
    private TextView pushSwitchViewSubTitle;
    private SwitchCompat pushSwitch;

    private View autoPlaySwitchView;
    private TextView autoPlaySwitchViewTitle;
    private TextView autoPlaySwitchViewSubTitle;
    private SwitchCompat autoPlaySwitch;

    private View wiFiOnlySwitchView;
    private TextView wiFiOnlySwitchViewTitle;
    private TextView wiFiOnlySwitchViewSubTitle;
    private SwitchCompat wiFiOnlySwitch;

    private View twitterWallView;
    private TextView twitterWallViewTitle;
    private TextView twitterWallViewSubTitle;
    private ImageView twitterWallViewIcon;

    private View shareView;
    private TextView shareViewTitle;
    private TextView shareViewSubTitle;
    private ImageView shareViewIcon;

    private Settings settings;
    private UserInfo userInfo;

    /**
     * Set on each share-row click when the station list is non-empty; otherwise it keeps the
     * station from an earlier click, and postInfo does nothing while it is still null.
     */
    private StationModel stationModel;

    public FragmentSettings() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        context = activity;

        // Toolbar and action bar are taken from the host here so that initActionBar, called from
        // onCreateView, can use them.
        mainActivity = SettingsActivity.get(context);
        toolBar = mainActivity.getToolbar();
        actionBar = mainActivity.getAB();

        // One Settings and one UserInfo instance per attach, shared by every listener below; the
        // push listener still creates its own Settings instance to clear the token.
        settings = Settings.create(context);
        userInfo = UserInfo.create(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        initActionBar();

        // Inflated through the helper with the stored context, so the inflater and container
        // parameters go unused.
        rootView = Inflater.inflate(context, R.layout.fragment_settings);

        Analytics.logScreenChange(FragmentSettings.TAG);

        accountView = rootView.findViewById(R.id.accountView);
        pushSwitchView = rootView.findViewById(R.id.alarmSwitchView);
        autoPlaySwitchView = rootView.findViewById(R.id.autoPlaySwitchView);
        wiFiOnlySwitchView = rootView.findViewById(R.id.wiFiOnlySwitchView);
        twitterWallView = rootView.findViewById(R.id.twitterWallView);
        shareView = rootView.findViewById(R.id.shareView);

        // Every row layout reuses the same child ids (alarmTime, subTitle, switchCompat, icon), so
        // each lookup is scoped to its row view; searching rootView would return the first row's
        // child each time.
        accountViewTitle = (TextView) accountView.findViewById(R.id.alarmTime);
        accountViewSubTitle = (TextView) accountView.findViewById(R.id.subTitle);

        pushSwitchViewTitle = (TextView) pushSwitchView.findViewById(R.id.alarmTime);
        pushSwitchViewSubTitle = (TextView) pushSwitchView.findViewById(R.id.subTitle);

        autoPlaySwitchViewTitle = (TextView) autoPlaySwitchView.findViewById(R.id.alarmTime);
        autoPlaySwitchViewSubTitle = (TextView) autoPlaySwitchView.findViewById(R.id.subTitle);

        wiFiOnlySwitchViewTitle = (TextView) wiFiOnlySwitchView.findViewById(R.id.alarmTime);
        wiFiOnlySwitchViewSubTitle = (TextView) wiFiOnlySwitchView.findViewById(R.id.subTitle);

        twitterWallViewTitle = (TextView) twitterWallView.findViewById(R.id.alarmTime);
        twitterWallViewSubTitle = (TextView) twitterWallView.findViewById(R.id.subTitle);

        shareViewTitle = (TextView) shareView.findViewById(R.id.alarmTime);
        shareViewSubTitle = (TextView) shareView.findViewById(R.id.subTitle);

        // Only the push, auto-play and Wi-Fi rows have a switch; the Twitter and share rows get an
        // icon instead.
        pushSwitch = (SwitchCompat) pushSwitchView.findViewById(R.id.switchCompat);
        autoPlaySwitch = (SwitchCompat) autoPlaySwitchView.findViewById(R.id.switchCompat);
        wiFiOnlySwitch = (SwitchCompat) wiFiOnlySwitchView.findViewById(R.id.switchCompat);

        twitterWallViewIcon = (ImageView) twitterWallView.findViewById(R.id.icon);
        shareViewIcon = (ImageView) shareView.findViewById(R.id.icon);

        // initPushSettings sets the title and subtitle of every row except the account row, so all
        // texts are filled before the view is returned.
        initAccountView();
        initPushSettings();
        initSocial();
        initSwitches();

        return rootView;
    }


    private void initPushSettings() {
        Resources res = getResources();

        pushSwitchViewTitle.setText(res.getString(R.string.settings_push_title));
        pushSwitchViewSubTitle.setText(res.getString(R.string.settings_push_subtitle));

        autoPlaySwitchViewTitle.setText(res.getString(R.string.settings_auto_play_title));
        autoPlaySwitchViewSubTitle.setText(res.getString(R.string.settings_auto_play_subtitle));

        wiFiOnlySwitchViewTitle.setText(res.getString(R.string.settings_wifi_title));
        wiFiOnlySwitchViewSubTitle.setText(res.getString(R.string.settings_wifi_subtitle));

        twitterWallViewTitle.setText(res.getString(R.string.settings_twitter_title));
        twitterWallViewSubTitle.setText(res.getString(R.string.settings_twitter_subtitle));

        shareViewTitle.setText(res.getString(R.string.settings_share_title));
        shareViewSubTitle.setText(res.getString(R.string.settings_share_subtitle));

        // Tapping anywhere on a row toggles its switch, and toggle fires the change listener
        // below, so both the row and the switch itself end up saving the value.
        pushSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushSwitch.toggle();
            }
        });

        autoPlaySwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlaySwitch.toggle();
            }
        });

        wiFiOnlySwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wiFiOnlySwitch.toggle();
            }
        });

        // Checked states are loaded before the listeners are attached, so restoring saved values
        // neither writes them back nor starts GCM registration.
        pushSwitch.setChecked(settings.getPush());
        autoPlaySwitch.setChecked(settings.getAutoPlay());
        wiFiOnlySwitch.setChecked(settings.getWiFiOnly());

        pushSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning push off stores an empty device token; turning it on starts GCM
                        // registration in the background using the host activity.
                        settings.setPush(isChecked);
                        if (!isChecked) {
                            Settings.create(context).setPushDeviceToken("");
                        } else {
                            GCMHelper.registerInBackground(getActivity());
                        }
                    }
                }
        );

        autoPlaySwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setAutoPlay(isChecked);
                    }
                }
        );
        wiFiOnlySwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settings.setWiFiOnly(isChecked);
                    }
                }
        );
    }


    /**
     * Can be called again at any time: it rebuilds the account row's title, subtitle and click
     * listener from userInfo.getLoggedIn(). The logout click and DialogAuth completion both call
     * it, so the row reflects the new state without reloading the screen.
     */
    public void initAccountView() {
        Resources res = getResources();

        // если пользователь авторизован, предложить выйти
        if (userInfo.getLoggedIn()) {
            accountViewTitle.setText(res.getString(R.string.settings_account_title_logout));
            // Cleared so the logged-out subtitle does not linger after login.
            accountViewSubTitle.setText("");
            accountView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logging out here only clears the flag in UserInfo; no social network
                            // session is touched.
                            userInfo.setLoggedIn(false);
                            initAccountView();
                        }
                    }
            );
        } else {
            accountViewTitle.setText(res.getString(R.string.settings_account_title));
            accountViewSubTitle.setText(res.getString(R.string.settings_account_subtitle));
            // авторизация пользователя
            accountView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shown with the child fragment manager, so the dialog belongs to this
                            // fragment; the share dialog below uses getFragmentManager instead.
                            DialogAuth
                                    .show(getChildFragmentManager())
                                    .setListener(
                                            new DialogAuth.AuthListener() {
                                                @Override
                                                public void complete() {
                                                    initAccountView();
                                                }
                                            }
                                    )
                            ;
                        }
                    }
            );
        }
    }

    private void initSocial() {

        // Opens the station's Twitter profile with an ACTION_VIEW intent, letting the system pick
        // the handling app.
        twitterWallView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://twitter.com/@SampleStation"));
                        startActivity(intent);
                    }
                }
        );

        shareView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<StationModel> stations = DatabaseHelper.get(context).getStations();
                        // Uses the saved selected-station index when it is inside the list,
                        // otherwise the first station; with 3 stations, index 2 picks
                        // stations.get(2), while index 5 fails 3 > 5 and falls back to
                        // stations.get(0).
                        if (stations != null && stations.size() > 0) {
                            if (stations.size() > Settings.create(context).getSelectedStation()) {
                                stationModel = stations.get(Settings.create(context).getSelectedStation());
                            } else {
                                stationModel = stations.get(0);
                            }
                        }

                        DialogSocial
                                .show(getFragmentManager())
                                .setListener(
                                        new DialogSocial.Listener() {
                                            @Override
                                            public void selected(int selected) {
                                                // map dialog choice to social network type
                                                int snt = 0;
                                                // Dialog choice 0 maps to network type 1, and 1 maps
                                                // to 3. Choice 2 bypasses the SocialNetwork path and
                                                // returns after opening the share link. Any other
                                                // value leaves snt at 0 and still goes on to
                                                // getUser.
                                                switch (selected) {
                                                    case 0:
                                                        snt = 1;
                                                        break;
                                                    case 1:
                                                        snt = 3;
                                                        break;
                                                    case 2:
                                                        postViaLink();
                                                        return;
                                                }


                                                // The user is stored on the activity so tryPost,
                                                // postInfo and mDefaultListener all work on the same
                                                // instance.
                                                mainActivity.user = SocialNetwork.getUser(getActivity(), snt, 1);
                                                tryPost();
                                            }
                                        }
                                )
                        ;
                    }
                }
        );

        shareViewIcon.setImageResource(R.drawable.ic_settings_share);
    }

    /**
     * Builds the Facebook sharer URL by putting the site link into the {message} placeholder and
     * opens it with ACTION_VIEW; any exception is printed and swallowed.
     */
    private void postViaLink() {
        try {
            Uri uri = Uri.parse(Strings.create("http://www.facebook.com/sharer/sharer.php?u={message}").setParam("message", "http://station.example").make());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts right away for a logged-in user; otherwise it logs in first and posts only if login
     * succeeded, ignoring a failed login silently.
     */
    protected void tryPost() {
        // проверка авторизации
        if (mainActivity.user.isLoggedIn()) {
            postInfo();
        } else {
            // авторизуем
            mainActivity.user.login(new OnUserLoggedInListener() {
                @Override
                public void onLoggedIn(boolean failed, Throwable throwable) {
                    if (!failed) {
                        postInfo();
                    }
                }
            });
        }
    }

    protected void postInfo() {
        // A null stationModel, for example when the station list was empty on the last share
        // click, means nothing is posted.
        if (stationModel != null) {
            String msg = stationModel.shareAppMsg;
            // Falls back to the site URL when the station has no share message or an empty one.
            if (msg == null || msg.length() == 0) {
                msg = "http://station.example";
            }

            mainActivity.user.wallPost(msg, mDefaultListener);
        }
    }

    /**
     * Created with the fragment and passed to every wallPost call, so all posts share this result
     * handling.
     */
    protected OnWallPostedListener mDefaultListener = new OnWallPostedListener() {
        @Override
        public void onWallPosted(boolean failed, Throwable throwable) {

            // Only a failure whose message mentions "token" or "due to update" leads to logout and
            // retry. A post that went through shows the "published" toast; other failures show
            // nothing.
            if (throwable == null || !failed || throwable.getMessage() == null
                    || (!throwable.getMessage().contains("token") && !throwable.getMessage().contains("due to update"))) {
                // Any exception from showing the toast is caught and ignored.
                try {
                    if (!failed)
                        Callback.toast(getActivity(), "Опубликовано");
                } catch (final Exception ignored) {
                }
            } else {
                // session expired: log out and retry the post
                mainActivity.user.logout(
                        new OnUserLoggedOutListener() {
                            @Override
                            public void onLoggedIn(boolean failed, Throwable throwable) {
                                // After logout the user is no longer logged in, so tryPost starts
                                // a fresh login and posts again on success; the failed flag of the
                                // logout itself is not checked.
                                tryPost();
                            }
                        }
                );
            }
        }
    };

    private void initSwitches() {

    }

    private void initActionBar() {
        // Needed so this fragment receives onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
        actionBar.setTitle("Настройки");
        mainActivity.setActionBarTitleTextViewColor(R.color.white);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Remove the default Master-actionbar items
        menu.clear();
        // Guards against the callback arriving while mainActivity is still null, as before
        // onAttach.
        if (mainActivity != null) {
            mainActivity.setHomeButtonIcon(R.drawable.ic_back_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case android.R.id.home:
                // The home button finishes the whole host activity rather than popping a back
                // stack entry.
                getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
