/*
 * Drives the navigation drawer list. A MenuAdapter handles the ListView, and each chosen position
 * is recorded and forwarded to the host activity, which must implement NavigationDrawerCallbacks.
 * The current position is kept in the instance state and announced to the activity again in
 * onCreate, so the host can show the same section after it is recreated.
 */
package ru.branerio.dacha.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.branerio.dacha.R;
import ru.branerio.dacha.adapter.MenuAdapter;

public class MenuFragment extends Fragment {
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private MenuAdapter menuAdapter;
    private NavigationDrawerCallbacks mCallbacks;
    private ListView mDrawerListView;

    /**
     * Starts at 0, so the first item is selected on a fresh start.
     */
    private int mCurrentSelectedPosition = 0;

    public MenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        // onAttach runs before onCreate, so mCallbacks is already set and the host receives the
        // initial or restored position.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_menu, container, false);
        mDrawerListView = (ListView) view.findViewById(R.id.list);

        menuAdapter = new MenuAdapter(mDrawerListView);
        menuAdapter.setMenuInterface(new MenuAdapter.MenuInterface() {
            @Override
            public void selectedFirstList(int position) {
                // Only positions 0 to 5 get highlighted; higher positions are still recorded and
                // forwarded to the host.
                if (position <= 5) menuAdapter.setSelected(position);
                selectItem(position);

            }
        });


        return view;
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        // Callbacks are null after onDetach, so a selection made then is only recorded.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            // Fails at attach with a clear message when the host does not implement the callback
            // interface.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the position across recreation so that onCreate can re-select it.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    public interface NavigationDrawerCallbacks {

        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * menuAdapter is created in onCreateView, so this must not be called before the view exists.
     */
    public void setMenuItemSelected(int position) {
        menuAdapter.setSelected(position);
    }

    /**
     * Null until onCreateView has inflated the layout.
     */
    public ListView getList() {
        return mDrawerListView;
    }
}
