/*
 * Drives the login form from SettingsActivity. Clicking the account row opens DialogAuth in the
 * settings fragment's child fragment manager. Sending with the phone blank must show the
 * auth_empty_field toast, keep the dialog open and leave the user logged out. After the phone is
 * filled, sending must save name, email and phone to UserInfo, mark the user logged in, close the
 * dialog and turn the row's title into the logout text.
 */
package ru.branerio.dacha.dilaog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.SettingsActivity;
import ru.branerio.dacha.data.UserInfo;
import ru.branerio.dacha.helper.ThemesHelper;

@RunWith(RobolectricTestRunner.class)
public class DialogAuthTest {

    @Test
    public void settingsAccountRowLogsInThroughTheForm() {
        // Settings opens from MainActivity, which has filled the theme ids by then.
        ThemesHelper.fillViesContentLinks();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        settings.getView().findViewById(R.id.accountView).performClick();
        // Idling lets the dialog fragment be committed before it is looked up by DialogAuth.TAG.
        ShadowLooper.idleMainLooper();
        DialogAuth dialog = (DialogAuth) settings.getChildFragmentManager().findFragmentByTag(DialogAuth.TAG);
        // The form fields belong to the dialog's window, not to the settings view, so they are
        // found through it.
        android.app.Dialog window = dialog.getDialog();

        ((EditText) window.findViewById(R.id.nameEdit)).setText("Иван");
        ((EditText) window.findViewById(R.id.emailEdit)).setText("ivan@example.org");
        // The phone field is still empty at this point, so this send must be refused.
        window.findViewById(R.id.send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.auth_empty_field), ShadowToast.getTextOfLatestToast());
        assertTrue(window.isShowing());
        // UserInfo.create reads the stored state, so this shows nothing was saved by the refused
        // send.
        assertFalse(UserInfo.create(activity).getLoggedIn());

        ((EditText) window.findViewById(R.id.phoneEdit)).setText("+70000000000");
        window.findViewById(R.id.send).performClick();
        // Idling lets the save and the dismissal run before the stored values are checked.
        ShadowLooper.idleMainLooper();
        UserInfo user = UserInfo.create(activity);
        assertTrue(user.getLoggedIn());
        assertEquals("Иван", user.getName());
        assertEquals("ivan@example.org", user.getEmail());
        assertEquals("+70000000000", user.getPhone());
        assertFalse(window.isShowing());
        // complete() rebuilt the account row as the logout row
        TextView title = (TextView) settings.getView().findViewById(R.id.accountView).findViewById(R.id.alarmTime);
        assertEquals(activity.getString(R.string.settings_account_title_logout), title.getText().toString());
    }
}
