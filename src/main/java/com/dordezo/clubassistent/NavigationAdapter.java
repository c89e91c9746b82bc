/*
 * Backs a navigation menu list. Each item has a code, a title, an icon, a size type and either an
 * Intent or a Runnable, and every change calls notifyDataSetChanged so the list redraws. The add
 * overloads resolve resource ids through the host activity and turn activity classes into Intents,
 * then reach one of three storing adds: the Intent add, the Runnable add, or the Runnable add with
 * a position. NavigationItem equality compares only codes, which is how remove, setTitle and
 * setIcon find an entry through a probe item. getView puts the item's Intent, or else its
 * Runnable, in the row's tag.
 */
package com.dordezo.clubassistent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {

    /**
     * List order is display order. add allows duplicate codes, but remove and the setters act only
     * on the first match.
     */
    private ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();

    /**
     * Activity used to load resources, inflate rows and build Intents.
     */
    private Activity host;

    /**
     * Values for an item's type. LARGE gets a 60x45 dp icon, and any other value, SMALL included,
     * gets 25x25 dp.
     */
    public static final int LARGE = 1;
    public static final int SMALL = 2;

    public NavigationAdapter(Activity a)
    {
        super();
        host = a;
    }

    /**
     * Runnable item: the intent stays null, so getView tags the row with the runnable.
     */
    public void add(String code, int title, int icon, Runnable runnable, int type)
    {
        Drawable i = host.getResources().getDrawable(icon);
        String t = host.getResources().getString(title);
        items.add(this.new NavigationItem(code, t, i, null, runnable, type));
        this.notifyDataSetChanged();
    }

    /**
     * Core Intent add, which appends the item at the end of the list.
     */
    public void add(String code, String title, Drawable icon, Intent intent, int type)
    {
        items.add(this.new NavigationItem(code, title, icon, intent, null, type));
        this.notifyDataSetChanged();
    }

    public void add(String code, int title, int icon, Intent intent, int type)
    {
        Drawable i = host.getResources().getDrawable(icon);
        String t = host.getResources().getString(title);
        add(code, t, i, intent, type);
    }

    public void add(String code, int title, int icon, Class<? extends Activity> activity, int type)
    {
        // The host serves as the package context, so the Intent targets the given activity class
        // within this app.
        Intent i = new Intent(host, activity);
        add(code, title, icon, i, type);
    }

    public void add(String code, String title, Drawable icon, Class<? extends Activity> activity, int type)
    {
        Intent i = new Intent(host, activity);
        add(code, title, icon, i, type);
    }

    public void add(String code, String title, int icon, Class<? extends Activity> activity, int type)
    {
        Drawable i = host.getResources().getDrawable(icon);
        add(code, title, i, activity, type);
    }

    /**
     * Inserts at position, which must lie in 0..size, or ArrayList throws
     * IndexOutOfBoundsException. Later items shift down by one.
     */
    public void add(int position, String code, int title, int icon, Runnable runnable, int type)
    {
        Drawable i = host.getResources().getDrawable(icon);
        String t = host.getResources().getString(title);
        items.add(position, this.new NavigationItem(code, t, i, null, runnable, type));
        this.notifyDataSetChanged();
    }

    public void add(int position, String code, String title, Drawable icon, Intent intent, int type)
    {
        items.add(position, this.new NavigationItem(code, title, icon, intent, null, type));
        this.notifyDataSetChanged();
    }

    public void add(int position, String code, int title, int icon, Intent intent, int type)
    {
        Drawable i = host.getResources().getDrawable(icon);
        String t = host.getResources().getString(title);
        add(position, code, t, i, intent, type);
    }

    public void add(int position, String code, int title, int icon, Class<? extends Activity> activity, int type)
    {
        Intent i = new Intent(host, activity);
        add(position, code, title, icon, i, type);
    }

    public void add(int position, String code, String title, Drawable icon, Class<? extends Activity> activity, int type)
    {
        Intent i = new Intent(host, activity);
        add(position, code, title, icon, i, type);
    }

    public void add(int position, String code, String title, int icon, Class<? extends Activity> activity, int type)
    {
        Drawable i = host.getResources().getDrawable(icon);
        add(position, code, title, i, activity, type);
    }

    public void remove(String code)
    {
        // A probe that has only the code set is enough, because equals compares codes. An unknown
        // code removes nothing but still notifies.
        NavigationItem ni = this.new NavigationItem(code, null, null, null, null, 0);
        items.remove(ni);
        this.notifyDataSetChanged();
    }

    /**
     * An unknown code is ignored and nothing is notified.
     */
    public void setTitle(String code, String newTitle)
    {
        NavigationItem ni = this.new NavigationItem(code, null, null, null, null, 0);
        int index = items.indexOf(ni);
        if(index >= 0)
        {
            ni = items.get(index);
            ni.title = newTitle;
            this.notifyDataSetChanged();
        }
    }

    public void setIcon(String code, Drawable newIcon)
    {
        NavigationItem ni = this.new NavigationItem(code, null, null, null, null, 0);
        int index = items.indexOf(ni);
        if(index >= 0)
        {
            ni = items.get(index);
            ni.icon = newIcon;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Resolves the drawable resource through the host, then updates the icon by code like the
     * Drawable version.
     */
    public void setIcon(String code, int newIcon)
    {
        Drawable i = host.getResources().getDrawable(newIcon);
        setIcon(code, i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent)
    {
        View view = convertview;
        if(view == null)
        {
            LayoutInflater vi = host.getLayoutInflater();
            // Inflated only when no recycled row is given. With a null parent, the layout
            // attributes on the XML root are not applied.
            view = vi.inflate(R.layout.nav_menu_item, null);
        }
        
        TextView name = (TextView) view.findViewById(R.id.nav_item);
        ImageView img = (ImageView) view.findViewById(R.id.nav_icon);
        
        NavigationItem ni = items.get(position);

        name.setText(ni.title);
        if(ni.icon != null)
        {
            // Sizes are converted from dp to px at the device density. At density 2.0, 60x45 dp
            // becomes 120x90 px and 25x25 dp becomes 50x50 px.
            if(ni.type == LARGE)
            {
                img.setLayoutParams(new LinearLayout.LayoutParams(Functions.GetPixelsFromDip(host, 60), Functions.GetPixelsFromDip(host, 45)));
            }
            else
            {
                img.setLayoutParams(new LinearLayout.LayoutParams(Functions.GetPixelsFromDip(host, 25), Functions.GetPixelsFromDip(host, 25)));
            }
            img.setImageDrawable(ni.icon);
        }

        // if both intent and runnable are set, intent takes precedence.
        // So we don't need to give both an intent and a runnable object
        if(ni.intent != null) {
            view.setTag(ni.intent);
        } else {
            view.setTag(ni.runnable);
        }

        return view;
    }

    /**
     * An inner, non-static class, so each item is tied to its adapter and is created through
     * this.new.
     */
    public class NavigationItem
    {
        // code: CODE van het menu item
        // title: Naam van het menu item
        // icon: icon van het menu item
        // intent: Intent dat gestart wordt na klikken
        String code;
        String title;
        Drawable icon;
        Intent intent;
        Runnable runnable;
        int type;

        NavigationItem(String code, String title, Drawable icon, Intent intent, Runnable runnable, int type)
        {
            super();
            this.code = code;
            this.title = title;
            this.icon = icon;
            this.intent = intent;
            this.runnable = runnable;
            this.type = type;
        }

        @Override
        public boolean equals(Object o)
        {
            boolean retVal = false;
            if(o != null)
            {
                if(o instanceof NavigationItem)
                {
                    NavigationItem ni = (NavigationItem) o;
                    // Equality depends on the code alone, so code must not be null: comparing a
                    // null-code item calls equals on null and throws NullPointerException.
                    retVal = (this.code.equals(ni.code));
                }
            }
            return retVal;
        }

    }

}
