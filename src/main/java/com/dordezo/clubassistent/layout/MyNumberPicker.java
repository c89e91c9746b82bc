/*
 * An integer input made of plus and minus buttons around a text box. Bounds, start value, wrapping
 * and minimum digit count come from XML attributes. Every change goes through onButtonClick: it
 * reads the text, adds the step, clamps or wraps the result, and writes it back padded. Losing
 * focus runs it with a step of 0 to correct typed text. Text that doesn't parse counts as the
 * start value. Only the buttons set the changed flag.
 */
package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.layout.styles.LayoutStyle;

public class MyNumberPicker extends LinearLayout{
	private Button addButton;
	private Button subtractButton;
	private EditText textBox;

	private float buttonTextSize;
	private int max_value;
	private int min_value;
	private int start_value;
	private boolean wrap_count;
	private boolean changed;
	private int min_digits;
	
	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public MyNumberPicker(Context context) {
		super(context);
		init(context, null, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		changed = false;
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MyNumberPicker, defStyle, 0);

        buttonTextSize = a.getDimension(R.styleable.MyNumberPicker_button_textsize, 0);
        // Without attributes, the bounds are the whole int range, the start value is the minimum,
        // and at least one digit is shown.
        max_value = a.getInteger(R.styleable.MyNumberPicker_max_value, Integer.MAX_VALUE);
        min_value = a.getInteger(R.styleable.MyNumberPicker_min_value, Integer.MIN_VALUE);
        start_value = a.getInteger(R.styleable.MyNumberPicker_start_value, min_value);
        wrap_count = a.getBoolean(R.styleable.MyNumberPicker_wrap_count, false);
        min_digits = a.getInteger(R.styleable.MyNumberPicker_min_digits, 1);
        a.recycle();
        
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = mInflater.inflate(R.layout.number_picker_control,this,true);
        
        addButton = (Button) v.findViewById(R.id.mynumberpicker_add);
        subtractButton = (Button) v.findViewById(R.id.mynumberpicker_subtract);
        textBox = (EditText) v.findViewById(R.id.mynumberpicker_textbox);
        
        setButtonLayouts(addButton);
        setButtonLayouts(subtractButton);
        
        addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onButtonClick(1);
			}
		});
        subtractButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onButtonClick(-1);
			}
		});
        
        setText(textBox, start_value);
        
        // Waarde corrigeren zodra het tekstvak de focus verliest
        textBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					onButtonClick(0);
				}
			}
		});
        
        // Puts the cursor after the initial text.
        textBox.setSelection(textBox.getText().length());
    }
	
	// Vult aan met voorloopnullen tot min_digits cijfers
	private void setText(EditText tb, int value){
		// Pads with leading zeros up to min_digits, after the minus sign. For example, min_digits 3
		// and value 7 gives "007", -7 gives "-007", while 1234 stays "1234".
		int nrDigits = String.valueOf(Math.abs((long) value)).length();
		String val = value < 0 ? "-" : "";
		for (int i=0;i<min_digits-nrDigits;i++)
			val+="0";
		tb.setText(val+Math.abs((long) value));
	}
	
	private void onButtonClick(int increment){
		// A step of 0 comes from focus loss or setValue and never marks the value as changed.
		if (increment != 0) changed = true;
		int value = getValue();
		value+=increment;
		if (value > max_value){
			// Wrapping applies only one step past a bound. With min 1, max 12 and wrap on, 12 + 1
			// gives 1, while a typed 20 is clamped to 12.
			if (wrap_count && value == max_value+1){
				value = min_value;
			} else {
				value = max_value;
			}
		} else if (value < min_value){
			if (wrap_count && value == min_value-1){
				value = max_value;
			} else {
				value = min_value;
			}
		}
		
		setText(textBox, value);
	}
	
	private void setButtonLayouts(Button button) {
		LayoutStyle.setButtonColor(button, getContext());   	
		LayoutStyle.setButtonTextColor(button, getContext()); 
    	// The dimension attribute is in pixels, so the size is set in pixels too; the default is
    	// 0.
    	button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
    	
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public float getButtonTextSize() {
		return buttonTextSize;
	}

	public void setButtonTextSize(float buttonTextSize) {
		this.buttonTextSize = buttonTextSize;
	}
	
	public void setTypeface(Typeface tf){
		if (tf != null){
			addButton.setTypeface(tf);
			subtractButton.setTypeface(tf);
			textBox.setTypeface(tf);
		}
	}
	
	public int getMax_value() {
		return max_value;
	}

	/**
	 * The new bound is applied at the next onButtonClick. The shown text is not checked again now.
	 */
	public void setMax_value(int max_value) {
		this.max_value = max_value;
	}

	public int getMin_value() {
		return min_value;
	}

	public void setMin_value(int min_value) {
		this.min_value = min_value;
	}

	public int getStart_value() {
		return start_value;
	}

	public void setStart_value(int start_value) {
		this.start_value = start_value;
	}

	public boolean isWrap_count() {
		return wrap_count;
	}

	public void setWrap_count(boolean wrap_count) {
		this.wrap_count = wrap_count;
	}

	/**
	 * Empty or non-numeric text, such as "-", yields start_value.
	 */
	public int getValue() {
		int result;
		String text = textBox.getText().toString();
		try{
			result = Integer.parseInt(text); 
		} catch (NumberFormatException nfe){
			Log.e("MyNumberPicker.getValue", "Error converting number: "+text);
			result = start_value;
		}
		return result;
	}
	
	public void setValue(int value){
		setText(textBox, value);
		// Running a step of 0 brings the value into range. With max 12, setValue(15) shows 12, and
		// with wrap on, setValue(13) shows the minimum.
		onButtonClick(0);
	}
	
	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
