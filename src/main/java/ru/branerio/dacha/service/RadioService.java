/*
 * Plays an internet radio stream as a started and bound Android service, and keeps a foreground
 * notification with play/pause and close buttons. Clients drive it through MyBinder or through
 * intents carrying ALARM, REMIND, KILL, STOP or PLAY extras, and it reports back by sending
 * TRACK_CHANGED and STATUS_CHANGED shouts. Playback needs a cached StationInfoModel: when none is
 * cached, play() asks ApiLoaderService to load it, and the API_LOADER listener re-reads the cache
 * on COMPLETE, which restarts the player if a play is pending. A 7-second runnable polls station
 * info while playing, a 60-second runnable counts down the auto-stop setting, and a phone listener
 * pauses playback for calls and resumes it afterwards. All of these paths read and write the same
 * flags: isPlaying, isStoped, playAfterLoad, playAfterCall and isJustUpdate.
 */
package ru.branerio.dacha.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.IntegerListener;
import by.soldeto.lib.shout.listeners.ShoutListener;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import java.util.List;

import ru.branerio.dacha.DistanceCalculator;
import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.alarm.Alarm;
import ru.branerio.dacha.data.LocationData;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.db.entity.RegionInfoModel;
import ru.branerio.dacha.db.entity.StationInfoModel;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.hybridmediaplayer.AudioPlayerController;
import ru.branerio.dacha.hybridmediaplayer.HybridMediaPlayer;

public class RadioService extends Service {

    /**
     * Intent extra keys. ALARM carries a Serializable Alarm, and REMIND carries an Alarm whose
     * tone path holds a program id. For KILL, STOP and PLAY only the presence of the extra
     * matters.
     */
    public static final String ALARM = "ALARM";
    public static final String REMIND = "REMIND";
    public static final String KILL = "KILL";
    public static final String TAG = "RadioService";
    /**
     * Shout names sent to other components. TRACK_CHANGED goes out when the shown track changes or
     * is cleared; STATUS_CHANGED carries the current isPlaying value.
     */
    public static final String TRACK_CHANGED = "TRACK_CHANGED";
    public static final String STATUS_CHANGED = "STATUS_CHANGED";
    /**
     * Compared with settings.getQuality(); only QUALITY_LOW makes getStreamUrl ask for the
     * low-quality stream.
     */
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_HIGH = 1;
    public static final String PLAY = "PLAY";
    public static final String STOP = "STOP";
    /**
     * Separate ids keep the alarm and program notifications from replacing the ongoing player
     * notification.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int ALARM_NOTIFICATION_ID = 5445;
    private static final int PROGRAM_NOTIFICATION_ID = 5745;
    /**
     * The same binder instance is handed to every client in onBind.
     */
    public MyBinder myBinder = new MyBinder();
    private Context context;
    private DatabaseHelper db;
    /**
     * True while playback is wanted. It also picks the pause or play icon in the notification and
     * gates the 7-second info polling.
     */
    private boolean isPlaying;
    /**
     * Set when playback is halted by stop, a call or auto-stop. The async play work checks it
     * again before starting the stream.
     */
    private boolean isStoped;
    /**
     * Set when a ring or an answered call paused playback, so that the idle call state resumes it.
     */
    private boolean playAfterCall;
    /**
     * Becomes true after the first player.play call; the phone listener refreshes the notification
     * only after that.
     */
    private boolean firstPlayComplete;
    /**
     * A play is waiting for station info to arrive; updateStationInfoModel consumes it once the
     * info is cached.
     */
    private boolean playAfterLoad;
    private Handler timerHandler = new Handler();
    private Handler updateStationInfoHandler = new Handler();
    private AudioPlayerController player;
    private Settings settings;
    /**
     * The last track shown. Fresh cached values are compared against these to detect a new song,
     * and they are empty when nothing is known.
     */
    private String bandName = "";
    private String songName = "";
    private StationModel stationModel;
    private StationInfoModel stationInfoModel;
    private Task asyncPlayerTask;
    /**
     * True means the next cached info comes from a routine poll. False means it is the first info
     * after a play or a station switch, and then updateStationInfoModel restarts the player.
     */
    private boolean isJustUpdate = true;
    private Shout shout;
    private Task repeatLoadStationsInfoTask;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    private Shout killListener;
    /**
     * Holds the delayed station switch or quality restart; play, stop and a new switch cancel it.
     */
    private Task setSattionTask;
    private Notification mNotification;
    /**
     * Once set, this flag is never cleared in this class.
     */
    private boolean mIsForeground;

