/*
 * Stores activation records in the activationRecord table of the rituRecord database, one row per
 * activation with serial, version, code, customer, phone, login and a local time string. The
 * nested helper creates the table on first use and drops and recreates it on any version change.
 * open() builds that helper and caches its writable database in mDb, which every other method uses
 * directly. Until open() runs, mDb and mDbHelper are null and any call fails. createDiary and
 * updateDiary stamp the activation time themselves, so callers never pass it.
 */
package com.sollemex.rtscanner.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/**
 * Wraps the activationRecord table in the rituRecord database; call open() before any other method
 * and close() when done.
 */
public class ActivationDbAdapter {
	/**
	 * Autoincrement primary key; deleteDiary, getDiary and updateDiary build their WHERE clause
	 * from it as "id=" plus the row id.
	 */
	public static final String KEY_ROWID = "id";

	/**
	 * Each KEY_ value must match a column name in DATABASE_CREATE exactly, spelling included, or
	 * inserts and queries against the existing table fail.
	 */
	public static final String KEY_SERIAL = "serialNamber";
	public static final String KEY_ACTIVATIONCODE = "activationCode";
	public static final String KEY_ACTIVATIONVERSION = "activationVersion";
	public static final String KEY_LOGINNAME = "login_username";
	public static final String KEY_LOGINPWD = "login_password";
	public static final String KEY_CUSTOMERNAME = "customerName";
	public static final String KEY_MOBLIEPHONE = "mobliePhone";
	public static final String KEY_ACTIVATIONTIME = "activationTime";

	private static final String TAG = "ActivationDbAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "rituRecord";
	private static final String DATABASE_TABLE = "activationRecord";
	/**
	 * Raising this number makes DatabaseHelper.onUpgrade drop and recreate the table, so existing
	 * rows are discarded.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every column except id is text not null. A null argument to createDiary therefore makes the
	 * insert fail, and SQLiteDatabase.insert reports that by returning -1 rather than throwing.
	 */
	private static final String DATABASE_CREATE = "create table activationRecord (id integer primary key autoincrement, "
			+ "serialNamber text not null, activationVersion text not null, activationCode text not null,"
			+ "customerName  text not null,mobliePhone text not null,"
			+ "login_username text not null,login_password text not null,"
			+ "activationTime text not null);";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No migration: the old table and its rows are dropped before onCreate builds an empty
			// one.
			db.execSQL("DROP TABLE IF EXISTS activationRecord");
			onCreate(db);
		}
	}

	public ActivationDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Returns this so that construction, open and a query can be chained. getWritableDatabase
	 * creates the database file and runs onCreate the first time it is opened.
	 */
	public ActivationDbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the row could not be inserted.
	 */
	public long createDiary(String serialNamber, String activationVersion,
			String activationCode, String strCustomerName,
			String strMobliePhone, String login_username, String login_password) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SERIAL, serialNamber);
		initialValues.put(KEY_ACTIVATIONVERSION, activationVersion);
		initialValues.put(KEY_ACTIVATIONCODE, activationCode);
		initialValues.put(KEY_CUSTOMERNAME, strCustomerName);
		initialValues.put(KEY_MOBLIEPHONE, strMobliePhone);
		initialValues.put(KEY_LOGINNAME, login_username);
		initialValues.put(KEY_LOGINPWD, login_password);

		// Builds the time from local calendar fields with no zero padding. MONTH is zero-based,
		// hence the +1: a MONTH of 2 is written as 3, and minute 5 is written as 5, not 05.
		Calendar calendar = Calendar.getInstance();
		String sTime = "" + calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日"
				+ calendar.get(Calendar.HOUR_OF_DAY) + "时"
				+ calendar.get(Calendar.MINUTE) + "分";

		initialValues.put(KEY_ACTIVATIONTIME, sTime);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * True only when at least one row with this id was removed.
	 */
	public boolean deleteDiary(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Returns every row in table order with no sorting; the caller owns the cursor and must close
	 * it.
	 */
	public Cursor getAllNotes() {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
				KEY_SERIAL,KEY_ACTIVATIONVERSION, KEY_ACTIVATIONCODE,KEY_CUSTOMERNAME,
				KEY_MOBLIEPHONE,KEY_LOGINNAME, KEY_LOGINPWD, KEY_ACTIVATIONTIME }, null, null,
				null, null, null);
	}

	/**
	 * Distinct query on the row id, so it yields at most one row.
	 */
	public Cursor getDiary(long rowId) throws SQLException {

		Cursor mCursor =

		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_SERIAL,
				KEY_ACTIVATIONVERSION, KEY_ACTIVATIONCODE,KEY_CUSTOMERNAME,
				KEY_MOBLIEPHONE,KEY_LOGINNAME, KEY_LOGINPWD, KEY_ACTIVATIONTIME }, KEY_ROWID + "="
				+ rowId, null, null, null, null, null);
		// Moves to the first row so the caller can read columns at once; if no row matches,
		// moveToFirst returns false and the cursor stays empty.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Overwrites every column of the row and resets the activation time to now; returns true when
	 * a row with this id was updated.
	 */
	public boolean updateDiary(long rowId, String serialNamber,
			String activationVersion, String activationCode,
			String strCustomerName, String strMobliePhone, String login_username,
			String login_password) {
		ContentValues args = new ContentValues();
		args.put(KEY_SERIAL, serialNamber);
		args.put(KEY_ACTIVATIONVERSION, activationVersion);
		args.put(KEY_ACTIVATIONCODE, activationCode);
		args.put(KEY_CUSTOMERNAME, strCustomerName);
		args.put(KEY_MOBLIEPHONE, strMobliePhone);
		args.put(KEY_LOGINNAME, login_username);
		args.put(KEY_LOGINPWD, login_password);
		Calendar calendar = Calendar.getInstance();
		String sTime = "" + calendar.get(Calendar.YEAR) + "年"
				+ (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日"
				+ calendar.get(Calendar.HOUR_OF_DAY) + "时"
				+ calendar.get(Calendar.MINUTE) + "分";

		args.put(KEY_ACTIVATIONTIME, sTime);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

}
