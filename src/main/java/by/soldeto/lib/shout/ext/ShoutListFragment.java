/*
 * ListFragment version of ShoutActivity that uses the host activity as the Shout's context and
 * stops the Shout in onDestroy.
 */
package by.soldeto.lib.shout.ext;

import android.app.ListFragment;

import by.soldeto.lib.shout.Shout;

public class ShoutListFragment extends ListFragment {
    Shout shout;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (shout != null) {
            shout.stop();
        }
    }

    public void registerShout() {
        // getActivity() supplies the context, so call this only while the fragment is attached.
        shout = Shout.create(getActivity());
    }

    public void registerShout(String uniqId) {
        shout = Shout.create(getActivity(), uniqId);
    }

    public Shout getShout() {
        if (shout == null) {

            shout = Shout.create(getActivity());
        }
        return shout;
    }
}
