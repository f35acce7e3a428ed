/*
 * Starts Home from the launcher intent, checks that its list begins empty, then stops it, stores
 * two favourites and resumes it, and checks that the rows appear with their quote texts. Finally a
 * click on btnStart must start Counter.
 */
package com.calvidex.inaseexo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    final Application app = RuntimeEnvironment.getApplication();
    final String[] quotes = app.getResources().getStringArray(R.array.dailyQuote);

    static String row(ListView list, int i) {
        // With no view to recycle, getView builds a fresh row, and the quote text is read from its
        // tvList.
        TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.tvList);
        return row.getText().toString();
    }

    @Test
    public void launcherListsFavouritesAndOpensCounter() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launcher intent declared for the app resolves to Home.
        assertEquals(Home.class.getName(), launch.getComponent().getClassName());
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, launch).setup();
        Activity home = controller.get();
        ListView list = home.findViewById(R.id.lvFavourites);
        assertEquals(0, list.getAdapter().getCount());

        // Added while Home is away (as Counter does); shown when it is back at the front.
        controller.pause().stop();
        DatabaseFavourites db = new DatabaseFavourites(app);
        db.addToFavoriteQuotes(3);
        db.addToFavoriteQuotes(1);
        controller.restart().resume();
        assertEquals(2, list.getAdapter().getCount());
        // Rows follow the order getFavouriteQuotes returns, here 3 then 1 as they were added, not
        // sorted.
        assertEquals(quotes[3], row(list, 0));
        assertEquals(quotes[1], row(list, 1));

        home.findViewById(R.id.btnStart).performClick();
        assertEquals(Counter.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
