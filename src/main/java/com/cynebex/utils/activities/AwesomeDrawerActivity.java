/*
 * Builds a navigation-drawer activity on top of AwesomeActivity. preCreate sets the drawer layout,
 * and postCreate finds the drawer list, adds a header row with about and social links, attaches a
 * NavDrawerAdapter, fills it from setupItems and then appends the fixed unlock and licenses
 * entries through finaliseNavDrawerItems. onResume rebuilds the list the same way, so the unlock
 * entry follows the current unlock state. Taps go through SlideMenuClickListener, which shifts
 * positions by one for the header, handles the unlock and licenses ids itself and hands every
 * other item to the subclass's onListItemClick.
 */
package com.cynebex.utils.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.preferences.FollowDialog;
import com.cynebex.reflection.StatusBar;
import com.cynebex.utils.ImageUtils;
import com.cynebex.utils.Log;
import com.cynebex.utils.PlayStoreUtils;
import com.cynebex.utils.R;
import com.cynebex.utils.helpers.AdMobHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.cynebex.utils.interfaces.AdMobBannerInterface;
import com.cynebex.utils.interfaces.AdMobInterface;
import com.cynebex.utils.interfaces.DebugInterface;

import java.util.ArrayList;

public abstract class AwesomeDrawerActivity extends AwesomeActivity implements AdMobInterface, AdMobBannerInterface, DebugInterface
{
    /*
     * Menu IDs
     */
    private final static int DRAWER_LIST_UNLOCK = 500;
    /**
     * Item ids the click listener handles itself; subclass items need other ids or their taps
     * never reach onListItemClick.
     */
    private final static int DRAWER_LIST_LICENSES = 501;
    
    /*
     * Protected constants
     */
    protected final static String STATE_CURRENT_POSITION = "state.CURRENT_POSITION";
    protected final static String STATE_CURRENT_POSITION_ID = "state.CURRENT_POSITION_ID";
    protected final static String STATE_CURRENT_COLOUR = "state.CURRENT_COLOUR";
    protected final static String STATE_FRAGMENT_LIST = "state.FRAGMENT_LIST";
    protected final static String FRAGMENT_TAG = "fragment_";
    
    /*
     * Private members
     */
    private ListView mDrawerList;
    
    /*
     * Protected members
     */
    protected DrawerLayout mDrawerLayout;
    protected final Handler mHandler = new Handler();
    protected Fragment mCurrentFragment;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected int mCurrentPosition;
    protected int mCurrentPositionId;
    protected ArrayList<String> mFragments = new ArrayList<String>();

    /*
     * Private members
     */
    private NavDrawerAdapter mNavDrawerAdapter;
    private View mKaneButton;
    private View mSupportText;
    private View mFacebookButton;
    private View mGoogleButton;
    private View mTwitterButton;
    
    /*
     * Abstract methods
     */
    protected abstract void displayView(int position, boolean force);
    
    /**
     * Called for taps on subclass items; position is already an index into the adapter list, one
     * less than the ListView position because of the header row.
     */
    protected abstract void onListItemClick(View view, int position, long id);
    
    /*
     * Protected methods
     */
    @Override
    protected void preCreate(Bundle icicle)
    {
        // This layout must hold R.id.toolbar for AwesomeActivity.onCreate, plus drawer_layout and
        // list_slidermenu, which postCreate looks up.
        setContentView(R.layout.drawer_activity);
    }

    @Override
    protected void postCreate(Bundle icicle)
    {
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerList = (ListView)findViewById(R.id.list_slidermenu);

        // The header is added before setAdapter, an order ListView required before API 19.
        setupHeader();
        setupListAdapter();
        // Subclass items come first; finaliseNavDrawerItems appends unlock (only while locked) and
        // licenses after them and refreshes the list.
        mNavDrawerAdapter.setNavDrawerItems(setupItems());
        finaliseNavDrawerItems();


        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        // Slide menu item click listener
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
    }

    /**
     * Runs on create and on every resume, and the adapter keeps the returned list and appends to
     * it, so return a new list each time to avoid repeated fixed entries.
     */
    protected ArrayList<Item> setupItems()
    {
        return new ArrayList<Item>();
    }

