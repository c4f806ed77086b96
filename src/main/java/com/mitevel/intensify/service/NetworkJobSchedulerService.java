/*
 * Watches for internet-capable networks from inside a scheduled job and mirrors changes into an
 * app-wide connection state string, sending a broadcast so listeners can react. Starting the job
 * registers a network callback with the connectivity service. Its available and lost handlers read
 * or write that shared state and send the same broadcast action. The stored value is compared
 * against the connected and disconnected string resources, so other code must store those same
 * strings.
 */
package com.mitevel.intensify.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import com.mitevel.intensify.IntensifyApp;
import com.mitevel.intensify.R;
import com.mitevel.intensify.utils.LogUtil;

public class NetworkJobSchedulerService extends JobService {

    private static final String TAG = NetworkJobSchedulerService.class.getSimpleName();
    private ConnectivityManager cm;

    @Override
    public boolean onStartJob(JobParameters params) {

        cm = (ConnectivityManager) IntensifyApp.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        //Checks connectivity
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // The request asks only for the internet capability, so the callback can fire for any
        // network offering internet, once per such network.
        cm.registerNetworkCallback(networkRequest, new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                //Take action when network connection is gained
                LogUtil.getInstance(IntensifyApp.getInstance().getApplicationContext()).add(Log.VERBOSE, TAG, "onAvailable network", null);
                String networkState = IntensifyApp.getInstance().getNetworkState();
                // If no state has been stored yet, it only broadcasts. A stored "disconnected"
                // value is switched to "connected" and then broadcast. Any other value does
                // nothing, so repeated availability events do not rebroadcast.
                if (networkState != null) {
                    if (networkState.equalsIgnoreCase(IntensifyApp.getInstance().getApplicationContext().getString(R.string.disconnected))) {
                        IntensifyApp.getInstance().setNetworkState(IntensifyApp.getInstance().getApplicationContext().getString(R.string.connected));
                        Intent intent = new Intent().setAction("com.retrieversoftware.brightstarcinemasnetworkStateListenerInFrag");
                        IntensifyApp.getInstance().sendBroadcast(intent);
                    }
                } else {
                    Intent intent = new Intent().setAction("com.retrieversoftware.brightstarcinemasnetworkStateListenerInFrag");
                    IntensifyApp.getInstance().sendBroadcast(intent);
                }
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
            }

            // Marks the state disconnected and broadcasts on every lost network, with no check for
            // another network still being up.
            @Override
            public void onLost(Network network) {
                //Take action when network connection is lost
                IntensifyApp.getInstance().setNetworkState(IntensifyApp.getInstance().getApplicationContext().getString(R.string.disconnected));
                LogUtil.getInstance(IntensifyApp.getInstance().getApplicationContext()).add(Log.VERBOSE, TAG, "onLost network", null);
                Intent intent = new Intent().setAction("com.retrieversoftware.brightstarcinemasnetworkStateListenerInFrag");
                IntensifyApp.getInstance().sendBroadcast(intent);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
            }
        });
        // Returning true tells the system the job keeps running after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule the job when it is stopped.
        return false;
    }
}
