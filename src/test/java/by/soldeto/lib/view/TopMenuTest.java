/*
 * Checks TopMenu and TopMenuContentLayerSlider, along with their copies in by.soldeto.libold.view.
 * A menu built from a content view and a menu view must be a vertical LinearLayout, with the menu
 * directly inside it and the content one wrapper deeper. A slider placed in a real activity must
 * open on a downward drag and close again when its snapshot is tapped. Touches go straight to the
 * view, with the main looper idled around them so layout and animations finish.
 */
package by.soldeto.lib.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Also checks the older copies in by.soldeto.libold.view, which behave the same. */
@RunWith(RobolectricTestRunner.class)
public class TopMenuTest {

    /**
     * A view can have only one parent, so the old classes get their own content and menu views
     * instead of reusing these.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final View content = new View(context);
    private final View menu = new View(context);
    private final View oldContent = new View(context);
    private final View oldMenu = new View(context);

    @Test
    public void menusBuiltFromTwoViewsStackThem() {
        assertStacks(TopMenu.create(content, menu), content, menu);
        assertStacks(by.soldeto.libold.view.TopMenu.create(oldContent, oldMenu), oldContent, oldMenu);
    }

    @Test
    public void slidersBuiltFromTwoViewsCloseOnATapOfTheirSnapshot() {
        // The menu is 200 px high, and the drag from y 50 to 300 is a pull of 250 px, more than
        // that height.
        TopMenuContentLayerSlider slider = TopMenuContentLayerSlider.create(content, sized(menu));
        slider.setCanUse(true);
        openThenTap(slider, slider::getStateTop);

        by.soldeto.libold.view.TopMenuContentLayerSlider old =
                by.soldeto.libold.view.TopMenuContentLayerSlider.create(oldContent, sized(oldMenu));
        old.setCanUse(true);
        openThenTap(old, old::getStateTop);
    }

    private static View sized(View menu) {
        menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        return menu;
    }

    /** The menu sits first and the content, in its wrapper, under it. */
    private static void assertStacks(LinearLayout layout, View content, View menu) {
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertSame(layout, menu.getParent());
        assertSame(layout, content.getParent().getParent());
    }

    /** Opens the slider with a drag down, then taps its snapshot with a finger that drifts 3 px. */
    private static void openThenTap(View slider, BooleanSupplier stateTop) {
        // The slider becomes an activity's content, so it is attached and laid out, which a bare
        // view never is.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(slider);
        drag(slider, 50, 300);
        // As the assertion messages show, getStateTop is false while the menu is open and true
        // once it is closed.
        assertFalse("the drag left the menu closed", stateTop.getAsBoolean());
        // Pressing at y 300 and lifting at 303 is meant as a tap with a little drift, not as a
        // second drag.
        drag(slider, 300, 303);
        assertTrue("the tap left the menu open", stateTop.getAsBoolean());
    }

    /** Presses at y from, lets the screen lay out, moves to y to and lifts. */
    private static void drag(View view, float from, float to) {
        // One second of looper time lets any pending layout or slide animation finish before the
        // press.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_DOWN, from);
        // The looper is drained between down and move, so work posted by the down runs before the
        // move arrives.
        shadowOf(getMainLooper()).idle();
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 240 with meta state 0, whose down time and event time are
        // both now.
        MotionEvent event = MotionEvent.obtain(now, now, action, 240, y, 0);
        view.dispatchTouchEvent(event);
        // Events from obtain() are pooled, so each is recycled once it has been dispatched.
        event.recycle();
    }
}
