package com.sollemex.rtscanner.google.zxing.pdf417.encoder;

/**
 * Enumeration representing the possible compaction modes used in the PDF417 barcode.
 */
public enum Compaction {
	/**
	 * Compaction modes PDF417 data can be encoded in; AUTO leaves the choice per segment to the
	 * encoder.
	 */
	AUTO, TEXT, BYTE, NUMERIC
}
