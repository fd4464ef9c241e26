package com.cynebex.dice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;
import com.cynebex.toolbox.ToolBoxApplication;
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BaseFragment;
import com.cynebex.utils.helpers.ActivityHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.cynebex.utils.helpers.ToastHelper;
import com.cynebex.utils.widgets.AwesomeGridView;

import java.util.Random;

public class DiceFragment extends BaseFragment implements SensorEventListener
{
	private static final String STATE_DICE_VALUES = "diceValues";
	private static final String STATE_DICE_SELECTED_VALUES = "diceSelectedValues";
	
	private static final int POST_ROLL_DELAY = 100;
	private static final int ROLL_ANIM_DURATION = 400;

	private final Random mRandom = new Random();

	private DiceAdapter mDiceAdapter;
	private AwesomeGridView mGridView;

	private boolean mPerformingRoll = false;

	private View mSettingsIcon;

	protected final Handler mHandler = new Handler();

	private static final String ALPHABET_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// Used for Shakers
	private static final int UPDATE_DELAY = 50;
	private static final int SHAKE_THRESHOLD = 1200;
	private long mLastUpdate = -1;
	private float last_x;
	private float last_y;
	private float last_z;
	private SensorManager mSensorManager;

	// The values of the die, in array form
	private int[] mValues;

	// The dice that have been selected by the user
	private boolean[] mIsSelected;

	// Number of dice to generate
	private int mHowManyDice;
	private int mMaxNumber;

	// The size of the content pane
	private int mAvailableHeight;
	private int mAvailableWidth;

	// Used for holding calculated information about the grid view
	private int mRowHeight;
	private int mColumnWidth;

	private boolean mFirstDieFound = false;
	private boolean mDirty = false;

	// Cache of drawables used to draw the die faces
	private Drawable[] mDrawables;

	private SoundPool mSoundPool;
	private int mSound;

