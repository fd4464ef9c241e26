package com.cynebex.mirror;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BaseFragment;
import com.cynebex.utils.helpers.ToastHelper;

/**
 * Mirror (front camera) and magnifier (rear camera): a live preview of the camera, zoomed by the
 * volume keys through setZoom.
 */
public class MirrorFragment extends BaseFragment implements SurfaceHolder.Callback {

    private SurfaceView mSurfaceView;
    private Camera mCamera = null;
    private OpenCameraTask mOpenCameraTask;

    /**
     * Waits until another module has released the camera, then opens the front or rear one.
     */
    private class OpenCameraTask extends AsyncTask<Void, Void, Camera> {
        // Read on the main thread, where the task is made.
        private final int mDisplayDegrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;

        @Override
        protected Camera doInBackground(Void... params) {
            //Wait while another module holds the camera
            while (ToolBoxActivity.getWaitForCamera()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return null;
                }
            }

            int facing = getArguments().getBoolean("front") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    try {
                        Camera camera = Camera.open(i);
                        // Turns the preview upright, the front camera's mirrored, as the
                        // documentation of setDisplayOrientation shows.
                        camera.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                                ? (360 - (info.orientation + mDisplayDegrees) % 360) % 360
                                : (info.orientation - mDisplayDegrees + 360) % 360);
                        return camera;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Camera camera) {
            mCamera = camera;
            if (mCamera != null) {
                Log.debug("Camera available in mirror");
                // Held until fragmentPause releases the camera, so other modules wait.
                ToolBoxActivity.setWaitForCamera(true);
                startPreview();
            } else {
                ToastHelper.shortToast(R.string.failed_to_connect);
            }
        }

        @Override
        protected void onCancelled(Camera camera) {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Called before the fragment is shown; kept in the arguments so that it survives recreation.
     */
    public void setFrontCamera(boolean front) {
        Bundle args = new Bundle();
        args.putBoolean("front", front);
        setArguments(args);
    }

    /**
     * One zoom step in (true) or out (false), within the camera's zoom range.
     */
    public void setZoom(boolean in) {
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            int zoom = params.getZoom() + (in ? 1 : -1);
            if (zoom >= 0 && zoom <= params.getMaxZoom()) {
                params.setZoom(zoom);
                mCamera.setParameters(params);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mirror, container, false);

        mSurfaceView = (SurfaceView) view.findViewById(R.id.mirrorPreview);
        mSurfaceView.getHolder().addCallback(this);

        return view;
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (Exception ex) {
            // the preview starts again once the surface is created
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void animateMenu(float offset) {

    }

    @Override
    public void fragmentPause() {
        if (mOpenCameraTask != null) {
            mOpenCameraTask.cancel(true);
            mOpenCameraTask = null;
        }

        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            ToolBoxActivity.setWaitForCamera(false);
            Log.debug("Camera released from mirror");
        }
    }

    @Override
    public void fragmentResume() {
        mOpenCameraTask = new OpenCameraTask();
        mOpenCameraTask.execute();
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {

    }
}
