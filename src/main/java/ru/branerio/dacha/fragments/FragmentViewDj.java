/*
 * Shows one DJ's photo, name, surname and HTML description, read from the local database by the id
 * given through setId, and lets the user share the DJ. onAttach collects the hosting ViewActivity,
 * the database and the action bar; onCreateView inflates the layout, sets up the description web
 * view and calls fillViews. When the record or its description is missing, fillViews asks
 * ApiLoaderService to load it. The Shout listener set in onCreate reruns fillViews when the load
 * completes and schedules a retry one second later when it fails. Sharing picks a network in
 * DialogSocial, then tryPost logs in if needed and postInfo posts the message.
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
import android.widget.TextView;

import by.soldeto.libold.helper.callback.Callback;
import by.soldeto.lib.helper.layout.Inflater;
import by.soldeto.lib.helper.string.Strings;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.IntegerListener;
import by.soldeto.lib.task.Task;
import by.soldeto.lib.task.listeners.AsyncInterface;

import com.poloniumarts.social.OnUserLoggedInListener;
import com.poloniumarts.social.OnUserLoggedOutListener;
import com.poloniumarts.social.OnWallPostedListener;
import com.poloniumarts.social.SocialNetwork;
import com.poloniumarts.social.User;

import java.lang.reflect.InvocationTargetException;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.db.entity.DjModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogSocial;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.helper.WebViewHelper;
import ru.branerio.dacha.service.ApiLoaderService;

public class FragmentViewDj extends BaseViewFragment {
    public static final String TAG = "FragmentViewDj";
    /**
     * Hosting activity, captured in onAttach; onCreateView, the footer spacer and sharing all read
     * it, so it must be set before the view is built.
     */
    private ViewActivity mainActivity;
    private Context context;
    private View view;
    private ImageView photo;
    private TextView name, surname;
    private WebView description;
    private int actionBarSize;
    private ActionBar actionBar;
    private Shout shout;
    /**
     * Pending delayed reload; kept so a new retry or onDestroy can stop the previous one.
     */
    private Task repeatLoadTask;
    private DatabaseHelper db;
    private DjModel model;
    /**
     * DJ record key, set through setId before the view is created; fillViews and every reload use
     * it, and it stays 0 if setId is never called.
     */
    private int id;
    private Toolbar toolBar;
    private View miniRadioSpacer;

    @Override
    public void onAttach(Activity activity) {
        // Every field set here is used later in onCreateView and fillViews, so they are ready
        // before any view work starts.
        super.onAttach(activity);
        context = activity;
        mainActivity = ViewActivity.get(context);
        db = DatabaseHelper.get(context);
        actionBar = mainActivity.getAB();
        actionBarSize = (int) getResources().getDimension(R.dimen.ab_size);
        toolBar = mainActivity.getToolbar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops a receiver left from an earlier create, so only one listener reacts to loader
        // broadcasts.
        if (shout != null) {
            shout.stop();
        }
        shout = Shout.create(context, "API_LOADER").setListener(new IntegerListener() {
            @Override
            public void onReceiveInteger(int state, int type) {
                // Only DJ_INFO broadcasts are handled; other types fall through without effect.
                switch (type) {
                    case ApiLoaderService.DJ_INFO: {
                        switch (state) {
                            case ApiLoaderService.COMPLETE: {
                                // Rereads the record from the database; if its description is
                                // still empty, fillViews requests another load, so the cycle goes
                                // on until a description is stored.
                                fillViews();
                            }
                            break;
                            case ApiLoaderService.FAIL: {
                                // Both failure kinds take the same path: a fresh request after the
                                // delay.
                                repeatAfterDelay();
                            }
                            break;
                            case ApiLoaderService.INTERNET_FAIL: {
                                repeatAfterDelay();
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        });


    }

    private void repeatAfterDelay() {
        // Stopping the old task first means at most one retry is pending, even when several
        // failures arrive close together.
        if (repeatLoadTask != null) {
            repeatLoadTask.stop();
        }
        repeatLoadTask = Task.delay(new AsyncInterface() {

            @Override
            public void afterDelay() {
                super.afterDelay();
                // Runs 1000 ms after scheduling; its result comes back through the Shout listener
                // set in onCreate.
                ApiLoaderService.loadDJInfo(context, id);
            }
        }, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set before inflating, so the title is in place when the content first
        // appears.
        initActionBar();
        view = Inflater.inflate(context, R.layout.fragment_view_dj);
        photo = (ImageView) view.findViewById(R.id.photo);
        name = (TextView) view.findViewById(R.id.name);
        surname = (TextView) view.findViewById(R.id.surname);
        description = (WebView) view.findViewById(R.id.description);
        miniRadioSpacer = view.findViewById(R.id.miniRadioSpacer);
        // The web view is configured before fillViews loads HTML into it, so the first page
        // already uses these settings and clients.
        initDescription();
        fillViews();
        setFooterVisibility();
        return view;
    }

    /**
     * The spacer keeps room at the bottom of the screen while the mini radio is showing; GONE
     * removes that room entirely.
     */
    public void setFooterVisibility() {
        if (mainActivity.isMiniRadioVisible()) {
            miniRadioSpacer.setVisibility(View.VISIBLE);
        } else {
            miniRadioSpacer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMiniRadioVisivilityChanged(boolean newValue) {
        setFooterVisibility();
    }

    private void initDescription() {
        WebSettings webSettings = description.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setAllowFileAccess(true);
        description.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        description.setScrollbarFadingEnabled(false);


        description.setWebChromeClient(new WebChromeClient() {
            // The popup gets a new WebView made with the same context and handed back through the
            // transport message; it is not added to any layout.
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(view.getContext());
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        description.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links open in an outside app through an ACTION_VIEW intent, and returning
                // true keeps them out of this view; any other scheme returns false and loads in
                // place.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:document.body.style.background = #FFFFFF ;");
            }
        });
    }

    @TargetApi(11)
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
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
        // The receiver and the retry are stopped first, so no callback reaches fillViews after the
        // fragment is gone.
        if (shout != null) {
            shout.stop();
        }
        if (repeatLoadTask != null) {
            repeatLoadTask.stop();
        }
        ApiLoaderService.stopLoadDJs(context);
        // Loads an empty page so the description stops showing content before the view is dropped.
        description.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        try {
            // Calls WebView.onPause by reflection; each lookup or invocation failure is printed
            // and ignored, so destroy still finishes.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(description, (Object[]) null);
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
        // Always rereads from the database, so a call after a completed load picks up freshly
        // stored data.
        model = db.getDj(id);
        if (model != null) {
            Analytics.logScreenChange(TAG, model.name + " " + model.surname);
            if (model.description != null && !model.description.equals("")) {
                // The replacement is the site's base address placed after the opening quote, so a
                // relative link such as href="/dj/5" becomes an absolute address ending in dj/5.
                String _dec =
                        model.description.replaceAll("<a href=\"/", "<a href=\"/".replace("/", "http://www.radio-station.example/"));
                // Rewrites protocol-relative YouTube sources to http, because the page is loaded
                // with a null base URL.
                _dec = _dec.replaceAll("src=\"//www.youtube.com", "src=\"http://www.youtube.com");
                description.loadDataWithBaseURL(null, WebViewHelper.getHtmlTextWithFont(_dec, "Roboto-Regular.ttf"), "text/html", "utf-8", null);
            } else {
                // A record with no description triggers a load, but the name, surname and photo
                // below are still shown from what is stored.
                ApiLoaderService.loadDJInfo(context, id);
            }
            name.setText(model.name);
            surname.setText(model.surname);
            if (model.mainPhoto != null && !model.mainPhoto.equals("")) {
                UilHelper.displayImage(model.mainPhoto, photo);
            } else {
                // Without a photo address the image view is removed from the layout instead of
                // staying empty.
                photo.setVisibility(View.GONE);
            }
        } else {
            ApiLoaderService.loadDJInfo(context, id);
        }
    }

    private void initActionBar() {
        // Lets onCreateOptionsMenu and onOptionsItemSelected be called for this fragment.
        setHasOptionsMenu(true);
        actionBar.setTitle(context.getString(R.string.view_dj));
        mainActivity.setActionBarTitleTextViewColor(R.color.white);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added elsewhere before inflating, so the share item appears only once.
        menu.clear();
        inflater.inflate(R.menu.vew_item, menu);
        if (mainActivity != null)
            mainActivity.setHomeButtonIcon(R.drawable.ic_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            if (item.getItemId() == R.id.action_share) {
                DialogSocial.show(getFragmentManager()).setListener(new DialogSocial.Listener() {
                    @Override
                    public void selected(int i) {
                        // dialog position -> social network id
                        switch (i) {
                            case 0:
                                // For example, dialog position 1 becomes network id 3; position 2
                                // skips the login path and opens a share link.
                                i = 1;
                                break;
                            case 1:
                                i = 3;
                                break;
                            case 2:
                                postViaLink();
                                return;
                            default:
                                i = 0;
                                break;
                        }
                        // mUser is set only here, and tryPost and the wall listener rely on it, so
                        // posting can start only through this dialog.
                        mUser = SocialNetwork.getUser(getActivity(), i, 1);
                        mainActivity.setUser(mUser);
                        tryPost();
                    }
                });
            }
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            // The home button closes the whole hosting activity, not only this fragment.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns this so the id can be set in the same expression that creates the fragment.
     */
    public FragmentViewDj setId(int id) {
        this.id = id;
        return this;
    }

    protected OnWallPostedListener mDefaultListener = new OnWallPostedListener() {

        @Override
        public void onWallPosted(boolean failed, Throwable t) {
            // A failure whose message mentions "token" or "due to update", with failed true, logs
            // the user out and retries the post. A post that went through (failed false) shows
            // the published toast.
            if (t != null) {
                if (failed && t.getMessage() != null && (t.getMessage().contains("token") || t.getMessage().contains("due to update"))) {
                    // After logout the retry runs tryPost, which finds the user logged out and
                    // asks for a new login before posting again.
                    mUser.logout(new OnUserLoggedOutListener() {

                        @Override
                        public void onLoggedIn(boolean failed, Throwable t) {
                            tryPost();
                        }

                    });
                } else {
                    try {
                        if (!failed)
                            Callback.toast(getActivity(), "Опубликовано");
                    } catch (Exception ignored) {
                    }
                }
            } else {
                try {
                    if (!failed)
                        Callback.toast(getActivity(), "Опубликовано");
                } catch (Exception ignored) {
                }
            }
        }
    };
    private boolean canShare = true;
    private User mUser;

    protected void tryPost() {
        // A failed login ends the attempt quietly, with no post and no message.
        if (!mUser.isLoggedIn()) {
            mUser.login(new OnUserLoggedInListener() {
                @Override
                public void onLoggedIn(boolean failed, Throwable t) {
                    // failed is false when the user is logged in.
                    if (!failed) {
                        postInfo();
                    }
                }
            });
        } else {
            postInfo();
        }
    }

    private void postViaLink() {
        try {
            /* making the link with intent */
            String text = model.link;
            // The record's link is substituted for {url} in the share address, which then opens
            // through an ACTION_VIEW intent.
            String url = Strings
                    .create("http://www.facebook.com/sharer/sharer.php?u={url}")
                    .setParam("url", text).make();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postInfo() {
        // Nothing is posted until the station model and the DJ's record are loaded. The message
        // text is built by the station model from the DJ name and surname.
        if (mainActivity.stationModel != null && model != null) {
            String s = mainActivity.stationModel.getShareDjMsg(model.name, model.surname);
            mUser.wallPost(s, mDefaultListener);
        }
    }
}
