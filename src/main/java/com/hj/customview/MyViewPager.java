package com.hj.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * Simple UI component of ViewPager implemented the slideable between left and
 * right screens
 * 
 * 
 */
public class MyViewPager extends ViewPager {
	/**
	 * Only this constructor is declared, so the pager is built from code.
	 */
	public MyViewPager(Context context) {
		super(context);
	}
}
