// stand-in for the Aliyun VOD player UI module written for this app
package com.aliyun.vodplayerview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Watches connectivity broadcasts between startWatch and stopWatch and reports changes of network type. */
public class NetWatchdog {
    private static final int NONE = 0, WIFI = 1, MOBILE = 2;

    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }

    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    private final Context context;
    private NetChangeListener changeListener;
    private NetConnectedListener connectedListener;
    private int last = -1;
    private boolean watching;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int now = type();
            if (now == last) return;
            if (last == WIFI && now == MOBILE && changeListener != null) changeListener.onWifiTo4G();
            if (last == MOBILE && now == WIFI && changeListener != null) changeListener.on4GToWifi();
            if (now == NONE) {
                if (changeListener != null) changeListener.onNetDisconnected();
                if (connectedListener != null) connectedListener.onNetUnConnected();
            } else if (last == NONE && connectedListener != null) {
                connectedListener.onReNetConnected(true);
            }
            last = now;
        }
    };

    public NetWatchdog(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setNetChangeListener(NetChangeListener l) {
        changeListener = l;
    }

    public void setNetConnectedListener(NetConnectedListener l) {
        connectedListener = l;
    }

    public void startWatch() {
        if (watching) return;
        watching = true;
        last = type();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        if (!watching) return;
        watching = false;
        context.unregisterReceiver(receiver);
    }

    private int type() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
