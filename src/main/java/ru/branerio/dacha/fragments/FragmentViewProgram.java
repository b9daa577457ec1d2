/*
 * Shows one program's details in a fragment hosted by ViewActivity. The host passes the program id
 * through setId, onAttach loads the program and any alarm for it from DatabaseHelper, and
 * onCreateView inflates the layout, sets up the description WebView, fills in title, time,
 * description HTML and photo, and then sizes the photo area once the view has been measured. When
 * the program has intervals, an alarm menu item opens a time dialog, and the choice is stored as
 * an AlarmModel and handed to alarm.save. The WebView is paused, resumed and emptied along with
 * the fragment lifecycle, and a footer spacer follows whether the host's mini radio is showing.
 */
package ru.branerio.dacha.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldeto.lib.helper.ViewMeter;
import by.soldeto.lib.helper.convertation.DP;
import by.soldeto.libold.helper.convertation.ResizeHelper;
import by.soldeto.lib.helper.layout.Inflater;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.db.entity.AlarmModel;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogSelectTime;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.helper.WebViewHelper;

public class FragmentViewProgram extends BaseViewFragment {
    public static final String TAG = "FragmentViewDj";
    private Context context;
    private DatabaseHelper db;
    private ProgramModel model;
    private View view;
    private ViewActivity mainActivity;
    private ActionBar actionBar;
    private Toolbar toolBar;
    private WebView description;
    private int actionBarSize;
    private TextView title;
    private TextView date;
    private View photoSpacer;
    private ImageView photo;
    private View photoSpacer2;
    /**
     * Program id supplied by setId. It is read in onAttach, so it must be set before the fragment
     * is attached.
     */
    private int id;
    /**
     * Set by fillViews when the program has a non-empty intervals string. It decides whether
     * onCreateOptionsMenu shows the alarm item.
     */
    private boolean hasIntervals = false;

    /**
     * Alarm already stored for this program, or null. It is created on the first dialog choice and
     * reused afterwards.
     */
    private AlarmModel alarm;
    private View miniRadioSpacer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        mainActivity = ViewActivity.get(context);
        db = DatabaseHelper.get(context);
        actionBar = mainActivity.getAB();
        actionBarSize = (int) getResources().getDimension(R.dimen.ab_size);
        toolBar = mainActivity.getToolbar();

        // A null program skips the alarm lookup and analytics, and fillViews then finishes the
        // host activity instead of filling views.
        model = db.getProgram(id);
        if (model != null) {
            alarm = db.getAlarmByProgramId(model.id);
            Analytics.logScreenChange(TAG, model.name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        initActionBar();
        view = Inflater.inflate(context, R.layout.fragment_view_program);
        photo = (ImageView) view.findViewById(R.id.photo);
        photoSpacer = view.findViewById(R.id.photoSpacer);
        photoSpacer2 = view.findViewById(R.id.photoSpacer2);
        title = (TextView) view.findViewById(R.id.title);
        date = (TextView) view.findViewById(R.id.date);
        description = (WebView) view.findViewById(R.id.description);

        miniRadioSpacer = view.findViewById(R.id.miniRadioSpacer);


        initDescription();
        fillViews();
        // Photo sizes depend on the real width, so they are applied only after ViewMeter reports
        // the measured size.
        ViewMeter.measure(view, new ViewMeter.ViewMeterListener() {
            @Override
            public void result(int width, int height) {
                // The 690x288 reference size is fitted to the measured width, and size[1] becomes
                // the height of the photo and of the first spacer.
                int[] size = ResizeHelper.fitToWidth(690, 288, width);

                RelativeLayout.LayoutParams layoutParamsPhoto = (RelativeLayout.LayoutParams) photo.getLayoutParams();
                LinearLayout.LayoutParams layoutParamsPhotoSpacer = (LinearLayout.LayoutParams) photoSpacer.getLayoutParams();
                LinearLayout.LayoutParams layoutParamsPhotoSpacer2 = (LinearLayout.LayoutParams) photoSpacer2.getLayoutParams();

                layoutParamsPhoto.width = width;
                layoutParamsPhoto.height = size[1];

                layoutParamsPhotoSpacer.width = width;
                layoutParamsPhotoSpacer.height = size[1];

                layoutParamsPhotoSpacer2.width = width;
                // The second spacer is kept 60dp shorter than the photo height, converted to
                // pixels for this screen.
                layoutParamsPhotoSpacer2.height = size[1] - DP.get(context, 60.0F);

                // The layout params were changed after measuring, so each view must request a new
                // layout for the new sizes to take effect.
                photo.requestLayout();
                photoSpacer.requestLayout();
                photoSpacer2.requestLayout();
            }
        });
        // Sets the spacer once at creation; later changes arrive through
        // onMiniRadioVisivilityChanged.
        setFooterVisibility();
        return view;
    }

    public void setFooterVisibility() {
        // The spacer takes up room only while the host reports the mini radio as visible.
        if (mainActivity.isMiniRadioVisible()) {
            miniRadioSpacer.setVisibility(View.VISIBLE);
        } else {
            miniRadioSpacer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMiniRadioVisivilityChanged(boolean visivility) {
        setFooterVisibility();
    }

    private void initDescription() {
        final WebSettings settings = description.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);

        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setDomStorageEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setAllowFileAccess(true);
        description.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        description.setScrollbarFadingEnabled(false);

        description.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView mWebView = new WebView(view.getContext());
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(mWebView);
                resultMsg.sendToTarget();

                return true;
            }
        });

