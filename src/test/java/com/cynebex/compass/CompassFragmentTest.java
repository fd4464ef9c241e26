/*
 * Tests the compass tool under Robolectric with fake accelerometer and magnetic sensors. Setup
 * declares the compass feature and registers both sensors before launch, so the tool is listed and
 * its fragment, tagged fragment_0, starts listening. face() feeds the gravity of a device lying
 * flat and a field rotated to a chosen heading. The tests then read the heading text and the rose
 * rotation.
 */
package com.cynebex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.toolbox.Launch;
import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CompassFragmentTest {
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ShadowSensorManager sensors;
    private ToolBoxActivity activity;
    private TextView heading;

    @Before
    public void startOnACompassDevice() {
        Context app = RuntimeEnvironment.getApplication();
        // This is the feature DeviceHelper.hasCompass asks for. It is set before Launch.start() so
        // the launch sees it.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        activity = Launch.start().get();
        heading = activity.findViewById(R.id.compassHeading);
    }

    private void send(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{x, y, z}).build());
    }

    /** Device lying flat, its top towards this heading; the field points north and down. */
    private void face(double degrees) {
        send(accelerometer, 0, 0, 9.81f);
        double r = Math.toRadians(degrees);
        // At 0° the horizontal field lies along +y, the device top. At 90° it is (−20, 0), so
        // north lies to the device's left and the top faces east.
        send(magnetic, (float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40);
    }

    @Test
    public void listedFirstTurnsWithTheSensorsAndStopsListeningWhenLeft() {
        ListView list = activity.findViewById(R.id.list_slidermenu);
        assertEquals("Compass", ((ToolBoxActivity.Item) list.getItemAtPosition(1)).getTitle());
        SensorEventListener compass = (SensorEventListener) activity.getFragmentManager().findFragmentByTag("fragment_0");
        assertTrue(sensors.hasListener(compass, accelerometer) && sensors.hasListener(compass, magnetic));
        face(90);
        assertEquals("90° E", heading.getText().toString());
        // The rose turns opposite to the heading, so its north mark keeps pointing north.
        assertEquals(-90f, activity.findViewById(R.id.compassRose).getRotation(), 0.01f);
        face(180);
        assertEquals("180° S", heading.getText().toString());
        assertEquals(-180f, activity.findViewById(R.id.compassRose).getRotation(), 0.01f);
        // Switching to another tool must unregister both sensor listeners.
        Launch.pick(activity, "Calculator");
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void waitsForBothSensorsAndRoundsToTheNearestPoint() {
        send(magnetic, 0, 20, -40);
        // A zero gravity reading, with the field already sent, leaves the heading blank.
        send(accelerometer, 0, 0, 0);
        assertEquals("", heading.getText().toString());
        face(350);
        // 350° is 10° from north, nearer to it than to any other point, so the label is N while
        // the number stays 350.
        assertEquals("350° N", heading.getText().toString());
    }
}
