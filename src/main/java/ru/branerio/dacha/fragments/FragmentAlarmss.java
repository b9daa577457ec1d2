/*
 * Shows the alarm screen: a list of alarms under a header that edits one main alarm (weekdays,
 * time, on/off switch, vibrate and station). onAttach stores the context, Settings and a
 * DatabaseHelper. onCreateView starts initMainAlarm, which loads the main alarm through Database
 * on a background task, creating a default alarm if none exists. Its afterAsync step then builds
 * the header, footer and adapter and fills them. Until that finishes, `alarm` and every header
 * view are null, so onFragmentShow and the station listener check headerView first. Each change to
 * the main alarm is written through Database init/update/deactivate and then broadcast to
 * AlarmServiceBroadcastReceiver.
 */
package ru.branerio.dacha.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import by.soldeto.lib.helper.layout.Inflater;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.IntegerListener;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Calendar;
import java.util.List;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.adapter.AlarmssAdapter;
import ru.branerio.dacha.alarm.Alarm;
import ru.branerio.dacha.alarm.Alarm.Day;
import ru.branerio.dacha.alarm.Alarm.Difficulty;
import ru.branerio.dacha.alarm.database.Database;
import ru.branerio.dacha.alarm.service.AlarmServiceBroadcastReceiver;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.StationModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogSelectStation;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.service.ApiLoaderService;

public class FragmentAlarmss extends BaseFragment {

    /**
     * Given to the inherited show(Context, String) and to Analytics.logScreenChange, so it names
     * both the fragment lookup and the logged screen.
     */
    public static final String TAG = "FragmentAlarms";
    /**
     * Index of the drawer menu item that onFragmentShow marks as selected.
     */
    public static final int POSITION = 4;

    /**
     * Set in onAttach, which runs before onCreateView, so every later method can rely on it.
     */
    private Context context;
    private MainActivity mainActivity;
    private View view;
    private SwipeMenuListView listView;
    private AlarmssAdapter adapter;
    private View headerView;
    private View footerView;
    /**
     * Inner view of footerView; it is the part that is hidden or shown, while footerView stays
     * attached to the list.
     */
    private View footer;

    private TextView alarmTime;
    private SwitchCompat switchCompat;

    private View extendedDown;
    private View extendedUp;
    private View extendedContainer;

    /**
     * The main alarm edited by the header; null until the background load in initMainAlarm
     * finishes, and then the first alarm returned by Database.getAll().
     */
    private Alarm alarm;
    /**
     * Only used inside initMainAlarm to pick its first element.
     */
    private List<Alarm> alarms;


    private TextView titleStation;
    private CheckBox checkBoxVibrate;

    private TextView monday;
    private TextView tuesday;
    private TextView wednesday;
    private TextView thursday;
    private TextView friday;
    private TextView saturday;
    private TextView sunday;

    /**
     * Loaded from DatabaseHelper; Settings stores an index into this list for the chosen station.
     */
    private List<StationModel> stations;
    private TextView daysOfWeekTextView;
    private Settings settings;
    /**
     * Current broadcast listener; replaced on each show and stopped in onDestroy.
     */
    private Shout shout;
    private DatabaseHelper db;
    private ProgressWheel loading;
    private TextView noAlarms;

    public static void show(Context context) {
        show(context, TAG);
    }

