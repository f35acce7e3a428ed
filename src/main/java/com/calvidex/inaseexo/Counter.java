/*
 * Shows one quote at a time from a string array alongside a ten-hour countdown, and lets the user
 * mark the shown quote as a favourite. The quote order is a shuffled permutation of array indexes
 * kept by DatabaseFavourites, together with the current position in it. Each advance moves one
 * step and reshuffles after the last quote; an advance comes from the ready button after the
 * countdown ends, or from a launch by a notification. The countdown's remaining time, running flag
 * and wall-clock end time are saved to the "prefs" SharedPreferences so they survive the screen
 * closing. onStart reloads them before the delayed setup in onCreate decides which case applies,
 * and most actions run two seconds later behind a non-cancellable progress dialog.
 */
package com.calvidex.inaseexo;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;

public class Counter extends AppCompatActivity {
    Button btnReady;
    TextView txCounter,tvMessage;
    ImageView ivFav;

    private CountDownTimer countDownTimer;

    /**
     * Milliseconds still to count down; updated on every tick and saved under "timeLeftMills".
     */
    private long timeLeftInMills;
    private static final long START_TIME_IN_MILLS = 36000000;// 10 hours

    private boolean timerRunning;
    /**
     * Wall-clock time in milliseconds at which the countdown ends, 0 when none is pending; saving
     * it lets resumeTime recompute the remainder after the screen was away.
     */
    private long endTime;

    private String[] dailyQuote;
    /**
     * Index into the shuffled permutation, not into dailyQuote directly; it mirrors the single row
     * of the curPos table.
     */
    int position = 0;
    /**
     * Scratch list reused by addRandoms, which clears it before each fill.
     */
    ArrayList<Integer> NumberList = new ArrayList<>();
    DatabaseFavourites db;
    /**
     * 1 when the screen was launched with the fromNotify extra set to 1, which makes the delayed
     * setup advance to the next quote.
     */
    int isFromNotify;
    ProgressDialog progressDialog;

    /**
     * Number of quotes shown so far, loaded from and saved to "prefs" under "messageCount".
     */
    long messageCount;
    /**
     * Created with the activity on the main thread, so posted runnables touch views on the UI
     * thread; onDestroy clears it.
     */
    final Handler handler = new Handler();

    /**
     * Binds views, loads the quotes and the saved message count, then waits two seconds behind the
     * dialog before checkTimerRunning picks the case to restore; by then onStart has already
     * reloaded the saved timer fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.counter);

        btnReady = findViewById(R.id.btnReady);
        txCounter = findViewById(R.id.txCounter);
        tvMessage = findViewById(R.id.tvMessage);
        ivFav = findViewById(R.id.ivFavourite);
        progressDialog = new ProgressDialog(Counter.this);
        progressDialog.setMessage(getString(R.string.sug));
        progressDialog.setCancelable(false);
        ActivityCompat.requestPermissions(Counter.this, new String[]{Manifest.permission.FOREGROUND_SERVICE}, PackageManager.PERMISSION_GRANTED);
        dailyQuote = getResources().getStringArray(R.array.dailyQuote);
        db = new DatabaseFavourites(this);
        Intent intent = getIntent();
        // The extra is read only when the intent carries extras; otherwise isFromNotify keeps its
        // default 0.
        if (intent.getExtras() != null) {
            isFromNotify = intent.getIntExtra("fromNotify", 0);
            Log.d("IsFromNotify", isFromNotify + "");
        }
        getMessageCount();

        progressDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTimerRunning();
                updateCountDownText();
                layoutColor();
                progressDialog.dismiss();
            }
        }, 2000);

        // A long press on the quote toggles its favourite state, the same as tapping the heart
        // icon.
        tvMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                progressDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkIsFavourite();
                        progressDialog.dismiss();
                    }
                }, 2000);
                return true;
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing that this screen posted or started runs on after it is gone.
        handler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Tells the two views apart by which one is currently pressed; either action is deferred two
     * seconds behind the dialog.
     */
    public void onClickCounter(View view) {
        if (btnReady.isPressed()) {
            progressDialog.show();
            handler.postDelayed(() -> {
                setBtnReady();
                progressDialog.dismiss();
            }, 2000);

        } else if (ivFav.isPressed()) {
            progressDialog.show();
            handler.postDelayed(() -> {
                checkIsFavourite();
                progressDialog.dismiss();
            }, 2000);
        }
    }

