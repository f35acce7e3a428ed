package com.calvidex.inaseexo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Started, unbound service that resumes a countdown saved in the "prefs" preferences. It shows the
 * remaining time as a notification and, when the countdown ends, clears the saved state and posts
 * a notification that opens Counter.
 */
public class Service extends android.app.Service {
    private static final String TAG = "MyService";
    String CHANNEL_ID = "Naseexooyin";
    String CHANNEL_ID2 = "WaqtigaHaray";
    /**
     * Hold the values last read by getOldTime.
     */
    long timeLeftInMills;
    boolean timerRunning;
    CountDownTimer countDownTimer;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A stored time of 0, or a missing one, means there is nothing to resume. No timer starts,
        // but START_STICKY is still returned.
        if(getOldTime() != 0){
            // The timer runs for the stored milliseconds and ticks every 1000 ms. A later start
            // command cancels it and starts a new one, and onDestroy cancels it.
            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = new CountDownTimer(getOldTime(), 1000) {
                @Override
                public void onTick(long l) {
                    // Worked example: l = 3725000 gives 3725 s, so hours 1, minutes 62 % 60 = 2
                    // and seconds 5, shown as "1 : 2 : 5". Values are not zero-padded, and hours
                    // do not wrap at 24.
                    int hours = (int) (l / 1000) / 3600;
                    int minutes = (int) ((l / 1000) / 60) % 60;
                    int seconds = (int) (l / 1000) % 60;
                    String val = hours + " : " + minutes + " : " + seconds;
                    notificationSample(val);
                }

                @Override
                public void onFinish() {
                    Log.d("OnFinish", "Finished");
                    // The stored time is cleared before the service is stopped. A later start
                    // command then reads 0 from getOldTime and starts no new countdown.
                    resetTime();
                    stopService(new Intent(getApplicationContext(), Service.class));
                    // Posted after stopService is requested. The notification does not depend on
                    // the service staying alive.
                    processStartNotification();
                }
            }.start();

        }

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Returns the saved remaining time in milliseconds, or 0 when it is missing or not positive.
     * As a side effect it refreshes timeLeftInMills and timerRunning. While the countdown runs,
     * the time left is counted from the saved deadline, so a restarted service resumes it.
     */
    private long getOldTime() {

        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        timeLeftInMills = settings.getLong("timeLeftMills", 0);
        timerRunning = settings.getBoolean("timerRunning", false);
        if (timerRunning) {
            timeLeftInMills = settings.getLong("endTime", 0) - System.currentTimeMillis();
        }

        Log.d("timeLeftService", String.valueOf(timeLeftInMills));

        if(timeLeftInMills <=0 ){
            return 0;
        }else{
            return timeLeftInMills;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();
        Log.d("service", "stopped");
    }

    /**
     * Writes zeros to the same keys getOldTime reads, in the same "prefs" file. apply() writes in
     * the background.
     */
    private void resetTime() {

        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("timeLeftMills", 0);
        editor.putBoolean("timerRunning", false);
        editor.putLong("endTime", 0);
        editor.apply();
    }

    /**
     * Posts notification id 1 on channel CHANNEL_ID. Tapping it opens Counter with the extra
     * fromNotify set to 1.
     */
    private void processStartNotification() {

        //Notification

        String textTitle = "Farriinta Naseexada";
        String textContent = "Halkan ku dhufo, si aad u aragto..";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = CHANNEL_ID;
            String description = "WehelSame";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);



            //Instantiate Builder Object.


            Notification.Builder notification = new Notification.Builder(this, CHANNEL_ID);
            //Set the properties for Build
            notification.setSmallIcon(R.drawable.ic_notification)
                    .setContentText(textContent)
                    .setContentTitle(textTitle)
                    .setPriority(Notification.PRIORITY_DEFAULT);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            //Create the Intent Object of the Class which Should be opened
            Intent intent = new Intent(this, Counter.class);

            //For Normal Operations
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromNotify", 1);

            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1 for an
            // equal intent before making a new one. Intents for Counter and Home differ in
            // component, so they do not cancel each other.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notify = notification.build();

            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setOngoing(true);
            // Pattern is in milliseconds: wait 1000, then vibrate 1000, pause 1000, and so on.
            notification.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000});
            notification.setContentIntent(pendingIntent);

            //Notify using assigned id and generated notification from builder
            notificationManagerCompat.notify(1, notification.build());
        } else {
            //Instantiate Builder Object.
            Notification.Builder notification = new Notification.Builder(this);
            //Set the properties for Build
            notification.setSmallIcon(R.drawable.ic_notification)
                    .setContentText(textContent)
                    .setContentTitle(textTitle)
                    .setPriority(Notification.PRIORITY_DEFAULT);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            //Create the Intent Object of the Class which Should be opened
            Intent intent = new Intent(this, Counter.class);

            //For Normal Operations
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("fromNotify", 1);


            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.setAutoCancel(true);
            notification.setOngoing(true);
            notification.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000});
            notification.setContentIntent(pendingIntent);

            //Notify using assigned id and generated notification from builder
            notificationManagerCompat.notify(1, notification.build());
        }
    }

    private void processTimeNotification(String textContent) {

        //Notification

        String textTitle = "Waqtiga harsan";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = CHANNEL_ID2;
            String description = "WehelSame";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID2, name, importance);
            channel.setDescription(description);
            channel.setVibrationPattern(new long[] { 0 });
            channel.enableVibration(true);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);



            //Instantiate Builder Object.


            Notification.Builder notification = new Notification.Builder(this, CHANNEL_ID2);
            //Set the properties for Build
            notification.setSmallIcon(R.drawable.ic_info)
                    .setContentText(textContent)
                    .setContentTitle(textTitle)
                    .setPriority(Notification.PRIORITY_DEFAULT);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            //Create the Intent Object of the Class which Should be opened
            Intent intent = new Intent(this, Home.class);

            //For Normal Operations
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notify = notification.build();

            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setOngoing(true);
            notification.setVibrate(new long[] { -1});
            notification.setContentIntent(pendingIntent);

            //Notify using assigned id and generated notification from builder
            notificationManagerCompat.notify(3, notification.build());
        } else {
            //Instantiate Builder Object.
            Notification.Builder notification = new Notification.Builder(this);
            //Set the properties for Build
            notification.setSmallIcon(R.drawable.ic_info)
                    .setContentText(textContent)
                    .setContentTitle(textTitle)
                    .setPriority(Notification.PRIORITY_DEFAULT);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            //Create the Intent Object of the Class which Should be opened
            Intent intent = new Intent(this, Home.class);

            //For Normal Operations
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notify = notification.build();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setOngoing(true);
            notification.setVibrate(new long[] { -1 });
            notification.setContentIntent(pendingIntent);

            //Notify using assigned id and generated notification from builder
            notificationManagerCompat.notify(3, notification.build());
        }
    }

    private void clearNotify() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }




    /**
     * Called on every tick with the formatted remaining time. On O and later it calls
     * startForeground with id 5 each time, so the same foreground notification is refreshed with
     * the newest value. Below O it posts id 3 as an ordinary notification instead.
     */
    private void notificationSample(String val) {

        //Notification

        String textTitle = "Waqtiga harsan";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Any exception is caught and printed, so a failing tick does not end the countdown.
            try{
                Intent notificationIntent = new Intent(this, Home.class);
                // With flags 0, an existing PendingIntent matching this intent and request code 0
                // is reused rather than replaced.
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        0, notificationIntent, 0);

                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID2)
                        .setSmallIcon(R.drawable.ic_info)
                        .setContentText(val)
                        .setContentTitle(textTitle)
                        .setContentIntent(pendingIntent)
                        .setVibrate(new long[] { 0, 0, 0, 0})
                        .build();

                CharSequence name = CHANNEL_ID2;
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID2, name, importance);
                channel.setVibrationPattern(new long[] { 0 });
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);

                // Id 5 differs from the finish notification's id 1, so the running countdown never
                // replaces the finish notice.
                startForeground(5, notification);

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            //Instantiate Builder Object.
            Notification.Builder notification = new Notification.Builder(this);
            //Set the properties for Build
            notification.setSmallIcon(R.drawable.ic_info)
                    .setContentText(val)
                    .setContentTitle(textTitle)
                    .setPriority(Notification.PRIORITY_HIGH);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            //Create the Intent Object of the Class which Should be opened
            Intent intent = new Intent(this, Home.class);

            //For Normal Operations
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notify = notification.build();
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.setOngoing(true);
            notification.setVibrate(new long[] { -1 });
            notification.setContentIntent(pendingIntent);

            //Notify using assigned id and generated notification from builder
            notificationManagerCompat.notify(3, notification.build());
        }
    }

    /**
     * Binding is not supported; returning null means clients cannot bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
