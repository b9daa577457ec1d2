/*
 * Shows a venue contacts screen: a spinner of venues, and a list with a static map header, an
 * address header and one row per phone number of the selected venue. onAttach caches the host
 * activity, settings, database and DP helper. onCreateView shows only the loading wheel.
 * onViewCreated registers a listener on the "API_LOADER" channel and reads contacts from the
 * database, asking ApiLoaderService to load them when none are stored. Once data exists, the
 * spinner is built and, after the view is measured, the list is built. Failed loads retry every
 * second until a load completes or the fragment is destroyed.
 */
package ru.branerio.dacha.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.lib.helper.convertation.DP;
import by.soldeto.lib.helper.layout.Inflater;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.IntegerListener;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.ContactsActivity;
import ru.branerio.dacha.adapter.ContactsAdapter;
import ru.branerio.dacha.adapter.spinner.ContactsSpinnerAdapter;
import ru.branerio.dacha.data.Settings;
import ru.branerio.dacha.db.entity.ContactModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.service.ApiLoaderService;

public class FragmentContacts extends Fragment {
    public static final String TAG = "FragmentContacts";
    public static final int POSITION = 6;

    private View view;

    private ActionBar actionBar;
    private Toolbar toolBar;
    private ContactsActivity mainActivity;
    private Context context;
    private Shout shout;
    private DatabaseHelper db;
    /**
     * Holds at most one pending retry, because repeatAfterDelay stops the previous task before
     * scheduling a new one.
     */
    private Task repeatLoadTask;
    private Settings settings;