    /**
     * Advances to the next quote after a finished countdown, and expects curPos to hold a row,
     * since getCurrentPosNo()[0] reads its first element. With three quotes and a stored position
     * of 2, position becomes 3, which equals the permutation length, so checkIfReachedMax
     * reshuffles and restarts at 0. Otherwise the stored row is replaced by the new position.
     */
    private void setBtnReady() {
        resetTimer();
        clearNotify();
        position = db.getCurrentPosNo()[0] + 1;
        Log.d("positionButton", position + "");

        if (position == db.getRondoms().length) {
            checkIfReachedMax();
            messageCount++;
            addSharedMessageCount();
        } else {
            setTvMessage(position);
            db.removePos();
            messageCount++;
            addSharedMessageCount();
            db.addPos(position);
            Log.d("Position", db.getCurrentPosNo()[0] + " ");
            Log.d("second", "yes");
        }

        // A fresh full countdown starts together with the service, because resetTimer has just
        // cleared the running state.
        timeLeftInMills = START_TIME_IN_MILLS;
        startTimer(false);
    }

    /**
     * Starts a countdown for timeLeftInMills and records its end time. alreadyRunning true leaves
     * the service alone, while false starts it. The state is saved at the end so a restart finds
     * the new end time.
     */
    private void startTimer(boolean alreadyRunning) {
        btnReady.setVisibility(View.INVISIBLE);
        endTime = System.currentTimeMillis() + timeLeftInMills;
        countDownTimer = new CountDownTimer(timeLeftInMills, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftInMills = millisUntilFinished;
                updateCountDownText();
            }

            // When the countdown ends, the saved state shows nothing running with zero left, and
            // the ready button becomes usable again.
            @Override
            public void onFinish() {
                timerRunning = false;
                Log.d("timer", "Finished");
                timeLeftInMills = 0;
                endTime = 0;
                addToShared();
                btnReady.setVisibility(View.VISIBLE);
            }
        }.start();

