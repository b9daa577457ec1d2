package ru.branerio.dacha.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery of the stations. Its adapter repeats the real items many times over, so selecting a
 * position in the middle of that long list leaves it looking endless in both directions.
 */
public class CircleGallery extends Gallery {

    public CircleGallery(Context context) {
        super(context);
    }

    public CircleGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Selects the copy of realPosition nearest the middle of the adapter's repeated list: the
     * chosen position modulo realCount is realPosition. With 5 stations repeated 1000000 times and
     * realPosition 2 this selects 2500002. Nothing happens while realCount is 0.
     */
    public void setCenterSelection(int realCount, int realPosition) {
        if (realCount <= 0) {
            return;
        }
        int middle = getCount() / 2;
        int position = middle - middle % realCount + ((realPosition % realCount) + realCount) % realCount;
        setSelection(position);
    }
}
