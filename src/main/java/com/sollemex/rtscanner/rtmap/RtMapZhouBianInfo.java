/*
 * Holds one point record as plain strings plus two int counters. It is filled either all at once
 * through the fifteen-argument constructor or field by field through the no-argument constructor
 * and setters. No value is parsed, checked or converted, so getters return exactly what was
 * stored: null for any String never set and 0 for either counter never set.
 */
package com.sollemex.rtscanner.rtmap;

public class RtMapZhouBianInfo {

	/**
	 * Kept separate from TotalCount; nothing in this class relates the two, so callers decide what
	 * each counter means.
	 */
	private int Count;
	private String POI_ID;
	private String NAME;
	/**
	 * Coordinates stay text; any numeric use needs parsing by the caller, which fails on null or
	 * non-numeric values.
	 */
	private String LONGITUDE;
	private String LATITUDE;
	private String DISTRICT_ID;
	private String ADDRESS;
	private String TELEPHONE;
	private String Unique_POI_ID;
	private String TYPE_ID;
	private String PIC;
	private String ISRICH;
	private String POSITION;
	/**
	 * Stored as given, like the coordinates, so sorting by distance on this string compares text,
	 * not numbers.
	 */
	private String DISTANCE;
	private int TotalCount;

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	public String getPOI_ID() {
		return POI_ID;
	}

	public void setPOI_ID(String pOI_ID) {
		POI_ID = pOI_ID;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getLONGITUDE() {
		return LONGITUDE;
	}

	public void setLONGITUDE(String lONGITUDE) {
		LONGITUDE = lONGITUDE;
	}

	public String getLATITUDE() {
		return LATITUDE;
	}

	public void setLATITUDE(String lATITUDE) {
		LATITUDE = lATITUDE;
	}

	public String getDISTRICT_ID() {
		return DISTRICT_ID;
	}

	public void setDISTRICT_ID(String dISTRICT_ID) {
		DISTRICT_ID = dISTRICT_ID;
	}

	public String getADDRESS() {
		return ADDRESS;
	}

	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}

	public String getTELEPHONE() {
		return TELEPHONE;
	}

	public void setTELEPHONE(String tELEPHONE) {
		TELEPHONE = tELEPHONE;
	}

	public String getUnique_POI_ID() {
		return Unique_POI_ID;
	}

	public void setUnique_POI_ID(String unique_POI_ID) {
		Unique_POI_ID = unique_POI_ID;
	}

	public String getTYPE_ID() {
		return TYPE_ID;
	}

	public void setTYPE_ID(String tYPE_ID) {
		TYPE_ID = tYPE_ID;
	}

	public String getPIC() {
		return PIC;
	}

	public void setPIC(String pIC) {
		PIC = pIC;
	}

	public String getISRICH() {
		return ISRICH;
	}

	public void setISRICH(String iSRICH) {
		ISRICH = iSRICH;
	}

	public String getPOSITION() {
		return POSITION;
	}

	public void setPOSITION(String pOSITION) {
		POSITION = pOSITION;
	}

	public String getDISTANCE() {
		return DISTANCE;
	}

	public void setDISTANCE(String dISTANCE) {
		DISTANCE = dISTANCE;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	/**
	 * Argument order differs from field order, with totalCount first and count second, so a call
	 * that swaps the two int arguments still compiles and stores them in the wrong fields.
	 */
	public RtMapZhouBianInfo(int totalCount, int count, String pOI_ID,
			String nAME, String lONGITUDE, String lATITUDE,
			String dISTRICT_ID, String aDDRESS, String tELEPHONE,
			String unique_POI_ID, String tYPE_ID, String pIC,
			String iSRICH, String pOSITION, String dISTANCE) {
		TotalCount = totalCount;
		Count = count;
		POI_ID = pOI_ID;
		NAME = nAME;
		LONGITUDE = lONGITUDE;
		LATITUDE = lATITUDE;
		DISTRICT_ID = dISTRICT_ID;
		ADDRESS = aDDRESS;
		TELEPHONE = tELEPHONE;
		Unique_POI_ID = unique_POI_ID;
		TYPE_ID = tYPE_ID;
		PIC = pIC;
		ISRICH = iSRICH;
		POSITION = pOSITION;
		DISTANCE = dISTANCE;
	}
	

	/**
	 * Leaves every String field null and both ints 0 until the setters run.
	 */
	public RtMapZhouBianInfo() {

	}



}
