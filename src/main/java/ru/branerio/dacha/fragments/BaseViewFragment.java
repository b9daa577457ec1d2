/*
 * Base for content fragments: onCreate copies the action bar sizes into static fields shared by
 * subclasses, and the mini radio visibility callback does nothing unless overridden.
 */
package ru.branerio.dacha.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.branerio.dacha.R;

public abstract class BaseViewFragment extends Fragment implements BaseViewFragmentInterface {
	public static int actionBarSize;
	public static int actionBarTabSize;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		actionBarSize = (int) getResources().getDimension(R.dimen.ab_size);
		actionBarTabSize = (int) getResources().getDimension(R.dimen.ab_tab_size);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onMiniRadioVisivilityChanged(final boolean isMiniRadioVisible) {

	}

}
