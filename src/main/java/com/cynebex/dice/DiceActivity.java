/*
 * Shows a grid of dice on a watch screen and rolls all of them when any die is tapped. Once the
 * watch layout inflates, the settings are read and cell and face sizes are derived from the
 * display. One drawable is built per face, and each die gets a random face index in mValues, which
 * the adapter draws from. A roll animates each visible die out, swaps in a new random face and
 * animates it back, and it blocks further rolls until shared flags are reset. Long-pressing a die
 * opens the settings screen, and resuming after a settings change rebuilds the activity.
 */
package com.cynebex.dice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.wearable.view.WatchViewStub;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxApplication;
import com.cynebex.utils.widgets.AwesomeGridView;

import java.util.Random;

public class DiceActivity extends Activity {
    /**
     * Its 26 letters give the face count when the alphabet setting is on, and letter i labels face
     * index i.
     */
    private static final String ALPHABET_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Shared by all instances; it runs the delayed reset that lets rolling start again.
     */
    private static final Handler mHandler = new Handler();

    /** Adapter */
    private DiceAdapter mDiceAdapter;

    /** Grid Drawables */
    private Drawable[] mDrawables;

    /** The actual view that we use */
    private AwesomeGridView mGridView;

    /** Grid Dimensions */
    public int[] mGridDimensions;

    /** The number of dice (equivalent to Gridview count) */
    private int mHowManyDice;

    /** The maximum possible value of a die */
    private int mMaxNumber;

    /** Array of the index for the dice we have rolled */
    private int[] mValues;

    /* The vibrator service */
    private Vibrator mVibrator;

    /** Inflater */
    private LayoutInflater mInflater;

    /**
     * Pixel sizes computed in onLayoutInflated: mDiceSize is the smaller cell side less one
     * padding, mFaceSize is the die size less four paddings, and mRowHeight and mColumnWidth fix
     * each adapter cell's layout params.
     */
    public int mDiceSize;
    public int mFaceSize;
    public int mRowHeight;
    public int mColumnWidth;

    // Hold a reference to settings
    private boolean mRotateAnim;
    private boolean mScaleAnim;
    private boolean mFadeAnim;
    private boolean mUseAlphabet;
    private boolean mUseText;

    /* A Random number generator */
    private final Random mRandom = new Random();

    /**
     * Wait in milliseconds after a roll's refresh before another roll is accepted; each roll has
     * two animation halves of ROLL_ANIM_DURATION ms each.
     */
    private static final int POST_ROLL_DELAY = 100;
    private static final int ROLL_ANIM_DURATION = 400;

    /* Used to prevent a new roll until the current one is complete */
    private boolean mPerformingRoll = false;

    /* Used to ensure the attach a runnable to the first piece of animation to execute */
    private boolean mFirstDieFound = false;

    /* Used to determine if we are a round watch */
    private boolean mIsRound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Grab the vibrator service
        mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        // Get Inflater
        mInflater = getLayoutInflater();

        // All view setup happens in this listener because the round or rectangular layout, and its
        // grid, exist only once the stub has inflated one of them.
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // Read grid dimensions
                mGridDimensions = ToolBoxApplication.getPrefs().gridDimensions(false);

                // Read animations pref settings
                mRotateAnim = ToolBoxApplication.getPrefs().rotateAnim();
                mScaleAnim = ToolBoxApplication.getPrefs().scaleAnim();
                mFadeAnim = ToolBoxApplication.getPrefs().fadeAnim();
                mUseAlphabet = ToolBoxApplication.getPrefs().useAlphabet();
                mUseText = ToolBoxApplication.getPrefs().alwaysUseText();

                // Alphabet mode always has 26 faces and ignores the top number; mMaxNumber must be
                // above zero, since it sizes mDrawables and bounds nextInt.
                mMaxNumber = mUseAlphabet ? ALPHABET_STRING.length() : ToolBoxApplication.getPrefs().topNumber();

                // Grab the view
                mGridView = (AwesomeGridView) findViewById(R.id.diceGridRound);
                // Only the round layout holds diceGridRound, so finding it marks the watch as
                // round; otherwise the rectangular grid is used.
                if (mGridView == null) {
                    mGridView = (AwesomeGridView) findViewById(R.id.diceGridRectangle);
                }
                else {
                    mIsRound = true;
                }

