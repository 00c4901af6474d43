/*
 * Keeps a row of page indicators in step with a ViewPager. onPageSelected passes the new page
 * index to updateSelectedIndex, which repaints every child of the wrapped LinearLayout, so child i
 * stands for page i. The scroll callbacks are empty, so only a finished selection changes the
 * indicators.
 */
package com.alroren.trainer.listener;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.alroren.trainer.R;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	LinearLayout view;
	
	public MyOnPageChangeListener(LinearLayout view){
		this.view = view;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {
		updateSelectedIndex(arg0);
	}
    
	private void updateSelectedIndex(int currentSelectIndex) {
        // With an index at or beyond the child count, no child matches and every indicator ends up
        // unfocused.
        int childCount = view.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// The child whose index equals the selected page gets page_focused, and every other
			// child gets page_unfocused.
			if(currentSelectIndex == i){
				view.getChildAt(i).setBackgroundResource(R.drawable.page_focused);
			}else{				
				view.getChildAt(i).setBackgroundResource(R.drawable.page_unfocused);
			}
		}
    }
	
}
