/*
 * Opens the SQLite database. A new file gets each given create statement, and an older file is
 * brought forward one version at a time by chained steps in onUpgrade. Every open turns on foreign
 * key enforcement. The two database getters and the script step share the helper's monitor.
 */
package com.quadavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadavan.R;
import com.quadavan.utils.BKUtilLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * SQLite helper that creates the SDK database and migrates it between versions.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements SchemaDefinitions {
	/**
	 * Run in array order by onCreate only; upgrade steps never read them.
	 */
	private String[] schemaStatements;
	/**
	 * Held weakly so the helper does not keep the context alive; it is read only to open the raw
	 * script in the step from version 7.
	 */
	private WeakReference<Context> contextRef;

	public DatabaseHelper(Context context, String dbName, int version, String[] securityDBStatements) {
		super(context, dbName, null, version);
		schemaStatements = securityDBStatements;
		contextRef=new WeakReference<Context>(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs onCreate in a transaction, so a failing statement throws and
		// leaves no partial schema.
		for (int i = 0; i < schemaStatements.length; i++) {
			db.execSQL(schemaStatements[i]);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		// SQLite keeps this setting per connection and starts with it off, so it is set on every
		// open; the ON DELETE CASCADE clauses in the schema rely on it.
		db.execSQL("PRAGMA FOREIGN_KEYS=ON;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		// Each block runs only when oldVersion equals its number and then increments it, so the
		// next block sees the new value; upgrading from 3 to 9 runs the blocks for 3, 4, 5, 6, 7
		// and 8 in that order.
		if (oldVersion == 1 && oldVersion < newVersion) {
			try {
				db.execSQL("ALTER TABLE UserInfo drop column SessionID");
				db.execSQL("ALTER TABLE UserInfo drop column UserInfoResponse");
			} catch (android.database.SQLException e) {
				// SQLite before 3.35 (Android 14) has no DROP COLUMN: the old columns stay, unused
				BKUtilLogger.showErrorLog("bk_test", "UserInfo columns not dropped: " + e.getMessage());
			}
			// These run whether or not the drops succeeded, since the catch above only logs.
			db.execSQL("ALTER TABLE UserInfo ADD fieldDataType  INT  DEFAULT 0;");
			db.execSQL("ALTER TABLE UserInfo ADD fieldType  INT  DEFAULT 0;");
			db.execSQL("ALTER TABLE UserInfo ADD fieldKey  TEXT ;");
			db.execSQL("ALTER TABLE UserInfo ADD fieldValue  TEXT ;");
			db.execSQL("ALTER TABLE UserInfo ADD updatedTime  TEXT ;");
			db.execSQL("ALTER TABLE UserInfo ADD serverUploadTime  TEXT ;");
			oldVersion++;

		}

		if (oldVersion ==2 && oldVersion < newVersion) {
			// The value is read before the column exists, so the default fills every current row
			// with it; with no appuid row the default is an empty string.
			String appuid = queryAppUid(db);
			// single quotes are doubled so the value stays inside the SQL string literal
			db.execSQL("ALTER TABLE UserInfo ADD COLUMN appuid  TEXT  DEFAULT '"+(appuid==null?"":appuid.replace("'", "''"))+"';");
			oldVersion++;
		}


		if(oldVersion == 3 && oldVersion < newVersion){

			db.execSQL("CREATE TABLE IF NOT EXISTS Badges(badgeId PRIMARY KEY" + " ," + " badgeDesc TEXT"
					+ " ," + " badgeImage TEXT" + " ," + " name TEXT" + " ," + " title TEXT" + " ,"
					+ " badgeImageName TEXT" + " ," + " status INT" +" )");
			oldVersion++;
		}

		if (oldVersion ==4 && oldVersion < newVersion) {
			db.execSQL("ALTER TABLE Analytics ADD State  INT  DEFAULT 0;");
			oldVersion++;
		}

		if (oldVersion ==5 && oldVersion < newVersion) {
			db.execSQL("ALTER TABLE Activities ADD ConsiderSkip  INT  DEFAULT 0;");
			db.execSQL("ALTER TABLE Activities ADD CurrentSession  INT  DEFAULT 0;");
			db.execSQL("ALTER TABLE Activities ADD RepeatCount  INT  DEFAULT 0;");
			db.execSQL("ALTER TABLE Activities ADD SkipCount  INT  DEFAULT 0;");
			db.execSQL("ALTER TABLE Activities ADD ActName  TEXT ;");
			oldVersion++;
		}

		if(oldVersion ==6 && oldVersion < newVersion){
			db.execSQL("ALTER TABLE Badges ADD tags  TEXT ;");
			oldVersion++;
		}

		if (oldVersion ==7 && oldVersion < newVersion) {
			InputStream inputStream = this.contextRef.get().getResources().openRawResource(R.raw.bk_db_upgrede_v8);
			synchronized (this) {
				// A false result comes only from an IOException while reading the script; a
				// failing statement throws SQLException instead, which leaves onUpgrade.
				if (!executeSqlScript(db, inputStream)) {
					BKUtilLogger.showErrorLog("bk_test", "BK DB v7 to v8 migration failed. :-(");
				}

			}
			oldVersion++;

		}

		if(oldVersion ==8 && oldVersion < newVersion){
			db.execSQL("ALTER TABLE Analytics ADD EventName  TEXT  DEFAULT NULL;");
			db.execSQL("CREATE TABLE IF NOT EXISTS EventMap(eventName TEXT" + " ," + " eventSubType TEXT" + " )");

			// The uppercase %S conversion gives DROP TABLE IF EXISTS ADIMAGES; SQLite matches
			// table names regardless of case.
			db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;","adimages"));
			db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;","adimpressions"));
			db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;","adinfo"));
			db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;","adtags"));
			db.execSQL(String.format("DROP TABLE IF EXISTS %1$S;","adunit"));

			oldVersion++;

		}

	}

	/**
	 * The loop overwrites appuid on each row, so the last matching row wins; with no row, or a
	 * NULL value mapped by cursorToValues, the result is an empty string.
	 */
	private String queryAppUid(SQLiteDatabase db){
		String appuid = "";
		Cursor cursor = db.rawQuery("select fieldValue from UserInfo where fieldKey='appuid'", null);
		if(cursor!=null && cursor.getCount()!=0) {
			ArrayList<ContentValues> resultValues = cursorToValues(cursor);
			if (resultValues != null) {
				for (ContentValues values : resultValues) {
					appuid = values.getAsString("fieldValue");
					BKUtilLogger.showDebugLog("bk_test", "appuid in BKDBManager:" + appuid);
				}
			}
		}
		if (cursor != null)
			cursor.close();
		return appuid;
	}

	/**
	 * Every value is read as a string, and NULL becomes an empty string; a cursor with no rows
	 * gives null, not an empty list, and the cursor is left moved.
	 */
	protected ArrayList<ContentValues> cursorToValues(Cursor cursor) {
		ArrayList<ContentValues> values = null;
		if (cursor.getCount() > 0) {
			values = new ArrayList<ContentValues>();
			ContentValues currentValues;
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				do {
					int columnCount = cursor.getColumnCount();
					currentValues = new ContentValues();
					for (int i = 0; i < columnCount; i++) {
						if (cursor.getColumnName(i) != null) {
							if (cursor.getString(i) != null)
								currentValues.put(cursor.getColumnName(i), cursor.getString(i));
							else
								currentValues.put(cursor.getColumnName(i), "");
						}

					}
					values.add(currentValues);
				} while (cursor.moveToNext());
			}
		}
		return values;
	}


	// Runs every non-empty line of the script that does not start with "/*" as one statement.
	private static boolean executeSqlScript(SQLiteDatabase db, InputStream inputStream) {
		boolean success = false;
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String statement = line.trim();
				// Lines are trimmed first, so blank lines and indented comment lines are skipped
				// too.
				if (statement.startsWith("/*") || statement.isEmpty()) {
					continue;
				}
				db.execSQL(statement);
			}
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}


	/**
	 * Synchronized on the helper, the same monitor the script step takes, so callers open or
	 * upgrade the file one at a time.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}


}
