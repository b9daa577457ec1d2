/*
 * Builds a dashboard screen that shows today's date, the current weather, the moon day and a
 * horoscope grid over a blurred background taken from the selected station. Each time the screen
 * is shown it starts four loads. The background image comes through ImageLoader, using the station
 * read from the database. Weather and moon data come from ApiClient on background Tasks. The
 * horoscope is loaded by ApiLoaderService, and its status returns through the Shout listener
 * registered in onCreate. Any failed load schedules a delayed retry kept in a field, and hiding or
 * destroying the fragment stops all pending loads and retries.
 */
package ru.branerio.dacha.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.lib.helper.layout.Inflater;
import by.soldeto.lib.helper.picture.BitmapHelper;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.IntegerListener;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.adapter.HoroscopeAdapter;
import ru.branerio.dacha.api.ApiClient;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.HoroscopeModel;
import ru.branerio.dacha.db.entity.MoonModel;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.entity.WeatherModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogHoroscope;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.helper.FastBlur;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.service.ApiLoaderService;

/**
 * Every load callback writes into views found in onCreateView, so the loads started by
 * onFragmentShow and onFragmentResume rely on the view already being created.
 */
public class FragmentForYou extends BaseFragment {
    public static final String TAG = "FragmentForYou";
    /**
     * Set in onAttach. Because onAttach runs before onCreate, this value is available when
     * onCreate registers the Shout listener.
     */
    private Context context;
    private MainActivity mainActivity;
    private DatabaseHelper db;
    private View rootView;
    private TextView city, moonDay, moonStarts, date, temperature;
    private ImageView moonIcon, bgImage, weatherIcon;
    private ProgressWheel loading;
    private StationModel stationModel;
    private Settings settings;
    /**
     * The fields holding retry and loader Tasks let each kind of work be stopped before it is
     * restarted, and let all of them be stopped on hide and destroy. At most one pending task of
     * each kind is kept.
     */
    private Task repeatLoadBgTask;
    private GridView horoscope;
    private HoroscopeAdapter adapter;
    /**
     * Receives integer status messages on the "API_LOADER" channel. This is how results of the
     * horoscope load run by ApiLoaderService reach this fragment.
     */
    private Shout shout;
    private Task repeatWeatherLoadTask;
    private Task repeatMoonLoadTask;
    private Task repeatHoroscopeLoadTask;
    private Task moonLoader;
    private Task weatherLoader;
    private View footer;

    /**
     * Delegates to the two-argument show with this class's TAG.
     */
    public static void show(Context context) {
        show(context, TAG);
    }

