package ru.branerio.dacha;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every layout of the app inflates under the app theme, with the view classes its tags name.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: inflating needs only the resources and the theme.
@Config(application = Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);

        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // The app's own layouts; the AARs' layouts share R.layout but not these packages' views.
            if (!isAppLayout(field.getName())) continue;
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), false);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(field.getName() + " (" + cause + ")");
            }
        }
        assertTrue("layouts that do not inflate: " + failed, failed.isEmpty());
    }

    private static boolean isAppLayout(String name) {
        for (File f : new File("src/main/res/layout").listFiles()) {
            if (f.getName().equals(name + ".xml")) return true;
        }
        return false;
    }
}
