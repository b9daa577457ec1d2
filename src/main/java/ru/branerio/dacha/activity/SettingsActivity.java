/*
 * Settings screen: the base activity shows the fragment returned by onCreateFragment, and this
 * class styles the action bar from the theme and offers setters that the fragment reaches through
 * get(). The title TextView is found by scanning for the placeholder text, so colour changes apply
 * only after that scan has found it. onResume rereads the theme's resource ids and reapplies the
 * header background, so a changed header shows when the activity returns.
 */
package ru.branerio.dacha.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import by.soldeto.lib.helper.fonts.FontsHelper;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.ShoutListener;

import com.poloniumarts.social.User;

import ru.branerio.dacha.R;
import ru.branerio.dacha.fragments.FragmentSettings;
import ru.branerio.dacha.helper.SingleFragmentActiopnBarActivity;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.views.font.FontsHolder;

/**
 * Hosts FragmentSettings and closes itself when a "KILL" shout arrives. The social user the
 * fragment logs in is kept here and gets the activity results.
 */
public class SettingsActivity extends SingleFragmentActiopnBarActivity {

    /**
     * Lets the anonymous listeners below reach the activity as a Context without qualifying this.
     */
    private Context context = this;
    private ActionBar actionBar;
    private TextView actionBarTitleTextView;
    private Shout killListener;
    public User user;

    public static void start(final Context context) {
        start(context, SettingsActivity.class);
    }

    /**
     * Unchecked cast: the context passed in must be this activity, or a ClassCastException
     * follows.
     */
    public static SettingsActivity get(Context activity) {
        return (SettingsActivity) activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, and older versions keep the theme's status
        // bar colour.
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(Color.BLACK);
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.white);

        initActionBar();

        setupKillListener();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(ThemesHelper.headerResId));
        actionBar.setHomeButtonEnabled(true);
        // The "  " title is a marker for the scan that finds the title TextView.
        actionBar.setTitle("  ");

        // Until this callback runs, actionBarTitleTextView stays null, which is why the colour
        // setter checks it.
        FontsHelper.scanForTextViewWithText(this, "  ", new FontsHelper.SearchTextViewInterface() {
            @Override
            public void found(TextView textView) {
                actionBarTitleTextView = textView;
                actionBarTitleTextView.setTypeface(FontsHolder.getFontRobotoReg(context));
                // The offset dimension is converted to pixels and truncated to int for the left
                // padding.
                actionBarTitleTextView.setPadding((int) context.getResources().getDimension(R.dimen.toolbar_title_offset), 0, 0, 0);
                // setTextSize without a unit takes scaled pixels, so this is 18 sp.
                actionBarTitleTextView.setTextSize(18);
            }
        });
    }

    private void setupKillListener() {
        killListener = Shout.create(context, "KILL", new ShoutListener() {
            @Override
            public void onReceiveShout() {
                SettingsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemesHelper.fillViesContentLinks();
        // Reapplied because the resource ids refreshed on the line above may now name a different
        // header.
        actionBar.setBackgroundDrawable(getResources().getDrawable(ThemesHelper.headerResId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (user != null) {
            user.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (killListener != null) {
            killListener.stop();
        }
    }

    @Override
    public Fragment onCreateFragment() {
        return new FragmentSettings();
    }

    /**
     * color is a colour resource id.
     */
    public void setActionBarTitleTextViewColor(int color) {
        if (actionBarTitleTextView != null) {
            actionBarTitleTextView.setTextColor(getResources().getColor(color));
        }
    }

    public void setHomeButtonIcon(int resId) {
        // The toolbar comes from the base activity and may be null, so the icon is set only when a
        // toolbar exists.
        if (getToolbar() != null) {
            getToolbar().setNavigationIcon(resId);
        }
    }

    public ActionBar getAB() {
        return actionBar;
    }
}
