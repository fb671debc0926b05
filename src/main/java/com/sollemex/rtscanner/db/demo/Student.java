/*
 * Row holder for the student table. id stays null until it is set from a database row, and
 * toString prints all three fields.
 */
package com.sollemex.rtscanner.db.demo;

public class Student {

	Integer id;
	String name;
	int age;

	public Student(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(int age) {
		this.age = age;
	}

	@Override
	public String toString() {
		return "Student [id=" + id + ", name=" + name + ", age=" + age + "]";
	}
}