    /**
     * Runs before onCreateView, so context, settings and db exist when the async load and the
     * views need them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        this.mainActivity = MainActivity.get(activity);
        this.settings = Settings.create(context);
        this.db = new DatabaseHelper(context);
    }

    /**
     * Runs on a background task; all view work waits for afterAsync, which runs after asyncWork
     * has finished.
     */
    private void initMainAlarm() {
        Task.async(new AsyncInterface() {
            @Override
            public void asyncWork() {
                // Every Database access is bracketed by init and deactivate, here and in every
                // listener below.
                Database.init(context);
                alarms = Database.getAll();
                Database.deactivate();

                // Only the first stored alarm is edited by the header; any others are ignored
                // here.
                if (alarms != null && alarms.size() > 0)
                    alarm = alarms.get(0);

                // With no stored alarm, a default is built: no tone path, EASY difficulty, no
                // vibration, switched off and set for every day.
                if (alarm == null) {
                    alarm = new Alarm();

                    alarm.setAlarmTonePath("");
                    alarm.setDifficulty(Difficulty.EASY);
                    alarm.setVibrate(false);
                    alarm.setAlarmActive(false);

                    // The order of this array does not matter for display, because
                    // setupDaysOfWeekText checks the days in a fixed Monday-to-Sunday order.
                    alarm.setDays(new Day[]{
                            Day.SATURDAY,
                            Day.MONDAY,
                            Day.THURSDAY,
                            Day.TUESDAY,
                            Day.FRIDAY,
                            Day.SUNDAY,
                            Day.WEDNESDAY});

                    // Today's date at 00:00:00, so a new alarm shows as midnight; milliseconds
                    // keep their current value.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    alarm.setAlarmTime(calendar);

                    Database.init(context);
                    Database.create(alarm);
                    Database.deactivate();

                    // Reads the list back after create, so `alarm` becomes the object the store
                    // returns, which later Database.update calls receive.
                    Database.init(context);

                    alarms = Database.getAll();
                    Database.deactivate();

                    if (alarms != null && alarms.size() > 0)
                        alarm = alarms.get(0);

                }


            }

            @Override
            public void afterAsync() {
                // Order matters. initListView builds the header from alarm.getDays(), so alarm
                // must already be set. initMainAlarmView then fills the header views that call
                // created, and the rest fills what a show before this load had to skip.
                initListView();
                initMainAlarmView();
                setupViewsForAlarm();
                setupDaysOfWeekText();
                setExtendedVisibility(true);
                // onFragmentShow may have loaded the stations before the header existed and
                // skipped the title; it is set now that titleStation exists.
                if (stations != null && stations.size() > 0)
                    setTitleByAlarmStation();
            }
        });
    }

