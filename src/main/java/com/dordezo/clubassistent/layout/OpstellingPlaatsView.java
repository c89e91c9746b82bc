/*
 * A RelativeLayout that inflates a child layout holding a player photo, a name label and a number
 * label. `init` reads the photo size, photo, name and number from styled XML attributes and
 * applies them through the same public setters that callers use later. Setting either photo
 * dimension rebuilds the layout params and derives the number text size from the smaller side. Two
 * custom drawable states, selected and hover-over, are kept as flags and merged into the drawable
 * state each time their setter calls `refreshDrawableState`.
 */
package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordezo.clubassistent.Functions;
import com.dordezo.clubassistent.R;

import java.util.Comparator;

public class OpstellingPlaatsView extends RelativeLayout 
{
	/**
	 * Custom state attribute, merged into the drawable state while mSelected is true and also used
	 * as a StateListDrawable key in init.
	 */
	private final static int [] OPST_STATE_SELECTED = 
		{ R.attr.opst_state_selected };
	
	private final static int [] OPST_STATE_HOVEROVER = 
		{ R.attr.opst_state_hoverover };
	
    /**
     * Orders views by left edge, ascending; for lefts 40 and 120 the result is -80, so the view at
     * 40 sorts first.
     */
    public static Comparator<View> sortByX = new Comparator<View>(){
        @Override
        public int compare(final View lhs, final View rhs){
            return lhs.getLeft() - rhs.getLeft();
        }
    };

	private ImageView photo_view;
	private TextView info_view;
	private TextView nr_view;
	/**
	 * The photo is kept apart from photo_view so that `getPhoto` and `getPhotoBitmap` work from
	 * the drawable last set; `setPhoto(Bitmap)` reads it back from the image view.
	 */
	private Drawable photo;
	private int photo_width;
	private int photo_height;
	private String speler_naam;
	private String speler_nr;
	private boolean mSelected = false;
	private boolean mHoverover = false;
	/**
	 * Filled in init from the default display and later used to turn the pixel text size into
	 * scaled units.
	 */
	private DisplayMetrics metrics;

	
	public OpstellingPlaatsView(Context context) 
	{
		super(context);
		init(null, 0);
	}

