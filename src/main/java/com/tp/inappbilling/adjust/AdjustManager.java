/*
 * Wraps the Adjust SDK behind a lazily created singleton. init builds the single AdjustManager and
 * calls Adjust.onCreate with a production config. getInstance throws until init has run.
 * trackEvent wraps an event token string in an AdjustEvent and sends it. AdjustLifecycleCallbacks
 * forwards activity resume and pause to Adjust and ignores the other lifecycle events.
 */
package com.tp.inappbilling.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdjustManager {
	private static AdjustManager instance;
	public static final Companion Companion = new Companion(null);
	
	/**
	 * The application argument is not stored; the constructor does nothing.
	 */
	public AdjustManager(Application application) {
	}
	
	public static final AdjustManager getInstance() {
		return Companion.getInstance();
	}
	
	public static final void init(Application application) {
		Companion.init(application);
	}
	
	public final void trackEvent(String event) {
		Adjust.trackEvent(new AdjustEvent(event));
	}
	
	public static final class Companion {
		private Companion() {
		}
		
		public Companion(DefaultConstructorMarker marker) {
			this();
		}
		
		public final AdjustManager getInstance() {
			// Calling getInstance before init throws a checked Exception through sneakyThrow,
			// which reaches callers even though no throws clause declares it.
			if (instance == null) throw sneakyThrow(new Exception("AdjustManager has not initialized yet"));
			return instance;
		}
		
		public final void init(Application application) {
			// The null check makes later init calls return at once, so Adjust.onCreate runs only
			// on the first call.
			if (instance != null) return;
			instance = new AdjustManager(application);
			Adjust.onCreate(new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION));
		}
		
		// Throws a checked exception without declaring it
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
	
	public static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityStarted(Activity activity) {
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}
		
		@Override
		public void onActivityStopped(Activity activity) {
		}
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