                // Determine view dimensions for a give grid setting
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                Resources res = getResources();
                int margin = 2 * res.getDimensionPixelSize(mIsRound?R.dimen.round_margin: R.dimen.rect_margin);
                // Integer division makes the multiplier shrink as the grid grows: 2 rows and 1
                // column give min(2, 3) = 2, and a 3 by 3 grid gives min(1, 1) = 1. More than 4
                // rows or more than 3 columns gives 0, so there is no padding.
                int padding = (int) (res.getDimensionPixelSize(R.dimen.grid_padding) * Math.min(4 / mGridDimensions[0], 3 / mGridDimensions[1]));

                // Each axis loses one padding per gap plus the two outer ones, and the margin on
                // both sides. For example, width 320, 2 columns, padding 4 and margin 20 give 320
                // - 12 - 20 = 288, so columns are 144 wide.
                int w = dm.widthPixels - ((mGridDimensions[1] + 1) * padding) - margin;
                int h = dm.heightPixels - ((mGridDimensions[0] + 1) * padding) - margin;

                mRowHeight = h / mGridDimensions[0];
                mColumnWidth = w / mGridDimensions[1];
                mDiceSize = Math.min(mRowHeight - padding, mColumnWidth - padding);
                mFaceSize = mDiceSize - (4 * padding);

                // Create the drawables for all the faces
                mDrawables = new Drawable[mMaxNumber];
                for (int i=0; i < mMaxNumber; i++) {
                    // txt stays null unless letters or text are chosen; letters label face i from
                    // ALPHABET_STRING, and numbers run 0 to 99 when there are 100 faces, otherwise
                    // 1 to mMaxNumber.
                    String txt = null;
                    if (mUseAlphabet) txt = Character.toString(ALPHABET_STRING.charAt(i));
                    else if (mUseText) txt = String.valueOf(mMaxNumber == 100 ? i : i + 1);
                    mDrawables[i] = ToolBoxApplication.getPrefs().getDieDrawable(mMaxNumber, mFaceSize, i, txt);
                }

                // Index 0 is rows and index 1 is columns, so one die fills each cell, and each die
                // starts on a random face index from 0 to mMaxNumber - 1.
                mHowManyDice = mGridDimensions[0] * mGridDimensions[1];
                mValues  = new int[mHowManyDice];

                for (int i=0; i < mHowManyDice; i++) {
                    mValues[i] = mRandom.nextInt(mMaxNumber);
                }

                mGridView.setNumColumns(mGridDimensions[1]);
                mGridView.setVerticalSpacing(padding);
                mGridView.setHorizontalSpacing(padding);
                mGridView.setPadding(padding, padding, padding, padding);

