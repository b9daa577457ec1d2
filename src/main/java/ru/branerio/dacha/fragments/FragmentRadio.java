package ru.branerio.dacha.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.libold.helper.callback.Callback;
import by.soldeto.lib.helper.convertation.DP;
import by.soldeto.lib.helper.layout.Inflater;
import by.soldeto.lib.helper.string.Strings;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.IntegerListener;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.instreamatic.adman.Adman;
import com.instreamatic.adman.AdmanRequest;
import com.instreamatic.adman.IAdman;
import com.instreamatic.adman.Region;
import com.instreamatic.adman.Type;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.view.DefaultAdmanView;
import com.instreamatic.adman.voice.AdmanVoice;
import com.instreamatic.adman.voice.VoiceEvent;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.poloniumarts.social.OnUserLoggedInListener;
import com.poloniumarts.social.OnUserLoggedOutListener;
import com.poloniumarts.social.OnWallPostedListener;
import com.poloniumarts.social.SocialNetwork;

import fr.quentinklein.slt.LocationTracker;

import java.util.Date;
import java.util.List;

import ru.telvetro.sdk.DigitalBoxSdk;
import ru.branerio.dacha.MyApplication;
import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.adapter.StationsAdapter;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.data.UserInfo;
import ru.branerio.dacha.db.entity.NewsModel;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogAuth;
import ru.branerio.dacha.dilaog.DialogMsg;
import ru.branerio.dacha.dilaog.DialogSleep;
import ru.branerio.dacha.dilaog.DialogSocial;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.helper.ConnectionHelper;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.service.ApiLoaderService;
import ru.branerio.dacha.service.RadioService;
import ru.branerio.dacha.views.CircleGallery;
import ru.branerio.dacha.views.app.LoadingWheel;
import ru.branerio.dacha.views.app.PlayerButton;
import ru.branerio.dacha.views.app.SeekView1;
import ru.branerio.dacha.views.app.SwitchView;

/**
 * Receives Adman and voice events directly as a listener, while DigitalBoxSdk events arrive
 * through the eventListener field. Both ad paths end in stopUnisound or stopDigitalBox, which hand
 * playback back to the radio service.
 */
public class FragmentRadio extends BaseFragment implements AdmanEvent.Listener, VoiceEvent.Listener {

    public static final String TAG = "FragmentRadio";
    public static final int POSITION = 0;

    /**
     * Advertising id appended to the settings VAST URL in MyTask. It is static, so every instance
     * of the fragment shares it, and it keeps its previous value, empty at first, when the lookup
     * throws.
     */
    private static String idfa = "";

    private ImageView bgImage;
    private TextView bandName;
    private LocationTracker tracker;
    private StationModel stationModel;
    private ProgressWheel loadingStations;
    private ProgressWheel loadingNews;
    private CircleGallery stationsView;
    private LoadingWheel loadingWheel;
    private View news;
    private View newsInsideView;
    private View bgRadioControl;
    private View dividerStations;
    private ImageView newsArrow;
    private View downControlsContainer;

    private RoundedImageView newsPhoto;
    private Task repeatLoadStationsTask;
    private Task repeatLoadNewsTask;
    private Task repeatLoadBgTask;
    /**
     * Applies the station under the gallery centre once the selection has rested. The gallery
     * listener posts it with a 500 ms delay and reposts it on each new position, so only the last
     * post runs. It resolves the model through checkPosition, pushes it to the player via
     * setStation and stores the index in settings.
     */
    private Runnable selectorRunnable = new Runnable() {
        @Override
        public void run() {
            stationModel = stationsAdapter.getItem(stationsAdapter.checkPosition(selectedPosition));
            setStation();
            settings.setSelectedStation(stationsAdapter.checkPosition(selectedPosition));
        }
    };
    /**
     * Last gallery position seen by onItemSelected and read later by selectorRunnable;
     * fillStationsViews seeds it from the saved station index.
     */
    private int selectedPosition;
    /**
     * Bound to the looper of the thread that creates the fragment and used only to delay and
     * cancel selectorRunnable; onDestroy removes any pending post.
     */
    private Handler selectorHandler = new Handler();
    private TextView newsTitle;
    private TextView newsSubTitle;
    private MainActivity mainActivity;
    private SwitchView quality;
    private ImageView maskedBg;
    private MaskableFrameLayout maskedLayout;
    private ImageView iconVolume;
    private SeekView1 volume;
    private View bgSwitch;
    private NewsModel newsModel;
    private TextView songName;
    private PlayerButton play;
    private PlayerButton share;
    private PlayerButton timer;
    private Settings settings;
    private Shout shout;
    private StationsAdapter stationsAdapter;
    private List<StationModel> stationModels;
    private AudioManager mAudioManager;
    /**
     * Stream volume to restore when the mute icon is tapped again; it is first taken in initVolume
     * and saved again just before each mute.
     */
    private int lastUsedVolume;
    private DatabaseHelper db;
    private Context context;
    private Task repeatLoadRegionInfoTask;
    /**
     * Wall-clock ms of the previous play request handled by playRadioOrAdvertising, used to ignore
     * a second ad start within 3500 ms.
     */
    private long lastTimeClick;
    private View view;

    private View ad;

    private AdView mAdView;

    /**
     * Ad provider codes stored under KEY_TYPE. The provider of the last ad decides the next one:
     * playRadioOrAdvertising starts DigitalBoxSdk after UNISOUND and Adman otherwise.
     */
    private static final int DIGITALBOX = 1;
    private static final int UNISOUND = 2;
    private static final String KEY_TIME = "KEY_TIME";
    /**
     * Wall-clock ms when the last ad ended, stamped by stopDigitalBox and stopUnisound.
     */
    private long lastTimeAdvertising = 0;
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String AD_APP_CODE = "YOUR_AD_APP_CODE";
    private static final String TEST_DIGITALBOX_AD_INIT_URL = "https://ad.mail.ru/vast/3364?puid1=199&puid2=1&puid3=2&puid4=2&puid5=1&eid1=&dl=&smart_id=&device_id=&android_id=&advertising_id=&idfa=&waid=&dl=MBOX&idfa=";
    /**
     * Created anew for each Adman ad in playRadioOrAdvertising and set back to null by
     * stopUnisound and onDestroy, so a non-null value means an Adman ad is active.
     */
    IAdman adman = null;
    private boolean timeFinished = false;
    /**
     * Provider of the current or most recent ad. readPrefs replaces it with the saved value and
     * reads 0 when nothing was saved. Because 0 matches neither code, the first ad on a fresh
     * install goes through Adman.
     */
    private int lastTypeAdvertising = DIGITALBOX;
    private int admanSiteId = 378;
    private int playerId = 336;
    /**
     * Created in onCreateView and nulled in onDestroy; onStart, onStop and every ad path call it
     * in between without a null check.
     */
    private DigitalBoxSdk sdkInstance = null;

