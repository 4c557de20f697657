package com.talrafen.varasservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its observers about every connectivity change and whether a network is connected. It is
 * registered with the application context while it has at least one observer.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onNetworkStateChange(boolean networkAvailable);
    }

    private static final List<NetworkListener> observers = new ArrayList<>();
    private static NetworkChangeReceiver receiver;

    /**
     * An observer already registered is kept once.
     */
    public static void registerObserver(Context context, NetworkListener listener) {
        if (observers.contains(listener))
            return;
        observers.add(listener);
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unRegisterObserver(Context context, NetworkListener listener) {
        observers.remove(listener);
        if (observers.isEmpty() && receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean networkAvailable = networkInfo != null && networkInfo.isConnected();
        // A copy, since observers may unregister while they are told.
        for (NetworkListener listener : new ArrayList<>(observers))
            listener.onNetworkStateChange(networkAvailable);
    }
}
