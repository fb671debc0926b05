/*
 * Plain data holder for one activation record, filled through its setters or one of several
 * constructors that set different subsets of fields. ActivationRecordDatabaseManager copies its
 * fields to and from Tbl_ActivationRecord by column name. That table has no login_password column,
 * so the manager never stores or reads that field. Fields a constructor does not set stay null, or
 * 0 for id.
 */
package com.sollemex.rtscanner.DataBase;

public class ActivationRecord {

	/**
	 * Defaults to 0. ActivationRecordDatabaseManager inserts it as it stands, and delete and
	 * update match rows on it.
	 */
	private int id;
	private String serialNamber;
	private String activationVersion;
	private String activationCode;
	private String cardId;
	private String cardPass;
	private String customerName;
	private String mobliePhone;
	private String login_username;
	private String login_password;
	private String activationTime;

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getMobliePhone() {
		return mobliePhone;
	}

	public void setMobliePhone(String mobliePhone) {
		this.mobliePhone = mobliePhone;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardPass() {
		return cardPass;
	}

	public void setCardPass(String cardPass) {
		this.cardPass = cardPass;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSerialNamber() {
		return serialNamber;
	}

	public void setSerialNamber(String serialNamber) {
		this.serialNamber = serialNamber;
	}

	public String getActivationVersion() {
		return activationVersion;
	}

	public void setActivationVersion(String activationVersion) {
		this.activationVersion = activationVersion;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getLogin_username() {
		return login_username;
	}

	public void setLogin_username(String login_username) {
		this.login_username = login_username;
	}

	public String getLogin_password() {
		return login_password;
	}

	public void setLogin_password(String login_password) {
		this.login_password = login_password;
	}

	public String getActivationTime() {
		return activationTime;
	}

	public void setActivationTime(String activationTime) {
		this.activationTime = activationTime;
	}

	/**
	 * Used by ActivationRecordDatabaseManager.query, which then fills each field from a cursor
	 * row.
	 */
	public ActivationRecord() {
	}

	/**
	 * Sets only id, which is all ActivationRecordDatabaseManager.delete reads.
	 */
	public ActivationRecord(int id) {
		this.id = id;
	}

	/**
	 * Copies the one string into serial, version, code, username, password and time; card and
	 * customer fields stay null.
	 */
	public ActivationRecord(String serialNamber) {
		this.serialNamber = serialNamber;
		this.activationVersion = serialNamber;
		this.activationCode = serialNamber;
		this.login_username = serialNamber;
		this.login_password = serialNamber;
		this.activationTime = serialNamber;

	}

	/**
	 * The username mirrors the serial and the password mirrors the version; code, time, card and
	 * customer fields stay null.
	 */
	public ActivationRecord(String serialNamber, String activationVersion) {
		this.serialNamber = serialNamber;
		this.activationVersion = activationVersion;
		this.login_username = serialNamber;
		this.login_password = activationVersion;
	}

	/**
	 * Leaves id at 0 and the card, customer and phone fields null.
	 */
	public ActivationRecord(String serialNamber, String activationVersion,
			String activationCode, String login_username,
			String login_password, String activationTime) {
		this.serialNamber = serialNamber;
		this.activationVersion = activationVersion;
		this.activationCode = activationCode;
		this.login_username = login_username;
		this.login_password = login_password;
		this.activationTime = activationTime;
	}

	public ActivationRecord(int id, String serialNamber,
			String activationVersion, String activationCode,
			String login_username, String login_password, String activationTime) {
		this.id = id;
		this.serialNamber = serialNamber;
		this.activationVersion = activationVersion;
		this.activationCode = activationCode;
		this.login_username = login_username;
		this.login_password = login_password;
		this.activationTime = activationTime;
	}

	/**
	 * Sets every field.
	 */
	public ActivationRecord(int id, String serialNamber,
			String activationVersion, String activationCode, String cardId,
			String cardPass, String customerName, String mobliePhone,
			String login_username, String login_password, String activationTime) {
		this.id = id;
		this.serialNamber = serialNamber;
		this.activationVersion = activationVersion;
		this.activationCode = activationCode;

		this.cardId = cardId;
		this.cardPass = cardPass;
		this.customerName = customerName;
		this.mobliePhone = mobliePhone;

		this.login_username = login_username;
		this.login_password = login_password;

		this.activationTime = activationTime;
	}

	/**
	 * Same as the full constructor minus login_password, which stays null; this matches the column
	 * set that ActivationRecordDatabaseManager writes.
	 */
	public ActivationRecord(int id, String serialNamber,
			String activationVersion, String activationCode, String cardId,
			String cardPass, String customerName, String mobliePhone,
			String login_username,  String activationTime) {
		this.id = id;
		this.serialNamber = serialNamber;
		this.activationVersion = activationVersion;
		this.activationCode = activationCode;

		this.cardId = cardId;
		this.cardPass = cardPass;
		this.customerName = customerName;
		this.mobliePhone = mobliePhone;

		this.login_username = login_username;

		this.activationTime = activationTime;
	}
}
