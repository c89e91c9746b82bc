package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit in the remaining width. Holds the bench (wissels) of OpstellingView. Child margins and the
 * layout's padding are respected; gone children take no room.
 */
public class HorizontalFlowLayout extends ViewGroup
{
	public HorizontalFlowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Without a width limit everything goes in one row.
		final int maxWidth = (widthMode == MeasureSpec.UNSPECIFIED)
				? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		
		int rowWidth = 0;
		int rowHeight = 0;
		int widest = 0;
		int height = 0;
		
		final int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			final int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			
			// A child that does not fit starts the next row, unless the row is still empty.
			if (rowWidth > 0 && rowWidth + childWidth > maxWidth)
			{
				widest = Math.max(widest, rowWidth);
				height += rowHeight;
				rowWidth = 0;
				rowHeight = 0;
			}
			rowWidth += childWidth;
			rowHeight = Math.max(rowHeight, childHeight);
		}
		widest = Math.max(widest, rowWidth);
		height += rowHeight;
		
		int width = widest + getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		
		// The minimum size keeps an empty bench visible as a drop target.
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int left = getPaddingLeft();
		final int maxRight = (r - l) - getPaddingRight();
		
		int x = left;
		int y = getPaddingTop();
		int rowHeight = 0;
		
		final int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			
			final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			
			// Same wrapping rule as onMeasure.
			if (x > left && x + lp.leftMargin + childWidth + lp.rightMargin > maxRight)
			{
				x = left;
				y += rowHeight;
				rowHeight = 0;
			}
			
			final int childLeft = x + lp.leftMargin;
			final int childTop = y + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
			
			x += lp.leftMargin + childWidth + lp.rightMargin;
			rowHeight = Math.max(rowHeight, lp.topMargin + childHeight + lp.bottomMargin);
		}
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		// Children that bring their own MarginLayoutParams (e.g. RelativeLayout.LayoutParams)
		// keep them.
		return p instanceof MarginLayoutParams;
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		if (p instanceof MarginLayoutParams)
			return new MarginLayoutParams((MarginLayoutParams) p);
		return new MarginLayoutParams(p);
	}
}