    private int i = 0;
    private int tryCount = 2;
    private long lastStartLoadingAd = 0;
    public boolean startedFlag = false;
    private boolean adPlayStarted = false;
    private boolean adPlayed = false; // воспроизводится рекламы
    private boolean adStarted = false; // реклама запущена

    /**
     * Single handler for every DigitalBoxSdk event name added in registerReceiver. Failure,
     * no-fill, stop and completion all end in stopDigitalBox, which resumes the radio. The started
     * event stops the radio so the ad and the stream do not play at the same time.
     */
    private DigitalBoxSdk.EventListener eventListener = new DigitalBoxSdk.EventListener() {

        @Override
        public void onEventTriggered(String eventName) {
            Log.d("eventName", eventName);

            switch (eventName) {
                case "ru.telvetro.sdk.event.ad.loaded":
                    log("DigitalBoxSdk.EVENT_AD_LOADED");
                    Log.d("eventName", "sdkInstance.isLoaded() = " + sdkInstance.isLoaded());
                    // Playback starts from this event only once per ad. startedFlag stays true
                    // until the ad ends and stopDigitalBox clears it, so a repeated loaded event
                    // does not call play again.
                    if(sdkInstance.isLoaded()) {
                        if (!sdkInstance.isPlaying()) {
                            if (!startedFlag) {
                                startedFlag = true;
                                Log.d("eventName", "sdkInstance.play();");
                                sdkInstance.play();
                            }
                        }
                    }
                    break;
                // No-fill and load error hand control straight back to the radio. Since
                // playRadioOrAdvertising already set adStarted, stopDigitalBox also clears it so
                // the play button controls the radio again.
                case "ru.telvetro.sdk.event.no.ad.available":
                    stopDigitalBox();
                    log("DigitalBoxSdk.EVENT_NO_AD_AVAILABLE");
                    break;
                case "ru.telvetro.sdk.event.ad.load.error":
                    stopDigitalBox();
                    log("DigitalBoxSdk.EVENT_AD_LOAD_ERROR");
                    break;
                case "ru.telvetro.sdk.event.ad.paused":
                    log("DigitalBoxSdk.EVENT_AD_PAUSED");
                    break;
                // Completion clears startedFlag, which lets the loaded event start playback for
                // the next ad.
                case "ru.telvetro.sdk.event.ad.completed":
                    log("DigitalBoxSdk.EVENT_AD_COMPLETED");
                    startedFlag = false;
                    stopDigitalBox();
                    break;
                case "ru.telvetro.sdk.event.ad.stopped":
                    stopDigitalBox();
                    log("DigitalBoxSdk.EVENT_AD_STOPPED");
                    break;
                // Marks the ad as started and playing. This makes the play button pause and resume
                // the ad instead of the radio, and makes setPlayButtonIcon show the pause icon.
                case "ru.telvetro.sdk.event.ad.started":
                    if (mainActivity.getBinder() != null)
                        if (mainActivity.getBinder().isPlaying()) {
                            mainActivity.getBinder().stop();
                        }
                    adPlayed = true;
                    adPlayStarted = true;
                    adStarted = true;
                    log("DigitalBoxSdk.EVENT_AD_STARTED");
                    break;
                case "ru.telvetro.sdk.event.ad.show.skip":
                    break;
                case "ru.telvetro.sdk.event.ad.show.close":
                    break;
                case "ru.telvetro.sdk.event.ad.tick":
                    break;
                case "ru.telvetro.sdk.event.ad.expired":
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * When true, MyTask initialises the SDK with the fixed test URL instead of the settings VAST
     * URL plus idfa.
     */
    private boolean testAudioAdvert = false;

    private void log(String message) {
        Log.d("LOGDEBUG", message);
    }

    /**
     * Creates the DigitalBoxSdk instance first, because MyTask, started right after, initialises
     * it in the background and onStart registers listeners on it. It then reads the last ad type,
     * inflates the layout, binds the views, wires volume, quality, stations, clicks, the first
     * station load and the control-panel mask, loads the banner and requests region info.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sdkInstance = DigitalBoxSdk.getInstance(AD_APP_CODE);
        sdkInstance.onCreate(context);

        new MyTask().execute();

        // Must run before any play press, since playRadioOrAdvertising picks the ad provider from
        // lastTypeAdvertising.
        readPrefs();

        loadingWheel = LoadingWheel.create(context);
        view = Inflater.inflate(context, R.layout.fragment_radio);
        bgImage = (ImageView) view.findViewById(R.id.bgImage);
        loadingStations = (ProgressWheel) view.findViewById(R.id.loadingStations);
        loadingNews = (ProgressWheel) view.findViewById(R.id.loadingNews);
        stationsView = (CircleGallery) view.findViewById(R.id.stationsView);
        news = view.findViewById(R.id.news);
        newsInsideView = view.findViewById(R.id.newsInsideView);
        bgRadioControl = view.findViewById(R.id.bgRadioControl);
        dividerStations = view.findViewById(R.id.dividerStations);
        downControlsContainer = view.findViewById(R.id.downControlsContainer);
        iconVolume = (ImageView) view.findViewById(R.id.iconVolume);
        bgSwitch = view.findViewById(R.id.bgSwitch);
        newsTitle = (TextView) newsInsideView.findViewById(R.id.newsTitle);
        newsSubTitle = (TextView) newsInsideView.findViewById(R.id.newsSubTitle);
        newsPhoto = (RoundedImageView) newsInsideView.findViewById(R.id.newsPhoto);
        newsArrow = (ImageView) newsInsideView.findViewById(R.id.newsArrow);
        maskedBg = (ImageView) view.findViewById(R.id.maskedBg);
        maskedLayout = (MaskableFrameLayout) view.findViewById(R.id.maskedLayout);
        songName = (TextView) view.findViewById(R.id.songName);
        bandName = (TextView) view.findViewById(R.id.bandName);
        play = (PlayerButton) view.findViewById(R.id.play);
        share = (PlayerButton) view.findViewById(R.id.share);
        timer = (PlayerButton) view.findViewById(R.id.timer);
        ad = view.findViewById(R.id.ad);
        // The ad view starts hidden; its click listener in initClickListeners starts a
        // DigitalBoxSdk ad directly.
        ad.setVisibility(View.GONE);
        quality = (SwitchView) view.findViewById(R.id.quality);
        volume = (SeekView1) view.findViewById(R.id.volume);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Visibility comes from a boolean resource, not from whether news exists; initNews fills
        // the view later.
        if (context.getResources().getBoolean(R.bool.main_news_visible))
            news.setVisibility(View.VISIBLE);
        else
            news.setVisibility(View.GONE);

        // Order matters: initStations creates stationsAdapter, which loadingStations uses in its
        // completion step, and all views are bound above before any of these run.
        initVolume();
        initQualitySwitch();
        initStations();
        initClickListeners();
        loadingStations();
        initBgRadioControl();

        // The banner is requested on every view creation and destroyed in onDestroy.
        mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        // The result returns through the Shout listener set up in onCreate: failures retry every
        // second, and success needs no further action here.
        ApiLoaderService.loadRegionInfo(context);

        return view;
    }

    /**
     * Listeners follow the started state: they are registered here and removed in onStop, so SDK
     * events are not handled while the fragment is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    /**
     * Removes eventListener for each of the eleven names that registerReceiver adds; the two lists
     * have to stay in step.
     */
    private void unregisterReceiver() {
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.loaded", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.no.ad.available", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.load.error", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.started", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.completed", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.stopped", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.paused", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.show.close", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.show.skip", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.tick", eventListener);
        sdkInstance.unregisterListener("ru.telvetro.sdk.event.ad.expired", eventListener);
    }

    /**
     * READY and STARTED mark the ad as playing. SKIPPED, COMPLETED, FAILED and NONE all go to
     * stopUnisound, which releases adman and resumes the radio. PREPARE only logs.
     */
    @Override
    public void onAdmanEvent(AdmanEvent event) {
        switch (event.getType()) {
            case READY:
                log("AdmanEvent.READY");
                adPlayStarted = true;
                adPlayed = true;
                // Dismisses the wheel that playRadioOrAdvertising shows while the Adman request
                // loads.
                if (loadingWheel != null)
                    loadingWheel.dismiss();
                break;
            case STARTED:
                log("AdmanEvent.STARTED");
                adPlayed = true;
                adPlayStarted = true;
                // Keeps the screen awake during the ad; stopUnisound clears the flag again.
                mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case SKIPPED:
                log("AdmanEvent.SKIPPED");
                stopUnisound();

                break;
            case COMPLETED:
                log("AdmanEvent.COMPLETED");
                stopUnisound();
                break;
            case PREPARE:
                log("AdmanEvent.PREPARE");
                break;
            case FAILED:
                log("AdmanEvent.FAILED");
                stopUnisound();
                if (loadingWheel != null)
                    loadingWheel.dismiss();
                break;
            case NONE:
                log("AdmanEvent.NONE");
                stopUnisound();
                if (loadingWheel != null)
                    loadingWheel.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Only logs voice transcripts and responses; playRadioOrAdvertising registers it only when
     * RECORD_AUDIO is granted.
     */
    @Override
    public void onVoiceEvent(VoiceEvent event) {
        switch (event.getType()) {
            case UPDATE:
                log("onVoiceEvent: " + event.getType().name() + " -- " + event.getTranscript());
                break;
            case RESPONSE:
                log("onVoiceEvent: " + event.getType().name() + " -- " + event.getResponse().action);
                break;
            default:
                log("onVoiceEvent: " + event.getType().name());
                break;
        }
    }

    /**
     * Opens this fragment under TAG through the inherited two-argument show.
     */
    public static void show(Context context) {
        show(context, TAG);
    }

    /**
     * Runs before onCreate and onCreateView, which depend on the context, activity, database and
     * settings captured here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        this.mainActivity = MainActivity.get(context);
        this.db = DatabaseHelper.get(context);
        this.settings = Settings.create(context);
    }

    /**
     * Schedules one region info reload after 1000 ms. Any earlier pending reload is stopped first,
     * so repeated failures keep at most one waiting.
     */
    private void repeatLoadRegionsInfoAfterDelay() {
        if (repeatLoadRegionInfoTask != null) {
            repeatLoadRegionInfoTask.stop();
        }

        repeatLoadRegionInfoTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                ApiLoaderService.loadRegionInfo(context);
            }
        }, 1000);
    }

    /**
     * Same single-pending-retry rule as the region reload, applied to stations.
     */
    private void repeatLoadStationsAfterDelay() {
        if (repeatLoadStationsTask != null) {
            repeatLoadStationsTask.stop();
        }

        repeatLoadStationsTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                ApiLoaderService.loadStations(context);
            }
        }, 1000);
    }

    /**
     * Same single-pending-retry rule, applied to news.
     */
    private void repeatLoadNewsAfterDelay() {
        if (repeatLoadNewsTask != null) {
            repeatLoadNewsTask.stop();
        }

        repeatLoadNewsTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                ApiLoaderService.loadNews(context, 1);
            }
        }, 1000);
    }

    /**
     * Runs when the radio page becomes visible. It sets up the action bar and replaces the fixed
     * title with the station name when one is known. It then reloads the news teaser, recentres
     * the gallery on the saved station, and re-applies theme, titles, quality and volume so they
     * reflect current settings and audio state.
     */
    @Override
    public void onFragmentShow() {

        setHasOptionsMenu(true);

        mainActivity = MainActivity.get(context)
                .setMenuItemSelected(POSITION)
                .setActionBarTitle("Радио Dacha")
                .setActionBarTitleTextViewColor(R.color.white)
                .setMenuEnabled(true)
                .setHomeButtonImageResource(R.drawable.ic_drawer)
                .showActionBar();

        if (stationModel != null)
            mainActivity.setActionBarTitle(stationModel.name);

        initNews();

        // Recentres on the saved index, which selectorRunnable updates after each settled scroll.
        stationsAdapter.setCenterSelection(settings.getSelectedStation());

        ThemesHelper.fillViesContentLinks();
        fillViewsByTheme();
        setupTitle();
        initQualitySwitch();
        onVolumeKey();
    }

    /**
     * Updates lastTypeAdvertising and persists it. Without an application context neither happens,
     * so the field and the stored value both stay as they were.
     */
    private void savePrefs(int _lastTypeAdvertising) {
        if (MyApplication.getAppContext() != null) {
            lastTypeAdvertising = _lastTypeAdvertising;
            PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext())
                    .edit()
                    .putInt(KEY_TYPE, lastTypeAdvertising)
                    .apply();
        }
    }

    /**
     * Loads the provider of the last ad; the default 0 is returned when nothing has been saved
     * yet.
     */
    private void readPrefs() {
        if (MyApplication.getAppContext() != null) {
            lastTypeAdvertising = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getInt(KEY_TYPE, 0);
        }
    }

    /**
     * Shows the current song and band only while the binder reports playing, and clears them
     * otherwise. It then syncs the button icons, the action bar title and the gallery centre.
     */
    public void setupTitle() {
        if (mainActivity.getBinder() != null && mainActivity.getBinder().isPlaying()) {
            setTitle(mainActivity.getBinder().getSongName(), mainActivity.getBinder().getBandName());
        } else {
            setTitleClear();
        }
        setPlayButtonIcon();
        setTitleBySation();
        stationsAdapter.setCenterSelection(settings.getSelectedStation());
    }

    /**
     * Repeats the theme, title and volume sync of onFragmentShow without touching the action bar,
     * the news or the quality switch.
     */
    @Override
    public void onFragmentResume() {
        fillViewsByTheme();
        setupTitle();
        onVolumeKey();

    }

    /**
     * Applies stationModel: the title, analytics and the service's current station when a binder
     * exists, then the background images.
     */
    public void setStation() {
        setTitleBySation();
        if (stationModel != null) {
            Analytics.logSelectedStation(stationModel.name);
            if (mainActivity.getBinder() != null)
                mainActivity.getBinder().setStationModel(stationModel);
        }
        initBg();
    }

    /**
     * Reads the first stored news item in the background and binds it on completion. When there is
     * none, it schedules a server load, whose COMPLETE result calls initNews again through the
     * Shout listener.
     */
    private void initNews() {
        Task.async(new AsyncInterface() {
            @Override
            public void asyncWork() {
                newsModel = db.getFirstNews();
            }

            @Override
            public void afterAsync() {
                if (newsModel != null) {

                    newsInsideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewActivity.start(context, ViewActivity.ViewType.NEWS, newsModel.newsId);
                        }
                    });

                    newsTitle.setText(newsModel.header);
                    newsSubTitle.setText(newsModel.announce);

                    // A null or empty photo falls back to a bundled drawable; otherwise the remote
                    // photo fades in and is cached in memory and on disk.
                    if (newsModel.photo == null || newsModel.photo.equals(""))
                        UilHelper.displayImage("drawable://" + R.drawable.splash1, newsPhoto);
                    else
                        ImageLoader.getInstance().displayImage(
                                newsModel.photo,
                                newsPhoto,
                                UilHelper.getOptions()
                                        .displayer(new FadeInBitmapDisplayer(getResources().getInteger(R.integer.contacts_map_animation_time)))
                                        .cacheOnDisk(true)
                                        .cacheInMemory(true)
                                        .resetViewBeforeLoading(true)
                                        .build()
                        );

                    loadingNewsVisible(false);
                } else {
                    // No news yet: one second later ApiLoaderService.loadNews runs, and its
                    // COMPLETE result comes back here through initNews.
                    repeatLoadNewsAfterDelay();
                }
            }
        });
    }

    /**
     * Only logs; an ad is not paused along with the fragment.
     */
    @Override
    public void onPause() {
        if (adman != null) {
            log("fragment and adman onPause");
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts the radio service and subscribes through Shout to results posted under the API_LOADER
     * name. Any older subscription is stopped first so only one listener is active.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RadioService.start(context);

        if (shout != null)
            shout.stop();

        // Each result is routed by id. COMPLETE refreshes the matching view, and FAIL and
        // INTERNET_FAIL both schedule a retry one second later. COMPLETE for region info needs no
        // action.
        shout = Shout.create(context, "API_LOADER").setListener(new IntegerListener() {
            @Override
            public void onReceiveInteger(int value, int id) {
                // id: 13 - region info, 5 - stations, 0 - news; value: 0 - success, 1 and 2 - retry
                if (id == ApiLoaderService.REGION_INFO) {
                    switch (value) {
                        case ApiLoaderService.COMPLETE:
                            break;
                        case ApiLoaderService.FAIL:
                            //Error, повторить запрос через секунду
                            repeatLoadRegionsInfoAfterDelay();
                            break;
                        case ApiLoaderService.INTERNET_FAIL:
                            repeatLoadRegionsInfoAfterDelay();
                            break;
                    }
                } else if (id == ApiLoaderService.STATIONS) {
                    switch (value) {
                        case ApiLoaderService.COMPLETE:
                            fillStationsViews();
                            loadingStationsVisible(false);
                            break;
                        case ApiLoaderService.FAIL:
                            //Error, повторить запрос через секунду
                            repeatLoadStationsAfterDelay();
                            break;
                        case ApiLoaderService.INTERNET_FAIL:
                            repeatLoadStationsAfterDelay();
                            break;
                    }
                } else if (id == ApiLoaderService.NEWS) {
                    switch (value) {
                        case ApiLoaderService.COMPLETE:
                            initNews();
                            break;
                        case ApiLoaderService.FAIL:
                            //Error, повторить запрос через секунду
                            repeatLoadNewsAfterDelay();
                            break;
                        case ApiLoaderService.INTERNET_FAIL:
                            repeatLoadNewsAfterDelay();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Reloads stations from the database after a server load, resets the saved index when it is
     * past the end, applies the station and recentres the gallery. An empty list schedules another
     * server load, so this repeats every second until stations arrive.
     */
    private void fillStationsViews() {
        Task.async(new AsyncInterface() {
            @Override
            public void asyncWork() {
                stationModels = db.getStations();
            }

            @Override
            public void afterAsync() {
                if (stationModels != null && stationModels.size() > 0) {

                    // Example: a saved index of 7 with 5 stations resets both the setting and
                    // selectedPosition to 0.
                    if (settings.getSelectedStation() >= stationModels.size()) {
                        settings.setSelectedStation(0);
                        selectedPosition = 0;
                    }
                    selectedPosition = settings.getSelectedStation();

                    // Unlike loadingStations, the models are set with 0 here, and the saved index
                    // is applied afterwards through setCenterSelection.
                    stationsAdapter.setModels(stationModels, 0);
                    stationModel = stationsAdapter.getItem(stationsAdapter.checkPosition(selectedPosition));
                    setStation();

                    stationsAdapter.setCenterSelection(settings.getSelectedStation());
                } else {
                    repeatLoadStationsAfterDelay();
                }
            }
        });
    }

    /**
     * Swaps the gallery and its spinner so exactly one of them is visible; loadingNewsVisible does
     * the same for the news teaser.
     */
    private void loadingStationsVisible(boolean visibleLoading) {
        if (visibleLoading) {
            stationsView.setVisibility(View.GONE);
            loadingStations.setVisibility(View.VISIBLE);
        } else {
            loadingStations.setVisibility(View.GONE);
            stationsView.setVisibility(View.VISIBLE);
        }
    }

    private void loadingNewsVisible(boolean visibleLoading) {
        if (visibleLoading) {
            newsInsideView.setVisibility(View.GONE);
            loadingNews.setVisibility(View.VISIBLE);
        } else {
            loadingNews.setVisibility(View.GONE);
            newsInsideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Syncs the bar with the stream, remembers the current level for unmuting, and wires the mute
     * icon and the bar to STREAM_MUSIC.
     */
    private void initVolume() {
        onVolumeKey();

        lastUsedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        iconVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles mute. At 0 the saved level is restored; otherwise the level is
                // saved and the stream is set to 0. Example: at level 9, a tap stores 9 and mutes,
                // and a second tap restores 9.
                if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                    //включаем
                    iconVolume.setImageResource(R.drawable.ic_volume_off);
                    volume.setProgress(lastUsedVolume);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastUsedVolume, 0);
                } else {
                    //выключаем
                    lastUsedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    iconVolume.setImageResource(R.drawable.ic_volume);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volume.setProgress(0);
                }

                // Re-reads the real stream volume afterwards so the bar matches what AudioManager
                // applied.
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                volume.setMax(maxVolume);
                volume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        });

        // Progress maps one-to-one to stream volume steps, because the bar's maximum comes from
        // getStreamMaxVolume. Flag 0 changes the level without showing the system volume panel.
        volume.setListener(new SeekView1.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (progress == 0)
                    iconVolume.setImageResource(R.drawable.ic_volume);
                else
                    iconVolume.setImageResource(R.drawable.ic_volume_off);

                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
    }

    /**
     * Shows the saved quality and writes user changes back to settings.
     */
    private void initQualitySwitch() {
        // The listener is removed before setState so that restoring the saved state cannot reach
        // the old listener, which would write the setting and call qualityChange.
        quality.setStateListener(null);
        quality.setState(settings.getQuality() == RadioService.QUALITY_HIGH ? true : false);

        quality.setStateListener(new SwitchView.StateListener() {
            @Override
            public void state(boolean isHigh) {
                // Quality is stored as QUALITY_HIGH or QUALITY_LOW. A change reaches the stream
                // only while it is playing.
                if (isHigh)
                    settings.setQuality(RadioService.QUALITY_HIGH);
                else
                    settings.setQuality(RadioService.QUALITY_LOW);

                if (mainActivity.getBinder() != null && mainActivity.getBinder().isPlaying())
                    mainActivity.getBinder().qualityChange();
            }
        });
    }

    /**
     * Waits for bgImage to be measured, then styles the three buttons and builds a mask bitmap of
     * the same width and height for maskedLayout. The buttons become visible only after their
     * icons, sizes and offsets are set.
     */
    private void initBgRadioControl() {

        ViewMeter.measure(bgImage, new ViewMeter.ViewMeterListener() {
            @TargetApi(16)
            @Override
            public void result(final int w, final int h) {
                share.setBackgroundResource(R.drawable.btn_share);
                play.setBackgroundResource(R.drawable.btn_play);
                timer.setBackgroundResource(R.drawable.btn_timer);
                share.setIconResId(ThemesHelper.shareResId);
                if (settings.getAutoStop() == 0) {
                    timer.setIconResId(ThemesHelper.timerResId);
                } else {
                    timer.setIconResId(R.drawable.ic_timer_active);
                }

                Paint paint = new Paint();
                paint.setColor(getResources().getColor(android.R.color.black));
                // A new ARGB_8888 bitmap starts fully transparent, so only the black rounded
                // rectangle drawn below is opaque in the mask.
                Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mask);

                View controlFrame = view.findViewById(R.id.ddddd);

                // The rectangle is the padded bounds of the control frame, moved down by ab_tab_size
                // on both top and bottom.
                RectF rect = new RectF(
                        controlFrame.getLeft() + controlFrame.getPaddingLeft(),
                        controlFrame.getTop() + controlFrame.getPaddingTop() + getResources().getDimension(R.dimen.ab_tab_size),
                        controlFrame.getRight() - controlFrame.getPaddingRight(),
                        controlFrame.getBottom() - controlFrame.getPaddingBottom() + getResources().getDimension(R.dimen.ab_tab_size));
                canvas.drawRoundRect(
                        rect,
                        getResources().getDimension(R.dimen.round_constant),
                        getResources().getDimension(R.dimen.round_constant),
                        paint);
                maskedLayout.swapBitmapMask(mask);

                play.setIconSize(getResources().getDimension(R.dimen.radio_play_size), .9f);
                timer.setIconSize(getResources().getDimension(R.dimen.radio_side_controls_size));
                share.setIconSize(getResources().getDimension(R.dimen.radio_side_controls_size));

                // Fixed dp nudges align the icons; setPlayButtonIcon later moves play to 1 dp for
                // the pause icon or back to 5 dp for the play icon.
                play.setTranslationY(-DP.get(context, 2f));
                timer.setTranslationY(-DP.get(context, 2f));
                share.setTranslationY(-DP.get(context, 2f));

                play.setTranslationX(DP.get(context, 5f));
                timer.setTranslationX(-DP.get(context, 1f));
                share.setTranslationX(-DP.get(context, 2f));

                setPlayButtonIcon();

                play.setVisibility(View.VISIBLE);
                share.setVisibility(View.VISIBLE);
                timer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the station's background into bgImage and its blurred version into maskedBg, with
     * links built from ThemesHelper.bgFolder. A failure of either load, or a missing station,
     * reruns the whole method a second later.
     */
    private void initBg() {
        if (stationModel != null) {
            ImageLoader.getInstance().loadImage(
                    stationModel.getBgLink(context, ThemesHelper.bgFolder),
                    UilHelper.getOptions()
                            .resetViewBeforeLoading(false)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            repeatLoadBg();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            bgImage.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

            ImageLoader.getInstance().loadImage(
                    stationModel.getBlurLink(context, ThemesHelper.bgFolder),
                    UilHelper.getOptions()
                            .resetViewBeforeLoading(false)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            repeatLoadBg();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            maskedBg.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        } else {
            // Before stations are loaded stationModel is null, so this polls once a second until a
            // station is set.
            repeatLoadBg();
        }
    }

    /**
     * Stops any pending retry before scheduling a new one, so when both images fail in one pass
     * only a single retry remains.
     */
    private void repeatLoadBg() {
        if (repeatLoadBgTask != null)
            repeatLoadBgTask.stop();

        repeatLoadBgTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                initBg();
            }
        }, 1000);
    }

    /**
     * First station load at view creation: it shows the spinner, reads stations from the database
     * and applies the saved one. A null list, an adapter with no real items, or no model at the
     * saved position triggers a server load instead, leaving the spinner up until
     * fillStationsViews handles the COMPLETE result.
     */
    private void loadingStations() {
        loadingStationsVisible(true);

        Task.async(new AsyncInterface() {
            @Override
            public void asyncWork() {
                stationModels = db.getStations();
            }

            @Override
            public void afterAsync() {
                if (stationModels != null) {
                    // A saved index past the end of the list is reset to 0 before it is used.
                    if (settings.getSelectedStation() >= stationModels.size())
                        settings.setSelectedStation(0);

                    stationsAdapter.setModels(stationModels, settings.getSelectedStation());
                    stationsAdapter.setCenterSelection(settings.getSelectedStation());

                    if (stationsAdapter.getRealCount() <= 0) {
                        ApiLoaderService.loadStations(context);
                        return;
                    }

                    stationModel = stationsAdapter.getItem(stationsAdapter.checkPosition(settings.getSelectedStation()));

                    if (stationModel != null) {
                        setStation();
                        loadingStationsVisible(false);
                    } else {
                        ApiLoaderService.loadStations(context);
                    }
                } else {
                    loadingStationsVisible(true);
                    ApiLoaderService.loadStations(context);
                }
            }
        });
    }

    private void initClickListeners() {

        // Direct DigitalBoxSdk start: records the load time, loads or plays the ad, and stores
        // DIGITALBOX as the last type, so the next ad through playRadioOrAdvertising comes from
        // Adman.
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log("DigitalBoxSdk Prepare");
                lastStartLoadingAd = System.currentTimeMillis();
                AdloadAndPlay();
                savePrefs(DIGITALBOX);
            }
        });

        // While an ad is started, the button pauses or resumes that ad, and adPlayed tracks which
        // of the two states it is in. Otherwise it starts or stops the radio.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("click");
                if (adStarted) {
                    log("click AdStarted");
                    if (adPlayed) {
                        log("click AdPlayed");
                        // The type saved by savePrefs when the ad began tells which provider to
                        // pause or resume.
                        if (lastTypeAdvertising == UNISOUND) {
                            //Ставим на паузу unisound
                            if (adman != null) {
                                log("adman.pause");
                                if (adman != null)
                                    adman.pause();
                                play.setIconResId(ThemesHelper.playResId);
                                adPlayed = false;
                            }
                        } else if (lastTypeAdvertising == DIGITALBOX) {
                            //Ставим на паузу цыфробокс
                            if (sdkInstance != null) {
                                log("sdkInstance.pause");
                                Log.d("eventName", "sdkInstance.pause();");
                                sdkInstance.pause();
                                play.setIconResId(ThemesHelper.playResId);
                                adPlayed = false;
                            }
                        }
                    } else {
                        if (lastTypeAdvertising == UNISOUND) {
                            //Запускаем unisound
                            if (adman != null) {
                                log("adman.resume");
                                if (adman != null)
                                    adman.play();
                                play.setIconResId(ThemesHelper.pauseResId);
                                adPlayed = true;
                            }
                        } else if (lastTypeAdvertising == DIGITALBOX) {
                            //Запускаем цыфробокс
                            if (sdkInstance != null) {
                                log("sdkInstance.resume");
                                Log.d("eventName", "sdkInstance.resume();");
                                sdkInstance.resume();
                                play.setIconResId(ThemesHelper.pauseResId);
                                adPlayed = true;
                            }
                        }
                    }
                } else {
                    // When the Wi-Fi-only setting is on, playback needs a Wi-Fi connection;
                    // without one the system Wi-Fi settings screen opens and nothing plays.
                    if (!mainActivity.getBinder().isPlaying()) {
                        if (settings.getWiFiOnly()) {
                            if (ConnectionHelper.isWiFiConnected(context)) {
                                playRadioOrAdvertising();
                            } else {
                                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                            }
                        } else {
                            playRadioOrAdvertising();
                        }
                    } else {
                        //стоп
                        mainActivity.getBinder().stop();
                        setTitleClear();
                    }
                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is offered only while the stream plays, since the post text is built
                // from the current song.
                if (mainActivity.getBinder() != null && mainActivity.getBinder().isPlaying()) {
                    DialogSocial.show(getFragmentManager()).setListener(new DialogSocial.Listener() {
                        @Override
                        public void selected(int actionId) {
                            // Dialog action 0 maps to network type 1, action 1 to type 3, and
                            // action 2 opens the web share link; any other id keeps type 0.
                            int networkType = 0;
                            switch (actionId) {
                                case 0:
                                    networkType = 1;
                                    break;
                                case 1:
                                    networkType = 3;
                                    break;
                                case 2:
                                    postViaLink();
                                    return;
                            }

                            // The user object is stored on the activity, so tryPost, postInfo and
                            // the wall-post listener all work on the same one.
                            mainActivity.user = SocialNetwork.getUser(getActivity(), networkType, 1);
                            tryPost();
                        }
                    });
                }
            }
        });

        // After the sleep dialog reports a choice, the timer icon shows as active whenever
        // auto-stop is not 0.
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSleep.show(getFragmentManager()).setListener(new DialogSleep.Listener() {
                    @Override
                    public void selected() {
                        if (settings.getAutoStop() == 0) {
                            timer.setIconResId(ThemesHelper.timerResId);
                        } else {
                            timer.setIconResId(R.drawable.ic_timer_active);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts at once when already logged in. Otherwise it logs in first and posts only if login
     * succeeds; a failed login does nothing.
     */
    protected void tryPost() {
        if (mainActivity.user.isLoggedIn()) {
            postInfo();
        } else {
            mainActivity.user.login(new OnUserLoggedInListener() {
                @Override
                public void onLoggedIn(boolean failed, Throwable throwable) {
                    // The library's flag is `failed`: false when the user is logged in.
                    if (!failed)
                        postInfo();
                }
            });
        }
    }

    /**
     * Fills the message placeholder of a share URL template with a fixed address and opens it with
     * ACTION_VIEW. Any exception, such as no app being able to handle the intent, is printed and
     * dropped.
     */
    private void postViaLink() {
        try {
            String data = Strings.create("http://www.facebook.com/sharer/sharer.php?u={message}")
                    .setParam("message", "http://radio-station.example")
                    .make();

            Uri webpage = Uri.parse(data);

            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both strings are parsed as HTML, so markup and entities render instead of showing literally.
     * setSelected(true) is what starts a marquee ellipsize scrolling on a TextView.
     */
    public void setTitle(String song, String band) {
        songName.setText(Html.fromHtml(song));
        bandName.setText(Html.fromHtml(band));
        bandName.setSelected(true);
        songName.setSelected(true);
    }

    /**
     * The null check lets this run before onCreateView has bound the views.
     */
    public void setTitleClear() {
        if (songName != null) {
            songName.setText("");
            bandName.setText("");
        }
    }

    /**
     * Changes the action bar only when this fragment is the one on screen, so a station change
     * does not overwrite another page's title.
     */
    public void setTitleBySation() {
        if (stationModel != null && mainActivity.getNavigationProcessor().currentFragmnetIs(FragmentRadio.TAG))
            mainActivity.setActionBarTitle(stationModel.name);
    }

    /**
     * Sets the timer, play and share icons from the current state. Pause and an active share icon
     * show while the binder plays or adPlayed is true; otherwise play and an inactive share icon
     * show. Without a binder the idle set is always shown.
     */
    public void setPlayButtonIcon() {
        if (settings.getAutoStop() == 0) {
            timer.setIconResId(ThemesHelper.timerResId);
        } else {
            timer.setIconResId(R.drawable.ic_timer_active);
        }
        if (mainActivity.getBinder() != null) {
            if (mainActivity.getBinder().isPlaying() || adPlayed) {
                share.setIconResId(ThemesHelper.shareResId);
                play.setIconResId(ThemesHelper.pauseResId);
                play.setTranslationX(DP.get(context, 1f));
            } else {
                play.setIconResId(ThemesHelper.playResId);
                play.setTranslationX(DP.get(context, 5f));
                share.setIconResId(R.drawable.ic_share_inactive);
            }
        } else {
            share.setIconResId(R.drawable.ic_share_inactive);
            play.setIconResId(ThemesHelper.playResId);
            play.setTranslationX(DP.get(context, 5f));
        }
    }

    /**
     * Posts only while a station is set on the activity and the stream is playing; the text is
     * built from the current band and song.
     */
    protected void postInfo() {
        if (mainActivity.stationModel != null && mainActivity.getBinder() != null && mainActivity.getBinder().isPlaying()) {
            String message = mainActivity.stationModel.getShareSongMsg(mainActivity.getBinder().getBandName(), mainActivity.getBinder().getSongName());
            mainActivity.user.wallPost(message, mDefaultListener);
        }
    }

    /**
     * An error message containing token or due to update logs the user out and calls tryPost,
     * which then starts a fresh login before posting again. A successful post shows a toast, and
     * other failures are ignored.
     */
    protected OnWallPostedListener mDefaultListener = new OnWallPostedListener() {
        @Override
        public void onWallPosted(boolean failed, Throwable error) {
            // As in tryPost, the flag is `failed`: false when the text was posted.
            if (error != null && failed && error.getMessage() != null
                    && (error.getMessage().contains("token") || error.getMessage().contains("due to update"))) {
                mainActivity.user.logout(new OnUserLoggedOutListener() {
                    @Override
                    public void onLoggedIn(boolean failed, Throwable throwable) {
                        tryPost();
                    }
                });
            } else if (!failed) {
                try {
                    Callback.toast(getActivity(), "Опубликовано");
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Builds the adapter over the gallery and debounces selection changes; item clicks have no
     * effect.
     */
    private void initStations() {
        stationsAdapter = new StationsAdapter(stationsView);
        stationsView.setAdapter(stationsAdapter);
        stationsView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Repeated reports for the same position are ignored. A new position cancels the
                // pending runnable and reposts it 500 ms later. For example, scrolling through
                // positions 3, 4 and 5 within 500 ms applies only 5.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    selectorHandler.removeCallbacks(selectorRunnable);
                    selectorHandler.postDelayed(selectorRunnable, 500);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        stationsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Clears the menu before inflating so its items are not duplicated when the menu is rebuilt.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * Send-message requires login: a logged-out user sees the auth dialog first, and the message
     * dialog opens on its complete callback. The home item opens the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_send_message) {
            if (!UserInfo.create(context).getLoggedIn()) {
                DialogAuth.show(getChildFragmentManager()).setListener(new DialogAuth.AuthListener() {
                    @Override
                    public void complete() {
                        DialogMsg.show(getChildFragmentManager());
                    }
                });
            } else
                DialogMsg.show(getChildFragmentManager());

            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            mainActivity.openDrawer();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-applies ThemesHelper resources to the icons, action bar, divider, volume bar and switch.
     * initBg runs again because the background links depend on ThemesHelper.bgFolder.
     */
    public void fillViewsByTheme() {
        newsArrow.setImageResource(ThemesHelper.mainNewsArrowResId);

        share.setIconResId(ThemesHelper.shareResId);
        if (settings.getAutoStop() == 0) {
            timer.setIconResId(ThemesHelper.timerResId);
        } else {
            timer.setIconResId(R.drawable.ic_timer_active);
        }

        mainActivity.setAbBgRes(ThemesHelper.headerResId);
        dividerStations.setBackgroundResource(ThemesHelper.dividerHeaderResId);

        volume.setProgressBottomColor(context.getResources().getColor(ThemesHelper.seekProgressBottomColorResId));
        volume.setBgResId(ThemesHelper.seekBgResId);

        bgSwitch.setBackgroundResource(ThemesHelper.bgSwitchResId);

        initBg();
        setPlayButtonIcon();
    }

    /**
     * Background work started from onCreateView: it resolves the advertising id, then initialises
     * the SDK with a URL built from it.
     */
    private class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // getAdvertisingIdInfo must not be called on the main thread, which is why this
                // runs in doInBackground. Any failure leaves idfa unchanged.
                idfa = AdvertisingIdClient.getAdvertisingIdInfo(getActivity()).getId();
            } catch (Exception ignored) {
            }

            try {
                // idfa is appended directly to the stored VAST URL, so with an empty idfa the URL
                // is used exactly as stored.
                sdkInstance.initWithURL(testAudioAdvert ? TEST_DIGITALBOX_AD_INIT_URL : settings.getVastUrl() + idfa);
                log("sdkInstance initialised");
            } catch (IllegalArgumentException | NoSuchMethodException ignored) {
            }

            return null;
        }


    }

    /**
     * Pulls the current STREAM_MUSIC level and maximum into the bar and picks the matching icon.
     */
    public void onVolumeKey() {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume.setMax(maxVolume);
        volume.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));


        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
            iconVolume.setImageResource(R.drawable.ic_volume);
        else
            iconVolume.setImageResource(R.drawable.ic_volume_off);
    }

    /**
     * Ends a DigitalBoxSdk ad for any reason. It clears all ad flags so the play button controls
     * the radio again, stamps the end time, records DIGITALBOX so the next ad comes from Adman,
     * and starts the stream through the binder.
     */
    private void stopDigitalBox() {
        log("stopDigitalBox");
        startedFlag = false;
        adStarted = false;
        adPlayed = false;
        adPlayStarted = false;
        lastTimeAdvertising = new Date().getTime();
        savePrefs(DIGITALBOX);
        mainActivity.getBinder().play(true);
    }

    /**
     * Adman counterpart of stopDigitalBox. It also releases adman, which is recreated for each ad,
     * and records UNISOUND so the next ad comes from DigitalBoxSdk.
     */
    private void stopUnisound() {

        // Posted with runOnUiThread so the window flag is changed on the UI thread, whatever
        // thread delivered the event.
        mainActivity.runOnUiThread(() -> mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        log("stopUnisound");
        adPlayed = false;
        adStarted = false;
        adPlayStarted = false;
        lastTimeAdvertising = new Date().getTime();
        if (adman != null) {
            adman.pause();
            adman.reset();
            adman = null;
        }
        savePrefs(UNISOUND);
        mainActivity.getBinder().play(true);
    }

    /**
     * Entry point for a play press while no ad is running. Outside the two-hour window it starts
     * an ad instead of the stream, and the stream begins when that ad ends; inside the window the
     * stream starts at once.
     */
    public void playRadioOrAdvertising() {

        // Example: lastStartLoadingAd starts at 0, so the first press always tries an ad. If an ad
        // load began at time t, a press at t + 3,600,000 ms plays the radio, and a press at t +
        // 7,200,000 ms tries an ad again.
        long cTime = new Date().getTime();
        // an advertisement is tried at most once every two hours
        if ((lastStartLoadingAd + 7200000) <= (new Date()).getTime()) {
            // A press within 3500 ms of the previous one starts nothing. lastTimeClick is still
            // updated below, so a run of fast presses keeps being ignored.
            if (cTime - lastTimeClick > 3500) {
                // Alternates providers: after an Adman (UNISOUND) ad a DigitalBoxSdk ad is loaded;
                // after a DigitalBoxSdk ad, or with no saved type, an Adman ad is used.
                if (lastTypeAdvertising == UNISOUND) {
                    log("DigitalBoxSdk Prepare");
                    lastStartLoadingAd = System.currentTimeMillis();
                    AdloadAndPlay();
                    savePrefs(DIGITALBOX);
                } else {
                    // The wheel stays up until READY, FAILED or NONE dismisses it.
                    if (loadingWheel != null)
                        loadingWheel.show();

                    log("Adman Prepare");
                    lastStartLoadingAd = System.currentTimeMillis();

                    AdmanRequest request = new AdmanRequest.Builder()
                            .setSiteId(admanSiteId)
                            .setRegion(Region.EUROPE)
                            .setType(Type.ANY)
                            .build();

                    adman = new Adman(mainActivity, request);
                    adman.bindModule(new DefaultAdmanView(mainActivity));

                    // Registers this fragment for Adman events; onDestroy removes the registration
                    // if adman still exists.
                    adman.getDispatcher().addListener(AdmanEvent.TYPE, this);

                    // Voice interaction is added only when RECORD_AUDIO is already granted; no
                    // permission request is made here.
                    if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        adman.bindModule(new AdmanVoice(mainActivity));
                        adman.getDispatcher().addListener(VoiceEvent.TYPE, this);
                    }

                    adman.sendCanShow();
                    adman.start();

                    mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    savePrefs(UNISOUND);
                }
                // Marks the ad as started before any provider event arrives, so the next press
                // pauses or resumes the ad instead of reaching this method again.
                adStarted = true;
                play.setIconResId(ThemesHelper.pauseResId);
                setPlayButtonIcon();
            }
            lastTimeClick = (new Date()).getTime();
        } else {
            // Within the window the stream starts directly, and lastTimeClick is not updated on
            // this path.
            mainActivity.getBinder().play(true);
        }
    }

    private void registerReceiver() {
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.loaded", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.no.ad.available", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.load.error", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.started", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.completed", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.stopped", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.paused", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.show.close", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.show.skip", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.tick", eventListener);
        sdkInstance.registerListener("ru.telvetro.sdk.event.ad.expired", eventListener);
    }

    /**
     * Plays an already loaded ad that is not playing; otherwise it requests a new ad, which the
     * loaded event handler then starts. An IllegalArgumentException from the SDK is swallowed, and
     * the ad flags stay as they were set.
     */
    private void AdloadAndPlay() {
        try {

            if (sdkInstance.isLoaded()) {
                if (!sdkInstance.isPlaying()) {
                    Log.d("eventName", "sdkInstance.play();");
                    sdkInstance.play();
                }
            } else {

                final ru.telvetro.sdk.request.AdRequest adRequest = sdkInstance
                        .createAdBuilder(AD_APP_CODE)
                        .build();

                Log.d("eventName", "sdkInstance.load(adRequest)");
                sdkInstance.load(adRequest);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Tears down what onCreate and onCreateView created. The adman listeners are removed before
     * adman is paused, reset and cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adman != null) {
            adman.getDispatcher().removeListener(AdmanEvent.TYPE, this);
            adman.getDispatcher().removeListener(VoiceEvent.TYPE, this);

        }
        if (sdkInstance != null) {
            // Uses the single-argument unregister here, while onStop removes each event name
            // separately.
            sdkInstance.unregisterListener(eventListener);
            sdkInstance.destroy();
            sdkInstance = null;
        }

        selectorHandler.removeCallbacks(selectorRunnable);

        if (shout != null)
            shout.stop();

        if (repeatLoadStationsTask != null)
            repeatLoadStationsTask.stop();

        if (repeatLoadNewsTask != null)
            repeatLoadNewsTask.stop();

        if (tracker != null)
            tracker.stopListening();

        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }

        if (adman != null) {
            adman.pause();
            adman.reset();
            adman = null;
        }

        if (loadingWheel != null) {
            loadingWheel.dismiss();
            loadingWheel = null;
        }
    }
}
