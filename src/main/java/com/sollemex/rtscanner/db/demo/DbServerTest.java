/*
 * Android tests that drive DbServer against the app's database: adding twenty students, deleting,
 * updating, finding by id, paging and running a transaction, each with its own DbServer.
 */
package com.sollemex.rtscanner.db.demo;

import android.test.AndroidTestCase;
import android.util.Log;

import java.util.List;

public class DbServerTest extends AndroidTestCase {
	private static final String TAG = "SQLtest";
	public void addTest(){
		DbServer dbserver = new DbServer(getContext());
		// Inserts teststudent0 through teststudent19, all aged 20.
		for(int i=0;i<20;i++){
			Student stu = new Student("teststudent"+i, 20);
			dbserver.add(stu);
		}
	}
	
	public void deleteTest(){
		DbServer dbserver = new DbServer(getContext());
		dbserver.delete(2);
	}
	
	public void alterTest(){
		DbServer dbserver = new DbServer(getContext());
		// Relies on a student with id 3 already existing, such as one inserted by addTest;
		// findTest likewise expects id 5.
		Student stu = dbserver.find(3);
		stu.setName("renamedstudent");
		stu.setAge(25);
		dbserver.alter(stu);
	}
	
	public void findTest(){
		DbServer dbserver = new DbServer(getContext());
		Log.i(TAG, dbserver.find(5).toString());
	}
	
	public void findpage(){
		DbServer dbserver = new DbServer(getContext());
		// the first page: 8 students from offset 0
		List<Student> students = dbserver.page(0, 8);
		for(Student student : students){
			Log.i(TAG, student.toString());
		}
		
	}
	
	public void transactionTest(){
		DbServer dbserver = new DbServer(getContext());
		dbserver.transaction();
	}
}