    /**
     * Reloads the adapter from DatabaseHelper.getAlarms() and shows the "no alarms" text when the
     * adapter is empty or not yet created.
     */
    @Override
    public void onFragmentResume() {
        if (adapter != null) {
            adapter.setModels(db.getAlarms());

            if (adapter.getCount() > 0) {
                noAlarms.setVisibility(View.GONE);
            } else {
                noAlarms.setVisibility(View.VISIBLE);
            }
        } else {
            noAlarms.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs each time the fragment is shown. It configures the action bar, refreshes the list and
     * stations, and re-registers the station listener.
     */
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        Analytics.logScreenChange(TAG);

        // The menu this enables is cleared again in onCreateOptionsMenu, so the action bar shows
        // no fragment items.
        setHasOptionsMenu(true);

        MainActivity.get(context)
                .setMenuItemSelected(POSITION)
                .setActionBarTitle(getString(R.string.alarms))
                .setActionBarTitleTextViewColor(R.color.white)
                .setMenuEnabled(true)
                .setHomeButtonImageResource(R.drawable.ic_drawer)
                .showActionBar();

        if (adapter != null) {
            adapter.setModels(db.getAlarms());

            if (adapter.getCount() > 0) {
                noAlarms.setVisibility(View.GONE);
            } else {
                noAlarms.setVisibility(View.VISIBLE);
            }
        } else {
            noAlarms.setVisibility(View.VISIBLE);
        }

        // Scrolls back to the top, so the header is visible on each show.
        if (listView != null)
            listView.setSelection(0);

        // Stations are re-read on every show because the API loader may have filled the table in
        // the meantime.
        stations = db.getStations();

        if (stations != null && stations.size() > 0 && headerView != null)
            setTitleByAlarmStation();

        // The spinner replaces workView while there are no stations; setTitleByAlarmStation hides
        // it once a station title has been set.
        loadingVisible(stations == null || stations.size() == 0);

        initStationsLoadlistener();

        // These need `alarm` and the header views, which exist only after the async load in
        // initMainAlarm has finished; until then that load fills them.
        if (headerView != null) {
            setupViewsForAlarm();
            setupDaysOfWeekText();
            setExtendedVisibility(true);
        }

        // Matches the spacer under the list to whether MainActivity currently shows the mini
        // radio.
        setFooterVisibility();
    }

    /**
     * Stops the previous listener first, so repeated shows never leave more than one registered.
     */
    private void initStationsLoadlistener() {
        if (shout != null)
            shout.stop();

        shout = Shout.create(context, "API_LOADER").setListener(new IntegerListener() {
            @Override
            public void onReceiveInteger(int i, int code) {
                // Only a completed STATIONS load matters; other codes and progress values are
                // ignored.
                if (code == ApiLoaderService.STATIONS && i == ApiLoaderService.COMPLETE) {
                    stations = db.getStations();
                    // The broadcast can arrive before the async load has built the header, so the
                    // title is set only once headerView exists.
                    if (headerView != null)
                        setTitleByAlarmStation();
                }
            }
        });
    }

    /**
     * Needs a non-null stations list and an existing titleStation. If the saved index is outside
     * the list, for example 5 with 3 stations, the first station is shown and 0 is saved. With an
     * empty list nothing changes and the spinner stays.
     */
    private void setTitleByAlarmStation() {
        int index = settings.getAlarmStation();
        StationModel model = index >= 0 && index < stations.size() ? stations.get(index) : null;

        if (model != null) {
            titleStation.setText(model.name);
            loadingVisible(false);
        } else if (stations.size() > 0) {
            model = stations.get(0);
            titleStation.setText(model.name);
            settings.setAlarmStation(0);
            loadingVisible(false);
        }

    }

    /**
     * In both branches extendedContainer ends VISIBLE and extendedDown ends GONE, so the argument
     * does not change the outcome.
     */
    private void setExtendedVisibility(boolean up) {
        if (up) {
            extendedContainer.setVisibility(View.VISIBLE);
            extendedDown.setVisibility(View.GONE);
        } else {
            extendedDown.setVisibility(View.GONE);
            extendedContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches leave extendedContainer VISIBLE and extendedDown GONE.
     */
    private void tougleExtendedVisibility() {
        if (extendedContainer.getVisibility() == View.GONE) {
            extendedContainer.setVisibility(View.VISIBLE);
            extendedDown.setVisibility(View.GONE);
        } else {
            extendedDown.setVisibility(View.GONE);
            extendedContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listeners on the switch and checkbox are already attached, so setChecked fires them when
     * the state changes. They then write the same value back and send the schedule broadcast.
     */
    private void initMainAlarmView() {
        checkBoxVibrate.setChecked(alarm.getVibrate());
        alarmTime.setText(alarm.getAlarmTimeString());
        switchCompat.setChecked(alarm.getAlarmActive());
    }

    /**
     * Reads the mini radio state from MainActivity and applies it to the footer spacer.
     */
    public void setFooterVisibility() {
        boolean visible = mainActivity.isMiniRadioVisible();
        setMiniRadioVisible(visible);
    }

    /**
     * footer is null until initFooterView has run in afterAsync; a call before that does nothing.
     */
    public void setMiniRadioVisible(boolean visible) {
        if (footer != null)
            if (visible) {
                footer.setVisibility(View.VISIBLE);
            } else {
                footer.setVisibility(View.GONE);
            }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through Inflater with the stored context, not the supplied inflater; the header
        // and footer are added later by initListView.
        view = Inflater.inflate(context, R.layout.fragment_alarmss);

        listView = (SwipeMenuListView) view.findViewById(R.id.listView);
        loading = (ProgressWheel) view.findViewById(R.id.loading);
        noAlarms = (TextView) view.findViewById(R.id.noAlarms);

        workView = view.findViewById(R.id.workView);
        // The load fills the header asynchronously, so the returned view has only the list, the
        // spinner and the empty text ready at first.
        initMainAlarm();

        return view;
    }

    /**
     * Container shown in place of the spinner; loadingVisible always makes exactly one of the two
     * visible.
     */
    private View workView;

    private void loadingVisible(boolean visible) {
        if (visible) {
            workView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
            workView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds the header and footer only once, but builds a new adapter on every call. Both are added
     * before setAdapter, because older ListView versions reject addHeaderView after an adapter is
     * set.
     */
    private void initListView() {

        if (headerView == null) initHeaderView();
        if (footerView == null) initFooterView();

        adapter = new AlarmssAdapter(listView);

        listView.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);

                deleteItem.setBackground(getResources().getDrawable(R.color.alarms_item_delete));

                // The delete button is as wide as the alarms_height dimension.
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.alarms_height));
                deleteItem.setIcon(R.drawable.ic_alarms_cross);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Removes the swiped row through the adapter; returning true reports the click as
                // handled.
                adapter.remove(position);

                return true;
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });


        // Hides the divider drawn above the footer spacer.
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies list position 0 and opens nothing, so adapter item n is at
                // list position n + 1.
                if (position > 0)
                    ViewActivity.start(context, ViewActivity.ViewType.PROGRAM, adapter.getItem(position - 1).id);
            }
        });

