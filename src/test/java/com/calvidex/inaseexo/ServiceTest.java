/*
 * Tests Service's countdown against the "prefs" values that stored() writes in Counter's form.
 * start() creates the service and sends one start command. CounterTest.idle then moves the main
 * looper's clock so that ticks and the final notice run.
 */
package com.calvidex.inaseexo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    final NotificationManager manager = app.getSystemService(NotificationManager.class);

    ServiceController<Service> controller;

    ShadowService start() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        controller = Robolectric.buildService(Service.class).create().startCommand(0, 1);
        return shadowOf(controller.get());
    }

    /** A countdown as Counter stores it: the time left, its deadline, running. */
    void stored(long timeLeft) {
        prefs.edit().putLong("timeLeftMills", timeLeft).putBoolean("timerRunning", true)
                .putLong("endTime", System.currentTimeMillis() + timeLeft).commit();
    }

    @Test
    public void countsDownInTheForegroundThenPostsTheNoticeThatOpensCounter() {
        // 3,725,500 ms is 1 h 2 min 5.5 s; the text drops the half second and shows 1 : 2 : 5 in
        // foreground notification 5.
        stored(3_725_500);
        ShadowService service = start();
        CounterTest.idle(0);
        assertEquals(5, service.getLastForegroundNotificationId());
        assertEquals("1 : 2 : 5", service.getLastForegroundNotification().extras
                .getCharSequence(Notification.EXTRA_TEXT).toString());

        // 3,726 s passes the 3,725.5 s left, so the time left reaches 0 and running turns false.
        // Notice 1 is then posted; its intent opens Counter with fromNotify 1.
        CounterTest.idle(3_726);
        assertEquals(0, prefs.getLong("timeLeftMills", -1));
        assertFalse(prefs.getBoolean("timerRunning", true));
        Intent open = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Counter.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("fromNotify", 0));
    }

    @Test
    public void withNoStoredTimeNoCountdownRuns() {
        // With no countdown stored, the service neither goes to the foreground nor posts any
        // notice.
        ShadowService service = start();
        CounterTest.idle(2);
        assertNull(service.getLastForegroundNotification());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aStoppedServiceCountsNoFurther() {
        stored(10_000);
        start();
        CounterTest.idle(1);
        // The service is destroyed 1 s into a 10 s countdown; 11 more seconds pass the deadline,
        // yet no notice 1 appears and the stored flag stays true.
        controller.destroy();
        CounterTest.idle(11);
        assertNull(shadowOf(manager).getNotification(1));
        assertTrue(prefs.getBoolean("timerRunning", false));
    }
}
