/*
 * Robolectric tests of the app's startup scheduling and of NetworkJobSchedulerService's network
 * callback. Each test starts the job by hand, takes the callback the service registered with
 * ConnectivityManager, and calls onAvailable or onLost with a shadow network. Results are checked
 * through the app's stored network state, the count of broadcasts with one action string, and
 * VERBOSE entries under the service's log tag.
 */
package com.mitevel.intensify.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.mitevel.intensify.IntensifyApp;
import com.mitevel.intensify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobSchedulerServiceTest {

    /**
     * Robolectric creates IntensifyApp for each test, so its onCreate has already run and
     * scheduled the job.
     */
    private final IntensifyApp app = (IntensifyApp) RuntimeEnvironment.getApplication();
    private final Network network = ShadowNetwork.newInstance(1);

    // Plays JobScheduler: starts the job, returns the network callbacks
    private Set<ConnectivityManager.NetworkCallback> startJob() {
        // onStartJob must return true, which keeps the job running. A null JobParameters is
        // passed.
        assertTrue(Robolectric.setupService(NetworkJobSchedulerService.class).onStartJob(null));
        return shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks();
    }

    private long broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> i.getAction()
                .equals("com.retrieversoftware.brightstarcinemasnetworkStateListenerInFrag")).count();
    }

    private long logged(String message) {
        return ShadowLog.getLogsForTag("NetworkJobSchedulerService").stream()
                .filter(l -> l.type == Log.VERBOSE && l.msg.equals(message)).count();
    }

    @Test
    public void appStartSchedulesNetworkJob() {
        assertSame(app, IntensifyApp.getInstance());
        // The first pending job is taken, which relies on it being the only job scheduled at
        // startup.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(NetworkJobSchedulerService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void jobStartRegistersOneCallback() {
        assertEquals(1, startJob().size());
    }

    @Test
    public void networkGainedBroadcastsOnlyOnChange() {
        ConnectivityManager.NetworkCallback callback = startJob().iterator().next();
        callback.onAvailable(network);
        // The first onAvailable sends a broadcast but leaves the stored state null. Only after a
        // loss does regaining the network set it to the connected string.
        assertNull(app.getNetworkState());
        assertEquals(1, broadcasts());
        callback.onLost(network);
        callback.onAvailable(network);
        assertEquals(app.getString(R.string.connected), app.getNetworkState());
        assertEquals(3, broadcasts());
        // A repeated onAvailable with no loss in between adds no broadcast, yet all three
        // onAvailable calls are still logged.
        callback.onAvailable(network);
        assertEquals(3, broadcasts());
        assertEquals(3, logged("onAvailable network"));
    }

    @Test
    public void networkLostBroadcastsEveryLoss() {
        ConnectivityManager.NetworkCallback callback = startJob().iterator().next();
        callback.onLost(network);
        callback.onLost(network);
        assertEquals(app.getString(R.string.disconnected), app.getNetworkState());
        // Every loss sends a broadcast, even when repeated, so two calls give two broadcasts.
        assertEquals(2, broadcasts());
        assertEquals(2, logged("onLost network"));
    }

    @Test
    public void jobStopIsNotRescheduled() {
        // onStopJob returning false tells JobScheduler not to reschedule the stopped job.
        assertFalse(new NetworkJobSchedulerService().onStopJob(null));
    }
}
