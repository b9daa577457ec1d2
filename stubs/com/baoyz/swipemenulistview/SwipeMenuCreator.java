package com.baoyz.swipemenulistview;

/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): fills the menu that
 * a swiped row shows.
 */
public interface SwipeMenuCreator {
    /** Called once for each row view the list builds; add the row's items to menu. */
    void create(SwipeMenu menu);
}
