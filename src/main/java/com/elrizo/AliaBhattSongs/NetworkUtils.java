/*
 * Answers whether a network is connected without a Context argument, by fetching the process's
 * Application through reflection on ActivityThread and asking its ConnectivityManager.
 */
package com.elrizo.AliaBhattSongs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for callers that hold no Context.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * True when the active network is connected. The app's context is the application of this
     * process, as its ActivityThread knows it.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, which counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();

        return info != null && info.isConnected();
    }

    private static Context currentApplication() {
        try {
            // currentApplication is static, hence the null receiver; any reflection failure
            // becomes an IllegalStateException.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application in this process", e);
        }
    }
}