        // Same empty check as in onFragmentShow, applied to the freshly created adapter.
        if (adapter.getCount() > 0) {
            noAlarms.setVisibility(View.GONE);
        } else {
            noAlarms.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Builds the spacer row below the list that is shown while the mini player is visible.
     */
    private void initFooterView() {
        footerView = Inflater.inflate(context, R.layout.spacer_mini_player);
        footer = footerView.findViewById(R.id.footer);

        footerView.setBackgroundColor(android.R.color.transparent);
        // Returning true consumes every touch on the spacer, so taps there do not reach the list.
        footer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        listView.addFooterView(footerView);
    }


    /**
     * Flips the tapped day and adds it to or removes it from the alarm. If only Monday is selected
     * and Monday is tapped, removeDay leaves no days, so Monday is selected again and re-added,
     * and nothing is saved or broadcast. Any other change is saved and rescheduled.
     */
    private void setDay(TextView day, Day d) {
        day.setSelected(!day.isSelected());

        if (day.isSelected()) {
            alarm.addDay(d);
            day.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            alarm.removeDay(d);
            day.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
        }

        // at least one day must stay selected
        if (alarm.getDays() == null || alarm.getDays().length <= 0) {
            day.setSelected(true);
            alarm.addDay(d);
            day.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            Database.init(context);
            Database.update(alarm);
            Database.deactivate();
            callMathAlarmScheduleService();
        }

        setupDaysOfWeekText();
    }

    /**
     * Builds the day abbreviations in Monday-to-Sunday order, each followed by a space, then drops
     * the final space. With Monday and Friday enabled, "Пн Пт " becomes "Пн Пт". At least one day
     * must be enabled, since an empty string would make substring(0, -1) throw.
     */
    private void setupDaysOfWeekText() {
        String daysText = "";

        if (alarm.isDayEnabled(Day.MONDAY))
            daysText += "Пн ";
        if (alarm.isDayEnabled(Day.TUESDAY))
            daysText += "Вт ";
        if (alarm.isDayEnabled(Day.WEDNESDAY))
            daysText += "Ср ";
        if (alarm.isDayEnabled(Day.THURSDAY))
            daysText += "Чт ";
        if (alarm.isDayEnabled(Day.FRIDAY))
            daysText += "Пт ";
        if (alarm.isDayEnabled(Day.SATURDAY))
            daysText += "Сб ";
        if (alarm.isDayEnabled(Day.SUNDAY))
            daysText += "Вс ";

        String daysStriped = daysText.substring(0, daysText.length() - 1);

        daysOfWeekTextView.setText(daysStriped);
    }

    /**
     * Needs a loaded `alarm`, because it reads its days to mark the day views. It first resets all
     * seven views to unselected and the inactive color, then highlights the alarm's days in
     * orange.
     */
    private void initHeaderView() {
        headerView = Inflater.inflate(context, R.layout.header_alarm);

        monday = (TextView) headerView.findViewById(R.id.monday);
        tuesday = (TextView) headerView.findViewById(R.id.tuesday);
        wednesday = (TextView) headerView.findViewById(R.id.wednesday);
        thursday = (TextView) headerView.findViewById(R.id.thursday);
        friday = (TextView) headerView.findViewById(R.id.friday);
        saturday = (TextView) headerView.findViewById(R.id.saturday);
        sunday = (TextView) headerView.findViewById(R.id.sunday);

        daysOfWeekTextView = (TextView) headerView.findViewById(R.id.daysOfWeekTextView);

        extendedContainer = headerView.findViewById(R.id.extendedContainer);
        extendedDown = headerView.findViewById(R.id.extendedDown);
        extendedUp = headerView.findViewById(R.id.extendedUp);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tougleExtendedVisibility();
            }
        };

        // The selected state of each day view is what setDay later flips, so it must match the
        // alarm's days from the start.
        monday.setSelected(false);
        tuesday.setSelected(false);
        wednesday.setSelected(false);
        thursday.setSelected(false);
        friday.setSelected(false);
        saturday.setSelected(false);
        sunday.setSelected(false);