    private ListView listView;
    private DP dp;
    private View rootView;
    private View filterView;
    private ProgressWheel loading;
    private List<String> phones;
    private ImageView mapView;
    private View addressView;
    private TextView address;
    private Spinner filterSpinner;
    /**
     * Rows read from the database; every lookup indexes it with the spinner's selected position,
     * so spinner order must match list order.
     */
    private List<ContactModel> contactModels;
    /**
     * Assigned only in the spinner selection listener; the map and address header click reads its
     * latitude and longitude.
     */
    private ContactModel contactModel;
    private ContactsAdapter adapter;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        mainActivity = ContactsActivity.get(this.context);
        toolBar = mainActivity.getToolbar();
        actionBar = mainActivity.getAB();
        settings = Settings.create(this.context);
        db = DatabaseHelper.get(this.context);
        dp = new DP(this.context);
    }

    /**
     * Schedules ApiLoaderService.loadContacts after 1000 ms. Each FAIL or INTERNET_FAIL event
     * calls this again, so a failing load is retried once per second.
     */
    private void repeatAfterDelay() {
        if (repeatLoadTask != null) repeatLoadTask.stop();
        repeatLoadTask = Task.delay(new AsyncInterface() {
            @Override
            public void afterDelay() {
                ApiLoaderService.loadContacts(context);
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The listener is registered before the database read, so a load started below cannot
        // complete unobserved.
        super.onViewCreated(view, savedInstanceState);

        if (shout != null) shout.stop();
        // Receives a status integer and a loader type; other loaders on the same channel are
        // ignored by the type check.
        shout = Shout.create(context, "API_LOADER").setListener(new IntegerListener() {
            @Override
            public void onReceiveInteger(int integer, int type) {
                // type 3: contacts loader
                if (type == ApiLoaderService.CONTACTS) {
                    switch (integer) {
                        case ApiLoaderService.COMPLETE: {
                            contactModels = db.getContacts();
                            // A null or empty result leaves the loading wheel showing.
                            if (contactModels != null && contactModels.size() > 0) {
                                initSpinner();
                                // initList runs in the measure callback because fillMapView sizes
                                // the map header and its image URL from view.getWidth() and
                                // view.getHeight().
                                ViewMeter.measure(FragmentContacts.this.view, new ViewMeter.ViewMeterListener() {
                                    @Override
                                    public void result(int width, int height) {
                                        initList();
                                        adapter.setModels(contactModels.get(filterSpinner.getSelectedItemPosition()).getPhonesArray(), contactModels.get(filterSpinner.getSelectedItemPosition()).getPhonesNamesArray());
                                        loadingVisible(false);
                                    }
                                });
                            }
                            break;
                        }
                        // Both failure kinds fall through to the same delayed retry.
                        case ApiLoaderService.FAIL:
                        case ApiLoaderService.INTERNET_FAIL: {
                            repeatAfterDelay();
                            break;
                        }
                    }
                }
            }
        });

        // Stored contacts are shown at once without a network request; only an empty or null table
        // triggers a load.
        contactModels = db.getContacts();
        if (contactModels == null || contactModels.size() <= 0) {
            loadingVisible(true);
            ApiLoaderService.loadContacts(context);
        } else {
            initSpinner();
            ViewMeter.measure(this.view, new ViewMeter.ViewMeterListener() {
                @Override
                public void result(int width, int height) {
                    initList();
                    adapter.setModels(contactModels.get(filterSpinner.getSelectedItemPosition()).getPhonesArray(), contactModels.get(filterSpinner.getSelectedItemPosition()).getPhonesNamesArray());
                    loadingVisible(false);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shout != null) shout.stop();
        if (repeatLoadTask != null) repeatLoadTask.stop();
        ApiLoaderService.stopLoadContacts(context);
    }

    /**
     * Exactly one of the content root and the loading wheel is visible after each call.
     */
    private void loadingVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        } else {
            loading.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initActionBar();
        view = Inflater.inflate(context, R.layout.fragment_contacts);
        rootView = view.findViewById(R.id.rootView);
        filterView = view.findViewById(R.id.filterView);
        listView = (ListView) view.findViewById(R.id.listView);
        loading = (ProgressWheel) view.findViewById(R.id.loading);

        filterSpinner = (Spinner) filterView.findViewById(R.id.filterSpinner);

        loadingVisible(true);
        return view;
    }

    /**
     * Builds the spinner from contactModels titles; choosing a venue rebuilds the list for that
     * venue and records it in contactModel.
     */
    private void initSpinner() {
        if (contactModels == null) return;

        ContactsSpinnerAdapter adapter = new ContactsSpinnerAdapter(mainActivity, R.layout.view_filter_spinner, ContactsSpinnerAdapter.getTitles(contactModels));
        filterSpinner.setAdapter(adapter);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // initList also refills both headers, so the map and address follow the new
                // selection as well as the phone rows.
                initList();
                contactModel = contactModels.get(filterSpinner.getSelectedItemPosition());
                FragmentContacts.this.adapter.setModels(contactModel.getPhonesArray(), contactModel.getPhonesNamesArray());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Adds the map and address headers only on the first call; later calls refill the existing
     * header views. Then it swaps in a fresh ContactsAdapter with the selected venue's phones and
     * names and attaches the click handler.
     */
    private void initList() {
        if (mapView == null) {
            fillMapView();
            listView.addHeaderView(mapView);
        } else {
            fillMapView();
        }

        if (addressView == null) {
            fillAddressView();
            listView.addHeaderView(addressView);
        } else {
            fillAddressView();
        }

        // A new adapter is created on every call, so the field always points at the adapter the
        // list currently uses.
        adapter = new ContactsAdapter(listView);
        adapter.setModels(contactModels.get(filterSpinner.getSelectedItemPosition()).getPhonesArray(), contactModels.get(filterSpinner.getSelectedItemPosition()).getPhonesNamesArray());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the first two rows are the map and address headers
                if (position == 1 || position == 0) {
                    try {
                        // Locale.ENGLISH keeps the formatting independent of the device locale;
                        // latitude "55.75" and longitude "37.61" give "geo:55.75,37.61".
                        final String uri = String.format(Locale.ENGLISH, "geo:%s,%s", contactModel.latitude, contactModel.longitude);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        // Any failure, such as no app handling geo URIs, is printed and swallowed.
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if (position > 1) try {
                    // Subtracts the two header rows: list position 2 is adapter item 0, position 3
                    // is item 1.
                    String phoneNumber = adapter.getItem(position - 2);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // Spaces are removed before dialing, so "12 34" becomes "tel:1234".
                    // ACTION_DIAL opens the dialer without placing the call.
                    intent.setData(Uri.parse("tel:" + phoneNumber.replaceAll(" ", "")));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initActionBar() {
        // Enables the options menu so onCreateOptionsMenu can set the back icon.
        setHasOptionsMenu(true);
        actionBar.setTitle(getString(R.string.contacts));
        mainActivity.setActionBarTitleTextViewColor(R.color.white);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any inherited menu items; the screen only keeps the home button, shown as a white
        // back arrow.
        menu.clear();
        if (mainActivity != null) mainActivity.setHomeButtonIcon(R.drawable.ic_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the whole activity instead of popping a back stack.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the map header once, then reloads its image on later calls. Its height is a third of
     * the fragment view: a 1920 px tall view gives a 640 px header and a "...x640" map request.
     */
    public void fillMapView() {
        if (mapView == null) {
            int height = view.getHeight() / 3;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, height);

            mapView = new ImageView(context);
            mapView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Disk caching only, with the view reset before each load and a fade-in whose length
            // is read from an integer resource.
            ImageLoader.getInstance().displayImage(getMapImageLink(contactModels.get(filterSpinner.getSelectedItemPosition()).address, contactModels.get(filterSpinner.getSelectedItemPosition()).latitude, contactModels.get(filterSpinner.getSelectedItemPosition()).longitude,
                    view.getWidth(), view.getHeight() / 3), mapView, UilHelper.getOptions()
                    .displayer(new FadeInBitmapDisplayer(getResources().getInteger(R.integer.contacts_map_animation_time)))
                    .cacheOnDisk(true)
                    .cacheInMemory(false)
                    .resetViewBeforeLoading(true)
                    .build());
            mapView.setLayoutParams(params);
            // Placeholder colour shown in the header until the loader displays the bitmap.
            mapView.setImageResource(R.color.bg_contacts_map);
        } else {
            ImageLoader.getInstance().displayImage(getMapImageLink(contactModels.get(filterSpinner.getSelectedItemPosition()).address, contactModels.get(filterSpinner.getSelectedItemPosition()).latitude,
                    contactModels.get(filterSpinner.getSelectedItemPosition()).longitude, view.getWidth(), view.getHeight() / 3), mapView, UilHelper.getOptions()
                    .displayer(new FadeInBitmapDisplayer(getResources().getInteger(R.integer.contacts_map_animation_time)))
                    .cacheOnDisk(true)
                    .cacheInMemory(false)
                    .resetViewBeforeLoading(true)
                    .build());
        }
    }

    /**
     * Inflates the address header once and reuses its TextView, then writes the selected venue's
     * address on every call.
     */
    public void fillAddressView() {
        if (addressView == null) {
            addressView = Inflater.inflate(context, R.layout.item_contact_address);
            address = (TextView) addressView.findViewById(R.id.alarmTime);
        }
        address.setText(contactModels.get(filterSpinner.getSelectedItemPosition()).address);
        // Logs a screen change with the venue's city on each refill, so switching venues in the
        // spinner produces one analytics event per switch.
        Analytics.logScreenChange(TAG, contactModels.get(filterSpinner.getSelectedItemPosition()).city);
    }

    /**
     * Builds a static map URL centred on the URL-encoded address, with a red marker at
     * latitude,longitude. "%7C" is an encoded "|" separating the marker options. For width 1080
     * and height 300 the URL carries "size=1080x300". Returns "" if UTF-8 encoding throws.
     */
    public String getMapImageLink(String address, String latitude, String longitude, int width, int height) {
        String link = "";
        try {
            link = "http://maps.googleapis.com/maps/api/staticmap?center=+" + URLEncoder.encode(address, "UTF-8") + "&zoom=16&size=" + width + "x" + height + "&maptype=roadmap&markers=color:red%7Clabel:D%7C" + latitude + "," + longitude + "&sensor=false";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return link;
    }
}