    /**
     * Index passed to setMenuItemSelected when the screen is shown.
     */
    public static final int POSITION = 5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        mainActivity = MainActivity.get(context);
        db = new DatabaseHelper(context);
        settings = Settings.create(context);
    }

    @Override
    public void onFragmentHide() {
        if (repeatLoadBgTask != null) repeatLoadBgTask.stop();
        if (repeatWeatherLoadTask != null) {
            repeatWeatherLoadTask.stop();
        }
        if (repeatMoonLoadTask != null) {
            repeatMoonLoadTask.stop();
        }
        if (repeatHoroscopeLoadTask != null) {
            repeatHoroscopeLoadTask.stop();
        }
        if (moonLoader != null) moonLoader.stop();
        if (weatherLoader != null) weatherLoader.stop();
        ApiLoaderService.stopLoadHoroscope(context);
    }

    /**
     * Stops any earlier pending retry before scheduling a new one, so repeated failures never pile
     * up parallel retry chains. While the fetch keeps failing, the retry keeps repeating with a
     * delay of 1000 until the fragment is hidden or destroyed. The moon and horoscope variants
     * below follow the same pattern.
     */
    private void repeatLoadWeatherAfterDelay() {
        if (repeatWeatherLoadTask != null) {
            repeatWeatherLoadTask.stop();
        }
        repeatWeatherLoadTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                loadWeather();
            }
        }, 1000);
    }

    private void repeatLoadMoonAfterDelay() {
        if (repeatMoonLoadTask != null) {
            repeatMoonLoadTask.stop();
        }
        repeatMoonLoadTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                loadMoon();
            }
        }, 1000);
    }

    private void repeatLoadHoroscopeAfterDelay() {
        if (repeatHoroscopeLoadTask != null) {
            repeatHoroscopeLoadTask.stop();
        }
        repeatHoroscopeLoadTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                loadHoroscope();
            }
        }, 1000);
    }

    @Override
    public void onFragmentShow() {
        Analytics.logScreenChange(TAG);
        // This call is required for onCreateOptionsMenu to be invoked, and that method then clears
        // the menu.
        setHasOptionsMenu(true);
        MainActivity.get(context).setMenuItemSelected(POSITION)
                .setActionBarTitle(getString(R.string.for_you))
                .setActionBarTitleTextViewColor(R.color.white)
                .setMenuEnabled(true)
                .setHomeButtonImageResource(R.drawable.ic_drawer)
                .showActionBar();
        // The background, weather, moon and horoscope loads are independent and each manages its
        // own retries. initDate is synchronous and fills the date label straight away.
        initBg();
        loadWeather();
        loadMoon();
        loadHoroscope();
        initDate();
    }

    /**
     * Formats the current local date as weekday, comma, day of month and month name, using Russian
     * names. The month names are in genitive form so they read naturally after the day number. For
     * example, Tuesday the 3rd of March gives "Вторник, 3 Марта".
     */
    private void initDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        // Calendar.MONTH is zero-based, which is why the switch below compares against Calendar
        // month constants and not against the numbers 1 to 12.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        String monthStr = "", dayStr = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                dayStr = "Воскресенье";
                break;
            case Calendar.MONDAY:
                dayStr = "Понедельник";
                break;
            case Calendar.TUESDAY:
                dayStr = "Вторник";
                break;
            case Calendar.WEDNESDAY:
                dayStr = "Среда";
                break;
            case Calendar.THURSDAY:
                dayStr = "Четверг";
                break;
            case Calendar.FRIDAY:
                dayStr = "Пятница";
                break;
            case Calendar.SATURDAY:
                dayStr = "Суббота";
                break;
        }
        dayStr += ", ";
        switch (month) {
            case Calendar.JANUARY:
                monthStr = "Января";
                break;
            case Calendar.FEBRUARY:
                monthStr = "Февраля";
                break;
            case Calendar.MARCH:
                monthStr = "Марта";
                break;
            case Calendar.APRIL:
                monthStr = "Апреля";
                break;
            case Calendar.MAY:
                monthStr = "Мая";
                break;
            case Calendar.JUNE:
                monthStr = "Июня";
                break;
            case Calendar.JULY:
                monthStr = "Июля";
                break;
            case Calendar.AUGUST:
                monthStr = "Августа";
                break;
            case Calendar.SEPTEMBER:
                monthStr = "Сентября";
                break;
            case Calendar.OCTOBER:
                monthStr = "Октября";
                break;
            case Calendar.NOVEMBER:
                monthStr = "Ноября";
                break;
            case Calendar.DECEMBER:
                monthStr = "Декабря";
                break;
        }
        date.setText(dayStr + String.valueOf(day) + " " + monthStr);
    }

    private void initBg() {
        // The station comes from the position stored in Settings. If no station is found, the
        // method retries after a delay, because the station list may still be loading.
        stationModel = db.getStationsByPositon(settings.getSelectedStation());
        if (stationModel != null) {
            // The image is shown only when the station reports a background link. A null link
            // leaves bgImage unchanged and schedules no retry.
            if (stationModel.getBgLink(context, ThemesHelper.bgFolder) != null) {
                // Caching in memory and on disk makes the repeated calls from onFragmentShow and
                // onFragmentResume cheap. Turning off resetViewBeforeLoading keeps the previous
                // image visible while the new one loads.
                DisplayImageOptions bgOptions = UilHelper.getOptions().resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(stationModel.getBlurLink(context, ThemesHelper.bgFolder), bgImage, bgOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // A failed image load schedules a fresh initBg. That call reads the
                        // station again, so a changed selection is picked up on the retry.
                        repeatLoadBg();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        } else {
            repeatLoadBg();
        }
    }

    /**
     * Shares the stop-then-schedule rule of the other retry helpers, so only one background retry
     * is ever pending.
     */
    private void repeatLoadBg() {
        if (repeatLoadBgTask != null) repeatLoadBgTask.stop();
        repeatLoadBgTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                initBg();
            }
        }, 1000);
    }

    private void loadWeather() {
        // Stops a previous fetch so an older response cannot overwrite a newer one.
        if (weatherLoader != null) weatherLoader.stop();
        weatherLoader = Task.async(new AsyncInterface() {
            @Override
            public Object asyncWorkWithResult() {
                WeatherModel model = null;
                // Both IOException and JSONException end up as a null result. afterAsync treats
                // null as failure and schedules a retry.
                try {
                    model = ApiClient.getWeather();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return model;
            }

            @Override
            public void afterAsync(Object o) {
                if (o != null) {
                    WeatherModel model = (WeatherModel) o;
                    // The temperature is shown as the bare number from the model, with no unit
                    // added.
                    temperature.setText(String.valueOf(model.temp));
                    // An icon that is null or empty is skipped, and the current weatherIcon image
                    // is left as it is.
                    if (model.icon != null && !model.icon.equals("")) {
                        UilHelper.displayImage(model.icon, weatherIcon);
                    }
                } else {
                    repeatLoadWeatherAfterDelay();
                }
            }
        });

    }

    private void loadMoon() {
        // Follows the same flow as loadWeather. A null result from a failed or unparsable request
        // triggers a delayed retry, and any other result fills the moon start time, moon day and
        // icon.
        if (moonLoader != null) moonLoader.stop();
        moonLoader = Task.async(new AsyncInterface() {
            @Override
            public Object asyncWorkWithResult() {
                MoonModel model = null;
                try {
                    model = ApiClient.getMoon();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return model;
            }

            @Override
            public void afterAsync(Object o) {
                if (o != null) {
                    MoonModel model = (MoonModel) o;
                    // The Russian prefix on the start time and the suffix on the day number are
                    // hardcoded here and do not come from string resources.
                    moonStarts.setText("начало в " + model.start);
                    moonDay.setText(String.valueOf(model.day) + "-й лунный день");
                    if (model.icon != null && !model.icon.equals("")) {
                        UilHelper.displayImage(model.icon, moonIcon);
                    }
                } else {
                    repeatLoadMoonAfterDelay();
                }
            }
        });
    }

    @Override
    public void onFragmentResume() {
        initBg();
    }

    /**
     * The service does the work and reports back only through the Shout channel. Success or
     * failure therefore reaches this fragment in the listener set up in onCreate, not as a return
     * value.
     */
    private void loadHoroscope() {
        ApiLoaderService.loadHoroscope(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops any existing listener before creating a new one, so a second onCreate cannot leave
        // two listeners active.
        if (shout != null) shout.stop();
        shout = Shout.create(context, "API_LOADER").setListener(new IntegerListener() {
            @Override
            public void onReceiveInteger(int i, int flag) {
                // horoscope status: 0 hides the progress, 1 and 2 retry after a delay
                if (flag == ApiLoaderService.HOROSCOPE) {
                    switch (i) {
                        case ApiLoaderService.COMPLETE:
                            loadingVisible(false);
                            break;
                        case ApiLoaderService.FAIL:
                            repeatLoadHoroscopeAfterDelay();
                            break;
                        case ApiLoaderService.INTERNET_FAIL:
                            repeatLoadHoroscopeAfterDelay();
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (repeatLoadBgTask != null) repeatLoadBgTask.stop();
        if (shout != null) shout.stop();
        if (repeatWeatherLoadTask != null) repeatWeatherLoadTask.stop();
        if (repeatMoonLoadTask != null) repeatMoonLoadTask.stop();
        if (repeatHoroscopeLoadTask != null) repeatHoroscopeLoadTask.stop();
        if (moonLoader != null) moonLoader.stop();
        if (weatherLoader != null) weatherLoader.stop();
        ApiLoaderService.stopLoadHoroscope(context);
    }

    /**
     * Uses GONE instead of INVISIBLE, so the hidden wheel takes up no layout space.
     */
    private void loadingVisible(boolean visible) {
        if (visible) {
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through the helper with the attach-time context, so the inflater
        // and container passed in are not used.
        view = Inflater.inflate(context, R.layout.fragment_for_you);
        loading = (ProgressWheel) view.findViewById(R.id.loading);
        rootView = view.findViewById(R.id.rootView);
        bgImage = (ImageView) view.findViewById(R.id.bgImage);
        city = (TextView) view.findViewById(R.id.city);
        date = (TextView) view.findViewById(R.id.date);
        moonDay = (TextView) view.findViewById(R.id.moonDay);
        moonStarts = (TextView) view.findViewById(R.id.moonStarts);
        moonIcon = (ImageView) view.findViewById(R.id.moonIcon);
        date = (TextView) view.findViewById(R.id.date);
        horoscope = (GridView) view.findViewById(R.id.horoscope);
        temperature = (TextView) view.findViewById(R.id.temperature);
        weatherIcon = (ImageView) view.findViewById(R.id.weatherIcon);
        footer = view.findViewById(R.id.footer);
        // The adapter is built from the grid itself. Its titles and icons arrays are indexed by
        // grid position, as the click handler below relies on.
        adapter = new HoroscopeAdapter(horoscope);
        horoscope.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes the parallel titles and icons arrays. The horoscope
                // text is then looked up by title in the database, and if no row matches, the
                // click does nothing.
                HoroscopeModel model = db.getHoroscopeByTitle(adapter.titles[i]);
                if (model != null) {
                    DialogHoroscope.show(getFragmentManager(), adapter.icons[i], model);
                }
            }
        });
        // The wheel stays visible until the horoscope listener receives COMPLETE. Weather and moon
        // results do not hide it.
        loadingVisible(true);
        return view;
    }

    private View view;

    private void initBgRadioControl() {
        ViewMeter.measure(bgImage, new ViewMeter.ViewMeterListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void result(int width, int height) {
                rootView.setVisibility(View.GONE);
                final Bitmap original = BitmapHelper.getViewBitmap(view);
                bgImage.setVisibility(View.GONE);
                rootView.setVisibility(View.VISIBLE);
                loadingVisible(true);
                Task.async(new AsyncInterface() {
                    @Override
                    public Object asyncWorkWithResult() {
                        return FastBlur.doBlur(
                                original,
                                25,
                                false);
                    }

                    @Override
                    public void afterAsync(Object o) {
                        Bitmap blur = (Bitmap) o;
                        if (android.os.Build.VERSION.SDK_INT < 16) {
                            view.setBackgroundDrawable(new BitmapDrawable(getResources(), blur));
                        } else {
                            view.setBackground(new BitmapDrawable(getResources(), blur));
                        }
                        bgImage.setImageBitmap(null);
                        loadingVisible(false);
                    }
                });

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Reads the mini radio state from MainActivity and mirrors it onto the footer. Like
     * setMiniRadioVisible, it needs footer, which is set only once onCreateView has run.
     */
    public void setFooterVisibility() {
        setMiniRadioVisible(mainActivity.isMiniRadioVisible());
    }

    public void setMiniRadioVisible(boolean visible) {
        if (visible) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }
}
