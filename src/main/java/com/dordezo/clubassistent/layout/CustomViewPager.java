package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be switched off, e.g. while a line-up is being edited by
 * dragging. Selecting a page in code (setCurrentItem, tab clicks) keeps working.
 */
public class CustomViewPager extends ViewPager
{
	private boolean pagingEnabled = true;
	
	public CustomViewPager(Context context)
	{
		super(context);
	}
	
	public CustomViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// When disabled, touches are not consumed here and reach the page's own views.
		if (pagingEnabled)
			return super.onTouchEvent(event);
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (pagingEnabled)
			return super.onInterceptTouchEvent(event);
		return false;
	}
	
	public void setPagingEnabled(boolean pagingEnabled)
	{
		this.pagingEnabled = pagingEnabled;
	}
}
