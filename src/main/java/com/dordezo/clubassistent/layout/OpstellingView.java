/*
 * Displays a team line-up as an Android RelativeLayout. Each visible OpstellingsPlaats of the
 * assigned Opstelling becomes an OpstellingPlaatsView placed over the pitch image, and team
 * members who are not placed become bench views in the wissels flow layout. setOpstelling rebuilds
 * all state through initOpstelling, removeAllSpelers, setSpelers and createWisselspelers, and two
 * maps keyed by each place's unique identifier link places to their views. onLayout converts
 * stored positions from a 1500x700 field space to pixels using the pitch image matrix. Each
 * place's touch listener records the touched place, and onTouchEvent then drags and swaps players,
 * moves places or toggles selection depending on mode, while updateOpstelling replays match events
 * onto the line-up.
 */
package com.dordezo.clubassistent.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordezo.clubassistent.CustomLog;
import com.dordezo.clubassistent.R;
import com.dordezo.clubassistent.model.GroepLid;
import com.dordezo.clubassistent.model.Opstelling;
import com.dordezo.clubassistent.model.OpstellingsPlaats;
import com.dordezo.clubassistent.model.OpstellingsPositie;
import com.dordezo.clubassistent.model.WedstrijdEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

public class OpstellingView extends RelativeLayout {

    /**
     * Called at the end of every initOpstelling, after all place and bench views have been
     * rebuilt.
     */
    public interface InitListener{
        void initFinished();
    }

    /**
     * Notified only when a drag in EDIT_MODE has moved or swapped a player.
     */
    public interface ChangeListener{
        void opstellingChanged();
    };

	/**
	 * offset_x and offset_y are the grip point inside the touched place view; subtracting them
	 * from the finger position keeps the photo under the same spot of the finger while dragging.
	 */
	protected int offset_x;
	protected int offset_y;
	private int photo_width;
	private int photo_height;
	/**
	 * Unique identifier of the place touched on ACTION_DOWN, used as the key into opst_plaatsen;
	 * it is reset to Integer.MIN_VALUE after every ACTION_UP.
	 */
	private int touchedPlaatsId;
	protected OpstellingPlaatsView selectedView;
	/**
	 * Ids of players in pitch places; createWisselspelers puts every playing member not in this
	 * list on the bench.
	 */
	private ArrayList<Integer> opgesteldeSpelers;
	private int mode;
	private Drawable empty_space_drawable;
	private String opstellingString;
	private float scaleY;
	private float scaleX;
	/**
	 * Pixel offset of the drawn pitch bitmap inside this layout: index 0 is the top (y), index 1
	 * is the left (x).
	 */
	private int[] offset;
	private ImageView veld;
	/**
	 * Place positions are stored in this fixed 1500x700 field space and scaled to the drawn pitch
	 * size in calculateMeasurements.
	 */
	private static final int veldW = 1500, veldH = 700;
	/**
	 * foto_views and opst_plaatsen share the same keys, and each view's tag holds its key, so a
	 * touched or hovered view leads back to its place.
	 */
	private LinkedHashMap<Integer,View> foto_views;
    private LinkedHashMap<Integer,OpstellingsPlaats> opst_plaatsen;
	/**
	 * The mode selects the behaviour of onTouchEvent and setSpelerInfo, and whether empty places
	 * and bench views are built.
	 */
	public static final int VIEW_MODE = 0;
	public static final int EDIT_MODE = 1;
	public static final int CREATE_MODE = 2;
    public static final int SELECT_MODE = 3;
	private ImageView draggingView;
    private ArrayList<GroepLid> teamLeden;
    private View hoverView;
    private View prevHoverView;
    /**
     * selectedSpelerIds and selectedViewIds are kept parallel: entry i of both belongs to the same
     * selection.
     */
    private ArrayList<Integer> selectedSpelerIds;
    private ArrayList<Integer> selectedViewIds;
    private HorizontalFlowLayout wissels;
    private int maxSelection = 1;
    private Opstelling opstelling;
    private boolean edited;
    private boolean editable = true;
    private InitListener initListener = null;
    private ChangeListener changeListener = null;
    /**
     * Player per place identifier as recorded at the last initOpstelling, restored by reset.
     */
    private LinkedHashMap<Integer, GroepLid> initialOpstelling;
    /**
     * Next id for a new bench place; it counts down from -1 each time the bench is rebuilt, giving
     * -1, -2, and so on.
     */
    private int index;

