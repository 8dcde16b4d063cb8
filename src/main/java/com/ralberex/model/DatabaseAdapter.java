/*
 * Runs SQLite reads, counts, inserts, upserts, updates and deletes off the calling thread and
 * reports each result back through a callback interface. Every public request method packs its
 * arguments into a DataObj, pairs it with an operation code and a callback in a WorkerThread, and
 * submits it to one static single-thread executor, so queued jobs run one at a time in submission
 * order. Each job opens the database, does its work, closes it and posts a DataHandler through the
 * static Handler, whose message code decides which callbacks fire. Results carry a byte that the
 * handlers set to 0 on the normal path and 1 after a caught exception. getRecordId differs: it
 * queries synchronously on the caller's thread.
 */
package com.ralberex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.ralberex.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseAdapter extends DatabaseMgr implements DatabaseConstants {

    /**
     * Static, so all adapter instances share one queue; getExecutorService creates it lazily and
     * replaces it when it has been shut down or terminated.
     */
    private static ExecutorService executorService = null;
    /**
     * Connection of the job now running; each job assigns it, closes it and sets it back to null
     * in its finally block, which stays consistent only because the executor runs one job at a
     * time.
     */
    private SQLiteDatabase sqlDb = null;
    private Context context = null;

    /**
     * Receives row maps for reads, or null for writes and deletes. A read matching no rows also
     * gives null with byte 0, so only the byte separates an empty result from a failure.
     */
    public interface OperationComplete {
        public void taskComplete(ArrayList<HashMap<String, String>> list, byte responce);
    }

    /**
     * Receives a row count from getDataCount or a row id from the single-row insert; after a
     * caught exception the int is 0 for counts and -1 for inserts, with byte 1.
     */
    public interface OperationCountComplete {
        public void taskComplete(int count, byte responce);
    }

    /**
     * Receives per-row ids from the paired bulk upsert; the list is null after a caught exception
     * and is null on every path for insertBulkData.
     */
    public interface OperationBlukComplete {
        public void taskComplete(ArrayList<Long> rowId, byte responce);
    }

    public interface DatabaseDataSetComplete {
        public void taskComplete(boolean responce);
    }

    public DatabaseAdapter(Context context, String DATABASE_NAME,
                           int DATABASE_VERSION, String[] DATABASE_CREATE_TABLES, boolean isfrmasset) {
        super(context, DATABASE_NAME, DATABASE_VERSION, DATABASE_CREATE_TABLES, isfrmasset);
        this.context = context;
    }

    /**
     * Operation 0: runs the raw query and delivers every row as a map. The query goes to rawQuery
     * with no bind arguments, so any values must already be written into the string.
     */
    public void getData(String query, OperationComplete callback) {
        DataObj obj = new DataObj(query);
        getExecutorService().submit(new WorkerThread((byte) 0, obj, callback));
    }

    /**
     * A pool of one thread means a job queued later never starts before an earlier one finishes,
     * across all adapter instances.
     */
    private final static ExecutorService getExecutorService() {
        return executorService = (executorService != null && !executorService
                .isShutdown() && !executorService.isTerminated()) ? executorService
                : Executors.newFixedThreadPool(1);
    }

    /**
     * Operation 7: the callback gets the number of rows the query returns, not a value it selects;
     * a query such as select count(*) from a table returns one row, so it reports 1.
     */
    public void getDataCount(String query, OperationCountComplete callback) {
        DataObj obj = new DataObj(query);
        getExecutorService().submit(new WorkerThread((byte) 7, obj, callback));
    }

    /**
     * Operation 6: same flow as getData, but the cursor is converted through
     * convertCursorToLastListItem instead of convertCursorToList.
     */
    public void getLastRecordData(String query, OperationComplete callback) {
        DataObj obj = new DataObj(query);
        getExecutorService().submit(new WorkerThread((byte) 6, obj, callback));
    }

    /**
     * Operation 2: updates rows matching whereClause with data; the callback gets null data and
     * byte 0 even when no row matched, since the update count is only logged.
     */
    public void insertUpdateOnCondition(String tablename, String whereClause, ContentValues data, OperationComplete callback) {
        DataObj obj = new DataObj(tablename, whereClause, data);
        getExecutorService().submit(new WorkerThread((byte) 2, obj, callback));
    }

    /**
     * Operation 1: an upsert when whereClause is non-empty, otherwise a plain insert; see
     * handleInsert for the id that comes back.
     */
    public void insert(String tablename, String whereClause, ContentValues data, OperationCountComplete callback) {
        DataObj obj = new DataObj(tablename, whereClause, data);
        getExecutorService().submit(new WorkerThread((byte) 1, obj, callback));
    }

    /**
     * Operation 3: where clauses and values are paired by index, so both lists need the same
     * length; the DataObj constructor takes them in the opposite order to this method's
     * parameters.
     */
    public void insert(String tablename, ArrayList<String> whereClause, ArrayList<ContentValues> data, OperationBlukComplete callback) {
        DataObj obj = new DataObj(tablename, data, whereClause);
        getExecutorService().submit(new WorkerThread((byte) 3, obj, callback));
    }

    /**
     * Operation 8: plain inserts of every ContentValues in one transaction; the where list is left
     * null because handleBulkInsert never reads it.
     */
    public void insertBulkData(String tableName, ArrayList<ContentValues> data, OperationBlukComplete callback) {
        DataObj obj = new DataObj(tableName, data, null);
        getExecutorService().submit(new WorkerThread((byte) 8, obj, callback));
    }

    /**
     * Resets the AUTOINCREMENT counter that SQLite keeps in sqlite_sequence for tableName, so the
     * next generated id starts again at 1. It runs on the shared executor, so it cannot interleave
     * with queued jobs, and reports with message code 2, which calls only the OperationComplete
     * callback.
     */
    public void deleteFromSequence(final String tableName, final OperationComplete complete) {

        getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                try {
                    sqlDb = getWritableDatabase();
                    // If the table has no sqlite_sequence row, the update changes nothing and the
                    // callback still gets byte 0.
                    sqlDb.execSQL("update sqlite_sequence set seq = 0 where name = ?", new Object[]{tableName});
                    sqlDb.close();
                    sqlDb = null;
                    msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 0, complete);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, complete);
                }
                dataHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs on the caller's thread with a local connection that shadows the sqlDb field, so it can
     * overlap a running executor job. Any exception returns -1; that includes an alarmId with no
     * row, because moveToFirst then leaves the cursor before the first row and getInt throws.
     */
    public int getRecordId(String alarmId) {
        try {
            String sqlquery = "select id from Alarm where alarmId=?";
            SQLiteDatabase sqlDb = getWritableDatabase();
            Cursor temp = sqlDb.rawQuery(sqlquery, new String[]{alarmId});
            temp.moveToFirst();
            int id = temp.getInt(0);
            sqlDb.close();
            return id;
        } catch (Exception e) {
            LogUtils.verboseMsg("Exception others " + e.getMessage());
            return -1;
        }
    }

    /**
     * Operation 4: the ContentValues argument is stored but handleClear never reads it; a null
     * whereClause makes handleClear delete every row of the table.
     */
    public void deleteData(String tablename, String whereClause, ContentValues data, OperationComplete callback) {
        DataObj obj = new DataObj(tablename, whereClause, data);
        getExecutorService().submit(new WorkerThread((byte) 4, obj, callback));
    }

    /**
     * Argument holder for one job; each constructor fills only the fields its operation reads and
     * leaves the rest null, and handleClear picks its branch from which fields are null.
     */
    public class DataObj {
        private String whereClause, tableName, sql, whereColName;
        private String[] singleItem;
        private ArrayList<ContentValues> contentList;
        private ArrayList<String> whereClauses;
        private ContentValues contentVal;

        /**
         * Shape for an IN-list delete: handleClear removes rows whose whereColName equals any
         * entry of data, passed as bind values.
         */
        public DataObj(String tableName, String whereColName, String[] data) {
            this.tableName = tableName;
            singleItem = data;
            this.whereColName = whereColName;
        }

        public DataObj(String tableName, String whereClause) {
            this.tableName = tableName;
            this.whereClause = whereClause;
        }

        public DataObj(String tableName, ArrayList<ContentValues> data) {
            this.tableName = tableName;
            this.contentList = data;
        }

        /**
         * The third list holds one where clause per row, matched to contentList by index in
         * handleBulkInsertWithWhereClause.
         */
        public DataObj(String tableName, ArrayList<ContentValues> contentList, ArrayList<String> whereColName) {
            this.tableName = tableName;
            this.contentList = contentList;
            this.whereClauses = whereColName;
        }

        public DataObj(String tableName, String whereClause, ContentValues contentVal) {
            this.tableName = tableName;
            this.whereClause = whereClause;
            this.contentVal = contentVal;
        }

        /**
         * Query-only shape read by getQuery in the read, last-row and count handlers.
         */
        public DataObj(String sql) {
            this.sql = sql;
        }

        public String getTableName() {
            return tableName;
        }

        public ArrayList<ContentValues> getContentList() {
            return contentList;
        }

        public void setWhereClauses(ArrayList<String> whereClauses) {
            this.whereClauses = whereClauses;
        }

        public ArrayList<String> getWhereClauses() {
            return whereClauses;
        }

        public String getQuery() {
            return sql;
        }

        public String getWhereClause() {
            return whereClause;
        }

        public ContentValues getContentVal() {
            return contentVal;
        }

        public String getWhereColName() {
            return whereColName;
        }

        public String[] getItems() {
            return singleItem;
        }
    }

    /**
     * Result envelope posted from a worker to dataHandler; each constructor sets exactly one of
     * the three callbacks, so the null checks in handleMessage end up calling only the one that
     * was supplied.
     */
    private class DataHandler {
        private OperationComplete callback;
        private byte responce;

        private OperationCountComplete countCallback;
        private OperationBlukComplete bulkCallback;

        private ArrayList<HashMap<String, String>> data;
        private int count = 0;

        private ArrayList<Long> rowIds = null;

        public DataHandler(int data, byte resp, OperationCountComplete callback) {
            this.count = data;
            this.responce = resp;
            this.countCallback = callback;
        }

        public DataHandler(ArrayList<Long> data, byte resp, OperationBlukComplete callback) {
            this.rowIds = data;
            this.responce = resp;
            this.bulkCallback = callback;
        }

        public DataHandler(ArrayList<HashMap<String, String>> data, byte resp, OperationComplete callback) {
            this.data = data;
            this.responce = resp;
            this.callback = callback;
        }

        public com.ralberex.model.DatabaseAdapter.OperationComplete getCallback() {
            return callback;
        }

        public OperationCountComplete getCountCallback() {
            return countCallback;
        }

        public OperationBlukComplete getBulkCallBack() {
            return bulkCallback;
        }

        public int getDataCount() {
            return count;
        }

        public ArrayList<HashMap<String, String>> getData() {
            return data;
        }

        public ArrayList<Long> getRowIds() {
            return rowIds;
        }

        public byte getResponce() {
            return responce;
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first initialized this class, and every callback runs on that thread. Workers in this class
     * only post to it and never call a callback directly.
     */
    private static Handler dataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Code 0 comes from reads and counts, 1 from inserts, updates, bulk jobs and the raw
            // statement, and 2 from deletes and the sequence reset; within a case the checks for
            // callbacks that were not set find null and do nothing.
            DataHandler dh = (DataHandler) msg.obj;
            switch (msg.what) {
                case 0:
                    if (dh.getCallback() != null)
                        dh.getCallback().taskComplete(dh.getData(), dh.getResponce());
                    if (dh.getCountCallback() != null)
                        dh.getCountCallback().taskComplete(dh.getDataCount(), dh.getResponce());
                    break;

                case 1:
                    if (dh.getCallback() != null)
                        dh.getCallback().taskComplete(dh.getData(), dh.getResponce());
                    if (dh.getCountCallback() != null)
                        dh.getCountCallback().taskComplete(dh.getDataCount(), dh.getResponce());
                    if (dh.getBulkCallBack() != null)
                        dh.getBulkCallBack().taskComplete(dh.getRowIds(), dh.getResponce());
                    break;
                case 2:
                    if (dh.getCallback() != null)
                        dh.getCallback().taskComplete(dh.getData(), dh.getResponce());
                    break;
                default:
                    break;
            }

        }

    };


    /**
     * One queued job: the operation code picks the handler method, and the constructor overload
     * picks which callback field receives the result; the others stay null.
     */
    private class WorkerThread implements Runnable {

        private byte operation = -1;
        private DataObj data;
        private OperationComplete callback;
        private OperationBlukComplete bulkCallback;
        private OperationCountComplete countCallback;

        public WorkerThread(byte operation, DataObj data, OperationBlukComplete callback) {
            this.operation = operation;
            this.data = data;
            this.bulkCallback = callback;
        }

        public WorkerThread(byte operation, DataObj data, OperationComplete callback) {
            this.operation = operation;
            this.data = data;
            this.callback = callback;
        }

        public WorkerThread(byte operation, DataObj data, OperationCountComplete callback) {
            this.operation = operation;
            this.data = data;
            this.countCallback = callback;
        }

        public WorkerThread getThred() {
            return this;
        }

        @Override
        public void run() {

            // Codes: 0 read, 1 insert or upsert, 2 update, 3 paired bulk upsert, 4 delete, 5 raw
            // statement, 6 last-row read, 7 count, 8 bulk insert. An unknown code matches no case,
            // so no message is posted and no callback fires.
            switch (operation) {
                case 0:
                    handleRead();
                    break;

                case 1:
                    handleInsert();
                    break;

                case 2:
                    handleUpdate();
                    break;

                case 3:
                    handleBulkInsertWithWhereClause();
                    break;

                case 4:
                    handleClear();
                    break;

                case 5:
                    handleForeignKeys();
                    break;

                case 6:
                    handleLastRead();
                    break;

                case 7:
                    handleCount();
                    break;
                case 8:
                    handleBulkInsert();
                    break;

                default:
                    break;

            }
        }

        /**
         * Runs the text stored in DataObj's where-clause slot as a raw SQL statement and reports
         * null data through message code 1 with the OperationComplete callback.
         */
        private void handleForeignKeys() {
            Message msg = new Message();
            msg.what = 1;
            try {

                sqlDb = getWritableDatabase();
                sqlDb.execSQL(this.data.getWhereClause());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 0, this.callback);
            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } finally {
                sqlDb.setTransactionSuccessful();
                sqlDb.endTransaction();
                sqlDb.close();
                sqlDb = null;
                // Sending from finally means the message goes out on the success path and after
                // caught exceptions alike.
                dataHandler.sendMessage(msg);
            }
        }

        /**
         * The number of updated rows is only logged. Because setTransactionSuccessful sits in
         * finally, endTransaction commits rather than rolls back.
         */
        private void handleUpdate() {
            Message msg = new Message();
            msg.what = 1;
            try {

                sqlDb = getWritableDatabase();
                sqlDb.beginTransaction();
                int val = sqlDb.update(this.data.getTableName(), this.data.getContentVal(), this.data.getWhereClause(), null);
                LogUtils.infoMsg("Updated successfully in db " + val + " data.getContentVal() " + this.data.getContentVal());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 0, this.callback);
            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } finally {

                sqlDb.setTransactionSuccessful();
                sqlDb.endTransaction();
                sqlDb.close();
                sqlDb = null;
                dataHandler.sendMessage(msg);
            }
        }

        /**
         * Reports the new row id cast to int, or -1 both when the where clause matched rows and
         * nothing was inserted (byte 0) and after a caught exception (byte 1). Example:
         * whereClause id=5 with one matching row makes update return 1, so insert is skipped and
         * the callback gets -1 with byte 0.
         */
        private void handleInsert() {
            Message msg = new Message();
            msg.what = 1;
            long rowId = -1;
            try {
                sqlDb = getWritableDatabase();
                sqlDb.beginTransaction();
                // With a where clause: update matching rows, insert only when none matched
                if (this.data.getWhereClause() != null && this.data.getWhereClause().length() > 0) {
                    int val = sqlDb.update(this.data.getTableName(), this.data.getContentVal(), this.data.getWhereClause(), null);
                    if (val == 0) {
                        rowId = sqlDb.insert(this.data.getTableName(), null, this.data.getContentVal());
                    }
                } else {
                    rowId = sqlDb.insert(this.data.getTableName(), null, this.data.getContentVal());
                }
                // The cast to int keeps only the low 32 bits of ids above Integer.MAX_VALUE.
                msg.obj = new DataHandler((int) rowId, (byte) 0, this.countCallback);

            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler(-1, (byte) 1, this.countCallback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler(-1, (byte) 1, this.countCallback);
            } finally {
                // Marking success here rather than in try means endTransaction commits whatever
                // ran before an exception.
                sqlDb.setTransactionSuccessful();
                sqlDb.endTransaction();
                sqlDb.close();
                sqlDb = null;
                dataHandler.sendMessage(msg);
            }
        }

        /**
         * Chooses one of three delete shapes by which DataObj fields are set: an item array, a
         * where clause, or neither, which empties the table.
         */
        private void handleClear() {
            Message msg = new Message();
            msg.what = 2;
            try {
                sqlDb = getWritableDatabase();
                sqlDb.beginTransaction();
                // Example with items {a, b, c}: new char[2] becomes two NUL characters, replace
                // turns them into "?,?," and the suffix adds "?)", giving col IN (?,?,?) with
                // three bind values. An empty array asks for new char[-1], which throws and is
                // reported as byte 1.
                if (this.data.getItems() != null) {
                    // One "?" placeholder per item in the IN list
                    sqlDb.delete(this.data.getTableName(), this.data.getWhereColName() + " IN ("
                            + new String(new char[this.data.getItems().length - 1]).replace("\0", "?,") + "?)", this.data.getItems());
                } else if (this.data.getWhereClause() != null) {
                    // The deleted-row count is logged only; the callback always gets null data.
                    int value = sqlDb.delete(this.data.getTableName(), this.data.getWhereClause(), null);
                    LogUtils.verboseMsg("Rows Deleted " + value);
                } else {
                    sqlDb.delete(this.data.getTableName(), null, null);
                }
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 0, this.callback);
            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } finally {
                sqlDb.setTransactionSuccessful();
                sqlDb.endTransaction();
                sqlDb.close();
                sqlDb = null;
                dataHandler.sendMessage(msg);
            }
        }

        /**
         * Upserts each ContentValues with the where clause at the same index, recording the new
         * row id when nothing matched and -1L when the update hit rows, so the id list lines up
         * with the input. Example: three items where only the second matches give [id1, -1, id3].
         */
        private void handleBulkInsertWithWhereClause() {
            ArrayList<Long> rowIds = new ArrayList<Long>();
            rowIds.clear();
            long rowId = -1;
            Message msg = new Message();
            msg.what = 1;
            try {
                sqlDb = getWritableDatabase();
                sqlDb.beginTransaction();
                // getWhereClauses needs at least as many entries as getContentList; a shorter list
                // throws IndexOutOfBoundsException, caught below as byte 1.
                for (int i = 0; i < this.data.getContentList().size(); i++) {
                    ContentValues content = this.data.getContentList().get(i);
                    String whereClause = this.data.getWhereClauses().get(i);
                    int value = sqlDb.update(this.data.getTableName(), content, whereClause, null);
                    if (value == 0) {
                        rowId = sqlDb.insert(this.data.getTableName(), null, content);
                        rowIds.add(rowId);
                    } else {

                        rowIds.add(-1L);

                    }

                }
                LogUtils.infoMsg("Row id s " + rowIds.size());
                // Success is marked only after the whole loop, so any exception leaves it unmarked
                // and endTransaction rolls back every row of this batch, unlike the handlers that
                // mark success in finally.
                sqlDb.setTransactionSuccessful();
                msg.obj = new DataHandler(rowIds, (byte) 0, this.bulkCallback);
            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler((ArrayList<Long>) null, (byte) 1, this.bulkCallback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler((ArrayList<Long>) null, (byte) 1, this.bulkCallback);
            } finally {
                sqlDb.endTransaction();
                sqlDb.close();
                sqlDb = null;
                dataHandler.sendMessage(msg);
            }
        }

        /**
         * Inserts every item in one transaction and discards each returned id;
         * SQLiteDatabase.insert returns -1 instead of throwing on a row error, so such a row still
         * ends with byte 0 and null ids.
         */
        private void handleBulkInsert() {
            Message msg = new Message();
            msg.what = 1;
            try {
                sqlDb = getWritableDatabase();
                sqlDb.beginTransaction();
                for (int i = 0; i < this.data.getContentList().size(); i++) {
                    ContentValues content = this.data.getContentList().get(i);
                    sqlDb.insert(this.data.getTableName(), null, content);

                }
                msg.obj = new DataHandler((ArrayList<Long>) null, (byte) 0, this.bulkCallback);
            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler((ArrayList<Long>) null, (byte) 1, this.bulkCallback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler((ArrayList<Long>) null, (byte) 1, this.bulkCallback);
            } finally {
                // Committing from finally keeps any rows inserted before an exception.
                sqlDb.setTransactionSuccessful();
                sqlDb.endTransaction();
                sqlDb.close();
                sqlDb = null;
                dataHandler.sendMessage(msg);
            }
        }

        /**
         * A non-empty cursor is converted through convertCursorToList; a zero-row cursor is not
         * converted and yields null data with byte 0.
         */
        private void handleRead() {
            ArrayList<HashMap<String, String>> list = null;
            Cursor cursor = null;
            Message msg = new Message();
            msg.what = 0;
            try {
                sqlDb = getReadableDatabase();
                cursor = sqlDb.rawQuery(this.data.getQuery(), null);

                // A rawQuery that fails to prepare throws rather than returning null, which the
                // catches below report as byte 1.
                if (cursor != null && cursor.getCount() != 0) {
                    list = convertCursorToList(cursor);
                    msg.obj = new DataHandler(list, (byte) 0, this.callback);
                } else {
                    msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 0, this.callback);
                }


            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } finally {
                sqlDb.close();
                if (cursor != null)
                    cursor.close();
                sqlDb = null;
                dataHandler.sendMessage(msg);
            }
        }

        /**
         * Reports the cursor's row count; the query's selected values are never read.
         */
        private void handleCount() {

            Cursor cursor = null;
            Message msg = new Message();
            msg.what = 0;
            try {
                sqlDb = getReadableDatabase();
                cursor = sqlDb.rawQuery(this.data.getQuery(), null);

                if (cursor != null && cursor.getCount() != 0) {
                    msg.obj = new DataHandler(cursor.getCount(), (byte) 0, this.countCallback);
                } else {
                    // An empty result gives 0 with byte 0, while a caught exception also gives 0
                    // but with byte 1, so callers must check the byte.
                    msg.obj = new DataHandler(0, (byte) 0, this.countCallback);
                }
            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler(0, (byte) 1, this.countCallback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler(0, (byte) 1, this.countCallback);
            } finally {
                sqlDb.close();
                if (cursor != null)
                    cursor.close();
                sqlDb = null;
                dataHandler.sendMessage(msg);
            }
        }

        /**
         * Same flow as handleRead except that a non-empty cursor goes through
         * convertCursorToLastListItem; an empty result still gives null data with byte 0.
         */
        private void handleLastRead() {
            ArrayList<HashMap<String, String>> list = null;
            Cursor cursor = null;
            Message msg = new Message();
            msg.what = 0;
            try {
                sqlDb = getReadableDatabase();
                cursor = sqlDb.rawQuery(this.data.getQuery(), null);

                if (cursor != null && cursor.getCount() != 0) {
                    list = convertCursorToLastListItem(cursor);
                    msg.obj = new DataHandler(list, (byte) 0, this.callback);
                } else {
                    msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 0, this.callback);
                }
            } catch (SQLException sqlException) {
                LogUtils.verboseMsg("Exception " + sqlException.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } catch (Exception e) {
                LogUtils.verboseMsg("Exception others " + e.getMessage());
                msg.obj = new DataHandler((ArrayList<HashMap<String, String>>) null, (byte) 1, this.callback);
            } finally {
                sqlDb.close();
                if (cursor != null)
                    cursor.close();
                sqlDb = null;
                dataHandler.sendMessage(msg);
            }

        }
    }
}
