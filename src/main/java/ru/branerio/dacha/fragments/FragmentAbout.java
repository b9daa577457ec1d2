/*
 * Shows the about screen inside AboutActivity: onAttach captures the activity, its action bar and
 * toolbar, onCreateView sets the title and inflates a layout with a mail button, and the home
 * button finishes the activity. onCreateView relies on the fields that onAttach fills.
 */
package ru.branerio.dacha.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import by.soldeto.lib.helper.layout.Inflater;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.AboutActivity;
import ru.branerio.dacha.helper.Analytics;

public class FragmentAbout extends Fragment {
	public static final String TAG = "FragmentAbout";
	public static final int POSITION = 8;
	private Context context;
	private AboutActivity mainActivity;
	private ActionBar actionBar;
	private Toolbar toolBar;
	private int actionBarSize;
	private View view;

	public FragmentAbout() {
	}

	@Override
	public void onAttach(final Activity context) {
		super.onAttach(context);
		this.context = context;
		mainActivity = AboutActivity.get(this.context);
		actionBar = mainActivity.getAB();
		actionBarSize = (int) getResources().getDimension(R.dimen.ab_size);
		toolBar = mainActivity.getToolbar();

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		initActionBar();

		// Inflates through the library helper with the attached context rather than the supplied
		// inflater, so container is not used.
		view = Inflater.inflate(context, R.layout.fragment_about);
		view.findViewById(R.id.about_email_us).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent mailIntent = new Intent(Intent.ACTION_VIEW);
				// Subject and body are empty strings, so only the recipient is filled in the
				// mailto URI, and ACTION_VIEW lets a mail app handle it.
				Uri data = Uri.parse("mailto:?subject=" + "" + "&body=" + "" + "&to=" + "feedback@mail.example");
				mailIntent.setData(data);
				startActivity(mailIntent);
			}
		});
		Analytics.logScreenChange(TAG);
		return view;
	}

	private void initActionBar() {
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
		actionBar.setTitle(context.getString(R.string.about));
		mainActivity.setActionBarTitleTextViewColor(R.color.white);

	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Drops any items already added, leaving only the home button, whose icon becomes a back
		// arrow.
		menu.clear();
		if (mainActivity != null) {
			mainActivity.setHomeButtonIcon(R.drawable.ic_back_white);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
