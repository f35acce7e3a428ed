/*
 * Robolectric tests of Counter that work through the real DatabaseFavourites, the "prefs"
 * SharedPreferences, the notification manager and the record of started services. Most tests first
 * seed a quote order, position and countdown state with stored(), then open Counter with open()
 * and check the shown quote, the countdown text, the service start and the stored values. idle()
 * moves the main looper's clock so that delayed work runs; the checks depend on it being called
 * after each open and press.
 */
package com.calvidex.inaseexo;

import static org.junit.Assert.assertArrayEquals;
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
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {
    final Application app = RuntimeEnvironment.getApplication();
    final String[] quotes = app.getResources().getStringArray(R.array.dailyQuote);
    final DatabaseFavourites db = new DatabaseFavourites(app);
    /**
     * These are the keys the tests read back from Counter (timerRunning, timeLeftMills, endTime,
     * messageCount), so values written here are seen by the activity.
     */
    final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    ActivityController<Counter> controller;

    static void idle(int seconds) {
        // Runs every task posted to the main looper that falls due within this span; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    Counter open(Intent intent) {
        controller = Robolectric.buildActivity(Counter.class, intent).setup();
        idle(2); // the wait dialog
        return controller.get();
    }

    Counter open() {
        return open(new Intent(app, Counter.class));
    }

    /** A click as a touch gives it: the view is pressed while its click runs. */
    static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle(2);
    }

    static String text(Counter counter, int id) {
        return ((TextView) counter.findViewById(id)).getText().toString();
    }

    /** An order n-1..0 at the given position, no time left stored, and the given running state. */
    int[] stored(int position, boolean running, long endTime) {
        // Adds each index once, from length-1 down to 0; the tests use the order that getRondoms
        // returns, not this loop's order.
        for (int i = quotes.length - 1; i >= 0; i--) db.addRondoms(i);
        db.addPos(position);
        // Not running, or running with a past endTime, makes Counter show Ready; running with a
        // future endTime resumes the countdown.
        prefs.edit().putBoolean("timerRunning", running).putLong("timeLeftMills", 0)
                .putLong("endTime", endTime).commit();
        return db.getRondoms();
    }

    /**
     * Checks that the order holds each index exactly once (for example {2,0,1} sorts to {0,1,2}),
     * that the position is back at 0 and that the quote at order[0] is the one shown.
     */
    void assertFreshOrderShown(Counter counter) {
        int[] order = db.getRondoms();
        int[] sorted = order.clone();
        Arrays.sort(sorted);
        int[] each = new int[quotes.length];
        Arrays.setAll(each, i -> i);
        assertArrayEquals(each, sorted);
        assertEquals(0, db.getCurrentPosNo()[0]);
        assertEquals(quotes[order[0]], text(counter, R.id.tvMessage));
    }

    String startedService() {
        // Takes the next recorded start, so each call uses one up; returns null when none is left.
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void firstOpenShowsTheFirstQuoteOfANewOrderAndStartsTheCountdown() {
        Counter counter = open();
        idle(1);
        assertFreshOrderShown(counter);
        // A fresh countdown lasts ten hours (36,000,000 ms). After the 2 s wait and 1 more second,
        // the unpadded h : m : s text reads 9 : 59 : 5x.
        assertTrue(text(counter, R.id.txCounter).matches("9 : 59 : 5\\d"));
        assertEquals(Service.class.getName(), startedService());
        assertTrue(prefs.getBoolean("timerRunning", false));
        // Each quote shown counts once: 1 after opening, and 3 after the two Ready presses in the
        // next-quote test.
        assertEquals(1, prefs.getLong("messageCount", 0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void reopenWithARunningCountdownResumesTheStoredQuote() {
        int[] order = stored(2, true, System.currentTimeMillis() + 3_600_000);
        Counter counter = open();
        assertEquals(quotes[order[2]], text(counter, R.id.tvMessage));
        // The deadline is one hour ahead, so the text is just under an hour, or exactly 1 : 0 : 0
        // depending on rounding.
        assertTrue(text(counter, R.id.txCounter).matches("0 : 5\\d : \\d+|1 : 0 : 0"));
        // Resuming a running countdown starts no new service.
        assertNull(startedService());
        assertEquals(View.INVISIBLE, counter.findViewById(R.id.btnReady).getVisibility());
    }

    @Test
    public void reopenAfterTheCountdownEndedShowsReady() {
        stored(1, false, 0);
        assertEquals(View.VISIBLE, open().findViewById(R.id.btnReady).getVisibility());
        // A deadline that passed while the app was away ends the countdown too.
        prefs.edit().putBoolean("timerRunning", true).putLong("endTime", 1).commit();
        Counter counter = open();
        assertEquals(View.VISIBLE, counter.findViewById(R.id.btnReady).getVisibility());
        assertEquals("0 : 0 : 0", text(counter, R.id.txCounter));
    }

    @Test
    public void readyShowsTheNextQuoteAndAfterTheLastANewOrder() {
        Counter counter = open();
        int[] order = db.getRondoms();
        // Called only to discard the service start made by opening, so the next check sees the
        // start made by Ready.
        startedService();
        press(counter.findViewById(R.id.btnReady));
        assertEquals(quotes[order[1]], text(counter, R.id.tvMessage));
        assertEquals(1, db.getCurrentPosNo()[0]);
        assertEquals(View.INVISIBLE, counter.findViewById(R.id.btnReady).getVisibility());
        assertEquals(36_000_000, prefs.getLong("timeLeftMills", 0));
        assertEquals(Service.class.getName(), startedService());

        // Moves the position to the last index, so the next Ready runs past the end and must build
        // a fresh order at position 0.
        db.removePos();
        db.addPos(quotes.length - 1);
        press(counter.findViewById(R.id.btnReady));
        assertFreshOrderShown(counter);
        assertEquals(3, prefs.getLong("messageCount", 0));
    }

    @Test
    public void favouriteTogglesTheShownQuote() {
        Counter counter = open();
        int shown = db.getRondoms()[0];
        ImageView ivFav = counter.findViewById(R.id.ivFavourite);
        press(ivFav);
        assertTrue(db.isFavoriteQuote(shown));
        assertEquals(app.getString(R.string.addedToFav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fav, shadowOf(ivFav.getDrawable()).getCreatedFromResId());
        press(ivFav);
        assertFalse(db.isFavoriteQuote(shown));
        assertEquals(app.getString(R.string.removedFav), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fav_border, shadowOf(ivFav.getDrawable()).getCreatedFromResId());

        // A long click on the message adds the shown quote to the favourites as well.
        counter.findViewById(R.id.tvMessage).performLongClick();
        idle(2);
        assertTrue(db.isFavoriteQuote(shown));
    }

    @Test
    public void thirtyFavouritesRefuseANewOneButStillLetOneGo() {
        Counter counter = open();
        int shown = db.getRondoms()[0];
        // These 30 numbers only fill the favourites up to the limit the test expects; with them
        // stored, adding the shown quote is refused with fullFav.
        for (int i = 100; i < 130; i++) db.addToFavoriteQuotes(i);
        press(counter.findViewById(R.id.ivFavourite));
        assertFalse(db.isFavoriteQuote(shown));
        assertEquals(app.getString(R.string.fullFav), ShadowToast.getTextOfLatestToast());

        // With the shown quote among 30 stored favourites, pressing still removes it, leaving 29.
        db.removeFromFavoritesQuotes(100);
        db.addToFavoriteQuotes(shown);
        press(counter.findViewById(R.id.ivFavourite));
        assertFalse(db.isFavoriteQuote(shown));
        assertEquals(29, db.getFavouriteQuotes().length);
    }

    @Test
    public void openedFromTheNotificationShowsTheNextQuoteAndClearsNotifications() {
        int[] order = stored(1, false, 0);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Posts a notification first, so that Counter clearing it can be observed.
        manager.notify(1, new Notification());
        Counter counter = open(new Intent(app, Counter.class).putExtra("fromNotify", 1));
        // From a stored position of 1, fromNotify moves on to position 2, shows order[2] and
        // starts a new countdown.
        assertEquals(quotes[order[2]], text(counter, R.id.tvMessage));
        assertEquals(2, db.getCurrentPosNo()[0]);
        assertTrue(prefs.getBoolean("timerRunning", false));
        assertEquals(Service.class.getName(), startedService());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void turningTheScreenKeepsTheQuoteAndStopsTheOldScreensWork() {
        int[] order = stored(1, false, 0);
        Counter first = open(new Intent(app, Counter.class).putExtra("fromNotify", 1));
        controller.recreate();
        Counter second = controller.get();
        // The position must move on only once (2, not 3) across both recreations. The texts of the
        // first and second screens must not change during the next 5 s, which shows their
        // countdowns have stopped.
        controller.recreate(); // during the second screen's wait
        idle(2);
        assertEquals(2, db.getCurrentPosNo()[0]);
        assertEquals(quotes[order[2]], text(controller.get(), R.id.tvMessage));
        String[] left = {text(first, R.id.txCounter), text(second, R.id.txCounter)};
        idle(5);
        assertArrayEquals(left, new String[] {text(first, R.id.txCounter), text(second, R.id.txCounter)});
    }

    @Test
    public void backStartsHome() {
        Counter counter = open();
        counter.onBackPressed();
        assertTrue(counter.isFinishing());
        assertEquals(Home.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOlderDatabaseIsMadeAnewAndUsed() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("favourites"), null);
        // Creates the current tables, then adds a stray 7 to ronDoms and marks the file as version
        // 4. Opening Counter must rebuild the database: if the 7 were kept, the order would not be
        // a single copy of each index.
        db.onCreate(old);
        old.execSQL("INSERT INTO ronDoms VALUES (7)");
        old.setVersion(4);
        old.close();
        assertFreshOrderShown(open());
    }
}
