/*
 * Creates and upgrades the SQLite file that holds the kenteken table. The framework compares the
 * stored version with CURRENT_DATABASE_VERSION and calls onCreate for a new file or onUpgrade for
 * an older one. onUpgrade first makes sure the table exists, then runs every migration step whose
 * version is above the stored one, in ascending order. From version 12, for example, merk and
 * model are added, the data strings are cleared twice, and soort is added.
 */
package org.quavalin.kentekeninfo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper implements DbNames {

	private static final String TAG = "DbHelper";
	private static final String DATABASE_NAME = "gegevens.db";
	/**
	 * Databases below this version still use the old gegevens table and have their plates copied
	 * into the new table.
	 */
	private static final int OLD_SCHEME_VERSION = 10;
	private static final int CURRENT_DATABASE_VERSION = 700;
	
	private static final int MERK_MODEL_VERSION = 13;
	
	private static final int FILTER_VERSION = 14;
	
	// API 1 -> API 2
	private static final int API_V2_VERSION = 19;
	
	private static final int SOORT_VERSION = 700;
	
	/**
	 * IF NOT EXISTS lets onUpgrade run this on a database that already has the table without
	 * error.
	 */
	private static final String CREATE_KENTEKEN_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_KENTEKEN + 
																			"(" + KENTEKEN_ID					+ " integer primary key autoincrement," +
																						KENTEKEN_PLAAT				+ " text," +
																						KENTEKEN_MERK					+ " text," +
																						KENTEKEN_MODEL				+ " text," +
																						KENTEKEN_SOORT				+ " text," +
																						KENTEKEN_FAVORIET 		+ " integer," +
																						KENTEKEN_TIMESTAMP		+ " integer," +
																						KENTEKEN_DATA 				+ " text);";
	private Context context;

	public DbHelper (Context context) {
		super (context, DATABASE_NAME, null, CURRENT_DATABASE_VERSION);
		this.context = context;
		Log.d (TAG, "Constructor called!");
	}

	@Override
	public void onCreate (SQLiteDatabase db) {
		Log.d (TAG, "Tabellen aanmaken!");
		db.execSQL (CREATE_KENTEKEN_TABLE);
	}

	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d (TAG, "Database upgrade van " + oldVersion + " naar " + newVersion);

		// The table has to exist before migrateData inserts into it; on an existing database this
		// statement changes nothing.
		onCreate (db);

		if (oldVersion < OLD_SCHEME_VERSION) migrateData (db);
		if (oldVersion < MERK_MODEL_VERSION) addMerkModelColumn (db);
		// Both thresholds clear the same column, so a database older than 14 has it cleared twice,
		// which leaves the same result.
		if (oldVersion < FILTER_VERSION) clearDataStrings (db);
		if (oldVersion < API_V2_VERSION) clearDataStrings (db);
		// Each step tests only oldVersion, so several steps can run in one upgrade.
		if (oldVersion < SOORT_VERSION) addSoortColumn (db);
	}

	private void migrateData (SQLiteDatabase db) {
		Log.d (TAG, "Database migreren naar nieuwe versie.");
		
		// Reads column kenteken from the old gegevens table. Every copied row gets the migration
		// time as its timestamp and favoriet 0.
		Cursor cursor = db.rawQuery ("SELECT * FROM gegevens", null);
		if (cursor.moveToFirst ()) {
			do {
				ContentValues values = new ContentValues ();
				values.put (KENTEKEN_TIMESTAMP, System.currentTimeMillis ());

				String kenteken = cursor.getString (cursor.getColumnIndexOrThrow ("kenteken"));
				values.put (KENTEKEN_PLAAT, kenteken);

				values.put (KENTEKEN_FAVORIET, 0);

				long result = db.insert (TABLE_KENTEKEN, null, values);
				Log.d (TAG, "Inserted kenteken " + kenteken + ", id=" + result);
			} while (cursor.moveToNext ());
		}
		cursor.close ();

		// The old table is dropped only after all rows have been copied.
		db.execSQL ("DROP TABLE IF EXISTS gegevens");
		Log.d (TAG, "Database succesvol gemigreert naar de nieuwe structuur!");
	}

	/**
	 * Reads at most one row and checks the cursor's column names, which are known even when the
	 * table is empty. Any exception, such as a missing table, makes it return false.
	 */
	private boolean doesColumnExist (SQLiteDatabase db, String tableName, String columnName) {
		try {
			Cursor cursor = db.rawQuery ("SELECT * FROM " + tableName + " LIMIT 1", null);
			if (cursor.getColumnIndex (columnName) != -1) {
				cursor.close ();
				return true;
			}
			cursor.close ();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Versie 13 */
	private void addMerkModelColumn (SQLiteDatabase db) {
		Log.d (TAG, "Merk en model kolom toevoegen.");

		// The column already exists when onCreate built the table during this same upgrade, so the
		// ALTER runs only when it is missing.
		if (! doesColumnExist (db, TABLE_KENTEKEN, KENTEKEN_MERK)) {
			String addMerk = "ALTER TABLE " + TABLE_KENTEKEN + " ADD COLUMN " + KENTEKEN_MERK + " text";
			db.execSQL (addMerk);
			Log.d (TAG, "Merk kolom succesvol toegevoegd!");
		}
		if (! doesColumnExist (db, TABLE_KENTEKEN, KENTEKEN_MODEL)) {
			String addModel = "ALTER TABLE " + TABLE_KENTEKEN + " ADD COLUMN " + KENTEKEN_MODEL + " text";
			db.execSQL (addModel);
			Log.d (TAG, "Model kolom succesvol toegevoegd!");
		}
	}
	
	/** Versie 14 */
	@SuppressWarnings ("SameParameterValue")
	private void clearDataStrings (SQLiteDatabase db) {
		Log.d (TAG, "Data string verwijderen.");
		// Sets every non-null data value to NULL, so getData returns null for each plate
		// afterwards.
		String clearData = "UPDATE " + TABLE_KENTEKEN + " SET " + KENTEKEN_DATA + " = NULL WHERE " + KENTEKEN_DATA + " IS NOT NULL";
		db.execSQL (clearData);
		Log.d (TAG, "Data strings van alle kentekens succesvol verwijderd!");
	}

	/** Versie 700 */
	private void addSoortColumn (SQLiteDatabase db) {
		Log.d (TAG, "Soort kolom toevoegen.");

		// This check is needed for the same reason as in addMerkModelColumn, because a table built
		// by onCreate already has soort.
		if (! doesColumnExist (db, TABLE_KENTEKEN, KENTEKEN_SOORT)) {
			String addSoort = "ALTER TABLE " + TABLE_KENTEKEN + " ADD COLUMN " + KENTEKEN_SOORT + " text";
			db.execSQL (addSoort);
			Log.d (TAG, "Soort kolom succesvol toegevoegd!");
		}
	}
}
