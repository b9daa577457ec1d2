/*
 * Lays out a SeekView with max 100 at 300 by 40 px and drags its thumb past the right edge. The
 * largest value reported to the listener must be 100, and the thumb must end with its translation
 * at the right end, which is 300 minus its width.
 */
package ru.branerio.dacha.views.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.branerio.dacha.R;

@RunWith(RobolectricTestRunner.class)
public class SeekViewTest {

    @Test
    public void thumbDraggedToTheRightEndStaysThereAtMax() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SeekView seek = new SeekView(activity);
        seek.setMax(100);
        List<Integer> heard = new ArrayList<>();
        seek.setListener(heard::add);
        // 300 px less the thumb leaves 2 px steps that would count past 100 at the right end
        activity.setContentView(seek, new ViewGroup.LayoutParams(300, 40));
        // Idling runs the layout pass, so the thumb has its width before it is touched.
        shadowOf(Looper.getMainLooper()).idle();
        View thumb = seek.findViewById(R.id.draggableView);
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // x = 400 lies beyond the view's 300 px width, so the drag overshoots the right end.
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 400, 20, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 20, 0));
        // Takes the maximum of every reported value, so any value above 100 during the move fails
        // the test, not only the last one.
        assertEquals(100, (int) Collections.max(heard));
        assertEquals(300 - thumb.getWidth(), (int) thumb.getTranslationX());
    }
}
