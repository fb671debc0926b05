/*
 * Opens march_test.db at schema version 1. On first use it creates a student table with an
 * autoincrement id, a name and a required age, and on upgrade it adds a money column.
 */
package com.sollemex.rtscanner.db.demo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "march_test.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String create_sql = "CREATE TABLE student(" + "id integer primary key autoincrement," + "name varchar(20)," + "age integer not null)";
		db.execSQL(create_sql);
		

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String alter_sql = "ALTER TABLE student ADD money integer";
		db.execSQL(alter_sql);
		
	}
}