	@Override
	public View onCreateView( LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState )
	{
		Log.trace( this );
		setHasOptionsMenu( true );
		// Inflate the fragment layout, generate buttons and grid
		View view = inflater.inflate( R.layout.dice_fragment, viewGroup, false );
		Button button = ( Button )view.findViewById( R.id.rollDice );
		button.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				rollDice();
			}
		} );
		button = ( Button )view.findViewById( R.id.restartDice );
		button.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				confirmClearDialog();
			}
		} );
		mGridView = ( AwesomeGridView )view.findViewById( R.id.diceGrid );

		// Wait for the container to be laid out before sizing the grid
		final ViewTreeObserver observer = viewGroup.getViewTreeObserver();
		observer.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Remove self from the observer now we're here
				viewGroup.getViewTreeObserver().removeGlobalOnLayoutListener( this );

				// Save the available side to different vars
				mAvailableHeight = viewGroup.getHeight();
				mAvailableWidth = viewGroup.getWidth();
				initialiseGridLayout( savedInstanceState );
			}
		} );
		return view;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mSensorManager = ( SensorManager )getActivity().getSystemService( Context.SENSOR_SERVICE );
	}

	/** Generate the action bar settings icon */
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		menu.clear();
		menu.add( 0, com.cynebex.utils.R.id.menu_item_settings, 0, getString( R.string.menu_setting ) ).setIcon( com.cynebex.utils.R.drawable.ic_menu_settings ).setShowAsActionFlags( MenuItem.SHOW_AS_ACTION_ALWAYS );

		View.OnClickListener listener;

		MenuItem item = menu.findItem( com.cynebex.utils.R.id.menu_item_settings );
		listener = new OnClickListener()
		{
			@Override
			public void onClick( final View v )
			{
				// Only animate if not already animating
				if ( v.getAlpha() == 1f )
				{
					// All we need to do is spin the loading icon
					ValueAnimator anim = ValueAnimator.ofFloat( 0f, 1f );
					anim.setDuration( 350 );
					anim.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
					{
						@Override
						public void onAnimationUpdate( ValueAnimator animation )
						{
							Float value = ( Float )animation.getAnimatedValue();
							animateMenu( value );
						}
					} );
					anim.addListener( new Animator.AnimatorListener()
					{
						@Override
						public void onAnimationStart( Animator animation )
						{

						}

						@Override
						public void onAnimationEnd( Animator animation )
						{
							ToolBoxActivity activity = ( ToolBoxActivity )ActivityHelper.get();
							if ( activity != null )
							{
								// The menu action is dispatched only after the spin finishes. If
								// there is no current activity, the tap is dropped.
								activity.onOptionsItemSelected( v.getId() );
							}
						}

						@Override
						public void onAnimationRepeat( Animator animation )
						{

						}

						@Override
						public void onAnimationCancel( Animator animation )
						{

						}
					} );
					anim.start();
				}
			}
		};
		// The action view is created once and reused when the menu is rebuilt, so it keeps its
		// listener.
		if ( mSettingsIcon == null )
		{
			mSettingsIcon = getActivity().getLayoutInflater().inflate( com.cynebex.utils.R.layout.menu_settings, null );
			mSettingsIcon.setOnClickListener( listener );
		}
		item.setActionView( mSettingsIcon );	
		super.onCreateOptionsMenu( menu, inflater );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		Log.trace( this );
		outState.putIntArray( STATE_DICE_VALUES, mValues );
		outState.putBooleanArray( STATE_DICE_SELECTED_VALUES, mIsSelected );
		super.onSaveInstanceState( outState );
	}

	/**
	 * We cache the drawables before they are shown to the user, but in the case of preference changes, this will need
	 * to be re-calculated making the cache dirty
	 */
	public void setDirty()
	{
		mDirty = true;
	}

	/**
	 * Generate the layout based on selected settings
	 * 
	 * @param savedInstanceState
	 *            - the previous savedInstanceState (if any) before the fragment became inactive and got destroyed
	 */
	public void initialiseGridLayout( @Nullable Bundle savedInstanceState )
	{
		Resources res = getResources();

		// Retrieve dimensions and shown items
		int[] dimensions = ToolBoxApplication.getPrefs().gridDimensions( false );

		// Calculate spacing based on layout size to calculate relative spacing around the grid view
		int padding = ( int )( res.getDimensionPixelSize( R.dimen.grid_padding ) * Math.min( 4 / dimensions[0], 3 / dimensions[1] ) );

		int bottomHeight = res.getDimensionPixelSize( com.cynebex.utils.R.dimen.bottom_bar_height );

		// There is one padding gap per column plus one for the far edge. With 3 columns, padding
		// 10 and width 1080, 1040 is left and each column is 346 wide.
		int availableWidth = mAvailableWidth - ( ( dimensions[1] + 1 ) * padding );
		int availableHeight = mAvailableHeight - bottomHeight - ( ( dimensions[0] + 1 ) * padding );

		// Prepare the grid view
		mGridView.setNumColumns( dimensions[1] );
		mGridView.setVerticalSpacing( padding );
		mGridView.setHorizontalSpacing( padding );
		mGridView.setPadding( padding, padding, padding, padding );
		mDiceAdapter = new DiceAdapter();
		mGridView.setAdapter( mDiceAdapter );

		// Used to calculate layout size for grid view items
		mRowHeight = availableHeight / dimensions[0];
		mColumnWidth = availableWidth / dimensions[1];

		boolean useAlphabet = ToolBoxApplication.getPrefs().useAlphabet();
		boolean alwaysUseText = ToolBoxApplication.getPrefs().alwaysUseText();

		mMaxNumber = useAlphabet ? ALPHABET_STRING.length() : ToolBoxApplication.getPrefs().topNumber();

		// Find the smallest dimension and use to generate the size of the grid view dimensions
		int dimension = Math.min( mRowHeight - padding, mColumnWidth - padding );
		// And set the padding for this dimension
		int dimensionWithPadding = dimension - ( padding * 4 );

		// The dice count is capped at rows × columns so every die has a cell. For example, 10 dice
		// on a 2×3 grid gives 6.
		mHowManyDice = Math.min( ToolBoxApplication.getPrefs().howManyDice(), ( dimensions[0] * dimensions[1] ) );

		mDrawables = new Drawable[mMaxNumber];
		for ( int i = 0; i < mMaxNumber; i++ )
		{
			String text = null;
			if ( useAlphabet )
				text = Character.toString( ALPHABET_STRING.charAt( i ) );
			else if ( alwaysUseText )
				text = String.valueOf( mMaxNumber == 100 ? i : ( i + 1 ) );

			mDrawables[i] = ToolBoxApplication.getPrefs().getDieDrawable( mMaxNumber, dimensionWithPadding, i, text );
		}
		// Saved arrays are used only when both are present. The adapter indexes them by position,
		// so they must hold at least mHowManyDice entries.
		if ( savedInstanceState != null )
		{
			mValues = savedInstanceState.getIntArray( STATE_DICE_VALUES );
			if ( mValues != null )
			{
				mIsSelected = savedInstanceState.getBooleanArray( STATE_DICE_SELECTED_VALUES );
				if ( mIsSelected != null )
				{
					Log.debug( "Arrays restored" );
					return;
				}
			}
		}
		Log.debug( "Fell through instance state check" );
		setupValues();
	}

	/** Initialise the values for the die and whether they are selected */
	private void setupValues()
	{
		mValues = new int[mHowManyDice];
		mIsSelected = new boolean[mHowManyDice];

		for ( int i = 0; i < mHowManyDice; i++ )
		{
			// Values are zero-based indices into mDrawables, from 0 to mMaxNumber - 1.
			mValues[i] = mRandom.nextInt( mMaxNumber );
			mIsSelected[i] = false;
		}
	}

	/** Add the endAction for the roll anim. API <16 needs to post to the Handler to run the end action */
	private void withEndAction( ViewPropertyAnimator anim, final Runnable endAction )
	{
		// withEndAction only exists from API 16. Older devices use a listener and post the
		// runnable, so it runs after the animation callback returns.
		if ( Build.VERSION.SDK_INT < 16 )
		{
			anim.setListener( new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd( Animator animation )
				{
					mHandler.post( endAction );
				}
			} );
		}
		else
			anim.withEndAction( endAction );
	}

	/** Initiate the roll event */
	private void rollDice()
	{
		// This prevents multiple calls to this method until the animation completes
		if ( !mPerformingRoll )
		{
			// This is set before rolling and cleared only by the delayed runnable after the
			// animation. Taps and shakes in between are ignored.
			mPerformingRoll = true;
			// Check if there are any dice available to be rolled
			if ( shouldRoll() )
				doRoll();
			else
			{
				// Otherwise show a toast and reset the variable to allow rolling
				mPerformingRoll = false;
				// Nothing animates when every die is held, so the flag was cleared immediately
				// above.
				ToastHelper.shortToast( R.string.no_dice_available );
			}
		}
	}

	/** Loop through the selection array and determine if any dice need to be rolled */
	private boolean shouldRoll()
	{
		for ( int i = 0; i < mHowManyDice; i++ )
		{
			if ( !mIsSelected[i] )
				return true;
		}
		return false;
	}

	private void doRoll()
	{
		if ( ToolBoxApplication.getPrefs().playSound() && mSoundPool != null )
			mSoundPool.play( mSound, 1, 1, 0, 0, 1 );

		// Loop through the dice available for the current layout
		for ( int i = 0; i < mHowManyDice; i++ )
		{
			// If the current die hasn't been selected, animate it; otherwise, leave it as is
			if ( !mIsSelected[i] )
			{
				// Get the existing ImageView
				final ImageView imageView = ( ImageView )mGridView.getViewByPosition( i );
				if ( imageView != null )
				{
					applyRollAnimation( i, imageView );
				}
			}
		}
	}

	/** Apply the roll animation to the given view */
	private void applyRollAnimation( final int i, final ImageView imageView )
	{
		// Retrieve values of animations to be used, and frequency
		final boolean rotate = ToolBoxApplication.getPrefs().rotateAnim();
		final boolean scale = ToolBoxApplication.getPrefs().scaleAnim();
		final boolean fade = ToolBoxApplication.getPrefs().fadeAnim();

		final Runnable finishRoll = new Runnable()
		{
			@Override
			public void run()
			{
				mDiceAdapter.notifyDataSetChanged();
				// The reset waits POST_ROLL_DELAY after the first die settles. The other dice
				// started together with the same duration, so they finish at about the same time.
				mHandler.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						// After a brief delay following the roll, allow rolling again
						mPerformingRoll = false;
						// Cleared here so the next roll again picks one die to carry the end
						// action.
						mFirstDieFound = false;
					}
				}, POST_ROLL_DELAY );
			}
		};
		final Runnable endAction = new Runnable()
		{
			@Override
			public void run()
			{
				// Now that the first animation has completed, generate a new value for the die
				mValues[i] = mRandom.nextInt( mMaxNumber );
				// Update the ImageView with the correct drawable
				imageView.setImageDrawable( mDrawables[mValues[i]] );
				// Animate the view back to the default state
				if ( !mFirstDieFound )
				{
					// Only the first die to finish its first half attaches finishRoll. This way
					// the adapter refresh and flag reset happen once per roll, not once per die.
					mFirstDieFound = true;
					// When rotation is on, this 180 completes a full turn with the first half's
					// 180.
					withEndAction( imageView.animate().setDuration( ROLL_ANIM_DURATION ).rotationBy( !rotate ? 0 : 180 ).scaleX( 1 ).scaleY( 1 ).alpha( 1 ), finishRoll );

				}
				else
					imageView.animate().setDuration( ROLL_ANIM_DURATION ).rotationBy( !rotate ? 0 : 180 ).scaleX( 1 ).scaleY( 1 ).alpha( 1 );
			}
		};
		// First half of the roll: spin 180, shrink to half and fade out, each only if enabled.
		// endAction then swaps the face and reverses the changes.
		withEndAction( imageView.animate().setDuration( ROLL_ANIM_DURATION ).rotationBy( rotate ? 180 : 0 ).scaleX( scale ? 0.5f : 1 ).scaleY( scale ? 0.5f : 1 ).alpha( !fade ? 1f : 0f ), endAction );
	}

	/** Animate the settings icon in the action bar */
	@Override
	public void animateMenu( float value )
	{
		if ( mSettingsIcon != null )
		{
			float width = mSettingsIcon.getWidth();
			// Just rotate the loading icon and nudge it a bit to the right
			mSettingsIcon.setTranslationX( ( width * value ) / 2 );
			mSettingsIcon.setAlpha( 1 - value );
			mSettingsIcon.setRotation( value * 90 );
		}
	}

	@Override
	public void fragmentPause()
	{
		unregisterSensorManager();
		// -1 means the first sensor event after resume only records a timestamp and the readings.
		mLastUpdate = -1;
		if ( mSoundPool != null )
		{
			// The pool is released on pause and recreated on resume if sound is on. doRoll checks
			// for null before playing.
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	@Override
	public void fragmentResume()
	{
		if ( ToolBoxApplication.getPrefs().shakeToRoll() )
		{
			// registerListener returns false when the sensor is not available, and the listener is
			// then removed again.
			boolean isAvailable = mSensorManager.registerListener( this, mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME );
			if ( !isAvailable )
				unregisterSensorManager();
		}
		else
		{
			unregisterSensorManager();
		}
		if ( ToolBoxApplication.getPrefs().playSound() )
		{
			mSoundPool = new SoundPool( 5, AudioManager.STREAM_MUSIC, 5 );
			mSound = mSoundPool.load( getActivity(), R.raw.roll_dice, 1 );
		}
		else
		{
			if ( mSoundPool != null )
			{
				mSoundPool.release();
				mSoundPool = null;
			}
		}
		if ( mDirty )
		{
			// A null bundle forces fresh values and redrawn faces after the settings have changed.
			initialiseGridLayout( null );
			mDirty = false;
		}
	}

	/** Unregister the sensor listener, logging any failure */
	private void unregisterSensorManager()
	{
		try
		{
			mSensorManager.unregisterListener( this );
		}
		catch ( IllegalArgumentException e )
		{
			Log.error( this, e );
		}
	}

	@Override
	public void sharedPreferencesChanged( SharedPreferences sharedPreferences, String key )
	{

	}

	@Override
	public void onSensorChanged( SensorEvent event )
	{
		Sensor sensor = event.sensor;
		if ( sensor.getType() != Sensor.TYPE_ACCELEROMETER )
			return;
		long curTime = System.currentTimeMillis();
		// only allow one update every 50ms.
		if ( mLastUpdate <= 0 )
		{
			mLastUpdate = curTime;
			last_x = event.values[0];
			last_y = event.values[1];
			last_z = event.values[2];
		}
		else if ( ( curTime - mLastUpdate ) > UPDATE_DELAY )
		{
			long diffTime = ( curTime - mLastUpdate );
			mLastUpdate = curTime;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Speed is the change in the summed x, y and z readings per millisecond, scaled by
			// 10000. A summed change of 10 over 60 ms gives about 1667, which is above
			// SHAKE_THRESHOLD and rolls.
			float speed = Math.abs( x + y + z - last_x - last_y - last_z ) / diffTime * 10000;
			if ( speed > SHAKE_THRESHOLD )
				rollDice();
			last_x = x;
			last_y = y;
			last_z = z;
		}
	}

	@Override
	public void onAccuracyChanged( Sensor sensor, int accuracy )
	{

	}

	private class ViewHolder
	{
		ImageView image;
		int position;
	}

	public class DiceAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mHowManyDice;
		}

		@Override
		public Object getItem( int position )
		{
			return null;
		}

		@Override
		public long getItemId( int position )
		{
			return position;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent )
		{
			// Initialise the ViewHolder
			ViewHolder holder;
			if ( convertView == null )
			{
				// Generate the view
				convertView = ServiceHelper.getGlobalLayoutInflater().inflate( R.layout.die, parent, false );
				// Set size parameters
				convertView.setLayoutParams( new AbsListView.LayoutParams( mColumnWidth, mRowHeight ) );
				// Configure the view holder
				holder = new ViewHolder();
				holder.image = ( ImageView )convertView;
				convertView.setTag( holder );
			}
			else
				holder = ( ViewHolder )convertView.getTag();
			// Set the position of the view
			holder.position = position;

			// Stored values index straight into mDrawables, so initialiseGridLayout must have run
			// before the adapter draws.
			holder.image.setImageDrawable( mDrawables[mValues[position]] );
			float alpha = 1f;
			// If this die has been selected, set the view to semi-transparent
			if ( mIsSelected[position] )
			{
				alpha = 0.4f;
			}
			holder.image.setAlpha( alpha );

			final ImageView image = holder.image;
			// A new listener is set on every bind so that a recycled view toggles the die at its
			// current position.
			image.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// Only allow selection if not currently animating
					if ( !mPerformingRoll )
					{
						// Simply reverse the current selected state
						boolean isSelected = !mIsSelected[position];

						float alpha = isSelected ? 0.4f : 1.0f;
						image.setAlpha( alpha );
						// Set the currently active state
						mIsSelected[position] = isSelected;
					}
				}
			} );
			return convertView;
		}
	}

	private void confirmClearDialog()
	{
		AlertDialog dialog = new AlertDialog.Builder( getActivity() ).setTitle( R.string.confirm_clear_title ).setMessage( R.string.confirm_clear_message ).setCancelable( false )
				.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// This only releases held dice; their current values stay as they are.
						for ( int i = 0; i < mHowManyDice; i++ )
							mIsSelected[i] = false;
						mDiceAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				} ).setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
					}
				} ).create();
		dialog.show();
	}
}
