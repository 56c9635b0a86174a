/*
 * Pages a fixed list of prebuilt views. instantiateItem adds the view at a position to the
 * container and returns that view as the page key. isViewFromObject compares by identity, and
 * destroyItem removes the same view.
 */
package com.robot.main.home;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends  PagerAdapter{

	private List<View> pages; //每个页面的view数据



	public ViewPagerAdapter(List<View> pages) {
		this.pages = pages;
	}
	//移来一个页面的View
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pages.get(position));
	}



	//返回一个页面的View，并且将View加入到ViewGroup
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}



	@Override
	public int getCount() {
		// A null list gives zero pages instead of a NullPointerException.
		return this.pages == null?0:this.pages.size();
	}
	public List<View> getPages() {
		return pages;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
