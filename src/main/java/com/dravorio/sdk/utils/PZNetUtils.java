package com.dravorio.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PZNetUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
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
            context.getApplicationContext().registerReceiver(new NetWorkChangeReceiver(listener),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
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
