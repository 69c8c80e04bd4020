/*
 * Pages through a caller-supplied list of ready-made views: instantiateItem adds the view at a
 * position to the pager's container and returns that same view as the page key, and destroyItem
 * removes it again.
 */
package com.solbetia.xcfd.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {

	private List<View> views;

	public VideoPagerAdapter(List<View> videoDetailComments){
		views=videoDetailComments;
	}

	@Override

	public int getCount() {
		return views.size();
	}

	@Override

	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override

	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override

	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