    protected void finaliseNavDrawerItems()
    {
        // Checked on each call, so the unlock entry drops out on the first resume after unlocking.
        if (!AdMobHelper.get().isUnlocked())
        {
            mNavDrawerAdapter.addItem(new Item(getString(R.string.unlock_title), R.drawable.ic_drawer_lock, DRAWER_LIST_UNLOCK));
        }

        mNavDrawerAdapter.addItem(new Item(getString(R.string.licenses_title), R.drawable.ic_drawer_about, DRAWER_LIST_LICENSES));

        mNavDrawerAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns the adapter's own list, not a copy.
     */
    protected ArrayList<Item> getNavDrawerItems()
    {
        return mNavDrawerAdapter.getNavDrawerItems();
    }

    protected final ListView getListView()
    {
        return mDrawerList;
    }

    protected final void setupListAdapter()
    {
        mNavDrawerAdapter = new NavDrawerAdapter();

        // Setting the nav drawer list adapter
        mDrawerList.setAdapter(mNavDrawerAdapter);
    }
    
    protected final NavDrawerAdapter getListAdapter()
    {
        return mNavDrawerAdapter;
    }
    
    /**
     * Diplaying fragment view for selected nav drawer list item
     * */
    protected void displayView(int position)
    {
        displayView(position, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Update list adapter to reflect changes in state
        mNavDrawerAdapter.setNavDrawerItems(setupItems());
        finaliseNavDrawerItems();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event)
    {
        boolean handled = false;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // While finishing, back skips the drawer check and goes straight to default handling.
            if(!isFinishing())
            {
                if(mDrawerLayout.isDrawerOpen(mDrawerList))
                {
                    mDrawerLayout.closeDrawers();
                    handled = true;
                }
            }
        }

        if(!handled)
        {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    @Override
    protected void onDestroy() 
    {
        // Header click listeners are cleared after the base teardown; each anonymous listener
        // holds this activity. The fields are used without checks, so setupHeader must have run.
        super.onDestroy();
        
        // Remove listeners
        mKaneButton.setOnClickListener(null);
        mSupportText.setOnClickListener(null);
        mFacebookButton.setOnClickListener(null);
        mGoogleButton.setOnClickListener(null);
        mTwitterButton.setOnClickListener(null); 
    }
    /**
     * Sets the title on the support action bar instead of calling the base method.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        mActionBar.setTitle(title);
    }
    /**
     * Blends start toward end by offset with ImageUtils.blendColors and paints the action bar with
     * the result. On API 21 and up the recents entry also takes that colour and the title at
     * mCurrentPosition, which is an index into the adapter list and must be in its range.
     */
    @SuppressLint("NewApi") protected void setBarColours(int start, int end, float offset)
    {
        int desiredColour = ImageUtils.blendColors(start, end, offset);
        mActionBar.setBackgroundDrawable(new ColorDrawable(desiredColour));

        if(Build.VERSION.SDK_INT >= 21)
        {
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(mNavDrawerAdapter.getTitle(mCurrentPosition), null, desiredColour);
            setTaskDescription(taskDesc);
        }
    }
    /**
     * Inflates the drawer header, pads it by the status bar height on Lollipop and up so it clears
     * the bar it is drawn under, wires its buttons and adds it as row 0 of the drawer list.
     */
    public void setupHeader()
    {
        View drawerHeader = View.inflate(this, R.layout.drawer_header, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            drawerHeader.setPadding(0, StatusBar.getStatusBarHeight(), 0, 0);
        }

        mKaneButton = drawerHeader.findViewById(R.id.kane);
        mKaneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PlayStoreUtils.aboutIntent();
            }
        });

        mSupportText = drawerHeader.findViewById(R.id.copyrightText);
        mSupportText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PlayStoreUtils.aboutIntent();
            }
        });

        mFacebookButton = drawerHeader.findViewById(R.id.facebook);
        mFacebookButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FollowDialog.openFacebook();
            }
        });

        mGoogleButton = drawerHeader.findViewById(R.id.googlePlus);
        mGoogleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FollowDialog.openGoogle();
            }
        });

        mTwitterButton = drawerHeader.findViewById(R.id.twitter);
        mTwitterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FollowDialog.openTwitter();
            }
        });

        mDrawerList.addHeaderView(drawerHeader);
    }
    
    /*
     * Public classes
     */
    public static class NavDrawerAdapter extends BaseAdapter
    {
        /*
         * Private members
         */
        private ArrayList<Item> mNavDrawerItems = new ArrayList<Item>();
        
        /*
         * Accessors
         */
        public ArrayList<Item> getNavDrawerItems()
        {
            return mNavDrawerItems;
        }
        public void setNavDrawerItems(ArrayList<Item> aNavDrawerItems)
        {
            // Swaps the list reference without notifying; callers must call notifyDataSetChanged,
            // as finaliseNavDrawerItems does.
            mNavDrawerItems = aNavDrawerItems;
        }
        public void addItem(Item item)
        {
            // Appends without notifying the list.
            mNavDrawerItems.add(item);
        }
        
        /*
         * Class implementation
         */
        @Override
        public int getCount()
        {
            return mNavDrawerItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mNavDrawerItems.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Returns the position itself; getId below returns the item's own id.
            return position;
        }
        
        public int getId(int position)
        {
            return mNavDrawerItems.get(position).getId();
        }
        
        public String getTitle(int position)
        {
            return mNavDrawerItems.get(position).getTitle();
        }

        public int size()
        {
            return mNavDrawerItems.size();
        }

        /**
         * Reuses recycled rows through the ViewHolder tag, so each row does its lookups once. Both
         * branches reset icon visibility and text colour because a recycled row may last have
         * shown the other kind of item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                convertView = ServiceHelper.getGlobalLayoutInflater().inflate(R.layout.drawer_list_item, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // An icon of MENU_HEADER marks a section header, shown with no icon and grey text.
            if (mNavDrawerItems.get(position).getIcon() == Item.MENU_HEADER)
            {
                holder.icon.setVisibility(View.GONE);
                holder.title.setTextColor(0xff9d9d9d);
            }
            else
            {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(mNavDrawerItems.get(position).getIcon());
                holder.title.setTextColor(0xff1d1d1d);
            }

            holder.title.setText(mNavDrawerItems.get(position).getTitle());

            return convertView;
        }
        
        /*
         * Private classes
         */
        class ViewHolder
        {
            ImageView icon;
            TextView title;
        }
    }
    
    /**
     * Drawer entry with a title, icon resource and id; the two-argument constructor makes a
     * section header. As an inner class it can only be created through an instance of this
     * activity.
     */
    public class Item
    {
        /*
         * Public constants
         */
        public static final int MENU_HEADER = -1;
        
        /*
         * Private members
         */
        private String title = null;
        private int icon = 0;
        private int id = 0;
        
        /*
         * Class constructors
         */
        public Item(String title, int id)
        {
            this.title = title;
            this.icon = MENU_HEADER;
            this.id = id;
        }

        public Item(String title, int icon, int id)
        {
            this.title = title;
            this.icon = icon;
            this.id = id;
        }
        
        /*
         * Accessors
         */
        public String getTitle()
        {
            return this.title;
        }
        public int getIcon()
        {
            return this.icon;
        }
        public void setTitle(String title)
        {
            this.title = title;
        }
        public void setIcon(int icon)
        {
            this.icon = icon;
        }
        public int getId()
        {
            return id;
        }
    }
    
    /*
     * Private classes
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Position 0 is the header, so position p maps to adapter index p - 1 and valid rows
            // run from 1 to getCount(). Example: three subclass items, then unlock and licenses;
            // tapping position 5 reads index 4, the licenses entry.
            if (position > 0 && position <= mNavDrawerAdapter.getCount())
            {    
                if (mNavDrawerAdapter.getId(position - 1) == DRAWER_LIST_LICENSES)
                {
                    Log.debug("Licenses: " + position);
                    PlayStoreUtils.licensesIntent();
                    // Unchecks the row so this entry does not stay highlighted.
                    mDrawerList.setItemChecked(position, false);
                }
                else if (mNavDrawerAdapter.getId(position - 1) == DRAWER_LIST_UNLOCK)
                {
                    Log.debug("Unlock: " + position);
                    PlayStoreUtils.unlockIntent();
                    mDrawerList.setItemChecked(position, false);
                }
                else
                {
                    Log.debug("Unhandled: " + position);
                    // Passes the adapter index, not the list position, to the subclass.
                    onListItemClick(view, position - 1, id);
                }
            }
            else
            {
                Log.debug("Invalid: " + position);
            }
        }
    }
}
