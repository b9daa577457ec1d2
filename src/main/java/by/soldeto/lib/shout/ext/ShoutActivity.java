/*
 * Activity base class that holds at most one Shout, made by registerShout or on first getShout,
 * and unregisters it in onDestroy so the receiver does not outlive the activity.
 */
package by.soldeto.lib.shout.ext;

import android.app.Activity;
import android.os.Bundle;

import by.soldeto.lib.shout.Shout;

public class ShoutActivity extends Activity {
    Shout shout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (shout != null) {
            shout.stop();
        }
    }

    public void registerShout() {
        shout = Shout.create(ShoutActivity.this);
    }

    public void registerShout(String uniqId) {
        shout = Shout.create(ShoutActivity.this, uniqId);
    }

    /**
     * Lazily creates a Shout on the default action when none exists, so callers always get a
     * registered instance.
     */
    public Shout getShout() {
        if (shout == null) {

            shout = Shout.create(ShoutActivity.this);
        }
        return shout;
    }
}
