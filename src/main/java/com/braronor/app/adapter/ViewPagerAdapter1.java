/*
 * Feeds a ViewPager from an array of ImageViews and cycles through them, so the pager can be
 * swiped almost without end. Each page position maps to image position % length. For example, with
 * 3 images, position 7 uses image 1. instantiateItem adds that view and returns it as the page
 * key, and destroyItem removes the same view.
 */
package com.braronor.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ViewPagerAdapter1 extends PagerAdapter {

	// 界面列表
	private ImageView[] imageViewArray;

	public void setImageViewArray(ImageView[] imageViewArray) {
		this.imageViewArray = imageViewArray;
	}

	/**
	 * Returns 0 while no array, or an empty one, has been set, so the pager asks for no pages and
	 * the modulo never divides by zero.
	 */
	@Override
	public int getCount() {
		// 近似无限循环
		return imageViewArray != null && imageViewArray.length > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i("ViewPager", "destroyItem position = " + position);
		((ViewPager) container).removeView(imageViewArray[position
				% imageViewArray.length]);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.i("ViewPager", "instantiateItem position = " + position);
		// With one or two images neighbouring positions share a view: take it off the pager
		// before adding it again.
		if (imageViewArray[position % imageViewArray.length].getParent() != null) {
			((ViewPager) container).removeView(imageViewArray[position % imageViewArray.length]);
		}
		((ViewPager) container).addView(
				imageViewArray[position % imageViewArray.length], 0);
		return imageViewArray[position % imageViewArray.length];
	}
}
