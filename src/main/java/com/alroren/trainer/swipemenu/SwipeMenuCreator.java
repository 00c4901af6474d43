package com.alroren.trainer.swipemenu;

/**
 * 为列表的每一行建滑动菜单，往 menu 里加菜单项。
 */
public interface SwipeMenuCreator {
	/**
	 * Items show in the order they are added.
	 */
	void create(SwipeMenu menu);
}