    public OpstellingView(Context context) {
		super(context);
		init(null, 0);
	}

	public OpstellingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public OpstellingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Inflates the pitch and bench layout into this view and reads the styled attributes; a photo
	 * size that is missing or 0 falls back to 100 px.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		setWillNotDraw(false);

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.opstelling_view, this);

        offset = new int[2];
        veld = (ImageView) v.findViewById(R.id.opstellingview_veld);
        wissels = (HorizontalFlowLayout) v.findViewById(R.id.opstellingview_wissels);
        foto_views = new LinkedHashMap<>();
        opst_plaatsen = new LinkedHashMap<>();
        selectedSpelerIds = new ArrayList<>();
        selectedViewIds = new ArrayList<>();
        initialOpstelling = new LinkedHashMap<>();

		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OpstellingView, defStyle, 0);
		mode = a.getInt(R.styleable.OpstellingView_opst_mode, VIEW_MODE);
        empty_space_drawable = a.getDrawable(R.styleable.OpstellingView_empty_space_drawable);
        opstellingString = a.getString(R.styleable.OpstellingView_opstelling);

		photo_width = a.getDimensionPixelSize(R.styleable.OpstellingView_opst_photo_width, 0);
        if (photo_width == 0){
            photo_width = 100;
        }
		photo_height = a.getDimensionPixelSize(R.styleable.OpstellingView_opst_photo_height, 0);
        if (photo_height == 0){
            photo_height = 100;
        }

        // Must come after the photo sizes are read, because createNewImageView sizes the drag
        // image from photo_width and photo_height.
        draggingView = createNewImageView(0, 0);
		draggingView.setVisibility(View.GONE);
		addView(draggingView);

		// Keeps the bench at least one photo high plus 10 px, so it stays a drop target even when
		// empty.
		wissels.setMinimumHeight(photo_height + 10);

        a.recycle();
	}

    /**
     * Removes the place views from this layout and empties the maps and the initial line-up
     * record, so initOpstelling can rebuild everything from scratch.
     */
    private void removeAllSpelers() {
        for (View v : foto_views.values()) {
            removeView(v);
        }
        if (opgesteldeSpelers == null){
            opgesteldeSpelers = new ArrayList<Integer>();
        } else {
            opgesteldeSpelers.clear();
        }

        foto_views.clear();
        opst_plaatsen.clear();
        initialOpstelling.clear();
    }

    /**
     * Puts the players recorded at the last initialisation back into their places, then rebuilds
     * all views from the restored Opstelling.
     */
    public void reset(){
        for (OpstellingsPlaats plaats : opst_plaatsen.values()){
            plaats.setSpeler(initialOpstelling.get(plaats.getUniqueIdentifier()));
        }
        initOpstelling();
    }

    /**
     * Rebuilds the line-up from the Opstelling. In SELECT_MODE empty places get no view, so only
     * real players can be picked. The initial player is recorded for every place, including hidden
     * ones.
     */
    private void initOpstelling() {
        edited = false;
        removeAllSpelers();

        if (opstelling != null && opstelling.getPlaatsen() != null) {
            for (OpstellingsPlaats plaats : opstelling.getPlaatsen()) {
                if (plaats.isVisible() && (!plaats.isEmpty() || mode != SELECT_MODE)) {
                    opst_plaatsen.put(plaats.getUniqueIdentifier(), plaats);
                    View view = createOpstellingsPlaats(plaats);
                    foto_views.put(plaats.getUniqueIdentifier(), view);
                    addView(view);
                }
                initialOpstelling.put(plaats.getUniqueIdentifier(), plaats.getSpeler());
            }
        }
        // Runs after all place views exist, because setSpelers fills those views and builds the
        // bench from what remains.
        setSpelers();
        if (draggingView != null) {
            // Raised above the place views added after it, so the dragged photo is drawn on top of
            // them.
            draggingView.bringToFront();
        }
        if (initListener != null){
            initListener.initFinished();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CustomLog.i("onDrow");
        super.onDraw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        CustomLog.i("onVisibilityChanged");
    }

    /**
     * Applies club-team events in list order: a substitution swaps the first two listed players, a
     * red card hides the player, and a second yellow card for the same player hides them. For
     * example, yellow for player 7 is recorded, and a later yellow for player 7 calls
     * removeSpeler(7).
     */
    public void updateOpstelling(List<WedstrijdEvent> events){
        if (events != null) {
            ArrayList<Integer> geleKaarten = new ArrayList<Integer>();
            for (WedstrijdEvent e : events) {
                CustomLog.i("Applying event #" + e.getId());
                if (e.getKant() == WedstrijdEvent.KANT.CLUBTEAM && e.getSpelers() != null && e.getSpelers().size() > 0) {
                    if (e.ofType("wissel") || e.ofType("interne wissel")) {
                        // A substitution event needs at least two players in its list, the one
                        // going off and the one coming on.
                        wisselSpelers(e.getSpelers().get(0), e.getSpelers().get(1));
                    }
                    if (e.ofType("rode kaart")) {
                        removeSpeler(e.getSpelers().get(0));
                    }
                    if (e.ofType("gele kaart")) {
                        if (geleKaarten.contains(e.getSpelers().get(0))) {
                            removeSpeler(e.getSpelers().get(0));
                        } else {
                            geleKaarten.add(e.getSpelers().get(0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the first place holding this player again, both in the model and in its view.
     */
    public void addSpeler(int speler) {
        for (OpstellingsPlaats p : opst_plaatsen.values()){
            if (p.getSpelerId() == speler){
                p.setVisible(true);
                foto_views.get(p.getUniqueIdentifier()).setVisibility(VISIBLE);
                break;
            }
        }
    }

    /**
     * Hides the first place holding this player; GONE also frees its space in the layout.
     */
    public void removeSpeler(int speler) {
        for (OpstellingsPlaats p : opst_plaatsen.values()){
            if (p.getSpelerId() == speler){
                p.setVisible(false);
                foto_views.get(p.getUniqueIdentifier()).setVisibility(GONE);
                break;
            }
        }
    }

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		calculateMeasurements();
        updateOpstellingsPlaatsenLocations();
	}

    /**
     * Empties the first place holding this member. A pitch player is dropped from
     * opgesteldeSpelers, while a bench player's view is removed from the bench. Either way the
     * place stops being tracked in both maps.
     */
    private void clearSpeler(GroepLid lid) {
        for (OpstellingsPlaats p : opst_plaatsen.values()) {
            if (p.getSpelerId() != lid.getId()) continue;
            p.clearSpeler();
            setSpelerInfo((OpstellingPlaatsView) foto_views.get(p.getUniqueIdentifier()), p);

            if (opgesteldeSpelers.contains(lid.getId())){
                opgesteldeSpelers.remove((Integer)lid.getId());
            } else {
                wissels.removeView(foto_views.get(p.getUniqueIdentifier()));
            }

            foto_views.remove(p.getUniqueIdentifier());
            opst_plaatsen.remove(p.getUniqueIdentifier());
            break;
        }
    }

    /**
     * Finds the places of both players and swaps them; if either is not found, wisselPlaatsen only
     * logs a warning.
     */
    public void wisselSpelers(int speler1, int speler2) {
        OpstellingsPlaats s1 = null;
        OpstellingsPlaats s2 = null;
        for (OpstellingsPlaats p : opst_plaatsen.values()){
            if (p.getSpelerId() == speler1){
                s1 = p;
            }
            if (p.getSpelerId() == speler2){
                s2 = p;
            }
            if (s1 != null && s2 != null) break;
        }
        wisselPlaatsen(s1, s2);
    }

    /**
     * A bench place left without a player is deleted with its view; any other place only has its
     * view redrawn.
     */
    private void validatePlaats(OpstellingsPlaats plaats) {
        CustomLog.d("Speler: " + plaats.getUniqueIdentifier() + " ID: " + plaats.getSpelerId() + " Empty: " + plaats.isEmpty() + " Wissel: " + plaats.isWissel());
        if (plaats.isWissel() && plaats.isEmpty()){
            wissels.removeView(foto_views.get(plaats.getUniqueIdentifier()));
            opst_plaatsen.remove(plaats.getUniqueIdentifier());
            foto_views.remove(plaats.getUniqueIdentifier());
            wissels.invalidate();
        } else {
            setSpelerInfo((OpstellingPlaatsView) foto_views.get(plaats.getUniqueIdentifier()), plaats);
        }
    }

    /**
     * Swaps the players of two places and keeps opgesteldeSpelers correct when a player crosses
     * between bench and pitch. Example: plaats1 is a bench place with player 12 and plaats2 is a
     * pitch place with player 5. Player 5 is removed from opgesteldeSpelers, player 12 is added,
     * and then the places exchange players.
     */
    public void wisselPlaatsen(OpstellingsPlaats plaats1, OpstellingsPlaats plaats2){
        if (plaats2 != null && plaats1 != null) {
            boolean tempWissel = plaats1.isWissel();
            GroepLid temp = plaats1.getSpeler();
            // plaats1 must hold a player here, because its id is read directly.
            int tempId = temp.getId();

            if (plaats2.isEmpty()){
                plaats1.clearSpeler();
            } else {
                plaats1.setSpeler(plaats2.getSpeler());
            }

            // At this point plaats2 still holds its own player, so getSpelerId returns the player
            // leaving that place. Ids of 0 or less are not tracked.
            if (tempWissel && !plaats2.isWissel()){
                if (plaats2.getSpelerId() > 0){
                    opgesteldeSpelers.remove((Integer) plaats2.getSpelerId());
                }
                if (tempId > 0){
                    opgesteldeSpelers.add(tempId);
                }
            } else if (!tempWissel && plaats2.isWissel()) {

                if (plaats2.getSpelerId() > 0){
                    opgesteldeSpelers.add(plaats2.getSpelerId());
                }
                if (tempId > 0){
                    opgesteldeSpelers.remove((Integer) tempId);
                }
            }

            // plaats2 receives the saved player only after the bookkeeping has read its previous
            // player id.
            plaats2.setSpeler(temp);
            validatePlaats(plaats1);
            validatePlaats(plaats2);
        } else {
            CustomLog.w("One of two wissels is NULL, not switching");
        }

    }

    /**
     * Rebuilds opgesteldeSpelers from the places whose player is a team member and that are
     * visible and filled. A place whose player is not in teamLeden is emptied. Assumes teamLeden
     * has been set.
     */
    private void setSpelers() {
        opgesteldeSpelers = new ArrayList<>();
        for (OpstellingsPlaats p : opst_plaatsen.values()) {
            boolean playerFound = false;
            for (GroepLid l : teamLeden) {
                if (l.getId() != p.getSpelerId()) continue;
                if (p.isVisible() && !p.isEmpty()) {
                    if (foto_views.get(p.getUniqueIdentifier()) != null) {
                        setSpelerInfo((OpstellingPlaatsView) foto_views.get(p.getUniqueIdentifier()), p);
                        opgesteldeSpelers.add(p.getSpelerId());
                    } else {
                        CustomLog.e("Error: opstellingsplaats not yet in view..creating one");
                        addView(createOpstellingsPlaats(p));
                    }
                }
                playerFound = true;
                break;
            }

            if (!playerFound){
                //Defunct speler
                p.clearSpeler();
                setSpelerInfo((OpstellingPlaatsView) foto_views.get(p.getUniqueIdentifier()), p);
            }
        }

        // In CREATE_MODE only positions are edited, so no bench is built.
        if (mode != CREATE_MODE) {
            createWisselspelers();
        }
    }

    /**
     * Clears the bench and adds every team member flagged as a player who is not on the pitch,
     * numbering the new places from -1 downward.
     */
    private void createWisselspelers() {
        if (teamLeden != null && teamLeden.size() != 0) {
            wissels.removeAllViews();
            index = -1;
            for (GroepLid lid : teamLeden) {
                if (lid == null || opgesteldeSpelers == null){
                    continue;
                }
                if (lid.isSpeler() && !opgesteldeSpelers.contains(lid.getId())) {
                    addWisselSpeler(lid);
                }
            }
        }
    }

    /**
     * Creates a bench place with the next negative id, links it to the current Opstelling and
     * shows it in wissels; addTeamLid also uses it.
     */
    private void addWisselSpeler(GroepLid lid) {
        OpstellingsPlaats plaats = new OpstellingsPlaats(index--);
        plaats.setOpstelling(opstelling);
        plaats.setSpeler(lid);
        opst_plaatsen.put(plaats.getUniqueIdentifier(), plaats);

        OpstellingPlaatsView view = createOpstellingsPlaats(plaats);
        foto_views.put(plaats.getUniqueIdentifier(), view);
        setSpelerInfo(view, plaats);
        wissels.addView(view);
    }

    /**
     * Builds the view for one place. Its tag is the place's unique identifier, which onTouchEvent
     * and the maps use as the key.
     */
    private OpstellingPlaatsView createOpstellingsPlaats(final OpstellingsPlaats plaats) {
        final OpstellingPlaatsView view = new OpstellingPlaatsView(getContext());
        view.setDuplicateParentStateEnabled(false);
        view.setTag(plaats.getUniqueIdentifier());
        view.setPhotoHeight(photo_height);
        view.setPhotoWidth(photo_width);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records which place was touched and where inside it, for onTouchEvent of this
                // layout to use. In EDIT_MODE an empty place cannot be picked up, so touchedPlaatsId becomes
                // the Integer.MIN_VALUE "nothing" marker. Returning false leaves the event
                // unconsumed here so it can reach this layout.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mode == OpstellingView.EDIT_MODE && plaats.isEmpty()) {
                        touchedPlaatsId = Integer.MIN_VALUE;
                    } else {
                        touchedPlaatsId = (int) v.getTag();
                        offset_x = (int) event.getX();
                        offset_y = (int) event.getY();
                        selectedView = view;
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Pixel position is the bitmap offset plus the field position times the scale. Example: offset
     * left 20, scaleX 0.6, field x 500 gives x = 20 + 300 = 320. A place without a position ends
     * up at the bitmap's top-left. Bench places are skipped because wissels lays them out.
     */
    public void updateOpstellingsPlaatsenLocations() {
        for (View v : foto_views.values()) {
            OpstellingPlaatsView view = (OpstellingPlaatsView) v;
            OpstellingsPlaats plaats = opst_plaatsen.get(view.getTag());
            OpstellingsPositie positie = plaats.getPositie();
            int x = offset[1];
            int y = offset[0];

            if (positie != null) {
                x += positie.getX() * scaleX;
                y += positie.getY() * scaleY;
            }

            CustomLog.i("Plaats #" + plaats.getUniqueIdentifier() + " pos: " + x + "," + y);
            if (!plaats.isWissel()) {
                // Uses the measured size, because this runs inside onLayout after the children
                // were measured.
                view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            }
        }
    }

    /**
     * In CREATE_MODE every place shows the empty drawable. Otherwise a filled place shows the
     * member's face photo, or the default photo, and first name. An empty place shows the empty
     * drawable, except in SELECT_MODE, where it is hidden.
     */
    private void setSpelerInfo(OpstellingPlaatsView view, OpstellingsPlaats plaats) {
        if (mode == CREATE_MODE){
            view.setPhoto(empty_space_drawable);
            view.setSpelerNr("");
        } else {
            GroepLid speler = findTeamLid(plaats.getSpelerId());
            if (!plaats.isEmpty() && speler != null) {
                Bitmap foto = speler.getPasfotoGezichtBitmap();
                if (foto == null){
                    CustomLog.i(speler.getVoornaam() + " gezicht null");
                    foto = getDefaultFoto();
                }
                view.setPhoto(foto);
                view.setSpelerNaam(speler.getVoornaam());
            } else if (mode != SELECT_MODE){
                view.setPhoto(empty_space_drawable);
                view.setSpelerNr("");
            } else {
                view.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Linear search over teamLeden; returns null when the list is unset or no member has this id.
     */
    private GroepLid findTeamLid(int spelerId) {
        if (teamLeden != null) {
            for (GroepLid lid : teamLeden) {
                if (lid != null && lid.getId() == spelerId) {
                    return lid;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (mode) {
        case EDIT_MODE:
            if (!editable) break;
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (selectedView != null) {
                    // The drag image starts at the finger position minus the grip point, and the
                    // source place is blanked, so the player appears lifted out of it.
                    int _x = (int) event.getX() - offset_x;
                    int _y = (int) event.getY() - offset_y;

                    draggingView.setImageDrawable(selectedView.getImage());
                    draggingView.setVisibility(VISIBLE);
                    setMargins(draggingView, _x, _y);
                    
                    selectedView.setPhoto(empty_space_drawable);
                    selectedView.setSpelerNaam("");
                    selectedView.setSpelerNr("");
                    CustomLog.i("clearSelectedView");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedView != null && draggingView != null) {
                    int _x = (int) event.getX() - offset_x;
                    int _y = (int) event.getY() - offset_y;

                    // Laid out directly on each move rather than through margins, which were only
                    // used to place the image on ACTION_DOWN.
                    draggingView.layout(_x, _y, _x + photo_width, _y + photo_height);
                    
                    // Raw screen coordinates are used because getHoveroverView compares them with
                    // global visible rects.
                    hoverView = getHoveroverView(event.getRawX(), event.getRawY());
                    // Selection highlight is only moved when the hovered target changes, so at
                    // most one target is highlighted.
                    if (hoverView != prevHoverView) {
                        if (prevHoverView != null) {
                            prevHoverView.setSelected(false);
                        }
                        prevHoverView = hoverView;
                        if (prevHoverView != null) {
                            prevHoverView.setSelected(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (draggingView != null && selectedView != null) {
                    // touchedPlaatsId is the place picked up on ACTION_DOWN; p is null if that place is no
                    // longer in opst_plaatsen.
                    OpstellingsPlaats p = opst_plaatsen.get(touchedPlaatsId);
                    if (hoverView != null) {
                        // Dropping a pitch player on the bench clones the place into a new bench
                        // place with no position and the next negative id, then empties the pitch
                        // place. A bench player dropped back on the bench only has its view
                        // restored.
                        if (hoverView.getId() == wissels.getId() && p != null) {
                            edited = true;
                            OpstellingsPlaats orig = p.clone();
                            if (!orig.isWissel()) {
                                orig.setPositie(null);
                                orig.setId(index--);
                                opst_plaatsen.put(orig.getUniqueIdentifier(), orig);
                                View view = createOpstellingsPlaats(orig);
                                foto_views.put(orig.getUniqueIdentifier(), view);
                                setSpelerInfo((OpstellingPlaatsView) view, orig);
                                wissels.addView(view);
                                opgesteldeSpelers.remove((Integer) p.getSpelerId());
                                p.clearSpeler();
                                setSpelerInfo(selectedView, p);
                                selectedView.invalidate();
                                if (changeListener != null){
                                    changeListener.opstellingChanged();
                                }
                            } else {
                                setSpelerInfo(selectedView, p);
                            }
                            wissels.setSelected(false);
                        } else if (hoverView != null) {
                            edited = true;
                            wisselPlaatsen(p, opst_plaatsen.get(hoverView.getTag()));
                            hoverView.setSelected(false);
                            if (changeListener != null){
                                changeListener.opstellingChanged();
                            }
                        }
                    } else if (selectedView != null) {
                        setSpelerInfo(selectedView, p);
                    }
                    draggingView.setVisibility(GONE);
                    prevHoverView = null;
                    hoverView = null;
                }
                touchedPlaatsId = Integer.MIN_VALUE;
                selectedView = null;
                break;
            }
            break;
            // In CREATE_MODE the place view itself follows the finger, and its new field position
            // is stored on release.
            case CREATE_MODE:
			switch(event.getActionMasked()){
			case MotionEvent.ACTION_MOVE:
				if(selectedView != null){
					int _x =  (int) event.getX() - offset_x;
					int _y =  (int) event.getY() - offset_y;
					
					selectedView.layout(_x, _y, _x + selectedView.getWidth(), _y + selectedView.getHeight());
					selectedView.invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				OpstellingsPlaats p = opst_plaatsen.get(touchedPlaatsId);
				if(p != null){
					// Inverse of updateOpstellingsPlaatsenLocations. Example: finger x 400, left
					// offset 20, grip 30, scaleX 0.6 gives (400 - 20 - 30) / 0.6 = 583. The place
					// must already have a position.
					int x = (int)((event.getX() - offset[1] - offset_x) / scaleX);
					int y = (int)((event.getY() - offset[0] - offset_y) / scaleY);
					edited = true;
					OpstellingsPositie positie = p.getPositie();
					positie.setX(x);
					positie.setY(y);
				}
				touchedPlaatsId = Integer.MIN_VALUE;
				selectedView = null;
				break;
			}
			break;
        case SELECT_MODE:
            switch(event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    // A place with no player id above 0 is ignored. New selections are only added
                    // while fewer than maxSelection are held, and touching a selected place
                    // deselects it.
                    int spelerId = -1;
                    if (opst_plaatsen != null && opst_plaatsen.get(touchedPlaatsId) != null) {
                        spelerId = opst_plaatsen.get(touchedPlaatsId).getSpelerId();
                    }
                    if (selectedView != null && spelerId > 0) {
                        if (!selectedView.isSelected()) {

                            if (selectedSpelerIds.size() < maxSelection) {
                                selectedSpelerIds.add(spelerId);
                                selectedViewIds.add(touchedPlaatsId);
                                selectedView.setSelected(true);
                            }
                        } else {
                            selectedSpelerIds.remove(Integer.valueOf(spelerId));
                            selectedViewIds.remove(Integer.valueOf(touchedPlaatsId));
                            selectedView.setSelected(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchedPlaatsId = Integer.MIN_VALUE;
                    selectedView = null;
                    break;
            }
            break;
		}
		return true;
	}

	/**
	 * Only works on views whose layout params are RelativeLayout.LayoutParams, such as
	 * draggingView.
	 */
	private void setMargins(View view, int x, int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
	}

    /**
     * Creates an image view of photo size at the given margins; used for the drag image.
     */
    private ImageView createNewImageView(int x, int y) {
        ImageView view = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photo_width, photo_height);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
        return view;
    }
	
	/**
	 * Returns the first place view, in map order, whose on-screen rect contains the point. The
	 * bench is checked only after the places, so a bench player's view wins over the bench area
	 * around it.
	 */
	private View getHoveroverView(float x, float y){
		for (View view : foto_views.values()) {
			Rect r2 = new Rect();
			view.getGlobalVisibleRect(r2);
			if(x >= r2.left && x <= r2.right && y >= r2.top && y <= r2.bottom) {
				return view;
			}
		}

		Rect r2 = new Rect();
		wissels.getGlobalVisibleRect(r2);
		if(x >= r2.left && x <= r2.right && y >= r2.top && y <= r2.bottom) {
			return wissels;
		}
		
		return null;
	}

    /**
     * Decodes the default photo resource again on every call.
     */
    private Bitmap getDefaultFoto() {
        Resources resources = getContext().getResources();

        Bitmap foto = BitmapFactory.decodeResource(resources, R.drawable.default_pasfoto);
        return foto;
    }

    /**
     * Drawn pitch size is the intrinsic size times the image matrix scale. Example: a 1000 px wide
     * drawable at matrix scale 0.9 is drawn 900 px wide, so scaleX = 900 / 1500 = 0.6. veld must
     * have a drawable.
     */
    private void calculateMeasurements() {
        float[] f = new float[9];
        veld.getImageMatrix().getValues(f);

        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        float _scaleX = f[Matrix.MSCALE_X];
        float _scaleY = f[Matrix.MSCALE_Y];

        Drawable d = veld.getDrawable();
        int origW = d.getIntrinsicWidth();
        int origH = d.getIntrinsicHeight();
        // Calculate the actual dimensions
        int actW = Math.round(origW * _scaleX);
        int actH = Math.round(origH * _scaleY);

        scaleX = actW / (float)veldW;
        scaleY = actH / (float)veldH;
        offset = getBitmapOffset(veld, true);

        CustomLog.i("_scale: " + _scaleX +"," +_scaleY + " drawable: " + origW + "," + origH + " actual: " +actW + "," + actH);
        CustomLog.i("scale: " + scaleX + "," + scaleY + " offset: " + offset[0] + "," + offset[1]);
    }

    /**
     * Reads the translation of the image matrix, and with includeLayout adds the view's top and
     * left margin and padding. It returns the vertical offset at index 0 and the horizontal offset
     * at index 1.
     */
    public static int[] getBitmapOffset(ImageView img, Boolean includeLayout) {
        int[] offset = new int[2];
        float[] values = new float[9];

        Matrix m = img.getImageMatrix();
        m.getValues(values);

        offset[0] = (int) values[Matrix.MTRANS_Y];
        offset[1] = (int) values[Matrix.MTRANS_X];

        if (includeLayout) {
            // The image view's layout params must be margin params, or this cast fails.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
            int paddingTop = img.getPaddingTop();
            int paddingLeft = img.getPaddingLeft();

            offset[0] += lp.topMargin + paddingTop;
            offset[1] += lp.leftMargin + paddingLeft;
        }

        return offset;
    }

    public String getOpstellingString() {
        return opstellingString;
    }

    public void setOpstellingString(String opstellingString) {
        this.opstellingString = opstellingString;
    }

    public Opstelling getOpstelling() {
        return opstelling;
    }

    /**
     * Rebuilds all views for the new line-up; team members must already be set, because setSpelers
     * walks teamLeden.
     */
    public void setOpstelling(Opstelling opstelling) {
        this.opstelling = opstelling;
        opst_plaatsen = new LinkedHashMap<>();
        initOpstelling();
    }

    /**
     * Sets the members before rebuilding, so the one-call form does not depend on an earlier
     * setTeamLeden.
     */
    public void setOpstelling(Opstelling opstelling, ArrayList<GroepLid> leden) {
        this.opstelling = opstelling;
        opst_plaatsen = new LinkedHashMap<>();
        setTeamLeden(leden);
        initOpstelling();
    }

    public ArrayList<GroepLid> getTeamleden() {
        return teamLeden;
    }

    /**
     * Stores a copy of the list, so later changes to the caller's list do not reach this view;
     * null becomes an empty list.
     */
    public void setTeamLeden(ArrayList<GroepLid> leden) {
        if (leden != null) {
            this.teamLeden = new ArrayList<GroepLid>(leden);
        } else {
            this.teamLeden = new ArrayList<GroepLid>();
        }
    }

    /**
     * Adds the member straight to the bench, without checking isSpeler as createWisselspelers
     * does.
     */
    public void addTeamLid(GroepLid lid) {
        this.teamLeden.add(lid);
        addWisselSpeler(lid);
    }

    /**
     * Ignored for members not in teamLeden; otherwise the member's place is emptied before the
     * member is removed.
     */
    public void removeTeamLid(GroepLid lid) {
        if (teamLeden.contains(lid)) {
            clearSpeler(lid);
            this.teamLeden.remove(lid);
        }
    }

    public int getPhotoWidth() {
        return photo_width;
    }

    /**
     * Only views created afterwards and the drag bounds use the new size; existing place views
     * keep the old one.
     */
    public void setPhotoWidth(int photo_width) {
        this.photo_width = photo_width;
    }

    public int getPhotoHeight() {
        return photo_height;
    }

    public void setPhotoHeight(int photo_height) {
        this.photo_height = photo_height;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Does not rebuild the views; mode-dependent filtering such as skipping empty places in
     * SELECT_MODE only applies at the next setOpstelling or reset.
     */
    public void setMode(int mode) {
        this.mode = mode;
        edited = false;
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    /**
     * Drops the most recent selections until no more than max remain, unhighlighting their views.
     * Example: three selected and max 1 removes the last two.
     */
    public void setMaxSelection(int max) {
        this.maxSelection = max;
        while (selectedSpelerIds.size() > max){
            try {
                int lastSelectedView = selectedViewIds.get(selectedViewIds.size() - 1);
                // Once the line-up is set again, the selected place's view may be gone.
                if (foto_views.get(lastSelectedView) != null) {
                    foto_views.get(lastSelectedView).setSelected(false);
                }
                selectedSpelerIds.remove(selectedSpelerIds.size() - 1);
                selectedViewIds.remove(selectedViewIds.size() - 1);
            } catch (NoSuchElementException e){
                clearSelection();
            }
        }
    }

    /**
     * Replaces both lists with new ones, so a list obtained earlier from getSelectedSpelerIds
     * stops reflecting the selection.
     */
    public void clearSelection(){
        for (Integer viewId : selectedViewIds){
            if (viewId != null && foto_views.get(viewId) != null){
                foto_views.get(viewId).setSelected(false);
            }
        }
        selectedSpelerIds = new ArrayList<>();
        selectedViewIds = new ArrayList<>();
    }

    /**
     * Returns the live list, which SELECT_MODE touches change until clearSelection replaces it.
     */
    public ArrayList<Integer> getSelectedSpelerIds() {
        return selectedSpelerIds;
    }

    /**
     * Set by drags in EDIT_MODE and moves in CREATE_MODE; cleared by initOpstelling and setMode.
     */
    public boolean isEdited() {
        return edited;
    }

    /**
     * True when any selected player sits in a bench place.
     */
    public boolean heeftBankSpelers(){
        for (Integer speler : selectedSpelerIds){
            for (OpstellingsPlaats p : opst_plaatsen.values()){
                if (p.getSpelerId() == speler && p.isWissel()){
                    return true;
                }
            }
        }
        return false;
    }

    public void setInitListener(InitListener listener){
        initListener = listener;
    }

    public void setChangeListener(ChangeListener listener){
        changeListener = listener;
    }
}