        description.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // web links are opened in an external browser
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    // Links that are not plain web links load inside the description WebView
                    // itself.
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Forces a white page background after every load through a javascript: URL, which
                // works because JavaScript was enabled above.
                view.loadUrl("javascript:document.body.style.background = '#FFFFFF';");
            }
        });
    }

    @TargetApi(11)
    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause exists only from API 11, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            description.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the pause above when the screen comes back.
        description.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading an empty document replaces the current page, so content stops before the WebView
        // is paused.
        description.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

        try {
            // Calls WebView.onPause through reflection; any of the four failures is printed and
            // ignored, so destruction carries on.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(description, (Object[]) null);

        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();

        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();

        } catch (InvocationTargetException ite) {
            ite.printStackTrace();

        } catch (IllegalAccessException iae) {
            iae.printStackTrace();

        }
    }

    private void fillViews() {
        if (model != null) {
            title.setText(model.name);

            // Only the empty string and null count as having no intervals; any other text enables
            // the alarm menu.
            if (model.intervals != null && !model.intervals.equals("")) {
                hasIntervals = true;
            }

            date.setText(model.getTimeFromText());
            if (model.description != null && !model.description.equals("")) {
                // Turns root-relative link targets into absolute addresses on a fixed site, so
                // that shouldOverrideUrlLoading sends them to the external browser. For example,
                // href="/news becomes the site prefix followed by news. The pattern has no regex
                // metacharacters, so replaceAll matches it literally.
                String tmp = model.description.replaceAll("<a href=\"/", "<a href=\"/".replace("/", "http://www.station.example/"));
                // Protocol-relative video embed sources get an explicit http scheme, because the
                // page is loaded with a null base URL.
                tmp = tmp.replaceAll("src=\"//www.youtube.com", "src=\"http://www.youtube.com");
                // Wraps the fragment in a full HTML page that uses the named font file before
                // loading it.
                String html = WebViewHelper.getHtmlTextWithFont(tmp, "Roboto-Regular.ttf");
                description.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }

            // An empty or null photo address hides the image view entirely instead of leaving a
            // blank area.
            if (model.photo != null && !model.photo.equals("")) {
                photo.setVisibility(View.VISIBLE);
                UilHelper.displayImage(model.photo, photo);

            } else photo.setVisibility(View.GONE);
        } else mainActivity.finish();
    }

    private void initActionBar() {
        setHasOptionsMenu(true);
        actionBar.setTitle(context.getString(R.string.view_program));
        mainActivity.setActionBarTitleTextViewColor(R.color.white);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items the host may have added, so this screen shows only its own menu: the alarm
        // item appears only when intervals exist.
        menu.clear();

        if (hasIntervals) inflater.inflate(R.menu.vew_program, menu);

        if (mainActivity != null) {
            mainActivity.setHomeButtonIcon(R.drawable.ic_back_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_alarm) {
            // Maps the stored lead time to the dialog's preselected row: 5→0, 10→1, 20→2, 30→3,
            // and anything else or no alarm → 0. For example, an alarm with before = 20 opens the
            // dialog on row 2.
            int num = 0;
            if (alarm != null) {
                switch (alarm.before) {
                    case 5:
                        num = 0;
                        break;
                    case 10:
                        num = 1;
                        break;
                    case 20:
                        num = 2;
                        break;
                    case 30:
                        num = 3;
                        break;
                    default:
                        num = 0;
                        break;
                }
            }
            DialogSelectTime.show(getFragmentManager(), num).setListener(new DialogSelectTime.Listener() {
                @Override
                public void selected(int time, int before) {
                    // A first alarm copies the id, time text and name from the program; an
                    // existing one is removed from the context under the program id before it is
                    // saved again.
                    if (alarm == null) {
                        alarm = new AlarmModel();
                        alarm.before = before;
                        alarm.id = model.id;
                        alarm.timeStr = model.getTimeFromText();
                        alarm.title = model.name;
                    } else {
                        alarm.remove(context, model.id);
                    }
                    alarm.before = before;

                    try {
                        // The database row is written first; if it throws SQLException, alarm.save
                        // is skipped and the error is only printed.
                        db.getAlarmsDAO().createOrUpdate(alarm);
                        alarm.save(context, model);

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            });


            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The home button closes the whole host activity, not just this fragment.
            getActivity().finish();
            return true;

        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Returns this so creation and setup can be chained; it has effect only if called before
     * onAttach.
     */
    public FragmentViewProgram setId(int id) {
        this.id = id;
        return this;
    }
}
