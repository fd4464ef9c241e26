/*
 * Turns sensor readings into a compass display. fragmentResume registers this listener for the
 * default accelerometer and magnetic field sensors, and fragmentPause unregisters it. In between,
 * onSensorChanged keeps the latest reading of each sensor in mGravity and mGeomagnetic. Once both
 * exist, it turns them into a rotation matrix and then a heading in whole degrees, which rotates
 * the rose and fills the heading text. onCreateView must run before fragmentResume, because it
 * sets the sensor manager and the views that the callbacks use.
 */
package com.cynebex.compass;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynebex.toolbox.R;
import com.cynebex.utils.fragments.BaseFragment;

/**
 * Listens to the accelerometer and the magnetic field sensor only while it is showing, and turns
 * the rose so that its north points north.
 */
public class CompassFragment extends BaseFragment implements SensorEventListener
{
    private SensorManager mSensorManager;
    private ImageView mRose;
    private TextView mHeading;
    private String[] mPoints;
    /**
     * Null until the first reading of that sensor arrives, so no heading shows before both sensors
     * have reported.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.compass, container, false);
        mRose = (ImageView) view.findViewById(R.id.compassRose);
        mHeading = (TextView) view.findViewById(R.id.compassHeading);
        mPoints = getResources().getStringArray(R.array.compass_points);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        return view;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Any event that is not from the accelerometer counts as magnetic, since fragmentResume
        // registers only these two sensors. The clone keeps the stored reading apart from the
        // event's array.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values.clone();
        else
            mGeomagnetic = event.values.clone();
        float[] rotation = new float[9];
        // The heading needs one reading of each sensor; getRotationMatrix fails in free fall.
        if (mGravity == null || mGeomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic))
            return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians, from −π to π. A reading of −90° gives (−90 +
        // 360) % 360 = 270, and 10° gives 370 % 360 = 10.
        int degrees = (Math.round((float) Math.toDegrees(orientation[0])) + 360) % 360;
        mRose.setRotation(-degrees);
        // degrees / 45 rounded picks an index from 0 to 7. 350 gives round(7.78) = 8, and % 8
        // wraps it to 0, the same point as 0 to 22 degrees.
        mHeading.setText(getString(R.string.compass_heading, degrees, mPoints[Math.round(degrees / 45f) % 8]));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void animateMenu(float offset) { }

    @Override
    public void fragmentPause()
    {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void fragmentResume()
    {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) { }
}
