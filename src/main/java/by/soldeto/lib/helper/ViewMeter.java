/*
 * Reports a view's width and height to a listener once: at once when both are already positive,
 * otherwise from a global layout listener that waits for a pass giving both.
 */
package by.soldeto.lib.helper;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewMeter {

    public interface ViewMeterListener {
        void result(int width, int height);
    }

    /**
     * Hands the view's size to the listener once the view has been laid out.
     */
    public static void measure(final View view, final ViewMeterListener listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.result(view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A pass that leaves either side at zero keeps the listener registered for a later
                // pass.
                if (view.getWidth() <= 0 || view.getHeight() <= 0) return;
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                listener.result(view.getWidth(), view.getHeight());
            }
        });
    }
}
