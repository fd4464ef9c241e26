/*
 * Turns the back camera's flash into a torch inside a fragment with a single power button. On
 * resume, SetupCameraTask waits in the background until a shared flag in ToolBoxActivity is
 * cleared, opens the camera, sets the flag itself and switches the torch on. On pause the torch is
 * switched off and the camera is released on a worker thread, which clears the flag again.
 * setFlash drives the torch through an off-screen preview, and the button is disabled for half a
 * second after each toggle.
 */
package com.cynebex.flashlight;

import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.cynebex.toolbox.R;
import com.cynebex.toolbox.ToolBoxActivity;
import com.cynebex.utils.Log;
import com.cynebex.utils.fragments.BaseFragment;
import com.cynebex.utils.helpers.ToastHelper;

public class FlashlightFragment extends BaseFragment {

    /**
     * Torch state as last requested; toggled by the button and reset to off whenever the camera is
     * given up.
     */
    private boolean mIsOn = false;

    private ProgressBar mProgressBar;
    private ImageButton mFlashlightButton;
    /**
     * Created with the fragment, so the delayed button re-enable runs on the looper of the thread
     * that created it.
     */
    private Handler mHandler = new Handler();
    private Camera mCamera = null;
    /**
     * Off-screen preview target; non-null only while a preview is running for the torch.
     */
    private SurfaceTexture mSurfaceTexture = null;

    public class SetupCameraTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The drawer stays locked while the camera is set up and is unlocked in onPostExecute
            // unless the task was cancelled.
            ToolBoxActivity tba = (ToolBoxActivity) getActivity();

            if (tba != null)
                tba.toggleDrawerLock(true, false);

            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            //Wait while another module is closing the camera
            do {
                try {
                    // The loop always sleeps once before checking the flag. cancel(true) from
                    // fragmentPause can interrupt the sleep; that is caught, and the isCancelled
                    // check below then skips opening.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (ToolBoxActivity.getWaitForCamera());

            if (!isCancelled()) {
                //Give up in about 5 seconds
                int count = 5;
                // Makes up to 5 attempts, with a 1 s pause after each one that throws; without a
                // back camera, open gives null.
                do {
                    try {
                        mCamera = Camera.open();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } while (mCamera == null && --count > 0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isCancelled()) {
                Log.debug("was cancelled in flashlight");
                // A camera opened before the cancel took effect is released here, which also
                // clears the shared flag.
                if (mCamera != null) {
                    closeCamera(mCamera);
                    mCamera = null;
                }
            } else {
                fadeOutView(mProgressBar);

                if (mCamera != null) {
                    Log.debug("Camera available in flashlight");
                    // Marks the camera as held, so a setup waiting on this flag keeps waiting
                    // until closeCamera clears it.
                    ToolBoxActivity.setWaitForCamera(true);

                    //turn on as default
                    btnPowerOnClick();

                    // The button is shown only once a camera has been opened.
                    fadeInView(mFlashlightButton);
                } else {
                    // Reached when all five open attempts threw or returned null.
                    ToastHelper.shortToast(R.string.failed_to_connect);
                }

                ToolBoxActivity tba = (ToolBoxActivity) getActivity();

                if (tba != null)
                    tba.toggleDrawerLock(false, true);

                super.onPostExecute(aVoid);
            }
        }

        @Override
        protected void onCancelled(Void aVoid) {
            // A cancelled task gets this call instead of onPostExecute, which releases a camera
            // that the open attempts got after the pause.
            onPostExecute(aVoid);
        }
    }

    private SetupCameraTask mSetupCameraTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flashlight, container, false);

        mProgressBar = (ProgressBar) view.findViewById(com.cynebex.utils.R.id.loadingProgress);

        mFlashlightButton = (ImageButton) view.findViewById(R.id.btnPower);
        mFlashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnPowerOnClick();
            }
        });

        return view;
    }

    @Override
    public void animateMenu(float animationPercentage) {

    }

    @Override
    public void fragmentPause() {
        if (mSetupCameraTask != null) {
            // With the task cancelled, onCancelled releases any camera it still opens.
            mSetupCameraTask.cancel(true);
            mSetupCameraTask = null;
        }

        if (mCamera != null) {
            try {
                // Turned off as the camera goes, so the next open turns the torch on again with a
                // fresh preview.
                mIsOn = false;
                setFlash(false);

                // The camera is released on a separate thread so the UI thread does not wait on
                // the release. The field is cleared first, so a resume before the release ends
                // sets up a new camera, which waits for the release.
                final Camera camera = mCamera;
                mCamera = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        closeCamera(camera);
                    }
                }).start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        fadeOutView(mFlashlightButton);
        // No toggle while the button fades out; the next torch-on enables it again.
        mFlashlightButton.setEnabled(false);

        // Pairs with the keep-screen-on flag added in fragmentResume.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void fragmentResume() {
        // A camera still held is kept, and only the drawer lock is changed; otherwise a new setup
        // task opens one.
        if (mCamera == null) {
            mSetupCameraTask = new SetupCameraTask();
            mSetupCameraTask.execute();
        } else {
            ToolBoxActivity tba = (ToolBoxActivity) getActivity();

            if (tba != null)
                tba.toggleDrawerLock(false, false);
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {

    }

    public void btnPowerOnClick() {
        // Disabled for 500 ms around each toggle, so taps within that time are ignored.
        mFlashlightButton.setEnabled(false);
        mFlashlightButton.setClickable(false);
        mIsOn = !mIsOn;
        setFlash(mIsOn);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlashlightButton.setEnabled(true);
                mFlashlightButton.setClickable(true);
            }
        }, 500);
    }

    /**
     * Off sets flash mode off, stops the preview and frees the texture. On starts a preview on a
     * new texture if none runs, then sets torch mode. The on branch uses mCamera without a null
     * check, so a camera must be open.
     */
    public synchronized void setFlash(boolean value) {
        Log.debug("setFlashMode " + value);

        if (!value) {
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
                mCamera.stopPreview();
            }

            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
        } else {
            // Run the camera preview on an off-screen SurfaceTexture
            if (mSurfaceTexture == null) {
                try {
                    // The frames are never shown; the texture only gives the preview a target.
                    mSurfaceTexture = new SurfaceTexture(0);
                    mCamera.setPreviewTexture(mSurfaceTexture);
                    mCamera.startPreview();
                } catch (Exception e) {
                    // ignore
                }
            }

            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
        }

        // The button's selected state mirrors the requested torch state.
        mFlashlightButton.setSelected(value);
    }

    /**
     * Clears the shared flag even when camera is null, so a setup task waiting on it can go on.
     */
    private void closeCamera(Camera camera) {
        Log.debug("closeCamera in flashlight");

        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.unlock();
            camera.release();
        }

        ToolBoxActivity.setWaitForCamera(false);

        Log.debug("Camera released from flashlight");
    }

    private void fadeOutView(final View view) {
        // Skipped when already hidden; the view is set INVISIBLE at the end so it stays hidden
        // once the alpha animation stops.
        if (view.getVisibility() != View.INVISIBLE) {
            Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setInterpolator(new DecelerateInterpolator());
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            view.startAnimation(fadeOut);
        }
    }

    private void fadeInView(final View view) {
        // Made VISIBLE at the start so the fade-in can be seen from its first frame.
        if (view.getVisibility() != View.VISIBLE) {

            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setInterpolator(new AccelerateInterpolator());
            fadeIn.setDuration(500);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            view.startAnimation(fadeIn);
        }
    }
}
