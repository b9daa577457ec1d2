/*
 * Base for navigation-aware fragments: onCreate stores the action bar sizes in static fields that
 * all subclasses share, show queues a fragment by tag through the activity, and the listener
 * callbacks are empty defaults to override.
 */
package ru.branerio.dacha.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.navigation.NavigationListener;

public abstract class BaseFragment extends Fragment implements NavigationListener {
	public static int actionBarSize;
	public static int actionBarTabSize;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		actionBarSize = (int) getResources().getDimension(R.dimen.ab_size);
		actionBarTabSize = (int) getResources().getDimension(R.dimen.ab_tab_size);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stores the tag before either branch acts; if the drawer is open it only closes the drawer,
	 * otherwise next() is called directly.
	 */
	public static void show(final Context context, final String tag) {
		MainActivity.get(context).getNavigationProcessor().setNextSelectedFragmentTag(tag);
		if (MainActivity.get(context).getMenuState())
			MainActivity.get(context).closeDrawer();
		else
			MainActivity.get(context).getNavigationProcessor().next();
	}

	@Override
	public void onFragmentShow() {
	}

	@Override
	public void onFragmentHide() {
	}

	@Override
	public void onFragmentPause() {
	}

	@Override
	public void onFragmentResume() {
	}

	@Override
	public void onDrawerStateChange(final boolean opened) {
	}
}
