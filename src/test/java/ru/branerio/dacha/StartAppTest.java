/*
 * Launches MainActivity on a 360x640 dp xhdpi screen with native graphics and runs the app's
 * clock. It then collects the visible texts, renders the window to a PNG, and asserts that the
 * radio fragment is current and the station gallery is visible and non-empty. collectTexts walks
 * the view tree depth first. writePng lays the decor out at the display size and draws it into a
 * bitmap.
 */
package ru.branerio.dacha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.views.CircleGallery;

/**
 * The start command (README): launches MainActivity against the stand-in server, lets it load,
 * prints the texts on screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void startShowsRadioScreenWithServerStations() throws Exception {
        AppHost host = new AppHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a few seconds of the app's clock: its retries and delayed loads (news, backgrounds) run
        host.pumpFor(5000);

        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Screen texts: " + texts);
        writePng(decor, new File("target/start-screen.png"));

        // The name currentFragmnetIs is used exactly as the activity declares it.
        assertTrue(activity.getNavigationProcessor().currentFragmnetIs("FragmentRadio"));
        CircleGallery stations = (CircleGallery) activity.findViewById(R.id.stationsView);
        assertEquals(View.VISIBLE, stations.getVisibility());
        assertTrue(stations.getAdapter().getCount() > 0);
        host.server.stop();
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        } else if (view instanceof TextView && view.isShown()) {
            // Texts are trimmed, and blank ones are dropped.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
    }

    private static void writePng(View decor, File file) throws Exception {
        // At xhdpi, a density of 2, the 360x640 dp screen is 720x1280 pixels.
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out with exact specs gives the decor the full screen size before it
        // is drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target directory under the working directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
