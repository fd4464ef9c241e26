package com.cynebex.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cynebex.preferences.BasePreferencesProvider;
import com.cynebex.utils.activities.LeakableActivity;
import com.cynebex.utils.exceptions.GlobalExceptionHandler;
import com.cynebex.utils.helpers.ActivityHelper;
import com.cynebex.utils.helpers.AdMobHelper;
import com.cynebex.utils.helpers.CrashlyticsHelper;
import com.cynebex.utils.helpers.DeviceHelper;
import com.cynebex.utils.helpers.LeakCanaryHelper;
import com.cynebex.utils.helpers.PackageHelper;
import com.cynebex.utils.helpers.ProcessHelper;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;

/**
 * Base application that owns the event bus, the uncaught-exception handler and the settings
 * provider for the whole process.
 */
@SuppressWarnings({"AnnotatorCall", "ResultOfMethodCallIgnored", "deprecation"})
public abstract class AwesomeApplication extends Application {

	private static AwesomeApplication sApp;

	public Handler getHandler() { return mHandler; }
	private final Handler mHandler = new Handler();

	public static AwesomeApplication getApp() { return sApp; }

	/**
	 * Ad unit helper, for managing the AdMobHelper instance for this application.
	 */
	public AdMobHelper getAdMobHelper() { return mAdMobHelper; }
	private AdMobHelper mAdMobHelper;

	/**
	 * Central event bus for the lifetime of this application.
	 */
	public Bus getBus() { return mBus; }
	// ANY lets events be posted from any thread, including the startup thread below.
	private final Bus mBus = new Bus(ThreadEnforcer.ANY);

	/**
	 * Global handler for uncaught exceptions.
	 */
	public GlobalExceptionHandler getGlobalExceptionHandler() { return mGlobalExceptionHandler; }
	private final GlobalExceptionHandler mGlobalExceptionHandler = new GlobalExceptionHandler();

	/** Provider for application settings. */
	@Nullable
	protected BasePreferencesProvider mSettingsProvider;

	protected abstract BasePreferencesProvider getSettingsProvider();

	/**
	 * Assign reference to the global application so we can more easily access other services.
	 * This is much earlier in the creation process than {@link #onCreate()} so be careful of any
	 * services you may be expecting to exist that haven't been initialised yet.
	 *
	 * @param base The Base Context implementation to pass-through to the baseclass.
	 */
	@Override
	protected final void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here, earlier than onCreate, so get() and getApp() already return this instance
		// while providers and early components are created.
		sApp = this;
		mBus.register(this);
	}

    @Override
	public final void onCreate() {
		super.onCreate();

		Log.time(this, "start");

		// initialise the PackageHelper early
		PackageHelper.get();
		Log.time(this, "PackageHelper.get()");

		// capture any unhandled exceptions
		Thread.setDefaultUncaughtExceptionHandler(mGlobalExceptionHandler);
		Log.time(this, "Thread.setDefaultUncaughtExceptionHandler()");

		// skip background initialisation on watches
		if (!DeviceHelper.isWatch()) {
			// Tracking and crash-reporting setup runs off the main thread to keep startup short.
			// On watches it is skipped entirely.
			new Thread() {
				@Override
				public void run() {
					Log.timeInner(-1, AwesomeApplication.this, "start");

					// activity and leak tracking only run outside the alt process
					if (!ProcessHelper.isAltProcess()) {
						LeakableActivity.init();
						ActivityHelper.init();
						LeakCanaryHelper.init();
					}

					// initialise crash reporting
					CrashlyticsHelper.init();
					Log.timeInner(-1, AwesomeApplication.this, "finish");
				}
			}.start();
		}

		Log.time(this, "finish");
	}

	public static @NonNull AwesomeApplication get() {
		return sApp;
	}

	/**
	 * Ad unit helper, for managing the AdMobHelper instance for this application.
	 */
	public final @NonNull AdMobHelper adMobHelper() {
		// Created on first use and reused after that.
		if (mAdMobHelper == null)
			mAdMobHelper = new AdMobHelper();
		return mAdMobHelper;
	}

	public static Bus bus() { return get().mBus; }

	public static GlobalExceptionHandler exceptionHandler() { return get().mGlobalExceptionHandler; }

	public static void reloadPrefs() {
		// The alt process has no provider, so there is nothing to reload there.
		BasePreferencesProvider prefs = get().getBasePrefs();
		if (prefs != null)
			prefs.reload();
	}

	public final BasePreferencesProvider getBasePrefs() {
		// The provider is never created in the alt process, so this returns null there. In other
		// processes it is created once and cached.
		if (mSettingsProvider == null && !ProcessHelper.isAltProcess())
			mSettingsProvider = getSettingsProvider();

		return mSettingsProvider;
	}

	public abstract ArrayList<Class> getServices();
}
