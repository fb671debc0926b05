/*
 * Holds one scan for ScannerRecordDatabaseManager: an id, the scanned message and its time text.
 */
package com.sollemex.rtscanner.DataBase;

public class ScannerRecord {

	private int id;
	private String scanMessage;
	private String scanTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getScanTime() {
		return scanTime;
	}

	public void setScanTime(String scanTime) {
		this.scanTime = scanTime;
	}

	public String getScanMessage() {
		return scanMessage;
	}

	public void setScanMessage(String scanMessage) {
		this.scanMessage = scanMessage;
	}

	public ScannerRecord() {
	}

	public ScannerRecord(int id) {
		super();
		this.id = id;
	}
	/**
	 * Puts the same string into both message and time.
	 */
	public ScannerRecord(String message) {
		super();
		this.scanMessage = message;
		this.scanTime = message;
	}

	public ScannerRecord(int id, String scanMessage, String scanTime) {

		this.id = id;
		this.scanMessage = scanMessage;
		this.scanTime = scanTime;
	}

}
