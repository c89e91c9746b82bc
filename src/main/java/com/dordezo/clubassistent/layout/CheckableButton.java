package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.widget.Button;
import android.widget.Checkable;

/**
 * A Button with a checked state, shown through the drawable state (android:state_checked), so
 * selector backgrounds and text colours can style it. Used for the event-type buttons of
 * WedstrijdEventActivity.
 */
public class CheckableButton extends Button implements Checkable
{
	/**
	 * A click checks the button and a second click leaves it checked, like a radio button. The
	 * owner unchecks it (e.g. when another button of the group is clicked).
	 */
	public static final int PERSONALITY_RADIO = 0;
	
	/**
	 * A click toggles the button between checked and unchecked.
	 */
	public static final int PERSONALITY_TOGGLE = 1;
	
	private final static int [] CHECKED_STATE = 
		{ android.R.attr.state_checked };
	
	private boolean mChecked = false;
	private int personality = PERSONALITY_RADIO;
	
	public CheckableButton(Context context)
	{
		super(context);
	}
	
	/**
	 * Sets how a click changes the checked state: {@link #PERSONALITY_RADIO} or
	 * {@link #PERSONALITY_TOGGLE}. Any other value acts as PERSONALITY_RADIO.
	 */
	public void setPersonality(int personality)
	{
		this.personality = personality;
	}
	
	@Override
	public boolean isChecked()
	{
		return mChecked;
	}
	
	@Override
	public void setChecked(boolean checked)
	{
		if (mChecked != checked)
		{
			mChecked = checked;
			refreshDrawableState();
		}
	}
	
	@Override
	public void toggle()
	{
		setChecked(!mChecked);
	}
	
	/**
	 * The checked state changes before the click listener runs, so the listener sees the new
	 * state.
	 */
	@Override
	public boolean performClick()
	{
		if (personality == PERSONALITY_TOGGLE)
			toggle();
		else
			setChecked(true);
		return super.performClick();
	}
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		// One extra slot for the checked state; mergeDrawableStates writes into that spare room.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked)
			mergeDrawableStates(drawableState, CHECKED_STATE);
		return drawableState;
	}
}
