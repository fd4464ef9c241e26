/*
 * Hosts the toolbox's tools as fragments inside one drawer activity. The drawer lists only the
 * tools the device supports, and picking one shows its fragment, which is created once and
 * afterwards hidden or shown by tag. Sub-screens such as settings and recording lists are
 * addressed by the tool's id plus 100 or 200; they lock the drawer and return to their tool on
 * back. Drawer drags, lock animations and bar colours share the drawer offset and lock flag. The
 * current position, id, colour and fragment tags are saved and restored when the activity is
 * recreated. Preference changes and the volume keys are passed to the showing fragment.
 */
package com.cynebex.toolbox;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.cynebex.calculator.Calculator;
import com.cynebex.compass.CompassFragment;
import com.cynebex.dice.DiceFragment;
import com.cynebex.dice.DiceSettingsFragment;
import com.cynebex.flashlight.FlashlightFragment;
import com.cynebex.hat.HatFragment;
import com.cynebex.hat.HatSettingsFragment;
import com.cynebex.mirror.MirrorFragment;
import com.cynebex.soundrecorder.RecordingsListFragment;
import com.cynebex.soundrecorder.SoundRecorder;
import com.cynebex.soundrecorder.SoundRecorderPreferenceActivity;
import com.cynebex.utils.Log;
import com.cynebex.utils.activities.AwesomeDrawerActivity;
import com.cynebex.utils.helpers.DeviceHelper;
import com.cynebex.utils.interfaces.FragmentInterface;

import java.util.ArrayList;

