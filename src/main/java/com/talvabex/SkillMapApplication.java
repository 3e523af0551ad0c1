/*
 * Sets up the process on start: clears a startup flag, starts Crashlytics through Fabric, builds
 * the shared analytics tracker, initializes Firebase and remote config with bundled defaults, and
 * applies the saved locale to the base resources.
 */
package com.talvabex;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talvabex.helpers.LocaleHelper;
import com.talvabex.util.AnalyticsDimensions;
import com.talvabex.util.AppPreferences;

import io.fabric.sdk.android.Fabric;

public class SkillMapApplication extends Application {

	/**
	 * Static, so one tracker serves the whole process.
	 */
	public static Tracker tracker;

	public static GoogleAnalytics analytics;

	/**
	 * Synchronized so concurrent first calls cannot create two trackers.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			if (analytics == null) {
				analytics = GoogleAnalytics.getInstance(this);
			}

			// Created once; the user id is read from preferences only at this point, so a later
			// change is not picked up by the tracker.
			tracker = analytics.newTracker(R.xml.tracker_config);
			tracker.enableAdvertisingIdCollection(true);
			tracker.setClientId(AppPreferences.getUid(this));
			tracker.send(AnalyticsDimensions.getDimension(this));
			tracker.set("&uid", AppPreferences.getUid(this));
		}
		return tracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppPreferences.setSyncSkipped(this, false);

		Fabric.with(this, new Crashlytics());

		// Called here so the tracker exists before any screen asks for it.
		getTracker();

		FirebaseApp.initializeApp(this);
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
		// Developer mode is turned off for remote config.
		builder.setDeveloperModeEnabled(false);
		remoteConfig.setConfigSettings(builder.build());
		remoteConfig.setDefaults(R.xml.remote_config_defaults);
		LocaleHelper.setLocale(getBaseContext().getResources(),
				AppPreferences.getLanguageOrDefault(this, "locale"));
	}
}