    /**
     * Starts the service with no extras, so onStartCommand falls through to START_STICKY without
     * changing playback.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RadioService.class);
        context.startService(intent);
    }

    /**
     * A null station is ignored; otherwise the station is stored and its cached info is looked up
     * at once.
     */
    public void setStationModel(StationModel stationModel) {
        if (stationModel == null) {
            return;
        }
        this.stationModel = stationModel;
        updateStationInfoModel();
    }

    /**
     * Reads the cached info for the current station. If nothing is cached, it requests a load and
     * clears isJustUpdate, and the COMPLETE shout re-enters here. Trace of a poll: the runnable
     * sets isJustUpdate to true and loads; on COMPLETE the track is compared and the flag flips to
     * false. Only a load not started by the poll arrives here with false, and that one restarts
     * the player.
     */
    public void updateStationInfoModel() {
        if (stationModel == null) {
            return;
        }
        stationInfoModel = db.getStationInfo(stationModel.id);
        if (stationInfoModel != null) {
            // A change in either the band or the song counts as a new track. The names are always
            // stored, but the notification and TRACK_CHANGED go out only while playing and not
            // stopped.
            if (!stationInfoModel.currentSongBandName.equals(bandName) || !stationInfoModel.currentSongSongName.equals(songName)) {
                bandName = stationInfoModel.currentSongBandName;
                songName = stationInfoModel.currentSongSongName;
                if (isPlaying && !isStoped) {
                    notifyNewSong();
                    updateNotification();
                }
            }
            // This is the first info after a play or a switch: mark later loads as routine,
            // restart polling, and replay if playback was running or pending.
            if (!isJustUpdate) {
                isJustUpdate = true;
                startUpdateStation();
                Log.d(TAG, "NOT isJustUpdate");
                // Stops the player without clearing isPlaying, so the check just below still sees
                // a running playback.
                stopPlayer(false, false);
                if (isPlaying || playAfterLoad) {
                    playAfterLoad = false;
                    play(false);
                }
            } else {
                Log.d(TAG, "isJustUpdate-----------------------");
                isJustUpdate = false;
            }
        } else {
            // No cached info yet: request it and treat the arriving result as a first load.
            ApiLoaderService.loadStationInfo(context, stationModel.link);
            isJustUpdate = false;
        }
    }

