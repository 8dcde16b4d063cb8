package com.ralberex.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.ralberex.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens either a schema built from a list of create statements or a prebuilt database file copied
 * from the app assets.
 */
class DatabaseMgr extends SQLiteOpenHelper {

	public static final byte OPERATION_READ = 0;
	public static final byte OPERATION_INSERT = 1;
	public static final byte OPERATION_UPDATE_INSERTONCOND = 2;
	public static final byte OPERATION_BULK_INSERT_WITH_WHERE_CLAUSE = 3;
	public static final byte OPERATION_DELETE = 4;
	public static final byte OPERATION_FOREIGN = 5;
	public static final byte OPERATION_LAST_READ = 6;
	public static final byte OPERATION_COUNT = 7;
	public static final byte OPERATION_BULK_INSERT = 8;
	public static final byte DATA_RESP_FAILURE = 1;
	public static final byte DATA_RESP_SUCCESS = 0;

	protected static final byte CALLBACK_READ = 0;
	protected static final byte CALLBACK_WRITE = 1;
	protected static final byte CALLBACK_DELETE = 2;

	private Context mContext = null;
	private String[] mTables;

	private String DB_PATH = Environment.getDataDirectory()
			+ "/data/com.ralberex/databases/";
	/**
	 * checkDataBaseFile and copyDataBase always use this fixed name, while openDatabase opens the
	 * name given to the constructor. For an asset database the two must be the same file.
	 */
	private static String DATABASE_NAME = "ralberex_country_database.db";


	private final String DEFAULT_DESTINATION = DB_PATH + DATABASE_NAME;

	private boolean isFromAsset = false;
	private String DATABASE = null;
	private SQLiteDatabase db = null;

