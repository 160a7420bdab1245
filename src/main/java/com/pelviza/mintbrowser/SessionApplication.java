/*
 * Sets up the application at start: registers the Parse object subclasses, configures Parse with a
 * local datastore, turns on automatic anonymous users with a default ACL that grants the current
 * user access, and starts Crashlytics. It also exposes itself through a static instance for leak
 * watching.
 */
package com.pelviza.mintbrowser;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.leakcanary.RefWatcher;

import io.fabric.sdk.android.Fabric;

public class SessionApplication extends MultiDexApplication {
	/**
	 * Set in onCreate, so it is null until the application has been created.
	 */
	public static SessionApplication instance;

	public void watchObject(Object obj) {
		RefWatcher watcher = refWatcher;
		// Watching is skipped while no RefWatcher is assigned.
		if (watcher != null) {
			watcher.watch(obj);
		}
	}

	public RefWatcher refWatcher;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		ParseObject.registerSubclass(HistoryItem.class);
		ParseObject.registerSubclass(Note.class);
		ParseObject.registerSubclass(AuthInfo.class);
		ParseObject.registerSubclass(DownloadItem.class);
		Parse.Configuration.Builder config = new Parse.Configuration.Builder(this);
		config.applicationId("YOUR_PARSE_APPLICATION_ID");
		config.clientKey("YOUR_PARSE_CLIENT_KEY");
		config.server("https://parseapi.back4app.com");
		config.enableLocalDataStore();
		Parse.initialize(config.build());

		ParseUser.enableAutomaticUser();
		ParseACL defaultACL = new ParseACL();
		ParseACL.setDefaultACL(defaultACL, true);
		Fabric.with(this, new Crashlytics());
	}
}
