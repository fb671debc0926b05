/*
 * Data access for the student table through a DBHelper, which supplies the database. Each method
 * gets a readable or writable handle and runs parameterised SQL. Queries map rows back to Student
 * through read, which expects the columns in the order id, name, age. transaction runs two updates
 * as a single transaction.
 */
package com.sollemex.rtscanner.db.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * student 表的增删改查
 */
public class DbServer {

	private final DBHelper dbHelper;

	public DbServer(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void add(Student student) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The id is left to the database; the Student's own id is not used.
		db.execSQL("insert into student(name, age) values(?, ?)", new Object[] { student.name, student.age });
	}

	public void delete(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from student where id = ?", new Object[] { id });
	}

	public void alter(Student student) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update student set name = ?, age = ? where id = ?", new Object[] { student.name, student.age, student.id });
	}

	// 没有该记录时返回 null
	public Student find(int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select id, name, age from student where id = ?", new String[] { String.valueOf(id) });
		try {
			// Only the first row is used, and the cursor is closed even if reading throws.
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	// 从第 offset 条起取 maxResult 条
	public List<Student> page(int offset, int maxResult) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Uses SQLite's LIMIT offset, count form, so page(20, 10) returns rows 21 to 30 in id
		// order.
		Cursor cursor = db.rawQuery("select id, name, age from student order by id limit ?, ?",
				new String[] { String.valueOf(offset), String.valueOf(maxResult) });
		List<Student> students = new ArrayList<Student>();
		while (cursor.moveToNext()) {
			students.add(read(cursor));
		}
		cursor.close();
		return students;
	}

	// 在一个事务中把 1 号学生的一岁转给 2 号：两条更新要么都生效，要么都不生效
	public void transaction() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("update student set age = age - 1 where id = ?", new Object[] { 1 });
			db.execSQL("update student set age = age + 1 where id = ?", new Object[] { 2 });
			db.setTransactionSuccessful();
		} finally {
			// Unless setTransactionSuccessful ran, endTransaction rolls back both updates, for
			// example when the first update throws.
			db.endTransaction();
		}
	}

	private static Student read(Cursor cursor) {
		Student student = new Student(cursor.getString(1), cursor.getInt(2));
		student.id = cursor.getInt(0);
		return student;
	}
}
