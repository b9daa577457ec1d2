/*
 * Shows DialogHoroscope on a bare FragmentActivity, then recreates the activity as a configuration
 * change would. The dialog rebuilt by the fragment manager must still show the model's title and
 * short text, and must switch to the details when readMore is clicked. ThemesHelper's ids are
 * filled first, since no MainActivity runs here to do it.
 */
package ru.branerio.dacha.dilaog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.branerio.dacha.R;
import ru.branerio.dacha.db.entity.HoroscopeModel;
import ru.branerio.dacha.helper.ThemesHelper;

@RunWith(RobolectricTestRunner.class)
public class DialogHoroscopeTest {

    @Test
    public void aTurnOfTheScreenRebuildsTheDialogWithItsSign() {
        ThemesHelper.fillViesContentLinks();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HoroscopeModel model = new HoroscopeModel();
        model.title = "Телец";
        model.text = "Коротко";
        model.details = "Подробно";
        DialogHoroscope.show(controller.get().getSupportFragmentManager(), R.drawable.ic_radio, model);
        ShadowLooper.idleMainLooper();

        // The model is not passed again after recreation, so the texts checked below can only come
        // from what the dialog kept across it.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        DialogHoroscope dialog = (DialogHoroscope) controller.get().getSupportFragmentManager().findFragmentByTag(DialogHoroscope.TAG);
        // The dialog's views are reached through its window's decor view.
        View body = dialog.getDialog().getWindow().getDecorView();
        assertEquals("Телец", ((TextView) body.findViewById(R.id.horoscopeName)).getText().toString());
        assertEquals("Коротко", ((TextView) body.findViewById(R.id.text)).getText().toString());
        // readMore replaces the short text with the details in the same text view.
        body.findViewById(R.id.readMore).performClick();
        assertEquals("Подробно", ((TextView) body.findViewById(R.id.text)).getText().toString());
    }
}
