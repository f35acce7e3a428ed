/*
 * Shows each favourite quote's text: the database holds quote numbers, and onResume turns each
 * into its string by indexing the dailyQuote array, refills favQuotes and tells the adapter to
 * redraw. onCreate must run first, because onResume relies on the array, database and adapter it
 * sets up.
 */
package com.calvidex.inaseexo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The app's start: opens Counter and lists the favourite quotes stored in DatabaseFavourites.
 */
public class Home extends AppCompatActivity {
    ListView lvFavourites;
    FavouriteAdapter adapter;
    ArrayList<String> favQuotes = new ArrayList<>();
    DatabaseFavourites db;

    private String[] dailyQuote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        lvFavourites = findViewById(R.id.lvFavourites);
        dailyQuote = getResources().getStringArray(R.array.dailyQuote);
        db = new DatabaseFavourites(this);
        // The adapter keeps this list object, so onResume refills it in place rather than
        // replacing it.
        adapter = new FavouriteAdapter(this, favQuotes);
        lvFavourites.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return, so a favourite toggled in Counter shows here.
        favQuotes.clear();
        for (int quoteIndex : db.getFavouriteQuotes()) {
            // Each stored number is used directly as a position in dailyQuote, so it must lie in
            // 0..length-1 or this throws.
            favQuotes.add(dailyQuote[quoteIndex]);
        }
        adapter.notifyDataSetChanged();
    }

    public void onClickHome(View view) {
        startActivity(new Intent(this, Counter.class));
    }
}
