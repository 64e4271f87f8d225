/*
 * Keeps shared game data in a one-table SQLite database holding a games-data text, a daily-quest
 * text and a last-update number. Writes go through insertContact or updateContact, both of which
 * target id 24. getData finds that row only when given that id, and numberOfRows counts the rows.
 */
package in.mellavo.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "PSShareData.db";
	public static final String CONTACTS_TABLE_NAME = "sharedData";
	public static final String CONTACTS_COLUMN_ID = "id";
	public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
	public static final String CONTACTS_COLUMN_DAILY_QUEST_DATA = "dqData";
	public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";



	private HashMap hp;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table sharedData "+
				"(id int, allGamesData text,"+
				"dqData text,"+
				"lastUpdate int8)"
				);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades do not migrate data: the stored row is discarded and an empty table is
		// recreated.
		db.execSQL("DROP TABLE IF EXISTS sharedData");
		onCreate(db);
	}

	// all shared data is kept in a single row with id 24
	public boolean insertContact (String allGamesData, String dqData, long lastUpdate) {
		Log.i("jigsaw", "this is sql insert");
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", 24);
		contentValues.put("allGamesData", allGamesData);
		contentValues.put("dqData", dqData);
		contentValues.put("lastUpdate", lastUpdate);
		// With zero rows the values are inserted; otherwise the row with id 24 is updated, so
		// repeated calls never add a second row.
		if(numberOfRows() ==0 )
			db.insert(CONTACTS_TABLE_NAME, null, contentValues);
		else
			db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(24) } );
		return true;
	}

	public Cursor getData(int id){
		SQLiteDatabase db = this.getReadableDatabase();
		// The cursor is empty when no row has this id, and the caller owns and closes it.
		Cursor res =  db.rawQuery( "select * from sharedData where id="+Integer.toString(id), null );
		return res;
	}

	public int numberOfRows(){
		SQLiteDatabase db = this.getReadableDatabase();
		int numRows = (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
		return numRows;
	}

	public boolean updateContact (String allGamesData, String dqData, long lastUpdate) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", 24);
		contentValues.put("allGamesData", allGamesData);
		contentValues.put("dqData", dqData);
		contentValues.put("lastUpdate", lastUpdate);
		// Unlike insertContact, this never inserts: on an empty table it changes nothing yet still
		// returns true.
		db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(24) } );
		return true;
	}

	public Integer deleteContact (Integer id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns the number of rows removed, 0 when no row has that id.
		return db.delete(CONTACTS_TABLE_NAME, 
				"id = ? ", 
				new String[] { Integer.toString(id) });
	}

}
