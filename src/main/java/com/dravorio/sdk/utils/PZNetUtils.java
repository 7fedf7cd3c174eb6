/*
 * Reports whether a connected network exists and, through NetWorkChangeReceiver, pushes
 * connectivity changes to a listener. Both paths go through connectedNetwork, which treats an
 * active network that is not yet connected as none.
 */
package com.dravorio.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PZNetUtils {

    public static boolean isNetworkAvailable(Context context) {
        return connectedNetwork(context) != null;
    }

    /**
     * The active network when it is connected, else null.
     */
    private static NetworkInfo connectedNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null rather than throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * Tells its listener each time the network goes or comes back.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {
        private final OnNetStateChangeListener mListener;

        NetWorkChangeReceiver(OnNetStateChangeListener listener) {
            mListener = listener;
        }

        public static void register(Context context, OnNetStateChangeListener listener) {
            // Registered on the application context, so the receiver lives beyond any single
            // activity; the package-private constructor leaves register as the only way in from
            // outside the package.
            context.getApplicationContext().registerReceiver(new NetWorkChangeReceiver(listener),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read again from the system on each broadcast, not taken from the
            // intent's extras.
            NetworkInfo info = connectedNetwork(context);
            if (info != null) {
                mListener.onNetConnected(info);
            } else {
                mListener.onNetDisconnected();
            }
        }

        public interface OnNetStateChangeListener {
            void onNetDisconnected();

            void onNetConnected(NetworkInfo networkInfo);
        }
    }
}