        // Set after start(), so this is the value saved by the addToShared call below.
        timerRunning = true;
        if (!alreadyRunning) {
            Intent startIntent = new Intent(this, Service.class);
            startService(startIntent);
        }
        addToShared();
    }

    /**
     * Splits the remainder into whole hours, minutes and seconds without zero padding: 3,725,000
     * ms is 3725 s, giving "1 : 2 : 5".
     */
    private void updateCountDownText() {
        int hours = (int) (timeLeftInMills / 1000) / 3600;
        int minutes = (int) ((timeLeftInMills / 1000) / 60) % 60;
        int seconds = (int) (timeLeftInMills / 1000) % 60;

        String timeLeftFormatted = hours + " : " + minutes + " : " + seconds;
        txCounter.setText(timeLeftFormatted);

    }

    /**
     * Only a running countdown clears the saved state and stops the service; either way the fields
     * return to the full ten hours with no end time.
     */
    private void resetTimer() {
        if (timerRunning) {
            timeLeftInMills = START_TIME_IN_MILLS;
            endTime = 0;
            timerRunning = false;
            resetTimeShared();
            updateCountDownText();
            Intent stopIntent = new Intent(getApplicationContext(), Service.class);
            stopService(stopIntent);
        } else {
            timeLeftInMills = START_TIME_IN_MILLS;
            endTime = 0;
        }

    }

    /**
     * Persists the three timer fields with apply(), which writes asynchronously; resumeTime and
     * checkTimerRunning read the same keys.
     */
    private void addToShared() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Log.d("timerRunningAdd", timerRunning + "");
        Log.d("timeLeftMills", timeLeftInMills + "");

        editor.putLong("timeLeftMills", timeLeftInMills);
        editor.putBoolean("timerRunning", timerRunning);
        editor.putLong("endTime", endTime);
        editor.apply();

    }

    @Override
    protected void onStart() {
        super.onStart();
        resumeTime();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reloads the timer fields. For a running timer the remainder comes from the saved end time
     * rather than the saved remainder, so time passed while away is counted. With an end time
     * 90,000 ms ahead, 90,000 ms remain; an end time already past clamps to 0 and marks the timer
     * stopped.
     */
    private void resumeTime() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);

        // Without saved state the countdown starts from the full ten hours.
        timeLeftInMills = sharedPreferences.getLong("timeLeftMills", START_TIME_IN_MILLS);
        timerRunning = sharedPreferences.getBoolean("timerRunning", false);
        Log.d("timerRunning", timerRunning + "");

        updateCountDownText();
        if (timerRunning) {
            endTime = sharedPreferences.getLong("endTime", 0);
            timeLeftInMills = endTime - System.currentTimeMillis();
            if (timeLeftInMills < 0) {
                timeLeftInMills = 0;
                timerRunning = false;
                updateCountDownText();

            }
        }
    }

    /**
     * Writes zero and not running to the saved timer state; resetTimer sets the in-memory fields
     * separately.
     */
    private void resetTimeShared() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong("timeLeftMills", 0);
        editor.putBoolean("timerRunning", false);
        editor.putLong("endTime", 0);

        editor.apply();
    }

    /**
     * Fills the ronDoms table with every dailyQuote index once, in shuffled order; callers clear
     * the table first so it holds a single permutation.
     */
    private void addRandoms() {

        NumberList.clear();
        for (int i = 0; i <= dailyQuote.length - 1; i++) {
            NumberList.add(i);
        }

        Collections.shuffle(NumberList);
        for (int i = 0; i < NumberList.size(); i++) {

            db.addRondoms(NumberList.get(i));
            Log.d("A value Add", NumberList.get(i) + "");

        }

        Log.d("Randoms", db.getRondoms()[0] + "");
        Log.d("Randoms", db.getRondoms()[1] + "");
    }

    /**
     * Two-step lookup: position picks a slot in the permutation, and the slot's value picks the
     * quote. With permutation [4, 0, 2] and position 1, dailyQuote[0] is shown. The heart icon is
     * then refreshed for that quote.
     */
    private void setTvMessage(int position) {

        int quoteIndex = db.getRondoms()[position];
        tvMessage.setText(dailyQuote[quoteIndex]);
        isFavourite(position);
    }

    /**
     * Starts a new round after the last quote: the old permutation and position are dropped, a new
     * shuffle is stored, and the first quote of it is shown.
     */
    private void checkIfReachedMax() {
        db.removeAllRandoms();
        db.removePos();
        addRandoms();

        //start from 0
        db.addPos(0);
        position = 0;
        setTvMessage(position);
    }

    /**
     * Decides what the screen shows after the startup delay. A notification launch advances to the
     * next quote and restarts a full countdown. A running timer restores the current quote and the
     * remaining time. A first run with no permutation creates one, shows slot 0 and starts the
     * countdown. Otherwise the current quote is shown and the saved timer state resumed.
     */
    private void checkTimerRunning() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        timerRunning = sharedPreferences.getBoolean("timerRunning", false);

        if (isFromNotify == 1) {
            // Taken from the launch intent, so a recreated screen does not advance again.
            getIntent().removeExtra("fromNotify");
            clearNotify();
            Log.d("NotifyRunning", timerRunning + "");
            // resetTimer stops the service if a countdown was running, and startTimer(false)
            // starts it again with the full ten hours.
            resetTimer();
            startTimer(false);
            Log.d("NotifyRunning", timerRunning + "");
            position = db.getCurrentPosNo()[0] + 1;
            Log.d("PositionNotify", position + "");

            if (position == db.getRondoms().length) {
                checkIfReachedMax();
                messageCount++;
                addSharedMessageCount();
                String s = db.getRondoms()[0] + ", " + db.getRondoms()[1] + ", " + db.getRondoms()[2];
                Toast.makeText(getApplicationContext(), "indexes " + s, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), "Position " + position, Toast.LENGTH_SHORT).show();
                setTvMessage(position);
                messageCount++;
                addSharedMessageCount();
                db.removePos();
                db.addPos(position);
                Log.d("NotifySecond", "yes");
            }

            // Saves the timer state again after the position and count updates.
            addToShared();

        } else {
            if (timerRunning) {
                position = db.getCurrentPosNo()[0];
                Log.d("positions", position + "");
                Log.d("running", "yes");
                setTvMessage(position);
                resumeTime();
                // true, so the service is not started a second time.
                startTimer(true);
            } else {
                // An empty permutation marks the first run; position is still 0 here.
                if (db.getRondoms().length == 0) {
                    addRandoms();
                    Log.d("first", "yes");
                    setTvMessage(position);
                    messageCount++;
                    addSharedMessageCount();
                    timeLeftInMills = START_TIME_IN_MILLS;
                    startTimer(false);
                    // Stores position 0 as the curPos row that later advances read.
                    db.addPos(position);
                } else {
                    position = db.getCurrentPosNo()[0];
                    Log.d("running", "yes");
                    setTvMessage(position);
                    resumeTime();
                    startTimer(true);
                }
            }
        }
    }

    /**
     * Cancels every notification this app has shown, including one that may have launched this
     * screen.
     */
    private void clearNotify() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Finishes this screen and opens Home, clearing any activities above an existing Home
     * instance.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        Intent intent = new Intent(getApplicationContext(), Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Toggles the current quote's favourite state. When exactly 30 favourites are stored, an
     * unmarked quote only gets the full-list toast, while removal still works. Adding sets the
     * filled icon directly; removal recomputes it through isFavourite.
     */
    private void checkIsFavourite() {
        int favQuotesSize = db.getFavouriteQuotes().length;
        int quoteIndex = db.getRondoms()[position];

        if (favQuotesSize != 30) {
            if (db.isFavoriteQuote(quoteIndex)) {
                db.removeFromFavoritesQuotes(quoteIndex);
                Toast.makeText(getApplicationContext(), getString(R.string.removedFav), Toast.LENGTH_SHORT).show();
                isFavourite(position);
            } else {
                db.addToFavoriteQuotes(quoteIndex);
                Toast.makeText(getApplicationContext(), getString(R.string.addedToFav), Toast.LENGTH_SHORT).show();
                ivFav.setImageResource(R.drawable.ic_fav);
            }
            Log.d("FavPos", position + "");

        } else {
            if (db.isFavoriteQuote(quoteIndex)) {
                db.removeFromFavoritesQuotes(quoteIndex);
                Toast.makeText(getApplicationContext(), getString(R.string.removedFav), Toast.LENGTH_SHORT).show();
                isFavourite(position);

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.fullFav), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the filled heart when the quote at this permutation slot is in the favourites table,
     * and the outlined one otherwise.
     */
    private void isFavourite(int position) {
        int quoteIndex = db.getRondoms()[position];
        Log.d("positionDD", position + "");

        if (db.isFavoriteQuote(quoteIndex)) {
            ivFav.setImageResource(R.drawable.ic_fav);

        } else {
            ivFav.setImageResource(R.drawable.ic_fav_border);

        }
    }

    /**
     * Picks one of five gradient backgrounds at random: after shuffling 0 to 4, the slot where 0
     * landed is a uniformly random index into img. Any failure is shown as a toast instead of
     * stopping the screen.
     */
    private void layoutColor() {
        ArrayList<Integer> numberList = new ArrayList<>();
        int[] img = new int[]{R.drawable.gradient, R.drawable.gradient1, R.drawable.gradient2,
                R.drawable.gradient3, R.drawable.gradient4};

        for (int i = 0; i < 5; i++) {
            numberList.add(i);
        }
        Collections.shuffle(numberList);
        try {
            ConstraintLayout layout = findViewById(R.id.constraintCounter);
            layout.setBackgroundDrawable(getResources().getDrawable(img[numberList.indexOf(0)]));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Saves messageCount; each caller increments it just before.
     */
    private void addSharedMessageCount() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong("messageCount", messageCount);
        editor.apply();
    }

    /**
     * Loads the count saved by addSharedMessageCount, or 0 if none is saved.
     */
    private void getMessageCount() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        messageCount = sharedPreferences.getLong("messageCount", 0);

    }

}
