/*
 * setCenterSelection on a CircleGallery whose adapter repeats 7 real items a million times must
 * select a position that maps to the requested item 5 modulo 7 and lies in the middle half of the
 * list, so scrolling either way runs a long way before reaching an end.
 */
package ru.branerio.dacha.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleGalleryTest {

    @Test
    public void centerSelectionKeepsRemainderFarFromBothEnds() {
        final int realCount = 7;
        // 7,000,000 positions still fit in an int.
        final int count = realCount * 1000000;
        CircleGallery gallery = new CircleGallery(RuntimeEnvironment.getApplication());
        gallery.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return position % realCount;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return convertView != null ? convertView : new View(parent.getContext());
            }
        });

        gallery.setCenterSelection(realCount, 5);

        int selected = gallery.getSelectedItemPosition();
        assertEquals(5, selected % realCount);
        // With count = 7,000,000, count / 4 is 1,750,000, so the selection must lie strictly
        // between 1,750,000 and 5,250,000.
        assertTrue(selected > count / 4 && selected < count - count / 4);
    }
}
