/*
 * Shows a full-screen ad for one SDK instance and counts down its play time. The VAST response
 * comes from the launching intent or from saved state. It sets up either the banner image or the
 * link text. It also drives two one-second tick chains posted on the plate text view: the duration
 * chain advances playedTime and finishes the screen when the ad ends, while the skip chain reads
 * playedTime to show a countdown and then a skip button. Close, skip and click taps go to
 * SdkService as actions carrying the instance ident, and a local close broadcast can also end the
 * screen, while pause and resume keep the SDK player and the timers in step with the activity
 * lifecycle.
 */
package ru.telvetro.sdk.ad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import ru.telvetro.sdk.DigitalBoxSdk;
import ru.telvetro.sdk.R;
import ru.telvetro.sdk.SdkService;
import ru.telvetro.sdk.loader.model.VastAdResponse;
import ru.telvetro.sdk.settings.Settings;

public class InterstitialActivity extends Activity {

    /**
     * Intent actions: ACTION_OPEN carries a VastAdResponse under ARG_VAST_RESPONSE to this
     * activity, and ACTION_CLOSE, received as a local broadcast, finishes it.
     */
    static final String ACTION_OPEN = "com.digitalbox.sdk.ad.interstitial.action.open";
    static final String ACTION_CLOSE = "com.digitalbox.sdk.ad.interstitial.action.close";

    static final String ARG_VAST_RESPONSE = "vast_response";

    private static final String ARG_PAUSED = "paused";
    private static final String ARG_PLAYED_TIME = "played_time";
    private static final String ARG_ACTIVITY_LAUNCHED = "cross_timer";

    /**
     * Key for the instance ident in the intent extras and the saved state; the same key is put
     * into every intent sent to SdkService.
     */
    private static final String ARG_INSTANCE_IDENT = "ru.telvetro.sdk.instance.ident";

    private VastAdResponse adResponse;

    /**
     * Milliseconds of the ad played while this screen was not paused; only durationUpdateRunnable
     * advances it, and it survives recreation through the saved state.
     */
    private long playedTime;

    private boolean paused = false;

    private View closeButtonView;
    private TextView durationTextView;
    private TextView plateTextView;
    private View plateView;

    private String instanceIdent;

