/*
 * Shows one news item (header, date, photo and HTML text) read from the local database by the id
 * given through setId, and lets the user share it. onAttach collects the hosting ViewActivity, the
 * database and the action bar; onCreateView inflates the layout, sets up the text web view and
 * calls fillViews. Unlike the DJ screen, nothing is loaded from the network here: a missing record
 * closes the activity. Sharing picks a network in DialogSocial, then tryPost logs in if needed and
 * postInfo posts the header, announce and link.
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

import com.poloniumarts.social.OnUserLoggedInListener;
import com.poloniumarts.social.OnUserLoggedOutListener;
import com.poloniumarts.social.OnWallPostedListener;
import com.poloniumarts.social.SocialNetwork;
import com.poloniumarts.social.User;

import java.lang.reflect.InvocationTargetException;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.ViewActivity;
import ru.branerio.dacha.db.entity.NewsModel;
import ru.branerio.dacha.db.helper.DatabaseHelper;
import ru.branerio.dacha.dilaog.DialogSocial;
import ru.branerio.dacha.helper.Analytics;
import ru.branerio.dacha.helper.UilHelper;
import ru.branerio.dacha.helper.WebViewHelper;

public class FragmentViewNews extends BaseViewFragment {
    public static final String TAG = "FragmentViewNews";
    private ViewActivity mainActivity;
    private Context context;
    private View view;
    private ImageView photo;
    private TextView title, date;
    private WebView description;
    private int actionBarSize;
    private ActionBar actionBar;
    private DatabaseHelper db;
    private NewsModel model;
    /**
     * News record key, set through setId before the view is created; it stays 0 if setId is never
     * called.
     */
    private int id;
    private Toolbar toolBar;
    private View miniRadioSpacer;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fields set here are read by onCreateView and fillViews, so they must exist before
        // any view work.
        context = activity;
        mainActivity = ViewActivity.get(context);
        db = DatabaseHelper.get(context);
        actionBar = mainActivity.getAB();
        actionBarSize = (int) getResources().getDimension(R.dimen.ab_size);
        toolBar = mainActivity.getToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initActionBar();
        view = Inflater.inflate(context, R.layout.fragment_view_news);
        photo = (ImageView) view.findViewById(R.id.photo);
        title = (TextView) view.findViewById(R.id.title);
        date = (TextView) view.findViewById(R.id.date);
        description = (WebView) view.findViewById(R.id.description);
        miniRadioSpacer = view.findViewById(R.id.miniRadioSpacer);
        // The web view is configured before fillViews loads HTML into it.
        initDescription();
        fillViews();
        setFooterVisibility();
        return view;
    }

    @Override
    public void onMiniRadioVisivilityChanged(boolean newValue) {
        setFooterVisibility();
    }

    /**
     * The spacer reserves room at the bottom while the mini radio is visible; GONE drops that
     * room.
     */
    public void setFooterVisibility() {
        if (mainActivity.isMiniRadioVisible()) {
            miniRadioSpacer.setVisibility(View.VISIBLE);
        } else {
            miniRadioSpacer.setVisibility(View.GONE);
        }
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
            // The popup receives a new WebView made with the same context, handed back through the
            // transport; it is not attached to any layout.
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
                // http and https links leave the app through ACTION_VIEW and return true; any
                // other scheme returns false and loads in this view.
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
        // WebView.onPause is available only from API level 11.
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
        // An empty page replaces the article before the view goes away.
        description.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        try {
            // Invokes WebView.onPause by reflection; each failure is printed and ignored, so
            // destroy completes.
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
        model = db.getNews(id);
        // A missing record closes the whole activity, since there is no load to fall back on.
        if (model != null) {
            Analytics.logScreenChange(TAG, model.header);
            title.setText(model.header);
            if (model.text != null && !model.text.equals("")) {
                // The date is set only when the text is non-empty, so an item without text also
                // shows no date.
                date.setText(model.date);
                String _dec =
                        model.text.replaceAll("<a href=\"/", "<a href=\"/".replace("/", "http://www.radio-station.example/"));
                // Protocol-relative YouTube sources become http because the page has a null base
                // URL.
                _dec = _dec.replaceAll("src=\"//www.youtube.com", "src=\"http://www.youtube.com");
                description.loadDataWithBaseURL(null, WebViewHelper.getHtmlTextWithFont(_dec, "Roboto-Regular.ttf"), "text/html", "utf-8", null);
            }
            if (model.photo != null && !model.photo.equals("")) {
                UilHelper.displayImage(model.photo, photo);
            } else {
                // Without a photo address the image view is removed instead of left blank.
                photo.setVisibility(View.GONE);
            }
        } else {
            mainActivity.finish();
        }
    }

    private void initActionBar() {
        // Needed so this fragment's options menu callbacks run.
        setHasOptionsMenu(true);
        actionBar.setTitle(context.getString(R.string.view_news));
        mainActivity.setActionBarTitleTextViewColor(R.color.white);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items before inflating so the share item is not duplicated.
        menu.clear();
        inflater.inflate(R.menu.vew_item, menu);
        if (mainActivity != null)
            mainActivity.setHomeButtonIcon(R.drawable.ic_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            DialogSocial.show(getFragmentManager()).setListener(new DialogSocial.Listener() {
                @Override
                public void selected(int i) {
                    // dialog position -> social network id
                    switch (i) {
                        case 0:
                            // For example, position 0 becomes network id 1; position 2 opens the
                            // share link and never reaches the login path.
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
                    // mUser is assigned only here; tryPost and the wall listener read it
                    // afterwards.
                    mUser = SocialNetwork.getUser(getActivity(), i, 1);
                    mainActivity.setUser(mUser);
                    tryPost();
                }
            });
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            // The home button finishes the hosting activity.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public FragmentViewNews setId(int id) {
        this.id = id;
        return this;
    }

    protected OnWallPostedListener mDefaultListener = new OnWallPostedListener() {

        @Override
        public void onWallPosted(boolean failed, Throwable t) {
            // A failure mentioning "token" or "due to update", with failed true, logs out and
            // retries. A post that went through (failed false) shows the published toast.
            if (t != null) {
                if (failed && t.getMessage() != null && (t.getMessage().contains("token") || t.getMessage().contains("due to update"))) {
                    // The retry after logout goes through tryPost, which logs in again before
                    // posting.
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
    private User mUser;

    protected void tryPost() {
        // When login fails, nothing is posted and no message is shown.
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
            // The item's link fills {url}; any exception, such as a null model, is printed and
            // nothing opens.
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
        // Each part ends with a newline: header "A", announce "B" and link "L" give "A\nB\nL\n".
        String s = model.header + "\n" + model.announce + "\n" + model.link + "\n";
        mUser.wallPost(s, mDefaultListener);
    }
}
