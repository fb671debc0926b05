/*
 * Runs insert, delete, clear, update and query against Tbl_ScannerRecord through
 * ScannerRecordSQLiteHelper, mapping ScannerRecord fields to positional arguments and cursor
 * columns. Each call opens the database from the helper, runs one statement and closes the
 * database on success. Writes run in a transaction and return 1 once the statement completes, even
 * if no row changed, or 0 if it throws.
 */
package com.sollemex.rtscanner.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ScannerRecordDatabaseManager {
	private ScannerRecordSQLiteHelper dbHelper;

	public ScannerRecordDatabaseManager(Context context) {
		dbHelper = new ScannerRecordSQLiteHelper(context);
	}

	/**
	 * Arguments are positional and must follow the table's column order: id, scanMessage,
	 * scanTime. The id column has no key constraint, so duplicate ids are stored.
	 */
	public int insert(ScannerRecord scannerRecord) {
		Log.e("SQLite", "----insert----");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(
					"insert into " + dbHelper.TABLENAME + " values(?, ?, ?)",
					new Object[] { scannerRecord.getId(),
							scannerRecord.getScanMessage(),
							scannerRecord.getScanTime() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}

	/**
	 * Removes every row whose id matches; returns 1 even if none did.
	 */
	public int delete(ScannerRecord scannerRecord) {
		Log.e("SQLite", "----delete----");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + dbHelper.TABLENAME + " where id = ?",
					new Object[] { scannerRecord.getId() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}
	
	/**
	 * Empties the table but keeps it.
	 */
	public int clearTable() {
		Log.e("SQLite", "----delete----");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + dbHelper.TABLENAME,
					new Object[] {});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}
	
	/**
	 * Changes message and time on every row with a matching id.
	 */
	public int update(ScannerRecord scannerRecord) {
		Log.e("SQLite", "----update----");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {

			db.execSQL("update " + dbHelper.TABLENAME
					+ " set scanMessage=?, scanTime=?" +
							" where id=?",
					new Object[] {  scannerRecord.getScanMessage(),
							scannerRecord.getScanTime(),
							scannerRecord.getId() });
			db.setTransactionSuccessful();
		} catch (Exception e) {			
			return 0;
		} finally {
			db.endTransaction();
		}
		db.close();
		return 1;
	}

	/**
	 * A null or empty id returns all rows; otherwise the id is bound as text and matched through
	 * the column's numeric affinity. The result is an empty list, never null, when nothing
	 * matches.
	 */
	public List<ScannerRecord> query(String id) {
		Log.e("SQLite", "----query----");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ScannerRecord> list = new ArrayList<ScannerRecord>();
		Cursor cursor;
		if(id==null || id.equals(""))
			 cursor = db.rawQuery("select * from " + dbHelper.TABLENAME, null);
		else
			cursor = db.rawQuery("select * from " + dbHelper.TABLENAME+" where id=?", new String[]{id});

		while (cursor.moveToNext()) {
			ScannerRecord scannerRecord = new ScannerRecord();
			scannerRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
			scannerRecord.setScanMessage(cursor.getString(cursor
					.getColumnIndex("scanMessage")));
			
			scannerRecord.setScanTime(cursor.getString(cursor
					.getColumnIndex("scanTime")));

			// ScannerRecord does not override toString, so only the class name and hash are
			// logged.
			Log.e("SQLite", scannerRecord.toString());
			list.add(scannerRecord);
		}
		cursor.close();
		db.close();

		if (list.size() == 0)
			Log.e("SQLite", "****表中无数据****");

		return list;
	}

}
