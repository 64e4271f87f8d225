/*
 * Keeps one row of shared game data in a local SQLite table: the all-games data text, a
 * last-update time and the cross-game progress text. insertContact and updateContact both write
 * the row whose id is 24. insertContact inserts when the table is empty and updates otherwise.
 * getData and numberOfRows read the table back. Schema version 2 is passed to the base helper, and
 * an upgrade drops and recreates the table.
 */
package in.mellavo.pspn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {
    /*
     * Local on-device store for the quest data that is shared between games.
     */

    private HashMap hp;

    public static final String DATABASE_NAME = "PSShareData.db";
    public static final String CONTACTS_TABLE_NAME = "sharedData";
    public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";
    public static final String CONTACTS_CROSS_GAME_PROGRESS = "crossGameProgress";
    public static final String CONTACTS_COLUMN_ID = "id";

    public DBHelper(Context context) {
        // Schema version 2. Raising it runs onUpgrade, which throws away the stored row.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table sharedData " +
                        "(id int, allGamesData text, lastUpdate int8, crossGameProgress text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored data is not migrated, so any saved row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS sharedData");
        onCreate(db);
    }

    public boolean insertContact  (String allGamesData, long lastUpdate, String crossGameProgress)
    {
        Log.i("jigsaw", "this is sql insert");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Every write uses id 24, so the update below and getData(24) find the same row.
        contentValues.put("id", 24);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("crossGameProgress", crossGameProgress);
        // The row is inserted only when the table is empty; otherwise the id-24 row is
        // overwritten, so repeated calls keep a single row.
        if(numberOfRows() == 0) {
            db.insert("sharedData", null, contentValues);
        }
        else {
            db.update("sharedData", contentValues, "id = ? ", new String[] {Integer.toString(24)} );
        }
        // The result is true whether or not insert or update actually changed a row.
        return true;
    }

    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns the returned cursor and must close it; it selects every column of rows
        // matching the id.
        Cursor res =  db.rawQuery( "select * from sharedData where id=" + Integer.toString(id), null );
        return res;
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries returns a long, which is narrowed to int here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
        return numRows;
    }

    public boolean updateContact (String allGamesData, long lastUpdate, String crossGameProgress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 24);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("crossGameProgress", crossGameProgress);
        // When no id-24 row exists this changes nothing, and the method still returns true.
        db.update("sharedData", contentValues, "id = ? ", new String[] {Integer.toString(24)} );
        return true;
    }

    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows deleted, so 0 means no row had that id.
        return db.delete("sharedData",
                "id = ? ",
                new String[] {Integer.toString(id)});
    }
}