public class ToolBoxActivity extends AwesomeDrawerActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Indexed by a drawer item's id, not by its list position, so each tool keeps its colour
     * whatever rows come before it; the hat, id 7, always gets the eighth entry.
     */
    private static final int[] DRAWER_COLOURS = new int[]{
            0xFF0097A7,
            0xFF2D7BB7,
            0xFF0D5302,
            0xFF7B1FA2,
            0xFF8BC34A,
            0xFFF8C017,
            0xFF790A0A,
            0xFFE00032,
            0xFF795548,
    };

    /**
     * Item ids, fixed per tool; list positions differ by device because some rows are added only
     * when the hardware exists.
     */
    private static final int DRAWER_LIST_COMPASS=0;
    private static final int DRAWER_LIST_CALCULATOR=1;
    private static final int DRAWER_LIST_DICE=2;
    private static final int DRAWER_LIST_MIRROR =3;
    private static final int DRAWER_LIST_MAGNIFIER =4;
    private static final int DRAWER_LIST_FLASHLIGHT=5;
    private static final int DRAWER_LIST_RECORDER =6;
    private static final int DRAWER_LIST_HAT=7;

    /**
     * Offsets added to a tool's id to address its sub-screens; displayView treats any value above
     * 100 as a sub-screen id rather than as a list position.
     */
    private static final int DRAWER_FRAGMENT_SETTINGS = 100;
    private static final int DRAWER_FRAGMENT_LIST = 200;

    /**
     * For example dice settings is 2 + 100 = 102, and the recorder list below is 6 + 200 = 206.
     */
    private static final int DRAWER_DICE_SETTINGS = DRAWER_LIST_DICE+DRAWER_FRAGMENT_SETTINGS;
    private static final int DRAWER_HAT_SETTINGS = DRAWER_LIST_HAT+DRAWER_FRAGMENT_SETTINGS;
    private static final int DRAWER_RECORDER_SETTINGS = DRAWER_LIST_RECORDER +DRAWER_FRAGMENT_SETTINGS;

    private static final int DRAWER_RECORDER_LIST = DRAWER_LIST_RECORDER+DRAWER_FRAGMENT_LIST;

    /**
     * List positions of the tools that own sub-screens, recomputed in setupItems; back from a
     * sub-screen returns to these rows. The defaults equal the ids, which matches the rows only
     * when every row is present.
     */
    private int mDicePosition=DRAWER_LIST_DICE;

    private int mHatPosition=DRAWER_LIST_HAT;

    private int mRecorderPosition =DRAWER_LIST_RECORDER;

    /**
     * Start and target of the bar colour blend while the drawer slides; the previous colour is
     * brought up to the current one when the drawer closes.
     */
    private int mCurrentDrawerColour, mPreviousDrawerColour;

    /**
     * Last offset given to the toggle icon, from 0 to 1; lock animations start from here so the
     * icon does not jump.
     */
    private float mCurrentDrawerPosition=0;

    /**
     * While true, every slide pins the toggle icon at 1; only toggleDrawerLock changes it.
     */
    private boolean mIsDrawerLocked=false;

    /**
     * Static, so one value is shared by every instance of the activity and is read through the
     * static accessors below.
     */
    private static boolean sWaitForCamera=false;

    @Override
    protected void postCreate(Bundle savedInstanceState){
        super.postCreate(savedInstanceState);
        // The drawer has to be found before the toggle is built on it.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setupDrawerToggle();
        if(savedInstanceState==null){
            Log.debug("First run");
            // The colour comes from the id of row 0, which is the compass if it was added,
            // otherwise the calculator.
            mPreviousDrawerColour = mCurrentDrawerColour = DRAWER_COLOURS[getListAdapter().getId(0)];
            setBarColours(mCurrentDrawerColour,mCurrentDrawerColour,0);
            // Not forced; the already-showing check only skips a row when a current fragment
            // exists.
            displayView(0,false);
            // Asked once, at start. The dialog pauses and resumes the activity, so the showing
            // tool opens the camera again once it is granted.
            ArrayList<String> permissions = new ArrayList<>();
            // Only permissions not yet granted are requested, under request code 0; if both are
            // held, no dialog appears.
            for(String permission:new String[]{android.Manifest.permission.CAMERA,android.Manifest.permission.RECORD_AUDIO}){
                if(ContextCompat.checkSelfPermission(this,permission)!=PackageManager.PERMISSION_GRANTED){
                    permissions.add(permission);
                }
            }
            if(!permissions.isEmpty()){
                ActivityCompat.requestPermissions(this,permissions.toArray(new String[0]),0);
            }
        }else{
            // Each restored value falls back to row 0 or the first colour when it is absent.
            mCurrentPosition=savedInstanceState.getInt(STATE_CURRENT_POSITION,0);
            mCurrentPositionId=savedInstanceState.getInt(STATE_CURRENT_POSITION_ID,0);
            mPreviousDrawerColour = mCurrentDrawerColour = savedInstanceState.getInt(STATE_CURRENT_COLOUR,DRAWER_COLOURS[0]);
            Log.debug("Restoring state, pos: "+mCurrentPosition+", posId: "+mCurrentPositionId);
            // Tags of every fragment added so far; an empty list is used when none was saved, so
            // later adds still have a list to go into.
            mFragments=savedInstanceState.getStringArrayList(STATE_FRAGMENT_LIST);
            if(mFragments==null){
                mFragments=new ArrayList<>();
            }
            FragmentManager fm = getFragmentManager();
            // The fragment manager restores saved fragments by itself, so every one except the
            // current screen's tag is hidden to leave a single screen visible.
            for(String frag:mFragments){
                Fragment fragment = fm.findFragmentByTag(frag);
                if(fragment!=null&&!frag.equals(FRAGMENT_TAG+mCurrentPositionId)){
                    Log.debug("Hiding "+frag+": "+fragment.getClass().getSimpleName());
                    fm.beginTransaction().hide(fragment).commit();
                }
            }
            // Forced so that the restored position is not skipped as already showing. A main tool
            // is shown by its list position, a sub-screen by its id.
            displayView(mCurrentPositionId>DRAWER_FRAGMENT_SETTINGS?mCurrentPositionId:mCurrentPosition,true);
            // Both colours were set equal above, so the bars simply show the saved colour.
            setBarColours(mPreviousDrawerColour,mCurrentDrawerColour,0);
        }
    }

    @Override
    protected ArrayList<Item> setupItems(){
        // Rows are appended in a fixed order after whatever the base class returns; index counts
        // only the rows appended here, starting at 0, and gives the dice, recorder and hat
        // positions.
        ArrayList<Item> navDrawerItems = super.setupItems();
        int index=0;
        if(DeviceHelper.hasCompass()){
            navDrawerItems.add(new Item(getString(R.string.compass_label),R.drawable.ic_drawer_compass, DRAWER_LIST_COMPASS));
            index++;
        }
        navDrawerItems.add(new Item(getString(R.string.calc_label),R.drawable.ic_drawer_calculator,DRAWER_LIST_CALCULATOR));index++;
        // Example: with no compass and no front camera, the calculator is 0, the dice 1, the
        // magnifier 2 and the flashlight 3 when present, the recorder 4 and the hat 5.
        mDicePosition = index;
        navDrawerItems.add(new Item(getString(R.string.dice_label),R.drawable.ic_drawer_dice,DRAWER_LIST_DICE)); index++;
        if(DeviceHelper.hasFrontCamera()){
            navDrawerItems.add(new Item(getString(R.string.mirror_label),R.drawable.ic_drawer_mirror, DRAWER_LIST_MIRROR)); index++;
        }
        if(DeviceHelper.hasRearCamera()){
            navDrawerItems.add(new Item(getString(R.string.magnifier_label), R.drawable.ic_drawer_magnifier, DRAWER_LIST_MAGNIFIER)); index++;
        }
        if(DeviceHelper.hasFlashlight()){
            navDrawerItems.add(new Item(getString(R.string.flashlight_label),R.drawable.ic_drawer_flashlight, DRAWER_LIST_FLASHLIGHT)); index++;
        }
        mRecorderPosition = index;
        navDrawerItems.add(new Item(getString(R.string.sound_recorder_label),R.drawable.ic_drawer_recorder, DRAWER_LIST_RECORDER)); index++;

        mHatPosition = index;
        navDrawerItems.add(new Item(getString(R.string.hat_label),R.drawable.ic_drawer_hat,DRAWER_LIST_HAT));
        return navDrawerItems;
    }

    @Override
    protected void onListItemClick(View view, int position, long id) {
        // A drawer tap passes the tapped list position to the base class's one-argument
        // displayView.
        displayView(position);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.debug("Begin");
        // Saved before the base call, together with the fragment tags, so postCreate can hide and
        // show the right fragments again.
        savedInstanceState.putInt(STATE_CURRENT_POSITION,mCurrentPosition);
        savedInstanceState.putInt(STATE_CURRENT_POSITION_ID,mCurrentPositionId);
        savedInstanceState.putInt(STATE_CURRENT_COLOUR,mCurrentDrawerColour);
        savedInstanceState.putStringArrayList(STATE_FRAGMENT_LIST,mFragments);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setupDrawerToggle(){
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.app_label,
                R.string.app_label) {
            public void onDrawerClosed(View view) {
                // Once the drawer is closed there is nothing left to blend from, so the next slide
                // starts from the current colour.
                mPreviousDrawerColour=mCurrentDrawerColour;
                invalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
            @Override
            public void onDrawerSlide(View drawerView, float offset) {
                // When locked, the icon stays at 1 whatever the drag. When unlocked, real drags (a
                // non-null view) keep the icon at 0, and only calls from toggleDrawerLock's
                // animator, which pass a null view, move it by their offset.
                if(mIsDrawerLocked) {
                    super.onDrawerSlide(drawerView,1f);
                    mCurrentDrawerPosition=1f;
                }else{
                    if(drawerView!=null) {
                        super.onDrawerSlide(drawerView,0f);
                        mCurrentDrawerPosition=0f;
                    }else{
                        Log.debug("Animating "+offset);
                        super.onDrawerSlide(null,offset);
                        mCurrentDrawerPosition=offset;
                    }
                }
                // The bars blend only on real drags, from the previous colour towards the current
                // one by the drawer offset.
                if(drawerView!=null) {
                    setBarColours(mPreviousDrawerColour, mCurrentDrawerColour, offset);
                }
                // The showing fragment receives every raw offset, animator values included, to
                // animate its own menu.
                if(mCurrentFragment instanceof FragmentInterface){
                    FragmentInterface fragmentInterface = (FragmentInterface) mCurrentFragment;
                    fragmentInterface.animateMenu(offset);
                }
            }
        };
        // syncState sets the icon once the listener is attached; it is called again in
        // onPostCreate.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * A click reaches the calculator only while it is the current fragment; otherwise it is
     * dropped.
     */
    public void onButtonClick (View view) {
        if(mCurrentFragment instanceof Calculator){
            ((Calculator)mCurrentFragment).onButtonClick(view);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registered only while resumed, so changes made while paused are not delivered to this
        // activity.
        getPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Unregistering is wrapped so that a listener that was never registered only produces a
        // log line.
        try {
            getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        }catch (Exception e){
            Log.debug("Preferences listener not registered?");
        }
    }

    @Override
    protected void displayView(int position,boolean force){
        Log.debug("Force: "+force+", Position: "+position);
        // The same row without force only resets the title and closes the drawer; the fragment is
        // left as it is.
        if(!force&&mCurrentPosition==position&&mCurrentFragment!=null){
            Log.debug("Already showing: "+mCurrentFragment.getClass().getSimpleName());
            setTitle(getListAdapter().getTitle(position));
            mDrawerLayout.closeDrawer(getListView());
        }else{
            int positionId;
            // A sub-screen keeps the tool's list position so the checked row, title and colour
            // stay those of the tool; 102, for example, gives positionId 102 with the position
            // unchanged.
            if(position>DRAWER_FRAGMENT_SETTINGS){
                Log.debug("Is a subfragment");
                positionId = position;
                position = mCurrentPosition;
            }else{
                Log.debug("Is a  main fragment");
                // A main row is mapped from its position to its item id, for example position 1 to
                // id 2 when there is no compass.
                positionId = getListAdapter().getId(position);
            }
            Log.debug("Position ID: " + positionId);

            // Fragments are tagged FRAGMENT_TAG + id, so each screen is created at most once and
            // reused afterwards.
            Fragment existing = getFragmentManager().findFragmentByTag(FRAGMENT_TAG+positionId);
            // Kept so that it can be hidden in the same transaction that shows the new screen.
            Fragment previous = mCurrentFragment;

            if(existing==null){
                Log.debug("Creating new fragment");
                mCurrentFragment=null;
                // Mirror and magnifier share one fragment type, which is told which camera to use
                // before it is added. An id with no case leaves the current fragment null, and no
                // transaction is run.
                switch (positionId) {
                    case DRAWER_LIST_COMPASS:
                        mCurrentFragment = new CompassFragment();
                        break;
                    case DRAWER_LIST_CALCULATOR:
                        mCurrentFragment = new Calculator();
                        break;
                    case DRAWER_LIST_DICE:
                        mCurrentFragment = new DiceFragment();
                        break;
                    case DRAWER_DICE_SETTINGS:
                        mCurrentFragment = new DiceSettingsFragment();
                        break;
                    case DRAWER_LIST_MIRROR:
                        mCurrentFragment = new MirrorFragment();
                        ((MirrorFragment) mCurrentFragment).setFrontCamera(true);
                        break;
                    case DRAWER_LIST_MAGNIFIER:
                        mCurrentFragment = new MirrorFragment();
                        ((MirrorFragment) mCurrentFragment).setFrontCamera(false);
                        break;
                    case DRAWER_LIST_FLASHLIGHT:
                        mCurrentFragment = new FlashlightFragment();
                        break;
                    case DRAWER_LIST_RECORDER:
                        mCurrentFragment = new SoundRecorder();
                        break;
                    case DRAWER_RECORDER_SETTINGS:
                        mCurrentFragment = new SoundRecorderPreferenceActivity();
                        break;
                    case DRAWER_LIST_HAT:
                        mCurrentFragment = new HatFragment();
                        break;
                    case DRAWER_HAT_SETTINGS:
                        mCurrentFragment = new HatSettingsFragment();
                        break;
                    case DRAWER_RECORDER_LIST:
                        mCurrentFragment = new RecordingsListFragment();
                        break;
                }
            }else{
                Log.debug("Already exists for: "+existing.getClass().getSimpleName());
                mCurrentFragment = existing;
            }
            if (mCurrentFragment != null) {

                // Sub-screens lock the drawer closed with an animation; onBackPressed lifts the
                // lock.
                switch (positionId) {
                    case DRAWER_DICE_SETTINGS:
                    case DRAWER_HAT_SETTINGS:
                    case DRAWER_RECORDER_SETTINGS:
                    case DRAWER_RECORDER_LIST:
                        toggleDrawerLock(true, true);
                        break;
                }

                // mCurrentPositionId still holds the screen being left, so this fires only when
                // going from dice settings back to the dice.
                if(mCurrentPositionId== DRAWER_DICE_SETTINGS&&mCurrentFragment instanceof DiceFragment){
                    ((DiceFragment) mCurrentFragment).setDirty();
                }
                // The fade animations apply to both the hide and the show.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);

                // Only a new fragment is added and its tag recorded for saving; a reused fragment
                // is only shown.
                if(existing==null) {
                    Log.debug("Adding new fragment");
                    ft.add(R.id.frame_container, mCurrentFragment,FRAGMENT_TAG+positionId);
                    mFragments.add(FRAGMENT_TAG + positionId);
                }
                if(previous!=null){
                    Log.debug("Hiding: "+previous.getClass().getSimpleName());
                    ft.hide(previous);
                }
                ft
                        .show(mCurrentFragment)
                        .commit();

                // update selected item and title, then close the drawer
                getListView().setItemChecked(position+1, true);
                setTitle(getListAdapter().getTitle(position));
                // Updated only after a successful switch, so the checks above compared against the
                // screen being left.
                mCurrentPosition=position;
                mCurrentPositionId=positionId;
                mPreviousDrawerColour=mCurrentDrawerColour;
                // The colour follows the list position, so a sub-screen keeps its tool's colour;
                // the previous colour is stored first so a following drawer slide can blend from
                // the old colour.
                mCurrentDrawerColour=DRAWER_COLOURS[getListAdapter().getId(mCurrentPosition)];
                mDrawerLayout.closeDrawer(getListView());
            } else {
                // error in creating fragment
                Log.debug("Error in creating fragment");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each sub-screen returns to its tool's row, forced because the position has not changed,
        // and then unlocks the drawer. The calculator may consume back itself; anything else falls
        // through to the default.
        if(mCurrentFragment!=null){
            if(mCurrentFragment instanceof SoundRecorderPreferenceActivity || mCurrentFragment instanceof RecordingsListFragment){
                displayView(mRecorderPosition,true);
                toggleDrawerLock(false,true);
                return;
            }else if(mCurrentFragment instanceof DiceSettingsFragment){
                displayView(mDicePosition,true);
                toggleDrawerLock(false, true);
                return;
            }else if(mCurrentFragment instanceof HatSettingsFragment){
                displayView(mHatPosition,true);
                toggleDrawerLock(false,true);
                return;
            }else if(mCurrentFragment instanceof Calculator){
                if(((Calculator)mCurrentFragment).onBackPressed()){
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    public void toggleDrawerLock(final boolean lock, final boolean animated){
        Log.debug("Well well");
        // Nothing happens when the drawer is already in the requested mode, so repeated calls do
        // not restart the animation.
        final int lockMode = lock?DrawerLayout.LOCK_MODE_LOCKED_CLOSED:DrawerLayout.LOCK_MODE_UNLOCKED;
        if(lockMode!=mDrawerLayout.getDrawerLockMode(getListView())){
            final float finalValue=lock?1f:0f;
            if(animated){
                // Animates the toggle icon from its last offset to 1 when locking or 0 when
                // unlocking, over 350 ms, feeding each value through onDrawerSlide with a null
                // view.
                ValueAnimator anim = ValueAnimator.ofFloat(mCurrentDrawerPosition,finalValue);
                anim.setDuration(350);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mDrawerToggle.onDrawerSlide(null,value);
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The flag is cleared at the start so onDrawerSlide passes the animated
                        // values through instead of pinning them at 1; the final lock state is set
                        // only at the end.
                        mIsDrawerLocked=false;
                        mDrawerLayout.setDrawerLockMode(lockMode);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mIsDrawerLocked=lock;
                        mDrawerLayout.setDrawerLockMode(lockMode);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
            }else {
                // Without animation the flag is set first, so when locking, onDrawerSlide pins the
                // icon at 1.
                mIsDrawerLocked = lock;
                mDrawerToggle.onDrawerSlide(null, finalValue);
                mDrawerLayout.setDrawerLockMode(lockMode);
            }
        }
    }

    /**
     * Only stores and reads the static flag; nothing in this class acts on it.
     */
    public static void setWaitForCamera(boolean wait){
        sWaitForCamera = wait;
    }
    public static boolean getWaitForCamera(){
        return sWaitForCamera;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean result;
        // In the mirror and magnifier, the volume keys zoom and are consumed, so they do not
        // change the volume there. Each press zooms once, on its key-down.
        if(mCurrentFragment instanceof MirrorFragment){
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if(event.getAction()==KeyEvent.ACTION_DOWN)
                        ((MirrorFragment)mCurrentFragment).setZoom(true);
                    result = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if(event.getAction()==KeyEvent.ACTION_DOWN)
                        ((MirrorFragment)mCurrentFragment).setZoom(false);
                    result =true;
                    break;
                default:
                    // Every other key, and every key outside the mirror and magnifier, goes
                    // through normal dispatch.
                    result = super.dispatchKeyEvent(event);
                    break;
            }
        }else{
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    private boolean checkDrawerOption(MenuItem item){
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the item only while the drawer is unlocked; when it is locked, home
        // instead reaches onBackPressed below and leaves the sub-screen.
        if(mDrawerLayout.getDrawerLockMode(getListView())==DrawerLayout.LOCK_MODE_UNLOCKED) {
            if (checkDrawerOption(item)) {
                Log.debug("wasDrawerOption");
                return true;
            }
        }
        // While the drawer is open, every remaining item is consumed without any action.
        if (mDrawerLayout.isDrawerOpen(getListView())) {
            Log.debug("Ignoring click when drawer is open");
            return true;
        }
        return onOptionsItemSelected(item.getItemId())||super.onOptionsItemSelected(item);
    }

    public boolean onOptionsItemSelected(int id) {
        switch(id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_item_list:
                // Sub-screen ids come from the current tool's id; the recorder, id 6, gives 206
                // for its list and 106 for its settings. A tool without such a screen has no
                // matching case in displayView, so nothing is shown.
                displayView(DRAWER_FRAGMENT_LIST+getListAdapter().getId(mCurrentPosition));
                break;
            case R.id.menu_item_settings:
                displayView(DRAWER_FRAGMENT_SETTINGS+getListAdapter().getId(mCurrentPosition));
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Resyncs the icon after the activity has restored its state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update itself for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public SharedPreferences getPrefs(){
        // The name and mode are fixed here, and getSharedPreferences below ignores its arguments
        // in any case.
        return getSharedPreferences(ToolBoxSettingsProvider.SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name,int mode) {
        // Every call, whatever its name or mode, returns the one store keyed by
        // ToolBoxSettingsProvider.SETTINGS_KEY, so all code using this activity's context reads
        // and writes the same preferences.
        return super.getSharedPreferences(ToolBoxSettingsProvider.SETTINGS_KEY, Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The application's settings provider is reloaded first; then the current fragment is told
        // which key changed, if it takes such notices.
        ToolBoxApplication.getPrefs().reload();
        if(mCurrentFragment instanceof FragmentInterface){
            ((FragmentInterface)mCurrentFragment).sharedPreferencesChanged(sharedPreferences,key);
        }
    }
}
