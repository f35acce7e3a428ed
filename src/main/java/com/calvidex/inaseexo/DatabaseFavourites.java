/*
 * Stores the quote screen's state in SQLite: a shuffled permutation of quote indexes, the current
 * position in it, and the set of favourite quote indexes. Writes go through execSQL with values
 * formatted into the statement text. Each list-reading method has a matching int[] method that
 * copies its result. A schema upgrade drops these tables and recreates them empty, losing
 * favourites and progress.
 */
package com.calvidex.inaseexo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseFavourites extends SQLiteOpenHelper {

    public static final String db_name = "favourites";
    public static final String table_name = "favourite_img_slider";
    public static final String sheekooyin_table = "favourite_sheekooyin";
    public static final String fav_quotes = "favourite_quotes";
    public static final String curPos_Table = "curPos";

    public static final String curDay_Table = "curDay";
    public static final String curPosNo = "curPosNo";
    public static final String img_ID_col = "img_ID";
    public static final String sheeko_id = "sheeko_ID";
    public static final String quote_id = "quote_ID";
    public static final String curDayNo = "curDayNo";

    public static final String ronDoms = "ronDoms";
    public static final String ronDomID = "ronDomID";

    public DatabaseFavourites(Context context) {
        // An existing database with a lower version than 5 is rebuilt by onUpgrade.
        super(context, db_name, null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ronDoms holds one row per quote index in shuffle order, and curPos stays at one row
        // because callers delete before inserting. fav_quotes keys quote indexes as TEXT, so the
        // primary key rejects a duplicate insert.
        db.execSQL("CREATE TABLE "+ronDoms+" ("+ronDomID+" INTEGER)");
        db.execSQL("CREATE TABLE "+curPos_Table+" ("+curPosNo+" INTEGER)");
        db.execSQL("CREATE TABLE "+fav_quotes+" ("+quote_id+" TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE "+curDay_Table+" ("+curDayNo+" INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+curPos_Table);
        db.execSQL("DROP TABLE IF EXISTS "+curDay_Table);
        db.execSQL("DROP TABLE IF EXISTS "+fav_quotes);
        db.execSQL("DROP TABLE IF EXISTS "+ronDoms);
        onCreate(db);
    }

    /**
     * Inserts the position as a quoted string, which the INTEGER column's affinity stores as an
     * integer. Callers call removePos first so the table keeps one row, which getCurrentPosNo()[0]
     * reads.
     */
    public void addPos(int position)
    {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(String.format("INSERT INTO "+curPos_Table+"("+curPosNo+") VALUES('%s');",position));
    }

    public void removePos()
    {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("DELETE FROM "+curPos_Table);
    }
    /**
     * Collects every row. A read error is swallowed, returning what was read so far, and the
     * cursor is closed in all cases.
     */
    public ArrayList<Integer> getCurrentPos()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "+curPosNo+" from "+curPos_Table,new String[]{});
        ArrayList<Integer> data = new ArrayList<>();
        try {
            while (cursor.moveToNext()){

                data.add(cursor.getInt(cursor.getColumnIndex(curPosNo)));
            }

        }
        catch (Exception e)
        {

        }
        finally {
            cursor.close();
        }
        return data;
    }

    /**
     * Copies the rows of getCurrentPos into an int array, which is empty when the table has no
     * row.
     */
    public int[] getCurrentPosNo()
    {
        ArrayList<Integer> arrayList = getCurrentPos();
        int[] positions = new int[getCurrentPos().size()];
        for (int i=0;i<getCurrentPos().size();i++){
            positions[i] = arrayList.get(i);
            Log.d("testPosPos",String.valueOf(i));
        }
        return positions;
    }


    /**
     * Appends one permutation entry; addRandoms calls this once per quote index.
     */
    public void addRondoms(int quoteIndex)
    {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(String.format("INSERT INTO "+ronDoms+"("+ronDomID+") VALUES('%s');",quoteIndex));
    }

    public ArrayList<Integer> getArrRondoms()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "+ronDomID+" from "+ronDoms,new String[]{});
        ArrayList<Integer> data = new ArrayList<>();
        try {


            while (cursor.moveToNext()){

                data.add(cursor.getInt(cursor.getColumnIndex(ronDomID)));


            }



        }
        catch (Exception e)
        {

        }
        finally {
            cursor.close();
        }
        return data;
    }

    /**
     * Its length is the number of stored quote indexes, which Counter compares with the next
     * position to detect the end of a round.
     */
    public int[] getRondoms()
    {
        ArrayList<Integer> arrayList = getArrRondoms();
        int[] randoms = new int[getArrRondoms().size()];
        for (int i=0;i<getArrRondoms().size();i++){
            randoms[i] = arrayList.get(i);
        }
        return randoms;
    }
    public void removeAllRandoms()
    {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL("DELETE FROM "+ronDoms);
    }


    /**
     * Stores the index as text, matching the '%s' lookups below. Adding an index already present
     * violates the primary key and execSQL throws, so Counter checks isFavoriteQuote first.
     */
    public void addToFavoriteQuotes(int quoteIndex)
    {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(String.format("INSERT INTO "+fav_quotes+"("+quote_id+") VALUES('%s');",quoteIndex));
    }

    public void removeFromFavoritesQuotes(int quoteIndex)
    {
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(String.format("DELETE FROM "+fav_quotes+" WHERE "+quote_id+"='%s';",quoteIndex));
    }

    /**
     * True when a row with this index exists. A query error also yields true, which Counter treats
     * as already favourite.
     */
    public boolean isFavoriteQuote(int quoteIndex)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM "+fav_quotes+" WHERE "+quote_id+"='%s';",quoteIndex),null);

        try {
            if (cursor.getCount()>0)
            {
                return true;
            }
            cursor.close();
        }
        catch (Exception e)
        {
            return true;
        }
        finally {
            cursor.close();
        }
        return false;

    }

    /**
     * Reads the TEXT keys back as ints through getInt.
     */
    public ArrayList<Integer> getFavoursQuotesAList()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "+quote_id+" from "+fav_quotes,new String[]{});
        ArrayList<Integer> data = new ArrayList<>();

        try {
            while (cursor.moveToNext()){
                data.add(cursor.getInt(cursor.getColumnIndex(quote_id)));
            }
        }
        catch (Exception e)
        {

        }
        finally {
            cursor.close();
        }
        return data;
    }

    /**
     * Its length is the favourite count that Counter compares with 30.
     */
    public int[] getFavouriteQuotes()
    {
        ArrayList<Integer> arrayList = getFavoursQuotesAList();
        int[] favourites = new int[getFavoursQuotesAList().size()];
        for (int i=0;i<getFavoursQuotesAList().size();i++){
            favourites[i] = arrayList.get(i);
        }
        return favourites;
    }

}