                mDiceAdapter = new DiceAdapter(DiceActivity.this);
                mGridView.setAdapter(mDiceAdapter);
            }
        });
    }

    /**
     * Ignores taps while a roll is in progress; the flag is cleared only by the delayed runnable
     * that finishRoll posts.
     */
    private void rollDice() {

        if (!mPerformingRoll) {
            mPerformingRoll = true;
            doRoll();
        }

    }

    private void doRoll() {
        // Vibrate just a little bit
        mVibrator.vibrate(100L);

        // A die whose view lookup returns null is skipped and keeps its old value.
        for(int i = 0; i < mHowManyDice; i++) {
            ImageView imageView = (ImageView) mGridView.getViewByPosition(i);
            if(imageView != null) {
                applyRollAnimation(i, imageView);
            }
        }
    }

    /**
     * Runs a two-half animation on one die. The first half turns it 180 degrees, shrinks it to
     * half size and fades it out, each step only if its setting is on. Then endAction changes the
     * die's face, and the second half restores scale and alpha while turning it another 180
     * degrees.
     */
    private void applyRollAnimation(final int index, final ImageView image) {

        // Attached only to the first die whose first half ends. Every die starts together with the
        // same duration, so this rebinds the grid from mValues at the end of the roll and then
        // allows rolling again after POST_ROLL_DELAY.
        final Runnable finishRoll = new Runnable() {
            @Override
            public void run() {
                mDiceAdapter.notifyDataSetChanged();

                // Post a runnable for the post roll delay, in which we reenable the rolling
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting mFirstDieFound lets the next roll's first die attach
                        // finishRoll again.
                        mPerformingRoll = false;
                        mFirstDieFound = false;
                    }
                }, POST_ROLL_DELAY);

            }
        };

        final Runnable endAction = new Runnable() {
            @Override
            public void run() {

                // pick a new value for this die
                mValues[index] = mRandom.nextInt(mMaxNumber);
                image.setImageDrawable(mDrawables[mValues[index]]);

                // Only one die carries finishRoll, so the grid is refreshed and the flags are
                // reset once per roll rather than once per die.
                if (!mFirstDieFound) {
                    mFirstDieFound = true;
                    withEndAction(image.animate().setDuration(ROLL_ANIM_DURATION).rotationBy(!mRotateAnim ? 0F: 180F)
                                       .scaleX(1F).scaleY(1F).alpha(1F), finishRoll);
                }
                else {
                    image.animate().setDuration(ROLL_ANIM_DURATION).rotationBy(!mRotateAnim ? 0F: 180F)
                         .scaleX(1F).scaleY(1F).alpha(1F);
                }
            }
        };

        withEndAction(image.animate().setDuration(ROLL_ANIM_DURATION).rotationBy(mRotateAnim?180F:0F)
                           .scaleX(mScaleAnim?0.5F:1F).scaleY(mScaleAnim?0.5F:1F).alpha(mFadeAnim?0:1F), endAction);
    }

    /**
     * Registers endAction to run when anim finishes; it does not run if that animation is
     * cancelled.
     */
    private void withEndAction(final ViewPropertyAnimator anim, final Runnable endAction) {
        anim.withEndAction(endAction);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If we have changed any preferences, regenerate
        if (ToolBoxApplication.getPrefs().shouldSync()) {
            // clear the need for sync
            ToolBoxApplication.getPrefs().doneSync();
            // Clearing the flag first stops the rebuilt activity's own onResume from recreating it
            // again; the new instance rereads every setting in onLayoutInflated.
            recreate();
        }
        else {
            // Only do this if this is not an auto regen
            if(mGridView != null)
                mGridView.animate().setDuration(ROLL_ANIM_DURATION).alpha(1F);

            // The dialog appears on every resume until its button records that it has been seen.
            if (!ToolBoxApplication.getPrefs().hasShownCling()) {
                showDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Fades the grid out while paused; onResume fades it back in unless it recreates the
        // activity.
        if(mGridView != null)
            mGridView.animate().setDuration(ROLL_ANIM_DURATION).alpha(0F);
    }

    private void showDialog() {
        // Not cancelable, so it closes only through the OK button, which is also what stores the
        // shown flag.
        AlertDialog dialog = new AlertDialog.Builder(DiceActivity.this)
            .setTitle(null)
            .setMessage(R.string.first_run_dialog_message)
            .setCancelable(false)
            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToolBoxApplication.getPrefs().setHasShownCling();
                    dialog.dismiss();
                }
            }).create();
        dialog.show();

    }

    // Adapter
    public class DiceAdapter extends BaseAdapter {

        // Constructor
        public DiceAdapter(Context c){ }

        /**
         * One cell per die; the count is set before the adapter is attached in onLayoutInflated.
         */
        public int getCount() {
            return mHowManyDice;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        // create a new ImageView for each face
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // New views get the cell size computed in onLayoutInflated; the die layout's root must
            // be an ImageView, because it is cast directly.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.die, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(mColumnWidth, mRowHeight));

                holder = new ViewHolder ();
                holder.image = (ImageView) convertView;
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tag this for future use
            holder.position = position;
            // Alpha is reset to 1 so that a recycled view left faded by an animation is visible
            // again.
            holder.image.setImageDrawable(mDrawables[mValues[position]]);

            holder.image.setAlpha(1F);

            // Handle some touch feedback & callbacks
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any single die rolls the whole grid.
                    rollDice();
                }
            });

            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Show Settings Popup
                    Intent intent = new Intent(DiceActivity.this, DiceSettings.class);
                    // Returning true consumes the long press so that it does not also count as a
                    // click.
                    startActivity(intent);
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Stored in each die view's tag so a recycled view skips the lookup and cast; position is
     * overwritten on every bind.
     */
    private class ViewHolder {
        ImageView image;
        int position;
    }
}
