package com.baoyz.swipemenulistview;

/** Stand-in for the SwipeMenuListView library's menu factory: fills the menu of each list row. */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