    /**
     * The skip countdown does not advance time itself but reads playedTime, so it stays in step
     * with the duration chain. It reposts itself every second while remaining is zero or more, so
     * its last run is the first one with a negative remaining. From remaining <= 0 on, it shows
     * the skip text and turns the plate into a skip button. While paused the text is left as is,
     * but the chain keeps running.
     */
    private Runnable updateSkipTimerRunnable = new Runnable() {
        @Override
        public void run() {

            long remaining = (adResponse.skipTime1 - adResponse.startTime) - playedTime;
            if (!paused) {
                String skipTimerText = getString(R.string.skip_timer);
                // Integer division truncates, so 4999 ms remaining shows as 4 seconds.
                int seconds = (int) (remaining / 1000);
                int lastDigit = seconds % 10;
                // This is the default form. With the rule below, 1 and 21 take seconds1, 3 and 22
                // take seconds2, and 0, 5, 11 to 19 and 25 keep seconds0.
                String sec = getString(R.string.seconds0);
                // pick the plural form of "seconds" for the number
                if (seconds < 10 || seconds > 19)
                    switch (lastDigit) {
                        case 1:
                            sec = getString(R.string.seconds1);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            sec = getString(R.string.seconds2);
                            break;
                        default:
                            sec = getString(R.string.seconds0);
                            break;
                    }

                if (remaining > 0)
                    plateTextView.setText(skipTimerText + " " + seconds + " " + sec);
                else {
                    plateTextView.setText(R.string.skip_ad);
                    plateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runServiceAction("ru.telvetro.sdk.action.skip");
                            close();
                        }
                    });
                }
            }
            if (remaining >= 0)
                plateTextView.postDelayed(updateSkipTimerRunnable, 1000);

        }
    };
    /**
     * Wall-clock time of the previous duration tick. A value of 0 means the next tick opens a new
     * interval and adds nothing, which is how time before the first tick or spent in the
     * background stays out of playedTime.
     */
    private long lastTimerTick = 0;
    /**
     * Each tick adds the wall-clock gap since the last tick to playedTime unless paused, then
     * shows the remaining ad time. It reveals the close button once skipTime2 is reached and
     * finishes the activity when the remaining time is no longer positive.
     */
    private Runnable durationUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (lastTimerTick == 0)
                lastTimerTick = System.currentTimeMillis();

            if (!paused) {
                playedTime += System.currentTimeMillis() - lastTimerTick;
                lastTimerTick = System.currentTimeMillis();
            }
            // All ad times are offsets from startTime; for example, duration 30000, startTime 5000
            // and playedTime 10000 leave 15000 ms, shown as 00:15.
            long duration = (adResponse.duration - adResponse.startTime) - playedTime;
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            // A duration, not a time of day: formatted in UTC, whatever the device's zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            durationTextView.setText(getString(R.string.advertising) + " " + format.format(new Date(duration)));

            long timeToSkip = (adResponse.skipTime2 - adResponse.startTime) - playedTime;
            if (timeToSkip <= 0 && closeButtonView.getVisibility() == View.GONE) {
                closeButtonView.setVisibility(View.VISIBLE);
            }
            if (duration > 0) {
                // run() is also called directly from onCreate and onResume, so pending posts are
                // removed first to keep one chain instead of stacking one per direct call.
                plateTextView.removeCallbacks(InterstitialActivity.this.durationUpdateRunnable);
                plateTextView.postDelayed(InterstitialActivity.this.durationUpdateRunnable, 1000);
            } else {
                close();
            }
        }
    };

    private boolean closed = false;

    /**
     * Registered in onResume and removed in onPause, so a close broadcast only takes effect while
     * the screen is in the foreground; any other action falls through the switch.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case ACTION_CLOSE:
                    close();
                    break;
            }
        }
    };

    /**
     * Back is ignored, so the screen ends only through the close button, the skip plate, a close
     * broadcast or the end of the duration chain.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read here as well as in onRestoreInstanceState, because adResponse is
        // needed further down in onCreate and that callback only runs after onStart.
        if (savedInstanceState != null) {
            instanceIdent = savedInstanceState.getString(ARG_INSTANCE_IDENT);
            playedTime = savedInstanceState.getLong(ARG_PLAYED_TIME);
            adResponse = (VastAdResponse) savedInstanceState.getSerializable(ARG_VAST_RESPONSE);

        } else {
            playedTime = 0;
        }

        // An ident carried by the intent overrides the saved one, and the ident must be known
        // before the colour scheme picks the theme.
        readInstanceIdent(getIntent());

        // The theme has to be set before setContentView so that the inflated views use it.
        if (Settings.getColorScheme(this, instanceIdent).equals(DigitalBoxSdk.BannerColorScheme.DARK))
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppThemeLight);

        setContentView(R.layout.activity_interstitial);

        // Called by hand because Android does not pass the launching intent to onNewIntent. It
        // needs the layout in place for the banner image, and it loads adResponse for setupBanner
        // and the timers below.
        onNewIntent(getIntent());

        closeButtonView = findViewById(R.id.close);
        closeButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runServiceAction("ru.telvetro.sdk.action.close");
                close();
            }
        });

        setupBanner();

        // These views must be found before the first tick runs, since both runnables post on
        // plateTextView and write to the text views.
        plateView = findViewById(R.id.plate);
        plateTextView = (TextView) findViewById(R.id.text);

        lastTimerTick = 0;
        durationTextView = (TextView) findViewById(R.id.duration_timer);
        durationUpdateRunnable.run();

        // The skip plate appears only when skipping becomes possible before the ad ends; otherwise
        // it stays hidden and its chain is never started.
        if (adResponse.skipTime1 < adResponse.duration) {
            updateSkipTimerRunnable.run();
            plateView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Acts only on an intent with an action; a missing or empty extra leaves the current ident
     * unchanged, for example one restored from saved state.
     */
    private void readInstanceIdent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String instanceIdent = intent.getStringExtra(ARG_INSTANCE_IDENT);
            if (instanceIdent != null && !instanceIdent.isEmpty())
                this.instanceIdent = intent.getStringExtra(ARG_INSTANCE_IDENT);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getAction() != null) {
            readInstanceIdent(intent);
            final String action = intent.getAction();

            // Other actions are ignored here, and for ACTION_OPEN the banner image is set only
            // when a cached banner URI exists.
            if (action.equals(ACTION_OPEN)) {
                adResponse = (VastAdResponse) intent.getSerializableExtra(ARG_VAST_RESPONSE);
                ImageView bannerImageView = (ImageView) findViewById(R.id.banner_image);
                if (adResponse.cachedBannerUri != null) {
                    bannerImageView.setImageURI(Uri.parse(adResponse.cachedBannerUri));
                }

            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // These three values are what onCreate and onRestoreInstanceState read back.
        outState.putString(ARG_INSTANCE_IDENT, instanceIdent);
        outState.putLong(ARG_PLAYED_TIME, playedTime);
        outState.putSerializable(ARG_VAST_RESPONSE, adResponse);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            instanceIdent = savedInstanceState.getString(ARG_INSTANCE_IDENT);
            playedTime = savedInstanceState.getLong(ARG_PLAYED_TIME);
            adResponse = (VastAdResponse) savedInstanceState.getSerializable(ARG_VAST_RESPONSE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting lastTimerTick before the direct run makes the first tick add nothing, so the
        // time spent in the background is not counted as played.
        paused = false;
        registerActionReceiver();
        lastTimerTick = 0;
        durationUpdateRunnable.run();

        // Resumes this instance's SDK playback if it is paused, for example after onPause paused
        // it.
        if (instanceIdent != null) {
            DigitalBoxSdk sdk = DigitalBoxSdk.getInstance(instanceIdent);
            if (sdk.isPaused())
                sdk.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        // Any exception from unregistering is swallowed, so onPause always goes on to pause the
        // SDK and reset the tick.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            //do nothing
        }

        // close() sets closed before finish(), so leaving through close does not pause the SDK;
        // only leaving the screen some other way, such as switching apps, pauses a playing ad.
        if (!closed && instanceIdent != null) {
            DigitalBoxSdk sdk = DigitalBoxSdk.getInstance(instanceIdent);
            if (sdk.isPlaying())
                sdk.pause();
        }

        lastTimerTick = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends both tick chains, which would otherwise go on after a close while paused.
        plateTextView.removeCallbacks(durationUpdateRunnable);
        plateTextView.removeCallbacks(updateSkipTimerRunnable);
    }

    private void setupBanner() {
        if (adResponse == null)
            return;

        View bannerImage = findViewById(R.id.banner_image);

        // The banner image is clickable only when it is active and cached. Otherwise the
        // URL-encoded link text is decoded, rendered as HTML and shown instead, and it is
        // underlined and clickable only when the ad is marked clickable.
        if (adResponse.bannerIsActive && adResponse.cachedBannerUri != null) {
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });
        } else {
            TextView adText = (TextView) findViewById(R.id.ad_text);
            adText.setVisibility(View.VISIBLE);
            adText.setText(Html.fromHtml(URLDecoder.decode(adResponse.linkText)));
            if (adResponse.isClickable) {
                adText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                adText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClicked();
                    }
                });
            }
        }

    }

    /**
     * Sets closed first because finish() leads to onPause, which checks it.
     */
    private void close() {
        closed = true;
        finish();
    }

    /**
     * Hands the action to SdkService through startService with this screen's instance ident, so
     * the service can tell which SDK instance the close, skip or click belongs to.
     */
    private void runServiceAction(String action) {
        Intent intent = new Intent();
        intent.setClass(this, SdkService.class);
        intent.setAction(action);
        intent.putExtra(ARG_INSTANCE_IDENT, instanceIdent);
        startService(intent);
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OPEN);
        filter.addAction(ACTION_CLOSE);

        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
    }

    private void onAdClicked() {
        runServiceAction("ru.telvetro.sdk.action.click");
    }

}