	public DatabaseMgr(Context context, String databaseName,
			int databaseVersion, String[] tables, boolean isfromAsset) {

		super(context, databaseName, null, databaseVersion);

		mTables = tables;
		mContext = context;
		this.isFromAsset = isfromAsset;
		DATABASE = databaseName;

		// The asset file is copied before it is opened. A copy failure escapes as an Error from
		// createDatabase; other IOExceptions are dropped here, leaving db null.
		if (isfromAsset) {
			try {
				createDatabase();
				openDatabase(mContext);
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		this.db = db;

		// An asset database already holds its tables, so no statements are run for it.
		if (!isFromAsset) {

			for (int count = 0; count < mTables.length; count++)
				db.execSQL(mTables[count]);
		}
	}

	public void createDatabase() throws IOException {
		boolean dbExist = checkDataBaseFile();

		if (!dbExist) {

			// Opening through the helper first makes the databases directory and file exist, so
			// the FileOutputStream below can write there. The handle is closed before the file is
			// overwritten.
			this.getReadableDatabase().close();

			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
	}

	private boolean checkDataBaseFile() {
		File checkFile = mContext.getDatabasePath(DATABASE_NAME);

		return checkFile.exists();
	}

	private void copyDataBase() throws IOException {

		InputStream is = mContext.getAssets().open(DATABASE_NAME);

		byte[] buffer = new byte[512];
		OutputStream os = new FileOutputStream(mContext.getDatabasePath(DATABASE_NAME));

		// transfer bytes from is to the outputfile os
		int length;
		while ((length = is.read(buffer)) > 0) {
			os.write(buffer, 0, length);
		}

		// Close the streams
		os.flush();
		os.close();
		is.close();
	}

	public SQLiteDatabase openDatabase(Context con) {
		// Any earlier handle is closed first, so this object holds at most one open database.
		closeDatabase();

		db = con.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);

		return db;
	}

	public void closeDatabase() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs when the stored version is below it. An install at version 1 opened at
		// version 6 applies all five steps in order, so new steps go at the end.
		if(oldVersion < 2 && newVersion >= 2){
			String alterTable = "ALTER TABLE "
					+ DatabaseConstants.TABLE_ALARM + " ADD COLUMN videoPath text ";
			String alterUserTable = "ALTER TABLE "
					+ DatabaseConstants.TABLE_ALARM_USER + " ADD COLUMN notifications text ";
			db.execSQL(alterTable);
			db.execSQL(alterUserTable);
			LogUtils.infoMsg("alter table "+alterTable);
		}
		if(oldVersion < 3 && newVersion >= 3){
			String alterTable = "ALTER TABLE "
					+ DatabaseConstants.TABLE_CHAT + " ADD COLUMN thumbnialPath text ";
			db.execSQL(alterTable);
		}
		// This step issues two ALTER statements because SQLite adds only one column per ALTER.
		if(oldVersion < 4 && newVersion >= 4){
			// SQLite adds only one column per ALTER TABLE statement
			String alterTable = "ALTER TABLE "
					+ DatabaseConstants.TABLE_ALARM + " ADD COLUMN timezone text";
			db.execSQL(alterTable);
			db.execSQL("ALTER TABLE "
					+ DatabaseConstants.TABLE_ALARM + " ADD COLUMN actualdate text");
		}
		if(oldVersion < 5 && newVersion >= 5){
			String alterTable = "ALTER TABLE "
					+ DatabaseConstants.TABLE_ALARM + " ADD COLUMN selectedDays text";
			db.execSQL(alterTable);
		}
		if(oldVersion < 6 && newVersion >= 6){
			String alterTable = "ALTER TABLE "
					+ DatabaseConstants.TABLE_ALARM + " ADD COLUMN alarm_content_id text";
			db.execSQL(alterTable);
		}
	}

	/**
	 * Convert the cursor to List.
	 * 
	 * @param c
	 *            The cursor that need to be converted.
	 * @return The List that has been converted from the cursor
	 */
	protected ArrayList<HashMap<String, String>> convertCursorToList(Cursor c) {
		ArrayList<HashMap<String, String>> list;

		// An empty cursor gives null, not an empty list, so callers must check for null. The
		// cursor is left open and positioned after the last row.
		if (c.getCount() > 0) {
			list = new ArrayList<>();
			c.moveToFirst();
			HashMap<String, String> val;

			if (c.isFirst()) {
				do {
					int totalColumn = c.getColumnCount();
					val = new HashMap<>();

					for (int i = 0; i < totalColumn; i++) {
						if (c.getColumnName(i) != null) {
							// A SQL NULL is stored as "", so NULL and an empty string read back
							// the same.
							if (c.getString(i) != null) {
								val.put(c.getColumnName(i), c.getString(i));
							} else {
								// the value is null so put empty string as the
								// string for the column name
								val.put(c.getColumnName(i), "");
							}
						}
					}
					list.add(val);
				} while (c.moveToNext());
			}
		} else {
			list = null;
		}

		return list;
	}

	/**
	 * Convert the cursor to Map.
	 * 
	 * @param c
	 *            The cursor that need to be converted.
	 * @return The Map that has been converted from the cursor
	 */
	protected HashMap<String, String> convertCursorToMap(Cursor c) {
		HashMap<String, String> map;

		// Only the first row is read; any further rows are ignored, and an empty cursor gives
		// null.
		if (c.getCount() > 0) {
			map = new HashMap<>();
			c.moveToFirst();

			if (c.isFirst()) {
				int totalColumn = c.getColumnCount();

				for (int i = 0; i < totalColumn; i++) {
					if (c.getColumnName(i) != null) {
						if (c.getString(i) != null) {
							map.put(c.getColumnName(i), c.getString(i));
						} else {
							// the value is null so put empty string as the
							// string
							// for the column name
							map.put(c.getColumnName(i), "");
						}
					}
				}
			}
		} else {
			map = null;
		}

		return map;
	}

	/**
	 * Convert the cursor to List with last item.
	 * 
	 * @param c
	 *            The cursor that need to be converted.
	 * @return The List that has been converted from the cursor
	 */
	protected ArrayList<HashMap<String, String>> convertCursorToLastListItem(
			Cursor c) {

		ArrayList<HashMap<String, String>> list;

		if (c.getCount() > 0) {
			list = new ArrayList<>();
			// Only the last row is kept, wrapped in a one-element list; an empty cursor gives
			// null.
			c.moveToLast();
			HashMap<String, String> val;

			int totalColumn = c.getColumnCount();
			val = new HashMap<>();

			for (int i = 0; i < totalColumn; i++) {
				if (c.getColumnName(i) != null) {
					if (c.getString(i) != null) {
						val.put(c.getColumnName(i), c.getString(i));
					} else {
						// the value is null so put empty string as the
						// string
						// for the column name
						val.put(c.getColumnName(i), "");
					}
				}
			}
			list.add(val);
		} else {
			list = null;
		}
		return list;
	}
}
