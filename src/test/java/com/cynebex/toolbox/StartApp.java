package com.cynebex.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.cynebex.dice.DiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, the way Android starts it: the launcher activity that the
 * manifest names (on a phone with a compass and a flashlight), its dice, hat and flashlight picked
 * from the drawer, then the watch dice by explicit intent. Each screen is saved as a PNG under
 * target/. Run by the README's start command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // A phone with a compass, its sensors, and a back camera with a flash.
        Application app = RuntimeEnvironment.getApplication();
        for (String feature : new String[]{PackageManager.FEATURE_SENSOR_COMPASS, PackageManager.FEATURE_CAMERA,
                PackageManager.FEATURE_CAMERA_FLASH}) {
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);

        ToolBoxActivity toolbox = Launch.start().get();
        // Lying flat, its top towards the north-east.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 9.81f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{-14.1f, 14.1f, -40}).build());
        save(toolbox, "target/toolbox.png");
        for (String tool : new String[]{"Dice", "Hat", "Flashlight"}) {
            Launch.pick(toolbox, tool);
            // The flashlight shows its button once the camera is open.
            Launch.await(() -> !tool.equals("Flashlight") || toolbox.findViewById(R.id.btnPower).getVisibility() == View.VISIBLE);
            save(toolbox, "target/toolbox-" + tool.toLowerCase() + ".png");
        }
        Intent dice = new Intent(app, DiceActivity.class);
        save(Robolectric.buildActivity(DiceActivity.class, dice).setup().get(), "target/watch-dice.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + activity.getClass().getSimpleName() + " as " + path);
    }
}