        monday.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
        tuesday.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
        wednesday.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
        thursday.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
        friday.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
        saturday.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
        sunday.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));

        Day[] days = alarm.getDays();

        // Each stored day marks one view; a repeated day only sets the same view twice.
        for (Day d : days) {
            switch (d) {
                case MONDAY:
                    monday.setSelected(true);
                    monday.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
                case TUESDAY:
                    tuesday.setSelected(true);
                    tuesday.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
                case WEDNESDAY:
                    wednesday.setSelected(true);
                    wednesday.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
                case THURSDAY:
                    thursday.setSelected(true);
                    thursday.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
                case FRIDAY:
                    friday.setSelected(true);
                    friday.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
                case SATURDAY:
                    saturday.setSelected(true);
                    saturday.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
                case SUNDAY:
                    sunday.setSelected(true);
                    sunday.setTextColor(context.getResources().getColor(R.color.orange));
                    break;
            }
        }

        monday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDay(monday, Day.MONDAY);
            }
        });

        tuesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDay(tuesday, Day.TUESDAY);
            }
        });

        wednesday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDay(wednesday, Day.WEDNESDAY);
            }
        });

        thursday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDay(thursday, Day.THURSDAY);
            }
        });

        friday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDay(friday, Day.FRIDAY);
            }
        });

        saturday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDay(saturday, Day.SATURDAY);
            }
        });

        sunday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDay(sunday, Day.SUNDAY);
            }
        });

        // The time text and the switch sit inside one nested view, and the station title and
        // vibrate box inside another.
        View alarmSwitchView = headerView.findViewById(R.id.alarmSwitchView);

        alarmTime = (TextView) alarmSwitchView.findViewById(R.id.alarmTime);

        switchCompat = (SwitchCompat) alarmSwitchView.findViewById(R.id.switchCompat);

        View alarmSettingsView = headerView.findViewById(R.id.alarmSettingsView);

        titleStation = (TextView) alarmSettingsView.findViewById(R.id.titleStation);
        checkBoxVibrate = (CheckBox) alarmSettingsView.findViewById(R.id.checkBoxVibrate);

        checkBoxVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Like the other header controls, this saves the whole alarm and sends the
                // schedule broadcast so the receiver can reschedule.
                alarm.setVibrate(checked);

                Database.init(context);
                Database.update(alarm);
                Database.deactivate();

                callMathAlarmScheduleService();
            }
        });

        titleStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen station is stored only in Settings as a list index; the alarm is not
                // updated and no broadcast is sent.
                DialogSelectStation.show(getChildFragmentManager()).setListener(new DialogSelectStation.Listener() {
                    @Override
                    public void selected(StationModel model, int position) {
                        titleStation.setText(model.name);
                        settings.setAlarmStation(position);
                    }
                });
            }
        });


        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Recolors the header at once, then saves and reschedules.
                alarm.setAlarmActive(checked);
                setupViewsForAlarm();

                Database.init(context);
                Database.update(alarm);
                Database.deactivate();

                callMathAlarmScheduleService();
            }
        });


        alarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to 00:00 if no alarm is loaded; otherwise the picker opens at the
                // alarm's current hour and minute, in 24-hour mode.
                int hourOfDay = 0;
                int minute = 0;

                if (alarm != null) {
                    hourOfDay = alarm.getAlarmTime().get(Calendar.HOUR_OF_DAY);
                    minute = alarm.getAlarmTime().get(Calendar.MINUTE);
                }

                TimePickerDialog dailog = new TimePickerDialog(context, R.style.Theme_Dialog, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // Today's date with the picked time and zero seconds; picking 7:30 gives
                        // 07:30:00 today.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        calendar.set(Calendar.SECOND, 0);

                        alarm.setAlarmTime(calendar);

                        Database.init(context);
                        Database.update(alarm);
                        Database.deactivate();

                        // Refreshes the time text; the switch and checkbox keep their states, so
                        // their listeners do not fire here.
                        initMainAlarmView();
                        callMathAlarmScheduleService();
                        setupViewsForAlarm();
                    }
                }, hourOfDay, minute, true);

                dailog.show();
                // The title is set after show(), once the dialog has been shown.
                dailog.setTitle("Время");
            }
        });

        // Added as a header, this view takes list position 0, which is why the item click handler
        // subtracts one.
        listView.addHeaderView(headerView);
    }

    /**
     * Orange marks an active alarm and the inactive color a switched-off one; both the day text
     * and the time follow the switch.
     */
    private void setupViewsForAlarm() {
        if (alarm.getAlarmActive()) {
            daysOfWeekTextView.setTextColor(context.getResources().getColor(R.color.orange));
            alarmTime.setTextColor(context.getResources().getColor(R.color.orange));
        } else {
            daysOfWeekTextView.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
            alarmTime.setTextColor(context.getResources().getColor(R.color.alarm_dayofweek_inactive));
        }
    }

    /**
     * Sends an explicit broadcast to AlarmServiceBroadcastReceiver with no receiver permission;
     * every saved change to the main alarm ends with this call.
     */
    protected void callMathAlarmScheduleService() {
        Intent serviceIntent = new Intent(context, AlarmServiceBroadcastReceiver.class);
        context.sendBroadcast(serviceIntent, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item from the menu, so this fragment adds nothing to the action bar.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shout may still be null if the fragment was never shown.
        if (shout != null)
            shout.stop();
    }

}
