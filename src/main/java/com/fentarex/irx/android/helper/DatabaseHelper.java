/*
 * Keeps conversation summaries in one SQLite table keyed by sID and serves lists and counts from
 * it. insertConversation checks whether a row exists and then updates or inserts it.
 * insertConversations adds many rows in one transaction. Reads return the rows ordered by
 * tUpdatedTime and count either all rows or only those whose iSeen is 0. Each method gets its
 * database from the helper itself, and closeDB closes it.
 */
package com.fentarex.irx.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fentarex.irx.android.common.bean.Conversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Logcat tag
    private static final String LOG = "DatabaseHelper";
    
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "master_data";

    // table names
    public static final String TABLE_CONVERSATION = "CONVERSATION";

    // conversation table - column names
    public static final String KEY_ID = "sID";
    public static final String KEY_NAME = "sName";
    public static final String KEY_MESSAGE = "sMessage";
    /**
     * A seen flag of 0 is what getUnreadCount treats as unread; new rows default to 0 when no
     * value is given.
     */
    public static final String KEY_SEEN = "iSeen";
    public static final String KEY_STATUS = "sStatus";
    public static final String KEY_IMAGE_URL = "sImageURL";
    /**
     * No method here writes this column, so it holds the time the row was inserted, and updates
     * leave it unchanged.
     */
    public static final String KEY_TIME = "tUpdatedTime";

    // Table Create Statements
    private static final String CREATE_TABLE_CONVERSATION = "CREATE TABLE IF NOT EXISTS " + TABLE_CONVERSATION + "("
            + KEY_ID + " VARCHAR(30) PRIMARY KEY," 
            + KEY_NAME + " VARCHAR(30)," 
            + KEY_MESSAGE + " VARCHAR,"
            + KEY_SEEN + " INTEGER NOT NULL DEFAULT 0 ,"
            + KEY_STATUS + " VARCHAR(30), "
            + KEY_IMAGE_URL + " TEXT, "
            + KEY_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP)";


    /**
     * SQLiteOpenHelper calls onCreate when the database file is first created and onUpgrade when
     * the stored version is lower than DATABASE_VERSION.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_CONVERSATION);
    }

    /**
     * Dropping and recreating the table discards every stored conversation whenever the version is
     * raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATION);
        // create new tables
        onCreate(db);
    }
    
    /**
     * Ascending order by time puts the oldest-inserted rows first. An empty table makes
     * moveToFirst return false, so an empty list is returned.
     */
    public ArrayList<Conversation> getConversationlist(){
        ArrayList<Conversation> ConversationList = new ArrayList<Conversation>();
        String query = "SELECT * FROM " + TABLE_CONVERSATION + " ORDER BY " + KEY_TIME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                // Columns are looked up by name, so table column order doesn't matter. The
                // argument order (id, name, message, status, imageURL, seen) must match
                // Conversation's constructor.
                Conversation record = new Conversation(c.getString(c.getColumnIndex(KEY_ID)),
                        c.getString(c.getColumnIndex(KEY_NAME)),
                        c.getString(c.getColumnIndex(KEY_MESSAGE)),
                        c.getString(c.getColumnIndex(KEY_STATUS)),
                        c.getString(c.getColumnIndex(KEY_IMAGE_URL)),
                        c.getInt(c.getColumnIndex(KEY_SEEN)));
                ConversationList.add(record);
            } while (c.moveToNext());
        }
        return ConversationList;
    }


    // ------------------------ "conversation" table methods ----------------//

    /*
     * Creating a conversation, or updating it if it already exists
     */
    public long insertConversation(Conversation record) {
        // rowId stays 0 when an existing row is updated. A new row returns the row id from
        // db.insert, which is -1 if the insert fails.
        long rowId = 0;
        // sqlEscapeString quotes the id as an SQL string literal before it is concatenated into
        // the query.
        if (exists("SELECT * FROM " + TABLE_CONVERSATION + " WHERE " + KEY_ID + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(record.getId())))) {
            // Updating with all set to true overwrites message, status, image URL and seen, but
            // the stored name is kept.
            updateConversation(record, true);
        } else {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_ID, record.getId());
            values.put(KEY_NAME, record.getName());
            values.put(KEY_MESSAGE, record.getMessage());
            values.put(KEY_SEEN, record.getSeen());
            values.put(KEY_STATUS, record.getStatus());
            values.put(KEY_IMAGE_URL, record.getImageURL());

            rowId = db.insert(TABLE_CONVERSATION, null, values);
        }
        return (rowId);
    }

    // ------------------------ "check record" exist or not methods ----------------//
    public boolean exists(String query) {

        // Runs the given query and reports true when it returns at least one row.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        int count = cursor.getCount();
        cursor.close();

        if (count > 0)
            return true;
        else
            return false;
    }

    // ------------------------ "Conversation" table methods ----------------//
    /*
     * Inserting a list of conversations in one transaction
     */
    public int insertConversations(ArrayList<Conversation> ConversationList) {
        // Inserts all rows in one transaction: any failure rolls back every row and the method
        // returns -1; success returns 0.
        SQLiteDatabase db = this.getWritableDatabase();
        // tUpdatedTime is left out, so each row gets the column default. A duplicate sID violates
        // the primary key, which makes execute throw, rolls back the whole batch and returns -1.
        // An empty list commits nothing and returns 0.
        String sql = "INSERT INTO " + TABLE_CONVERSATION + " (" +
                KEY_ID + ", " +
                KEY_NAME + ", " +
                KEY_MESSAGE + ", " +
                KEY_SEEN + ", " +
                KEY_STATUS + ", " +
                KEY_IMAGE_URL + ") " +
                "VALUES (?, ?, ?, ?, ?, ?)";
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(sql);
            for (int i = 0; i < ConversationList.size(); i++) {
                Conversation record = ConversationList.get(i);
                stmt.bindString(1, record.getId());
                stmt.bindString(2, record.getName());
                stmt.bindString(3, record.getMessage());
                stmt.bindLong(4, record.getSeen());
                stmt.bindString(5, record.getStatus());
                stmt.bindString(6, record.getImageURL());
                stmt.execute();
                // Clears the parameters so that the next row starts from unbound values.
                stmt.clearBindings();
            }
            // endTransaction commits only if this line was reached; otherwise every row in the
            // batch is rolled back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(LOG, "insertConversations failed", e);
            // The finally block still runs after this return, ending the transaction without it
            // being marked successful.
            return (-1);
        } finally {
            db.endTransaction();
        }
        return (0);

    }

    /**
     * With all set to false only the seen flag is written, for example to mark a conversation
     * read. The return value is the number of rows changed, so 0 means no row has that id.
     */
    public int updateConversation(Conversation record, boolean all) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (all) {
            values.put(KEY_MESSAGE, record.getMessage());
            values.put(KEY_STATUS, record.getStatus());
            values.put(KEY_IMAGE_URL, record.getImageURL());
        }
        values.put(KEY_SEEN, record.getSeen());

        // updating row
        return db.update(TABLE_CONVERSATION, values, KEY_ID + " = ?",
                new String[]{record.getId()});
    }

    /*
     * Deleting a record[Single record & ALL record]
     */
    public void deleteRecord(Conversation rec, boolean deleteALL) {
        SQLiteDatabase db = this.getWritableDatabase();

        // When deleteALL is true, rec is never read and every row is removed.
        if (deleteALL) {
            // Delete all rows
            db.delete(TABLE_CONVERSATION, null, null);
        }
        else {
            // delete single ROW
            db.delete(TABLE_CONVERSATION, KEY_ID + " = ?",
                    new String[]{rec.getId()});
        }
    }

    /**
     * Counts by fetching every row and reading the cursor's row count.
     */
    public int getConversationCount() {
        String countQuery = "SELECT  * FROM " + TABLE_CONVERSATION;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int result = cursor.getCount();
        cursor.close();
        // return count
        return result;
    }
    /**
     * Counts only the rows whose seen flag is exactly 0.
     */
    public int getUnreadCount() {
        String countQuery = "SELECT  * FROM " + TABLE_CONVERSATION + " WHERE " + KEY_SEEN + "=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int result = cursor.getCount();
        cursor.close();
        // return count
        return result;
    }
    
    public void closeDB() {
        // getReadableDatabase opens the database if it is closed, and then the open database is
        // closed.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Formats the current moment in the device's default time zone.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
