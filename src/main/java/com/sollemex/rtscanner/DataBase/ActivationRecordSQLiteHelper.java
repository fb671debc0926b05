/*
 * Creates Tbl_ActivationRecord in RituMessage.db for ActivationRecordDatabaseManager. Any version
 * change drops the table and recreates it empty, discarding stored records.
 */
package com.sollemex.rtscanner.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ActivationRecordSQLiteHelper extends SQLiteOpenHelper {

	public static final int VERSION = 2;
	public static final String DBNAME = "RituMessage.db";
	public String TABLENAME = "Tbl_ActivationRecord";

	public ActivationRecordSQLiteHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The declared type "string" gives each column numeric affinity in SQLite. There is no
		// primary key.
		String CREATETABLE = "create table "+TABLENAME+
	                "(id string, serialNamber string, activationVersion string, activationCode string,"
				+"cardId string,cardPass string,customerName string,mobliePhone string,login_username string,"
	                +"activationTime string)";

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
