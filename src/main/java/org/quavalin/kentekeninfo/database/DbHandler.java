/*
 * Reads and writes rows of the kenteken table through DbHelper. Each public method opens the
 * writable database, runs one statement or query, and closes it again. Rows come back as Kenteken
 * objects through getKenteken, which also adds the formatted plate. No connection stays open
 * between calls.
 */
package org.quavalin.kentekeninfo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import org.quavalin.kentekeninfo.model.Kenteken;
import org.quavalin.kentekeninfo.tools.Formatter;

public class DbHandler implements DbNames {

	private final String TAG = "DbHandler";
	private DbHelper dbHelper;

	public DbHandler(Context context) {
		Log.d(TAG, "Constructor called!");
		dbHelper = new DbHelper(context);
	}

	/**
	 * insert, update and delete each open the database, run one statement and close it, so no
	 * handle outlives a call.
	 */
	private long insert(String table, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long row_id = db.insert(table, null, values);
		db.close();
		return row_id;
	}

	private int update(String table, ContentValues values, String where) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int affectedRows = db.update(table, values, where, null);
		db.close();
		return affectedRows;
	}

	private int delete(String table, String where, String[] params) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int deletedRows = db.delete(table, where, params);
		db.close();
		return deletedRows;
	}

	/**
	 * Only the plate and the current time in milliseconds are set; merk, model, soort and data
	 * stay null until the API task fills them in.
	 */
	public long addKenteken(String kentekenplaat) {
		ContentValues values = new ContentValues();
		values.put(KENTEKEN_PLAAT, kentekenplaat);
		values.put(KENTEKEN_TIMESTAMP, System.currentTimeMillis());
		return insert(TABLE_KENTEKEN, values);
	}

	private int setColumnValue(long id, String columnName, String value) {
		ContentValues values = new ContentValues();
		values.put(columnName, value);
		// Returns the number of rows changed, which is 0 when no row has this id.
		return update(TABLE_KENTEKEN, values, KENTEKEN_ID + "=" + id);
	}

	public int setMerk(long id, String merk) {
		return setColumnValue(id, KENTEKEN_MERK, merk);
	}

	public int setModel(long id, String model) {
		return setColumnValue(id, KENTEKEN_MODEL, model);
	}

	public int setSoort(long id, String soort) {
		return setColumnValue(id, KENTEKEN_SOORT, soort);
	}

	/**
	 * The cursor must already point at a row that has all these columns; getColumnIndexOrThrow
	 * throws IllegalArgumentException for a missing column.
	 */
	public Kenteken getKenteken(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndexOrThrow(KENTEKEN_ID));
		String kentekenplaat = cursor.getString(cursor.getColumnIndexOrThrow(KENTEKEN_PLAAT));
		String merk = cursor.getString(cursor.getColumnIndexOrThrow(KENTEKEN_MERK));
		String model = cursor.getString(cursor.getColumnIndexOrThrow(KENTEKEN_MODEL));
		String soort = cursor.getString(cursor.getColumnIndexOrThrow(KENTEKEN_SOORT));
		// Only a stored 1 counts as favourite.
		boolean favoriet = cursor.getInt(cursor.getColumnIndexOrThrow(KENTEKEN_FAVORIET)) == 1;
		long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(KENTEKEN_TIMESTAMP));

		// The formatted plate is computed on each read and is not stored.
		String formattedKentekenplaat = Formatter.formatKenteken(kentekenplaat);

		return new Kenteken(id, kentekenplaat, formattedKentekenplaat, merk, model, soort, favoriet, timestamp);
	}

	public long setFavoriet(long id, boolean favoriet) {
		ContentValues values = new ContentValues();
		values.put(KENTEKEN_FAVORIET, favoriet ? 1 : 0);
		return update(TABLE_KENTEKEN, values, KENTEKEN_ID + "=" + id);
	}

	public boolean isFavoriet(long id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + KENTEKEN_FAVORIET + " FROM " + TABLE_KENTEKEN + " WHERE " + KENTEKEN_ID + "=" + id, null);
		int favo = 0;
		// If no row matches, favo stays 0 and the method returns false.
		if (cursor.moveToFirst()) favo = cursor.getInt(cursor.getColumnIndexOrThrow(KENTEKEN_FAVORIET));
		cursor.close();
		db.close();
		return favo == 1;
	}

	/**
	 * The read and the write open the database separately. For an id with no row, isFavoriet gives
	 * false, so true is returned while the update changes 0 rows.
	 */
	public boolean toggleFavoriet(long id) {
		boolean favoriet = !isFavoriet(id);
		setFavoriet(id, favoriet);
		return favoriet;
	}

	public ArrayList<Kenteken> getKentekens(String query) throws RuntimeException {
		ArrayList<Kenteken> kentekens = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		// An empty result skips the loop and returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				Kenteken kenteken = getKenteken(cursor);
				kentekens.add(kenteken);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return kentekens;
	}

	public ArrayList<Kenteken> getGeschiedenis() {
		// Highest id first, so the most recently added plates come first.
		return getKentekens("SELECT * FROM " + TABLE_KENTEKEN + " ORDER BY " + KENTEKEN_ID + " DESC");
	}

	public ArrayList<Kenteken> getFavorieten() {
		return getKentekens("SELECT * FROM " + TABLE_KENTEKEN + " WHERE " + KENTEKEN_FAVORIET + "=1 ORDER BY " + KENTEKEN_ID + " DESC");
	}

	/**
	 * Holds the JSON form of the API response, written by AbstractKentekenTask.
	 */
	public int setData(long id, String data) {
		ContentValues values = new ContentValues();
		values.put(KENTEKEN_DATA, data);
		return update(TABLE_KENTEKEN, values, KENTEKEN_ID + "=" + id);
	}

	public String getData(long id) {
		String query = "SELECT " + KENTEKEN_DATA + " FROM " + TABLE_KENTEKEN + " WHERE " + KENTEKEN_ID + "=" + id;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// Stays null when no row matches or the column is null.
		String data = null;
		if (cursor.moveToFirst()) {
			data = cursor.getString(cursor.getColumnIndexOrThrow(KENTEKEN_DATA));
		}
		cursor.close();
		db.close();
		return data;
	}

	/* Deletion */

	private void deleteDetails(long kenteken_id) {
		delete(TABLE_KENTEKEN, KENTEKEN_ID + "=" + kenteken_id, null);
	}

	/**
	 * Removes the whole row, including merk, model, soort and data.
	 */
	public void delete(long id) {
		deleteDetails(id);
	}
}