    /**
     * Sends TRACK_CHANGED only when station info is cached; notifyIsPlaying calls it after
     * emptying the names.
     */
    private void notifyNewSong() {
        Log.d(TAG, "notifyNewSong-----------------------");
        if (stationInfoModel != null) {
            Shout.sendShout(context, TRACK_CHANGED);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    /**
     * Handles the first matching extra in the order ALARM, REMIND, KILL, STOP, PLAY. A null
     * intent, as on a sticky restart, only returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "on Start Command-----------------------");
        System.out.println("on Start Command-----------------------");
        if (intent != null) {
            if (intent.hasExtra(ALARM)) {
                // Does the same reset as PLAY, but selects the alarm station instead of calling
                // play(). With the info cleared and playAfterLoad set, the info load finishes in
                // COMPLETE, which starts playback.
                Alarm alarm = (Alarm) intent.getExtras().getSerializable(ALARM);

                int id = settings.getAlarmStation();
                List<StationModel> stations = db.getStations();
                // With an empty station list nothing plays and no alarm notification appears, but
                // the service still stays sticky.
                if (stations != null && stations.size() > 0) {
                    Log.d(TAG, "play");
                    bandName = "";
                    songName = "";
                    Log.d(TAG, "play");
                    isStoped = false;
                    isPlaying = true;
                    isJustUpdate = false;
                    stopUpdateStation();
                    playAfterLoad = true;
                    db.clearStationsInfo();
                    stationInfoModel = null;
                    updateNotification();
                    // A stored index beyond the list falls back to the first station. For example,
                    // an alarm index of 5 with 3 stations plays stations.get(0) and saves 0 as the
                    // selection.
                    if (stations.size() > id) {
                        settings.setSelectedStation(id);
                        setStationModel(stations.get(id));
                    } else {
                        settings.setSelectedStation(0);
                        setStationModel(stations.get(0));
                    }
                    Shout.sendBoolean(context, STATUS_CHANGED, 0, isPlaying);
                    createAlarmNotification(context, alarm.getAlarmTimeString(), alarm.getVibrate());
                }
                return START_STICKY;
            } else if (intent.hasExtra(REMIND)) {
                Alarm alarm = (Alarm) intent.getExtras().getSerializable(REMIND);
                // For reminders, the alarm's tone path field holds the program id as text. If no
                // program matches that id, no notification is shown.
                ProgramModel programModel = db.getProgram(Integer.valueOf(alarm.getAlarmTonePath()));
                if (programModel != null) {
                    createProgramNotification(programModel.name);
                }
                return START_STICKY;
            } else if (intent.hasExtra(KILL)) {
                // Forwarded as a KILL shout, which the receiver from setupKillListener handles by
                // fully shutting down the service.
                Shout.sendShout(context, KILL);
                return START_NOT_STICKY;
            } else if (intent.hasExtra(STOP)) {
                // Sent by the notification's pause button. It resets state like MyBinder.stop, but
                // it only stops the running info load and leaves the poll runnable posted.
                bandName = "";
                songName = "";
                ApiLoaderService.stopLoadStationInfo(context);
                db.clearStationsInfo();
                stationInfoModel = null;
                isJustUpdate = true;
                playAfterLoad = false;
                playAfterCall = false;
                isStoped = true;
                isPlaying = false;
                updateNotification();
                stopPlayer(true, false);
                Shout.sendBoolean(context, STATUS_CHANGED, 0, isPlaying);
                return START_NOT_STICKY;
            } else if (intent.hasExtra(PLAY)) {
                // Sent by the notification's play button. It does the same as MyBinder.play.
                Log.d(TAG, "play");
                bandName = "";
                songName = "";
                Log.d(TAG, "play");
                isStoped = false;
                isPlaying = true;
                isJustUpdate = false;
                stopUpdateStation();
                playAfterLoad = true;
                db.clearStationsInfo();
                stationInfoModel = null;
                updateNotification();
                Shout.sendBoolean(context, STATUS_CHANGED, 0, isPlaying);
                play(true);
                return START_NOT_STICKY;
            }
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "Unbind Service -----------------------");
        System.out.println("Unbind Service -----------------------");
        return super.onUnbind(intent);
    }

    /**
     * Releases every listener, pending handler callback, task and the player. stopForeground(true)
     * removes the ongoing notification, and LISTEN_NONE unregisters the call listener.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroy---------------");
        System.out.println("Destroy---------------");
        if (shout != null) {
            shout.stop();
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        stopUpdateStation();
        if (player != null) {
            player.stop();
        }
        if (asyncPlayerTask != null) {
            asyncPlayerTask.stop();
        }
        if (repeatLoadStationsInfoTask != null) {
            repeatLoadStationsInfoTask.stop();
        }
        stopForeground(true);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        if (killListener != null) {
            killListener.stop();
        }
        if (setSattionTask != null) {
            setSattionTask.stop();
        }
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate--------------");
        System.out.println("onCreate--------------");
        context = getApplicationContext();
        db = DatabaseHelper.get(context);
        settings = Settings.create(context);
        timerHandler.post(timerRunnable);

        settings.setAutoStop(0);
        startUpdateStation();
        initializeMediaPlayer();
        setupListener();
        setupKillListener();
        initStationsInfoLoadListener();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A KILL shout does a full reset, removes the foreground notification through stopPlayer(true,
     * true) and stops the service.
     */
    private void setupKillListener() {
        killListener = Shout.create(context, KILL, new ShoutListener() {
            @Override
            public void onReceiveShout() {
                bandName = "";
                songName = "";
                ApiLoaderService.stopLoadStationInfo(context);
                db.clearStationsInfo();
                stationInfoModel = null;
                isJustUpdate = false;
                stopUpdateStation();
                playAfterLoad = false;
                playAfterCall = false;
                isStoped = true;
                isPlaying = false;
                updateNotification();
                stopPlayer(true, true);
                stopSelf();
            }
        });

    }

    /**
     * Stops any previous receiver first, so only one API_LOADER listener is active at a time.
     */
    private void initStationsInfoLoadListener() {
        if (shout != null) {
            shout.stop();
        }
        // This listener reacts only to STATION_INFO. A completed load re-reads the cache, and any
        // failure retries after a delay.
        shout = Shout.create(context, "API_LOADER").setListener(new IntegerListener() {
            @Override
            public void onReceiveInteger(int value, int reciverId) {
                if (reciverId == ApiLoaderService.STATION_INFO) {
                    switch (value) {
                        // Re-entering updateStationInfoModel may start playback when this load was
                        // the first one after a play.
                        case ApiLoaderService.COMPLETE:
                            Log.d(TAG, "ApiLoaderService.STATION_INFO ApiLoaderService.COMPLETE ");
                            updateStationInfoModel();
                            break;
                        case ApiLoaderService.FAIL:
                            Log.d(TAG, "ApiLoaderService.STATION_INFO ApiLoaderService.FAIL ");
                            repeatLoadStationsInfoAfterDelay();
                            break;
                        case ApiLoaderService.INTERNET_FAIL:
                            Log.d(TAG, "ApiLoaderService.STATION_INFO ApiLoaderService.INTERNET_FAIL ");
                            repeatLoadStationsInfoAfterDelay();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Cancels any pending retry so that failures don't stack up. stationModel.link is read when
     * the 1000 ms delay ends, so the retry targets whichever station is current then.
     */
    private void repeatLoadStationsInfoAfterDelay() {
        Log.d(TAG, "repeatLoadStationsInfoAfterDelay");
        if (repeatLoadStationsInfoTask != null) {
            repeatLoadStationsInfoTask.stop();
        }

        repeatLoadStationsInfoTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                ApiLoaderService.loadStationInfo(context, stationModel.link);
            }
        }, 1000);
    }

    /**
     * Without a telephony service there is no call handling. Trace: a ring while playing stops the
     * player and clears isPlaying through stopPlayer(true, ...), so answering (OFFHOOK) finds
     * isPlaying false and does nothing. playAfterCall stays true, and IDLE resumes playback.
     */
    private void setupListener() {
        telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            Log.d(TAG, "TelephonyManager.CALL_STATE_IDLE");
                            // Resuming needs cached info; without it, playAfterCall stays set
                            // until a later idle state.
                            if (playAfterCall && stationInfoModel != null) {

                                playAfterCall = false;
                                isStoped = false;
                                stopPlayer(false, false);
                                play(false);
                            }
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            Log.d(TAG, "TelephonyManager.CALL_STATE_OFFHOOK");
                            if (isPlaying) {
                                isStoped = true;
                                playAfterCall = true;
                                stopPlayer(true, false);
                            }
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            Log.d(TAG, "TelephonyManager.CALL_STATE_RINGING");
                            if (isPlaying) {
                                isStoped = true;
                                playAfterCall = true;

                                stopPlayer(true, false);
                            }
                            break;
                    }
                    // updateNotification calls startForeground, so before anything has played a
                    // call does not raise the notification.
                    if (firstPlayComplete) {
                        updateNotification();
                    }
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Stops the old controller before replacing it, so two controllers never keep playing at once.
     */
    private void initializeMediaPlayer() {
        if (player != null) {
            player.stop();
        }
        player = new AudioPlayerController(context);
        player.setAudioPlayerControllerListener(new AudioPlayerController.AudioPlayerControllerListener() {
            @Override
            public void onStateChanged(boolean playing) {

            }

            @Override
            public void onError() {
                // Each error restarts the stream with a fresh play() for as long as playback is
                // wanted and not stopped.
                if (isPlaying && !isStoped) {
                    stopPlayer(false, false);
                    play(false);
                }
            }

            @Override
            public void onPrepared(HybridMediaPlayer mediaPlayer) {

            }
        });
    }

    /**
     * Stops the current stream and task, then starts the stream on an async task if station info
     * is cached. If no info is cached, it marks a pending play and requests the info. If the
     * stopped task does not yet report cancelled, it tries again after 100 ms.
     */
    private void play(final boolean playIntro) {
        if (player != null) {
            player.stop();
        }
        if (asyncPlayerTask != null) {
            asyncPlayerTask.stop();
        }
        // Continues when there is no task, or when the stopped task reports cancelled; otherwise
        // it waits for the delayed retry below.
        if (asyncPlayerTask != null && asyncPlayerTask.isCancelled() || asyncPlayerTask == null) {
            if (stationInfoModel != null) {
                Log.d(TAG, "play stationInfoModel != null) ");
                // When stopped, nothing happens and isPlaying keeps its current value.
                if (!isStoped) {
                    this.isPlaying = true;
                    Shout.sendBoolean(context, STATUS_CHANGED, 0, isPlaying);
                    Log.d(TAG, "play !isStoped ");
                    // The URL is built before the async work runs, so it uses the quality setting
                    // in force at the time of the call.
                    final String url = stationInfoModel.getStreamUrl(context, settings.getQuality() == QUALITY_LOW);
                    asyncPlayerTask = Task.async(new AsyncInterface() {
                        @Override
                        public void asyncWork() {
                            try {
                                // Checked again because a stop can land between scheduling the
                                // task and running it.
                                if (!isStoped) {
                                    Log.d(TAG, "play asyncWork !isStoped player.play(url);");
                                    String finalUrl = null;
                                    // for this station pick the nearest active regional stream
                                    if (stationInfoModel.id == 3326) {
                                        // Only a positive latitude and longitude count as a known
                                        // location. A zero value, or a location in the southern or
                                        // western hemisphere, falls back to the stream URL from
                                        // the station info, as does an empty region list or one
                                        // with no active region.
                                        if (LocationData.create(context).getLat() > 0 && LocationData.create(context).getLon() > 0) {
                                            // The regional URL gets the same trailing part that
                                            // StationInfoModel.getAfterLink supplies for the other
                                            // streams.
                                            List<RegionInfoModel> allRegionInfoModel = DatabaseHelper.get(context).getAllRegionInfoModel();
                                            if (allRegionInfoModel != null && allRegionInfoModel.size() > 0) {
                                                finalUrl = getMainUrl(allRegionInfoModel, LocationData.create(context).getLat(), LocationData.create(context).getLon());
                                                if (finalUrl != null) {
                                                    finalUrl = finalUrl + StationInfoModel.getAfterLink(context);
                                                }
                                            }
                                            System.out.println("Final Url " + finalUrl);
                                        }
                                    }
                                    // Covers every station other than the special one, and every
                                    // case where the region search found nothing.
                                    if (finalUrl == null) {
                                        finalUrl = url;
                                    }
                                    player.play(finalUrl);
                                    firstPlayComplete = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                Log.d(TAG, "play StationInfoModel == null");
                playAfterLoad = true;
                updateStationInfoModel();
            }
        } else {
            Task.delay(new AsyncInterface() {
                @Override
                public void afterDelay() {
                    play(playIntro);
                }
            }, 100);
        }

    }


    /**
     * Scans the list once and keeps the nearest region whose stream is active. The first active
     * entry seeds the choice, and only a strictly closer one replaces it, so on a tie the earlier
     * one wins. Example: A inactive, B at 50 and C at 20 gives C's URL. Both distances use the
     * same "K" unit, so they compare directly. It returns null when no entry is active.
     */
    private String getMainUrl(List<RegionInfoModel> list, Double lat, Double lon) {
        RegionInfoModel bestModel = null;
        for (RegionInfoModel infoModel : list) {
            if (bestModel == null) {
                if (infoModel.getStreamActive()) {
                    bestModel = infoModel;
                }
            } else {
                if (infoModel.getStreamActive()) {
                    double distance1 = DistanceCalculator.distance(lat, lon, bestModel.getLat(), bestModel.getLon(), "K");
                    double distance2 = DistanceCalculator.distance(lat, lon, infoModel.getLat(), infoModel.getLon(), "K");
                    if (distance1 > distance2) {
                        bestModel = infoModel;
                    }
                }

            }

        }
        if (bestModel != null) {
            return bestModel.getUrl();
        }
        return null;
    }


    /**
     * Only updates the flag. It does not send STATUS_CHANGED; callers that need it send it
     * themselves. A false value also clears the names and sends TRACK_CHANGED.
     */
    private void notifyIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
        if (!this.isPlaying) {
            bandName = "";
            songName = "";
            notifyNewSong();
        }
    }

    /**
     * notifyIsPlaying clears isPlaying and the track names. isKill also removes the foreground
     * notification, which is used only when the service is being shut down.
     */
    private void stopPlayer(boolean notifyIsPlaying, boolean isKill) {
        Log.d(TAG, "stopPlayer");
        if (player != null) {
            player.stop();
        }
        if (asyncPlayerTask != null) {
            asyncPlayerTask.stop();
        }
        if (notificationManager != null && isKill) {
            stopForeground(true);
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Any stop cancels the auto-stop countdown.
        Settings.create(context).setAutoStop(0);
        if (notifyIsPlaying) {
            notifyIsPlaying(false);
        }
    }

    /**
     * Stops the running load and removes every pending poll; polling resumes only through
     * startUpdateStation.
     */
    public void stopUpdateStation() {
        ApiLoaderService.stopLoadStationInfo(context);
        if (updateStationInfoHandler != null) {
            updateStationInfoHandler.removeCallbacks(updateStationInfoRunnable);
        }
    }

    /**
     * Posts a run at once. Each call adds another pending run, and stopUpdateStation removes them
     * all.
     */
    public void startUpdateStation() {
        updateStationInfoHandler.post(updateStationInfoRunnable);
    }

    private Runnable updateStationInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself first, so the 7-second chain keeps going while paused and resumes
            // loading as soon as isPlaying turns true.
            updateStationInfoHandler.postDelayed(this, 7000);
            if (isPlaying) {
                if (stationModel != null) {
                    ApiLoaderService.loadStationInfo(context, stationModel.link);
                    // Marks the coming COMPLETE as a routine refresh, so it updates the track
                    // without restarting the player.
                    isJustUpdate = true;
                }
            }
        }
    };

    /**
     * Runs every 60 seconds and counts auto-stop down only while playing. Trace for a value of 3:
     * the first tick sets 2, the next sets 1, and the tick after that stops playback. The stop
     * replaces the player controller rather than calling stopPlayer, and it leaves the
     * notification as it is.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(this, 60000);
            if (isPlaying) {
                int autoStop = Settings.create(context).getAutoStop();
                if (autoStop > 0) {
                    if (autoStop == 1) {
                        Settings.create(context).setAutoStop(0);
                        playAfterLoad = true;
                        isStoped = true;
                        notifyIsPlaying(false);
                        Shout.sendBoolean(context, STATUS_CHANGED, 0, isPlaying);
                        initializeMediaPlayer();
                    } else {
                        Settings.create(context).setAutoStop(--autoStop);
                    }
                }
            }
        }
    };

    /**
     * The first call takes the service to the foreground. Since mIsForeground is never cleared
     * afterwards, every later call passes the new notification to startForeground again.
     */
    private void updateNotification() {
        Notification notification = createNotificationHC();
        if (mNotification == null || mIsForeground) {
            startForeground(NOTIFICATION_ID, notification);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            mIsForeground = true;
        }
        mNotification = notification;
    }

    /**
     * On Android 8 and newer, the low-importance channel is created without lights or vibration
     * before it is used. The RemoteViews object is created once and updated on every call. The
     * track names are rendered through Html.fromHtml, so markup in them is interpreted.
     */
    private Notification createNotificationHC() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mngr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(context.getResources().getString(R.string.notification_id),
                    getApplicationContext().getResources().getString(R.string.notification),
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setVibrationPattern(new long[]{0L});
            channel.enableVibration(false);
            mngr.createNotificationChannel(channel);
        }
        PendingIntent pending;
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.notificaton);
        }
        remoteViews.setTextViewText(R.id.bandName, Html.fromHtml(bandName));
        remoteViews.setTextViewText(R.id.songName, Html.fromHtml(songName));
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.ic_launcher);
        remoteViews.setImageViewResource(R.id.action_stop, R.drawable.ic_window_close_white_36dp);

        Intent intent = new Intent(this, RadioService.class);
        // While playing, the button shows pause and sends STOP; otherwise it shows play and sends
        // PLAY. The request codes 1, 5 and 2 keep the STOP, PLAY and KILL pending intents apart,
        // because with flags 0 an existing pending intent with the same code is reused unchanged.
        if (isPlaying) {
            remoteViews.setImageViewResource(R.id.action_play, R.drawable.ic_pause_white_36dp);
            intent.putExtra(STOP, STOP);
            pending = PendingIntent.getService(this, 1, intent, 0);
        } else {
            remoteViews.setImageViewResource(R.id.action_play, R.drawable.ic_play_white_36dp);
            intent.putExtra(PLAY, PLAY);
            pending = PendingIntent.getService(this, 5, intent, 0);
        }

        remoteViews.setOnClickPendingIntent(R.id.action_play, pending);

        intent = new Intent(this, RadioService.class);
        intent.putExtra(KILL, KILL);
        pending = PendingIntent.getService(this, 2, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.action_stop, pending);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, context.getResources().getString(R.string.notification_id));

        Intent i = new Intent(RadioService.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Minimum priority, ongoing and alert-only-once keep the frequent track updates quiet and
        // stop the user from swiping the notification away.
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setWhen(0);
        mBuilder.setSmallIcon(R.drawable.ic_launcher_mini);
        mBuilder.setOngoing(true);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setContent(remoteViews);
        return mBuilder.build();
    }

    private void createProgramNotification(String message) {
        // Prepare intent which is triggered if the
        // notification is selected

        Intent intent = new Intent(this, MainActivity.class);
        // use System.currentTimeMillis() to have a unique ID for the pending intent
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        Notification n = new NotificationCompat.Builder(this, context.getResources().getString(R.string.notification_id))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher_mini)
                .setContentTitle(context.getString(R.string.program_soon))
                .setTicker(context.getString(R.string.program_soon))
                .setContentText(Html.fromHtml(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{0, 2000})
                .setContentIntent(pIntent)
                .setAutoCancel(false).build();


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The reminder can come before anything has played; building the player's notification
        // creates the channel it is posted on.
        createNotificationHC();
        notificationManager.notify(PROGRAM_NOTIFICATION_ID, n);

        // When the screen is off, two wake locks light the screen and keep the CPU running. Both
        // are released by their 10-second timeout.
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wakeLock.acquire(10000);

            PowerManager.WakeLock wakeLockCpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wakeLockCpu.acquire(10000);
        }
    }

    /**
     * The context parameter shadows the field of the same name and is used only to load resources.
     */
    private void createAlarmNotification(Context context, String message, boolean vibrate) {
        // Prepare intent which is triggered if the
        // notification is selected

        Intent intent = new Intent(this, MainActivity.class);
        // use System.currentTimeMillis() to have a unique ID for the pending intent
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android 8 a notification shows only on a channel, and the channel decides whether
        // it vibrates, so a vibrating and a silent alarm each have their own.
        String channelId = vibrate ? "alarm_vibrate" : "alarm";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Будильник", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(vibrate);
            channel.setVibrationPattern(vibrate ? new long[]{0, 2000} : null);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher_mini)
                .setContentTitle("Будильник")
                .setTicker("Будильник")
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pIntent)
                .setAutoCancel(true);

        // Sets the vibration pattern on the notification itself, for Android versions before 8,
        // where there are no channels.
        if (vibrate) {
            mBuilder.setVibrate(new long[]{0, 2000});
        }

        Notification n = mBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The fixed id means a new alarm replaces the previous alarm notification.
        notificationManager.notify(ALARM_NOTIFICATION_ID, n);
    }


    /**
     * The client API for bound components; every method acts directly on the service's shared
     * state.
     */
    public class MyBinder extends Binder {
        public boolean isPlaying() {
            return isPlaying;
        }

        public void setStationModel(final StationModel stationModel) {
            // Choosing the station that is already current does nothing. A different station
            // clears its info, halts the stream and applies the switch after 900 ms. Because each
            // call cancels the previous pending switch, only the last of several quick choices
            // takes effect.
            if (RadioService.this.stationModel == null || stationModel.id != RadioService.this.stationModel.id) {
                Log.d(TAG, "setStationModel " + stationModel.name);
                bandName = "";
                songName = "";
                db.clearStationsInfo();
                stationInfoModel = null;
                if (player != null) {
                    player.stop();
                }
                if (asyncPlayerTask != null) {
                    asyncPlayerTask.stop();
                }
                // If music was playing, a play is queued so that the info load for the new station
                // resumes playback.
                if (isPlaying) {
                    isStoped = false;
                    isJustUpdate = false;
                    stopUpdateStation();
                    playAfterLoad = true;
                } else {
                    playAfterLoad = false;
                }
                if (setSattionTask != null) {
                    setSattionTask.stop();
                }
                setSattionTask = Task.delay(new AsyncInterface() {
                    @Override
                    public void afterDelay() {
                        RadioService.this.setStationModel(stationModel);
                    }
                }, 900);
            }
        }

        /**
         * Cancels a pending switch, resets the state and plays. With the info cleared, the
         * service's play() requests a fresh load and starts once it is complete.
         */
        public void play(boolean playIntro) {
            if (setSattionTask != null) {
                setSattionTask.stop();
            }
            bandName = "";
            songName = "";
            Log.d(TAG, "play");
            isStoped = false;
            isPlaying = true;
            isJustUpdate = false;
            stopUpdateStation();
            playAfterLoad = true;
            db.clearStationsInfo();
            stationInfoModel = null;
            updateNotification();
            Shout.sendBoolean(context, STATUS_CHANGED, 0, isPlaying);
            RadioService.this.play(playIntro);
        }

        /**
         * Cancels a pending switch, removes the polling and halts the stream. The notification is
         * kept and switches to its play button.
         */
        public void stop() {
            if (setSattionTask != null) {
                setSattionTask.stop();
            }
            Log.d(TAG, "stop");
            bandName = "";
            songName = "";
            db.clearStationsInfo();
            stationInfoModel = null;
            isJustUpdate = true;
            stopUpdateStation();
            playAfterLoad = false;
            playAfterCall = false;
            isStoped = true;
            isPlaying = false;
            updateNotification();
            Shout.sendBoolean(context, STATUS_CHANGED, 0, isPlaying);
            stopPlayer(true, false);
        }

        public String getBandName() {
            return bandName;
        }

        public String getStationName() {
            if (stationModel != null) {
                return stationModel.name;
            }
            return null;
        }

        public StationModel getStation() {
            return stationModel;
        }

        public String getSongName() {
            return songName;
        }

        /**
         * Restarts after 700 ms so that play() builds the URL with the new quality. The cached
         * info is kept, so playback starts directly unless the service is stopped, in which case
         * nothing starts.
         */
        public void qualityChange() {
            Log.d(TAG, "qualityChange");
            if (player != null) {
                player.stop();
            }

            if (asyncPlayerTask != null) {
                asyncPlayerTask.stop();
            }
            if (setSattionTask != null) {
                setSattionTask.stop();
            }
            setSattionTask = Task.delay(new AsyncInterface() {
                @Override
                public void afterDelay() {
                    RadioService.this.play(false);
                }
            }, 700);
        }

        /**
         * Does the same full shutdown as the KILL shout and also removes the foreground
         * notification.
         */
        public void kill() {
            stopUpdateStation();
            bandName = "";
            songName = "";
            ApiLoaderService.stopLoadStationInfo(context);
            db.clearStationsInfo();
            stationInfoModel = null;
            isJustUpdate = true;
            playAfterLoad = false;
            playAfterCall = false;
            isStoped = true;
            isPlaying = false;
            updateNotification();
            stopPlayer(true, true);
            stopSelf();
        }

    }


}
