/*
 * Runs SQLite work on one background thread and reports each result to a caller's ResultCallback
 * through a Handler. Each public method wraps its arguments in a DbRequest, pairs it with a
 * numeric operation code and the callback in a DbTask, and submits it to a single-thread executor,
 * so tasks run one at a time in submission order. Some methods wait on the returned Future and
 * block the caller until the task finishes; the others return at once. Unless the adapter has been
 * garbage collected, a task opens the database, does its work, closes the database, and posts a
 * DbResult message that the handler turns into onResult(rows, code, requestCode).
 */
package com.quadavan.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DbAdapter extends DatabaseHelper
{

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the adapter, and every callback runs on that thread; constructing the
	 * adapter on a thread without a Looper throws.
	 */
	private Handler		handler	= new ResultHandler();
	/**
	 * Worker for every DbTask; with one thread, a later request cannot start before an earlier one
	 * has finished.
	 */
	private ExecutorService executor;

	public DbAdapter(Context context, String database, int version, String[] schemas)
	{
		super(context, database, version, schemas);
		executor = Executors.newFixedThreadPool(1, new NamedThreadFactory("BKDBAdapter"));
	}

	/**
	 * Runs a raw SELECT and blocks until the task has run. If the caller is the thread the handler
	 * is bound to, onResult arrives only after this method returns, because the result message
	 * waits in that thread's queue.
	 */
	public void query(String sqlStatement, int requestCode, ResultCallback callback)
	{
		try
		{
			// get() only waits for completion; the task reports its own errors through the
			// callback code, so the Future carries no value.
			executor.submit(new DbTask((byte) 0, new DbRequest(sqlStatement, requestCode), callback, this)).get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one row with the conflict flag left false, so a plain insert is done; blocks until
	 * the task has run.
	 */
	public void insert(String table, ContentValues values, int requestCode, ResultCallback callback)
	{
		try
		{
			executor.submit(new DbTask((byte) 1, new DbRequest(table, values, requestCode), callback, this)).get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * With replace set to true the insert uses SQLiteDatabase.CONFLICT_IGNORE, so a row that
	 * breaks a constraint is skipped instead of inserted.
	 */
	public void insertWithConflict(String table, ContentValues values, int requestCode, ResultCallback callback, boolean replace)
	{
		try
		{
			DbRequest request = new DbRequest(table, values, requestCode);
			request.setConflictReplace(replace);
			executor.submit(new DbTask((byte) 1, request, callback, this)).get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Queued without waiting; the caller may return before any row is written.
	 */
	public void upsertFieldValues(String table, ArrayList<ContentValues> rows, int requestCode, ResultCallback callback)
	{
		executor.submit(new DbTask((byte) 5, new DbRequest(table, rows, requestCode), callback, this));
	}

	public void insertAll(String table, ArrayList<ContentValues> rows, int requestCode, ResultCallback callback)
	{
		// Inserts every row in one transaction without waiting; see insertRows for how failures
		// are reported.
		executor.submit(new DbTask((byte) 6, new DbRequest(table, rows, requestCode), callback, this));
	}

	/**
	 * The where text goes into SQL as given, with no bound arguments; a null where updates every
	 * row of the table.
	 */
	public void update(String table, String whereCondiion, ContentValues values, int requestCode, ResultCallback callback)
	{
		try
		{
			executor.submit(new DbTask((byte) 2, new DbRequest(table, whereCondiion, values, requestCode), callback, this)).get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Blocks until each row has been applied by upsertRecords.
	 */
	public void upsertByUpdatedTime(String table, ArrayList<ContentValues> rows, int requestCode, ResultCallback callback)
	{
		try
		{
			executor.submit(new DbTask((byte) 11, new DbRequest(table, rows, requestCode), callback, this)).get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
	}

	public void count(String table, int requestCode, ResultCallback callback)
	{
		try
		{
			// The empty ContentValues only selects the constructor that leaves whereClause null,
			// which makes the task count the whole table.
			executor.submit(new DbTask((byte) 10, new DbRequest(table, new ContentValues(), requestCode), callback, this)).get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
	}

	public void countWhere(String table, String where, int requestCode, ResultCallback callback)
	{
		try
		{
			// The where text is passed to queryNumEntries with no bound arguments.
			executor.submit(
					new DbTask((byte) 10, new DbRequest(table, where, new ContentValues(), requestCode), callback, this))
					.get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			e.printStackTrace();
		}
	}

	public void delete(String table, String whereCondiion, int requestCode, ResultCallback callback)
	{
		// Not awaited. Because ids are not set here, the task deletes by where, or every row when
		// where is null.
		executor.submit(new DbTask((byte) 4, new DbRequest(table, whereCondiion, requestCode), callback, this));
	}

	public void execSqlAsync(String sqlStatement, int requestCode, ResultCallback callback)
	{
		// Runs the same execSQL-in-a-transaction path as execSql; the two differ only in the
		// message code, and the handler treats both codes alike.
		executor.submit(new DbTask((byte) 8, new DbRequest(sqlStatement, requestCode), callback, this));
	}

	public void execSql(String sqlStatement, int requestCode, ResultCallback callback)
	{
		executor.submit(new DbTask((byte) 9, new DbRequest(sqlStatement, requestCode), callback, this));
	}

	/**
	 * Reads the single row built by the count task; a null list gives 0, while a list with no
	 * "count" key would make getAsLong return null and throw on unboxing.
	 */
	public static long getCountFromRows(ArrayList<ContentValues> rows)
	{
		return (rows == null) ? 0 : rows.get(0).getAsLong("count");
	}

	/**
	 * Parameter holder for one task; each constructor fills only the fields its operation reads,
	 * and the rest stay null.
	 */
	public static class DbRequest
	{

		private List<ContentValues>	rows;
		private ContentValues		values;
		private String				sql;
		private String				table;
		private int					requestCode;
		private String				whereClause;
		private String				column;
		private String[]			ids;
		/**
		 * Read directly by insertOrIgnoreRows; when true, inserts are made with CONFLICT_IGNORE.
		 */
		private boolean				conflictReplace;

		public void setConflictReplace(boolean conflictReplace)
		{
			this.conflictReplace = conflictReplace;
		}

		public DbRequest(String table, String whereClause, int requestCode)
		{
			this.table = table;
			this.whereClause = whereClause;
			this.requestCode = requestCode;
		}

		public DbRequest(String table, ContentValues values, int requestCode)
		{
			this.table = table;
			this.values = values;
			this.requestCode = requestCode;
		}

		/**
		 * Chosen over the ContentValues overload only when the second argument is an ArrayList,
		 * which is how the batch operations are told apart from single-row ones.
		 */
		public DbRequest(String table, ArrayList<ContentValues> rows, int requestCode)
		{
			this.table = table;
			this.rows = rows;
			this.requestCode = requestCode;
		}

		public DbRequest(String table, String whereClause, ContentValues values, int requestCode)
		{
			this.table = table;
			this.whereClause = whereClause;
			this.values = values;
			this.requestCode = requestCode;
		}

		/**
		 * Used for raw SQL; the table stays null.
		 */
		public DbRequest(String sql, int requestCode)
		{
			this.sql = sql;
			this.requestCode = requestCode;
		}

		public int getRequestCode()
		{
			return requestCode;
		}

		public String getTable()
		{
			return table;
		}

		public List<ContentValues> getRows()
		{
			return rows;
		}

		public String getSql()
		{
			return sql;
		}

		public String getWhereClause()
		{
			return whereClause;
		}

		public ContentValues getValues()
		{
			return values;
		}

		public String getColumn()
		{
			return column;
		}

		public String[] getIds()
		{
			return ids;
		}
	}

	// code is 0 on success and 1 on failure
	private static class DbResult
	{
		private ArrayList<ContentValues>	rows;
		private byte						code;
		private ResultCallback				callback;
		private int							requestCode;

		public DbResult(ArrayList<ContentValues> rows, byte code, ResultCallback callback, int requestCode)
		{
			this.rows = rows;
			this.code = code;
			this.callback = callback;
			this.requestCode = requestCode;
		}

		public ResultCallback getCallback()
		{
			return callback;
		}

		public ArrayList<ContentValues> getRows()
		{
			return rows;
		}

		public byte getCode()
		{
			return code;
		}

		public int getRequestCode()
		{
			return requestCode;
		}

	}

	/**
	 * Both branches forward the DbResult to the callback when one is set; message codes other than
	 * 0 to 4 are dropped silently. Every task below sends one of those codes.
	 */
	private static class ResultHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 0:
				{
					DbAdapter.DbResult result = (DbAdapter.DbResult) msg.obj;
					if (result.getCallback() != null)
						result.getCallback().onResult(result.getRows(), result.getCode(), result.getRequestCode());
					break;
				}
				case 1:
				case 2:
				case 3:
				case 4:
				{
					DbAdapter.DbResult result = (DbAdapter.DbResult) msg.obj;
					if (result.getCallback() != null)
						result.getCallback().onResult(result.getRows(), result.getCode(), result.getRequestCode());
					break;
				}
			}
		}
	}

	/**
	 * One queued operation: the opcode picks the method that run() calls, and that method builds
	 * the DbResult and posts it to the adapter's handler.
	 */
	private static class DbTask implements Runnable
	{
		private byte opCode = -1;
		/**
		 * Held weakly, so a pending task does not keep the adapter alive; if the adapter has been
		 * collected, run() returns without posting, and the callback is never called.
		 */
		private WeakReference<DbAdapter> dba;
		private ResultCallback			callback;
		private DbAdapter.DbRequest		request;

		public DbTask(byte opCode, DbAdapter.DbRequest request, ResultCallback callback, DbAdapter dba)
		{
			this.opCode = opCode;
			this.request = request;
			this.callback = callback;
			this.dba = new WeakReference<>(dba);
		}

		@Override
		public void run()
		{
			DbAdapter adapter = dba.get();
			if (adapter == null)
				return;

			// An opcode without a case does nothing and posts no message.
			switch (opCode)
			{
				case 0:
					queryRows(adapter);
					break;
				case 1:
					insertOrIgnoreRows(adapter);
					break;
				case 2:
					updateRows(adapter);
					break;
				case 3:
					replaceAll(adapter);
					break;
				case 4:
					deleteRows(adapter);
					break;
				case 5:
					upsertFieldValues(adapter);
					break;
				case 6:
					insertRows(adapter);
					break;
				case 7:
					updateSessions(adapter);
					break;
				case 8:
					execSqlSync(adapter);
					break;
				case 9:
					execSqlDirect(adapter);
					break;
				case 10:
					count(adapter);
					break;
				case 11:
					upsertRecords(adapter);
					break;
			}
		}

		/**
		 * Upserts each row by updatedTime. It updates the stored row with the same fieldKey,
		 * appuid and fieldType only when the stored updatedTime is older, and inserts a row only
		 * when no row exists for that fieldKey and appuid at all. Example: stored time 100 and
		 * incoming 150 updates it; incoming 90 matches nothing, the existence count is 1, and the
		 * row is left as it is.
		 */
		private void upsertRecords(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			long rowId = -1;
			Message message = new Message();
			message.what = 1;

			try
			{
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				List<ContentValues> rows = request.getRows();
				if (rows != null)
				{
					for (int i = 0; i < rows.size(); i++)
					{
						ContentValues dbValues = rows.get(i);
						String fieldKey = dbValues.getAsString("fieldKey");
						String appuid = dbValues.getAsString("appuid");
						// String.valueOf on a missing key yields the text "null", which is then
						// bound as a literal value.
						String[] whereArgs = new String[] { String.valueOf(fieldKey), String.valueOf(appuid) };
						// fieldType and updatedTime are placed in the SQL inline; if either key is
						// absent, the unboxing throws, the catch reports code 1, and the
						// transaction rolls back.
						String whereClause = "fieldKey = ? AND appuid = ? AND fieldType = "
								+ dbValues.getAsInteger("fieldType").intValue() + " AND updatedTime < "
								+ dbValues.getAsLong("updatedTime").longValue();
						int checkRow = db.update(request.getTable(), dbValues, whereClause, whereArgs);
						BKUtilLogger.showErrorLog("bk_test", "check row:" + checkRow + "where clause:" + whereClause);
						// rowId keeps the last update count or insert id, so the final code
						// reflects the last row that was written; db.insert returns -1 on failure,
						// which would reset it.
						if (checkRow > 0)
							rowId = checkRow;
						if (checkRow == 0)
						{
							whereClause = "fieldKey = ? AND appuid = ?";
							long count = DatabaseUtils.queryNumEntries(db, request.getTable(), whereClause, whereArgs);
							if (count == 0)
							{
								rowId = db.insert(request.getTable(), null, dbValues);
							}
						}
					}
				}

				// Code 0 means at least the last write recorded produced a non-negative value; an
				// input in which every row was left unchanged ends with code 1.
				if (rowId != -1)
				{
					message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				}
				else
				{
					message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
				}
				// Only an exception skips this step, so a result with code 1 from the branch above
				// is still committed.
				db.setTransactionSuccessful();
			}
			catch (SQLException sqlException)
			{
				sqlException.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session sqlException ==" + sqlException.getMessage());
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + ex.getMessage());
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					// After an exception the transaction is still open and not marked successful,
					// so ending it here rolls back every row of the batch.
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				// Sent from finally, so the callback hears about failures as well as successes.
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Counts rows with or without the request's where clause and returns one row holding the
		 * number under "count", which getCountFromRows reads; no transaction is opened.
		 */
		private void count(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			Message message = new Message();
			message.what = 0;

			try
			{
				db = adapter.getReadableDatabase();
				String whereClause = request.getWhereClause();
				long count = 0L;
				if (whereClause == null)
				{
					count = DatabaseUtils.queryNumEntries(db, request.getTable());
				}
				else
				{
					count = DatabaseUtils.queryNumEntries(db, request.getTable(), whereClause, null);
				}
				ContentValues cv = new ContentValues();
				cv.put("count", count);
				ArrayList<ContentValues> rows = new ArrayList<>();
				rows.add(cv);
				message.obj = new DbAdapter.DbResult(rows, (byte) 0, callback, request.getRequestCode());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Inserts every row in one transaction. db.insert returns -1 rather than throwing for a
		 * failed row, and those ids are not checked, so code 0 only means no exception was raised;
		 * a null row list throws and reports code 1.
		 */
		private void insertRows(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			Message message = new Message();
			message.what = 1;

			try
			{
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < request.getRows().size(); i++)
				{
					ContentValues values = request.getRows().get(i);
					db.insert(request.getTable(), null, values);
				}
				message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Updates each row that matches its own SessionID and EventID, with every row inside one
		 * transaction.
		 */
		private void updateSessions(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			Message message = new Message();
			long rowId = -1;
			message.what = 1;

			try
			{
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				if (request.getRows() != null)
				{
					for (int i = 0; i < request.getRows().size(); i++)
					{
						ContentValues values = request.getRows().get(i);
						String whereClause = "SessionID=? AND EventID = ?";
						// Both keys are read from the row itself and bound as text, so a missing
						// key is matched as the text "null".
						String[] whereArgs = new String[] { String.valueOf(values.get("SessionID")),
								String.valueOf(values.get("EventID")) };
						BKUtilLogger.showInfoLog("bk_test", " session updater update query ==" + whereClause);
						int rows = db.update(request.getTable(), values, whereClause, whereArgs);

						if (rows > 0)
							message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
						else
							message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
					}
				}

				if (rowId != -1)
					message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				else
					message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Upserts field rows by value. An existing row for the same fieldKey and appuid is updated
		 * only when its stored fieldValue differs, and a new row is inserted only when none exists
		 * for that key and appuid. Example: stored 5 and incoming 7 updates one row; incoming 5
		 * matches nothing, the count is 1, and nothing is written.
		 */
		private synchronized void upsertFieldValues(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			long rowId = -1;
			Message message = new Message();
			message.what = 1;

			try
			{
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				String whereClause = "";
				if (request.getRows() != null)
				{
					for (int i = 0; i < request.getRows().size(); i++)
					{
						ContentValues values = request.getRows().get(i);
						Object fieldValue = values.get("fieldValue");
						String fieldKey = values.getAsString("fieldKey");
						String appuid = String.valueOf(values.get("appuid"));
						String[] whereArgs;

						// Numeric values are written into the SQL as literals so the comparison is
						// numeric; other values are bound as strings.
						if (fieldValue instanceof Integer || fieldValue instanceof Long)
						{
							whereClause = "fieldKey = ? AND fieldValue != " + values.get("fieldValue")
									+ " AND appuid = ?";
							whereArgs = new String[] { String.valueOf(fieldKey), appuid };
						}
						else
						{
							// For the "token" key the value is not compared, so the stored row is
							// overwritten whenever it exists; a null fieldKey throws here and is
							// reported as code 1.
							if (fieldKey.equals("token"))
							{
								whereClause = "fieldKey = ? AND appuid = ?";
								whereArgs = new String[] { fieldKey, appuid };
							}
							else
							{
								whereClause = "fieldKey = ? AND fieldValue != ? AND appuid = ?";
								whereArgs = new String[] { fieldKey, String.valueOf(values.get("fieldValue")), appuid };
							}
						}

						int checkRow = db.update(request.getTable(), values, whereClause, whereArgs);
						BKUtilLogger.showDebugLog("bk_test", "check row:" + checkRow + "where clause:" + whereClause);
						if (checkRow > 0)
							rowId = checkRow;
						if (checkRow == 0)
						{
							// The queryNumEntries overload with a selection needs API level 11;
							// below that, a row that is not updated is neither counted nor
							// inserted.
							if (Build.VERSION.SDK_INT >= 11)
							{
								whereClause = "fieldKey = ? AND appuid = ?";
								long count = DatabaseUtils.queryNumEntries(db, request.getTable(), whereClause,
										new String[] { String.valueOf(fieldKey), appuid });
								if (count == 0)
								{
									rowId = db.insert(request.getTable(), null, values);
								}
							}
						}
					}
				}

				if (rowId != -1)
					message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				else
					message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (SQLException sqlException)
			{
				sqlException.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session sqlException ==" + sqlException.getMessage());
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + ex.getMessage());
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Inserts the request's single values, or each row when a row list is present; only the id
		 * of the last insert decides the code, so an earlier failed insert in a batch can still
		 * report 0.
		 */
		private void insertOrIgnoreRows(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			long rowId = -1;
			Message message = new Message();
			message.what = 1;
			BKUtilLogger.showDebugLog("bk_test", "insert tablename::::" + request.getTable());
			try
			{

				db = adapter.getWritableDatabase();
				db.beginTransaction();
				if (request.getRows() == null)
				{
					// Set only by insertWithConflict; an ignored conflict returns -1, which makes
					// the result code 1.
					if (request.conflictReplace)
						rowId = db.insertWithOnConflict(request.getTable(), null, request.getValues(), SQLiteDatabase.CONFLICT_IGNORE);
					else
						rowId = db.insert(request.getTable(), null, request.getValues());
				}
				else
				{
					for (int i = 0; i < request.getRows().size(); i++)
					{
						ContentValues values = request.getRows().get(i);
						if (request.conflictReplace)
							rowId = db.insertWithOnConflict(request.getTable(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
						else
							rowId = db.insert(request.getTable(), null, values);
					}
				}

				if (rowId != -1)
					message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				else
					message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (SQLException sqlException)
			{
				sqlException.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + sqlException.getMessage());
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				BKUtilLogger.showErrorLog("bk_test", "session Exception ==" + ex.getMessage());
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Runs one UPDATE with the request's where clause and no arguments; code 0 only when at
		 * least one row changed, so an update that matches nothing reports 1.
		 */
		private synchronized void updateRows(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			int rows = 0;
			Message message = new Message();
			message.what = 1;

			try
			{

				db = adapter.getWritableDatabase();
				db.beginTransaction();
				rows = db.update(request.getTable(), request.getValues(), request.getWhereClause(), null);

				if (rows > 0)
					message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				else
					message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (SQLException sqlException)
			{
				BKUtilLogger.showErrorLog("bk_test", "sqlException ==" + sqlException.getMessage());
				sqlException.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			catch (Exception ex)
			{
				BKUtilLogger.showErrorLog("bk_test", "exception ==" + ex.getMessage());
				ex.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Deletes rows in one of three ways, in this order: by id list against the request's
		 * column, by where clause, or every row when neither is set. Code 0 is reported whatever
		 * number of rows is removed.
		 */
		private synchronized void deleteRows(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			Message message = new Message();
			message.what = 2;

			try
			{
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				if (request.getIds() != null)
				{
					// builds "?,?,...?" with one placeholder per id
					int num = request.getIds().length;
					// A char array starts filled with '\0', so num - 1 zeros become "?," each and
					// the trailing "?" makes num placeholders: for 3 ids this gives "?,?,?". An
					// empty id array gives a negative size, which throws and reports code 1.
					char[] chars = new char[num - 1];
					String stringConvert = new String(chars);
					String template = stringConvert.replace("\0", "?,");
					db.delete(request.getTable(), request.getColumn() + " IN (" + template + "?)", request.getIds());
				}
				else if (request.getWhereClause() != null)
				{
					int numberOfDeletedRows = db.delete(request.getTable(), request.getWhereClause(), null);
					BKUtilLogger.showDebugLog("bk_test", "deleted rows==" + numberOfDeletedRows);
				}
				else
				{
					db.delete(request.getTable(), null, null);
				}
				message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (SQLException sqlException)
			{
				sqlException.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				// Wrapped so that an error while closing or posting does not leave run() by
				// throwing on the worker thread.
				try
				{
					if (db != null)
					{
						if (db.inTransaction())
							db.endTransaction();
						db.close();
					}
					adapter.handler.sendMessage(message);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Runs one statement via execSQL inside a transaction. Only SQLException is caught, so
		 * that failure is rolled back and reported as code 1.
		 */
		private synchronized void execSqlSync(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			Message message = new Message();
			message.what = 3;

			try
			{
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				db.execSQL(request.getSql());
				message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (SQLException sqlException)
			{
				sqlException.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Same steps as execSqlSync; only the message code differs, and both codes reach the
		 * callback.
		 */
		private void execSqlDirect(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			Message message = new Message();
			message.what = 4;

			try
			{
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				db.execSQL(request.getSql());
				message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (SQLException sqlException)
			{
				sqlException.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Writes each row with db.replace, which deletes any conflicting row and then inserts;
		 * replace returns -1 rather than throwing for a failed row, so those rows do not change
		 * the code.
		 */
		private synchronized void replaceAll(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			Message message = new Message();
			message.what = 1;

			try
			{
				db = adapter.getWritableDatabase();
				db.beginTransaction();
				for (int i = 0; i < request.getRows().size(); i++)
				{
					ContentValues values = request.getRows().get(i);
					db.replace(request.getTable(), null, values);
				}
				message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				db.setTransactionSuccessful();
			}
			catch (SQLException sqlException)
			{
				sqlException.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				if (db != null)
				{
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
				adapter.handler.sendMessage(message);
			}
		}

		/**
		 * Runs the request's SQL as a raw query with no arguments and converts the cursor to rows
		 * through the adapter's cursorToValues.
		 */
		private synchronized void queryRows(DbAdapter adapter)
		{
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Message message = new Message();
			message.what = 0;

			try
			{
				db = adapter.getReadableDatabase();
				cursor = db.rawQuery(request.getSql(), null);
				// An empty result is reported as success with null rows, so callers must treat
				// null as no rows; getCountFromRows reads null as 0.
				if (cursor == null || cursor.getCount() == 0)
				{
					message.obj = new DbAdapter.DbResult(null, (byte) 0, callback, request.getRequestCode());
				}
				else
				{
					ArrayList<ContentValues> rows = adapter.cursorToValues(cursor);
					message.obj = new DbAdapter.DbResult(rows, (byte) 0, callback, request.getRequestCode());
				}
			}
			catch (SQLException sqlException)
			{
				sqlException.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				message.obj = new DbAdapter.DbResult(null, (byte) 1, callback, request.getRequestCode());
			}
			finally
			{
				// No transaction is opened here, so closing the database and then the cursor is
				// all the cleanup needed before the result is posted.
				if (db != null)
					db.close();
				if (cursor != null)
					cursor.close();
				adapter.handler.sendMessage(message);
			}
		}
	}
}
