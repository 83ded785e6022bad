/*
 * Robolectric helper that keeps one controller per service class in services, creates each service
 * on first use and drives them from runUntilQuiet: started intents are drained from the shadow
 * application and delivered as start commands, and the main looper is idled, until a full quiet
 * period passes with nothing to do. The constructor prepares the process before any screen starts.
 */
package com.elrizo.AliaBhattSongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for what Android's system does for the app under Robolectric, which only records the
 * services an app starts: runs each started service (one instance a class, as the system keeps
 * it), hands AudioCacheService's binder to the screens that bind it, and lets the media player
 * open any track. Not part of the app.
 */
public final class AndroidHost {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	public AndroidHost() {
		// a new process: the support library's broadcast manager starts empty
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// Every data source reports a duration of 180000 ms and no preparation delay, so no real
		// media is needed.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// The cache service is created first so its binder exists before any screen binds, and
		// bindService then connects to this same instance.
		AudioCacheService cache = (AudioCacheService) service(AudioCacheService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
	}

	public Service service(Class<?> type) {
		// computeIfAbsent runs create only the first time a class is asked for; get returns the
		// same service every time after.
		return services.computeIfAbsent(type, t -> {
			@SuppressWarnings("unchecked")
			Class<? extends Service> serviceClass = (Class<? extends Service>) t;
			return Robolectric.buildService(serviceClass).create();
		}).get();
	}

	/**
	 * Runs the started services and the main thread's work until nothing new happens for the
	 * given quiet time.
	 */
	public void runUntilQuiet(long quietMillis) throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < quietMillis) {
			boolean busy = false;
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				busy = true;
				// Robolectric lists the screens' binds as starts: a bind starts no command
				if (intent.getAction() == null
						&& AudioCacheService.class.getName().equals(intent.getComponent().getClassName())) {
					continue;
				}
				try {
					Class<?> type = Class.forName(intent.getComponent().getClassName());
					service(type);
					// startId grows by one per delivered intent, across all services.
					services.get(type).withIntent(intent).startCommand(0, ++startId);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				busy = true;
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Any work restarts the quiet clock, and idle rounds sleep 10 ms; with 500 ms the call
			// returns 500 ms after the last round that did work.
			if (busy) quietSince = System.currentTimeMillis();
			else Thread.sleep(10);
		}
	}
}
