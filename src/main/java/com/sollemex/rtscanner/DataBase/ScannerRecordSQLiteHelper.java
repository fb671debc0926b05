/*
 * Creates Tbl_ScannerRecord in RtScanRecord.db for ScannerRecordDatabaseManager. Any version
 * change drops the table and recreates it empty.
 */
package com.sollemex.rtscanner.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScannerRecordSQLiteHelper extends SQLiteOpenHelper {

	public static final int VERSION = 2;
	public static final String DBNAME = "RtScanRecord.db";
	public String TABLENAME = "Tbl_ScannerRecord";

	public ScannerRecordSQLiteHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Three columns with no primary key.
		String CREATETABLE = "create table "+TABLENAME+
	                "(id string, scanMessage string, scanTime string)";

		db.execSQL(CREATETABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		deleteDB(db);
		onCreate(db);
	}

	private void deleteDB(SQLiteDatabase db) {
		db.execSQL("drop table if exists "+TABLENAME);
	}

	/**
	 * Ignores name; drops the table without recreating it.
	 */
	public void deleteDB(String name) {
		deleteDB(getWritableDatabase());
	}
}