	public OpstellingPlaatsView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public OpstellingPlaatsView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}
	
	private void init(AttributeSet attrs, int defStyle) 
	{	
		// Enable onDraw for this view
		setWillNotDraw(false);
				
		// Inflate the view we're adding
        LayoutInflater i = (LayoutInflater)getContext().
                			getSystemService(Context.LAYOUT_INFLATER_SERVICE);               
        // Because the inflater is given this view as the root, the inflated children are attached
        // here, and findViewById searches them.
        View v = i.inflate(R.layout.opstelling_plaats_view, this);
		photo_view = (ImageView) v.findViewById(R.id.opstellingplaatsview_spelerfoto);
		info_view = (TextView) v.findViewById(R.id.opstellingplaatsview_spelerinfo);
		nr_view = (TextView) v.findViewById(R.id.opstellingplaatsview_spelernr);
		
		// Style for speler info
		info_view.setBackgroundColor(getResources().getColor(R.color.text_color));
		info_view.setTextColor(getResources().getColor(R.color.row_color));
		nr_view.setBackgroundColor(getResources().getColor(R.color.text_color));
		nr_view.setTextColor(getResources().getColor(R.color.row_color));
		
		// Setup metrics
		metrics = new DisplayMetrics();
		WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Without a window service the metrics object is left unfilled.
		if (w != null)
			w.getDefaultDisplay().getMetrics(metrics);

		// Now setup the defaults
		final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.OpstellingPlaatsView, defStyle, 0);
		
		// Layout parameters
		this.setPhotoWidth(attributes.getDimensionPixelSize(R.styleable.OpstellingPlaatsView_photo_width, 100));
		// `setPhotoWidth` ran while photo_height was still 0, so its pass gave a text size of 0;
		// this call recomputes it from both sides. Each side defaults to 100 pixels when the
		// attribute is absent.
		this.setPhotoHeight(attributes.getDimensionPixelSize(R.styleable.OpstellingPlaatsView_photo_height, 100));

		// Overschrijf lijst item selectie kleur
		StateListDrawable states = new StateListDrawable();
		states.addState(OPST_STATE_SELECTED, getResources().getDrawable(R.color.header_text_color));
		states.addState(OPST_STATE_HOVEROVER, getResources().getDrawable(R.color.selection_color));
		states.addState(new int [] { }, getResources().getDrawable(R.color.row_color));

		// Speler info
		this.photo = attributes.getDrawable(R.styleable.OpstellingPlaatsView_speler_foto);
		// Falls back to the default passport photo when no speler_foto attribute is given.
		if (this.photo == null) this.photo = getResources().getDrawable(R.drawable.default_pasfoto);
		this.setPhoto(photo);
		// The attributes may yield null name or number; both setters accept null.
		this.setSpelerNaam(attributes.getString(R.styleable.OpstellingPlaatsView_speler_naam));
		this.setSpelerNr(attributes.getString(R.styleable.OpstellingPlaatsView_speler_nummer));
		
		// Let TypedArray objects be used again
		attributes.recycle();	
	}
	
	@Override 
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);		
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		// Reserves two extra slots, one for each custom state, so merging both at once fits in the
		// array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if (mSelected) {
			mergeDrawableStates(drawableState, OPST_STATE_SELECTED);
			Log.w("oncreatedrawablestate", "Merging state mSelected");
		}
		if (mHoverover) {
			mergeDrawableStates(drawableState, OPST_STATE_HOVEROVER);  
			Log.w("oncreatedrawablestate", "Merging state mHoverover");
		}

		return drawableState;
	}
	
  	public Bitmap getPhotoBitmap()
  	{
  		return Functions.drawableToBitmap(this.photo);
  	}

	// Accessors
	public String getSpelerNaam() {
		return this.speler_naam;
	}
	public void setSpelerNaam(String naam) 
	{
		// Null becomes an empty string, and the label shows at most 8 characters, so "ABCDEFGHIJ"
		// displays as "ABCDEFGH" while the full name stays stored.
		speler_naam = (naam == null ? "" : naam);
		info_view.setText(speler_naam.substring(0, Math.min(speler_naam.length(), 8)));
	}
	public String getSpelerNr() {
		return speler_nr;
	}
	public void setSpelerNr(String nr) 
	{
		// The raw value is stored even when invalid; the label changes only for a non-empty,
		// non-negative integer, so "7" is shown while "-1" or "abc" leave the previous text.
		this.speler_nr = nr;
		try {
			if (nr != null && !nr.equals("") && Integer.parseInt(nr) >= 0)
				nr_view.setText(nr);
		} catch (NumberFormatException e) { 
			// NumberFormatException thrown by Integer.parseInt
			// Do nothing
		}
	}
	public void setTypeface(Typeface tf) 
	{
		if (tf != null) {
			info_view.setTypeface(tf);
			nr_view.setTypeface(tf);
		}
	}
	
	public Drawable getImage() {
		return this.photo_view.getDrawable();
	}
	
	public Drawable getPhoto() {
		return this.photo;
	}
	
	public void setPhoto(Drawable drawable)
	{
		this.photo = drawable;
		this.photo_view.setImageDrawable(photo);
	}

	public void setPhoto(Bitmap bitmap)
	{
		this.photo_view.setImageBitmap(bitmap);
		// Reading the drawable back keeps photo the same object the image view shows.
		this.photo = this.photo_view.getDrawable();
	}

	public int getPhotoWidth() {
		return photo_width;
	}

	public void setPhotoWidth(int photo_width) 
	{
		this.photo_width = photo_width;
		setLayoutParams();
	}

	/**
	 * Makes this view wrap its content and gives the photo view an exact pixel size, then scales
	 * the number text to fit the photo.
	 */
	private void setLayoutParams()
	{
		RelativeLayout.LayoutParams paramsParent = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(paramsParent);
		// Foto view gets the photo width/height
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			    this.photo_width, this.photo_height);
		photo_view.setLayoutParams(params);
		
		// Speler nummer text
        int textsize;
		if (photo_width < photo_height) {
			textsize = photo_width;
		} else { 
			textsize = photo_height;
		}
		// The text size is half the smaller side, divided by the density ratio because
		// setTextSize(float) takes scaled units; a 100x120 px photo at 320 dpi gives 50 /
		// (320/160) = 25.
		textsize /= 2;
		// In the layout editor the metrics are not used, and the pixel value is applied as is.
		if (! isInEditMode())
			nr_view.setTextSize(textsize/(metrics.densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT));
		else
			nr_view.setTextSize(textsize);

	}
	
	public int getPhotoHeight() {
		return photo_height;
	}

	public void setPhotoHeight(int photo_height) {
		this.photo_height = photo_height;
		setLayoutParams();
	}
	public void setSelectedPlaats(boolean selected)
	{
		this.mSelected = selected;
	    // refreshDrawableState makes the framework call onCreateDrawableState again, which merges
	    // the new flag.
	    refreshDrawableState();
	}
	public void setHoveroverPlaats(boolean hoverover)
	{
		this.mHoverover = hoverover;
	    refreshDrawableState();		
	}
	public boolean isSelectedPlaats()
	{
		return this.mSelected;
	}
	public boolean isHoveroverPlaats()
	{
		return this.mHoverover;
	}

}
