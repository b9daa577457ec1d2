/*
 * Hosts FragmentAbout in a single-fragment activity whose themed action bar is styled and then
 * hidden. onCreate blackens the status bar, styles the bar and subscribes to a "KILL" shout that
 * finishes the activity. onResume reapplies the theme header, and onDestroy stops the shout
 * listener.
 */
package ru.branerio.dacha.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import by.soldeto.lib.helper.fonts.FontsHelper;
import by.soldeto.lib.shout.Shout;
import by.soldeto.lib.shout.listeners.ShoutListener;

import ru.branerio.dacha.R;
import ru.branerio.dacha.fragments.FragmentAbout;
import ru.branerio.dacha.helper.SingleFragmentActiopnBarActivity;
import ru.branerio.dacha.helper.ThemesHelper;
import ru.branerio.dacha.views.font.FontsHolder;

public class AboutActivity extends SingleFragmentActiopnBarActivity {

    private Context context = this;
    private ActionBar actionBar;
    private TextView actionBarTitleTextView;


    public static void start(final Context context) {
        start(context, AboutActivity.class);
    }

    /**
     * Casts the given context, so a context that is not an AboutActivity throws
     * ClassCastException.
     */
    public static AboutActivity get(Context activity) {
        return (AboutActivity) activity;
    }

    private Shout killListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied only on API 21 and later, the level where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(Color.BLACK);
        super.onCreate(savedInstanceState);

        initActionBar();

        getWindow().setBackgroundDrawableResource(R.color.white);

        setupKillListener();
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(ThemesHelper.headerResId));
        actionBar.setHomeButtonEnabled(true);
        // The two-space title is the text passed to scanForTextViewWithText. Its callback keeps
        // the TextView it receives and gives it the Roboto regular font, the toolbar_title_offset
        // left padding and an 18sp size.
        actionBar.setTitle("  ");

        FontsHelper.scanForTextViewWithText(this, "  ", new FontsHelper.SearchTextViewInterface() {
            @Override
            public void found(TextView textView) {
                actionBarTitleTextView = textView;
                actionBarTitleTextView.setTypeface(FontsHolder.getFontRobotoReg(context));
                actionBarTitleTextView.setPadding((int) context.getResources().getDimension(R.dimen.toolbar_title_offset), 0, 0, 0);
                actionBarTitleTextView.setTextSize(18);
            }
        });

        // The bar is hidden only after styling, so actionBar and the title view stay available to
        // getAB and the color setter.
        actionBar.hide();
    }

    private void setupKillListener() {
        killListener = Shout.create(context, "KILL", new ShoutListener() {
            @Override
            public void onReceiveShout() {
                AboutActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemesHelper.fillViesContentLinks();
        // ThemesHelper.headerResId is read again on each resume, not only at creation.
        actionBar.setBackgroundDrawable(getResources().getDrawable(ThemesHelper.headerResId));
    }

    /**
     * One fragment instance is created with the activity, and every onCreateFragment call returns
     * it.
     */
    private FragmentAbout fragment = new FragmentAbout();

    @Override
    public Fragment onCreateFragment() {
        return fragment;
    }

    /**
     * color is a resource id. This relies on the title view having been found during
     * initActionBar.
     */
    public void setActionBarTitleTextViewColor(int color) {
        actionBarTitleTextView.setTextColor(getResources().getColor(color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // killListener is null only if setupKillListener never ran.
        if (killListener != null) {
            killListener.stop();
        }
    }

    public ActionBar getAB() {
        return actionBar;
    }

    public void setHomeButtonIcon(int resId) {
        if (actionBar != null) {
            actionBar.setIcon(resId);
        }
    }
}
