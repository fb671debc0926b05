/*
 * Runs insert, delete, clear, update and query against Tbl_ActivationRecord through
 * ActivationRecordSQLiteHelper, converting ActivationRecord objects to positional SQL arguments
 * and back. Each call gets a database from the helper, runs its statement, and closes the database
 * on success, so no connection is held between calls. Each write runs inside a transaction and
 * returns 1 when the statement completes or 0 when it throws. A row count of zero still returns 1.
 */
package com.sollemex.rtscanner.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivationRecordDatabaseManager {
	private ActivationRecordSQLiteHelper dbHelper;

	public ActivationRecordDatabaseManager(Context context) {
		dbHelper = new ActivationRecordSQLiteHelper(context);
	}

	/**
	 * The values list is positional, so the argument order must match the ten columns of the
	 * helper's create statement. login_password has no column and is not written. A duplicate id
	 * is accepted because the id column has no key constraint.
	 */
	public int insert(ActivationRecord activationRecord) {
		Log.e("SQLite", "----insert----");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(
					"insert into " + dbHelper.TABLENAME
							+ " values(?, ?, ?, ?,?,?,?,?,?,?)",
					new Object[] { activationRecord.getId(),
							activationRecord.getSerialNamber(),

							activationRecord.getActivationVersion(),
							activationRecord.getActivationCode(),
							activationRecord.getCardId(),
							activationRecord.getCardPass(),
							activationRecord.getCustomerName(),
							activationRecord.getMobliePhone(),
							activationRecord.getLogin_username(),

							activationRecord.getActivationTime() });

			// Only a transaction marked successful is committed; without this call endTransaction
			// rolls the insert back.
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
	 * Removes every row whose id equals the record's id; returns 1 even when no row matched.
	 */
	public int delete(ActivationRecord activationRecord) {
		Log.e("SQLite", "----delete----");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + dbHelper.TABLENAME + " where id = ?",
					new Object[] { activationRecord.getId() });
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
	 * Deletes all rows but keeps the table.
	 */
	public int clearTable() {
		Log.e("SQLite", "----delete----");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + dbHelper.TABLENAME, new Object[] {});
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
	 * Rewrites the nine non-id columns of every row whose id matches, and returns 1 even if none
	 * matched.
	 */
	public int update(ActivationRecord activationRecord) {
		Log.e("SQLite", "----update----");
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {

			db.execSQL(
					"update "
							+ dbHelper.TABLENAME
							+ " set serialNamber=?, activationVersion=?, activationCode=?,cardId=?,cardPass=?,"
							+ "customerName=?,mobliePhone=?,login_username=?,activationTime=?"
							+ " where id=?",
					new Object[] { activationRecord.getSerialNamber(),
							activationRecord.getActivationVersion(),
							activationRecord.getActivationCode(),
							activationRecord.getCardId(),
							activationRecord.getCardPass(),
							activationRecord.getCustomerName(),
							activationRecord.getMobliePhone(),
							activationRecord.getLogin_username(),
							activationRecord.getActivationTime(),
							activationRecord.getId() });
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
	 * A null or empty id returns every row; otherwise the id is bound as text. The column's
	 * numeric affinity lets a bound value such as "5" match a row stored from getId() as 5. The
	 * result is never null; it is an empty list when nothing matches.
	 */
	public List<ActivationRecord> query(String id) {
		Log.e("SQLite", "----query----");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<ActivationRecord> list = new ArrayList<ActivationRecord>();
		Cursor cursor;
		if(id==null || id.equals(""))
			 cursor = db.rawQuery("select * from " + dbHelper.TABLENAME, null);
		else
			cursor = db.rawQuery("select * from " + dbHelper.TABLENAME+" where id=?", new String[]{id});

		// Reads each column by name, so column order does not matter here; login_password is never
		// set and stays null in the results.
		while (cursor.moveToNext()) {
			ActivationRecord activationRecord = new ActivationRecord();
			activationRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
			activationRecord.setSerialNamber(cursor.getString(cursor
					.getColumnIndex("serialNamber")));

			activationRecord.setActivationVersion(cursor.getString(cursor
					.getColumnIndex("activationVersion")));
			activationRecord.setActivationCode(cursor.getString(cursor
					.getColumnIndex("activationCode")));
			activationRecord.setCardId(cursor
					.getString(cursor.getColumnIndex("cardId")));
			activationRecord.setCardPass(cursor
					.getString(cursor.getColumnIndex("cardPass")));
			activationRecord.setCustomerName(cursor
					.getString(cursor.getColumnIndex("customerName")));
			activationRecord.setMobliePhone(cursor
					.getString(cursor.getColumnIndex("mobliePhone")));

			activationRecord.setLogin_username(cursor.getString(cursor
					.getColumnIndex("login_username")));

			activationRecord.setActivationTime(cursor.getString(cursor
					.getColumnIndex("activationTime")));

			// ActivationRecord does not override toString, so this logs the class name and hash,
			// not the field values.
			Log.e("SQLite", activationRecord.toString());
			list.add(activationRecord);
		}
		cursor.close();
		db.close();

		if (list.size() == 0)
			Log.e("SQLite", "****表中无数据****");

		return list;
	}

}
