/*
 * Two callbacks, one for each vertical scroll direction, that a listener implements.
 */
package by.soldeto.libold.helper.abslistview;

public interface ScrollDirectionListener {

    void onScrollDown();

    void onScrollUp();
}
